/*
 * Runs an external command through the shared command base and reads its XML output as a task
 * list, forwarding task progress to a TaskXMLResultConsumer. getInputStreamProcessor builds a
 * processor that parses the stream with SAXLogProcessor and an AccTaskListSAXHandler. It overrides
 * only the two task-progress callbacks of the adapter, and other events keep the adapter's
 * inherited handling. The progress observer field is read when the processor runs, so it must be
 * set beforehand to take effect.
 */
package com.mivarex.commons.commands.xml.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.AccTaskListSAXHandler;
import com.mivarex.commons.commands.response.xml.ProgressCounterElement;
import com.mivarex.commons.commands.response.xml.TaskElement;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;
import com.mivarex.commons.commands.xml.TaskXMLResultConsumer;
import com.mivarex.commons.commands.xml.XMLCommand;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskXMLCommandImpl extends
		AbstractCommand<XMLCommandArguments, TaskXMLResultConsumer> implements
		XMLCommand<TaskXMLResultConsumer> {

	private static final Logger _logger = LoggerFactory
			.getLogger(TaskXMLCommandImpl.class);

	/**
	 * Passed to a new adapter each time a processor runs; it is null if setProgressObserver was
	 * never called.
	 */
	private CommandProgressObserver _progressObserver;

	public TaskXMLCommandImpl(ProcessExecutor executor) {
		super(executor, new XMLCommandArguments(), "xml");
	}

	protected GenericProcessor<CommandProcess, ProcessorCallback<TaskXMLResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		return new GenericProcessor<CommandProcess, ProcessorCallback<TaskXMLResultConsumer>>() {
			public void process(CommandProcess commandProcess,
					ProcessorCallback<TaskXMLResultConsumer> callback)
					throws Exception {

				try {
					final TaskXMLResultConsumer resultConsumer = callback
							.getResultConsumer();
					// Unlike the CP and issue parsers, this one is SAX-based and takes a task-list
					// handler as its third argument.
					new SAXLogProcessor<>().process(in,
							new LogProcessorCallbackAdapter(_progressObserver, null) {
								@Override
								public void taskProgress(TaskElement task) {
									// Each task element is forwarded as soon as the parser reports
									// it, and counter elements go through the separate overload
									// below.
									resultConsumer.consumeTaskProgress(task);
								}

								@Override
								public void taskProgress(
										ProgressCounterElement progressCounter) {
									resultConsumer
											.consumeTaskProgressCounter(progressCounter);
								}
							}, new AccTaskListSAXHandler());
					
					
				} catch (JAXBException e) {
					// Parsing failures of these three kinds are only logged, so the processor
					// returns normally and the consumer simply receives no further progress.
					_logger.warn(e.getMessage(), e);
				} catch (XMLStreamException e) {
					_logger.warn(e.getMessage(), e);
				} catch (TransformerException e) {
					_logger.warn(e.getMessage(), e);
				}

			}
		};
	}

	public void setProgressObserver(CommandProgressObserver progressObserver) {
		_progressObserver = progressObserver;
	}

	/**
	 * Stores the file name for the "-l" argument and returns this command for chaining.
	 */
	public XMLCommand setFileLocation(String fileName) {
		getArgs().setFileLocation(fileName);

		return this;
	}

	public XMLCommand setDoubleAt(boolean doubleAt) {
		// the flag is ignored
		return this;
	}
}
