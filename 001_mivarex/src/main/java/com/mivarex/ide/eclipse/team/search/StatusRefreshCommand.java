/*
 * Rebuilds a list of status items by asking ResourcesManager for fresh status. Resources that
 * exist, or that have no element ID, go into one batch that is updated at depth zero and then read
 * back one by one. Missing resources that have an element ID are grouped by workspace and resolved
 * by ID in a single call. Deleted projects and items of inaccessible projects are dropped, and an
 * invalid workspace disables its project. The flag methods return fixed values, and their setters
 * ignore their input.
 */
package com.mivarex.ide.eclipse.team.search;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class StatusRefreshCommand implements IFilterRefreshCommand
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());

	/**
	 * Batch results come first, then ID results. Items whose refreshed status is null or has no
	 * resource are left out, so the result can be shorter than the input.
	 */
	public ArrayList<StatusData> refresh(ArrayList<StatusData> res, IProgressMonitor monitor)
	{
		ArrayList<StatusData> updatedRes = new ArrayList<StatusData>();

		Map<WorkspaceFullInfo, List<String>> elemetsIdByWs = new HashMap<WorkspaceFullInfo, List<String>>();
		List<IResource> resourcesToUpdateStatus = new ArrayList<IResource>();
		ResourcesManager resourceManager = ResourcesManager.getInstance();
		for (StatusData sData : res)
		{
			IResource resource = sData.getResource();
			if (resource instanceof IProject && resource.getLocation() == null)
			{
				// this resource was deleted
				continue;
			}
			else if (resourceManager.isProjectAccessible(resource.getProject()))
			{
				WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());
				// The workspace key is added before the validity check. So any accessible item
				// makes the map non-empty and triggers the ID lookup, even when every list stays
				// empty.
				if (!elemetsIdByWs.containsKey(wsInfo))
				{
					elemetsIdByWs.put(wsInfo, new ArrayList<String>());
				}
				if (!WorkspaceInformationOperations.isValid(wsInfo))
				{
					// This runs again for each item of the same project, and the item itself is
					// dropped.
					ResourcesManager.getInstance().disableProjects(new IProject[] { resource.getProject() }, monitor, true);

					continue;
				}

				if (!resource.exists() && !"".equals(sData.getElementId()))
				{
					if (elemetsIdByWs.get(wsInfo) != null)
					{
						elemetsIdByWs.get(wsInfo).add(sData.getElementId());
					}
				}
				else
				{
					resourcesToUpdateStatus.add(resource);
				}
			}
		}

		if (resourcesToUpdateStatus.size() > 0)
		{
			// only this resource
			resourceManager.updateResourcesStatus(resourcesToUpdateStatus.toArray(new IResource[resourcesToUpdateStatus.size()]), monitor,
					Depth.ZERO, true);
			for (IResource r : resourcesToUpdateStatus)
			{
				StatusData resourceStatus = resourceManager.getResourceStatus(r, true);
				if (resourceStatus != null && resourceStatus.getResource() != null)
				{
					updatedRes.add(resourceStatus);
				}
			}
		}

		if (elemetsIdByWs.size() > 0)
		{
			List<StatusData> result = resourceManager.updateStatusDataForElementsWithId(elemetsIdByWs, monitor);
			if (result != null)
			{
				updatedRes.addAll(result);
			}
		}

		return updatedRes;
	}

	/**
	 * if true, refresh entire workspace.
	 */
	public boolean getEntireWorkspace()
	{
		return false;
	}

	/**
	 * indicates that this refresh command is only designed to operate upon Entire Workspaces, and the 'entireWorkspace' flag is
	 * irrelevant.
	 * 
	 * @return
	 * 
	 *         always returns true.
	 */
	public boolean isEntireWorkspaceOnly()
	{
		return true;
	}

	/**
	 * does nothing.
	 */
	public void setEntireWorkspace(boolean checked)
	{
	}

	/**
	 * always returns false.
	 */
	public boolean isTimestampOptimization()
	{
		return false;
	}

	/**
	 * does nothing.
	 */
	public void setTimestampOptimization(boolean timestampOprimization)
	{
	}

}
