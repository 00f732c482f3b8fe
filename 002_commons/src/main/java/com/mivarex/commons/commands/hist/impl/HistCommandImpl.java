/*
 * Runs the hist command and turns its XML log into transaction and history-element callbacks.
 * Fluent setters write the filters into HistCommandArguments, which builds the command line. When
 * the process runs, the processor either delegates to the inherited processor if no result
 * consumer is set, or feeds the output to a LogProcessor. That LogProcessor's unmarshaller binds
 * start tags named element to HistoryElement objects. Failures are routed differently by exception
 * type.
 */
package com.mivarex.commons.commands.hist.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.hist.HistCommand;
import com.mivarex.commons.commands.hist.HistResultConsumer;
import com.mivarex.commons.commands.hist.HistoryRange;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.HistoryElement;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionKind;
import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the MivaRex hist command.
 * 
 */

public class HistCommandImpl extends AbstractCommand<HistCommandArguments, HistResultConsumer> implements HistCommand
{
    private static final Logger _logger = LoggerFactory.getLogger( HistCommandImpl.class );

    public HistCommandImpl(ProcessExecutor executor)
    {
        super( executor, new HistCommandArguments(), "hist" );
    }

    /**
     * Given to LogProcessor through getFilter. It accepts only start-element events whose local
     * name is element, regardless of namespace; end tags, text and all other tags are rejected.
     */
    private static final EventFilter EVENT_FILTER = new EventFilter()
    {

        public boolean accept( final XMLEvent event )
        {
            if( !event.isStartElement() )
            {
                return false;
            }
            
            final String nameLocalPart = event.asStartElement().getName().getLocalPart();

            return "element".equals( nameLocalPart );
        }
    };

    /**
     * Pairs the element filter with a JAXB unmarshaller bound to HistoryElement; a new instance,
     * and so a new JAXBContext, is created for every processing run.
     */
    private static class HistoryElementUnmarshaller implements LogProcessor.ElementUnmarshaller
    {
        private final JAXBContext _jaxbContext;

        Unmarshaller unmarshaller;

        public HistoryElementUnmarshaller() throws JAXBException, TransformerException
        {
            // Context creation can fail with JAXBException, which the processor rethrows wrapped
            // in IllegalStateException.
            _jaxbContext = JAXBContext.newInstance( HistoryElement.class );
            unmarshaller = _jaxbContext.createUnmarshaller();
        }

        public Object unmarshal( final XMLEventReader xmlEventReader ) throws XMLStreamException, TransformerException, JAXBException
        {
            return unmarshaller.unmarshal( xmlEventReader );
        }

        public EventFilter getFilter()
        {
            return EVENT_FILTER;
        }
    }

    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<HistResultConsumer>> getInputStreamProcessor( final InputStream in, final OutputStream out )
    {
        // Obtained before the anonymous processor so the null-consumer path reuses the inherited
        // handling for the same streams.
        final GenericProcessor<CommandProcess, ProcessorCallback<HistResultConsumer>> defaultProcessor = super.getInputStreamProcessor( in, out );
        
        return new GenericProcessor<CommandProcess, ProcessorCallback<HistResultConsumer>>()
        {
            public void process( final CommandProcess commandProcess, final ProcessorCallback<HistResultConsumer> callback ) throws Exception
            {
                final HistResultConsumer resultConsumer = callback.getResultConsumer();    
                
                if( null == resultConsumer )
                {
                    defaultProcessor.process( commandProcess, callback );
                }
                else
                {
                    try
                    {
                        final LogProcessor logProcessor = new LogProcessor( new HistoryElementUnmarshaller() );
        
                        logProcessor.process( in, new LogProcessorCallbackAdapter()
                        {
                            public void received( final Transaction transaction )
                            {
                                // When debug is off, the guard skips building the log string and
                                // calling toString on the transaction.
                                if( _logger.isDebugEnabled() )
                                {
                                    _logger.debug( "transaction = " + transaction );                                
                                }
                                
                                resultConsumer.consumeTransaction( transaction );
                            }
        
                            public void received( final Object element )
                            {
                                // Objects of other types from the log are ignored, so the consumer
                                // only ever receives HistoryElement instances here.
                                if( !( element instanceof HistoryElement ) )
                                {
                                    return;
                                }
                                
                                if( _logger.isDebugEnabled() )
                                {
                                    _logger.debug( "history element = " + element );                                
                                }
                                
                                resultConsumer.consumeHistoryElement( (HistoryElement)element );
                            }
                        } );
                    }
                    catch( XMLStreamException e )
                    {
                        // A malformed XML stream is handed, with the stream and process, to the
                        // inherited fireParseErrorOfSuccessfulRun instead of reaching the caller
                        // as an exception.
                        fireParseErrorOfSuccessfulRun( in, commandProcess, callback, e );
                    }
                    catch( JAXBException e )
                    {
                        // JAXB failures, including those from building the unmarshaller, end the
                        // run with an unchecked IllegalStateException.
                        throw new IllegalStateException( e );
                    }
                    catch( TransformerException e )
                    {
                        // Transformer failures are only logged; the consumer keeps what it
                        // received before the failure.
                        _logger.warn( e.getMessage(), e );
                    }
                    catch( Exception e )
                    {
                        // Any other exception is passed to the callback rather than thrown.
                        callback.fireException( e );
                    }
                }
            }
        };
    }

    public HistCommand forAllElements( boolean allElements )
    {
        getArgs().setAllElements( allElements );
       
        return this;
    }

    /**
     * Stores the paths on the shared arguments object and returns this for chaining, like every
     * setter here.
     */
    public HistCommand forElements( String ... elements )
    {
        getArgs().setElements( elements );
       
        return this;
    }

    public HistCommand setCommentFilter( String comment )
    {
        getArgs().setComment( comment );
        
        return this;
    }

    public HistCommand setDepotFilter( String depot )
    {
        getArgs().setDepotFilter( depot );

        return this;
    }


    /**
     * A non-null ID becomes the -e option unless forAllElements(true) was also called, which takes
     * precedence.
     */
    public HistCommand setElementID( Long eid )
    {
        getArgs().setFileEID( eid );
        
        return this;
    }

    public HistCommand setStreamName( String stream )
    {
        getArgs().setStreamName( stream );
        
        return this;
    }
    
    public HistCommand setTransactionKind( TransactionKind kind )
    {
        getArgs().setTransactionKind( kind );
        
        return this;
    }

    public HistCommand setUserFilter( String user )
    {
        getArgs().setUserFilter( user );
        
        return this;
    }

    public HistCommand withoutVersion(boolean withoutVersion)
    {
        getArgs().setWithoutVersion( withoutVersion );
        
        return this;
    }

    /**
     * The count is stored as text and appended after a dot to the -t interval, so setCount(20)
     * with no range gives "now.20".
     */
    public HistCommand setCount( int maxCount )
    {
        getArgs().setCount( String.valueOf( maxCount ) );
        
        return this;
    }

    /**
     * A null range throws NullPointerException here. A range whose string is null, such as new
     * TransactionRange(null, 5L), leaves the interval at "now".
     */
    public HistCommand forRange( HistoryRange range )
    {
        getArgs().setRange( range.getRangeAsString() );
        
        return this;
    }
    
    /**
     * Unlike the help and getpref commands, this passes the flag on to the arguments object.
     */
    @Override
    public HistCommand setDoubleAt(boolean doubleAt)
    {
        this.getArgs().setDoubleAt(doubleAt);
        return this;
    }
}
