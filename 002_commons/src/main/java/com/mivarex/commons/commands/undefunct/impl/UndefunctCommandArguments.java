/*
 * Holds undefunct-specific arguments on top of the basic ones and turns an element id into
 * command-line flags.
 */
package com.mivarex.commons.commands.undefunct.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * Undefunct command arguments
 */

public class UndefunctCommandArguments extends BasicCommandArguments {

    private Long _elementId;
    private String[] _elements = {};

    public void setElementId(Long elementId) {
        _elementId = elementId;
    }

    @Override
    public String[] getElements() {
        return _elements;
    }

    /** {@inheritDoc} */
    @Override
    public void setElements(String... elements) {
        _elements = elements;
    }

    @Override
    public List<String> getCommandlineParams() {
        List<String> res = new ArrayList<String>(2);

        // With an id of 7 the list is -e, 7 and the stored elements become null, so a later
        // getElements returns null; with no id the list is empty.
        if (null != _elementId) {
            res.add("-e");
            res.add(_elementId.toString());
            _elements = null;
        }

        return res;
    }

}
