package com.mivarex.commons.commands.impl;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link ProcessDecorator} that is decorating an input {@link ProcessDecorator} with an
 * attached processing {@link Thread}.  This attached {@link Thread} is used to process
 * input and or output streams of the underlying {@link ProcessDecorator}.  This Decorator
 * will provide a new implementation of {@link ProcessDecorator#waitFor()} that will
 * prepend a {@link Thread#join()} on the processing thread.  Similarly this decorator will
 * provide a new implementation of {@link ProcessDecorator#isAlive()} that will check the
 * underlying {@link ProcessDecorator} followed by the processing thread.
 */
class ProcessingThreadAwareProcessDecorator implements ProcessDecorator {
	//
	// Fields
	//
	/** When specifying a processing thread we are required to forward all our calls to this 
	 * delegate ProcessDecorator. */
	private final ProcessDecorator _pdDelegate;
	/** Our processing thread. */
	private final Thread _thread;
	
	//
	// ProcessDecorator Implementation.
	//
	
	public ProcessingThreadAwareProcessDecorator(ProcessDecorator pdDelegate, Thread attachedThread) {
		_pdDelegate = pdDelegate;
		_thread = attachedThread;
	}

	@Override
	public String[] getCommandArguments() {
		return _pdDelegate.getCommandArguments();
	}

	@Override
	public OutputStream getOutputStream() {
		return _pdDelegate.getOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		return _pdDelegate.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return _pdDelegate.getErrorStream();
	}

	@Override
	public boolean isInterrupted() {
		return _pdDelegate.isInterrupted();
	}

	@Override
	public int exitValue() {
		return _pdDelegate.exitValue();
	}

	@Override
	public int waitFor() throws InterruptedException {
		// Joining the processing thread first means the exit code is returned only after that
		// thread has finished with the streams. If the thread never ends, this call never returns.
		_thread.join();
		return _pdDelegate.waitFor();
	}

	@Override
	public boolean isAlive() {
		// Counts as alive while either the process or the processing thread runs, so stream
		// handling may still be going on after the process itself has exited.
		return _pdDelegate.isAlive() || _thread.isAlive();
	}

	@Override
	public void destroy() {
		// The processing thread is only flagged here. It stops when it next checks the flag, not
		// at once.
		_thread.interrupt();
		_pdDelegate.destroy();
	}
}
