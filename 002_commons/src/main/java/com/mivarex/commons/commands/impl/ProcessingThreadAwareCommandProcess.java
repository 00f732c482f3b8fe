/*
 * Pairs a process with the thread that handles its output, so the pair counts as finished only
 * when both are.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.CommandProcess;

public class ProcessingThreadAwareCommandProcess implements CommandProcess
{	
	private final CommandProcess _processDecorator;
	private final Thread _processingThread;
	
	public ProcessingThreadAwareCommandProcess( CommandProcess processDecorator, Thread processingThread )
	{
		_processDecorator = processDecorator;
		_processingThread = processingThread;
	}
	
	public int exitValue()
	{
		return _processDecorator.exitValue();
	}
	
	/**
	 * Joins the thread before waiting on the process, so output handling is complete when the exit
	 * value is returned.
	 */
	public int waitFor() throws InterruptedException 
	{
		_processingThread.join();
		return _processDecorator.waitFor();
	}
	
	public boolean isAlive()
	{
		return _processDecorator.isAlive() || _processingThread.isAlive();
	}
	
	/**
	 * Destroys the process first, then interrupts the thread.
	 */
	public void destroy()
	{
		_processDecorator.destroy();
		_processingThread.interrupt();
	}
}
