package com.mivarex.commons.commands;

import java.io.Writer;

/**
 * An intermediary interface for the commands prior to execution.
 * 
 * This interface allows commands to notify a {@link CommandObserver} upon exit of the program
 * and about the commands' return value.
 */
public interface PreparedCommand<RC extends ErrorConsumer> extends Command<RC> {
/**
 * Adds an observer to the command. The observers will be notified on command completion with the return code.
 * @param cmdObserver The observer to be added
 */
void addCommandObserver(CommandObserver cmdObserver);
/**
 * Sets a writer to redirect standard output to a given streamWriter
 * @param streamWriter target writer 
 */
void setStdoutWriter(Writer streamWriter);
/**
 * Sets a writer to redirect standard error to a given streamWriter
 * @param streamWriter target writer 
 */
void setErrorWriter(Writer streamWriter);
}
