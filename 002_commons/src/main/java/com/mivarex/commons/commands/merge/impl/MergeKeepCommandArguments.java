/*
 * Builds the keep-merge argument list in a fixed order: -K if auto-keep is set, -o if all overlaps
 * are merged, then the file path. Example: both flags true and path "src/a.txt" give [-K, -o,
 * src/a.txt].
 */
package com.mivarex.commons.commands.merge.impl;

import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MergeKeepCommandArguments implements CommandArguments {
    private String _filePath;
    private boolean _autoKeep;
    private boolean _mergeAllOverlaps;

    public void setFileTobeAutoMerged(String filePath) {
        _filePath = filePath;
    }

    public void setMergeAllOverlaps(boolean mergeAllOverlaps) {
        _mergeAllOverlaps = mergeAllOverlaps;
    }

    public void setAutoKeepOption(boolean autoKeep) {
        _autoKeep = autoKeep;
    }

    public String[] getCommandlineParamArray() {
        List<String> res = new ArrayList<String>();

        if (_autoKeep) {
            res.add("-K");
        }
        if (_mergeAllOverlaps) {
            res.add("-o");
        }
        // A null, empty or whitespace-only path is left out rather than passed as an empty
        // argument.
        if (!StringUtils.isBlank(_filePath)) {
            res.add(_filePath);
        }

        return res.toArray(new String[res.size()]);
    }
}
