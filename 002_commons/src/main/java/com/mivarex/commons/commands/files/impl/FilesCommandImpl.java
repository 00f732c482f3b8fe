/*
 * Runs the external "files" command with XML output always on. When a result consumer is given, it
 * parses the command's output as a SAX stream of element records and passes each record to that
 * consumer. The chainable setters write straight into the command's arguments object, so they must
 * be called before the command runs. The progress observer is read only when processing starts, so
 * it must be set before then. Without a consumer, output handling falls back to the processor
 * inherited from AbstractCommand.
 */
package com.mivarex.commons.commands.files.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.files.FilesCommand;
import com.mivarex.commons.commands.files.FilesResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.AccSAXHandler;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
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

public class FilesCommandImpl extends AbstractCommand<FilesCommandArguments, FilesResultConsumer> implements FilesCommand {
    private static final Logger _logger = LoggerFactory.getLogger(FilesCommandImpl.class);

    /**
     * Null means no observer has been set. A do-nothing adapter takes its place during parsing.
     */
    private CommandProgressObserver _progressObserver = null;

    public FilesCommandImpl(final ProcessExecutor executor, final FilesCommandArguments args) {
        super(executor, args, "files");
        // XML output is forced on because the custom processor below parses the output as XML.
        getArgs().setResultAsXml(true);
    }

    @Override
    public FilesCommand forElements(final String... elements) {
        getArgs().setElements(elements);
        return this;
    }
    
    @Override
	public FilesCommand setOverride(final boolean override) {
        getArgs().setOverride(override);
        return this;
    }

    @Override
	public FilesCommand setExcludedElement(final boolean excElement) {
        getArgs().setExcludedElement(excElement);
        return this;
    }

    @Override
	public FilesCommand setStream(final String stream) {
    	getArgs().setStream(stream);
    	return this;
    }
    
    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<FilesResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {
        // Built up front so it can be used when the callback has no result consumer.
        final GenericProcessor<CommandProcess, ProcessorCallback<FilesResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);

        return new GenericProcessor<CommandProcess, ProcessorCallback<FilesResultConsumer>>() {
            public void process(final CommandProcess commandProcess, final ProcessorCallback<FilesResultConsumer> callback) throws Exception {
                FilesResultConsumer resultConsumer = callback.getResultConsumer();
                // With no consumer there is nowhere to send parsed elements, so the inherited
                // handling runs unchanged.
                if (null == resultConsumer) {
                    defaultProcessor.process(commandProcess, callback);
                    return;
                }

                try {
                    // Copied into a local so the field is read once per run.
                    CommandProgressObserver observer = _progressObserver;
                    if (null == observer) {
                        observer = new CommandProgressObserverAdapter() {};
                    }

                    // Parses from in, the stream passed to getInputStreamProcessor, not from
                    // anything taken from commandProcess.
                    new SAXLogProcessor<>().process(in, new LogProcessorCallbackAdapter(observer, null) {
                        @Override
                        public void received(final ElementSyncInfo element) {
                            // The adapter's own handling runs before the element reaches the
                            // result consumer.
                            super.received(element);
                            resultConsumer.consumeElement(element);
                        }
                    }, new AccSAXHandler());
                } catch (XMLStreamException e) {
                	// XML stream errors propagate unchanged to the caller of process.
                	throw e;
                } catch (JAXBException ex) {
                	// JAXB errors are wrapped in an unchecked exception.
                	throw new IllegalStateException(ex);
                } catch (TransformerException e) {
                	// Transformer errors are only logged as warnings, so process returns normally
                	// after one.
                	_logger.warn(e.getMessage(), e);
				}
            }
        };
    }

    @Override
    public void setProgressObserver(final CommandProgressObserver progressObserver) {
        _progressObserver = progressObserver;
    }

    @Override
    public FilesCommand setDoubleAt(final boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

	@Override
	public FilesCommand setWSPath(String wsPath) {
		getArgs().setWSPath(wsPath);
		return this;
	}
}
