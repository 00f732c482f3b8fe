/*
 * Runs the pop command with progress display and XML output enabled from construction, configured
 * through chained setters that write into PopCommandArguments. When a progress observer is set,
 * the command's output stream is parsed as a log and its events reach the observer through the
 * adapter. Without an observer, the inherited stream processor is used. The observer field is read
 * when the processor runs, so it must be set before the output is processed.
 */
package com.mivarex.commons.commands.pop.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.pop.PopCommand;
import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopCommandImpl extends AbstractCommand<PopCommandArguments, ErrorConsumer> implements PopCommand {
    private static final Logger _logger = LoggerFactory.getLogger(PopCommandImpl.class);

    /**
     * Optional; null means the output is handled by the inherited processor.
     */
    private CommandProgressObserver _progressObserver;

    public PopCommandImpl(ProcessExecutor executor) {
        super(executor, new PopCommandArguments(), "pop");
        // Both are enabled here, so every run passes -Z and no caller needs to request it.
        getArgs().setShowProgress(true);
        getArgs().setResultAsXml(true);
    }

    public void setProgressObserver(CommandProgressObserver progressObserver) {
        this._progressObserver = progressObserver;
    }

    public PopCommand forElements(String... elements) {
        getArgs().setElements(elements);
        return this;
    }

    public PopCommand setLocation(String path) {
        getArgs().setLocation(path);
        return this;
    }

    public PopCommand setOverride(boolean override) {
        getArgs().setOverride(override);
        return this;
    }

    public PopCommand setRecurse(boolean recurse) {
        // Delegates to the argument setter spelled setRcurse.
        getArgs().setRcurse(recurse);
        return this;
    }

    public PopCommand setVersion(String version) {
        getArgs().setVersion(version);
        return this;
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {
        final GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>>() {
            public void process(CommandProcess o, ProcessorCallback<ErrorConsumer> c) throws Exception {
                // Checked at processing time, not when the processor is created, so a later
                // setProgressObserver call still takes effect.
                if(null == _progressObserver) {
                    defaultProcessor.process(o, c);
                    return;
                }
                try {
                    new LogProcessor().process(in, new LogProcessorCallbackAdapter(_progressObserver, null));
                } catch (JAXBException e) {
                    throw new IllegalStateException(e);
                } catch (XMLStreamException e) {
                    _logger.warn(e.getMessage(), e);
                } catch (TransformerException e) {
                    _logger.warn(e.getMessage(), e);
                }
            }
        };
    }

	@Override
	public PopCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}
}
