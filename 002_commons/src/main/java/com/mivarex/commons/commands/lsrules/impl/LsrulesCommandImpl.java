/*
 * Runs lsrules with XML output and passes the parsed rules to the result consumer. The constructor
 * forces XML output because the processor reads the process output with an lsrules SAX handler.
 * Each rule list the parser hands to the received callback goes to consumeElement, while an
 * optional progress observer follows the parsing. A result consumer is required. XML stream and
 * transformer errors are logged and end processing, while a JAXB error aborts it with an unchecked
 * exception.
 */
package com.mivarex.commons.commands.lsrules.impl;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.lsrules.LsrulesCommand;
import com.mivarex.commons.commands.lsrules.LsrulesResultConsumer;
import com.mivarex.commons.commands.response.xml.AccLsrulesSAXHandler;
import com.mivarex.commons.commands.response.xml.RuleElement;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a default implementation of the <code>LsrulesCommand</code> interface.
 */
public class LsrulesCommandImpl extends AbstractCommand<LsrulesCommandArguments, LsrulesResultConsumer>
        implements LsrulesCommand {
    private static final Logger _logger = LoggerFactory.getLogger(LsrulesCommandImpl.class);
    /**
     * Null until setProgressObserver is called; the processor reads it when processing starts, so
     * set it before the command runs.
     */
    private CommandProgressObserver _progressObserver = null;

    public LsrulesCommandImpl(ProcessExecutor executor, LsrulesCommandArguments args) {
        super(executor, args, "lsrules");
        // Must stay on: the processor parses the output as XML.
        getArgs().setResultAsXml(true);
    }

    public LsrulesCommand setStream(String stream) {
        getArgs().setStream(stream);
        return this;
    }

    protected GenericProcessor<CommandProcess, ProcessorCallback<LsrulesResultConsumer>> getInputStreamProcessor(
            final InputStream in,
            final OutputStream out) {
        return new GenericProcessor<CommandProcess, ProcessorCallback<LsrulesResultConsumer>>() {
            public void process(CommandProcess p, ProcessorCallback<LsrulesResultConsumer> c) throws Exception {
                final LsrulesResultConsumer resultConsumer = c.getResultConsumer();
                // Rules cannot be delivered without a consumer, so processing fails before any
                // output is read.
                if (null == resultConsumer) {
                    throw new IllegalArgumentException("No consumer for the lsrules command result processing!");
                }
                try {
                    CommandProgressObserver observer = _progressObserver;
                    // A no-op observer stands in for a missing one, so the callback adapter always
                    // gets a non-null observer.
                    if (null == observer) {
                        observer = new CommandProgressObserverAdapter() {
                            // empty inner class to cover null observers with dummy implementation
                        };
                    }

                    try {
                        // Each object passed to received is cast to ArrayList<RuleElement> and
                        // forwarded as is; any other type would raise ClassCastException.
                        new SAXLogProcessor<>().process(in, new LogProcessorCallbackAdapter(observer,
                                null) {
                            @Override
                            public void received(Object list) {
                                resultConsumer.consumeElement((ArrayList<RuleElement>) list);
                            }
                        }, new AccLsrulesSAXHandler());
                    } catch (XMLStreamException e) {
                        // XML stream errors are logged and processing ends with the rules read so far
                        _logger.warn("Failed to parse lsrules XML output: " + e.getMessage(), e);
                    }
                } catch (JAXBException e) {
                    // JAXB errors are rethrown unchecked, so the caller sees the failure instead
                    // of an empty result.
                    throw new IllegalStateException(e);
                } catch (TransformerException e) {
                    // Transformer errors are only logged; rules delivered before the failure
                    // remain with the consumer.
                    _logger.warn(e.getMessage(), e);
                }
            }
        };
    }

    @Override
    public void setProgressObserver(CommandProgressObserver progressObserver) {
        // Replaces any earlier observer; passing null brings back the no-op default on the next
        // run.
        this._progressObserver = progressObserver;
    }

    @Override
    public LsrulesCommand setDisplayRulesForStreamOrWsOnly(boolean displayRulesForStreamOrWsOnly) {
        getArgs().setDisplayRulesForStreamOrWsOnly(displayRulesForStreamOrWsOnly);
        return this;
    }

    @Override
    public Command<LsrulesResultConsumer> setDoubleAt(boolean doubleAt) {
        // Unlike the login and logout commands, this one stores the flag in its arguments.
        getArgs().setDoubleAt(doubleAt);
        return this;
    }
}
