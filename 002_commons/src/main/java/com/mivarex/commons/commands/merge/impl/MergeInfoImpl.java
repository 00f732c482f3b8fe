/*
 * Runs the merge command in XML-output mode to list the elements that need merging.
 * showAllFilesForMerge sets the one option the arguments accept. The overridden stream processor
 * parses the process output with LogProcessor and forwards every ElementSyncInfo it receives to
 * the caller's MergeInfoResultConsumer.
 */
package com.mivarex.commons.commands.merge.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.merge.MergeInfoCommand;
import com.mivarex.commons.commands.merge.MergeInfoResultConsumer;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeInfoImpl extends AbstractCommand<MergeInfoCommandArguments, MergeInfoResultConsumer> implements MergeInfoCommand {
    private static final Logger _logger = LoggerFactory.getLogger(MergeInfoImpl.class);

    public MergeInfoImpl(ProcessExecutor executor) {
        super(executor, new MergeInfoCommandArguments(), "merge");
        // XML output is switched on here because the processor below parses the output with
        // LogProcessor.
        getArgs().setResultAsXml(true);
    }

    public MergeInfoCommand showAllFilesForMerge() {
        getArgs().showEachVersionForMerge(true);
        return this;
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<MergeInfoResultConsumer>> getInputStreamProcessor(final InputStream in, OutputStream out) {
        return new GenericProcessor<CommandProcess, ProcessorCallback<MergeInfoResultConsumer>>() {
            public void process(CommandProcess o, final ProcessorCallback<MergeInfoResultConsumer> c) throws Exception {
                final MergeInfoResultConsumer resultConsumer = c.getResultConsumer();
                try {
                    // Each element is forwarded as soon as LogProcessor reports it, not collected
                    // first.
                    new LogProcessor().process(in, new LogProcessorCallbackAdapter() {
                        @Override
                        public void received(ElementSyncInfo element) {
                            resultConsumer.mergeForElementRequired(element);
                        }
                    } );
                } catch (Exception e) {
                    // Failures are logged and passed to the callback through fireException instead
                    // of propagating out of process.
                    _logger.error(e.getMessage(), e);
                    c.fireException(e);
                }

            }
        };
    }

    public MergeInfoCommand setDoubleAt(boolean doubleAt) {
        return this;
    }
}
