/*
 * Runs a command by name with raw arguments. For standard output and for standard error alike, it
 * either copies the stream character by character into a caller-supplied writer or uses the
 * inherited processing when no writer was set. One processor class serves both streams, differing
 * only in the writer, fallback processor and source stream. Writers are read when the processors
 * are requested, so they must be set before that point.
 */
package com.mivarex.commons.commands.generic.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.generic.GenericCommand;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;

public class GenericCommandImpl extends AbstractCommand<GenericCommandArguments, ErrorConsumer> implements GenericCommand {
    private Writer _outputWriter;
    private Writer _errWriter;

    /**
     * Decides per stream between copying into _writer and the fallback processor. The fallback is
     * built even when a writer makes it unused.
     */
    private static final class GenericCommandInputStreamProcessor implements GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> {

        private final GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> _defaultProcessor;
        private final Writer _writer;
        private final InputStream _inStream;

        private GenericCommandInputStreamProcessor(final Writer writer, final GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> defaultProcessor, final InputStream inStream) {
            _writer = writer;
            _inStream = inStream;
            _defaultProcessor = defaultProcessor;
        }

        public void process(final CommandProcess commandProcess, final ProcessorCallback<ErrorConsumer> callback) throws Exception {
            // A null writer means no writer was set for this stream, so the inherited processor
            // handles it.
            if (null == _writer) {
                _defaultProcessor.process(commandProcess, callback);
                return;
            }

            // Buffer size sets the largest chunk copied per read. For example, 2500 characters
            // arrive as reads of 1024, 1024 and 452.
            char[] buff = new char[1024];
            // Decodes with the platform default charset.
            InputStreamReader reader = new InputStreamReader(_inStream);
            try {
                int amount;
                // Reads at most 1024 characters per call until read returns -1 at end of stream;
                // zero-length reads are skipped.
                while ((amount = reader.read(buff)) != -1) {
                    if (amount == 0) {
                        continue;
                    }
                    _writer.write(buff, 0, amount);
                }
                // Flushed once at end of stream so everything written reaches its target; the
                // writer is left open.
                _writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // The stack trace is printed and the exception rethrown, so the failure still
                // reaches the caller of process.
                throw e;
            }
        }
    }

    public GenericCommandImpl(final ProcessExecutor processExecutor, final String name) {
        // The argument array stays null until setArguments is called.
        super(processExecutor, new GenericCommandArguments(), name);
    }

    @Override
    public GenericCommand setArguments(final String[] args) {
        getArgs().setArguments(args);
        return this;
    }

    @Override
    public GenericCommand setCommandErrorWriter(final Writer writer) {
        _errWriter = writer;
        return this;
    }

    @Override
    public GenericCommand setCommandOutputWriter(final Writer writer) {
        _outputWriter = writer;
        return this;
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {
        // _outputWriter is captured here, so a later setCommandOutputWriter call does not change a
        // processor already built.
        return new GenericCommandInputStreamProcessor(_outputWriter, super.getInputStreamProcessor(in, out), in);
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> getErrorStreamProcessor(final InputStream errIn) {
        // Same capture for _errWriter: error output goes to the writer set at the time this
        // processor is requested.
        return new GenericCommandInputStreamProcessor(_errWriter, super.getErrorStreamProcessor(errIn), errIn);
    }

    @Override
    public GenericCommand setDoubleAt(final boolean doubleAt) {
        return this;
    }
}
