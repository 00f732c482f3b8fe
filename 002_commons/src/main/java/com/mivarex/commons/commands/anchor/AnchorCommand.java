/*
 * Fluent anchor command settings; each setter returns the command for chaining, with results
 * reaching an AnchorResultConsumer.
 */
package com.mivarex.commons.commands.anchor;

import com.mivarex.commons.commands.Command;

public interface AnchorCommand extends Command<AnchorResultConsumer> {

	public AnchorCommand setComment(String comment);

	public AnchorCommand setAutoComfirm(boolean b);

	public AnchorCommand forElements(String ... args);
}
