/*
 * Turns each start tag whose local name is "element" into a NameElement. The constructor builds a
 * JAXB context and one unmarshaller for NameElement, then registers with the LogProcessor base a
 * single ElementUnmarshaller pairing a filter with that unmarshaller. The base decides when the
 * filter is consulted and when unmarshal is called; this class only supplies which events qualify
 * and how a qualifying element is converted.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.response.xml.NameElement;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

/**
 * NameLogProcessor reads MivaRex "element" XML nodes and converts them into {@link NameElement} objects.
 */
public class NameLogProcessor extends LogProcessor {
    
    /**
     * Bound only to NameElement, so only that class and what it references can be unmarshalled.
     */
    private final JAXBContext _jaxbContext;
    
    /**
     * Static and stateless, so every instance shares one filter.
     */
    private static final EventFilter EVENT_FILTER = new EventFilter() {

        /* (non-Javadoc)
         * @see javax.xml.stream.EventFilter#accept(javax.xml.stream.events.XMLEvent)
         */
        public boolean accept(XMLEvent event) {
            // Text, end tags and document events are rejected; only a start tag can begin an
            // element to unmarshal.
            if (!event.isStartElement()) {
                return false;
            }
            // Only the local part is compared, so the namespace and prefix do not matter: both
            // <element> and <x:element> match.
            String nameLocalPart = event.asStartElement().getName().getLocalPart();
            // The comparison is case-sensitive, so <Element> is rejected.
            return "element".equals(nameLocalPart);
        }
    };

    /**
     * Creates a new NameLogProcessor
     * 
     * @throws JAXBException If the JAXB context or unmarshaller for {@link NameElement} cannot be created.
     * @throws TransformerException 
     */
    public NameLogProcessor() throws JAXBException, TransformerException {
        super();
        // Throws JAXBException if NameElement cannot be bound.
        _jaxbContext = JAXBContext.newInstance(NameElement.class);
        // Created once and captured by the anonymous class below, so every element this processor
        // unmarshals goes through the same unmarshaller.
        final Unmarshaller unmarshaller = _jaxbContext.createUnmarshaller();
        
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
                return unmarshaller.unmarshal(xmlEventReader);
            }
        };
        // Hands the filter and unmarshaller pair to the base class, which uses them during
        // processing.
        setUnmarshallers(elUnmarshaller);
    } 
}
