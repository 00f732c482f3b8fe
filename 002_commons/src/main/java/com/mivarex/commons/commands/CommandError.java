package com.mivarex.commons.commands;

/**
 * A command could not be built or run: its arguments are invalid, a temporary file could not be
 * written, the process could not be started, or it ended with a nonzero exit code. Unchecked, so
 * it can be thrown from methods that declare nothing.
 */
public class CommandError extends RuntimeException {

private static final long serialVersionUID = 1L;

/**
 * Creates a new error that will display the given message.
 * @param message
 */
public CommandError(String message) {
    super(message);
}

/**
 * Creates a new error that will display the given message.
 * @param message
 * @param cause
 */
public CommandError(String message, Throwable cause) {
    super(message, cause);
}

/**
 * Creates a new error with the given cause.
 * @param cause
 */
public CommandError(Throwable cause) {
    super(cause);
}
}
