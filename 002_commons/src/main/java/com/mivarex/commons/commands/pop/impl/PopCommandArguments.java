/*
 * Collects pop command options and renders them as command-line flags. Elements are stored
 * separately and exposed through getElements rather than added to the flag list here.
 */
package com.mivarex.commons.commands.pop.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

public final class PopCommandArguments extends CommandArgumentsWithXmlOutputOption{
    private String _location;
    private boolean _override;
    private boolean _recurse;
    private String _version;
    private boolean _progress;
    /**
     * Starts as an empty array, so getElements returns no null before setElements is called.
     */
    private String [] _elements = new String [0];

    public void setLocation(String path) {
        this._location = path;
    }

    public void setOverride(boolean override) {
        this._override = override;
    }

    public void setRcurse(boolean recurse) {
        this._recurse = recurse;
    }

    public void setVersion(String version) {
        this._version = version;
    }

    public void setShowProgress(boolean progress) {
        _progress = progress;
    }

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
        List<String> res = new ArrayList<String>();
        if(_override) {
            res.add("-O");
        }
        if(_recurse) {
            res.add("-R");
        }
        // Version and location are all-or-nothing. If exactly one is set, a CommandError is
        // thrown; if both are set, -v <version> -L <location> is added; if neither is set, nothing
        // is added. For example, override, version "3", location "/ws" and progress give -O -v 3
        // -L /ws -Z.
        if((null != _version) && (null == _location) || (null == _version) && (null != _location)) {
            throw new CommandError("The version and location options must be used together");
        } else if ((null != _version) && (null != _location)) {
            res.add("-v");
            res.add(_version);
            res.add("-L");
            res.add(_location);
        }
        if(_progress) {
            res.add("-Z");
        }
        return res;
    }

	@Override
	public void setElements(String... elements) {
		_elements = elements;
	}

	@Override
	public String[] getElements() {
		return _elements;
	}
}
