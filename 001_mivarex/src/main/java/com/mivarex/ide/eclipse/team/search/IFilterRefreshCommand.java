package com.mivarex.ide.eclipse.team.search;

import com.mivarex.ide.eclipse.data.StatusData;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Refresh step attached to a filters view. Implementations may fix these settings and ignore the
 * setters.
 */
public interface IFilterRefreshCommand
{
	/**
	 * refresh the given list of StatusData items, returning a new list.
	 * 
	 * @param data
	 * 
	 * @param monitor
	 *            progress monitor
	 */
	public ArrayList<StatusData> refresh(ArrayList<StatusData> data, IProgressMonitor monitor);

	/**
	 * set whether all or just workspace or just entire workspace files are sought.
	 * 
	 * @param entire
	 *            if true, only files in entire workspace will be filtered.
	 */
	public void setEntireWorkspace(boolean entire);

	/**
	 * returns whether all or just workspace or just entire workspace files are sought.
	 * 
	 * @return
	 */
	public boolean getEntireWorkspace();

	/**
	 * returns whether this refresh command only operates on entire workspaces.
	 * 
	 * @return
	 */
	public boolean isEntireWorkspaceOnly();

	/**
	 * if true, limits the update content searched to only those items changed since the workspace time. this can improve
	 * performance significantly.
	 * 
	 * @param b
	 */
	public void setTimestampOptimization(boolean b);

	/**
	 * returns whether timestamp optimization is enabled.
	 * 
	 * @return
	 */
	public boolean isTimestampOptimization();

}
