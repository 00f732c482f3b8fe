/*
 * Runs the start subcommand through a process executor and hands its output to a
 * StartResultConsumer. Fluent setters write into the StartCommandArguments held by the base class,
 * which turn them into -c and -r flags. When a consumer is attached, the whole output is read,
 * joined into one string and routed either to the error callback or to the location callback.
 */
package com.mivarex.commons.commands.start.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.start.StartCommand;
import com.mivarex.commons.commands.start.StartResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;

/**
 * Responsible for running the mivarex start command.
 */
public class StartCommandImpl extends AbstractCommand<StartCommandArguments, StartResultConsumer> implements StartCommand {
    /**
     * Instantiate the start command.
     *
     * @param executor Process executor responsible for running the start command.
     */
    public StartCommandImpl(ProcessExecutor executor) {
        super(executor, new StartCommandArguments(), "start");
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<StartResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {

        // Taken before the override is returned so that runs with no consumer fall back to the
        // base handling.
        final GenericProcessor<CommandProcess, ProcessorCallback<StartResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);

        return new GenericProcessor<CommandProcess, ProcessorCallback<StartResultConsumer>>() {
            @Override
            public void process(CommandProcess commandProcess, ProcessorCallback<StartResultConsumer> callback) throws Exception {
                StartResultConsumer resultConsumer = callback.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(commandProcess, callback);
                    return;
                }
                // Lines are joined with no separator, so output "a" then "b" yields "ab".
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
                try {
                    String responce = "";
                    String line;
                    while (null != (line = reader.readLine())) {
                        responce += line;
                    }
                    // Any output containing this text goes to consumeError, never to
                    // consumeLocation.
                    if (responce.indexOf("Unable to cd to") > -1) {
                        resultConsumer.consumeError(responce);
                    } else {
                        resultConsumer.consumeLocation(responce);
                    }
                } catch (IOException e) {
                    // Read failures go to the callback, and neither consumer method is called.
                    callback.fireException(e);
                }
            }
        };
    }

    @Override
    public StartCommand setC(String c) {
        getArgs().setC(c);

        return this;
    }

    @Override
    public StartCommand setWSName(String wspaceName) {
        getArgs().setWSName(wspaceName);

        return this;
    }

    /**
     * Returns this without storing anything, so the built arguments stay the same.
     */
    @Override
    public StartCommand setDoubleAt(boolean doubleAt) {
        //Does not apply.
        return this;
    }
}
