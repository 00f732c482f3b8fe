package com.mivarex.commons.commands;

/**
 * An exception that is thrown when a command is attempted from a system that is not
 * connected to a workspace.
 */
public class NotInWorkspaceException extends RuntimeException {
 
/**
 * Unchecked, so callers need not declare it; the fixed id keeps serialized forms compatible while
 * the fields stay the same.
 */
private static final long serialVersionUID = 1L;

/**
 * Create a new exception that will have no message.
 */
public NotInWorkspaceException() {}

/**
 * Creates a new exception that will display the given message.
 * @param message
 */
public NotInWorkspaceException(String message) {
    super(message);
}

/**
 * Creates a new exception that will display the given message.
 * @param message
 * @param cause
 */
public NotInWorkspaceException(String message, Throwable cause) {
    super(message, cause);
}

/**
 * Creates a new exception that will display the given cause.
 * @param cause
 */
public NotInWorkspaceException(Throwable cause) {
    super(cause);
}

}
