/*
 * Checked exception carrying the integer exit code of a failed command; the constructor that takes
 * only a cause leaves the exit code at its default of 0.
 */
package com.mivarex.ide.eclipse.operations;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class CommandException extends Exception implements Serializable {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	private static final long serialVersionUID = 1L;
	
	// Exit code
	int exitCode;
	
	/** Constructor */
	public CommandException(int _errorCode) {
		exitCode = _errorCode;
	}

	/** Constructor */
	public CommandException(String msg, int _exitCode) {
		super(msg);
		exitCode = _exitCode;
	}

	/** Constructor */
	public CommandException(Exception e) {
		super(e);
	}

	public int getExitCode() {
		return exitCode;
	}

}// End of CommandException
