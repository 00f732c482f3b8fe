/*
 * Holds the stream name and the -d flag for lsrules and renders them as a list of command-line
 * arguments.
 */
package com.mivarex.commons.commands.lsrules.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains command arguments representation as well as utility method for concatenating them into string
 * array.
 */
public final class LsrulesCommandArguments extends CommandArgumentsWithXmlOutputOption {
    private String _stream;
    private boolean _displayRulesForStreamOrWsOnly;

    public void setStream(String stream) {
        _stream = stream;
    }

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
        List<String> res = new ArrayList<String>();
        if (StringUtils.isNotEmpty(_stream)) {
            res.add("-s");
            res.add(_stream);
        }
        if (_displayRulesForStreamOrWsOnly) {
            res.add("-d");
        }
        return res;
    }

    public void setDisplayRulesForStreamOrWsOnly(boolean displayRulesForStreamOrWsOnly) {
        this._displayRulesForStreamOrWsOnly = displayRulesForStreamOrWsOnly;
    }
}
