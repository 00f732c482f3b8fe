package com.mivarex.commons.commands.show.impl;

import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;

/**
 * Define all types to be supported with show command
 *
 */
public enum ShowType {
	/**
	 * The first value is the command-line type argument, the second the XML element name to parse,
	 * and the third the JAXB classes for that element.
	 */
	ACCUWORK("accuwork", "Element", new Class<?> [] {ShowElement.class}),
	DEPOTS("depots", "Element", new Class<?> [] {DepotElement.class}),
	GROUPS("groups", "Element", new Class<?> [] {ShowElement.class}),
	LOCKS("locks", "Element", new Class<?> [] {ShowElement.class}),
	MEMBERS("members", "Element", new Class<?> [] {ShowElement.class}),
	REFS("refs", "Element", new Class<?> [] {ShowElement.class}),
	SESSIONS("sessions", "Element", new Class<?> [] {ShowElement.class}),
	SLICES("slices", "Element", new Class<?> [] {ShowElement.class}),
	/**
	 * STREAMS alone parses a "stream" element rather than "Element".
	 */
	STREAMS("streams", "stream", new Class<?> [] {Stream.class}),
	TRIGGERS("triggers", "Element", new Class<?> [] {ShowElement.class}),
	USERS("users", "Element", new Class<?> [] {ShowElement.class}),
	WSPACES("wspaces", "Element", new Class<?> [] {WSShowElement.class});

	private String _showType;
	private Class<?>[] _jaxbContextClasses;
	private final String _elementName;

	ShowType(String showType, String elementName, Class<?>[] jaxbContextClasses){
		_showType = showType;
		_elementName = elementName;
		_jaxbContextClasses = jaxbContextClasses;
	}
	
	/**
	 * @return demonds for filling show command with type paramater.
	 */
	public String getShowType(){
		return _showType;
	}
	
	/**
	 * @return name of the XML element to be parsed from the output
	 */
	public String getElementName(){
		return _elementName;
	}
	
	/**
	 * 
	 * @return Class to be used in JAXB
	 */
	public Class<?>[] getJaxbContextClasses() {
		// Returns the enum's own array, so a caller that modifies it changes the classes for every
		// later command of this type.
		return _jaxbContextClasses;
	}
	
}
