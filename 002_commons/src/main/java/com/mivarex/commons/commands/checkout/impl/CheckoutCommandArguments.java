/*
 * Holds the optional version for a checkout and renders it as command-line parameters for the base
 * argument class.
 */
package com.mivarex.commons.commands.checkout.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @see com.mivarex.commons.commands.checkout.impl.CheckoutCommandImpl
  *
 */
public final class CheckoutCommandArguments extends BasicCommandArguments {
    private String _version;

    public void setVersion(String version) {
        _version = version;
    }

    @Override
    protected List<String> getCommandlineParams() {
        List<String> res = new ArrayList<String>();
        // A null version yields an empty list, so no -v flag is emitted.
        if (null != _version) {
            res.add("-v");
            res.add(_version);
        }
        return res;
    }
}
