/*
 * Runs the promote command and turns its output into PromoteResultConsumer callbacks. Fluent
 * setters store options in a PromoteCommandArguments object owned by this command. While the
 * process runs, a wrapping processor reports task ids and promoted-element lines and answers
 * issue-number prompts through the IssueCallback. Error text given to handleErrorMessage is sorted
 * into change-package gap, gap-merge and element-merge results, and the leftover lines are passed
 * on as one error.
 */
package com.mivarex.commons.commands.promote.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.impl.ProcessExitCode;
import com.mivarex.commons.commands.promote.PromoteCommand;
import com.mivarex.commons.commands.promote.PromoteResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteCommandImpl extends AbstractCommand<PromoteCommandArguments, PromoteResultConsumer>
        implements PromoteCommand {

    private static Logger _logger = LoggerFactory.getLogger(PromoteCommandImpl.class);

    /**
     * Read by the output processor at the moment an issue-number prompt arrives; if it is null
     * then, the process is destroyed.
     */
    private IssueCallback _issueCallback;

    /**
     * The element-merge marker is matched anywhere in an error line, while the three markers below
     * are matched only at the start of an output line.
     */
    private static final String MERGE_REQUIRED_FOR_ELEMENT = "Merge required for element:";
    private static final String INPUT_ISSUE_NUMBER = "Please enter issue number";
    private static final String PROMOTED_PREFIX = "Promoted element";

    private static final String TASKID_PREFIX = "taskid: ";

    public PromoteCommandImpl(ProcessExecutor processExecutor) {
        super(processExecutor, new PromoteCommandArguments(), "promote");
    }

    public PromoteCommand setComment(String comment) {
        getArgs().setComment(comment);
        return this;
    }

    public PromoteCommand forElements(String... elements) {
        // make it unique
        Set<String> el = new HashSet<String>(Arrays.asList(elements));
        // Because duplicates are removed through a HashSet, the elements reach the arguments in
        // hash order, not in the caller's order.
        getArgs().setElements(el.toArray(new String[el.size()]));
        return this;
    }

    public PromoteCommand forElementWithId(long id) {
        getArgs().setElementId(id);
        return this;
    }

    public PromoteCommand forElementsInTransaction(long number) {
        getArgs().setTransaction(number);
        return this;
    }

    public PromoteCommand forIssues(String... issues) {
        // The set replaces any earlier one, so a second call overrides the issues given before
        // instead of adding to them.
        getArgs().setIssues(new HashSet<String>(Arrays.asList(issues)));
        return this;
    }

    public PromoteCommand fromStream(String fromStream) {
        getArgs().setFromStream(fromStream);
        return this;
    }

    public PromoteCommand setAutoKeep(boolean autoKeep) {
        getArgs().setAutoKeep(autoKeep);
        return this;
    }

    public PromoteCommand setSpanningGap(boolean spanningGap) {
        getArgs().setSpanningGap(spanningGap);
        return this;
    }

    public PromoteCommand toStream(String toStream) {
        getArgs().setToStream(toStream);
        return this;
    }

    public PromoteCommand showProgress() {
        getArgs().setShowProgress(true);
        return this;
    }

    /**
     * Returns nothing, as the interface declares, so this setter cannot be chained.
     */
    public void setContainAllChanges(boolean containAllChanges) {
        getArgs().setContainAllChanges(containAllChanges);
    }

    /**
     * Each error line goes to the first case it matches. Gap lines are gathered and delivered once
     * at the end as a newline-separated block. Gap-merge and element-merge lines call the consumer
     * once per line. Unmatched lines are joined with no separator and sent to consumeError. With a
     * null consumer, nothing is reported.
     */
    protected void handleErrorMessage(String errMessage, int exitCode,
            ProcessorCallback<PromoteResultConsumer> promoteResultConsumerProcessorCallback) {
        PromoteResultConsumer resultConsumer = promoteResultConsumerProcessorCallback.getResultConsumer();
        StringBuffer changePackageGap = new StringBuffer();
        LineNumberReader reader = new LineNumberReader(new StringReader(errMessage));
        StringBuilder unprocessedErrors = new StringBuilder();
        try {
            String line;
            while (null != (line = reader.readLine())) {
                if (changePackageGap(line, exitCode)) {
                    // Keeps the text after the first colon. For example, "Change package gap: 12
                    // x" adds "12 x\n". A line with no colon is kept whole, because indexOf
                    // returns -1.
                    int columnIdx = line.indexOf(':');
                    changePackageGap.append(line.substring(columnIdx + 1).trim() + "\n");
                } else if (changePackageGapMergeRequired(line, exitCode)) {
                    if (null != resultConsumer) {
                        resultConsumer.changePackageGapMergeRequired();
                    }
                } else if (mergeRequired(line)) {
                    if (null != resultConsumer) {
                        resultConsumer.mergeRequired(line.trim());
                    }
                } else {
                    unprocessedErrors.append(line);
                }
            }
            if (null != resultConsumer && 0 < changePackageGap.length()) {
                resultConsumer.changePackageGapRequired(changePackageGap.toString());
            }
        } catch (IOException e) {
            _logger.warn(e.getMessage(), e);
        }
        if (null != resultConsumer && 0 < unprocessedErrors.length()) {
            resultConsumer.consumeError(unprocessedErrors.toString());
        }
    }

    /**
     * With no result consumer, the base processor handles the streams. Otherwise output is read
     * line by line until end of stream or thread interruption, and each line is matched by prefix.
     */
    protected GenericProcessor<CommandProcess, ProcessorCallback<PromoteResultConsumer>> getInputStreamProcessor(
            final InputStream in, final OutputStream out) {
        // used when no result consumer is set
        final GenericProcessor<CommandProcess, ProcessorCallback<PromoteResultConsumer>> defaultProcessor = super
                .getInputStreamProcessor(in, out);

        return new GenericProcessor<CommandProcess, ProcessorCallback<PromoteResultConsumer>>() {
            public void process(CommandProcess commandProcess, ProcessorCallback<PromoteResultConsumer> callback)
                    throws Exception {
                OutputStreamWriter streamWriter = new OutputStreamWriter(out);
                PromoteResultConsumer resultConsumer = callback.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(commandProcess, callback);
                    return;
                }
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
                try {
                    String line;
                    while (!Thread.currentThread().isInterrupted() && null != (line = reader.readLine())) {
                        /*
                         * taskid: 22455681 -->
                         * resultConsumer.taskId("22455681")
                         */

                        if (line.startsWith(TASKID_PREFIX)) {
                            resultConsumer.taskId(line.substring(TASKID_PREFIX.length()));
                        } else if (line.startsWith(INPUT_ISSUE_NUMBER)) {
                            // The answer plus a newline is flushed at once, so the waiting process
                            // receives it. Without a callback, the process is destroyed rather
                            // than left waiting for input.
                            if (null != _issueCallback) {
                                String issueNumber = _issueCallback.getIssueNumber();
                                streamWriter.write(issueNumber + "\n");
                                streamWriter.flush();
                            } else {
                                commandProcess.destroy();
                            }
                        } else if (line.startsWith(PROMOTED_PREFIX)) {
                            // Output lines that match none of these prefixes are ignored.
                            resultConsumer.showProgress(line);
                        }
                    }
                } catch (IOException e) {
                    callback.fireException(e);
                }
            }
        };
    }

    /**
     * A PROMOTE_ALL_GAP exit code makes every line count as a gap line, whatever its text.
     */
    private boolean changePackageGap(String msg, int exitCode) {
        return msg.indexOf("Change package gap:") != -1
                || ProcessExitCode.getExitCode(exitCode) == ProcessExitCode.PROMOTE_ALL_GAP;
    }

    /**
     * This is checked only after the gap test. With a PROMOTE_MERGE exit code, every line that is
     * not a gap line fires changePackageGapMergeRequired once.
     */
    private boolean changePackageGapMergeRequired(String msg, int exitCode) {
        return msg.indexOf("Change package merge required:") != -1
                || ProcessExitCode.getExitCode(exitCode) == ProcessExitCode.PROMOTE_MERGE;
    }

    private boolean mergeRequired(String msg) {
        return msg.indexOf(MERGE_REQUIRED_FOR_ELEMENT) != -1;
    }

    public void setIssueCallback(IssueCallback callback) {
        _issueCallback = callback;
    }

    @Override
    public boolean isKillable() {
        return true;
    }

    /**
     * This method is not declared in PromoteCommand, so chaining it needs the implementation type.
     */
    public PromoteCommand setDoubleAt(boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

    public PromoteCommand setForPending(boolean pending) {
        getArgs().setForPending(pending);
        return this;
    }

}
