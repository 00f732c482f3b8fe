/*
 * Fluent checkout settings for the comment, target elements and version, with output delivered to
 * a CheckoutResultConsumer.
 */
package com.mivarex.commons.commands.checkout;

import com.mivarex.commons.commands.Command;

public interface CheckoutCommand extends Command<CheckoutResultConsumer> {

	public CheckoutCommand setComment(String comment);

	public CheckoutCommand forElements(String ... args);

	public CheckoutCommand setVersion(String version);
}
