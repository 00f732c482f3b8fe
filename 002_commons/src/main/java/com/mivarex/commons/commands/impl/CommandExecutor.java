/*
 * Runs one command to completion and turns its outcome into a return value or an exception.
 * runAndWait prepares the command, points its stdout and stderr at in-memory writers and adds the
 * shared observer, which records any reported error in thrownException; it then blocks on the
 * process. When debug logging is on, the call, any .xml argument files and the captured output are
 * logged, and logged again at error level on failure. The thrownException field is shared between
 * the observer and every call, so each run clears it before starting.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.CommandObserverAdapter;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.PreparedCommand;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;

import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutor
{
    private static final String TEMP_FILE_EXTENSION = ".xml";
    private static final String TEMP_FILE_CONTENT_MESSAGE = "Content of file {} is:\n{}";
    private static final String UNKNOWN_COMMAND_NAME = "<unknownCommand>";
    private static final String UNKNOWN_COMMAND_ARGS = "<unknownArgs>";
    private static final String COMMAND_CALL_MESSAGE = "MivaRex API call: {} {}";
    private static final String COMMAND_EXCEPTION_MESSAGE = "Error happened during API call \"{} {}\": {}";
    private static final String EXIT_CODE_ERROR_MESSAGE_FORMAT = "MivaRex command \"{0} {1}\" failed with exit code {2}";
    private static final String COMMAND_OUTPUT_MESSAGE = "MivaRex API call \"{} {}\" output:\n{}";
    private static final String COMMAND_ERROR_OUTPUT_MESSAGE = "MivaRex API call \"{} {}\" error output:\n{}";

    /**
     * One observer instance is reused by every runAndWait call, and it writes into this executor's
     * thrownException.
     */
    private final TransientErrorsCommandObserver transientErrorsCommandObserver = new TransientErrorsCommandObserver();
    /**
     * Replaced by the constructor's logger when a non-null one is given.
     */
    private Logger _sLogger = LoggerFactory.getLogger( CommandExecutor.class );
    /**
     * Fixed at construction, so later changes to the logger's level do not turn this logging on or
     * off.
     */
    private boolean _isLoggingEnabled;
    /**
     * Last error reported by the observer during the current run; null means none was reported.
     */
    private RuntimeException thrownException = null;


    public CommandExecutor( Logger logger, boolean disableLogging )
    {
        if( logger != null )
        {
         _sLogger = logger;
        }

        // Logging is on only when disableLogging is false and the chosen logger has debug enabled.
        _isLoggingEnabled = disableLogging ? false : _sLogger.isDebugEnabled();
    }

    /**
     * Returns only 0, because any nonzero exit or any error reported to the observer ends in an
     * exception instead. When both happen, the recorded exception wins over the exit-code
     * CommandError, because the first check requires thrownException to be null.
     */
    public <RC extends ErrorConsumer> int runAndWait( Session session, Command<RC> command, RC resultConsumer ) throws java.io.IOException, InterruptedException, CommandError
    {
        String commandName = null;
        String commandArgs = null;

        if( _isLoggingEnabled )
        {
            // Only AbstractCommand exposes a name and an argument array; any other Command is
            // logged with placeholder text.
            if( command instanceof AbstractCommand )
            {
                commandName = ((AbstractCommand)command).getCommandName();
                final String[] args = ((AbstractCommand)command).getArgs().getCommandlineParamArray();
                commandArgs = StringUtils.join( args, ' ' );

                _sLogger.debug( COMMAND_CALL_MESSAGE, commandName, commandArgs );

                // Arguments ending in .xml are read as files and their content is logged at debug
                // level.
                logTempFilesContent( args, true );
            }
            else
            {
                commandName = UNKNOWN_COMMAND_NAME;
                commandArgs = UNKNOWN_COMMAND_ARGS;

                _sLogger.debug( COMMAND_CALL_MESSAGE, commandName, commandArgs );
            }
        }

        // Clears an error left by an earlier call, since the observer and this field outlive a
        // single run.
        thrownException = null;

        StringWriter out = new StringWriter();
        StringWriter err = new StringWriter();

        // The writers and the observer are attached before run, so output and errors from the very
        // start of the process are captured.
        final PreparedCommand<RC> preparedCommand = command.prepare();
        preparedCommand.setStdoutWriter( out    );
        preparedCommand.setErrorWriter ( err    );
        preparedCommand.addCommandObserver( transientErrorsCommandObserver );

        CommandProcess process = preparedCommand.run( session, resultConsumer );
        // Blocks until the process ends; after this the writers hold the complete output.
        int exitValue = process.waitFor();

        if( _isLoggingEnabled )
        {
            if( out.getBuffer().length() > 0 )
            {
                _sLogger.debug( COMMAND_OUTPUT_MESSAGE, new Object[]{ commandName, commandArgs, out.toString() } );
            }

            if( err.getBuffer().length() > 0 )
            {
                _sLogger.debug( COMMAND_ERROR_OUTPUT_MESSAGE, new Object[]{ commandName, commandArgs, err.toString() } );
            }
        }

        if( exitValue != 0 && thrownException == null )
        {
            if( _isLoggingEnabled )
            {
                if( command instanceof AbstractCommand )
                {
                    // Name and arguments are read again so that the failure is reported at error
                    // level with its call line, even though it was already logged at debug before
                    // the run.
                    commandName         = ((AbstractCommand)command).getCommandName();
                    final String[] args = ((AbstractCommand)command).getArgs().getCommandlineParamArray();
                    commandArgs         = StringUtils.join( args, ' ' );

                    _sLogger.error( COMMAND_CALL_MESSAGE, commandName, commandArgs );

                    logTempFilesContent( args, false );
                }
                else
                {
                    commandName = UNKNOWN_COMMAND_NAME;
                    commandArgs = UNKNOWN_COMMAND_ARGS;

                    _sLogger.error( COMMAND_CALL_MESSAGE, commandName, commandArgs );
                }

                if( out.getBuffer().length() > 0 )
                {
                    _sLogger.error( COMMAND_OUTPUT_MESSAGE, new Object[]{ commandName, commandArgs, out.toString() } );
                }

                if( err.getBuffer().length() > 0 )
                {
                    _sLogger.error( COMMAND_ERROR_OUTPUT_MESSAGE, new Object[]{ commandName, commandArgs, err.toString() } );
                }
            }

            // commandName is still null only when logging is off, so it is filled here for the
            // exception message. For example, command hist with arguments -p x and exit code 2
            // gives: MivaRex command "hist -p x" failed with exit code 2.
            if( commandName == null )
            {
                commandName = command instanceof AbstractCommand ? ((AbstractCommand)command).getCommandName() : UNKNOWN_COMMAND_NAME;
                commandArgs = command instanceof AbstractCommand ? StringUtils.join( ((AbstractCommand)command).getArgs().getCommandlineParamArray(), ' ' ) : UNKNOWN_COMMAND_ARGS;
            }

            throw new CommandError( MessageFormat.format( EXIT_CODE_ERROR_MESSAGE_FORMAT, commandName, commandArgs, exitValue ) );
        }

        if( thrownException != null )
        {
            if( _isLoggingEnabled )
            {
                if( command instanceof AbstractCommand )
                {
                    commandName         = ((AbstractCommand)command).getCommandName();
                    final String[] args = ((AbstractCommand)command).getArgs().getCommandlineParamArray();
                    commandArgs         = StringUtils.join( args, ' ' );

                    _sLogger.error( COMMAND_EXCEPTION_MESSAGE, new Object[]{ commandName, commandArgs, thrownException.getMessage() } );
                    logTempFilesContent( args, false );
                }
                else
                {
                    commandName = UNKNOWN_COMMAND_NAME;
                    commandArgs = UNKNOWN_COMMAND_ARGS;

                    _sLogger.error( COMMAND_EXCEPTION_MESSAGE, new Object[]{ commandName, commandArgs, thrownException.getMessage() } );
                }

                if( out.getBuffer().length() > 0 )
                {
                    _sLogger.error( COMMAND_OUTPUT_MESSAGE, new Object[]{ commandName, commandArgs, out.toString() } );
                }

                if( err.getBuffer().length() > 0 )
                {
                    _sLogger.error( COMMAND_ERROR_OUTPUT_MESSAGE, new Object[]{ commandName, commandArgs, err.toString() } );
                }
            }

            // Authentication, authorization, workspace and connection errors are rethrown with
            // their own type; plain messages and generic Exceptions arrive wrapped in a
            // RuntimeException.
            throw thrownException;
        }

        return exitValue;
    }


    /**
     * For each argument ending in .xml, reads the whole file into a buffer of the file's size and
     * logs it as text in the platform default charset, at debug or error level depending on
     * logInDebug. A failure to open or read one file is ignored, and the next argument is tried.
     */
    private void logTempFilesContent( final String[] commandArgs, boolean logInDebug )
    {
        FileChannel tempFileChannel = null;

        for( String arg : commandArgs )
        {
            if( arg.endsWith( TEMP_FILE_EXTENSION ) )
            {
                try
                {
                    tempFileChannel = new FileInputStream( arg ).getChannel();

                    ByteBuffer byteBuffer = ByteBuffer.allocate( (int)tempFileChannel.size() );
                    tempFileChannel.read( byteBuffer );

                    if( logInDebug )
                    {
                        _sLogger.debug( TEMP_FILE_CONTENT_MESSAGE, arg, new String( byteBuffer.array() ) );
                    }
                    else
                    {
                        _sLogger.error( TEMP_FILE_CONTENT_MESSAGE, arg, new String( byteBuffer.array() ) );
                    }
                }
                catch( Exception e )
                {
                }
                finally
                {
                    try
                    {
                        tempFileChannel.close();
                    }
                    catch( Exception e )
                    {
                    }
                }
            }
        }
    }


    /**
     * Stores each reported error in the outer thrownException. A later report overwrites an
     * earlier one, so the last error of a run is the one thrown. Plain messages and generic
     * exceptions are wrapped in a RuntimeException, while the four specific types are stored
     * unwrapped.
     */
    private class TransientErrorsCommandObserver extends CommandObserverAdapter
    {
        @Override
        public void consumeError( String errorMessage )
        {
            thrownException = new RuntimeException( errorMessage );
        }


        @Override
        public void consumeError( Exception e )
        {
            thrownException = new RuntimeException( e );
        }


        @Override
        public void consumeError( AuthenticationException e )
        {
            thrownException = e;
        }


        @Override
        public void consumeError( AuthorizationException e )
        {
            thrownException = e;
        }


        @Override
        public void consumeError( NotInWorkspaceException e )
        {
            thrownException = e;
        }


        @Override
        public void consumeError( ServerConnectionFailedException e )
        {
            thrownException = e;
        }
    }
}
