package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a rule listing. Each element tag becomes a RuleElement built from its attributes, and the
 * rules are gathered in document order. The whole list goes to the callback once, when the
 * AcResponse root closes. The start and end handlers replace the base ones without calling them,
 * so this response produces no progress, message or TaskId notifications.
 */
public class AccLsrulesSAXHandler extends AccSAXHandler {

    public static final String ROOT_ELEMENT = "AcResponse";

    public static final String ELEMENT_NAME = "element";

    public static final String KIND_OF_RULE_VALUE = "kind";

    public static final String SET_IN_STREAM_VALUE = "setInStream";

    public static final String OPTIONS_VALUE = "options";

    private List<RuleElement> listOfRules;

    private RuleElement ruleElement;

    public AccLsrulesSAXHandler() {
    }

    public AccLsrulesSAXHandler(Thread currentThread, LogProcessor processor, LogProcessorCallback callback) {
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
        if (name.equalsIgnoreCase(ELEMENT_NAME)) {
            // The list is created lazily on the first rule, so a response with no element tags
            // hands null, not an empty list, to the callback.
            if (listOfRules == null) {
                listOfRules = new ArrayList<RuleElement>();
            }

            ruleElement = new RuleElement();

            ruleElement.setKind(attributes.getValue(KIND_OF_RULE_VALUE));
            ruleElement.setElemType(attributes.getValue(ELEMENT_TYPE_VALUE));
            // Only a dir value of yes, in any letter case, gives true; a missing or any other
            // value gives false.
            ruleElement.setDir("yes".equalsIgnoreCase(attributes.getValue(DIR_VALUE)) ? true : false);
            ruleElement.setLocation(attributes.getValue(LOCATION_VALUE));
            ruleElement.setSetInStream(attributes.getValue(SET_IN_STREAM_VALUE));
            // The options attribute must be present and numeric; otherwise parseInt throws
            // NumberFormatException and parsing stops.
            ruleElement.setOptions(Integer.parseInt(attributes.getValue(OPTIONS_VALUE)));
        }
    }

    /**
     * @param name tag without namespace part (for <ns:test/> the name will be "test").
     */
    public void endElement(String uri, String localName, String name) throws SAXException {
        checkInterrupt();

        if (name.equalsIgnoreCase(ELEMENT_NAME)) {
            listOfRules.add(ruleElement);
            ruleElement = null;
        } else if (name.equalsIgnoreCase(ROOT_ELEMENT)) {
            callback.received(listOfRules);
        }

        // This handler reads no text content, so resetting the buffer after every end tag keeps it
        // from growing across rules.
        message = new StringBuffer();
    }
}
