/*
 * Runs the eacl command through a process executor and delivers each ACLElement parsed from its
 * XML output to an EaclResultConsumer. The constructor forces XML output on a fresh
 * EaclCommandArguments instance. The fluent methods write options into that instance and return
 * this for chaining. The process is reported as killable, and without a result consumer, output
 * handling falls back to the inherited processor.
 */
package com.mivarex.commons.commands.eacl.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.eacl.ACE;
import com.mivarex.commons.commands.eacl.EaclCommand;
import com.mivarex.commons.commands.eacl.EaclResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.ACLElement;
import com.mivarex.commons.commands.response.xml.AclSAXHandler;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of 'MivaRex eacl' command.
 *
 */
public class EaclCommandImpl extends AbstractCommand<EaclCommandArguments, EaclResultConsumer> implements EaclCommand {
	private static final Logger _logger = LoggerFactory.getLogger(EaclCommandImpl.class);

	/**
	 * Instantiate new Mivarex command implementation.
	 *
	 * @param executor
	 *            Process executor service
	 */
	public EaclCommandImpl(ProcessExecutor executor) {
		super(executor, new EaclCommandArguments(), "eacl");
		getArgs().setResultAsXml(true);
	}

	/**
	 * Returns a wrapper around the inherited processor, which is created here so it can be
	 * delegated to when no consumer is attached.
	 */
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<EaclResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		final GenericProcessor<CommandProcess, ProcessorCallback<EaclResultConsumer>> defaultProcessor = super
				.getInputStreamProcessor(in, out);
		return new GenericProcessor<CommandProcess, AbstractCommand.ProcessorCallback<EaclResultConsumer>>() {
			public void process(CommandProcess p, ProcessorCallback<EaclResultConsumer> c) throws Exception {
				final EaclResultConsumer resultConsumer = c.getResultConsumer();
				if (null == resultConsumer) {
					defaultProcessor.process(p, c);
					return;
				}
				try {
					// An empty progress observer adapter is passed; no progress handling is added.
					CommandProgressObserver observer = new CommandProgressObserverAdapter() {
					};
					// Each ACLElement parsed by AclSAXHandler first reaches the adapter's default
					// handling via super, then the consumer, in the order it appears in the
					// stream.
					new SAXLogProcessor<>().process(in,
							new LogProcessorCallbackAdapter(observer, null) {
								@Override
								public void received(ACLElement element) {
									super.received(element);
									resultConsumer.consumeElement(element);
								}
							}, new AclSAXHandler());

				} catch (XMLStreamException e) {
					// XML stream and JAXB failures abort processing as unchecked exceptions, while
					// a TransformerException is only logged as a warning and process returns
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
	 * Reports that a running eacl process may be stopped.
	 */
	@Override
	public boolean isKillable() {
		return true;
	}

	/**
	 * createNewACL, addACE and removeACE each only switch a flag on; they can be combined, and
	 * none of them resets the others.
	 */
	public EaclCommand createNewACL() {
		getArgs().setNewACL(true);
		return this;
	}

	public EaclCommand addACE() {
		getArgs().setAddACE(true);
		return this;
	}

	public EaclCommand removeACE() {
		getArgs().setRemoveACE(true);
		return this;
	}

	public EaclCommand setDepotName(String depotName) {
		getArgs().setDepot(depotName);
		return this;
	}

	public EaclCommand setStreamName(String streamName) {
		getArgs().setStream(streamName);
		return this;
	}

	public EaclCommand setElementId(String elementId) {
		getArgs().setElementId(elementId);
		return this;
	}

	public EaclCommand setComment(String comment) {
		getArgs().setComment(comment);
		return this;
	}

	public EaclCommand forceACLchange() {
		getArgs().setForceACLchange(true);
		return this;
	}

	/**
	 * Passing several elements makes the argument builder write them to a temporary list file,
	 * while a single element is passed inline.
	 */
	public EaclCommand setElements(String... elements) {
		getArgs().setElements(elements);
		return this;
	}

	public EaclCommand recursively() {
		getArgs().setRecursive(true);
		return this;
	}

	/**
	 * The list is stored as given and only iterated when the arguments are built, so later changes
	 * to it by the caller show up in the command line.
	 */
	public EaclCommand setACEs(List<ACE> _ACEs) {
		getArgs().setACEs(_ACEs);
		return this;
	}

	/**
	 * Unlike the dirstruct command, this command forwards the flag to its argument object.
	 */
	public EaclCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}
}
