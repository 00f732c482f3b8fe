package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.response.xml.AccSAXHandler;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * SAXLogProcessor parses UTF-8 XML input with a SAX parser, handing the events to an {@link AccSAXHandler}.
 */
public class SAXLogProcessor<T extends AccSAXHandler> extends LogProcessor {

    private static final Logger _logger = LoggerFactory.getLogger(SAXLogProcessor.class);

    private boolean withEncoding = false;
    
    /**
     * Creates a new SAXLogProcessor
     * 
     * @throws JAXBException
     * @throws TransformerException 
     */
    public SAXLogProcessor() throws JAXBException, TransformerException {
    }
    
    public SAXLogProcessor(boolean withEncoding) throws JAXBException, TransformerException {
        this.withEncoding = withEncoding;
    }
    
    /**
     * Synchronized, so a processor runs one parse at a time; the handler is bound to this
     * processor, the callback and the caller's thread for that parse.
     */
    public synchronized void process(InputStream in, LogProcessorCallback callback, T handler) throws Exception
    {
        // SAX parse is synchronous, so this is also the thread on which the handler's events
        // arrive.
        Thread currentThread = Thread.currentThread();
        
        SAXParserFactory saxPArserFactory = SAXParserFactory.newInstance();
        // external entities are never resolved
        saxPArserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Set before newSAXParser, because factory features only apply to parsers created
        // afterwards.
        saxPArserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = saxPArserFactory.newSAXParser();
        
        try
        {
            // Bytes are always decoded as UTF-8, whatever the XML declaration says; with a
            // character stream the parser ignores the encoding set on the next line.
            InputSource is = new InputSource(new InputStreamReader(in, "UTF-8"));
            is.setEncoding("UTF-8");
            // The handler must be wired before parse, because its events start arriving during the
            // call.
            handler.setCallback(callback);
            handler.setCurrentThread(currentThread);
            handler.setProcessor(this);
            saxParser.parse(is, handler);
        }
        catch (Exception e)
        {
            // A failed run writes no XML and reports through stderr, and a cancel interrupts the
            // parse, so the parse error is logged rather than passed on.
            if (!currentThread.isInterrupted())
                _logger.warn(e.getMessage(), e);
        }
        
    }

    public boolean isWithEncoding() {
        return withEncoding;
    }

    public void setWithEncoding(boolean withEncoding) {
        this.withEncoding = withEncoding;
    }
    
    
}
