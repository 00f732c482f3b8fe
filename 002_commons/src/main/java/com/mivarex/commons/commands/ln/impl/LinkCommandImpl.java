/*
 * Configures and runs the "ln" command, with each fluent setter writing into one
 * LinkCommandArguments and returning this. When a result consumer is present, the output processor
 * reads the whole process output as text and passes it to consumeLocation in one call. Without a
 * consumer, the inherited processor handles the stream.
 */
package com.mivarex.commons.commands.ln.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.ln.LinkCommand;
import com.mivarex.commons.commands.ln.LinkResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class LinkCommandImpl extends AbstractCommand<LinkCommandArguments,LinkResultConsumer> implements LinkCommand {

    public LinkCommandImpl(ProcessExecutor executor) {
        super(executor, new LinkCommandArguments(), "ln");
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<LinkResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {
        // Fetched before the anonymous processor is built so the consumer-less case can delegate
        // to it.
        final GenericProcessor<CommandProcess, ProcessorCallback<LinkResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<LinkResultConsumer>>() {

            public void process(CommandProcess p, ProcessorCallback<LinkResultConsumer> c) throws Exception {
                LinkResultConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(p, c);
                    return;
                }
                StringBuilder builder = new StringBuilder();
                InputStreamReader streamReader = new InputStreamReader(in);
                try {
                    char buf[] = new char[1024];
                    int amount;
                    // Reads in 1024-character chunks until end of stream or thread interruption,
                    // appending only the number of characters actually read each time.
                    while (!Thread.currentThread().isInterrupted() && -1 != (amount = streamReader.read(buf))) {
                        builder.append(buf, 0, amount);
                    }
                    // The gathered text is sent even when it is empty or cut short by
                    // interruption, so consumeLocation may receive "" or part of the output. No
                    // other consumer method is called here.
                    resultConsumer.consumeLocation(builder.toString());
                } catch (IOException e) {
                    // An IOException goes to the callback, and consumeLocation is then not called.
                    c.fireException(e);
                }
            }
        };
    }

    public LinkCommand setComment(String comment) {
        getArgs().setComment(comment);
        return this;
    }

    public LinkCommand setListAllLinkElements(String element) {
        getArgs().setListAllLinkElements(element);
        return this;
    }

    public LinkCommand setPath(String path) {
        getArgs().setPath(path);
        return this;
    }

    public LinkCommand setSymbolicLink(boolean createSLink) {
        getArgs().setSLink(createSLink);
        return this;
    }

    public LinkCommand setElementPath(String elementPath) {
        getArgs().setElementPath(elementPath);
        return this;
    }

    /**
     * The element and link paths become the last two tokens in that order, whatever order these
     * setters are called in.
     */
    public LinkCommand setLinkPath(String linkPath) {
        getArgs().setLinkPath(linkPath);
        return this;
    }

    @Override
    public LinkCommand setDoubleAt(boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }
}
