/*
 * Error consumer that also receives each updated file location and any task id.
 */
package com.mivarex.commons.commands.update;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * Consumer fo update client command.
 */

public interface UpdateResultConsumer extends ErrorConsumer{

    void consumeLocation(String fileLocation);

    void consumeTaskId(String taskId);
}
