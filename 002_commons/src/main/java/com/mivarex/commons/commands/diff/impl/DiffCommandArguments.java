/*
 * Collects diff options and turns them into the argument array for the diff process.
 * getCommandlineParamArray emits them in a fixed order: workspace directory, the two stream
 * versions, the single-letter flags, then the elements. More than ten elements are passed through
 * a temporary list file instead of inline. Any utility arguments come last, after "--". An empty
 * element set is rejected with CommandError, so at least one element is always required.
 */
package com.mivarex.commons.commands.diff.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.CommandArguments;
import com.mivarex.commons.commands.response.xml.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DiffCommandArguments
   implements CommandArguments
{
    /**
     * A null value leaves out the -L pair entirely; the same null-means-omit rule holds for both
     * versions.
     */
    private String _wspaceDir;
    private boolean _diffAgainstBasisVersion;
    private Version _firstStreamVersion;
    private Version _secondStreamVersion;
    private boolean _diffVersionInBackingStream;
    private boolean _useGuiDiffTool;
    private boolean _ignoreBlankLines;
    /**
     * This is a list, so repeated utility arguments are kept and their order on the command line is
     * kept.
     */
    private List<String> _diffUtilityArguments = new ArrayList<String>();
    private boolean _useContextDiff;
    private boolean _ignoreWhiteSpaces;
    private boolean _ignoreUpperCaseLowerCase;       
    /**
     * Starts empty, so a command built without elements fails rather than diffing nothing.
     */
    private Set<String> _elementSet = new HashSet<String>();


    public Set<String> getElementSet() {
        return _elementSet;
    }

    /**
     * Stores the caller's set itself, so later changes to it show up when the command line is
     * built.
     */
    public void setElementSet(Set<String> elementSet) {
        _elementSet = elementSet;
    }

    public void setIgnoreUpperCaseLowerCase(boolean ignoreUpperCaseLowerCase) {
        _ignoreUpperCaseLowerCase = ignoreUpperCaseLowerCase;
    }

    public void setIgnoreWhiteSpaces(boolean ignoreWhiteSpaces) {
        _ignoreWhiteSpaces = ignoreWhiteSpaces;
    }

    public void setUseContextDiff(boolean useContextDiff) {
        _useContextDiff = useContextDiff;
    }

    public void setIgnoreBlankLines(boolean ignoreBlankLines) {
        _ignoreBlankLines = ignoreBlankLines;
    }

    public void setFirstStreamVersion(Version firstStreamVersion) {
        _firstStreamVersion = firstStreamVersion;
    }

    public void setSecondStreamVersion(Version secondStreamVersion) {
        _secondStreamVersion = secondStreamVersion;
    }

    public void setDiffVersionInBackingStream(boolean diffVersionInBackingStream) {
        _diffVersionInBackingStream = diffVersionInBackingStream;
    }

    public void useGuiDiffTool(boolean useGuiDiffTool) {
        _useGuiDiffTool = useGuiDiffTool;
    }

    public void setDiffAgainstBasisVersion(final boolean diffAgainstBasisVersion) {
        _diffAgainstBasisVersion = diffAgainstBasisVersion;
    }

    public void addDiffUtilityArguments(final String... diffUtilityArgs) {
        // Adds the given values in order behind any earlier ones, duplicates included.
        _diffUtilityArguments.addAll(Arrays.asList(diffUtilityArgs));
    }

    public void setWsDir(String wspaceDir) {
        _wspaceDir = wspaceDir;
    }

    @Override
    public String[] getCommandlineParamArray() {

        // Options are appended in a fixed order regardless of the order the setters were called.
        final List<String> res = new ArrayList<String>();
        if (null != _wspaceDir) {
            res.add("-L");
            res.add(_wspaceDir);
        }

        if (null != _firstStreamVersion) {
            res.add("-v");
            // The version object contributes only its getValue() string.
            res.add(_firstStreamVersion.getValue());
        }
        if (null != _secondStreamVersion) {
            res.add("-V");
            res.add(_secondStreamVersion.getValue());
        }
        if (_diffVersionInBackingStream) {
            res.add("-b");
        }
        if (_useGuiDiffTool) {
            res.add("-G");
        }
        if (_diffAgainstBasisVersion) {
            res.add("-j");
        }

        if (_ignoreBlankLines) {
            res.add("-B");
        }
        if (_useContextDiff) {
            res.add("-c");
        }
        if (_ignoreWhiteSpaces) {
            res.add("-w");
        }
        if (_ignoreUpperCaseLowerCase) {
            res.add("-I");
        }

        // With three elements, the names are appended directly. With eleven, they go to a
        // temporary file passed as "-l <path>". Ten is the largest count kept inline.
        if (_elementSet.size() > 0) 
        {            
            if ( _elementSet.size() > 10 ) 
            {                
                try 
                {
                    final File tmpFile = AbstractCommand.createElementsTempFile(_elementSet);
                	res.add("-l");
                   	res.add(tmpFile.getPath().toString());                
                }
                catch (final Exception e) 
                {
                    // Any failure to create the list file becomes a CommandError, so callers see
                    // one error type.
                    throw new CommandError("Cannot create temporary list file", e);
                }
            } 
            else 
            {
                // Element order on the command line follows the set's iteration order, which for
                // the default HashSet is unspecified.
                res.addAll(_elementSet);
            }            
        }
        else 
        {
        	throw new CommandError("Element's set is not specified.");
        }

        if (!_diffUtilityArguments.isEmpty()) {
            // "--" marks everything after it as arguments for the diff utility rather than options
            // for the command itself.
            res.add("--");
            res.addAll(_diffUtilityArguments);
        }

        if (res.size() == 0) {
            throw new CommandError("Diff command has no arguments");
        }
        return res.toArray(new String[res.size()]);
    }
}
