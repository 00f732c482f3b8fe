/*
 * Holds the option flags and type filter for a keep run and turns them into command-line tokens in
 * a fixed order: -Z, -m, -n, -E with its list, then -R.
 */
package com.mivarex.commons.commands.keep.impl;

import com.mivarex.commons.commands.impl.BasicCommandArguments;
import com.mivarex.commons.commands.response.xml.MivarexType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class KeepCommandArguments extends BasicCommandArguments {

    private boolean _keepModified;

    private boolean _keepModifiedNotInDefGroup;

    private boolean _recursive = false;

    private boolean _showProgress;

    /**
     * This is the type filter; an empty set means no -E token is emitted.
     */
    private Set<MivarexType> _elementTypes = new HashSet<MivarexType>();

    /**
     * Returns the live set rather than a copy, so callers such as limitToElementTypes change the
     * filter in place.
     */
    public Set<MivarexType> getElementTypes() {
        return _elementTypes;
    }

    public void setKeepModified(boolean keepModified) {
        _keepModified = keepModified;
    }

    public void setKeepModifiedNotInDefGroup(boolean keepModifiedNotInDefGroup) {
        _keepModifiedNotInDefGroup = keepModifiedNotInDefGroup;
    }

    public void setRecursive(boolean recursive) {
        _recursive = recursive;
    }

    public void setShowProgress(boolean showProgress) {
        _showProgress = showProgress;
    }

    @Override
    public List<String> getCommandlineParams() {
        List<String> res = new ArrayList<String>();
        if (_showProgress) {
            res.add("-Z");
        }
        if (_keepModified) {
            res.add("-m");
        }
        if (_keepModifiedNotInDefGroup) {
            res.add("-n");
        }
        // Joins the types' getMivarexName values with commas into one token after -E. For two
        // types named A and B the tokens are "-E", "A,B", in the set's iteration order, which a
        // HashSet does not fix.
        if (_elementTypes.size() > 0) {
            res.add("-E");
            Iterator<MivarexType> iter = _elementTypes.iterator();
            StringBuilder builder = new StringBuilder(_elementTypes.size() + 1);
            while (iter.hasNext()) {
                builder.append(iter.next().getMivarexName());
                if (iter.hasNext()) {
                    builder.append(",");
                }
            }
            res.add(builder.toString());
        }
        if (_recursive) {
            res.add("-R");
        }

        return res;
    }

}
