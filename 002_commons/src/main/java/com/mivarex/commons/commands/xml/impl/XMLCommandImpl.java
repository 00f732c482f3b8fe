/*
 * Runs an external command through the shared command base and parses its XML output into issues
 * for an IssueXMLResultConsumer. getInputStreamProcessor supplies a processor that feeds the
 * stream to IssueLogProcessor with a callback adapter. The adapter forwards each Issue, each
 * issue-conflict marker and each error message to the consumer obtained from the processor
 * callback. The progress observer field is read when the processor runs, so setProgressObserver
 * should be called first.
 */
package com.mivarex.commons.commands.xml.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.issue.Issue;
import com.mivarex.commons.commands.response.xml.processing.IssueLogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.xml.IssueXMLResultConsumer;
import com.mivarex.commons.commands.xml.XMLCommand;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLCommandImpl extends
		AbstractCommand<XMLCommandArguments, IssueXMLResultConsumer> implements
		XMLCommand<IssueXMLResultConsumer> {

	private static final Logger _logger = LoggerFactory
			.getLogger(XMLCommandImpl.class);
	/**
	 * Read when each processor runs and handed to its adapter; it is null until
	 * setProgressObserver is called.
	 */
	private CommandProgressObserver _progressObserver;

	public XMLCommandImpl(ProcessExecutor executor) {
		super(executor, new XMLCommandArguments(), "xml");
	}

	/**
	 * A fresh processor is built per call, and only the input stream is parsed. JAXB, StAX and
	 * transformer failures are logged as warnings instead of being thrown, while other exceptions
	 * propagate.
	 */
	protected GenericProcessor<CommandProcess, ProcessorCallback<IssueXMLResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		return new GenericProcessor<CommandProcess, ProcessorCallback<IssueXMLResultConsumer>>() {
			public void process(CommandProcess commandProcess,
					ProcessorCallback<IssueXMLResultConsumer> callback)
					throws Exception {
				final IssueXMLResultConsumer resultConsumer = callback
						.getResultConsumer();
				try {
					new IssueLogProcessor().process(in,
							new LogProcessorCallbackAdapter(_progressObserver, null) {

								@Override
								public void received(Object issue) {
									// Objects of neither type are ignored. A conflict carries no
									// data, so the consumer is only told that one occurred, and
									// each consumer call is skipped when no consumer was supplied.
									if (issue instanceof Issue) {
										_logger.debug("issue = " + issue);
										if (null != resultConsumer) {
											resultConsumer
													.consumeIssue((Issue) issue);
										}
									} else if (issue instanceof IssueLogProcessor.IssueConflict) {
										_logger.debug("issue conflict");

										if (null != resultConsumer) {
											resultConsumer.consumeIssueConflict();
										}
									}
								}

								@Override
								public void received(Message msg) {
									// Non-error messages never reach the consumer and are only
									// logged at debug level.
									if (msg.isError()) {
										resultConsumer.consumeError(msg
												.getValue());
									}

									_logger.debug("message = " + msg);
								}
							});
				} catch (JAXBException e) {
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
	 * Stores the file name for the "-l" argument and returns this command so setters can be
	 * chained.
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
