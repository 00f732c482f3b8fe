/*
 * Callbacks for cpkremove results: each added element, the task id and progress text, plus errors
 * inherited from ErrorConsumer.
 */
package com.mivarex.commons.commands.cpkremove;

import com.mivarex.commons.commands.ErrorConsumer;

public interface RemoveResultConsumer extends ErrorConsumer{
    public void elementAdded(String element);
    public void taskId(String taskId);
    public void showProgress(String output);
}
