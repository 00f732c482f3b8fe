/*
 * Runs the wip command with XML output and streams each parsed element to the caller's
 * WIPResultConsumer. The setters write into a WIPCommandArguments held by the base command and
 * return this for chaining. getInputStreamProcessor then reads the process output with a
 * WIPLogProcessor and reports progress to an optional observer. Parse failures and other errors
 * are routed back through the processor callback rather than thrown to the caller.
 */
package com.mivarex.commons.commands.wip.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.WIPElement;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.WIPLogProcessor;
import com.mivarex.commons.commands.wip.WIPCommand;
import com.mivarex.commons.commands.wip.WIPResultConsumer;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WIPCommandImpl extends
		AbstractCommand<WIPCommandArguments, WIPResultConsumer> implements
		WIPCommand {

	private Logger _logger = LoggerFactory.getLogger(WIPCommandImpl.class);
	
	/**
	 * Read only when output processing starts, so it must be set before the command runs. When it
	 * is null, progress goes to an empty adapter and is ignored.
	 */
	private CommandProgressObserver _progressObserver;

	public WIPCommandImpl(ProcessExecutor processExecutor) {
		// "wip" is the command name handed to the base class. XML output is forced because the
		// processor below only parses XML.
		super(processExecutor, new WIPCommandArguments(), "wip");
		getArgs().setResultAsXml(true);
	}
	
	public WIPCommandImpl setStream(String name) {
		getArgs().setStream(name);
		return this;
	}

	public void setProgressObserver(CommandProgressObserver progressObserver) {
		_progressObserver = progressObserver;
	}
	
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<WIPResultConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream out) {
		return new GenericProcessor<CommandProcess, ProcessorCallback<WIPResultConsumer>>() {

			@Override
			public void process(CommandProcess commandProcess,
					ProcessorCallback<WIPResultConsumer> callback)
					throws Exception {
				// Captured as final so that the anonymous callback below can use it.
				final WIPResultConsumer resultConsumer = callback.getResultConsumer();
				try {
					CommandProgressObserver observer;
					if (null == _progressObserver) {
						observer = new CommandProgressObserverAdapter() {
						};
					} else {
						observer = _progressObserver;
					}
					
					WIPLogProcessor processor = new WIPLogProcessor(new Class<?>[] {
							WIPElement.class
					});
					processor.process(in,
							new LogProcessorCallbackAdapter(observer, null) {
						@Override
						public void received(Object element) {
							_logger.debug("element = " + element);
							// Anything else the parser hands back is logged above and then
							// dropped.
							if (element instanceof WIPElement) {
								resultConsumer.consumeElement((WIPElement)element);
							}
						}
					});
				} catch (XMLStreamException e) {
					// XML parse failures take a separate path from other exceptions: the input and
					// the process are handed to fireParseErrorOfSuccessfulRun.
					_logger.warn(e.getMessage(), e);
					fireParseErrorOfSuccessfulRun(in, commandProcess, callback, e);
				} catch (Exception e) {
					// Other failures are logged and then reported through the callback.
					_logger.error(e.getMessage(), e);
					callback.fireException(e);
				}
			}
		};
	}
	public WIPCommand abooveTheStreams(boolean aboveTheStream) {
		getArgs().setAboveTheStream(aboveTheStream);
		return this;
	}
	public WIPCommand belowTheStream(boolean belowTheStream) {
		getArgs().setBelowTheStream(belowTheStream);
		return this;
	}
	public WIPCommand forAllStreams(boolean forAllStreams) {
		getArgs().setAllStreams(forAllStreams);
		return this;
	}
	public WIPCommand setWorkspaceDir(String workspaceDirPath) {
		getArgs().setWSDir(workspaceDirPath);
		return this;
	}
	public WIPCommand setFileListPath(String fileListPath) {
		// The file list path is stored as the arguments' temp file.
		getArgs().setTempFile(fileListPath);
		return this;
	}
	/**
	 * This method is not part of WIPCommand, so callers need the implementation type to use it;
	 * the same holds for setStream.
	 */
	public WIPCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}

}
