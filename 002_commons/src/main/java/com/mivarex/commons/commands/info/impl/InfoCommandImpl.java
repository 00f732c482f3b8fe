/*
 * Runs the info command and, when a result consumer is registered, reads all of the process
 * output, parses it into workspace details and hands them to that consumer. The arguments object
 * created in the constructor is shared with showServerClientVersion, which sets the version flag
 * on it and returns the same command for chaining. Without a consumer, output handling falls back
 * to the inherited processor.
 */
package com.mivarex.commons.commands.info.impl;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.info.InfoCommand;
import com.mivarex.commons.commands.info.InfoCommandResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class InfoCommandImpl extends AbstractCommand<InfoCommandArguments, InfoCommandResultConsumer>
        implements InfoCommand {

    public InfoCommandImpl(ProcessExecutor executor) {
        super(executor, new InfoCommandArguments(), "info");
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<InfoCommandResultConsumer>>
    getInputStreamProcessor(
            final InputStream in,
            final OutputStream out) {
        // The inherited processor is fetched up front so the anonymous processor below can
        // delegate to it when no consumer is set.
        final GenericProcessor<CommandProcess, ProcessorCallback<InfoCommandResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<InfoCommandResultConsumer>>() {
            public void process(CommandProcess p, ProcessorCallback<InfoCommandResultConsumer> c) throws Exception {
                final InfoCommandResultConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    // looks like the user isnt interested in output, use default processor
                    defaultProcessor.process(p, c);
                    return;
                }

                final StringBuilder builder = new StringBuilder();
                final InputStreamReader streamReader = new InputStreamReader(in);
                try {
                    final char[] buf = new char[1024];
                    int amount;
                    // Reading stops at end of stream or once the thread is interrupted; after an
                    // interrupt, whatever text was read so far is still parsed and delivered.
                    while (!Thread.currentThread().isInterrupted() && ((amount = streamReader.read(buf))
                            != -1)) {
                        builder.append(buf, 0, amount);
                    }

                    final InfoOutputParser parser = new InfoOutputParser();
                    final WorkspaceFullInfo workspaceInfo = parser.getWorkspaceInfo(builder.toString());
                    resultConsumer.consumeResult(workspaceInfo);
                } catch (IOException e) {
                    // Any IOException, whether from reading or declared by the parser, goes to the
                    // callback instead of the consumer; other exceptions propagate out of process.
                    c.fireException(e);
                }
            }
        };
    }

    @Override
    public InfoCommand showServerClientVersion() {
        getArgs().setShowServerClientVersion(true);
        return this;
    }

    /**
     * Has no effect; the setting is ignored.
     */
    @Override
    public InfoCommand setDoubleAt(final boolean doubleAt) {
        return this;
    }
}
