package com.mivarex.commons.commands.getconfig;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.getconfig.Doc;
import com.mivarex.commons.commands.response.xml.getconfig.Lists;
import com.mivarex.commons.commands.response.xml.getconfig.Queries;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.commons.commands.response.xml.getconfig.Template;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.WorkflowLinks;
import com.mivarex.commons.commands.response.xml.getconfig.workflow.Workflows;

/**
 * Adapter class for {@link GetconfigResultConsumer}
 */
public class GetconfigResultConsumerAdapter extends ErrorConsumerAdapter implements GetconfigResultConsumer {

	/**
	 * Every result callback is a no-op, so subclasses override only the callbacks they need.
	 */
	public GetconfigResultConsumerAdapter() {

	}

	/**
	 * The given consumer is handed to ErrorConsumerAdapter unchanged.
	 */
	public GetconfigResultConsumerAdapter(ErrorConsumer errorConsumer) {
		super(errorConsumer);
	}

	@Override
	public void consumeDoc(Doc doc) {
	}

	@Override
	public void consumeQueries(Queries queries) {
	}

	@Override
	public void consumeTemplate(Template template) {
	}

	@Override
	public void consumeSettings(Setting settings) {
	}

	@Override
	public void consumeLists(Lists lists) {
	}

	/**
	 * Passes errors on to the inherited consumeError, so a consumer given to the constructor
	 * receives them.
	 */
	@Override
	public void consumeError(SessionException cause) {
		super.consumeError(cause);
	}

	@Override
	public void consumeWorkflows(Workflows workflows) {
	}

	@Override
	public void consumeWorkflowLinks(WorkflowLinks workflowLinks) {
	}
}
