package com.mivarex.commons.commands.status;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

import java.util.List;

/**
 * Every result is dropped: statuses, task ids, checkpoints and errors, unless a subclass overrides
 * the callback. AbstractStatusCommand only calls the list overload of checkpointReceived, so
 * overriding the single-checkpoint overload has no effect there.
 */
public class StatusCommandResultConsumerAdaptor extends ErrorConsumerAdapter implements StatusCommandResultConsumer {
    public StatusCommandResultConsumerAdaptor(ErrorConsumerAdapter delegate) {
        // The delegate is kept by the error adapter superclass. consumeError is still overridden
        // below and does nothing.
        super(delegate);
    }

    /**
     * In the event that the status command was based on an XML output file, then this call back
     * method will be fired for every Element.
     *
     * @param element Each element will be processed as part of the output file. This
     * element can be an element or a dir.
     */
    @Override
    public void statusReceived(ElementSyncInfo element) {
        //Intentionally Empty
    }

    /**
     * If the status command includes -fx in the command line an XML file is returned and this is the task id in it.
     *
     * @param taskId The task Id contained in the response.
     */
    @Override
    public void taskIdRecieved(String taskId) {
        //Intentionally Empty
    }

    /**
     * A check point node has been found in the stat response. This contains the a list of timestamps which are to be
     * used to build up the check command or the update command.
     *
     * @param checkpoint The check point node that has been found in the stat response. This contains the a list of
     *                   timestamps which are to be used to build up the check command or the update command.
     */
    public void checkpointReceived(Checkpoint checkpoint) {
        //Intentionally Empty
    }

    /**
     * A check point node has been found in the stat response. This contains the
     * a list of timestamps which are to be used to build up the check command or
     * the update command.
     *
     * @param checkpoints A checkpoint node has been found in the stat response. This contains the
     * a list of timestamps which are to be used to build up the check command or
     * the update command.
     */
    @Override
    public void checkpointReceived(List<Checkpoint> checkpoints) {
        //Intentionally Empty
    }

    /**
     * This method will be invoked by the framework if the command could not be executed for some reason.
     *
     * @param error The exception that should be thrown on command.
     */
    @Override
    public void consumeError(SessionException error) {
        //Intentionally Empty
    }
}
