/*
 * Holds the stream and the rule to clear and renders them as command-line parameters; for example,
 * stream S and rule R give [-s, S, R].
 */
package com.mivarex.commons.commands.clear.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class ClearCommandArguments extends CommandArgumentsWithXmlOutputOption {
    private String _stream;
    private String _existingRuleToBeCleared;

    public void setStream(String stream) {
        _stream = stream;
    }

    public void setExistingRuleToBeCleared(String existingRuleToBeCleared) {
        this._existingRuleToBeCleared = existingRuleToBeCleared;
    }

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
        List<String> res = new ArrayList<String>();

        // isNotEmpty skips the -s option for both null and empty streams.
        if (StringUtils.isNotEmpty(_stream)) {
            res.add("-s");
            res.add(_stream);
        }

        // The rule is required: a null or empty rule throws IllegalArgumentException, not the
        // declared CommandError.
        if (StringUtils.isNotEmpty(_existingRuleToBeCleared)) {
            res.add(_existingRuleToBeCleared);
        } else {
            throw new IllegalArgumentException("No rule set for clearing!");
        }

        return res;
    }
}
