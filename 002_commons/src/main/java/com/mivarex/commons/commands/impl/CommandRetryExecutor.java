/*
 * Reruns a command while its runs report a transient error, up to a fixed number of attempts with
 * a pause between them. Each attempt prepares the command afresh and adds a new observer, which
 * sets the shared volatile flag when a server connection failure or an authentication error is
 * reported. The loop clears the flag before each attempt and waits for the process. It retries
 * only if the flag was set and attempts remain; otherwise it returns that attempt's exit value and
 * throws nothing for a nonzero code.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.CommandObserverAdapter;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.PreparedCommand;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRetryExecutor<RC extends ErrorConsumer>
{
    private static final Logger _sLogger = LoggerFactory.getLogger( CommandRetryExecutor.class );
    private static final String UNKNOWN_COMMAND_NAME = "<unknownCommand>";
    private static final String UNKNOWN_COMMAND_ARGS = "<unknownArgs>";

    private Command<RC> _command;
    private RC _errorConsumer;
    private int _retryLimit;
    private int _retryDelay;

    /**
     * Volatile so that a write made on whichever thread calls the observer is seen by the loop
     * after waitFor.
     */
    private volatile boolean hasTransientErrorHappened = false;


    public CommandRetryExecutor( Command<RC> command, RC errorConsumer, int retryLimit, int retryDelay )
    {
        _command            = command;
        _errorConsumer      = errorConsumer;
        _retryLimit         = retryLimit;
        _retryDelay         = retryDelay;
    }


    /**
     * With a limit of 3 and a transient error every time, attempts 1 and 2 each sleep _retryDelay
     * milliseconds and attempt 3 returns its exit value. A limit of 0 or less runs nothing and
     * returns 0.
     */
    public int runAndWait( Session session ) throws IOException, InterruptedException, CommandError
    {
        int exitValue = 0;

        for( int retryCount = 1; retryCount <= _retryLimit; retryCount++ )
        {
            hasTransientErrorHappened = false;

            final PreparedCommand<RC> preparedCommand = _command.prepare();
            preparedCommand.addCommandObserver( new TransientErrorsCommandObserver() );

            // The same error consumer receives the errors of every attempt.
            CommandProcess process = preparedCommand.run( session, _errorConsumer );
            exitValue = process.waitFor();

            if( hasTransientErrorHappened && retryCount < _retryLimit )
            {
                String commandName = _command instanceof AbstractCommand ?
                        ((AbstractCommand)_command).getCommandName() :
                        UNKNOWN_COMMAND_NAME;

                String commandArgs = _command instanceof AbstractCommand ?
                        StringUtils.join( ((AbstractCommand)_command).getArgs().
                                getCommandlineParamArray(), ' ' ) :
                        UNKNOWN_COMMAND_ARGS;

                _sLogger.warn( "Transient error happened during executing command:" + commandName +
                        " " + commandArgs + ". Attempt to re-run it #" + retryCount + " will occur in " +
                        _retryDelay + " milliseconds." );

                Thread.sleep( _retryDelay );
            }
            else break;
        }

        return exitValue;
    }


    /**
     * Each override first calls the adapter's own handling, so that behavior is kept, and then
     * marks the run as transient.
     */
    private class TransientErrorsCommandObserver extends CommandObserverAdapter
    {
        @Override
        public void consumeError( ServerConnectionFailedException e )
        {
            super.consumeError( e );
            hasTransientErrorHappened = true;
        }


        @Override
        public void consumeError( AuthenticationException e )
        {
            super.consumeError( e );
            hasTransientErrorHappened = true;
        }
    }
}
