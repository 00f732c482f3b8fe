/*
 * Collects wip options and turns them into command-line tokens. The setters only store values, and
 * the token list is built afresh on each call.
 */
package com.mivarex.commons.commands.wip.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class WIPCommandArguments extends CommandArgumentsWithXmlOutputOption {

	private boolean _allStreams;
	private boolean _belowTheStream;
	private boolean _aboveTheStream;
	private String _stream;
	private String _wsDir;

	public void setAllStreams(boolean allStreams) {
		_allStreams = allStreams;
	}

	public void setBelowTheStream(boolean belowTheStream) {
		_belowTheStream = belowTheStream;
	}

	public void setAboveTheStream(boolean aboveTheStream) {
		_aboveTheStream = aboveTheStream;
	}
	
	public String getStream() {
		return _stream;
	}

	public void setStream(String stream) {
		_stream = stream;
	}

	public void setWSDir(String workspaceDir) {
		_wsDir = workspaceDir;
	}

	/**
	 * Tokens always come out in the fixed order -s, -a, -d, -u, -L, whatever order the setters
	 * were called in. A null, empty or whitespace-only stream is skipped, but any non-null
	 * workspace dir, even an empty one, adds -L. Example: stream "dev", all streams on and dir
	 * "/w" give [-s, dev, -a, -L, /w].
	 */
	@Override 
	protected List<String> getCommandlineParamArrayWithFormatOutputOption() {
		List<String> res = new ArrayList<String>();

		if (StringUtils.isNotBlank(_stream)) {
			res.add("-s");
			res.add(_stream);
		}
		
		if (_allStreams) {
			res.add("-a");
		}

		if (_belowTheStream) {
			res.add("-d");
		}

		if (_aboveTheStream) {
			res.add("-u");
		}

		if (null != _wsDir) {
			res.add("-L");
			res.add(_wsDir);
		}
		return res;
	}
}
