/*
 * Receives added-element descriptions and the task id from an add run.
 */
package com.mivarex.commons.commands.add;

import com.mivarex.commons.commands.ErrorConsumer;

public interface AddResultConsumer extends ErrorConsumer {
	
	public void elementAdded(String elementDescription);
	
	public void taskId(String taskId);

}
