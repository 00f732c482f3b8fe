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
 * ShowLogProcessor reads MivaRex XML nodes with the given element names
 * (by default "Element") and unmarshals them with the given JAXB classes.
 */
public class ShowLogProcessor extends LogProcessor {
    
    private final JAXBContext _jaxbContext;

    private final String[] _elementNames;
    
    /**
     * Not static, because it reads this instance's _elementNames; a local name matches only if it
     * equals one of them exactly, case-sensitively, with the namespace ignored.
     */
    private final EventFilter EVENT_FILTER = new EventFilter() {

        /* (non-Javadoc)
         * @see javax.xml.stream.EventFilter#accept(javax.xml.stream.events.XMLEvent)
         */
        public boolean accept(XMLEvent event) {
            if (!event.isStartElement()) {
                return false;
            }
            String nameLocalPart = event.asStartElement().getName().getLocalPart();
            // An empty array accepts nothing; duplicate names are harmless.
            for (String elName: _elementNames) {
                if (elName.equals(nameLocalPart))
                    return true;
            }
            return false;
        }
    };

    public ShowLogProcessor(Class<?>[] jaxbContextClasses) throws JAXBException, TransformerException {
        // The default is "Element" with a capital E, and since matching is case-sensitive,
        // "element" tags are not picked up.
        this(new String[] { "Element" },
                jaxbContextClasses);
    }
    /**
     * Creates a new ShowLogProcessor
     * 
     * @throws JAXBException If the JAXB context or unmarshaller for the given classes cannot be created.
     * @throws TransformerException 
     */
    public ShowLogProcessor(String[] elementNames, Class<?>[] jaxbContextClasses) throws JAXBException, TransformerException {
        super();
        // Stored without copying, so a caller who later changes the array changes which tags the
        // filter accepts.
        _elementNames = elementNames;
        // Every root element that the names can match must be bound by one of these classes, or
        // unmarshal throws a JAXBException.
        _jaxbContext = JAXBContext.newInstance(jaxbContextClasses);
        // One unmarshaller is shared by all calls and is not thread-safe, so this processor must
        // not be used from several threads at once.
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
                return um.unmarshal(xmlEventReader);
            }
        };
        setUnmarshallers(elUnmarshaller);
    }
}
