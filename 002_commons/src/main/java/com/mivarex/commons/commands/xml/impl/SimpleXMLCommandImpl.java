/*
 * Runs an external command through the shared command base and turns its XML output stream into
 * calls on a SimpleXMLResultConsumer. The base class gets the executor, an XMLCommandArguments
 * holder and the "xml" name. getInputStreamProcessor then supplies a processor that feeds the
 * stream to CPLogProcessor with a callback adapter. That adapter routes transactions, elements and
 * error messages to the consumer taken from the processor callback. The progress observer field is
 * read only when the processor runs, so setProgressObserver has to be called before then for
 * progress to reach it.
 */
package com.mivarex.commons.commands.xml.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.CPElement;
import com.mivarex.commons.commands.response.xml.CPTransaction;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.XmlRequestElement;
import com.mivarex.commons.commands.response.xml.processing.CPLogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.xml.SimpleXMLResultConsumer;
import com.mivarex.commons.commands.xml.XMLCommand;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleXMLCommandImpl extends
		AbstractCommand<XMLCommandArguments, SimpleXMLResultConsumer>
		implements XMLCommand<SimpleXMLResultConsumer> {

	private static final Logger _logger = LoggerFactory.getLogger(SimpleXMLCommandImpl.class);
	/**
	 * Read by each processor this class builds at the moment it runs; it stays null until
	 * setProgressObserver is called, and then null is what the adapter receives.
	 */
	private CommandProgressObserver _progressObserver;

	public SimpleXMLCommandImpl(ProcessExecutor executor) {
		super(executor, new XMLCommandArguments(), "xml");
	}

	/**
	 * Builds a new processor on every call, and only the input stream is read. Failures of the
	 * three XML kinds are logged as warnings and swallowed, so parsing stops without failing the
	 * call; any other exception propagates to the caller.
	 */
	protected GenericProcessor<CommandProcess, ProcessorCallback<SimpleXMLResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		return new GenericProcessor<CommandProcess, ProcessorCallback<SimpleXMLResultConsumer>>() {
			public void process(
					CommandProcess commandProcess,
					ProcessorCallback<SimpleXMLResultConsumer> callback)
					throws Exception {
				final SimpleXMLResultConsumer resultConsumer = callback
						.getResultConsumer();
				try {
					new CPLogProcessor().process(in,
							new LogProcessorCallbackAdapter(_progressObserver, null) {

								@Override
								public void received(Object elem) {
									// Transactions are tested before plain elements, and each
									// consumer call is skipped when the callback supplied no
									// consumer.
									if (elem instanceof CPTransaction) {
										_logger.debug("cp transaction = " + elem);
										if (null != resultConsumer) {
											resultConsumer.consumeCPTransaction((CPTransaction)elem);
										}
									} else if (elem instanceof  CPElement) {
										_logger.debug("cp element = " + elem);

										if (null != resultConsumer) {
											CPElement cpElement = (CPElement)elem;
											resultConsumer.consumeCPElement(cpElement);
											
											// An element without a real version is also passed on
											// wrapped as an XmlRequestElement, so the consumer
											// sees it twice: once as an element and once as a
											// request.
											if (cpElement.getRealVersion() == null) {
												resultConsumer.consumeXmlRequest(new XmlRequestElement(cpElement));
											}
										}
									}
								}

								@Override
								public void received(Message msg) {
									// Only error messages reach the consumer, while every message,
									// error or not, is logged at debug level.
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
	 * Stores the name in the arguments, which later turn it into "-l" followed by the name, and
	 * returns this command so calls can be chained.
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
