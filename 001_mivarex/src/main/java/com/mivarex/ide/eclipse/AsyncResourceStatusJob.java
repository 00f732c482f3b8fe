/*
 * Workspace job that refreshes cached MivaRex status for a set of resources to a given depth. For
 * each cached status flagged as a link child, it first clears the sync info and stores the status
 * back. Then ResourcesManager updates every resource, and the job reports OK.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.data.StatusData;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AsyncResourceStatusJob extends WorkspaceJob{
	IResource[] _resources = null;
	Depth _depth = null;
	static int asyncJobCount = 0;
	
	public AsyncResourceStatusJob(String name, IResource[] resources, Depth depth){
		super(name);
		_resources = resources;
		_depth = depth;
	}
	
	private void waitOnBuildJobs() {
	}
	
	private void waitOnUpdateJobs() {
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor)
			throws CoreException {
		for(IResource resource : _resources){
			StatusData eSyncStatusData = ResourcesManager.getInstance().getResourceStatus(resource, true);
			// A null status means nothing is cached for the resource. Such resources are skipped
			// here but are still part of the bulk update at the end.
			if (eSyncStatusData != null && eSyncStatusData.isLinkChild()) {
				eSyncStatusData.clearSyncInfo();
				ResourcesManager.getInstance().setStatusData(resource, eSyncStatusData);
			}
		}
	
		
		waitOnBuildJobs();
		waitOnUpdateJobs();
		// _resources must be non-null, since the loop above already iterates it.
		ResourcesManager.getInstance().updateResourcesStatus(_resources, monitor, _depth);
		return Status.OK_STATUS;
	}

}
