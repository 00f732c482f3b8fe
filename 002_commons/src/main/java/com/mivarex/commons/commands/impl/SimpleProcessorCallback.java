package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.CommandObserver;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;

import java.util.Collection;

/**
 * Simple implementation of the {@link AbstractCommand.ProcessorCallback} interface.  This
 * implementation takes either a {@link Collection} or a {@link CommandObserver} as a
 * parameter.  It uses this parameter to fan-out (using a {@link CompositeCommandObserver})
 * or simply forward on to the input {@link CommandObserver}.
 */
public class SimpleProcessorCallback<RC> implements AbstractCommand.ProcessorCallback<RC> {
	//
	// Fields
	//
	/** The desired implementation of the {@link CommandObserver} interface to use when 
	 * processing commands.  This may be a {@link CompositeCommandObserver} configured with
	 * a {@link Collection} of {@link CommandObserver}. */
	private CommandObserver _commandObserver;

    /**
     * Only held for getResultConsumer. None of the fire methods pass anything to it.
     */
    private RC _resultConsumer;
	
	//
	// Implementation
	//
	public SimpleProcessorCallback(
			RC resultConsumer,
			Collection<CommandObserver> allCommandObservers) {
        _resultConsumer = resultConsumer;
        // Wraps the collection so each event fans out to every observer in it.
        _commandObserver = new CompositeCommandObserver(allCommandObservers);
	}
	
	public SimpleProcessorCallback(RC resultConsumer, CommandObserver commandObserver) {
        _resultConsumer = resultConsumer;
        // Events go straight to this one observer, with no fan-out.
        _commandObserver = commandObserver;
	}
	
	@Override
	public void fireException(Exception exception) {
		// Every fireException overload forwards unchanged to consumeError. Java picks the overload
		// from the static type at the call site, so a more specific type reaches its own method.
		_commandObserver.consumeError(exception);
	}

	@Override
	public void fireException(InterruptedException exception) {
		_commandObserver.consumeError(exception);
	}

	@Override
	public void fireException(AuthorizationException exception) {
		_commandObserver.consumeError(exception);

	}

	@Override
	public void fireException(AuthenticationException exception) {
		_commandObserver.consumeError(exception);	
	}

	@Override
	public void fireException(NotInWorkspaceException exception) {
		_commandObserver.consumeError(exception);
	}

	@Override
	public void fireException(ServerConnectionFailedException exception) {
		_commandObserver.consumeError(exception);
	}

	@Override
	public void fireErrorMessage(String errorMessage) {
		// Passes the message as a string. No exception object is built.
		_commandObserver.consumeError(errorMessage);
	}

	@Override
	public void fireFinished(int exitCode) {
		// The exit code is forwarded as is. Zero and non-zero are not told apart here.
		_commandObserver.finished(exitCode);
	}

    public RC getResultConsumer() {
        return _resultConsumer;
    }

	@Override
	public void fireErrorMessage(String errorMessage, int exitCode) {
		_commandObserver.consumeError(errorMessage, exitCode);
		
	}
}
