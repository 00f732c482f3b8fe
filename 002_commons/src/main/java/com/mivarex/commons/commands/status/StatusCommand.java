package com.mivarex.commons.commands.status;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ProgressObservable;
import com.mivarex.commons.commands.status.impl.StatusFormatOption;

import java.util.Set;

/**
 * The mivarex status command determines the status of stream elements by comparing the contents of the stream and its
 * workspace. The status command is not applicable to streams that do not have workspaces, such as pass-through or
 * locked streams. Applying the status command to a location outside the root directory produces an error unless the
 * command option -L is also used to specify a workspace.
 *
 * This command can optionally observe the progress of the execution of this command.
 *
 */
public interface StatusCommand extends Command<StatusCommandResultConsumer>, ProgressObservable {
    /**
     * Determines if a status operation looks for changes in the pathnames of both overlap and underlap files.
     *
     * @param optimizationEnabled If set modified elements are determined based on an optimised algorithm.
     *
     * @return Return the current builder for the status Command.
     */
    StatusCommand setModifiedElementsSearchOptimization(boolean optimizationEnabled);

    /**
     * Process a directory recursively.
     *
     * @param recursive If true process the directory recursively.
     * @return Return the current builder for the status Command.
     */
    StatusCommand setRecursive(boolean recursive);
    
    /**
     * Return absolute pathnames in the status result.
     *
     * @return Return the current builder for the status Command.
     */
    StatusCommand returnAbsolutePathNames();

    /**
     * Return relative pathnames in the status result.
     *
     * @return Return the current builder for the status Command.
     */
    StatusCommand returnRelativePathNames();

    /**
     * Add the specified pathnames, element IDs to the Selection list.
     *
     * @param elements The pathnames or element IDs to add to the selection list.
     * @return Return the current builder for the status Command.
     */
    StatusCommand forElements(String... elements);

    /**
     * Add all elements in the workspace tree to the selection list.
     *
     * @param forAllElements If true add all elements in the workspace tree to the selection list.
     * @return Return the current builder for the status Command.
     */
    StatusCommand setForAllElements(boolean forAllElements);

    /**
     * Limits the list of elements to be evaluated to the specified element states. Or-ing is allowed for element
     * state codes, if ANY of these element states are met, the element is displayed.
     *
     * @param states The Element States that the elements to be evaluated should be limited to.
     * @return Return the current builder for the status Command.
     */
    StatusCommand limitToElementsInState(ElementState... states);

    /**
     * Show accumulated status of files in the entire backing chain, if any.
     *
     * @param returnStatusInBackingChain If true show accumulated status of files in the entire backing chain, if any.
     * @return Return the current builder for the status Command.
     */
    StatusCommand returnStatusOfFilesInBackingChain(boolean returnStatusInBackingChain);

    /**
     * Show status of files in the backing stream, if any (outside the current stream).
     *
     * @param returnStatusInBackingStream If true show status of files in the backing stream, if any (outside the current
     *                                    stream).
     * @return Return the current builder for the status Command.
     */
    StatusCommand returnStatusOfFileInBackingStream(boolean returnStatusInBackingStream);

    /**
     * Display an indeterminate progress of the command.
     *
     * @return Return the current builder for the status Command.
     */
    StatusCommand showProgress();

    /**
     * The workspaceDir argument specifies the directory of the non-default workspace to query.
     *
     * @param workspaceDir Set the workspace to the specified workspace Direcory.
     * @return Return the current builder for the status Command.
     */
    StatusCommand setWsDir(String workspaceDir);

    /**
     * Get all the format options that will be passed to the status commands.
     * @return All the format options that will be passed to the status commands.
     */
    Set<StatusFormatOption> getFormatOptions();

    /**
     * Show the excluded elements in the status command.
     *
     * @param showExcludedElements If true show the excluded elements in the status command.
     * @return Return the current builder for the status Command.
     */
    StatusCommand showExcludedElements(boolean showExcludedElements);

    /**
     * Set the stream the status command operates on.
     *
     * @param stream The name of the stream.
     * @return Return the current builder for the status Command.
     */
    StatusCommand setStream(String stream);
}
