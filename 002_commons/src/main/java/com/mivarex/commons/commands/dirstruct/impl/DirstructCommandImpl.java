/*
 * Runs the dirstruct command through a process executor and streams its XML output to a result
 * consumer, one element at a time. Both constructors force XML output on the argument object,
 * which the SAX parsing in getInputStreamProcessor depends on. The fluent setters write into that
 * one shared DirstructCommandArguments instance and return this, so calls can be chained before
 * execution. When the callback carries no result consumer, output handling falls back to the
 * inherited processor.
 */
package com.mivarex.commons.commands.dirstruct.impl;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.dirstruct.DirstructCommand;
import com.mivarex.commons.commands.dirstruct.DirstructCommandResultConsumer;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.eacl.impl.EaclCommandImpl;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.DirstructSAXHandler;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of 'MivaRex dirstruct' command.
 *
 */
public class DirstructCommandImpl extends AbstractCommand<DirstructCommandArguments, DirstructCommandResultConsumer>
		implements DirstructCommand {
	private static final Logger _logger = LoggerFactory.getLogger(EaclCommandImpl.class);

	/**
	 * Instantiate new command object instance.
	 *
	 * @param executor
	 *            Process executor
	 */
	public DirstructCommandImpl(ProcessExecutor executor) {
		// Starts from a fresh, empty argument set; the protected constructor lets subclasses
		// supply their own.
		this(executor, new DirstructCommandArguments());
	}

	/**
	 * Instantiates new command object.
	 *
	 * @param executor
	 *            Process executor
	 * @param args
	 *            Command arguments
	 */
	protected DirstructCommandImpl(ProcessExecutor executor, DirstructCommandArguments args) {
		super(executor, args, "dirstruct");
		// XML output must stay on, because the processor below parses the process output as XML.
		getArgs().setResultAsXml(true);
	}

	/**
	 * Wraps the inherited processor. The default processor is built eagerly so that it can still
	 * be delegated to when no consumer is attached.
	 */
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<DirstructCommandResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		final GenericProcessor<CommandProcess, ProcessorCallback<DirstructCommandResultConsumer>> defaultProcessor = super
				.getInputStreamProcessor(in, out);
		return new GenericProcessor<CommandProcess, AbstractCommand.ProcessorCallback<DirstructCommandResultConsumer>>() {
			public void process(CommandProcess p, ProcessorCallback<DirstructCommandResultConsumer> c)
					throws Exception {
				final DirstructCommandResultConsumer resultConsumer = c.getResultConsumer();
				if (null == resultConsumer) {
					defaultProcessor.process(p, c);
					return;
				}
				try {
					// An empty progress observer adapter is passed; no progress handling is added
					// here.
					CommandProgressObserver observer = new CommandProgressObserverAdapter() {
					};
					// The SAX processor parses the output with DirstructSAXHandler. Each parsed
					// DirstructElement first goes through the adapter's own handling via super,
					// then to the consumer, in document order.
					new SAXLogProcessor<>().process(in,
							new LogProcessorCallbackAdapter(observer, null) {
								@Override
								public void received(DirstructElement element) {
									super.received(element);
									resultConsumer.elementReceived(element);
								}
							}, new DirstructSAXHandler());

				} catch (XMLStreamException e) {
					// XML stream and JAXB failures are rethrown unchecked so the command fails,
					// while a TransformerException is only logged as a warning and process returns
					// normally.
					throw new IllegalStateException(e);
				} catch (JAXBException e) {
					throw new IllegalStateException(e);
				} catch (TransformerException e) {
					_logger.warn(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * The setters only store values into the shared argument object; DirstructCommandArguments
	 * decides how a stream overrides the workspace and exclude options.
	 */
	public DirstructCommand setElement(String element) {
		getArgs().setElement(element);
		return this;
	}

	public DirstructCommand setStream(String stream) {
		getArgs().setStream(stream);
		return this;
	}

	public DirstructCommand setWsDir(String wspaceDir) {
		getArgs().setWsDir(wspaceDir);
		return this;
	}

	@Override
	public Command<DirstructCommandResultConsumer> setDoubleAt(boolean doubleAt) {
		// doubleAt is not supported
		return this;
	}

	public DirstructCommand setExcludeElement(boolean element) {
		getArgs().setExludeElements(element);
		return this;
	}
}
