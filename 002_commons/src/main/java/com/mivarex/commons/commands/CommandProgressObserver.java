package com.mivarex.commons.commands;

import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;

/**
 * Listener interface used to receive the progress data of a Command. Expect to receive
 * progress data as the command is result is parsed.
 */
public interface CommandProgressObserver {

    /**
     * Gives a setup of the checkpoint and current progress the MivaRex command
     * is tracking.
     *
     * @param checkpoint
     *            includes ID associated with the checkpoint and the number of steps
     *            it takes to complete the checkpoint
     * @param currentProgress
     *            includes the requested checkpoint ID and the current step the
     *            checkpoint is on
     */
    void checkpointReceived(Checkpoint checkpoint, Progress currentProgress);

    /**
     * Provides the incremental update of the progress.
     *
     * @param incrementalUpdate
     *            includes the message that provides updates of progress
     */
    void incrementProgress(String incrementalUpdate);

    /**
     * Notification that the final element, which provides the statistics from
     * the process, has been obtained from Mivarex CLI command. This
     * notification will provide all the data that can be obtained from
     * Mivarex.
     *
     * @param progress
     *            includes data obtained from all elements
     */
    void progressComplete(Progress progress);

    /**
     * Gets the message sent from MivaRex.
     *
     * @param message
     *            includes the information output when requested upon completion
     *            of the command for all progress reports
     */
    void received(Message message);
}
