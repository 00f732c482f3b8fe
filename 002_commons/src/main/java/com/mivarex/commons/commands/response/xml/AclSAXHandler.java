/*
 * Turns a SAX stream of element records into ACLElement objects, each holding a list of ACE
 * entries, and passes each finished record to the inherited callback. An element start tag opens a
 * record and an ace start tag opens an entry. The ace end tag adds that entry to the open record's
 * EACL, and the element end tag hands the record over and clears it. An ace tag must therefore sit
 * inside an element tag. Tag names are matched case-insensitively on qName only.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.eacl.ACE;
import com.mivarex.commons.commands.eacl.ACEType;
import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AclSAXHandler extends AccSAXHandler {
	
	public static final String ELEMENT_ID				= "eid";
	public static final String ELEMENT_NAME				= "element";
	public static final String ELEMENT_NAME_VALUE		= "name";
	
	public static final String EACL_ELEMENT				= "eacl";
	
	
	// ACE Element
	public static final String ACE_ELEMENT				= "ace";
	
	public static final String PRINCIPAL_ATTRIBUTE		= "principal";
	public static final String PRIVILEGE_ATTRIBUTE		= "privilege";

	
	/**
	 * Record being built between an element start and end tag; null outside one.
	 */
	private ACLElement aclElement = null;
	private ACE ace = null;
	
	public AclSAXHandler() {		
	}
	
	public AclSAXHandler(Thread currentThread, LogProcessor logProcessor, LogProcessorCallback callback) {
		super(currentThread, logProcessor, callback);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// check for thread interruption
		checkInterrupt();
		
		if (qName.equalsIgnoreCase(ELEMENT_NAME))
		{
			aclElement = new ACLElement();
			// Long.valueOf throws NumberFormatException if eid is absent or not a decimal number,
			// which stops the parse at this tag.
			aclElement.setId(Long.valueOf(atts.getValue(ELEMENT_ID)));
			aclElement.setName(atts.getValue(ELEMENT_NAME_VALUE));
		}
		else if (qName.equalsIgnoreCase(ELEMENT_NAME_VALUE))
		{
			// nothing to do; the name is taken from the element's attribute
		}
		else if (qName.equalsIgnoreCase(EACL_ELEMENT))
		{
			// do nothing
		}
		else if (qName.equalsIgnoreCase(ACE_ELEMENT))
		{
			ace = new ACE();
			String principalName = atts.getValue(PRINCIPAL_ATTRIBUTE);
			ace.setAcePrincipalName(principalName); 
			

			ace.setAceType(ACEType.parseFromMivarexName(atts.getValue(PRIVILEGE_ATTRIBUTE)));
		}	
	}	
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// check for thread interruption
		checkInterrupt();
		
		if (qName.equalsIgnoreCase(ELEMENT_NAME)){
			callback.received(aclElement);
			aclElement = null;
		}
		else if (qName.equalsIgnoreCase(ACE_ELEMENT)){
			// Relies on an enclosing element tag having set aclElement; an ace outside one gives a
			// NullPointerException here.
			aclElement.getEACL().add(ace);
			ace = null;
		}
		
		// Every closing tag, matched or not, starts a fresh text buffer.
		message = new StringBuffer();
	}

	@Override
	public void characters(char[] data, int start, int stop)
			throws SAXException {
		message.append(new String(data, start, stop));
	}
}
