/*
 * Streams dirstruct XML through SAX, building one DirstructElement per element tag from that tag's
 * attributes and handing it to the callback when the matching end tag arrives. startElement and
 * endElement share the dirstructElement field, so element tags are expected not to nest; a nested
 * one would replace the element still being built. Both handlers call the inherited checkInterrupt
 * before doing any work. Character data collects in the inherited message buffer, which is reset
 * after every end tag.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * reads dirstruct xml elements and passes each one to the callback
 * 
 */
public class DirstructSAXHandler extends AccSAXHandler{

    public static final String ELEMENT_NAME = "element";
    public static final String HAS_SUB_DIRS = "HasSubDirs";
    public static final String NAME_VALUE = "Name";
    public static final String LOCATION = "location";
    public static final String DIR = "dir";
    public static final String EXECUTABLE = "executable";
    public static final String ID = "id";
    public static final String ELEMTYPE = "elemType";
    public static final String MODTIME = "modTime";
    public static final String HIERTYPE = "hierType";
    public static final String VIRTUAL = "Virtual";
    public static final String NAMEDVERSION = "namedVersion";
    public static final String REAL = "Real";

    /**
     * Element under construction between an element start tag and its end tag; null outside one.
     */
    private DirstructElement dirstructElement = null;
    
    public DirstructSAXHandler() {
        
    }
    
    /**
     * Passes the thread, processor and callback to the base handler; that callback receives each
     * finished element in endElement.
     */
    public DirstructSAXHandler(Thread currentThread, LogProcessor processor, LogProcessorCallback callback) {
        super(currentThread, processor, callback);
    }

    @Override
    public void startElement(String uri, String localName, final String name, final Attributes attributes) throws SAXException {
        checkInterrupt();
        if (name.equalsIgnoreCase(ELEMENT_NAME)) {
            dirstructElement = new DirstructElement();
            // Only a dir value of yes, in any letter case, marks a directory; any other value
            // gives false.
            dirstructElement.setDir(attributes.getValue(DIR).equalsIgnoreCase("yes"));
            dirstructElement.setElementName(attributes.getValue(NAME_VALUE));
            dirstructElement.setHasSubDirs(attributes.getValue(HAS_SUB_DIRS));
            dirstructElement.setId(attributes.getValue(ID));
            dirstructElement.setLocation(attributes.getValue(LOCATION));
            
            if (attributes.getValue("status") != null) {
                String statuses = attributes.getValue("status");
                // Status text holds names each closed by a parenthesis, e.g. (backed)(modified).
                // Splitting on ( gives backed) and modified), and cutting the last character off
                // each token leaves backed and modified. Names not known to ElementStatus become
                // UNKNOWN.
                StringTokenizer st = new StringTokenizer(statuses, "(");
                List<ElementStatus> elementStatuses = new ArrayList<ElementStatus>();
                while (st.hasMoreElements()) {
                    String r = (String) st.nextElement();
                    ElementStatus status = ElementStatus.parseFromStatusName(r.substring(0, r.length() - 1));
                    elementStatuses.add(status);
                }
                dirstructElement.setStatuses(elementStatuses);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        checkInterrupt();
        if (name.equalsIgnoreCase(ELEMENT_NAME)) {
            // Hands the finished element over, then clears the field so the next element starts
            // from a new object.
            callback.received(dirstructElement);
            dirstructElement = null;
        }
        message = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is appended rather than replaced, because SAX may split one text node across
        // several calls.
        message.append(new String(ch, start, length));
    }
}
