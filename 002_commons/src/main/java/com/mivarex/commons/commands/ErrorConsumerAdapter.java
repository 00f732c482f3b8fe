/*
 * Forwards every consumeError overload unchanged to one delegate ErrorConsumer chosen at
 * construction. When no delegate is given, the inner LoggingErrorConsumer is used, and it writes
 * each error to the logger of this object's runtime class. Subclasses override only the overloads
 * they need and inherit forwarding for the rest.
 */
package com.mivarex.commons.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Simple adaptor for the ErrorConsumer interface. Passes all errors to a delegate, which by default writes them to the logs.
 */
public abstract class ErrorConsumerAdapter implements ErrorConsumer {

    /**
     * Named from getClass(), so log entries carry the concrete subclass name, including that of an
     * anonymous subclass. The inner logging consumer writes through this field.
     */
    private final Logger _logger = LoggerFactory.getLogger(getClass());
    /**
     * Set once by a constructor and never replaced. A null passed to the delegating constructor
     * makes each forwarding call throw NullPointerException.
     */
    private ErrorConsumer _delegate;

    protected ErrorConsumerAdapter() {
        // The logging consumer is a non-static inner class, so it is created here with this
        // adapter as its enclosing instance, which gives it access to _logger.
        _delegate = new LoggingErrorConsumer();
    }

    protected ErrorConsumerAdapter(ErrorConsumer delegate) {
        _delegate = delegate;
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(java.lang.String, int)
     */
    public void consumeError(String errorMessage, int exitCode) {
        _delegate.consumeError(errorMessage, exitCode);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(java.lang.String)
     */
    public void consumeError(String errorMessage) {
        _delegate.consumeError(errorMessage);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(java.lang.Exception)
     */
    public void consumeError(Exception e) {
        _delegate.consumeError(e);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(java.lang.InterruptedException)
     */
    public void consumeError(InterruptedException e) {
        _delegate.consumeError(e);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(com.mivarex.commons.commands.AuthenticationException)
     */
    public void consumeError(AuthenticationException e) {
        _delegate.consumeError(e);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(com.mivarex.commons.commands.AuthorizationException)
     */
    public void consumeError(AuthorizationException e) {
        _delegate.consumeError(e);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(com.mivarex.commons.commands.SessionException)
     */
    public void consumeError(SessionException e) {
        _delegate.consumeError(e);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(com.mivarex.commons.commands.NotInWorkspaceException)
     */
    public void consumeError(NotInWorkspaceException e) {
        _delegate.consumeError(e);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(com.mivarex.commons.commands.NotInSystemPathException)
     */
    public void consumeError(NotInSystemPathException e) {
        _delegate.consumeError(e);
    }

    /**
     * @see com.mivarex.commons.commands.ErrorConsumer#consumeError(com.mivarex.commons.commands.ServerConnectionFailedException)
     */
    public void consumeError(ServerConnectionFailedException e) {
        _delegate.consumeError(e);
    }

    /**
     * Logs every error at error level except InterruptedException, which goes to debug. The
     * exception forms log only getMessage(), not the stack trace.
     */
    private class LoggingErrorConsumer implements ErrorConsumer {

        @Override
        public void consumeError(String errorMessage){
            _logger.error(errorMessage);
        }

        @Override
        public void consumeError(Exception e){
            _logger.error(e.getMessage());
        }

        @Override
        public void consumeError(InterruptedException e) {
            _logger.debug(e.getMessage());
        }

        @Override
        public void consumeError(AuthenticationException e) {
            _logger.error(e.getMessage());
        }

        @Override
        public void consumeError(AuthorizationException e) {
            _logger.error(e.getMessage());
        }

        @Override
        public void consumeError(NotInWorkspaceException e) {
            _logger.error(e.getMessage());
        }

        @Override
        public void consumeError(NotInSystemPathException e) {
         _logger.error(e.getMessage());
        }

        @Override
        public void consumeError(ServerConnectionFailedException e) {
            _logger.error(e.getMessage());
        }

        @Override
        public void consumeError(String errorMessage, int exitCode) {
            // Appends the exit code to the message, so an error text of update failed with exit
            // code 2 is logged as update failed Process Exit Code: 2.
            _logger.error(errorMessage + " Process Exit Code: " + exitCode);
        }

        @Override
        public void consumeError(SessionException e) {
            _logger.error(e.getMessage());
        }
    }
}
