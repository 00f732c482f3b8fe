/*
 * Holds the login flags and renders them as command-line arguments. The setters only record
 * values, and getCommandlineParamArray reads them on each call, so the order of setter calls does
 * not matter.
 */
package com.mivarex.commons.commands.login.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains command arguments representation as well as utility method for concatenating them into string
 * array.
 */
public final class LoginCommandArguments implements CommandArguments {
    private boolean _withAuthToken;

    private boolean _withLogout = false;

    private String toServer = null;

    public void setWithAuthToken(boolean withAuthToken) {
        _withAuthToken = withAuthToken;
    }

    public void setWithLogout(boolean withLogout) {
        this._withLogout = withLogout;
    }

    /**
     * Order is fixed: -G, then -n unless logout was requested, then -A if a token is wanted, then
     * -H and the server when one is set. Example: token on, logout off, server "s1" gives [-G, -n,
     * -A, -H, s1]; all defaults give [-G, -n].
     */
    public String[] getCommandlineParamArray() {
        List<String> res = new ArrayList<String>(2);
        res.add("-G");
        if (!_withLogout) {
            res.add("-n");
        }

        if (_withAuthToken) {
            res.add("-A");
        }
        if (toServer != null) {
            res.add("-H");
            res.add(toServer);
        }
        return res.toArray(new String[res.size()]);
    }

    public String getToServer() {
        return toServer;
    }

    public void setToServer(String toServer) {
        this.toServer = toServer;
    }
}
