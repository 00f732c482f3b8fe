package com.mivarex.commons.commands;

/**
 * A failure connecting to the mivarex server
 */
public class ServerConnectionFailedException extends TransientException {

private static final long serialVersionUID = 1L;

/**
 * Extends TransientException, so a handler for that type also catches this failure.
 */
public ServerConnectionFailedException(String error) {
    super(error);
}
}
