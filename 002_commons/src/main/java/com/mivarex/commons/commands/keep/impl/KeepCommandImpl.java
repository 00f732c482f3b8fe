/*
 * Configures and runs the "keep" command through fluent setters that each write into one shared
 * KeepCommandArguments and return this for chaining. When a result consumer is registered, the
 * output processor reads process output line by line. It forwards the task id and each
 * kept-element line to the consumer, and gathers chosen error lines into one report sent after the
 * stream ends. Without a consumer, the inherited processor handles the output.
 */
package com.mivarex.commons.commands.keep.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.keep.KeepCommand;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.response.xml.MivarexType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;

public class KeepCommandImpl extends AbstractCommand<KeepCommandArguments, KeepResultConsumer> implements KeepCommand {

    /**
     * Lines starting with this text go to the consumer unchanged, prefix included.
     */
    private static final String _prefix = "Kept element ";

    /**
     * Lines starting with either of these two messages count as errors; any other unmatched line
     * is dropped.
     */
    private static final String _SERIAL_DEV_MODE = "This element is in serial development mode";
    private static final String _MUST_OBTAIN_WITH_EL = "You must obtain an exclusive file lock with";

    public KeepCommandImpl(ProcessExecutor executor) {
        super(executor, new KeepCommandArguments(), "keep");
    }

    public KeepCommand setComment(String comment) {
        getArgs().setComment(comment);
        return this;
    }

    public KeepCommand keepAllModifiedElements() {
        getArgs().setKeepModified(true);
        return this;
    }

    public KeepCommand keepModifiedElementsNotInDefGroup() {
        getArgs().setKeepModifiedNotInDefGroup(true);
        return this;
    }

    public KeepCommand setElementsToKeep(String[] elementPaths) {
        getArgs().setElements(elementPaths);
        return this;
    }

    public KeepCommand recursively() {
        getArgs().setRecursive(true);
        return this;
    }

    public KeepCommand showProgress() {
        getArgs().setShowProgress(true);
        return this;
    }

    /**
     * Replaces rather than adds to the current type filter. Calling it with no arguments empties
     * the set, which removes the -E option.
     */
    public KeepCommand limitToElementTypes(MivarexType... types) {
        Set<MivarexType> type = getArgs().getElementTypes();
        type.clear();
        type.addAll(Arrays.asList(types));
        return this;
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<KeepResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {
        // The inherited processor is obtained up front so the consumer-less case can delegate to
        // it.
        final GenericProcessor<CommandProcess, ProcessorCallback<KeepResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<KeepResultConsumer>>() {
            public void process(CommandProcess p, ProcessorCallback<KeepResultConsumer> c) throws Exception {
                KeepResultConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(p, c);
                    return;
                }
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
                try {
                    String line;
                    StringBuffer errors = new StringBuffer();
                    // Reading stops at end of stream or once the current thread is interrupted. An
                    // interrupted read skips the unread lines but still reports errors already
                    // gathered.
                    while (!Thread.currentThread().isInterrupted() && null != (line = reader.readLine())) {
                        if (line.startsWith("taskid: ")) {
                            resultConsumer.taskId(line.substring("taskid: ".length()));
                        } else if (line.startsWith(_prefix)) {
                            resultConsumer.consumeOutput(line);
                        } else if (line.startsWith(_SERIAL_DEV_MODE) || line.startsWith(_MUST_OBTAIN_WITH_EL)) {
                            // Error lines are appended back to back with no separator, and are
                            // sent as a single consumeError call only when at least one was seen.
                            errors.append(line);
                        }
                    }
                    if (errors.length() > 0) {
                        resultConsumer.consumeError(errors.toString());
                    }
                } catch (IOException e) {
                    // A read failure is handed to the callback instead of being thrown, and the
                    // errors gathered so far are not reported.
                    c.fireException(e);
                }
            }
        };

    }

    @Override
    public boolean isKillable() {
        return true;
    }

    public KeepCommand setDoubleAt(boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

}
