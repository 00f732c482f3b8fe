/*
 * Runs the incl command with XML output and turns its parsed output into callbacks.
 * getInputStreamProcessor returns a processor that feeds the output through SAXLogProcessor with
 * an AccSAXHandler. Element locations and task ids go to the result consumer, progress and
 * checkpoints go to the progress observer, and error messages are raised through the processor
 * callback. The observer field is read only when process runs, so setProgressObserver must be
 * called before that point to take effect.
 */
package com.mivarex.commons.commands.include.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.include.IncludeCommand;
import com.mivarex.commons.commands.include.IncludeResultConsumer;
import com.mivarex.commons.commands.response.xml.AccSAXHandler;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncludeCommandImpl
		extends
		AbstractCommand<IncludeCommandArguments, IncludeResultConsumer>
		implements IncludeCommand {

	private Logger _logger = LoggerFactory.getLogger(IncludeCommandImpl.class);

	/**
	 * Optional; while it is null, processing falls back to a no-op observer.
	 */
	private CommandProgressObserver _progressObserver;

	public IncludeCommandImpl(ProcessExecutor executor) {
		super(executor, new IncludeCommandArguments(), "incl");
		getArgs().setResultAsXml(true);
	}

	/**
	 * The processor parses the input stream captured here and asks the callback for its result
	 * consumer on every run.
	 */
	protected GenericProcessor<CommandProcess, ProcessorCallback<IncludeResultConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream os) {
		return new GenericProcessor<CommandProcess, ProcessorCallback<IncludeResultConsumer>>() {
			public void process(CommandProcess process,
					ProcessorCallback<IncludeResultConsumer> cb)
					throws Exception {
				final IncludeResultConsumer resultConsumer = cb
						.getResultConsumer();
				// fall back to a no-op observer when none was set
				CommandProgressObserver observer;
				if (null == _progressObserver) {
					observer = new CommandProgressObserverAdapter() {};
				} else {
					observer = _progressObserver;
				}
				new SAXLogProcessor<>().process(in,
						new LogProcessorCallbackAdapter(
								new CommandProgressObserverAdapter() {}, null) {

							// Only the location is passed on, as text with an "element = " prefix:
							// a location of "src/a" reaches consumeLocation as "element = src/a",
							// and consumeElement is not called here.
							@Override
							public void received(ElementSyncInfo element) {
								_logger.debug("element = " + element);
								resultConsumer.consumeLocation("element = "
										+ element.getLocation());
							}

							// Forwards to the observer chosen above, then logs.
							public void progressComplete(Progress progress) {
								observer.progressComplete(progress);
								_logger.debug("progress = " + progress);
							}

							public void checkpointReceived(
									Checkpoint checkpoint, Progress progress) {
								observer.checkpointReceived(checkpoint,
										progress);
								_logger.debug("progress = " + progress
										+ ", checkpoint = " + checkpoint);
							}

							// Only error messages are passed on, as their text value; other
							// messages are only logged.
							public void received(Message msg) {
								if (msg.isError()) {
									cb.fireErrorMessage(msg.getValue());
								}
								_logger.debug("message = " + msg);
							}

							// Task ids go straight to the result consumer.
							@Override
							public void taskIdReceived(String taskId) {
								resultConsumer.consumeTaskId(taskId);
								_logger.debug("task id = " + taskId);
							}

						}, new AccSAXHandler());
			}
		};

	}

	/**
	 * Each setter stores its value in the shared arguments object and returns this for chaining;
	 * showProgress turns on the "-Z" flag.
	 */
	public IncludeCommand setBackingStream(String backingStream) {
		getArgs().setBackingStream(backingStream);
		return this;
	}

	public IncludeCommand setElements(String[] elements) {
		getArgs().setElements(elements);
		return this;
	}

	public IncludeCommand setTmpFileWithElements(String tmpFileWithElements) {
		getArgs().setTmpFileWithElements(tmpFileWithElements);
		return this;
	}

	public IncludeCommand setStream(String stream) {
		getArgs().setStream(stream);
		return this;
	}

	public IncludeCommand showProgress() {
		getArgs().setShowProgress(true);
		return this;
	}

	public void setProgressObserver(CommandProgressObserver progressObserver) {
		_progressObserver = progressObserver;
	}

	public IncludeCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}

}
