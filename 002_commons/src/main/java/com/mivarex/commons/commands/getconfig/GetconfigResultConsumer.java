/*
 * Declares one callback for each kind of parsed getconfig response element, with error handling
 * inherited from ErrorConsumer.
 */
package com.mivarex.commons.commands.getconfig;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.getconfig.Doc;
import com.mivarex.commons.commands.response.xml.getconfig.Lists;
import com.mivarex.commons.commands.response.xml.getconfig.Queries;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.commons.commands.response.xml.getconfig.Template;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.WorkflowLinks;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.Workflows;

/**
 * Consumer for the 'getconfig' command response data
 */
public interface GetconfigResultConsumer extends ErrorConsumer {

	/**
	 * The command implementation calls at most one of these methods per parsed element, trying
	 * Doc, Queries, Template, Setting, Lists, Workflows and WorkflowLinks in that order.
	 */
	void consumeDoc(Doc doc);

	void consumeQueries(Queries queries);

	void consumeTemplate(Template template);

	void consumeSettings(Setting settings);

	void consumeLists(Lists lists);

	void consumeWorkflows(Workflows workflows);

	void consumeWorkflowLinks(WorkflowLinks workflowLinks);

}
