/*
 * Receives workspace information from an info command; errors come through the inherited error
 * callback.
 */
package com.mivarex.commons.commands.info;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.ErrorConsumer;

public interface InfoCommandResultConsumer extends ErrorConsumer {

	void consumeResult(WorkspaceFullInfo workspaceInfo);

}
