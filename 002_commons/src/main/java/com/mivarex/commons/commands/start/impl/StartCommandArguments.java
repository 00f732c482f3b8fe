package com.mivarex.commons.commands.start.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for holding the command arguments for the start Command.
 */
public final class StartCommandArguments implements CommandArguments {
    /**
     * The name of the alternate client directory to cd to.
     */
    private String _c;
    /**
     * The name of the workspace.
     */
    private String _wspaceName;

    /**
     * The options always come in the same order: "-c dir" first, then "-r workspace". Each pair is
     * left out only when its value is null. Example: c="/ws" with no workspace gives ["-c",
     * "/ws"].
     */
    @Override
    public String[] getCommandlineParamArray() {
        List<String> res = new ArrayList<String>();

        // An empty string is still passed as "-c"; only null leaves the option out.
        if (null != _c) {
            res.add("-c");
            res.add(_c);
        }
        if (null != _wspaceName) {
            res.add("-r");
            res.add(_wspaceName);
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     *  Set the alternate client directory to cd to after starting mivarex.
     *
     * @param c Directory to cd to.
     */
    public void setC(String c) {
        _c = c;
    }

    /**
     * Set the name of the workspace.
     *
     * @param wspaceName Workspace that the command is based on.
     */
    public void setWSName(String wspaceName) {
        _wspaceName = wspaceName;
    }
}
