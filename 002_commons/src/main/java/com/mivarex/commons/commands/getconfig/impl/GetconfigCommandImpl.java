/*
 * Runs the getconfig process and routes its parsed XML output to a GetconfigResultConsumer. The
 * fluent setters store options in the GetconfigCommandArguments handed to AbstractCommand along
 * with the name getconfig. When output is processed, ChangePackageLogProcessor reads the input
 * stream and calls back for each element and message. Elements are dispatched by type to the
 * consumer, error messages go to consumeError, and XML parsing failures are logged and rethrown.
 * The progress observer is passed on only if it is set before processing begins.
 */
package com.mivarex.commons.commands.getconfig.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.getconfig.ConfigFile;
import com.mivarex.commons.commands.getconfig.GetconfigCommand;
import com.mivarex.commons.commands.getconfig.GetconfigResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.getconfig.Doc;
import com.mivarex.commons.commands.response.xml.getconfig.Lists;
import com.mivarex.commons.commands.response.xml.getconfig.Queries;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.commons.commands.response.xml.getconfig.Template;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.WorkflowLinks;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.Workflows;
import com.mivarex.commons.commands.response.xml.processing.ChangePackageLogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetconfigCommandImpl extends AbstractCommand<GetconfigCommandArguments, GetconfigResultConsumer> implements GetconfigCommand {

	private static final Logger _logger = LoggerFactory.getLogger(GetconfigCommandImpl.class);
	/**
	 * Read when process runs, not when the processor is created, so a later setProgressObserver
	 * call still takes effect for a run not yet started.
	 */
	private CommandProgressObserver _progressObserver;
	
	/**
	 * Each command starts with its own empty argument set.
	 */
	public GetconfigCommandImpl(ProcessExecutor executor) {
		super(executor, new GetconfigCommandArguments(), "getconfig");
	}

	/**
	 * Each setter writes into the argument object and returns this, so calls can be chained before
	 * the command runs.
	 */
	public GetconfigCommand setConfigFile(ConfigFile file) {
		getArgs().setConfigFile(file);
		return this;
	}

	public GetconfigCommand setDepotName(String depot) {
		getArgs().setDepot(depot);
		return this;
	}

	public GetconfigCommand setUser(String userName) {
		getArgs().setUserName(userName);
		return this;
	}

	@Override
	public GetconfigCommand setSiteSlice(boolean siteSlice) {
		getArgs().setSiteSlice(siteSlice);
		return this;
	}

	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<GetconfigResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {
		return new GenericProcessor<CommandProcess,
						GetconfigCommandImpl.ProcessorCallback<GetconfigResultConsumer>>() {

			@Override
			public void process(CommandProcess p,
					GetconfigCommandImpl.ProcessorCallback<GetconfigResultConsumer> c)
					throws Exception {

				// The callback supplies the consumer that every element and error below is
				// reported to.
				final GetconfigResultConsumer resultConsumer = c.getResultConsumer();
				
				try {
					new ChangePackageLogProcessor().process(in, new LogProcessorCallbackAdapter(_progressObserver, null) {

						@Override
						public void received(Object element) {
							// Checks types in a fixed order and calls at most one consumer method;
							// an element of none of these types is dropped without notice.
							if (element instanceof Doc) {
								resultConsumer.consumeDoc((Doc) element);
							} else if(element instanceof Queries ) {
								resultConsumer.consumeQueries((Queries) element);
							} else if( element instanceof Template) {
								resultConsumer.consumeTemplate((Template) element);
							} else if( element instanceof Setting) {
								resultConsumer.consumeSettings((Setting) element);
							} else if( element instanceof Lists) {
								resultConsumer.consumeLists((Lists)element);
							} else if (element instanceof Workflows) {
								resultConsumer.consumeWorkflows((Workflows) element);
							} else if (element instanceof WorkflowLinks) {
								resultConsumer.consumeWorkflowLinks((WorkflowLinks) element);
							}
						}

						@Override
						public void received(Message msg) {
							// Only error messages reach the consumer, while every message, error
							// or not, is logged at debug level.
							if( msg.isError() ) {
								resultConsumer.consumeError(msg.getValue());
							}
							_logger.debug("message = " + msg);
						}
					});
				} catch (JAXBException e) {
					// Each parsing failure is logged with its stack trace, then rethrown unchanged
					// so the caller of process still sees it.
					_logger.warn(e.getMessage(), e);
					throw e;
				} catch (XMLStreamException e) {
					_logger.warn(e.getMessage(), e);
					throw e;
				} catch (TransformerException e) {
					_logger.warn(e.getMessage(), e);
					throw e;
				}
				
			}
		};
	}

	@Override
	public void setProgressObserver(CommandProgressObserver progressObserver) {
		// Must be set before processing starts to reach the log callback.
		_progressObserver = progressObserver;
	}

	/**
	 * The flag is ignored: nothing is stored and no command-line argument results; it only returns
	 * this for chaining.
	 */
	@Override
	public GetconfigCommand setDoubleAt(boolean doubleAt) {
		return this;
	}
}
