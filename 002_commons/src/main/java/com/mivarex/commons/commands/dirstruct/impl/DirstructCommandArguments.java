/*
 * Builds the command-line arguments for the dirstruct command from four mutable fields: a stream
 * name, a workspace directory, an element and an exclude flag. Callers fill the fields through the
 * setters, then the inherited XML-output base class asks
 * getCommandlineParamArrayWithFormatOutputOption for the argument list.
 */
package com.mivarex.commons.commands.dirstruct.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * MivaRex dirstruct command arguments.
 * 
 */
public final class DirstructCommandArguments extends CommandArgumentsWithXmlOutputOption {

    private String  _wspaceDir;
    private String  _element;
    private String  _stream;
    private boolean _exludeElements;

    public String getElement() {
        return _element;
    }

    public void setElement(String element) {
        _element = element;
    }

    public void setWsDir(String wspaceDir) {
        _wspaceDir = wspaceDir;
    }

    public void setStream(String _stream) {
        this._stream = _stream;
    }

    public String getStream() {
        return _stream;
    }

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() {
        List<String> res = new ArrayList<String>();
        

        // A stream takes precedence: when one is set, only "-s <stream>" is emitted and the
        // exclude flag and workspace directory are ignored. For example, stream "dev" with
        // workspace "/w" gives ["-s", "dev", element].
        if (_stream != null) {
            res.add("-s");
            res.add(_stream);
        } else {
            if (_exludeElements) {
                res.add("-X");
            }

            if (_wspaceDir != null) {
                res.add("-L");
                res.add(_wspaceDir);
            }

        }
        
        // The element is always the last argument; with no element set, the literal backslash-dot
        // pattern is passed instead.
        if (_element != null) {
            res.add(_element);
        } 
        else {
        	res.add("\\.");
        }
        
        return res;
    }

    public void setExludeElements(boolean _exludeElements) {
        this._exludeElements = _exludeElements;
    }

    public boolean isExludeElements() {
        return _exludeElements;
    }

}
