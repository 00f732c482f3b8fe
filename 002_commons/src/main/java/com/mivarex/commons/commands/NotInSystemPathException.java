package com.mivarex.commons.commands;

/**
 * An exception that is thrown when a command is attempted from a system that is not
 * in the "system path".
 */
public class NotInSystemPathException extends RuntimeException {

/**
 * Unchecked, so callers need not declare it; the fixed id keeps serialized forms compatible while
 * the fields stay the same.
 */
private static final long serialVersionUID = 1L;

/**
 * Create a new exception that will have no message.
 */
public NotInSystemPathException() {}

/**
 * Create a new exception that will display the given message.
 * @param message
 */
public NotInSystemPathException(String message) {
    super(message);
}

/**
 * Create a new exception that will display the given message.
 * @param message
 * @param cause
 */
public NotInSystemPathException(String message, Throwable cause) {
    super(message, cause);
}

/**
 * Create a new exception with the given cause.
 * @param cause
 */
public NotInSystemPathException(Throwable cause) {
    super(cause);
}

}
