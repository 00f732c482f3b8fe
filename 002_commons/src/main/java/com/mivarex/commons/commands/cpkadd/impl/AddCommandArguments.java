/*
 * Holds options for the add command; getCommandlineParams contributes only the issues, as -I
 * followed by the issues joined with spaces.
 */
package com.mivarex.commons.commands.cpkadd.impl;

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

/**
 * Command arguments for Add command 
 * 
 *
 */
public final class AddCommandArguments extends BasicCommandArguments {
    /**
     * The logger is named after CommandExecutor, so these debug lines appear under that class's
     * logging category.
     */
    private Logger _sLogger = LoggerFactory.getLogger(CommandExecutor.class);	
	private boolean _addAllExternalElements;
    private Set<String> _issues;
	private boolean _showProgress;
	/**
	 * getElementTypes returns this set directly, so callers change it in place.
	 */
	private Set<ElementType> _elementTypes = new HashSet<ElementType>();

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
     * The argument is a HashSet, so duplicates are already merged and the order of the joined
     * issues is unspecified.
     */
    public void setIssues(HashSet<String> issues){
        _issues = issues;
    }
	
    @Override
    protected List<String> getCommandlineParams() {
        List<String> res = new ArrayList<String>();

        // For example, issues {A, B} add -I and "A B" as two parameters; a null or empty set adds
        // nothing.
        if (null != _issues && !_issues.isEmpty()) {
            res.add("-I");
            res.add(StringUtils.join(_issues.iterator(), ' '));
        }

        _sLogger.debug("_issues..." + _issues);
        _sLogger.debug("res..." + res);

        return res;
    }
}
