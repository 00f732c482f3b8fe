/*
 * Turns an optional task id into the kill command's arguments: "-t" followed by the id when it is
 * set, or an empty array when the id is null.
 */
package com.mivarex.commons.commands.kill.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class KillCommandArguments implements CommandArguments{
	
	private String taskId;

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public String[] getCommandlineParamArray() {
		List<String> res = new ArrayList<String>();
		if(null != taskId){
			res.add("-t");
			res.add(taskId);
		}
		return res.toArray(new String[res.size()]);
	}

}
