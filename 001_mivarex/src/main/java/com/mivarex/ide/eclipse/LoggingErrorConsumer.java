/*
 * Implements ErrorConsumer by passing each reported error, whether a plain string, a message with
 * an exit code or one of the command exceptions, to MessageHandler.showSuccessMessage. That method
 * cleans the text with StringUtilities and hands it to whichever MessageInterface was installed
 * through setMessageHandler. Only the message text is passed on, never the exception type or stack
 * trace.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.SessionException;

import org.apache.log4j.Logger;

/**
 * Error consumer class for Eclipse
 * Forwards errors to the MessageHandler.
 */
public class LoggingErrorConsumer implements ErrorConsumer
{
    private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );
    
    /**
     * A shared instance that callers can reuse, since the class keeps no state between calls.
     */
    public static final LoggingErrorConsumer INSTANCE = new LoggingErrorConsumer();
	
	public void consumeError(String message)
	{
		MessageHandler.showSuccessMessage(message);
	}

	public void consumeError(Exception e)
	{
		MessageHandler.showSuccessMessage( e.getMessage() );
		
	}

	public void consumeError(AuthenticationException e)
	{
		MessageHandler.showSuccessMessage( e.getMessage() );
		
	}

	public void consumeError(AuthorizationException e)
	{
		MessageHandler.showSuccessMessage( e.getMessage() );
		
	}

	public void consumeError(NotInWorkspaceException e)
	{
		MessageHandler.showSuccessMessage( e.getMessage() );
		
	}

	public void consumeError(NotInSystemPathException e)
	{
		MessageHandler.showSuccessMessage( e.getMessage() );
		
	}

	public void consumeError(ServerConnectionFailedException e)
	{
		MessageHandler.showSuccessMessage( e.getMessage() );
		
	}

	public void consumeError(InterruptedException e)
	{
		MessageHandler.showSuccessMessage( e.getMessage() );
		
	}

	/**
	 * The exit code is appended to the text, so ("Build failed", 2) is shown as "Build failed
	 * Process Error Code: 2".
	 */
	public void consumeError(String errorMsg, int exitCode)
	{
		MessageHandler.showSuccessMessage( errorMsg + " Process Error Code: " + exitCode );		
	}

	public void consumeError(SessionException e)
	{
		MessageHandler.showSuccessMessage(e.getMessage());		
	}

}
