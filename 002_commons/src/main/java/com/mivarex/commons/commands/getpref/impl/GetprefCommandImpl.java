/*
 * Runs the getpref command and turns its XML output into callbacks. The processor from
 * getInputStreamProcessor streams the process output through a SAXLogProcessor with a preference
 * SAX handler. It forwards each parsed MivaRexPreference, and the text of each error message, to
 * the result consumer taken from the callback. The progress observer stored by setProgressObserver
 * is read only when processing starts, so it must be set before the command runs to take effect.
 */
package com.mivarex.commons.commands.getpref.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.getpref.GetprefCommand;
import com.mivarex.commons.commands.getpref.GetprefResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.AccGetPreferenceSAXHandler;
import com.mivarex.commons.commands.response.xml.MivaRexPreference;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the MivaRex getPref command.
 * 
 */

public class GetprefCommandImpl extends AbstractCommand<GetprefCommandArguments, GetprefResultConsumer> implements GetprefCommand

{
    private static final Logger _logger   = LoggerFactory.getLogger( GetprefCommandImpl.class );

    /**
     * Read by the processor when it builds its callback adapter; null until setProgressObserver is
     * called.
     */
    private CommandProgressObserver _progressObserver;

    public GetprefCommandImpl(ProcessExecutor executor)
    {
        super(executor, new GetprefCommandArguments(), "getpref" );
    }

    protected GenericProcessor<CommandProcess, ProcessorCallback<GetprefResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out)
    {
        return new GenericProcessor<CommandProcess, ProcessorCallback<GetprefResultConsumer>>()
        {
            public void process( final CommandProcess commandProcess, final ProcessorCallback<GetprefResultConsumer> callback ) throws Exception
            {
                final GetprefResultConsumer resultConsumer = callback.getResultConsumer();

                try
                {
                    new SAXLogProcessor<>().process( in, new LogProcessorCallbackAdapter( _progressObserver, null )
                    {
                        // Every parsed object arrives here, but only MivaRexPreference instances
                        // reach the consumer; other types are dropped.
                        public void received( Object element )
                        {
                            if( element instanceof MivaRexPreference )
                            {
                                resultConsumer.consumePreference( (MivaRexPreference)element );
                            }
                        }
                        
                        // Only error messages reach the consumer, as their value text; every
                        // message, error or not, is logged at debug level.
                        public void received( Message msg )
                        {
                            if( msg.isError() )
                            {
                                resultConsumer.consumeError( msg.getValue() );
                            }

                            _logger.debug( "message = " + msg );
                        }
                    }, new AccGetPreferenceSAXHandler() );

                }
                catch( JAXBException e )
                {
                    // JAXB, stream and transformer failures are logged as warnings and swallowed.
                    // The caller sees no exception, and the consumer keeps only what was delivered
                    // before the failure.
                    _logger.warn( e.getMessage(), e );
                }
                catch( XMLStreamException e )
                {
                    _logger.warn( e.getMessage(), e );
                }
                catch( TransformerException e )
                {
                    _logger.warn( e.getMessage(), e );
                }
                catch( Exception e )
                {
                    // Any other exception is logged and then rethrown to the code running the
                    // processor.
                    _logger.warn( e.getMessage(), e );
                    throw e;
                }
            }
        };
    }

    @Override
    public void setProgressObserver( CommandProgressObserver progressObserver )
    {        
        _progressObserver = progressObserver;
    }

    /**
     * The flag is not stored; the call only returns this instance for chaining.
     */
    @Override
    public GetprefCommand setDoubleAt(boolean doubleAt)
    {
        return this;
    }
}
