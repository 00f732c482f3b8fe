/*
 * Wraps a started Process together with the argument array it was launched with. Streams, waiting
 * and the exit value go straight to the process, and the decorator also records whether destroy
 * was called.
 */
package com.mivarex.commons.commands.impl;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple {@link ProcessDecorator} implementation.
 */
class SimpleProcessDecorator implements ProcessDecorator {
	//
	// Fields
	//
	final Process _process;
	private String[] _args;
	/** When {@link #destroy()} has been invoked on this {@link ProcessDecorator}
	 * then this boolean value will be set to {@code true}. */
	private boolean _interrupted;

	//
	// Constructors
	//
	public SimpleProcessDecorator(Process process, String[] args) {
		// These checks run only when assertions are enabled; otherwise a null passes through and
		// fails later on first use.
		assert args != null;
		assert process != null;
		_process = process;
		_args = args;
	}
	
	@Override
	public String[] getCommandArguments() {
		return _args;
	}

	@Override
	public OutputStream getOutputStream() {
		return _process.getOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		return _process.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return _process.getErrorStream();
	}

	@Override
	public boolean isInterrupted() {
		return _interrupted;
	}

	@Override
	public boolean isAlive() {
		try {
			// exitValue throws IllegalThreadStateException while the process is still running, so
			// returning normally means it has ended, which gives a liveness check that does not
			// block.
			_process.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}

	@Override
	public int waitFor() throws InterruptedException {
		return _process.waitFor();
	}

	@Override
	public int exitValue() {
		return _process.exitValue();
	}

	@Override
	public void destroy() {
		// Set before the process is killed, so isInterrupted reports that destroy was requested,
		// not whether the process has actually exited.
		_interrupted = true;
		_process.destroy();
	}
}
