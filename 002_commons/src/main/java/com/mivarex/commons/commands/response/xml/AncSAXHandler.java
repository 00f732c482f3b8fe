/*
 * Reads an Anc log as a SAX stream and turns each element tag into an AncElement built from its
 * location, stream and version attributes. The record goes to the inherited callback when its tag
 * closes. Other tags only trigger the interrupt check and, on closing, the text buffer reset.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Sax parser for an Anc xml document.
 */
public class AncSAXHandler extends AccSAXHandler {
    public static final String ELEMENT_NAME          = "element";
    public static final String ELEMENT_LOCATION      = "location";
    public static final String ELEMENT_STREAM        = "stream";
    public static final String ELEMENT_VERSION       = "version";
  
    /**
     * Record opened by the last element start tag; reset to null once it has been handed to the
     * callback.
     */
    private AncElement ancElement = null;

    public AncSAXHandler() {		
    }
    
    public AncSAXHandler(Thread currentThread, LogProcessor logProcessor, LogProcessorCallback callback) {
        super(currentThread, logProcessor, callback);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // check for thread interruption
        checkInterrupt();
        
        if (qName.equalsIgnoreCase(ELEMENT_NAME))
        {
            ancElement = new AncElement();
            ancElement.setLocation(atts.getValue(ELEMENT_LOCATION));
            ancElement.setStream(atts.getValue(ELEMENT_STREAM));
            // A Version is created even when the version attribute is missing, so its constructor
            // gets whatever getValue returns, null included.
            ancElement.setVersion(new Version(atts.getValue(ELEMENT_VERSION)));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // check for thread interruption
        checkInterrupt();

        if (qName.equalsIgnoreCase(ELEMENT_NAME)) 
        {
            callback.received(ancElement);
            ancElement = null;
        } 
        message = new StringBuffer();
    }

    @Override
    public void characters(char[] data, int start, int stop)
            throws SAXException {
        message.append(new String(data, start, stop));
    }
}
