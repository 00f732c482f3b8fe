/*
 * Turns "element" and "transaction" log entries into CPElement and CPTransaction objects and
 * passes them to the callback. The constructor registers an ElementUnmarshaller, so the inherited
 * process() claims those two names before the base context can. run() is a separate streaming path
 * over the same context and filter that reads only those entries. notifyCallback is overridden so
 * that types other than these two are logged rather than delivered.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.response.xml.CPElement;
import com.mivarex.commons.commands.response.xml.CPTransaction;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.Progress;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPLogProcessor extends LogProcessor {

    private static final Logger _sLogger = LoggerFactory.getLogger(CPLogProcessor.class);

    /**
     * Built per instance in a field initializer that can throw JAXBException, which is why the
     * constructor declares it.
     */
    private final JAXBContext _jaxbContext = JAXBContext.newInstance(CPElement.class, CPTransaction.class);

    /**
     * Matches on the local name only, so a namespace prefix on the element does not change the
     * result.
     */
    private static final EventFilter EVENT_FILTER = new EventFilter() {

        @Override
        public boolean accept(XMLEvent event) {
            if (!event.isStartElement())
                return false;
            StartElement startElement = event.asStartElement();
            String nameLocalPart = startElement.getName().getLocalPart();
            return "element".equals(nameLocalPart) || "transaction".equals(nameLocalPart);
        }
    };

    public CPLogProcessor() throws JAXBException, TransformerException {
        setUnmarshallers(new ElementUnmarshaller() {

            @Override
            public EventFilter getFilter() {
                return EVENT_FILTER;
            }

            public Object unmarshal(XMLEventReader xmlEventReader) throws JAXBException {
                // A fresh Unmarshaller without a listener is used for each entry, so nested
                // checkpoints are not reported when entries come through process().
                Unmarshaller um = _jaxbContext.createUnmarshaller();
                return um.unmarshal(xmlEventReader);
            }
        });
    }

    public void run(final Thread owner, InputStream in, final LogProcessorCallback callback) throws JAXBException,
            XMLStreamException, TransformerException {
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        XMLEventReader xmlEventReader = inputFactory.createXMLEventReader(in);
        // The filtered reader is used only to find the next entry; unmarshalling reads from the
        // underlying reader so that child events the filter would drop still reach JAXB.
        XMLEventReader filteredXmlEventReader = inputFactory.createFilteredReader(xmlEventReader, EVENT_FILTER);

        Unmarshaller um = _jaxbContext.createUnmarshaller();
        // On this path, checkpoints inside a progress element go straight to the callback rather
        // than through notifyCheckpointReceived.
        um.setListener(new Unmarshaller.Listener() {

            @Override
            public void afterUnmarshal(Object target, Object parent) {
                if (parent instanceof Progress && target instanceof Checkpoint) {
                    Progress progress = (Progress) parent;
                    Checkpoint checkpoint = (Checkpoint) target;
                    callback.checkpointReceived(checkpoint, progress);
                }
            }
        });

        XMLEvent event;
        // The loop ends when the current thread is interrupted or when the filtered peek returns
        // null at the end of input.
        while (!Thread.currentThread().isInterrupted() && null != (event = filteredXmlEventReader.peek())) {
            try {
                Object o = null;
                String localPart = event.asStartElement().getName().getLocalPart();
                if (localPart.equals("element") || localPart.equals("transaction")) {
                    // The unfiltered reader is passed so JAXB consumes the whole subtree of the
                    // entry.
                    o = um.unmarshal(xmlEventReader);
                }
                if (null != o)
                    notifyCallback(callback, o);
            } catch (UnmarshalException e) {
                // corrupted elements are logged and skipped
                _sLogger.warn(e.getMessage(), e);
            }
        }
    }

    @Override
    public void notifyCallback(LogProcessorCallback callback, Object o) {
        if (o instanceof CPElement) {
            callback.received((CPElement) o);
        } else if (o instanceof CPTransaction) {
            callback.received((CPTransaction) o);
        } else {
            // Other types are not handed to the base routing, so anything that is neither
            // CPElement nor CPTransaction reaches no callback method.
            _sLogger.warn("Unknown element of type \"" + o.getClass() + "\" was unmarshalled");
        }
    }
}
