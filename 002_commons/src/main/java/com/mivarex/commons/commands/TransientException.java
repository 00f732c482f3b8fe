package com.mivarex.commons.commands;

/**
 * A failure that may go away by itself, so the command that met it can be run again. Unchecked,
 * like the other command failures.
 */
public class TransientException extends RuntimeException {

private static final long serialVersionUID = 1L;

/**
 * Creates a new exception that will display the given message.
 * @param message
 */
public TransientException(String message) {
    super(message);
}
}
