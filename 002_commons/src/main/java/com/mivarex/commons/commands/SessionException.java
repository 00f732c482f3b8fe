package com.mivarex.commons.commands;

/**
 * Thrown when the server rejects the session token of a command as expired or invalid. The
 * message is the error output of the command.
 */
public class SessionException extends RuntimeException {

private static final long serialVersionUID = 1L;

/**
 * Creates a new exception that will display the given message.
 * @param message
 */
public SessionException(String message) {
    super(message);
}
}
