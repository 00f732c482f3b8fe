/*
 * Holds the info command's options and renders them as command-line arguments; the only option is
 * the version flag, which is off by default.
 */
package com.mivarex.commons.commands.info.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class InfoCommandArguments implements CommandArguments {
    boolean _showServerClientVersion; // -v

    public void setShowServerClientVersion(boolean showServerClientVersion) {
        _showServerClientVersion = showServerClientVersion;
    }

    @Override
    public String[] getCommandlineParamArray() {
        final List<String> res = new ArrayList<String>();

        if (_showServerClientVersion) {
            res.add("-v");
        }

        // With the flag unset this yields an empty array, never null.
        return res.toArray(new String[res.size()]);
    }

}
