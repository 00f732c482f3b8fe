/*
 * Callback for a keep command's output text, task id and errors.
 */
package com.mivarex.commons.commands.keep;

import com.mivarex.commons.commands.ErrorConsumer;

public interface KeepResultConsumer extends ErrorConsumer {

    void consumeOutput(String output);

    void taskId(String taskId);

}
