package com.mivarex.commons.commands.status;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

import java.util.List;

/**
 * This is the result consumer that should be implemented when any stat status is performed using the
 * XML output option ({@code -fx}).
 */
public interface StatusCommandResultConsumer extends ErrorConsumer {
    /**
     * In the event that the status command was based on an XML output file, then this call back
     * method will be fired for every Element.
     *
     * @param element Each element will be processed as part of the output file. This
     * element can be an element or a dir.
     */
    void statusReceived(ElementSyncInfo element);

    /**
     * If the status command includes -fx in the command line an XML file is returned and this is the task id in it.
     *
     * @param taskId The task Id contained in the response.
     */
    void taskIdRecieved(String taskId);

    /**
     * A check point node has been found in the stat response. This contains the
     * a list of timestamps which are to be used to build up the check command or
     * the update command.
     *
     * @param checkpoints A checkpoint node has been found in the stat response. This contains the
     * a list of timestamps which are to be used to build up the check command or
     * the update command.
     */
    void checkpointReceived(List<Checkpoint> checkpoints);
}
