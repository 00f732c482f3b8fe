package com.mivarex.commons.commands.setpref.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.processing.ChangePackageLogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.setpref.SetprefCommand;
import com.mivarex.commons.commands.setpref.SetprefResultConsumer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p><code>SetprefCommandImpl</code> implements {@link SetprefCommand}</p>
 *
 */
public class SetprefCommandImpl extends AbstractCommand<SetprefCommandArguments, SetprefResultConsumer> implements SetprefCommand {

	private static final Logger _logger = LoggerFactory.getLogger(SetprefCommandImpl.class);
	private CommandProgressObserver _progressObserver;

	/**
	 * Main constructor
	 * @param executor
	 * 		  Process executor to be used to run command
	 */
	public SetprefCommandImpl(ProcessExecutor executor) {
		// Arguments start empty and are filled in by the setters below.
		super(executor, new SetprefCommandArguments(), "setpref");
	}
	
	/**
	 * Creates special input stream processor to parse setpref command result form stdout of the MivaRex process
	 * @param in
	 * 		  Input stream to process
	 * @param out
	 * 		  {@link OutputStream} were store output of stdin of the MivaRex process
	 * @return {@link GenericProcessor} instance that allows do the processing
	 */
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<SetprefResultConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream out) {
		// Replaces the default output handling. Stdout is parsed as a log of messages, and only
		// error messages reach the result consumer. The out stream is not used.
		return new GenericProcessor<CommandProcess, ProcessorCallback<SetprefResultConsumer>>() {

			@Override
			public void process(CommandProcess commandProcess, ProcessorCallback<SetprefResultConsumer> c) throws Exception {
				// There is no null-consumer fallback here, unlike the show command, so a consumer
				// must be supplied whenever an error message can arrive.
				final SetprefResultConsumer resultConsumer = c.getResultConsumer();
				//process the response
				try {
					ChangePackageLogProcessor processor = new ChangePackageLogProcessor();
					// _progressObserver is read when processing starts, so it must be set before
					// the command runs. The setter documents null as meaning no progress
					// reporting.
					processor.process(in, new LogProcessorCallbackAdapter(_progressObserver, null){

						@Override
						public void received(Message msg) {
							if (msg.isError()) {
								resultConsumer.consumeError(msg.getValue());
							}
							// Every message, error or not, is logged at debug level.
							_logger.debug("message = " + msg);
						}
					});
				} catch (JAXBException e) {
					// Parse failures are logged and not rethrown, so the command finishes without
					// passing them to the consumer.
					_logger.warn(e.getMessage(), e);
				} catch (XMLStreamException e) {
					_logger.warn(e.getMessage(), e);
				} catch (TransformerException e) {
					_logger.warn(e.getMessage(), e);
				}
			}
			
		};
	}

	/**
	 * Sets progress observer. It is possible to set <code>null</code> if progress
	 * observation could be skipped
	 * @param progressObserver
	 */
	public void setProgressObserver(CommandProgressObserver progressObserver){
		_progressObserver = progressObserver;
	}
	
	@Override
	public SetprefCommand setDoubleAt(boolean doubleAt) {
		// Has no effect for setpref; returns this so chained calls still work.
		return this;
	}

	@Override
	public SetprefCommand setPreferenceName(String preferenceName) {
		getArgs().setPreferenceName(preferenceName);
		return this;
	}

	@Override
	public SetprefCommand setPreferenceValue(String preferenceValue) {
		getArgs().setPreferenceValue(preferenceValue);
		return this;
	}

	@Override
	public SetprefCommand setRequestXmlFile(File requestXmlFile) {
		getArgs().setRequestXmlFile(requestXmlFile);
		return this;
	}
}
