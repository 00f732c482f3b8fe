/*
 * Holds the cpkremove options that RemoveCommandImpl's fluent methods fill in;
 * getCommandlineParams turns the issue set into parameters for the base arguments class.
 */
package com.mivarex.commons.commands.cpkremove.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;
import com.mivarex.commons.commands.impl.CommandExecutor;
import com.mivarex.commons.commands.response.xml.ElementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RemoveCommandArguments extends BasicCommandArguments {

	private Logger _sLogger = LoggerFactory.getLogger(CommandExecutor.class);
	private boolean _addAllExternalElements;
	private Set<String> _issues;
	private boolean _showProgress;
	private Set<ElementType> _elementTypes;

	public RemoveCommandArguments() {
		_elementTypes = new HashSet<ElementType>();
	}

	public Set<ElementType> getElementTypes() {
		return _elementTypes;
	}

	public void setAddAllExternalElements(boolean addAllExternalElements) {
		_addAllExternalElements = addAllExternalElements;
	}

	public void setShowProgress(boolean showProgress) {
		_showProgress = showProgress;
	}

	/**
	 * Stores the given set as it is; RemoveCommandImpl.forIssues always passes a new HashSet, so
	 * duplicate issue ids are already collapsed.
	 */
	public void setIssues(HashSet<String> issues) {
		_issues = issues;
	}

	@Override
	protected List<String> getCommandlineParams() {
		List<String> res = new ArrayList<String>();

		// issues are passed as a single space-separated argument
		if (null != _issues && !_issues.isEmpty()) {
			res.add("-I");
			// Joined in HashSet iteration order, which need not match the order given to
			// forIssues: issues {"12", "7"} give the single argument "12 7" or "7 12".
			res.add(StringUtils.join(_issues.iterator(), ' '));
		}
		// With null or empty issues no -I option is added and the list comes back empty.
		return res;
	}
}
