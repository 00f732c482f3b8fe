/*
 * Runs a diff command whose options live in a DiffCommandArguments, and splits its output into one
 * chunk per element. Each fluent option method writes into the shared arguments object from
 * getArgs() and returns this for chaining. When a result consumer is attached, the output
 * processor reads the process output line by line and cuts it at marker lines naming the next
 * element. It passes each finished chunk to consumeOutput with that element's name. Without a
 * consumer, the inherited default processing is used.
 */
package com.mivarex.commons.commands.diff.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.diff.DiffCommand;
import com.mivarex.commons.commands.diff.DiffCommandResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Set;

/**
 * Fixes the command name to "diff" and gives every instance a fresh arguments object, so option
 * calls on one command never leak into another.
 */
public class AbstractDiffCommand
        extends AbstractCommand<DiffCommandArguments, DiffCommandResultConsumer>
        implements DiffCommand
{
    /**
     * Separator line for few elements.
     */
    private static final String DIFFING_ELEMENT = "diffing element ";

    /**
     * Builds the superclass processor up front so the wrapper can fall back to it unchanged
     * whenever no result consumer is attached.
     */
    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<DiffCommandResultConsumer>>
    getInputStreamProcessor(
        final InputStream in,
        final OutputStream out
    )
    {
        // Try to handle cases where we get contents of few elements in one queue.
        final GenericProcessor<CommandProcess, ProcessorCallback<DiffCommandResultConsumer>> defaultProcessor =
                super.getInputStreamProcessor(in, out);

        return
        new GenericProcessor<CommandProcess, ProcessorCallback<DiffCommandResultConsumer>>() {
            @Override
            public void process(
                    final CommandProcess        p,
                    final ProcessorCallback<DiffCommandResultConsumer>  c
            ) throws Exception
            {
                // The consumer is looked up on each call, so whether output is split depends on
                // the callback passed at run time.
                final DiffCommandResultConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(p, c);
                    return;
                }

                // Reads the stream handed to this method rather than anything from the process,
                // using the platform default charset.
                final InputStreamReader streamReader = new InputStreamReader(in);
                final LineNumberReader lineReader = new LineNumberReader(streamReader);

                try {
                    String line;
                    StringBuilder builder = new StringBuilder();
                    String elementName = null;
                    // An interrupt ends reading early, but the element gathered so far is still
                    // flushed after the loop.
                    while (!Thread.currentThread().isInterrupted() &&
                           null != (line = lineReader.readLine())
                    ) {
                        final int idx;

                        // Relies on the MivaRex specific output format.
                        if ((idx = line.indexOf(DIFFING_ELEMENT)) != -1) {
                            // Text before the first marker is dropped, because there is no element
                            // name yet and the builder is reset. For example, lines "diffing
                            // element a.txt", "- x", "diffing element b.txt", "+ y" give
                            // consumeOutput("- x"+sep, "a.txt") here and ("+ y"+sep, "b.txt")
                            // after the loop.
                            if (null != elementName) {
                                resultConsumer.consumeOutput(builder.toString(), elementName);
                            }

                            // The name is everything after the marker, so a prefix before it is
                            // ignored: "*** diffing element dir/f" yields "dir/f".
                            elementName = line.substring(idx + DIFFING_ELEMENT.length());
                            builder = new StringBuilder();
                        } else {
                            // readLine strips line terminators, so one is added back to keep the
                            // chunk's original line structure.
                            builder.append(line);
                            builder.append(LINE_SEPARATOR);
                        }
                    }

                    // Last element in the group, if there was any.
                    if (null != elementName) {
                        resultConsumer.consumeOutput(builder.toString(), elementName);
                    }
                } catch (IOException e) {
                    // Read failures are reported through the callback instead of being thrown;
                    // exceptions from the consumer still propagate.
                    c.fireException(e);
                }

            }
        };
    }

    public AbstractDiffCommand(final ProcessExecutor executor) {
        super(executor, new DiffCommandArguments(),
              "diff");
    }

    @Override
    public DiffCommand diffElements(final Set<String> elements) {
        // Replaces the whole element set; an empty set makes building the command line fail.
        getArgs().setElementSet(elements);
        return this;
    }

    @Override
    public DiffCommand useGraphicalToolToDiff() {
        getArgs().useGuiDiffTool(true);
        return this;
    }

    @Override
    public DiffCommand addDiffUtilityArguments(final String... flag) {
        // Appends rather than replaces, so repeated calls accumulate; these end up after "--".
        getArgs().addDiffUtilityArguments(flag);
        return this;
    }

    @Override
    public DiffCommand ignoreBlankLines() {
            // This and the similar option methods below can only switch their flag on; nothing
            // here turns it off again.
            getArgs().setIgnoreBlankLines(true);
        return this;
    }

    @Override
    public DiffCommand ignoreWhiteSpaces() {
            getArgs().setIgnoreWhiteSpaces(true);
        return this;
    }

    @Override
    public DiffCommand useContextDiff() {
            getArgs().setUseContextDiff(true);
        return this;
    }

    @Override
    public DiffCommand ignoreUpperCaseLowerCase() {
        getArgs().setIgnoreUpperCaseLowerCase(true);
        return this;
    }

    @Override
    public DiffCommand setWsDir(final String wspaceDir) {
            getArgs().setWsDir(wspaceDir);
            return this;
        }

    @Override
    public DiffCommand setDiffVersionInBackingStream(final boolean diffVersionInBackingStream) {
        // Unlike the other flags, the boolean is passed through, so this can also clear the -b
        // option.
        getArgs().setDiffVersionInBackingStream(diffVersionInBackingStream);
        return this;
    }

    /**
     * Returns this so chains keep working, but no argument is stored, so the command line is
     * unchanged.
     */
    @Override
    public DiffCommand setDoubleAt(final boolean doubleAt) {
        // do nothing here.
        return this;
    }
}
