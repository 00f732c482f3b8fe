/*
 * Turns the cat settings into command-line arguments, adding the version and depot as flags when
 * they are present and naming the element by ID or by name.
 */
package com.mivarex.commons.commands.cat.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArguments;
import com.mivarex.commons.commands.response.xml.Version;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatCommandArguments implements CommandArguments {
	private final static Logger _sLogger = LoggerFactory.getLogger(CatCommandArguments.class);
	
	private Version _version;
	private String _depot;
	private String _element;
	private Long _elementID;

	public void setVersion(Version version) {
		_version = version;
	}

	public void setDepot(String depot) {
		_depot = depot;
	}

	public void setElement(String element) {
		_element = element;
	}

	public void setElementID(Long elementID) {
		_elementID = elementID;
	}

	/**
	 * For example, a version, depot "d" and ID 5 give [-v, the version's value, -p, d, -e, 5]; a
	 * null, empty or whitespace-only depot is left out entirely.
	 */
	public String[] getCommandlineParamArray() {
		List<String> res = new ArrayList<String>();

		if (null != _version) {
			res.add("-v");
			res.add(_version.getValue());
		}

		if (StringUtils.isNotBlank(_depot)) {
			res.add("-p");
			res.add(_depot);
		}

		// An ID takes precedence over a name: when both are set, a warning is logged and only -e
		// with the ID is emitted; a name alone becomes a bare trailing argument; with neither,
		// CommandError is thrown.
		if (null != _elementID) {
			if (StringUtils.isNotBlank(_element)) {
				_sLogger.warn("Both elementID and element were specified");
			}
			res.add("-e");
			res.add(_elementID.toString());
		} else if (StringUtils.isNotBlank(_element)) {
			res.add(_element);
		} else {
			throw new CommandError("Either elementID or element must be specified for the 'cat' command");
		}

		return res.toArray(new String[res.size()]);
	}

}
