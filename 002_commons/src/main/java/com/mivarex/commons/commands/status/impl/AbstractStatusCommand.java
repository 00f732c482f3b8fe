package com.mivarex.commons.commands.status.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.AccSAXHandler;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandResultConsumer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the mivarex status command with XML output. The XML response is
 * processed with SAX callbacks that are passed on to the result consumer.
 * The {@code CommandProgressObserver} is used to get any progress callbacks.
 *
 * The fluent API is reasonably comprehensive but not complete.
 *
 */
public class AbstractStatusCommand
extends AbstractCommand<StatusCommandArguments, StatusCommandResultConsumer>
implements StatusCommand{

    /**
     * The logger
     */
    private Logger _logger = LoggerFactory.getLogger(AbstractStatusCommand.class);

    /**
     * The {@code CommandProgressObserver} receiving the progress callbacks while
     * the XML response is processed. When it is set, the command requests
     * progress output.
     */
    private CommandProgressObserver _progressObserver;

    /**
     * Instantiate the status command that will run through the process executor.
     *
     * @param executor Process executor responsible for running the status command.
     */
    public AbstractStatusCommand(ProcessExecutor executor) {
        // Each command starts with new arguments, so option state is never shared between
        // instances.
        this(executor, new StatusCommandArguments());
    }

    /**
     * Instantiate the abstract status command allowing for a specific status command
     * argument to be specified.
     *
     * @param executor Process executor responsible for running the status command.
     * @param statusCommandArguments Specify the arguments for the Status command.
     */
    protected AbstractStatusCommand(ProcessExecutor executor, StatusCommandArguments statusCommandArguments) {
        super(executor, statusCommandArguments, "stat");
        // XML output is always requested, because the processor below only parses the XML response
        // with SAX.
        getArgs().setResultAsXml(true);
    }

    /**
     * Set the stream to be used for processing.
     *
     * @param name The name of the stream to be used as argument for the command.
     *
     * @return Return the current builder for the status Command.
     */
    @Override
    public StatusCommand setStream(String name) {
        getArgs().setStream(name);
        return this;
    }

    @Override
    public StatusCommand setModifiedElementsSearchOptimization(boolean enabled) {
        // The optimisation flag is stored as the override argument, which is emitted as -O.
        getArgs().setOverride(enabled);
        return this;
    }

    @Override
    public void setProgressObserver(CommandProgressObserver progressObserver) {
        // The observer also decides whether progress output is requested when the arguments are
        // prepared.
        _progressObserver = progressObserver;
    }

    @Override
    protected void beforePerpareArguments() {
        // This runs before the arguments are prepared. The -Z flag therefore follows only whether
        // an observer is set, whatever showProgress() set earlier.
        if (null != _progressObserver) {
            getArgs().setWithProgress(true);
        } else {
            getArgs().setWithProgress(false);
        }
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<StatusCommandResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {

        // This is kept for the case where nobody listens to the output.
        final GenericProcessor<CommandProcess, ProcessorCallback<StatusCommandResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);

        return new GenericProcessor<CommandProcess, ProcessorCallback<StatusCommandResultConsumer>>() {
            @Override
            public void process(CommandProcess commandProcess, final ProcessorCallback<StatusCommandResultConsumer> callback) throws Exception {
                final StatusCommandResultConsumer resultConsumer = callback.getResultConsumer();

                // Without a progress observer and a result consumer the default processor is used
                if (null == _progressObserver && null == resultConsumer) {
                    // With no observer and no consumer, the XML is not parsed here.
                    defaultProcessor.process(commandProcess, callback);
                    return;
                }
                try {
                    CommandProgressObserver observer = _progressObserver;
                    if (null == observer) {
                        // A no-op observer stands in for a missing one, so a result consumer can
                        // receive callbacks without any progress reporting.
                        observer = new CommandProgressObserverAdapter() {};
                    }
                    // Holds every checkpoint seen so far in this response. It is collected even
                    // when there is no consumer.
                    final List<Checkpoint> checkPoints = new ArrayList<Checkpoint>();
                    new SAXLogProcessor<>().process(in, new LogProcessorCallbackAdapter(observer, null) {
                        @Override
                        public void received(ElementSyncInfo item) {
                            // The superclass handling runs first; only then does the consumer
                            // receive the element.
                            super.received(item);
                            if (null != resultConsumer) {
                                resultConsumer.statusReceived(item);
                            }
                        }

                        @Override
                        public void taskIdReceived(String taskId) {
                            if (null != resultConsumer) {
                                resultConsumer.taskIdRecieved(taskId);
                            }
                        }

                        @Override
                        public void checkpointReceived(Checkpoint item, Progress progress) {
                            // The same growing list is passed every time. Example: after the third
                            // checkpoint the consumer gets a list of three, which also holds the
                            // earlier two. A consumer that keeps a snapshot must copy it.
                            checkPoints.add(item);
                            if (null != resultConsumer) {
                                resultConsumer.checkpointReceived(checkPoints);
                            }
                        }
                    }, new AccSAXHandler());
                } catch (JAXBException e) {
                    // Parse failures end the command with an unchecked exception.
                    throw new IllegalStateException("Unable to understand the response", e);
                } catch (XMLStreamException e) {
                    // Stream errors are logged and end the command with an unchecked exception,
                    // after whatever callbacks have already fired.
                    _logger.error(e.getMessage(), e);
                    throw new IllegalStateException("Unable to read the response", e);
                } catch (TransformerException e) {
                    // Transform failures also end the command with an unchecked exception.
                    throw new IllegalStateException("Unable to process the response", e);
                }
            }
        };
    }

    @Override
    public StatusCommand limitToElementsInState(ElementState... states) {
        // The arguments' set is changed in place. Earlier limits are replaced, not extended.
        // Passing no states clears the limit, so no state option is emitted.
        Set<ElementState> state = getArgs().getElementStates();
        state.clear();
        state.addAll(Arrays.asList(states));
        return this;
    }

    @Override
    public StatusCommand returnAbsolutePathNames() {
        getArgs().setDirFormatOption(StatusDirFormatOption.ABSOLUTE_PATHNAMES);
        return this;
    }

    @Override
    public StatusCommand returnRelativePathNames() {
        getArgs().setDirFormatOption(StatusDirFormatOption.RELATIVE_PATHNAMES);
        return this;
    }

    @Override
    public StatusCommand returnStatusOfFilesInBackingChain(boolean returnStatusInBackingChain) {
        getArgs().setDisplayStatusInAllAncestorStreams(returnStatusInBackingChain);
        return this;
    }

    @Override
    public StatusCommand returnStatusOfFileInBackingStream(boolean returnStatusInBackingStream) {
        getArgs().setDisplayStatusInBackingStream(returnStatusInBackingStream);
        return this;
    }

    @Override
    public StatusCommand setRecursive(boolean recursive) {
        getArgs().setRecursive(recursive);
        return this;
    }

    @Override
    public StatusCommand setForAllElements(boolean forAllElements) {
        getArgs().setForAllElementsInStream(forAllElements);
        return this;
    }

    @Override
    public StatusCommand forElements(String... elements) {
        // Naming elements turns off all-elements mode. A later setForAllElements(true) turns it
        // back on, and the named elements are then dropped when the arguments are built.
        getArgs().setForAllElementsInStream(false);
        getArgs().setElements(elements);
        return this;
    }

    @Override
    public StatusCommand showProgress() {
        getArgs().setWithProgress(true);
        return this;
    }

    @Override
    public StatusCommand setWsDir(String wspaceDir) {
        getArgs().setWsDir(wspaceDir);
        return this;
    }

    @Override
    public StatusCommand setDoubleAt(boolean doubleAt) {
        // For status, unlike start, the double-at setting is passed to the arguments.
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

    @Override
    public Set<StatusFormatOption> getFormatOptions() {
        // This is the arguments' live set, so callers add or remove format options directly on it.
        return getArgs().getFormatOptions();
    }

    @Override
    public StatusCommand showExcludedElements(boolean showExcludedElements) {
        getArgs().setShowExcludedElements(showExcludedElements);
        return this;
    }
}//End AbstractStatusCommand.
