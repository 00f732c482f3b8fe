package com.mivarex.commons.commands.info;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;

/**
 * A no-op base: results are ignored and errors go to the base adapter unless a subclass overrides
 * them.
 */
public class InfoCommandResultConsumerAdapter extends ErrorConsumerAdapter implements InfoCommandResultConsumer {

	public void consumeResult(WorkspaceFullInfo workspaceInfo) {

	}

	public void consumeError(SessionException e) {
		super.consumeError(e);
	}


}
