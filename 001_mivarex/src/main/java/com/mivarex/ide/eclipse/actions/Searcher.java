/*
 * Searches the selected resources and returns status results keyed by workspace.
 * SearchRefreshCommand calls it on each refresh with its current scope and timestamp flags.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public interface Searcher
{

	Map<WorkspaceFullInfo, ? extends Iterable<StatusData>> search(
		IResource[] selectedElements, boolean entireWorkspace,
		boolean isTimestampOptimization, IProgressMonitor monitor);

}
