package com.mivarex.commons.commands.status.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;
import com.mivarex.commons.commands.status.ElementState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Responsible for holding the command arguments for the status Command.
 */
public class StatusCommandArguments extends CommandArgumentsWithXmlOutputOption {
    /**
     * Specifies if the status should be taken on all the elements in the stream else use the selected list.
     */
    private boolean _forAllElementsInStream;
    /**
     * The collection of status output format options that need to be processed.
     */
    private Set<StatusFormatOption> _formatOptions = new HashSet<StatusFormatOption>();
    /**
     * The status scope format option that needs to be used.
     */
    private StatusScopeFormatOption _scopeOption;
    /**
     * The status dir format option that needs to be used.
     */
    private StatusDirFormatOption _dirFormatOption;
    /**
     * Show status of files in the backing stream, if any (outside the current stream).
     */
    private boolean _displayStatusInBackingStream = false;
    /**
     * Show accumulated status of files in the entire backing chain, if any.
     */
    private boolean _displayStatusInAllAncestorStreams = false;
    /**
     * The stream.
     */
    private String _stream;
    /**
     * The element states the result is limited to.
     */
    private Set<ElementState> _elementStates = new HashSet<ElementState>();
    /**
     * Set to true if excluded elements are to be shown.
     */
    private boolean _showExcludedElements = false;
    /**
     * Set to true if the process should be recursive.
     */
    private boolean _recursive = false;
    /**
     * Set to true if the progress element is to be generated.
     */
    private boolean _withProgress = false;
    /**
     * If set this is the workspace to be processed.
     */
    private String _wspaceDir;
    /**
     * The selection list of the status command to be processed.
     */
    private String[] _elements = new String[0];
    /**
     * Specifies whether to determine modified elements, based on an optimised algorithm.
     */
    private boolean _override = false;

    /**
     * Check to see if the status should be used for elements in the stream.
     *
     * @return If true all elements are used in the stream.
     */
    public boolean isForAllElementsInStream() {
        return _forAllElementsInStream;
    }

    /**
     * Use this to indicate if the status should be used for elements in the stream.
     *
     * @param forAllElementsInStream If true used the status on all elements in the stream. Else
     *                               use the selection list.
     */
    public void setForAllElementsInStream(boolean forAllElementsInStream) {
        _forAllElementsInStream = forAllElementsInStream;
    }

    /**
     * Check to see if the status command is set to return progress information with the XML response.
     *
     * @return returns true if the status command is set to return progress information with the XML response.
     */
    public boolean isWithProgress() {
        return _withProgress;
    }

    /**
     * Indicate that this callback should return periodic progress elements.
     *
     * @param withProgress Whether or not the process should be run showing progress.
     */
    public void setWithProgress(boolean withProgress) {
        _withProgress = withProgress;
    }

    /**
     * Whether or not the process is running recursively.
     *
     * @return Check to see if the process is recursively executed.
     */
    public boolean isRecursive() {
        return _recursive;
    }

    /**
     * Indicate if the process should be run recursively.
     *
     * @param recursive if true run the process recursively.
     */
    public void setRecursive(boolean recursive) {
        _recursive = recursive;
    }

    /**
     * Check to see if the Override on query status resolution is set.
     *
     * @return Whether or not the status operation looks for changes in the pathnames of both overlap and underlap files.
     */
    public boolean isOverride() {
        // When true, this is emitted as -O.
        return _override;
    }

    /**
     * Set this to true if the status query is to be overridden.
     *
     * @param override set to true if the status query is to be overridden.
     */
    public void setOverride(boolean override) {
        _override = override;
    }

    @Override
    public String[] getElements() {
        // This can be null once the arguments have been built. All-elements mode, a recursive
        // selection and an empty selection all clear it.
        return _elements;
    }

    @Override
    public void setElements(String... elementSet) {
        // The array is stored as given. Building the arguments may later set this field to null.
        _elements = elementSet;
    }

    /**
     * Get the stream name.
     *
     * @return The stream name.
     */
    public String getStream() {
        return _stream;
    }

    /**
     * Set the stream this process should operate on.
     * @param stream The stream name. E.g. stream_name@server:port
     */
    public void setStream(String stream) {
        _stream = stream;
    }

    /**
     * Check to see if We should Display status information in all ancestor streams.
     *
     * @return If true We should display status information in all ancestor streams.
     */
    public boolean isDisplayStatusInAllAncestorStreams() {
        return _displayStatusInAllAncestorStreams;
    }

    /**
     * The display status in all ancestor streams.
     *
     * @param displayStatusInAllAncestorStreams  Display status information in all ancestor streams.
     */
    public void setDisplayStatusInAllAncestorStreams(boolean displayStatusInAllAncestorStreams) {
        _displayStatusInAllAncestorStreams = displayStatusInAllAncestorStreams;
    }

    /**
     * Check to see if We should Display status information in backing streams.
     *
     * @return If true We should display status information in backing streams.
     */
    public boolean isDisplayStatusInBackingStream() {
        return _displayStatusInBackingStream;
    }

    /**
     * The display status in backing streams.
     *
     * @param displayStatusInBackingStream  Display status information in backing streams.
     */
    public void setDisplayStatusInBackingStream(boolean displayStatusInBackingStream) {
        _displayStatusInBackingStream = displayStatusInBackingStream;
    }

    /**
     * Get the format options to be processed.
     *
     * @return The format options to be processed.
     */
    public Set<StatusFormatOption> getFormatOptions() {
        // The live set is returned. AbstractStatusCommand exposes it so that callers can edit it.
        return _formatOptions;
    }

    /**
     * Set all the format options to be processed.
     *
     * @param formatOptions Set all the format options to be processed.
     */
    public void setFormatOptions(Set<StatusFormatOption> formatOptions) {
        // Must not be null, because building the arguments calls size() on it.
        _formatOptions = formatOptions;
    }

    /**
     * Get the status scope format options.
     *
     * @return Get the status scope format options system will process.
     */
    public StatusScopeFormatOption getScopeOption() {
        return _scopeOption;
    }

    /**
     * Set the status scope format options.
     *
     * @param scopeOption Set the status scope format options.
     */
    public void setScopeOption(StatusScopeFormatOption scopeOption) {
        _scopeOption = scopeOption;
    }

    /**
     * Get the status dir format option.
     *
     * @return Get the status dir format option.
     */
    public StatusDirFormatOption getDirFormatOption() {
        return _dirFormatOption;
    }

    /**
     * Set the status dir format option.
     *
     * @param dirFormatOption Set the status dir format option.
     */
    public void setDirFormatOption(StatusDirFormatOption dirFormatOption) {
        _dirFormatOption = dirFormatOption;
    }

    /**
     * Return all elements that have one of those states.
     *
     * @return Return all elements that have one of those states.
     */
    public Set<ElementState> getElementStates() {
        // This is the live set; limitToElementsInState clears and refills it in place.
        return _elementStates;
    }

    /**
     * Limit the search results only to elements in those states.
     *
     * @param elementStates Limit the search results only to elements in those states.
     */
    public void setElementStates(Set<ElementState> elementStates) {
        // Must not be null, because building the arguments calls size() on it.
        _elementStates = elementStates;
    }

    /**
     * The workspace in which to run the status operation.
     *
     * @param wspaceDir The workspace in which to run the status operation.
     */
    public void setWsDir(String wspaceDir) {
        _wspaceDir = wspaceDir;
    }

    /**
     * Whether or not the excluded elements should be shown as part of the status command result.
     *
     * @param showExcludedElements Whether or not the excluded elements should be shown as part of the status command result.
     */
    public void setShowExcludedElements(boolean showExcludedElements) {
        _showExcludedElements = showExcludedElements;
    }

    /**
     * Check to see if the Excluded elements should be shown in the status result.
     *
     * @return If true the the Excluded elements should be shown in the status result.
     */
    public boolean isShowExcludedElements() {
        return _showExcludedElements;
    }

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
        // Options are added in a fixed order: -s stream, -Z, -R, -X, -O, -b, -B, -L dir, the state
        // codes, and then -a or the elements. Format letters go through addFormat and addFormats,
        // not this list. Building changes _elements, so a second build no longer sees elements
        // that the first build consumed.
        List<String> res = new ArrayList<String>();

        // A null or blank stream is left out. The workspace directory below is passed whenever it
        // is not null.
        if (StringUtils.isNotBlank(_stream)) {
            res.add("-s");
            res.add(_stream);
        }
        if (_withProgress) {
            res.add("-Z");
        }
        if (_recursive) {
            res.add("-R");
        }
        if (_showExcludedElements) {
            res.add("-X");
        }
        if (_override) {
            res.add("-O");
        }
        if (_displayStatusInBackingStream) {
            res.add("-b");
        }
        if (_displayStatusInAllAncestorStreams) {
            res.add("-B");
        }
        // The format letters are added in the set's iteration order, which is not fixed.
        if (_formatOptions.size() > 0) {
            addFormats(_formatOptions.toArray(new StatusFormatOption[_formatOptions.size()]));
        }
        // Only one scope option is held at a time; the last one set wins.
        if (null != _scopeOption) {
            addFormat(_scopeOption);
        }
        // Only one dir option is held at a time. Example: returnAbsolutePathNames() followed by
        // returnRelativePathNames() gives relative names.
        if (null != _dirFormatOption) {
            addFormat(_dirFormatOption);
        }

        // Only null leaves out -L; an empty string is still passed.
        if (null != _wspaceDir) {
            res.add("-L");
            res.add(_wspaceDir);
        }
        // Process the element codes.
        if (_elementStates.size() > 0) {
            // All states go into one argument. Example: {MODIFIED, PENDING} gives "-mp" or "-pm",
            // because the order comes from the HashSet.
            StringBuilder builder = new StringBuilder(_elementStates.size() + 1);
            builder.append("-");
            for (ElementState state : _elementStates) {
                builder.append(state.getStateCode());
            }
            res.add(builder.toString());
        }
        // -a replaces the selection list, and any named elements are discarded.
        if (_forAllElementsInStream) {
            res.add("-a");
            _elements = null;
        } else if (null != _elements && _elements.length > 0 && _recursive) {
            res.addAll(Arrays.asList(_elements));
            _elements = null;
        }

        // An empty selection is turned into null, so after building getElements() never returns an
        // empty array.
        if (null != _elements && _elements.length == 0) {
            _elements = null;
        }
        return res;
    }
}
