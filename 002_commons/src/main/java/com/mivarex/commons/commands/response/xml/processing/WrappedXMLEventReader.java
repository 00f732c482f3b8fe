package com.mivarex.commons.commands.response.xml.processing;

import java.io.StringReader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * WrappedXMLEventReader exposes only the element the wrapped reader is positioned on,
 * enclosed in a dummy element of the given name: the dummy start events come first,
 * then the wrapped element's events up to its end tag, then the dummy end events.
 */
public class WrappedXMLEventReader implements XMLEventReader {

    /**
     * Becomes true once the wrapped element's end tag has been returned; from then on every call
     * goes to the dummy reader.
     */
    private boolean _needSeal = false;
    /**
     * Stays false while the dummy reader still has events before its closing tag to hand out.
     */
    private boolean _started = false;
    private XMLEventReader _dummyEventReader;
    private XMLEventReader _xmlEventReader;
    private StartElement _startXmlEvent;
    /**
     * Nesting depth within the wrapped element; it is updated only by nextEvent.
     */
    private int _depth = 0;
    
    public WrappedXMLEventReader(XMLEventReader xmlEventReader, String elementName) throws XMLStreamException {
        _xmlEventReader = xmlEventReader;
        // The name is put into the markup unescaped, so it must be a valid XML name; the dummy
        // supplies the document start and opening tag, then the closing tag and document end.
        _dummyEventReader = XMLInputFactory.newInstance().createXMLEventReader(new StringReader("<"+elementName+"></"+ elementName+">"));
        // The wrapped reader must be positioned on a start element, or asStartElement throws; peek
        // leaves that event unread, so it is the first wrapped event returned.
        _startXmlEvent = _xmlEventReader.peek().asStartElement();
    }
    
    /* (non-Javadoc)
     * @see javax.xml.stream.XMLEventReader#close()
     */
    public void close() throws XMLStreamException {
    }

    /* (non-Javadoc)
     * @see javax.xml.stream.XMLEventReader#getElementText()
     */
    public String getElementText() throws XMLStreamException {
        // Routing rule shared by all delegating methods: the dummy reader serves calls before the
        // wrapped element starts and after it is sealed, and the wrapped reader serves everything
        // in between.
        if (!_started || _needSeal) 
            return _dummyEventReader.getElementText();
        return _xmlEventReader.getElementText();
    }

    /* (non-Javadoc)
     * @see javax.xml.stream.XMLEventReader#getProperty(java.lang.String)
     */
    public Object getProperty(String name) throws IllegalArgumentException {
        if (!_started || _needSeal) 
            return _dummyEventReader.getProperty(name);
        return _xmlEventReader.getProperty(name);
    }

    /* (non-Javadoc)
     * @see javax.xml.stream.XMLEventReader#hasNext()
     */
    public boolean hasNext() {
        if (!_started || _needSeal) 
            return _dummyEventReader.hasNext();
        return _xmlEventReader.hasNext();
    }

    /* (non-Javadoc)
     * @see javax.xml.stream.XMLEventReader#nextEvent()
     */
    public XMLEvent nextEvent() throws XMLStreamException {
        // Dummy events are served until its closing tag is next; that tag is held back so it comes
        // after the wrapped element. Wrapping <a><b/></a> as "w" yields: document start, <w>, <a>,
        // <b>, </b>, </a>, </w>, document end.
        if (!_started) {
            XMLEvent peek = _dummyEventReader.peek();
            if (!peek.isEndElement()) {
                return _dummyEventReader.nextEvent();
            }
            
            _started = true;
        }
        
        if (_needSeal) {
            return _dummyEventReader.nextEvent();
        }
        
        XMLEvent nextEvent = _xmlEventReader.nextEvent();
        
        // For <a><b/></a> the depth goes 1, 2, 1, 0.
        if (nextEvent.isStartElement()) {
            this._depth++;
        } else if (nextEvent.isEndElement()) {
            this._depth--;
        }
        
        // Both conditions are required: depth zero marks the close of the first tag, and the name
        // check ties it to the element that was peeked in the constructor.
        if ((this._depth == 0) &&
                (nextEvent.isEndElement()) &&
                nextEvent.asEndElement().getName().equals(this._startXmlEvent.getName())) {
            this._needSeal = true;
        }
        return nextEvent;
    }

    /* (non-Javadoc)
     * @see javax.xml.stream.XMLEventReader#nextTag()
     */
    public XMLEvent nextTag() throws XMLStreamException {
        if (!_started || _needSeal) 
            return _dummyEventReader.nextTag();
        return _xmlEventReader.nextTag();
    }

    /* (non-Javadoc)
     * @see javax.xml.stream.XMLEventReader#peek()
     */
    public XMLEvent peek() throws XMLStreamException {
        if (!_started && _dummyEventReader.peek().isEndElement())
            _started = true;
        if (!_started || _needSeal) 
            return _dummyEventReader.peek();
        return _xmlEventReader.peek();
    }

    /**
     * @see java.util.Iterator#next()
     */
    public Object next() {
        // Events read through nextTag or getElementText are not counted in the depth, so only
        // nextEvent, to which next delegates, can detect the end of the wrapped element.
        try {
            return nextEvent();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        if (!_started || _needSeal) 
            _dummyEventReader.remove();
        _xmlEventReader.remove();
    }    
}
