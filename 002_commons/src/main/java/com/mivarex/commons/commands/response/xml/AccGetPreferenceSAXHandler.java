package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects preference values and hands one MivaRexPreference to the callback when the AcResponse
 * root closes. It overrides the base handling, so progress and message tags are not reported here.
 */
public class AccGetPreferenceSAXHandler extends AccSAXHandler {

    public static final String ROOT_ELEMENT = "AcResponse";

    public static final String DIFF_IGNORE_WHITESPACE_CHANGES = "diffIgnoreWhitespaceChanges";

    public static final String DIFF_IGNORE_CASE = "diffIgnoreCase";

    public static final String DIFF_IGNORE_WHITESPACE = "diffIgnoreWhitespace";

    public static final String LAST_SAVED_WSPACE_PATH = "lastSavedWspacePath";

    private MivaRexPreference mivaRexPreference = null;

    public AccGetPreferenceSAXHandler() {
    }

    public AccGetPreferenceSAXHandler(Thread currentThread, LogProcessor processor, LogProcessorCallback callback) {
        super(currentThread, processor, callback);
    }

    /**
     * Notify a handler has find the start of an element.
     *
     * @param name       tag without namespace part (for <ns:test/> the name will be "test").
     * @param attributes attributes of tag.
     */
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        checkInterrupt();
        if (name.equalsIgnoreCase(ROOT_ELEMENT)) {
            // A fresh preference object for each root. Values are stored into it at their end
            // tags, so they must come inside the root.
            mivaRexPreference = new MivaRexPreference();
            return;
        }

        if (name.equalsIgnoreCase(DIFF_IGNORE_WHITESPACE_CHANGES) || name
                .equalsIgnoreCase(DIFF_IGNORE_WHITESPACE_CHANGES) || name.equalsIgnoreCase(DIFF_IGNORE_CASE) || name
                .equalsIgnoreCase(DIFF_IGNORE_WHITESPACE) || name.equalsIgnoreCase(LAST_SAVED_WSPACE_PATH)) {
            return;
        }
    }

    /**
     * @param name tag without namespace part (for <ns:test/> the name will be "test").
     */
    public void endElement(String uri, String localName, String name) throws SAXException {
        // The text buffer is read and then reset at every end tag, so each value is the text since
        // the previous end tag, trimmed.
        checkInterrupt();
        if (name.equalsIgnoreCase(ROOT_ELEMENT)) {
            callback.received(mivaRexPreference);
        } else if (name.equalsIgnoreCase(DIFF_IGNORE_WHITESPACE_CHANGES)) {
            // Boolean.valueOf yields true only for "true" in any case; any other text, including
            // empty, yields false.
            mivaRexPreference.setDiffIgnoreWhitespaceChanges(Boolean.valueOf(message.toString().trim()));
        } else if (name.equalsIgnoreCase(DIFF_IGNORE_CASE)) {
            mivaRexPreference.setDiffIgnoreCase(Boolean.valueOf(message.toString().trim()));
        } else if (name.equalsIgnoreCase(DIFF_IGNORE_WHITESPACE)) {
            mivaRexPreference.setDiffIgnoreWhitespace(Boolean.valueOf(message.toString().trim()));
        } else if (name.equalsIgnoreCase(LAST_SAVED_WSPACE_PATH)) {
            mivaRexPreference.setLastSavedWspacePath(message.toString().trim());
        }
        message = new StringBuffer();
    }

    /**
     * Receive notification of character data inside an element.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Unlike the base class, this keeps all text, not only message content, and does no
        // interrupt check here.
        message.append(new String(ch, start, length));
    }

}
