/*
 * Runs the update client with XML output switched on and parses that output as it streams in.
 * Fluent setters record options in UpdateCommandArguments. The overridden input processor feeds
 * the stream to a SAX log processor whose callback sends element locations and task ids to the
 * result consumer, error messages to the process callback, and progress and checkpoints to the
 * observer. The progress observer is read only when processing starts, so it must be set before
 * then; parse failures are logged and reported through the callback.
 */
package com.mivarex.commons.commands.update.impl;

import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.AccSAXHandler;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;
import com.mivarex.commons.commands.update.UpdateCommand;
import com.mivarex.commons.commands.update.UpdateResultConsumer;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateCommandImpl extends AbstractCommand<UpdateCommandArguments, UpdateResultConsumer> implements
        UpdateCommand {

    private Logger _logger = LoggerFactory.getLogger(UpdateCommandImpl.class);

    private CommandProgressObserver _progressObserver;

    public UpdateCommandImpl(ProcessExecutor processExecutor) {
        super(processExecutor, new UpdateCommandArguments(), "update");
        // Required because the processor below always parses the stream as XML.
        this.getArgs().setResultAsXml(true);
    }

    public UpdateCommand enableMergeOnUpdate() {
        this.getArgs().setMergeEnabled(true);
        return this;
    }

    public UpdateCommand doPreview() {
        this.getArgs().setPreview(true);
        return this;
    }

    public UpdateCommand toTransaction(long transactionNumber) {
        this.getArgs().setTransactionNumber(transactionNumber);
        return this;
    }

    public UpdateCommand setWorkspaceToUpdate(WorkspaceInfo workspaceInfo) {
        // The workspace and its path must be non-null; the path's string form becomes the -r
        // value.
        this.getArgs().setReftree(workspaceInfo.getPath().toString());
        return this;
    }

    public UpdateCommand setShowProgress(boolean showProgress) {
        this.getArgs().setShowProgress(showProgress);
        return this;
    }

    public UpdateCommand setWspaceDir(String wspaceDir) {
        this.getArgs().setWSDir(wspaceDir);
        return this;
    }

    public UpdateCommand setG(boolean g) {
        this.getArgs().setG(g);
        return this;
    }

    /**
     * Stored rather than passed to the arguments; it takes effect only for processing started
     * after this call.
     */
    public void setProgressObserver(final CommandProgressObserver progressObserver) {
        _progressObserver = progressObserver;

    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<UpdateResultConsumer>> getInputStreamProcessor(final InputStream in, OutputStream out) {
        // Unlike the synctime command, no default processor is used: the stream is parsed even
        // without a result consumer, so progress is still reported.
        return new GenericProcessor<CommandProcess, ProcessorCallback<UpdateResultConsumer>>() {
            public void process(CommandProcess o, ProcessorCallback<UpdateResultConsumer> c) throws Exception {
                final UpdateResultConsumer resultConsumer = c.getResultConsumer();

                try {

                    // fall back to a no-op observer when none was set
                    final CommandProgressObserver observer = (null == _progressObserver) ?
                            new CommandProgressObserverAdapter() {} : _progressObserver;

                    // The adapter receives the chosen observer; the overrides below forward
                    // progress and checkpoints to it explicitly and add debug logging.
                    new SAXLogProcessor<>().process(in, new LogProcessorCallbackAdapter(observer, null) {

                        @Override
                        public void received(ElementSyncInfo element) {
                            _logger.debug("element = " + element);
                            // A null result consumer is allowed; locations are then only logged.
                            if (null != resultConsumer) {
                                resultConsumer.consumeLocation(element.getLocation());
                            }
                        }

                        @Override
                        public void progressComplete(Progress progress) {
                            observer.progressComplete(progress);
                            _logger.debug("progress = " + progress);
                        }

                        @Override
                        public void checkpointReceived(Checkpoint checkpoint, Progress progress) {
                            observer.checkpointReceived(checkpoint, progress);
                            _logger.debug("progress = " + progress + ", checkpoint = " + checkpoint);
                        }

                        @Override
                        public void received(Message msg) {
                            // Only messages flagged as errors reach the callback; every message is
                            // logged at debug level.
                            if(msg.isError()){
                                c.fireErrorMessage(msg.getValue());
                            }
                            _logger.debug("message = " + msg);
                        }

                        @Override
                        public void taskIdReceived(String taskId) {
                            // Task ids follow the same null check as locations.
                            if (null != resultConsumer) {
                                resultConsumer.consumeTaskId(taskId);
                            }
                            _logger.debug("task id = " + taskId);
                        }
                    }, new AccSAXHandler());
                } catch (XMLStreamException e) {
                    // Failures are logged with their stack trace and passed to the callback
                    // instead of propagating out of process.
                    _logger.error(e.getMessage(), e);
                    c.fireException(e);
                } catch (Exception e) {
                    _logger.error(e.getMessage(), e);
                    c.fireException(e);
                }

            }
        };
    }

    public UpdateCommand setDoubleAt(boolean doubleAt) {
        return this;
    }

    public UpdateCommand setExtendPreview() {
        // Adds the preview format to the argument set; because it is a set, repeated calls leave a
        // single entry, which is turned into a format when the flags are built.
        this.getArgs().getFormatOptions().add(UpdateFormatOption.PREVIEW_OPTION);
        return this;
    }
}
