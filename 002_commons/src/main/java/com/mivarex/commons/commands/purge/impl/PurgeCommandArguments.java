package com.mivarex.commons.commands.purge.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

final class PurgeCommandArguments extends BasicCommandArguments {
	private String[] _issues;
	private String _stream;
	/**
	 * Boxed so that null means "not set"; an id of 0 is still passed on.
	 */
	private Long _id;
	private File _workspacePath;
	/**
	 * Defaults to an empty array so getElements does not return null unless null is set
	 * explicitly.
	 */
	private String[] _elements=new String[0];
	
	/**
	 * @param issues the issues to set
	 */
	public void setIssues(String[] issues) {
		_issues = issues;
	}
	/**
	 * @param stream the stream to set
	 */
	public void setStream(String stream) {
		_stream = stream;
	}
	
	/**
	 * @param id the element id to set
	 */
	public void setElementId(Long id) {
		_id = id;
	}
	
	/**
	 * @param workspacePath the workspacePath to set
	 */
	public void setWorkspacePath(File workspacePath) {
		_workspacePath = workspacePath;
	}
	
	/**
	 * @param elements the elements to set
	 * @see com.mivarex.commons.commands.impl.BasicCommandArguments#setElements(java.lang.String[])
	 */
	@Override
	public void setElements(String... elements) {
		_elements = elements;
	}
	/**
	 * @return the _elements
	 */
	@Override
	public String[]	getElements() {
		return _elements;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.commons.commands.impl.CommandArguments#getCommandlineParams()
	 */
	@Override
	public List<String> getCommandlineParams() {
		// Options appear in a fixed order (-L, -s, -I, -e), and each one only when its value is
		// set.
		List<String> res=new ArrayList<String>();
		if (null!=_workspacePath) {
			res.add("-L");
			res.add(_workspacePath.getPath());
		}
		if (null!=_stream) {
			res.add("-s");
			res.add(_stream);
		}
		if (null!=_issues) {
			res.add("-I");
			// All issues go into one space-separated argument, e.g. {"12","15"} gives "-I" "12
			// 15"; an empty array gives "-I" "".
			res.add(StringUtils.join(_issues, ' '));
		}
		if (null!=_id) {
			res.add("-e");
			res.add(_id.toString());
		}
		return res;
	}
}
