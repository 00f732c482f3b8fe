/*
 * Lets the inherited process() also turn doc, queries, template, settings, lists, workflows and
 * workflowLinks entries into the configuration classes. It does this by registering one
 * ElementUnmarshaller, whose filter is consulted before the base filter. Routing of the results is
 * inherited, so they reach the callback through the base notifyCallback.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.response.xml.getconfig.Doc;
import com.mivarex.commons.commands.response.xml.getconfig.List;
import com.mivarex.commons.commands.response.xml.getconfig.Lists;
import com.mivarex.commons.commands.response.xml.getconfig.Queries;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.commons.commands.response.xml.getconfig.Template;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.WorkflowLinks;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.Workflows;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

public class ChangePackageLogProcessor extends LogProcessor {

	/**
	 * Built in a field initializer that can throw JAXBException, which is why the constructor
	 * declares it.
	 */
	private final JAXBContext _jaxbContext = JAXBContext.newInstance(Doc.class, Queries.class, Template.class, Setting.class, Lists.class, List.class,
			Workflows.class, WorkflowLinks.class);

	/**
	 * Each call gets a new Unmarshaller without a listener. It reads from the reader positioned at
	 * the accepted start element.
	 */
	private final class MyElementUnmarshaller implements ElementUnmarshaller {

		public EventFilter getFilter() {
			return EVENT_FILTER;
		}

		public Object unmarshal(XMLEventReader xmlEventReader) throws XMLStreamException, TransformerException, JAXBException {

			Unmarshaller um = _jaxbContext.createUnmarshaller();
			return um.unmarshal(xmlEventReader);
		}
	}

	/**
	 * Compares local names only. None of these names overlaps the base names (progress, message,
	 * element, transaction), so registering this filter leaves the base handling of those
	 * unchanged.
	 */
	private static final EventFilter EVENT_FILTER = new EventFilter() {

		@Override
		public boolean accept(XMLEvent event) {
			if (!event.isStartElement())
				return false;
			StartElement startElement = event.asStartElement();
			String nameLocalPart = startElement.getName().getLocalPart();
			return "doc".equals(nameLocalPart) || "queries".equals(nameLocalPart) || "template".equals(nameLocalPart) || "settings".equals(nameLocalPart)
					|| "lists".equals(nameLocalPart) || "workflows".equals(nameLocalPart) || "workflowLinks".equals(nameLocalPart);
		}
	};

	public ChangePackageLogProcessor() throws JAXBException, TransformerException {
		setUnmarshallers(new MyElementUnmarshaller());
	}

}
