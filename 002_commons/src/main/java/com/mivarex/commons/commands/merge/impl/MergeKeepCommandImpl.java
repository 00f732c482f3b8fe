/*
 * Runs the merge command with auto-keep and merge-all-overlaps on one file, and turns its text
 * output into one summary per element. The stream processor splits the output at each "Current
 * element: " line and collects the lines that follow. report then maps each element's text to a
 * success or conflict message for MergeKeepResultConsumer. Without a consumer, the base class
 * processor handles the stream instead.
 */
package com.mivarex.commons.commands.merge.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.merge.MergeKeepCommand;
import com.mivarex.commons.commands.merge.MergeKeepResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;

public class MergeKeepCommandImpl extends AbstractCommand<MergeKeepCommandArguments, MergeKeepResultConsumer> implements MergeKeepCommand {

    private final static String CURRENT_ELEMENT = "Current element: ";

    public MergeKeepCommandImpl(ProcessExecutor processExecutor) {
        super(processExecutor, new MergeKeepCommandArguments(), "merge");
        // Both options are always on for this command; only the file path varies.
        getArgs().setAutoKeepOption(true);
        getArgs().setMergeAllOverlaps(true);
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<MergeKeepResultConsumer>> getInputStreamProcessor(final InputStream in, OutputStream out) {
        // The base processor is taken before the override so it can serve as the fallback when no
        // result consumer is set.
        final GenericProcessor<CommandProcess, ProcessorCallback<MergeKeepResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<MergeKeepResultConsumer>>() {
            public void process(CommandProcess commandProcess, final ProcessorCallback<MergeKeepResultConsumer> c) throws Exception {

                MergeKeepResultConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    //if consumer == null then it is strange setup
                    defaultProcessor.process(commandProcess, c);
                    return;
                }

                LineNumberReader reader;

                InputStreamReader streamReader = new InputStreamReader(in);

                reader = new LineNumberReader(streamReader);

                try {
                    // Reading stops at end of stream or on thread interrupt, and either way the
                    // element in progress is still reported after the loop.
                    String line;
                    String element = null;
                    StringBuilder builder = new StringBuilder();

                    // output lines are collected per element; a "Current element: " line starts the next one
                    while (!Thread.currentThread().isInterrupted() && null != (line = reader.readLine())) {
                        // This line is reported at once with a null element and is not added to
                        // any element's text.
                        if (-1 != line.indexOf("No elements selected.")) {
                            resultConsumer.consumeOutput(null, "No elements selected");
                            continue;
                        }
                        int idx;
                        // The marker may appear anywhere in the line, and the name is the trimmed
                        // text after it. Text collected before the first marker is dropped,
                        // because the builder is replaced without a report while element is still
                        // null.
                        if (-1 != (idx = line.indexOf(MergeKeepCommandImpl.CURRENT_ELEMENT))) {
                            if (null != element) {
                                report(element, builder, resultConsumer);
                            }
                            builder = new StringBuilder();
                            element = line.substring(idx + MergeKeepCommandImpl.CURRENT_ELEMENT.length()).trim();
                            continue;
                        }

                        builder.append(line);
                        builder.append(LINE_SEPARATOR);
                    }

                    // Reports the last element. When no element line appeared, a null element is
                    // reported only if some text was collected.
                    if (null != element || builder.length() > 0) {
                        report(element, builder, resultConsumer);
                    }


                } catch (IOException e) {
                    // I/O failures go to the callback; other exceptions propagate out of process.
                    c.fireException(e);
                }
            }
        };
    }

    private void report(String element, StringBuilder builder, MergeKeepResultConsumer resultConsumer) {
        String mergeResult;
        // Example: "Current element: /a.txt", "No merge conflicts in contents.", "Current element:
        // /b.txt", "Conflict 1" yield /a.txt as successful at the second marker. They then yield
        // /b.txt as conflicting after the loop. Any text lacking the success sentence, even empty
        // text, counts as a conflict.
        if (-1 != builder.indexOf("No merge conflicts in contents.")) {
            mergeResult = "Automatic merge of contents successful";
        } else {
            mergeResult = "Merge conflicts in contents";
        }

        resultConsumer.consumeOutput(element, mergeResult);
    }

    public MergeKeepCommand merge(String filePath) {
        getArgs().setFileTobeAutoMerged(filePath);
        return this;
    }

    public MergeKeepCommand setDoubleAt(boolean doubleAt) {
        return this;
    }
}
