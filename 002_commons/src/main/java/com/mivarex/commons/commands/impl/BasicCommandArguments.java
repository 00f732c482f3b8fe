/*
 * Adds the shared comment and element-list options to the parameters a subclass supplies. The
 * comment and the elements go into UTF-8 temp files written during getCommandlineParamArray, so
 * each call writes new files. With doubleAt set, each option and its path become one token.
 * Elements take precedence over a path set with setTempFile.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.CommandError;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

abstract public class BasicCommandArguments implements CommandArguments {
    private String _comment;
    private String[] _elements;
    private String _tmpFile;
    private boolean doubleAt = false;

    protected abstract List<String> getCommandlineParams();

    /**
     * Example: a comment, elements {"a"} and doubleAt false add "-c", "@<comment file>", "-l" and
     * "<list file>". With doubleAt true they add "-c@@<comment file>" and "-l@@<list file>". Items
     * are added to the subclass's list directly, so that list must be mutable.
     */
    public final String[] getCommandlineParamArray() {
        List<String> params = getCommandlineParams();

        if (null != _comment) {
            try {
                if (isDoubleAt()) {
                    params.add("-c@@" + AbstractCommand.createCommentFile(_comment).getPath());
                } else {
                    params.add("-c");
                    params.add("@" + AbstractCommand.createCommentFile(_comment).getPath());
                }
            } catch (IOException e) {
                throw new CommandError(e);
            }
        }
        // This local hides the field and goes through getElements, so a subclass override of
        // getElements is used.
        String[] _elements = getElements();
        if (null != _elements) {
            // An empty array is an error, while null means no element list at all.
            if (_elements.length <= 0) {
                throw new CommandError("No elements specified.");
            }
            try {
                File tmpFile = AbstractCommand.createElementsTempFile(Arrays.asList(_elements));
                if (isDoubleAt()) {
                    params.add("-l@@" + tmpFile.getPath().toString());
                } else {
                    params.add("-l");
                    params.add(tmpFile.getPath().toString());
                }
            } catch (Exception e) {
                throw new CommandError("Cannot create temporary list file", e);
            }
        } else if (_tmpFile != null) {
            if (isDoubleAt()) {
                params.add("-l@@" + _tmpFile);
            } else {
                params.add("-l");
                params.add(_tmpFile);
            }
        }
        return params.toArray(new String[params.size()]);
    }

    public boolean isDoubleAt() {
        return doubleAt;
    }

    public void setDoubleAt(boolean doubleAt) {
        this.doubleAt = doubleAt;
    }

    public void setComment(String comment) {
        this._comment = comment;
    }

    /**
     * Sets the input elements - it cannot be combined with setTempFile
     *
     * @param elements the elements to operate on
     */
    public void setElements(String... elements) {
        this._elements = elements;
    }

    public String[] getElements() {
        return this._elements;
    }

    public String getTempFile() {
        return _tmpFile;
    }

    /**
     * Sets the input elements - it cannot be combined with setElements
     *
     * @param _tmpFile the path to a file containing the elements to operate on
     */
    public void setTempFile(String _tmpFile) {
        this._tmpFile = _tmpFile;
    }
}
