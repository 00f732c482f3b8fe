/*
 * Single shared factory for the XML command variants; every call returns a new command bound to
 * the builder's process executor.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.xml.impl.SimpleXMLCommandImpl;
import com.mivarex.commons.commands.xml.impl.TaskXMLCommandImpl;
import com.mivarex.commons.commands.xml.impl.XMLCommandImpl;

public class XMLCommandBuilder extends AbstractBuilder {

	private static XMLCommandBuilder _instance;
	
	public static synchronized XMLCommandBuilder getInstance() {
		if (null == _instance) _instance = new XMLCommandBuilder();
		return _instance;
	}

	/**
	 * Package-private, so outside code goes through getInstance.
	 */
	XMLCommandBuilder() { }
	
	/**
	 * newCommand, newIssueTypeCommand and newIssueHistoryCommand all build an XMLCommandImpl and
	 * differ only in the declared consumer type.
	 */
	public XMLCommand<IssueXMLResultConsumer> newCommand() {
		return new XMLCommandImpl(getProcessExecutor());
	}
	
	public XMLCommand<IssueXMLResultConsumer> newIssueTypeCommand() {
		return new XMLCommandImpl(getProcessExecutor());
	}

	/**
	 * The task and simple variants use their own implementations, typed for their own consumer
	 * interfaces.
	 */
	public XMLCommand<TaskXMLResultConsumer> newTaskXmlCommand() {
		return new TaskXMLCommandImpl(getProcessExecutor());
	}

	public XMLCommand<? extends IssueXMLResultConsumer> newIssueHistoryCommand() {
		return new XMLCommandImpl(getProcessExecutor());
	}
	
	public XMLCommand<SimpleXMLResultConsumer> newSimpleXmlCommand() {
		return new SimpleXMLCommandImpl(getProcessExecutor());
	}
}
