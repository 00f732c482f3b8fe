/*
 * Collects the update options set by UpdateCommandImpl and renders them as command-line flags.
 * Before the flags are listed, it registers any extra format options with the inherited format
 * support.
 */
package com.mivarex.commons.commands.update.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Update command arguments
 */

public final class UpdateCommandArguments extends CommandArgumentsWithXmlOutputOption {

    private String _reftree;
    /**
     * A Long so that null means no -t flag; any value set, including 0, is emitted.
     */
    private Long _transactionNumber;
    private boolean _mergeEnabled;
    private boolean _preview;
    private boolean _showProgress;
    private String _wsDir;
    private boolean _g;
    /**
     * A set, so adding the same format option twice keeps one entry.
     */
    private Set<UpdateFormatOption> _formatOptions = new HashSet<UpdateFormatOption>();

    void setPreview(boolean preview) {
        _preview = preview;
    }

    void setReftree(String reftree) {
        _reftree = reftree;
    }

    void setTransactionNumber(long transactionNumber) {
        _transactionNumber = transactionNumber;
    }

    void setMergeEnabled(boolean mergeEnabled) {
        _mergeEnabled = mergeEnabled;
    }

    public void setShowProgress(boolean showProgress) {
        _showProgress = showProgress;
    }

    public void setWSDir(String wspaceDir) {
        _wsDir = wspaceDir;
    }

    public void setG(boolean g) {
        _g = g;
    }

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() {
        List<String> res = new ArrayList<String>();
        // apply extended format
        if (_formatOptions.size() > 0) {
            // The formats are handed to the base class rather than added to res; this happens on
            // each call while options are present.
            addFormats(_formatOptions.toArray(new UpdateFormatOption[_formatOptions.size()]));
        }

        // Flags are appended in a fixed order; for example, reftree /ws, transaction 42 and
        // preview give -r, /ws, -t, 42, -i.
        if (null != _reftree) {
            res.add("-r");
            res.add(_reftree);
        }

        if (null != _transactionNumber) {
            res.add("-t");
            res.add(String.valueOf(_transactionNumber));
        }

        if (_preview) {
            res.add("-i");
        }

        if (_mergeEnabled) {
            res.add("-m");
        }

        if (_showProgress) {
            res.add("-Z");
        }

        if (_g) {
            res.add("-G");
        }

        if (null != _wsDir) {
            res.add("-L");
            res.add(_wsDir);
        }

        return res;
    }

    public void setFormatOptions(Set<UpdateFormatOption> _formatOptions) {
        this._formatOptions = _formatOptions;
    }

    public Set<UpdateFormatOption> getFormatOptions() {
        return _formatOptions;
    }
}
