/*
 * Holds the files command options and turns the ones that are set into command-line flags,
 * alongside the XML output option handled by the superclass.
 */
package com.mivarex.commons.commands.files.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class FilesCommandArguments extends CommandArgumentsWithXmlOutputOption {

    private boolean _override;
    private boolean _excElement;
	private String _stream;
	private String _wsPath;

    public FilesCommandArguments() {
    }

    public void setOverride(final boolean override) {
        _override = override;
    }

    public void setExcludedElement(final boolean excElement) {
		_excElement = excElement;
	}
    
    public void setStream(final String stream) {
    	_stream = stream;
    }
    
    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
        final List<String> res = new ArrayList<String>();
        // isNotEmpty skips both a null and an empty stream, but wsPath below is added whenever it
        // is non-null, even if empty.
        if (StringUtils.isNotEmpty(_stream)) {
        	res.add("-s");
        	res.add(_stream);
        }
        if (_override) {
        	res.add("-O");
        }
        if (_excElement) {
        	res.add("-X");
        }
        if (_wsPath != null) {
        	res.add("-L");
        	res.add(_wsPath);
        }
        return res;
    }

	public void setWSPath(String _wsPath) {
		this._wsPath = _wsPath;
	}

	public String getWSPath() {
		return _wsPath;
	}
}
