/*
 * A CommandProcess that also exposes the argument array it was started with, its three standard
 * streams and an interrupted flag.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.CommandProcess;

import java.io.InputStream;
import java.io.OutputStream;

public interface ProcessDecorator extends CommandProcess
{
	public String[] getCommandArguments();
	
	public OutputStream getOutputStream();
	public InputStream getInputStream();
	public InputStream getErrorStream();
	
	public boolean isInterrupted();
}
