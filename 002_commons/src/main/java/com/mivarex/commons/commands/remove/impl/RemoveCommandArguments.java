/*
 * Holds the workspace for a remove run and turns it into arguments.
 */
package com.mivarex.commons.commands.remove.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class RemoveCommandArguments implements CommandArguments {

	private String workspaceName;

	public void setWorkspacePath(String workspacePath) {
		workspaceName = workspacePath;
	}

	/**
	 * @return the workspaceName
	 */
	public String getWorkspaceName() {
		return workspaceName;
	}

	/**
	 * Gives "wspace" followed by the name when a workspace is set, else an empty array; for "ws1"
	 * the result is {"wspace", "ws1"}.
	 */
	public String[] getCommandlineParamArray() {
		List<String> res = new ArrayList<String>(2);
		if (null != workspaceName) {
			res.add("wspace");
			res.add(workspaceName);
		}
		return res.toArray(new String[res.size()]);
	}
}
