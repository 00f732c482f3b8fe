/*
 * Implements move by forwarding setters to MoveCommandArguments and returning this, and replaces
 * the base output processor. When the callback carries a result consumer, the process output is
 * read fully into one string and handed to consumeOutput; otherwise the base processor handles the
 * stream. Read failures are passed to the callback's fireException instead of propagating.
 */
package com.mivarex.commons.commands.move.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.move.MoveCommand;
import com.mivarex.commons.commands.move.MoveResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class MoveCommandImpl extends
        AbstractCommand<MoveCommandArguments, MoveResultConsumer>
        implements MoveCommand {

    public MoveCommandImpl(ProcessExecutor executor) {
        super(executor, new MoveCommandArguments(), "move");
    }

    public MoveCommand setComment(String comment) {
        getArgs().setComment(comment);
        return this;
    }

    public MoveCommand setSourceElementDirToMove(String elementDirPath) {
        getArgs().setSourceElementDirectoryPath(elementDirPath);

        return this;
    }

    public MoveCommand setDestinationElementDirToMove(String elementDirPath) {
        getArgs().setDestinationElementDirectorypath(elementDirPath);

        return this;
    }

    @Override
    protected GenericProcessor<CommandProcess, AbstractCommand.ProcessorCallback<MoveResultConsumer>> getInputStreamProcessor(
            final InputStream in, OutputStream out) {
        // The base processor is built up front so it can still be used for runs that have no
        // result consumer.
        final GenericProcessor<CommandProcess, AbstractCommand.ProcessorCallback<MoveResultConsumer>> defaultProcessor = super
                .getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, AbstractCommand.ProcessorCallback<MoveResultConsumer>>() {
            public void process(
                    CommandProcess commandProcess,
                    AbstractCommand.ProcessorCallback<MoveResultConsumer> callback)
                    throws Exception {
                MoveResultConsumer resultConsumer = callback
                        .getResultConsumer();
                // Without a consumer there is nowhere to deliver the text, so the base processor's
                // handling is kept unchanged.
                if (null == resultConsumer) {
                    defaultProcessor.process(commandProcess, callback);
                    return;
                }
                StringBuilder builder = new StringBuilder();
                // No charset is given, so bytes are decoded with the platform default charset.
                InputStreamReader streamReader = new InputStreamReader(in);
                try {
                    int amount;
                    char[] buf = new char[1024];
                    // The interrupt flag is checked before each read of up to 1024 chars, so an
                    // interrupted thread stops reading early and whatever was gathered so far is
                    // still passed to consumeOutput.
                    while (!Thread.currentThread().isInterrupted()
                            && (amount = streamReader.read(buf)) != -1) {
                        builder.append(buf, 0, amount);
                    }
                    resultConsumer.consumeOutput(builder.toString());
                } catch (IOException e) {
                    callback.fireException(e);
                }
            }
        };
    }

    /**
     * Unlike mkws, move stores the double-at setting in its arguments, so it can affect the
     * command line.
     */
    public MoveCommand setDoubleAt(boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

}
