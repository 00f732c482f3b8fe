/*
 * Wraps another ProcessDecorator and forwards every call to it unchanged, including waitFor and
 * destroy. Wrapping therefore leaves the arguments, streams, exit value and lifecycle exactly as
 * the delegate reports them.
 */
package com.mivarex.commons.commands.impl;

import java.io.InputStream;
import java.io.OutputStream;

public class CompatibilityModeDecorator implements ProcessDecorator {

	private ProcessDecorator _pdDelegate;
	
	public CompatibilityModeDecorator( ProcessDecorator pdDelegate )
	{
		_pdDelegate = pdDelegate;
	}
	
	public String[] getCommandArguments()
	{
		return _pdDelegate.getCommandArguments();
	}
	
	public OutputStream getOutputStream()
	{
		return _pdDelegate.getOutputStream();
	}
	
	public InputStream getInputStream()
	{
		return _pdDelegate.getInputStream();
	}
	
	public InputStream getErrorStream()
	{
		return _pdDelegate.getErrorStream();
	}
	
	public boolean isInterrupted()
	{
		return _pdDelegate.isInterrupted();
	}
	
	public int exitValue()
	{
		return _pdDelegate.exitValue();
	}
	
	public int waitFor() throws InterruptedException
	{
		return _pdDelegate.waitFor();
	}
	
	public boolean isAlive()
	{
		return _pdDelegate.isAlive();
	}
	
	public void destroy()
	{
		_pdDelegate.destroy();
	}
}
