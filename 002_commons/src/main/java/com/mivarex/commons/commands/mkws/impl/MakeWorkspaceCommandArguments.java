/*
 * Collects mkws options and turns them into the argument array for the process: each optional flag
 * appears only when its value is set, and the location flag always comes last.
 */
package com.mivarex.commons.commands.mkws.impl;

import com.mivarex.commons.EndOfLineType;
import com.mivarex.commons.WorkspaceKind;
import com.mivarex.commons.commands.impl.CommandArguments;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeWorkspaceCommandArguments implements CommandArguments {

    /**
     * Kind and end-of-line type start at DEFAULT, so both are emitted unless a caller explicitly
     * sets them to null.
     */
    WorkspaceKind _kind = WorkspaceKind.DEFAULT;
    EndOfLineType _eolType = EndOfLineType.DEFAULT;
    String _stream;
    File _targetWorkspaceLocation;
    boolean _emptyInitially;
    private String _wsname;
    private String _basisStreamName;

    public void setKind(WorkspaceKind kind) {
        _kind = kind;
    }

    public void setBackingStream(String stream) {
        _stream = stream;
    }

    public void setLocation(File targetWorkspaceLocation) {
        _targetWorkspaceLocation = targetWorkspaceLocation;
    }

    public void setEndOfLineType(EndOfLineType eolType) {
        _eolType = eolType;
    }

    public void setInitiallyEmpty(boolean emptyInitially) {
        _emptyInitially = emptyInitially;
    }

    /**
     * Example: name ws1, stream s1, initially empty, other options left at default gives -w ws1 -s
     * s1, the kind token, -e and the eol token, -i, then -l and the path.
     */
    public String[] getCommandlineParamArray() {
        List<String> args = new ArrayList<String>();
        if (null != _wsname) {
            args.add("-w");
            args.add(_wsname);
        }
        if (null != _basisStreamName) {
            args.add("-b");
            args.add(_basisStreamName);
        }
        if (null != _stream) {
            args.add("-s");
            args.add(_stream);
        }
        if (null != _kind) {
            // The kind adds its own token with no preceding flag, unlike the other options.
            args.add(_kind.getWorkspaceKind());
        }
        if (null != _eolType) {
            args.add("-e");
            args.add(_eolType.getEndOfLineType());
        }
        if (_emptyInitially) {
            args.add("-i");
        }
        // setLocation must have been given a non-null file before this runs, because getPath is
        // called on it with no null check and would throw NullPointerException.
        args.add("-l");
        args.add(_targetWorkspaceLocation.getPath());
        return args.toArray(new String[args.size()]);
    }

    public void setWSName(String name) {
        _wsname = name;
    }

    public void setBasisStreamName(String basisStreamName) {
        _basisStreamName = basisStreamName;
    }
}
