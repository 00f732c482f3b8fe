/*
 * Two-step contract for starting a command. prepareProcess captures the command name, parameters,
 * environment variables and an optional XML wrapping flag. The returned PreparedProcess is then
 * given output writers and run with a session, working directory and observer, which yields a
 * running ProcessDecorator.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.CommandObserver;
import com.mivarex.commons.commands.Session;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface ProcessExecutor {
	
	public interface PreparedProcess
	{
		public ProcessDecorator run( Session session, File workingDir, CommandObserver commandObserver ) throws IOException;
		public void setStdoutWriter( Writer out );
		public void setErrorWriter( Writer err );
		public String toString();
	}
	
	public PreparedProcess prepareProcess(final String commandName, final String[] params, final Map<String, String> systemVariables) throws IOException;
	
	public PreparedProcess prepareProcess(final String commandName, final String[] params, final Map<String, String> systemVariables, final boolean useXMLCommandWraper) throws IOException;
}
