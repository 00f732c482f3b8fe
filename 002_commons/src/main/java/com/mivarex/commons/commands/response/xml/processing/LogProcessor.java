/*
 * Parses a command's XML response log as a stream of StAX events and uses JAXB to turn selected
 * subtrees into objects, handing each one to a LogProcessorCallback. process() makes a single
 * pass: registered ElementUnmarshallers get the first claim on a start element through their
 * filters, the base context handles progress, message, element and transaction, and every other
 * event is skipped one at a time. notifyCallback routes results by type to the callback's
 * overloads. Subclasses register their own unmarshallers and can override the routing.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.Transaction;

import java.io.InputStream;
import java.util.ArrayList;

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

public class LogProcessor implements GenericProcessor<InputStream, LogProcessorCallback> {

    private final static Logger _sLogger = LoggerFactory.getLogger(LogProcessor.class);

    /**
     * Built in a field initializer that can throw JAXBException, which is why every constructor
     * declares it.
     */
    private final JAXBContext _jaxbContext = JAXBContext.newInstance(ElementSyncInfo.class, Progress.class, Checkpoint.class,
            Message.class, Transaction.class);

    /**
     * Starts as an empty array so process() uses only the base filter until a subclass registers
     * unmarshallers. Order matters: the first one whose filter accepts an event wins.
     */
    private ElementUnmarshaller[] _unmarshallers = new ElementUnmarshaller[0];

    /**
     * The default event filter for the elements this processor unmarshals itself.
     */
    private static final EventFilter EVENT_FILTER = new EventFilter() {

        @Override
        public boolean accept(XMLEvent event) {
            if (!event.isStartElement())
                return false;
            StartElement startElement = event.asStartElement();
            String nameLocalPart = startElement.getName().getLocalPart();
            return "progress".equals(nameLocalPart) || "message".equals(nameLocalPart) || "element".equals(nameLocalPart)
                    || "transaction".equals(nameLocalPart);
        }
    };

    /**
     * unmarshal is called with the reader at a start event its filter accepted. It must move past
     * that element when it returns an object, because process() does not advance the reader
     * afterwards. Returning null lets the base context try the same event.
     */
    public interface ElementUnmarshaller {

        public EventFilter getFilter();

        public Object unmarshal(XMLEventReader xmlEventReader) throws XMLStreamException, TransformerException, JAXBException;
    }

    /**
     * Accepts an event when any of its filters does, stopping at the first match.
     */
    private class CompositeEventFilter implements EventFilter {
        private Iterable<EventFilter> _filters;

        public CompositeEventFilter(Iterable<EventFilter> filters) {
            this._filters = filters;
        }

        @Override
        public boolean accept(XMLEvent event) {
            for (EventFilter filter : _filters) {
                if (filter.accept(event))
                    return true;
            }
            return false;
        }
    }

    /**
     * <p/>
     * Create a new command response XML processor.
     * </p>
     *
     * @throws JAXBException if there is a problem creating the internal {@link JAXBContext JAXB context}
     * @throws TransformerException
     */
    public LogProcessor() throws JAXBException, TransformerException {
    }

    public LogProcessor(ElementUnmarshaller... unmarshallers) throws JAXBException, TransformerException {
        _unmarshallers = unmarshallers;
    }

    /**
     * Replaces any unmarshallers set before; subclass constructors call this.
     */
    protected void setUnmarshallers(ElementUnmarshaller... unmarshallers) {
        _unmarshallers = unmarshallers;
    }

    /**
     * <p/>
     * Process a command response XML file, delivering the parsed output to the 'callback' parameter.
     * </p>
     *
     * @param in the {@link InputStream input stream} to process
     * @throws Exception
     */
    public synchronized void process(InputStream in, final LogProcessorCallback callback) throws Exception {

        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLEventReader xmlEventReader = inputFactory.createXMLEventReader(in);
        // The composite is rebuilt on each call from the current unmarshallers.
        final CompositeEventFilter filter = createEventFilter(_unmarshallers);

        Unmarshaller um = _jaxbContext.createUnmarshaller();
        // A new Unmarshaller is created per call, and its listener captures this call's callback.
        um.setListener(new Unmarshaller.Listener() {

            @Override
            public void afterUnmarshal(Object target, Object parent) {
                if (parent instanceof Progress && target instanceof Checkpoint) {
                    Progress progress = (Progress) parent;
                    notifyCheckpointReceived(progress, (Checkpoint) target, callback);
                }
                // Element entries nested in a progress element are delivered as each one finishes.
                // The enclosing Progress itself goes to progressComplete once its own unmarshal
                // returns.
                if (parent instanceof Progress && target instanceof ElementSyncInfo) {
                    notifyCallback(callback, target);
                }
            }
        });

        // Skips the first event, which for a document stream is the start-document event.
        if (xmlEventReader.hasNext()) {
            xmlEventReader.next();
        }

        XMLEvent event;
        while (!Thread.currentThread().isInterrupted() && null != (event = xmlEventReader.peek())) {
            try {
                Object o = null;
                if (null != _unmarshallers) {
                    for (ElementUnmarshaller unmarshaller : _unmarshallers) {
                        if (unmarshaller.getFilter().accept(event)) {
                            // The first unmarshaller whose filter accepts the event handles it;
                            // later ones are not consulted.
                            o = unmarshaller.unmarshal(xmlEventReader);
                            break;
                        }
                    }
                }
                // The composite also contains the unmarshaller filters. So an element an
                // unmarshaller claimed but returned null for is still given to the base context,
                // which may fail on it with an UnmarshalException.
                if (null == o && filter.accept(event)) {
                    o = um.unmarshal(xmlEventReader);
                }
                if (null != o) {
                    notifyCallback(callback, o);
                } else if (xmlEventReader.hasNext()) {
                    xmlEventReader.next();
                }
            } catch (UnmarshalException e) {
                // corrupted elements are logged and skipped
                _sLogger.warn(e.getMessage(), e);
            }

        }
    }

    private CompositeEventFilter createEventFilter(ElementUnmarshaller... unmarshallers) {
        // Capacity is one base filter plus one per unmarshaller, with the base filter first.
        ArrayList<EventFilter> filters = new ArrayList<EventFilter>(1 + unmarshallers.length);
        filters.add(EVENT_FILTER);
        for (ElementUnmarshaller eventFilter : unmarshallers) {
            filters.add(eventFilter.getFilter());
        }
        CompositeEventFilter filter = new CompositeEventFilter(filters);
        return filter;
    }

    /**
     * Overloads of received are chosen by the static argument type, so each result is cast before
     * the call; anything unmatched goes to received(Object).
     */
    public void notifyCallback(LogProcessorCallback callback, Object o) {
        if (o instanceof Progress) {
            callback.progressComplete((Progress) o);
        } else if (o instanceof Message) {
            callback.received((Message) o);
        } else if (o instanceof Transaction) {
            callback.received((Transaction) o);
        } else if (o instanceof ElementSyncInfo) {
            // Locations starting with ".\" get a leading "\"
            ElementSyncInfo element = (ElementSyncInfo) o;
            // Example: the location ".\src\a.txt" becomes "\.\src\a.txt", and "src\a.txt" is left
            // unchanged. The location must be non-null here, because startsWith is called on it
            // directly.
            if (element.getLocation().startsWith(".\\"))
                element.setLocation("\\" + element.getLocation());
            callback.received(element);
        } else {
            callback.received(o);
        }
    }

    /**
     * Each callback is told in argument order; with no callbacks nothing happens.
     */
    public void notifyCheckpointReceived(Progress progress, Checkpoint checkpoint, LogProcessorCallback... callbacks) {
        for (LogProcessorCallback callback : callbacks) {
            callback.checkpointReceived(checkpoint, progress);
        }
    }
}
