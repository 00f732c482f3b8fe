/*
 * Receives the add command's parsed output, namely added elements and the task id, besides
 * inherited error callbacks.
 */
package com.mivarex.commons.commands.cpkadd;

import com.mivarex.commons.commands.ErrorConsumer;

public interface AddResultConsumer extends ErrorConsumer {
    void elementAdded(String output);
    
    void taskId(String output);
    
    /* gives the command progress */
	void showProgress(String value);
}
