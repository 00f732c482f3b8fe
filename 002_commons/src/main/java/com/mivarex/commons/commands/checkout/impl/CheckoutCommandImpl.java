/*
 * Builds the checkout command, which runs under the name "co". Its fluent setters write the
 * comment, elements, version and double-at flag into a CheckoutCommandArguments held by the base
 * class, and each setter returns this for chaining. When a result consumer is present, the process
 * output stream is read to its end and passed to the consumer as one string. Otherwise the base
 * class's default processor handles the output.
 */
package com.mivarex.commons.commands.checkout.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.checkout.CheckoutCommand;
import com.mivarex.commons.commands.checkout.CheckoutResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 *
 * @see com.mivarex.commons.commands.checkout.CheckoutCommand
 *
 */
public class CheckoutCommandImpl extends AbstractCommand<CheckoutCommandArguments, CheckoutResultConsumer> implements CheckoutCommand {
    public CheckoutCommandImpl(ProcessExecutor executor, CheckoutCommandArguments args) {
        super(executor, args, "co");
    }

    public CheckoutCommand setComment(String comment) {
        getArgs().setComment(comment);
        return this;
    }

    public CheckoutCommand forElements(String...elements) {
        getArgs().setElements(elements);
        return this;
    }

    public CheckoutCommand setVersion(String version) {
        getArgs().setVersion(version);
        return this;
    }

    @Override
    protected GenericProcessor<CommandProcess, AbstractCommand.ProcessorCallback<CheckoutResultConsumer>> getInputStreamProcessor(final InputStream in, OutputStream out) {
        // The default processor is kept so the replacement can fall back to it when no result
        // consumer is set.
        final GenericProcessor<CommandProcess, AbstractCommand.ProcessorCallback<CheckoutResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<CheckoutResultConsumer>>() {
            public void process(CommandProcess p, ProcessorCallback<CheckoutResultConsumer> c) throws Exception {
                CheckoutResultConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(p, c);
                    return;
                }
                StringBuilder builder = new StringBuilder();
                // No charset is given, so the reader decodes with the platform default charset.
                InputStreamReader streamReader = new InputStreamReader(in);
                try {
                    char[] buf = new char[1024];
                    int amount;
                    // Reading stops at end of stream or when the thread is interrupted; on
                    // interruption the text read so far is still passed to the consumer.
                    while ((!Thread.currentThread().isInterrupted()) && ((amount = streamReader.read(buf)) != -1)) {
                        builder.append(buf, 0, amount);
                    }
                    resultConsumer.consumeOutput(builder.toString());
                } catch (IOException e) {
                    // A read failure goes to the consumer as an error, and consumeOutput is then
                    // not called.
                    resultConsumer.reportError(e);
                }
            }
        };
    }

    public CheckoutCommand setDoubleAt(boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }
}
