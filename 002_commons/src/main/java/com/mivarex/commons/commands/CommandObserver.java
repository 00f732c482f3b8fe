package com.mivarex.commons.commands;

/** Listener interface used to observe the actions of a Command.
 */
public interface CommandObserver extends ErrorConsumer {

    /** Event fired just *before* a Command is run.
     * @param session the instance of the Session for the command
     */
    void invoked(Session session);

    /** Event fired once the command is complete.
     * @param exitCode ExitCode of the command. (0 is success, anything else is error)
     */
    void finished(int exitCode);
}
