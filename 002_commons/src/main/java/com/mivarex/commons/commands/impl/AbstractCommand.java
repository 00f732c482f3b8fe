/*
 * Builds an external process from command arguments, runs it, and feeds its stdout, its stderr and
 * its exit to a result consumer and to observers through worker threads. run calls prepare, which
 * passes the command name, the argument array and the system variables to the ProcessExecutor;
 * MyPreparedCommand.run then wraps the started process in decorators. It also starts a thread that
 * waits for the exit and sorts the captured stderr into exceptions or error messages, then calls
 * perform, which starts one thread for stdout and one for stderr. Subclasses supply the stream
 * processors and may override error handling; the default processors only drain the streams.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.CommandObserver;
import com.mivarex.commons.commands.CommandObserverAdapter;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.PreparedCommand;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.SessionException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base MivaRex command implementation.
 *
 * @param <CA> the type holding arguments for this command
 * @param <RC> the type of consumer which will receive the results returned by this command.
 *
 */
public abstract class AbstractCommand<CA extends CommandArguments, RC extends ErrorConsumer>
        implements Command<RC> {

    /**
     * Read once when the class loads; it falls back to "\n" when the system property is not set.
     */
    public static final String LINE_SEPARATOR =
            System.getProperty("line.separator", "\n");
    public static final String TASK_ID_PREFIX = "taskid: ";
    /**
     * CommandObservingThread passes an InterruptedException to the observer only when its message
     * contains this text, compared in lower case.
     */
    private static final String SLEEP_INTERRUPTED = "sleep interrupted";
    /**
     * Message of the AuthenticationException raised when ProcessExitCode maps the exit value and
     * the stderr text to NOT_AUTHENTICATED.
     */
    private static final String NOT_AUTHENTICATED = "not authenticated";
    /**
     * The texts below are searched for in the captured stderr, in this order: expired session,
     * failed authentication, not in workspace, network error. The last two are compared against
     * lower-cased stderr without being lower-cased themselves, so they must stay lower case.
     */
    private static final String EXPIRED_OR_INVALID_SESSION_TOKEN = "Expired or invalid session token";
    private static final String AUTHENTICATION_FAILED = "Failed authentication. Please re-try the 'login' command.";
    private static final String NOT_IN_WORKSPACE = "you are not in a directory associated with a workspace";
    private static final String SERVER_CONNECTION_FAILED = "network error";

    /**
     * Set by the stdout and stderr threads started in perform when their processor throws. They
     * are shared by every run of this command object, and nothing in this class sets them back to
     * false. Read them through isThreadError and getThreadErrorMsg.
     */
    private boolean thread1Error = false;
    private String thread1ErrorMsg = null;
    private boolean thread2Error = false;
    private String thread2ErrorMsg = null;

    private Logger _sLogger = LoggerFactory.getLogger(AbstractCommand.class);
    /**
     * Fixed by the constructor and used both by prepare here and by MyPreparedCommand.prepare to
     * build new PreparedProcesses.
     */
    private final ProcessExecutor _executor;
    private final CA _args;
    private String _commandName;
    private File _workingDir;

    /**
     * The same map object is handed to the executor and to each MyPreparedCommand.
     * setSystemVariables swaps in a new map, but commands prepared earlier keep the map they were
     * given.
     */
    private Map<String, String> _systemVariables = new HashMap<String, String>();
    /**
     * Copied into each MyPreparedCommand when it is created, so changing it later leaves commands
     * already prepared unchanged.
     */
    private boolean _useUnicodeCompatibilityMode = false;
    //this property is false by default, it is passed on to the ProcessExecutor
    private boolean useXmlCommand = false;

    /**
     * args may be null; prepareArgs then yields an empty argument array.
     */
    protected AbstractCommand(ProcessExecutor executor, CA args, String commandName) {
        _executor = executor;
        _args = args;
        _commandName = commandName;
    }

    public String getCommandName() {
        return _commandName;
    }

    public CA getArgs() {
        return _args;
    }

    public Command<RC> setWorkingDir(File workingDir) {
        _workingDir = workingDir;
        return this;
    }

    public File getWorkingDir() {
        return _workingDir;
    }

    public boolean isUseXmlCommand() {
        return useXmlCommand;
    }

    public Command<RC> setUseXmlCommand(boolean useXmlCommand) {
        this.useXmlCommand = useXmlCommand;
        return this;
    }

    /**
     * Each call builds the arguments again and asks for a new PreparedProcess. Argument classes
     * that write temp files, such as BasicCommandArguments, therefore write new files on each
     * call. The result shares this command's system-variable map and working dir.
     */
    public MyPreparedCommand prepare() throws IOException {
        String[] args = prepareArgs();
        String commandName = getCommandName();


        ProcessExecutor.PreparedProcess preparedProcess =
                _executor.prepareProcess(commandName, args, _systemVariables, isUseXmlCommand());

        return new MyPreparedCommand(preparedProcess, _workingDir, _systemVariables);
    }

    public void setUseUnicodeCompatibilityModeForCommandOutput(boolean unicodeCompatibilityMode) {
        _useUnicodeCompatibilityMode = unicodeCompatibilityMode;
    }

    /**
     * Delegates with a null consumer, so the run adds no adapter for a consumer and results reach
     * only the registered observers.
     */
    public CommandProcess run(Session session) throws IOException, CommandError {
        return run(session, null);
    }

    /**
     * Every run goes through a fresh prepare. Observers or writers set on a MyPreparedCommand
     * returned by an earlier prepare do not carry over to it.
     */
    public final CommandProcess run(Session session, RC resultConsumer) throws IOException, CommandError {
        MyPreparedCommand myPreparedCommand = prepare();
        return myPreparedCommand.run(session, resultConsumer);
    }

    /**
     * Calls the beforePerpareArguments hook first, so a subclass can adjust its arguments before
     * the array is taken.
     */
    private String[] prepareArgs() {
        beforePerpareArguments();
        return getArgs() == null ? new String[]{} : getArgs().getCommandlineParamArray();
    }

    /**
     * Hook, empty by default, called by prepareArgs just before the argument array is built.
     */
    protected void beforePerpareArguments() {
    }

    /**
     * Writes each element followed by '\n' as UTF-8 to a new temp file that is deleted when the
     * JVM exits. For example, elements "a" and "b" give the file "a\nb\n". The writer is closed in
     * the finally block even when a write fails.
     */
    public static File createElementsTempFile(Iterable<String> elements) throws IOException {
        File tmpFile = File.createTempFile("mivarex_", ".tmp");
        tmpFile.deleteOnExit();

        OutputStreamWriter outWriter = new OutputStreamWriter(System.out);
        final String charsetName = "UTF-8";
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), Charset.forName(charsetName)));
        try {
        for (String element : elements) {
            writer.write(element);
            writer.write('\n');
        }

        writer.flush();
        } finally {
            writer.close();
        }
        return tmpFile;
    }

    /**
     * Writes the given comment to a UTF-8 temp file which can be passed
     * to the mivarex cli tool.
     *
     * @param comment the comment string to write
     * @return the temp file holding the comment.
     */
    public static File createCommentFile(final String comment) throws IOException {
        // A null suffix makes File.createTempFile use ".tmp", and deleteOnExit removes the file
        // when the JVM ends.
        File tempFile = File.createTempFile("comment", null);
        tempFile.deleteOnExit();

        OutputStreamWriter outWriter = new OutputStreamWriter(System.out);
        final String charsetName = "UTF-8";
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter
                (new FileOutputStream(tempFile), Charset.forName(charsetName)));
        try {
        // Written as given, with no trailing line separator.
        writer.write(comment);
        writer.flush();
        } finally {
            writer.close();
        }

        return tempFile;
    }

    /**
     * A command bound to one PreparedProcess. It keeps its own working dir, unicode flag, system
     * variables and observers, but shares the XML flag with the outer command. Its prepare builds
     * a new instance from the outer command's arguments.
     */
    protected class MyPreparedCommand implements PreparedCommand<RC> {
        public File _workingDir;

        private final ProcessExecutor.PreparedProcess _preparedProcess;
        /**
         * Takes the outer flag's value at construction; later changes on either side do not affect
         * the other.
         */
        private boolean _useUnicodeCompatibilityMode = AbstractCommand.this._useUnicodeCompatibilityMode;
        private Map<String, String> _systemVariables;
        /**
         * Observers added here receive the events of every run of this prepared command.
         */
        private List<CommandObserver> _observers = new ArrayList<CommandObserver>(4);

        public MyPreparedCommand(ProcessExecutor.PreparedProcess preparedProcess, File workingDir, Map<String, String> systemVariables) {
            _preparedProcess = preparedProcess;
            _workingDir = workingDir;
            _systemVariables = systemVariables;
        }

        public void addCommandObserver(CommandObserver observer) {
            _observers.add(observer);
        }

        public void setStdoutWriter(Writer outWriter) {
            this._preparedProcess.setStdoutWriter(outWriter);
        }

        public void setErrorWriter(Writer errorWriter) {
            this._preparedProcess.setErrorWriter(errorWriter);
        }

        public Command<RC> setWorkingDir(File workingDir) {
            this._workingDir = workingDir;
            return this;
        }

        public void setUseUnicodeCompatibilityModeForCommandOutput(boolean unicodeCompatibilityMode) {
            this._useUnicodeCompatibilityMode = unicodeCompatibilityMode;
        }

        public boolean isUseXmlCommand() {
            return AbstractCommand.this.useXmlCommand;
        }

        public Command<RC> setUseXmlCommand(boolean useXmlCommand) {
            AbstractCommand.this.useXmlCommand = useXmlCommand;
            return this;
        }

        public CommandProcess run(Session session, RC resultConsumer) throws IOException, CommandError {
            // Each call builds its own observer list from the registered observers plus an adapter
            // for this run's consumer, so earlier consumers do not receive events of later runs.
            // A run without a consumer gets no adapter, whose null delegate would fail on errors.
            List<CommandObserver> runObservers = new ArrayList<CommandObserver>(_observers);
            if (null != resultConsumer) {
                runObservers.add(new CommandObserverAdapter(resultConsumer));
            }
            final CompositeCommandObserver compositeCommandObserver = new CompositeCommandObserver(runObservers);
            final SimpleProcessorCallback<RC> callback = new SimpleProcessorCallback<RC>(resultConsumer, compositeCommandObserver);

            // Error text from the process goes to the outer handleErrorMessage, which subclasses
            // may override, and from there to the callback. All other events pass straight to the
            // composite observer.
            CommandObserverAdapter commandObserver = new CommandObserverAdapter(compositeCommandObserver) {
                @Override
                public void consumeError(String errorMessage, int exitCode) {
                    AbstractCommand.this.handleErrorMessage(errorMessage, exitCode, callback);
                }
            };

            // The decorators added below wrap the one returned here, so all later readers see
            // compatibility mode and the stderr copy.
            ProcessDecorator decorator = _preparedProcess.run(session, _workingDir, commandObserver);

            // Compatibility wrapping comes before the stderr split, so the captured error text is
            // read through it.
            if (_useUnicodeCompatibilityMode) {
                decorator = new CompatibilityModeDecorator(decorator);
            }

            // Holds a copy of stderr that CommandObservingThread checks once the process has
            // ended.
            final StringWriter errorStreamWriter = new StringWriter();
            decorator = new SplitOutputDestroyableProcessDecorator(decorator, null,
                    errorStreamWriter, "Error stream reading thread");
            // Started before perform so it watches the process while the stream threads read it.
            Thread errorProcessingThread = new CommandObservingThread(decorator, commandObserver, errorStreamWriter);
            errorProcessingThread.start();

            // The process handed to perform is tied to the observing thread, and perform adds the
            // two stream threads on top.
            ProcessingThreadAwareProcessDecorator myProcessor = new ProcessingThreadAwareProcessDecorator(decorator, errorProcessingThread);

            CommandProcess commandProcess = AbstractCommand.this.perform(myProcessor, callback);
            return commandProcess;
        }

        public CommandProcess run(Session session) throws IOException, CommandError {
            return run(session, null);
        }

        /**
         * Builds a new prepared command from freshly built outer arguments, using this instance's
         * system variables and working dir. Observers and this instance's unicode setting are not
         * copied; the new one takes the outer flag again.
         */
        public PreparedCommand<RC> prepare() throws IOException {
            return
                    new MyPreparedCommand(
                            AbstractCommand.this._executor.prepareProcess(
                                    AbstractCommand.this._commandName, AbstractCommand.this.prepareArgs(),
                                    this._systemVariables, isUseXmlCommand()),
                            _workingDir, _systemVariables
                    );
        }

        public String toString() {
            return new ToStringBuilder(this).append(
                    _preparedProcess.toString()).append("workingDir", _workingDir)
                    .toString();
        }


        public File getWorkingDir() {
            return _workingDir;
        }

        public Map<String, String> getSystemVariables() {
            return _systemVariables;
        }

        /**
         * Only later prepare calls on this object use the new map.
         */
        public Command<RC> setSystemVariables(Map<String, String> systemVariables) {
            _systemVariables = systemVariables;
            return this;
        }

        /**
         * Has no effect on a prepared command.
         *
         * @param doubleAt ignored
         */
        public Command<RC> setDoubleAt(boolean doubleAt) {
            return this;
        }
    }

    /**
     * By default forwards the message and the exit code to the callback; subclasses may override
     * it.
     */
    protected void handleErrorMessage(String errorMessage, int exitCode, ProcessorCallback<RC> callback) {
        callback.fireErrorMessage(errorMessage, exitCode);
    }

    /**
     * For a parse error of the output: a failed run writes no XML and reports through stderr, so
     * only the parse error of a successful run is passed on; the rest of stdout is read first.
     */
    protected static void fireParseErrorOfSuccessfulRun(InputStream in, CommandProcess commandProcess,
            ProcessorCallback<?> callback, Exception e) throws IOException, InterruptedException {
        // Reads stdout to its end before waitFor, so the process is not left blocked writing to a
        // full pipe. A failed run's parse error is dropped because it reports through stderr
        // instead.
        while (in.read() != -1) {}
        if (commandProcess.waitFor() == 0) {
            callback.fireException(e);
        }
    }

    /**
     * Starts one thread that reads stdout through getInputStreamProcessor and one that reads
     * stderr through getErrorStreamProcessor, then returns at once. When a processor throws, its
     * thread records the message in the thread fields, logs it and closes its stream. The returned
     * process is the decorator wrapped twice, once for each thread.
     */
    protected final CommandProcess perform(final ProcessDecorator processDecorator, final ProcessorCallback<RC> callback) {
        Thread isProcessingThread = new Thread() {
            public void run() {
                // Kept so the same stream can be closed in the catch when processing fails.
                final InputStream inputStream = processDecorator.getInputStream();
                try {
                    getInputStreamProcessor(processDecorator.getInputStream(),
                            processDecorator.getOutputStream()).process(processDecorator, callback);
                } catch (Throwable e) {
                    thread1Error = true;
                    thread1ErrorMsg = e.getMessage();
                    System.out.println(thread1ErrorMsg);
                    _sLogger.warn(e.getMessage(), e);
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        //no op
                    }
                }
            }
        };

        Thread esProcessingThread = new Thread() {
            public void run() {
                final InputStream errStream = processDecorator.getErrorStream();
                try {
                    getErrorStreamProcessor(processDecorator.getErrorStream()).
                            process(processDecorator, callback);
                } catch (Throwable e) {
                    thread2Error = true;
                    thread2ErrorMsg = e.getMessage();
                    System.out.println(thread2ErrorMsg);
                    try {
                        errStream.close();
                    } catch (IOException e1) {
                    }
                }
            }
        };

        isProcessingThread.start();
        esProcessingThread.start();

        if (thread1Error) {
            System.out.println(thread1ErrorMsg);
            _sLogger.error(thread1ErrorMsg);
        }
        if (thread2Error) {
            System.out.println(thread2ErrorMsg);
            _sLogger.error(thread2ErrorMsg);
        }

        // The inner wrapper is tied to the stdout thread, the outer one to the stderr thread.
        ProcessingThreadAwareCommandProcess pdWithInputStreamProcessor =
                new ProcessingThreadAwareCommandProcess(processDecorator, isProcessingThread);
        return new ProcessingThreadAwareCommandProcess(pdWithInputStreamProcessor, esProcessingThread);
    }

    /**
     * By default stdout is read and thrown away; subclasses may return a processor that reports to
     * the callback.
     */
    protected GenericProcessor<CommandProcess, ProcessorCallback<RC>> getInputStreamProcessor(
            InputStream in, OutputStream out) {

        return new NopProcessor(in);
    }

    protected GenericProcessor<CommandProcess, ProcessorCallback<RC>> getErrorStreamProcessor(InputStream errIn) {
        return new NopProcessor(errIn);
    }

    /**
     * Reads its reader to the end and then closes it, logging read errors without rethrowing them;
     * it never calls the callback. The InputStream form decodes with the platform default charset.
     */
    private final class NopProcessor implements GenericProcessor<CommandProcess, ProcessorCallback<RC>> {
        private Reader _in;

        private NopProcessor(Reader in) {
            _in = in;
        }

        private NopProcessor(InputStream in) {
            this(new BufferedReader(new InputStreamReader(in)));
        }

        public void process(CommandProcess commandProcess, ProcessorCallback<RC> callback) {
            try {
                while (_in.read() != -1) ;
            } catch (IOException e) {
                _sLogger.error(e.getMessage(), e);
            } finally {
                try {
                    _in.close();
                } catch (IOException e) {
                    //no op
                }
            }
        }
    }

    /**
     * Polls every 10 ms until the process ends, then checks the captured stderr. The first check
     * that matches wins: the ProcessExitCode mapping, expired session token, failed
     * authentication, not in workspace, network error, and finally any non-blank text. For
     * example, stderr "Network error: timeout" lower-cases to contain "network error" and yields a
     * ServerConnectionFailedException for the observer.
     */
    static class CommandObservingThread extends Thread {
        final Logger _logger = LoggerFactory.getLogger(CommandObservingThread.class);

        private final ProcessDecorator _attachedToDecorator;
        private CommandObserver _commandObserver;
        private final StringWriter _errorStreamWriter;

        public CommandObservingThread(ProcessDecorator attachedToDecorator,
                                      CommandObserver commandObserver, StringWriter errorStreamWriter) {
            super("error output processing thread");
            this._attachedToDecorator = attachedToDecorator;
            // A null observer is replaced by a default CommandObserverAdapter, so the calls below
            // need no null checks.
            this._commandObserver = commandObserver == null ? new CommandObserverAdapter() : commandObserver;
            _errorStreamWriter = errorStreamWriter;
        }

        public void run() {
            try {
                while (_attachedToDecorator.isAlive()) {
                    Thread.sleep(10);
                }

                String errorStreamContents = _errorStreamWriter.getBuffer().toString();
                if (ProcessExitCode.getExitCode(_attachedToDecorator.exitValue(), errorStreamContents)
                        == ProcessExitCode.NOT_AUTHENTICATED) {
                    throw new AuthenticationException(NOT_AUTHENTICATED);
                }

                // Both sides are lower-cased here, so the match ignores case.
                if (errorStreamContents.toLowerCase().indexOf(EXPIRED_OR_INVALID_SESSION_TOKEN.toLowerCase()) != -1) {
                    throw new SessionException(errorStreamContents);
                }

                if (errorStreamContents.toLowerCase().indexOf(AUTHENTICATION_FAILED.toLowerCase()) != -1) {
                    throw new AuthorizationException(AUTHENTICATION_FAILED);
                }

                if (errorStreamContents.toLowerCase().indexOf(NOT_IN_WORKSPACE) != -1) {
                    throw new NotInWorkspaceException(NOT_IN_WORKSPACE);
                }

                if (errorStreamContents.toLowerCase().indexOf(SERVER_CONNECTION_FAILED) != -1) {
                    throw new ServerConnectionFailedException(SERVER_CONNECTION_FAILED);
                }

                if (StringUtils.isNotBlank(errorStreamContents)) {
                    // The observer passed in by MyPreparedCommand.run routes this trimmed text and
                    // the exit value to handleErrorMessage.
                    _commandObserver.consumeError(errorStreamContents.trim(), _attachedToDecorator.exitValue());
                }
            } catch (final AuthenticationException e) {
                _commandObserver.consumeError(e);
            } catch (final SessionException e) {
                _commandObserver.consumeError(e);
            } catch (final AuthorizationException e) {
                _commandObserver.consumeError(e);
            } catch (final NotInWorkspaceException e) {
                _commandObserver.consumeError(e);
            } catch (final ServerConnectionFailedException e) {
                _commandObserver.consumeError(e);
            } catch (InterruptedException e) {
                if (e.getMessage() != null && e.getMessage().toLowerCase().indexOf(SLEEP_INTERRUPTED) != -1) {
                    _commandObserver.consumeError(e);
                }
            } finally {
                // finished fires only when the process has ended, so an interrupt while the
                // process still runs reports no exit code.
                if (!_attachedToDecorator.isAlive()) {
                    fireFinished(_attachedToDecorator.exitValue());
                }
            }
        }

        private void fireFinished(int exitCode) {
            _commandObserver.finished(exitCode);
        }
    }

    public Map<String, String> getSystemVariables() {
        return _systemVariables;
    }

    public Command<RC> setSystemVariables(Map<String, String> systemVariables) {
        _systemVariables = systemVariables;
        return this;
    }

    /**
     * Base commands report that they cannot be killed; subclasses may override this.
     */
    public boolean isKillable() {
        return false;
    }

    /**
     * Target of the stream processors and of handleErrorMessage. Separate fireException overloads
     * keep apart the exception types a run can raise.
     */
    public interface ProcessorCallback<RC> {
        public RC getResultConsumer();

        public void fireException(Exception e);

        public void fireException(InterruptedException e);

        public void fireException(AuthorizationException e);

        public void fireException(AuthenticationException e);

        public void fireException(NotInWorkspaceException e);

        public void fireException(ServerConnectionFailedException e);

        public void fireErrorMessage(String errorMessage);

        public void fireErrorMessage(String errorMessage, int exitCode);

        public void fireFinished(int exitCode);
    }

    /**
     * 1 selects the stdout thread's flag; any other value selects the stderr thread's flag.
     */
    public boolean isThreadError(int which) {
        return (which == 1) ? thread1Error : thread2Error;
    }

    public String getThreadErrorMsg(int which) {
        return (which == 1) ? thread1ErrorMsg : thread2ErrorMsg;
    }
}
