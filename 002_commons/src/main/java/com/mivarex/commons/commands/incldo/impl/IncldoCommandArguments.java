/*
 * Holds the stream and directory element options for the incldo command, and builds its argument
 * list from whichever of them are set.
 */
package com.mivarex.commons.commands.incldo.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

public final class IncldoCommandArguments extends CommandArgumentsWithXmlOutputOption {

	private String stream;
	private String directoryElement;

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	/**
	 * Stream comes first and the element last: stream "dev" and element "src" give ["-s", "dev",
	 * "src"], and with neither set the list is empty.
	 */
	protected List<String> getCommandlineParamArrayWithFormatOutputOption() {
		List<String> res = new ArrayList<String>();
		if (null != stream) {
			res.add("-s");
			res.add(stream);
		}
		if (null != directoryElement) {
			res.add(directoryElement);
		}
		return res;
	}

	public void setDirectoryElement(String directoryElement) {
		this.directoryElement = directoryElement;
	}

}
