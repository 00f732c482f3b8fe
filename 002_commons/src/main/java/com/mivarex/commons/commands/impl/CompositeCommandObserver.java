/*
 * Fans each observer callback out to a collection of observers, so several observers can stand
 * where one is expected. Every method, covering invocation, completion and each kind of error,
 * loops over the collection in its iteration order and passes the same arguments on. An empty
 * collection makes every call do nothing, and an exception thrown by one observer stops delivery
 * to the observers after it.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.CommandObserver;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.SessionException;

import java.util.Collection;

class CompositeCommandObserver implements CommandObserver
{
    /**
     * The given collection itself is kept, so observers added to it or removed from it later are
     * reached by the next callback.
     */
    private Collection<CommandObserver> _observers;
	
	public CompositeCommandObserver( Collection<CommandObserver> observers )
	{
		_observers = observers;
	}
	
	/**
	 * Observers are called one after another on the calling thread, so a slow observer delays the
	 * rest.
	 */
	public void invoked( Session session )
	{
		for( CommandObserver observer : _observers )
		{
			observer.invoked( session );
		}
	}
	
	public void finished( int exitCode )
	{
		for( CommandObserver observer : _observers )
		{
			observer.finished( exitCode );
		}
	}
	
	public void consumeError( String errorMessage )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( errorMessage );
		}
	}
	
	public void consumeError( Exception e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
	public void consumeError( InterruptedException e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
	public void consumeError( AuthenticationException e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
	public void consumeError( AuthorizationException e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
	public void consumeError( NotInWorkspaceException e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
	public void consumeError( NotInSystemPathException e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
	public void consumeError( ServerConnectionFailedException e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
	public void consumeError( String errorMessage, int exitCode )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( errorMessage, exitCode );
		}
	}
	
	public void consumeError( SessionException e )
	{
		for( CommandObserver observer : _observers )
		{
			observer.consumeError( e );
		}
	}
	
}
