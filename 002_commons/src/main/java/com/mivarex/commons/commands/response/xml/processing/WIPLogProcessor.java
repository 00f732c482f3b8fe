/*
 * Unmarshals XML elements whose start-tag local name matches any of a configured list, using a
 * JAXB context built from caller-supplied classes. The full constructor stores the names, creates
 * the context and one unmarshaller, and registers an ElementUnmarshaller pairing the name filter
 * with that unmarshaller in the LogProcessor base. The one-class-array constructor defaults the
 * names to lowercase "element". The no-argument constructor sets up neither names nor context and
 * registers no unmarshaller.
 */
package com.mivarex.commons.commands.response.xml.processing;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

/**
 * WIPLogProcessor reads MivaRex XML nodes with the given element names
 * (by default "element") and unmarshals them with the given JAXB classes.
 */
public class WIPLogProcessor extends LogProcessor {
    
    /**
     * Null when built with the no-argument constructor.
     */
    private final JAXBContext _jaxbContext;

    /**
     * Read by the filter on each event; null after the no-argument constructor.
     */
    private final String[] _elementNames;
    
    /**
     * An instance field rather than static because it reads this instance's name list; the list is
     * read when accept runs, not when the filter is created, so the later assignment in the
     * constructor is in place by then.
     */
    private final EventFilter EVENT_FILTER = new EventFilter() {

        /* (non-Javadoc)
         * @see javax.xml.stream.EventFilter#accept(javax.xml.stream.events.XMLEvent)
         */
        public boolean accept(XMLEvent event) {
            if (!event.isStartElement()) {
                // Only start tags can match; end tags and text are rejected.
                return false;
            }
            // Prefix and namespace are ignored, so <a:item> yields "item".
            String nameLocalPart = event.asStartElement().getName().getLocalPart();
            // A linear scan: with names {"element", "item"}, a start tag <item> matches on the
            // second entry and is accepted. An empty array accepts nothing, and duplicate names
            // are harmless.
            for (String elName: _elementNames) {
                // Case-sensitive, so "Element" does not match "element".
                if (elName.equals(nameLocalPart))
                    return true;
            }
            // Reached when no configured name equals the local part.
            return false;
        }
    };

    public WIPLogProcessor() throws JAXBException, TransformerException {
        // Final fields must be assigned, so both are set to null here.
        _jaxbContext = null;
        _elementNames = null;
    }
    
    public WIPLogProcessor(Class<?>[] jaxbContextClasses) throws JAXBException, TransformerException {
        // Delegates with the single default name, lowercase "element".
        this(new String[] { "element" },
                jaxbContextClasses);
    }
    /**
     * Creates a new WIPLogProcessor
     *
     * @throws JAXBException If the JAXB context or unmarshaller for the given classes cannot be created.
     * @throws javax.xml.transform.TransformerException
     */
    public WIPLogProcessor(String[] elementNames, Class<?>[] jaxbContextClasses) throws JAXBException, TransformerException {
        super();
        _elementNames = elementNames;
        // Throws JAXBException if any of the given classes cannot be bound.
        _jaxbContext = JAXBContext.newInstance(jaxbContextClasses);
        // Created once and shared by every call of the unmarshaller registered below.
        final Unmarshaller um = _jaxbContext.createUnmarshaller();
        
        ElementUnmarshaller elUnmarshaller = new ElementUnmarshaller() {
            /* (non-Javadoc)
             * @see com.mivarex.commons.commands.response.xml.processing.LogProcessor.ElementUnmarshaller#getFilter()
             */
            public EventFilter getFilter() {
                return EVENT_FILTER;
            }

            /* (non-Javadoc)
             * @see com.mivarex.commons.commands.response.xml.processing.LogProcessor.ElementUnmarshaller#unmarshal(javax.xml.stream.XMLEventReader)
             */
            public Object unmarshal(XMLEventReader xmlEventReader) throws XMLStreamException,
                    TransformerException, JAXBException {
                // Converts the element the reader supplies into an instance of one of the
                // context's classes.
                return um.unmarshal(xmlEventReader);
            }
        };
        // Without this call the base would have no way to select or convert elements; the
        // no-argument constructor never makes it.
        setUnmarshallers(elUnmarshaller);
    }
}
