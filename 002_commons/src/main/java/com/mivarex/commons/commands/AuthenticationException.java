package com.mivarex.commons.commands;

/**
 * Thrown when a command fails because the user is not authenticated (not logged in).
 */
public class AuthenticationException extends RuntimeException {

private static final long serialVersionUID = 1L;

/**
 * Creates a new exception that will display the given message.
 * @param message
 */
public AuthenticationException(String message) {
    super(message);
}
}
