package com.mivarex.commons.commands.show.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.CommandArgumentsWithFormatOutputOption;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.ShowLogProcessor;
import com.mivarex.commons.commands.show.MatchType;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowResultConsumer;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *	Show command provides operations with MivaRex backend
 *
 */
public class ShowCommandImpl extends AbstractCommand<ShowCommandArguments, ShowResultConsumer> implements ShowCommand {

	private static final Logger _logger = LoggerFactory.getLogger(ShowCommandImpl.class);
	
	protected CommandProgressObserver _progressObserver;
	
	/**
	 * Main constructor
	 * @param processExecutor
	 * 		  Process executor to be used to run command
	 * @param type
	 * 		  Type of show operation
	 * 
	 */
	public ShowCommandImpl(ProcessExecutor processExecutor, ShowType type){
		super(processExecutor, new ShowCommandArguments(), "show");
		// XML output is always requested, because the processor below parses the XML response.
		getArgs().setResultAsXml(true);
		// The type is fixed per instance. It selects the command-line argument and also the XML
		// element and JAXB classes used for parsing.
		setShowType(type);
	}
	
	/**
	 * Creates special input stream processor to parse show command result form stdout of the MivaRex process
	 * @param in
	 * 		  Input stream to process
	 * @param out
	 * 		  {@link OutputStream} were store output of stdin of the MivaRex process
	 * @return {@link GenericProcessor} instance that allows do the processing
	 */
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<ShowResultConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream out) {

		// The default processor is obtained up front so it can handle the case where no consumer
		// is given.
		final GenericProcessor<CommandProcess, ProcessorCallback<ShowResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);

		return new GenericProcessor<CommandProcess, ProcessorCallback<ShowResultConsumer>>() {

			@Override
			public void process(CommandProcess commandProcess, ProcessorCallback<ShowResultConsumer> c) throws Exception {
				final ShowResultConsumer resultConsumer = c.getResultConsumer();
				
				//if no result consumer, apply default processor. xml will be skipped.
				if (null == resultConsumer) {
					defaultProcessor.process(commandProcess, c);
					return;
				}
				
				//process the response
				try {
					// The element name and JAXB classes come from the show type, e.g. STREAMS
					// parses "stream" elements as Stream.
					ShowType showType = getArgs().getShowType();
					ShowLogProcessor processor = new ShowLogProcessor(
							new String[]{showType.getElementName()},
							showType.getJaxbContextClasses());
					// _progressObserver is read when processing starts; the setter documents null
					// as meaning no progress reporting.
					processor.process(in, new LogProcessorCallbackAdapter(_progressObserver, null){
						
						@Override
						public void received(Object element) {
							// Delegates to elementReceived so subclasses, such as those in
							// ShowCommandBuilder, can route specific element classes to specific
							// consume overloads.
							elementReceived(element, resultConsumer);
						}

						@Override
						public void received(Message msg) {
							if (msg.isError()) {
								// Only error messages reach the consumer; all messages are logged
								// at debug level.
								resultConsumer.consumeError(msg.getValue());
							}
							_logger.debug("message = " + msg);
						}
					});
				} catch (JAXBException e) {
					_logger.error("Failed to parse show command output", e);
					throw e;
				} catch (XMLStreamException e) {
					_logger.error("Failed to parse show command output", e);
					throw e;
				} catch (TransformerException e) {
					_logger.error("Failed to parse show command output", e);
					throw e;
				}
			}
			
		};
	}

	/**
	 * 	Default implementation which can be overridden
	 * @param element
	 * 		  Elemnt to consume
	 * @param resultConsumer
	 * 		  Result consumer
	 */
	protected void elementReceived(Object element, ShowResultConsumer resultConsumer) {
		// This default silently ignores elements that are not ShowElement.
		if (element instanceof ShowElement) {
			_logger.debug("element = " + element);
			ShowElement showElement = (ShowElement)element;
			resultConsumer.consume(showElement);
		}
	}

	@Override
	public ShowCommand setDoubleAt(boolean doubleAt) {
		//ignored for show command
		return this;
	}

	/**
	 * Defines show options
	 *
	 */
	enum ShowFormatOption implements CommandArgumentsWithFormatOutputOption.FormatOption{
		/**
		 * Each char is the format letter registered through addFormat.
		 */
		XML_RESULT('x'), 
		INCLUDE_DEACTIVATED('i'),
		INCLUDE_DEFAULT_DROUP ('g'),
		INCLUDE_DEACTIVATED_ADN_DEFINITIONS ('I'),
		INCLUDE_KIND_COLUMN ('v');

		protected char _formatName;

		ShowFormatOption(char formatName){
			_formatName = formatName;
		}

		@Override
		public char getFormat() {
			return _formatName;
		}
	}

	/**
	 * Sets progress observer. It is possible to set <code>null</code> if progress
	 * observation could be skipped
	 * @param progressObserver
	 */
	@Override
	public void setProgressObserver(CommandProgressObserver progressObserver) {
		_progressObserver = progressObserver;
	}
	
	@Override
	public ShowCommand includeDeactivated(boolean include) {
		// False adds nothing and does not remove a format added by an earlier true call.
		if (include) {
			getArgs().addFormat(ShowFormatOption.INCLUDE_DEACTIVATED);
		}
		return this;
	}

	@Override
	public ShowCommand setGroupName(String groupName) {
		getArgs().setGroupName(groupName);
		return this;
	}
	
	private ShowCommand setShowType(ShowType type) {
		getArgs().setShowType(type);
		return this;
	}

	@Override
	public ShowCommand setDepot(String depot) {
		getArgs().setDepot(depot);
		return this;
	}

	@Override
	public ShowCommand showAll(boolean showAll) {
		getArgs().setShowAll(showAll);
		return this;
	}

	@Override
	public ShowCommand includeDefaultGroup(boolean includeDefaultGroup) {
		// As with includeDeactivated, false never removes a format that was already added.
		if (includeDefaultGroup) {
			getArgs().addFormat(ShowFormatOption.INCLUDE_DEFAULT_DROUP);
		}
		return this;
	}

	@Override
	public ShowCommand setStreamOption(String streamNamePattern,
			MatchType matchType) {
		// Pattern and match type are stored separately; a null matchType emits "-s" without "-m".
		getArgs().setStreamOption(streamNamePattern);
		getArgs().setMatchStreamOption(matchType);
		return this;
	}



}
