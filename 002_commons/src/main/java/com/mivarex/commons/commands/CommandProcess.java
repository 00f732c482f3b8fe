package com.mivarex.commons.commands;

/** Interface that defines the operations that can be done on the process for a CLI command.
 *
 */
public interface CommandProcess {

    /** @return The exit status of the process
     */
    public int exitValue();

    /** Causes the current thread to wait, if necessary, until the process which is represented by this Process object has terminated.
     * @return the exit code
     * @throws InterruptedException if the current thread is {@link Thread#interrupt() interrupted} by another thread while it is waiting.
     */
    public int waitFor() throws InterruptedException;

    /** @return Whether the process represented by this {@code CommandProcess} object is still alive
     */
    public boolean isAlive();

    /**
     * Kills the process
     */
    public void destroy();
}
