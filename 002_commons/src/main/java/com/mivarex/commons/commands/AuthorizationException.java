package com.mivarex.commons.commands;

/**
 * Thrown when the server refuses the given credentials, so the login must be tried again.
 */
public class AuthorizationException extends RuntimeException {

private static final long serialVersionUID = 1L;

/**
 * Creates a new exception that will display the given message.
 * @param message
 */
public AuthorizationException(String message) {
    super(message);
}
}
