/*
 * Runs the synctime client command with no argument object and replaces its output handling. When
 * the caller supplies no result consumer, the inherited processor handles the stream. Otherwise
 * the command's output is drained here in 1024-character chunks until end of stream or thread
 * interrupt, and read failures go to the callback.
 */
package com.mivarex.commons.commands.synctime.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.CommandArguments;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.synctime.SynctimeCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class SynctimeCommandImpl extends AbstractCommand<CommandArguments, ErrorConsumer> implements SynctimeCommand {

    public SynctimeCommandImpl(ProcessExecutor executor) {
        super(executor, null, "synctime");
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> getInputStreamProcessor(final InputStream in, OutputStream out) {
        // Fetched up front so the anonymous processor can fall back to it; it is created even when
        // a result consumer is present.
        final GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>>() {

            public void process(CommandProcess o, ProcessorCallback<ErrorConsumer> c) throws Exception {
                ErrorConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(o, c);
                } else {
                    StringBuilder builder = new StringBuilder();
                    InputStreamReader streamReader = new InputStreamReader(in);
                    try {
                        char[] buf = new char[1024];
                        int amount;
                        // The interrupt flag is checked before each read, so an interrupted thread
                        // stops after the current chunk rather than at end of stream; a read that
                        // is already blocked is not cut short by this check.
                        while (!Thread.currentThread().isInterrupted() && (amount = streamReader.read(buf)) != -1) {
                            builder.append(buf, 0, amount);
                        }
                    } catch (IOException e) {
                        // An IOException ends the loop and is handed to the callback instead of
                        // being thrown from process.
                        c.fireException(e);
                    }
                }

            }
        };
    }

    public SynctimeCommand setDoubleAt(boolean doubleAt) {
        return this;
    }
}
