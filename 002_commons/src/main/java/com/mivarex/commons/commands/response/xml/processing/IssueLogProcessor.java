/*
 * Turns "issue" and "issueConflict" log entries into Issue and IssueConflict objects by running
 * each entry through an XSL stylesheet before JAXB binding. The constructor loads the stylesheet
 * from the classpath and registers an ElementUnmarshaller. That unmarshaller serializes the entry
 * to bytes, transforms the bytes into a JAXBResult, and lets the inherited process() use the
 * result for those two names. notifyCallback sends the two issue types to their callback overloads
 * and leaves all other types to the base routing.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.issue.Issue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javanet.staxutils.StAXSource;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.util.JAXBResult;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class IssueLogProcessor extends LogProcessor {

    /**
     * Covers only Issue and IssueConflict, so the stylesheet's output must have one of their root
     * elements.
     */
    private final JAXBContext _jaxbContext = JAXBContext.newInstance(Issue.class, IssueConflict.class);

    /**
     * Accepts only start elements whose local name is issue or issueConflict; the namespace is
     * ignored.
     */
    private static final EventFilter EVENT_FILTER = new EventFilter() {

        public boolean accept(XMLEvent event) {
            if (!event.isStartElement())
                return false;
            StartElement startElement = event.asStartElement();
            String nameLocalPart = startElement.getName().getLocalPart();
            return "issue".equals(nameLocalPart) || "issueConflict".equals(nameLocalPart);
        }
    };

    public IssueLogProcessor() throws JAXBException, TransformerException {
        TransformerFactory tf = TransformerFactory.newInstance();
        final Transformer elementTransformer;
        // The path is absolute on the classpath. Try-with-resources closes the stream once the
        // stylesheet has been compiled, and an IOException from closing becomes an
        // IllegalStateException.
        try (InputStream xsl = getClass().getResourceAsStream("/IssuesWithNamedElements.xsl")) {
            // Compiled once and reused for every entry this instance processes.
            elementTransformer = tf.newTransformer(new StreamSource(xsl));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        setUnmarshallers(new ElementUnmarshaller() {

            @Override
            public EventFilter getFilter() {
                return EVENT_FILTER;
            }

            public Object unmarshal(XMLEventReader xmlEventReader) throws XMLStreamException, TransformerException,
                    JAXBException {
                try {
                    // newTransformer() with no stylesheet is an identity transform, copying the
                    // entry's events unchanged into the byte buffer.
                    Transformer serializer = tf.newTransformer();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The entry is serialized first because the stylesheet then reads it as a
                    // StreamSource built from these bytes.
                    serializer.transform(new StAXSource(xmlEventReader), new StreamResult(out));

                    // The transformation writes directly into a JAXBResult, which binds the output
                    // to objects of this processor's context.
                    JAXBResult result = new JAXBResult(_jaxbContext);
                    elementTransformer.transform(new StreamSource(new ByteArrayInputStream(out.toByteArray())), result);

                    return result.getResult();
                } catch (TransformerConfigurationException e) {
                    throw new IllegalStateException(e);
                } catch (TransformerFactoryConfigurationError e) {
                    throw new IllegalStateException(e);
                } catch (TransformerException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void run(final Thread owner, InputStream in, final LogProcessorCallback callback) throws JAXBException,
            XMLStreamException, TransformerException {
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // Turning off external entities keeps entity references in the log from being resolved
        // against outside resources.
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        XMLEventReader xmlEventReader = inputFactory.createXMLEventReader(in);
        XMLEventReader filteredXmlEventReader = inputFactory.createFilteredReader(xmlEventReader, EVENT_FILTER);

        Unmarshaller um = _jaxbContext.createUnmarshaller();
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
        // The owner thread's interrupt flag is checked here, not the calling thread's; the loop
        // also stops when the filtered peek returns null.
        while (!owner.isInterrupted() && null != (event = filteredXmlEventReader.peek())) {
            Object o = null;
            if (event.asStartElement().getName().getLocalPart().equals("issue")) {
            }
            notifyCallback(callback, o);
        }
    }

    @Override
    public void notifyCallback(LogProcessorCallback callback, Object o) {
        // Issue and IssueConflict go to their own overloads; any other type (progress, message,
        // transaction, element) takes the base routing.
        if (o instanceof Issue) {
            callback.received((Issue) o);
        } else if (o instanceof IssueConflict) {
            callback.received((IssueConflict) o);
        } else {
            // The base routing also applies the location prefix for ElementSyncInfo and sends
            // unmatched objects to received(Object).
            super.notifyCallback(callback, o);
        }
    }

    // Root element type for "issueConflict" entries; carries no content
    @XmlRootElement(name = "issueConflict")
    @XmlAccessorType(XmlAccessType.NONE)
    public static class IssueConflict {
    }
}
