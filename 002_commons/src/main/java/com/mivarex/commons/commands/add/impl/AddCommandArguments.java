/*
 * Holds the add-specific flags and element-type filter and turns them into command-line switches
 * that are added to the base arguments. Flags start false and the type set starts empty, so a
 * fresh instance adds no switches.
 */
package com.mivarex.commons.commands.add.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;
import com.mivarex.commons.commands.response.xml.ElementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AddCommandArguments extends BasicCommandArguments {
	
	private boolean _addAllExternalElements;
	private boolean _showProgress;
	private boolean _recursive;
	private Set<ElementType> _elementTypes = new HashSet<ElementType>();

	/**
	 * Returns the live set, not a copy; AddCommandImpl clears and refills it directly to change
	 * the filter.
	 */
	public Set<ElementType> getElementTypes() {
		return _elementTypes;
	}
	
	public void setAddAllExternalElements(boolean addAllExternalElements) {
		_addAllExternalElements = addAllExternalElements;
	}
	
	public void setShowProgress(boolean showProgress) {
		_showProgress = showProgress;
	}

	public void setRecursive(boolean recursive) {
		_recursive = recursive;
	}


	
	/**
	 * Emits switches in a fixed order: -Z, then -E with its list, then -x, then -R. For example,
	 * progress plus recursion with no types gives [-Z, -R].
	 */
	protected List<String> getCommandlineParams() {
		List<String> res = new ArrayList<String>();
	
		if (_showProgress) {
			res.add("-Z");
		}
		
		if (_elementTypes.size() > 0) {
			res.add("-E");
			Iterator<ElementType> iter = _elementTypes.iterator();
			// The capacity is only a starting hint; the builder grows as names are appended.
			StringBuilder builder = new StringBuilder(_elementTypes.size() + 1);
			while (iter.hasNext()) {
				builder.append(iter.next().getMivarexName());
				// A comma goes only between names, so two types give "a,b" with no trailing comma;
				// the order follows HashSet iteration, which is not fixed.
				if (iter.hasNext()) {
					builder.append(",");
				}
			}
			res.add(builder.toString());
		}

		if (_addAllExternalElements) {
			res.add("-x");
		}

		if (_recursive) {
			res.add("-R");
		}

		return res;
	}
	
}
