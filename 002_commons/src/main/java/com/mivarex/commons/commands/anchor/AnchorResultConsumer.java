/*
 * Callbacks that receive an anchor command's full output text or a read failure.
 */
package com.mivarex.commons.commands.anchor;

import com.mivarex.commons.commands.ErrorConsumer;

public interface AnchorResultConsumer extends ErrorConsumer {

	public void consumeOutput(String output);

	public void reportError(Exception e);

}
