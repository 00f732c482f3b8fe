/*
 * Arguments for the merge-info run. The only option this class contributes is -Bo, and only after
 * showEachVersionForMerge(true) has been called. Otherwise building the list throws CommandError,
 * so the flag is effectively required.
 */
package com.mivarex.commons.commands.merge.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

public class MergeInfoCommandArguments extends CommandArgumentsWithXmlOutputOption {

    private boolean _showEachVersionForMerge;

    public void showEachVersionForMerge(boolean showEachVersion) {
        _showEachVersionForMerge = showEachVersion;
    }

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
        List<String> res = new ArrayList<String>();

        if (_showEachVersionForMerge) {
            res.add("-Bo");
            return res;
        } else {
            throw new CommandError("Mivarex merge command has invalid parameters");
        }

    }
}
