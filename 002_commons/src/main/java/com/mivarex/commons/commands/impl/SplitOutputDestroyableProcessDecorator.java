package com.mivarex.commons.commands.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ProcessDecorator} implementation is complicated ... In order to use it, the
 * delegate ProcessDecorator instance MUST include output and error streams that are
 * readable.  When an error writer is given, this {@link ProcessDecorator} implementation
 * will create a {@link SimpleSplitThread} that monitors the command's error stream and
 * writes the data to the given writer AND to the error stream exposed by this decorator.
 */
public class SplitOutputDestroyableProcessDecorator implements ProcessDecorator {
	//
	// Constants
	//
	private static final Logger _logger = LoggerFactory.getLogger(SplitOutputDestroyableProcessDecorator.class);

	//
	// Fields
	//
	
	/** An interceptable {@link InputStream} for Output. */
	private final InputStream _is;
	/** An interceptable {@link InputStream} for Error. */
	private final InputStream _es;
	/** A thread which handles the interception of the output for the process once its started. */
	private final Thread _osThread;
	/** A thread which handles the interception of the error for the process once its started. */
	private final Thread _esThread;
	/** Decorated delegate {@link ProcessDecorator}. */
	private final ProcessDecorator _pdDelegate;

	//
	// Constructors
	//
	public SplitOutputDestroyableProcessDecorator(
			ProcessDecorator processDecorator,
			Writer commandOuputStream,
			Writer commandErrorOutputStream,
            String threadName)
			throws IOException {
		_pdDelegate = processDecorator;

        // Both branches expose the delegate's output stream unchanged, so output is never split.
        // _osThread has no task and ends right after start.
        if (null == commandOuputStream) {
            _is = processDecorator.getInputStream();
            _osThread = new Thread(threadName + "(dummy)");
        } else {
            _is = processDecorator.getInputStream();
            _osThread = new Thread(threadName + "(OUT)");
        }
        if (null == commandErrorOutputStream) {
            _es = processDecorator.getErrorStream();
            _esThread = new Thread(threadName + "(dummy)");
        } else {
            // With an error writer, only the split thread reads the raw error stream. Callers read
            // the piped copy through getErrorStream.
            InputStream pES = processDecorator.getErrorStream();

            PipedOutputStream errorStream = new PipedOutputStream();
            // A PipedInputStream has a fixed buffer of 1024 bytes by default. If nobody reads _es,
            // the split thread blocks once it is full, and the error writer stops receiving data
            // too.
            _es = new PipedInputStream(errorStream);

            // Each chunk goes to the given error writer first and then into the pipe.
            _esThread = new SimpleSplitThread(
                    new InputStreamReader(pES),
                    commandErrorOutputStream, new OutputStreamWriter(errorStream)
            );
            _esThread.setName(threadName + "(ERR)");
        }

        // The threads start inside the constructor, so copying begins before the caller holds this
        // object.
        _osThread.start();

        _esThread.start();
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
		return _is;
	}

	@Override
	public InputStream getErrorStream() {
		return _es;
	}

	@Override
	public boolean isInterrupted() {
		return _pdDelegate.isInterrupted();
	}

	@Override
	public boolean isAlive() {
		return _pdDelegate.isAlive();
	}

	@Override
	public int waitFor() throws InterruptedException {
		return _pdDelegate.waitFor();
	}

	@Override
	public int exitValue() {
		return _pdDelegate.exitValue();
	}

	@Override
	public void destroy() {
		// The split thread only notices this between reads.
		_osThread.interrupt();
		_esThread.interrupt();

		try {
			// The plain output thread has no work, so this join returns promptly.
			_osThread.join();
            if (_esThread instanceof SimpleSplitThread) {
                // Given this is a "split thread" it may become blocked writing to
                // the ERR tee. We will attempt to interrupt the thread rather than
                // joining it; this leaves the thread in an unpredictable state.
                _esThread.interrupt();
            } else {
			    // Only a plain thread is joined. A split thread could block here indefinitely.
			    _esThread.join();
            }
		} catch (InterruptedException e) {
			// A failed join is logged and destroy carries on, so the delegate is still destroyed.
			_logger.warn(e.getMessage(), e);
		} catch (IllegalThreadStateException e) {
            e.printStackTrace();
			_logger.warn(e.getMessage(), e);
		}

		// The delegate is destroyed last, after both threads have been signalled.
		_pdDelegate.destroy();
	}
}
