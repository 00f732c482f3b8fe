/*
 * Runs the help command and delivers its whole text output at once. HelpArguments holds the
 * command name set through setCommandName and turns it into the single command-line parameter. If
 * no result consumer is present, the processor falls back to the inherited processor. Otherwise it
 * reads the process output to the end and passes it to consumeOutput.
 */
package com.mivarex.commons.commands.help.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.help.HelpCommand;
import com.mivarex.commons.commands.help.HelpCommandResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the MivaRex help command.
 * 
 */

public class HelpCommandImpl extends AbstractCommand<HelpCommandImpl.HelpArguments, HelpCommandResultConsumer> implements HelpCommand
{
    public static class HelpArguments extends CommandArgumentsWithXmlOutputOption
    {
        private String _command;

        public String getCommand()
        {
            return _command;
        }

        public void setCommand( String command )
        {
            _command = command;
        }

        /**
         * Returns a list with exactly one entry, the stored command name.
         */
        @Override
        protected List<String> getCommandlineParamArrayWithFormatOutputOption()
        {
            final List<String> params = new ArrayList<String>();

            params.add( _command );

            return params;
        }
    }

    public HelpCommandImpl(ProcessExecutor executor)
    {
        super( executor, new HelpArguments(), "help" );
    }

    protected GenericProcessor<CommandProcess, ProcessorCallback<HelpCommandResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out)
    {
        // Built up front so the null-consumer path can delegate to the inherited behaviour for the
        // same streams.
        final GenericProcessor<CommandProcess, ProcessorCallback<HelpCommandResultConsumer>> defaultProcessor = super.getInputStreamProcessor( in, out );

        return new GenericProcessor<CommandProcess, ProcessorCallback<HelpCommandResultConsumer>>()
        {
            public void process( final CommandProcess commandProcess, final ProcessorCallback<HelpCommandResultConsumer> callback ) throws Exception
            {
                final HelpCommandResultConsumer resultConsumer = callback.getResultConsumer();

                if( null == resultConsumer )
                {
                    defaultProcessor.process( commandProcess, callback );
                }
                else
                {
                    final StringBuilder builder = new StringBuilder();
                    // No charset is given, so the output is decoded with the platform default
                    // charset.
                    final InputStreamReader streamReader = new InputStreamReader( in );
                    
                    try
                    {
                        final char[] buf = new char[1024];
                        
                        int amount;
                        
                        // Reads in 1024-char chunks until end of stream or until the thread is
                        // interrupted; on interrupt, the text read so far is still delivered in
                        // one call.
                        while( !Thread.currentThread().isInterrupted() && ( amount = streamReader.read( buf ) ) != -1 )
                        {
                            builder.append( buf, 0, amount );                            
                        }
                        
                        resultConsumer.consumeOutput( builder.toString() );
                    }
                    catch( IOException e )
                    {
                        // A read failure goes to reportError instead, and consumeOutput is then
                        // not called.
                        resultConsumer.reportError( e );
                    }                    
                }
            }
        };
    }

    public HelpCommand setCommandName( String command )
    {
        getArgs().setCommand( command );
        
        return this;
    }

    /**
     * Ignores the flag and returns this instance for chaining.
     */
    @Override
    public HelpCommand setDoubleAt(boolean doubleAt)
    {
        return this;
    }
}
