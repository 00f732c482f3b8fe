/*
 * Folder counterpart of SearchFile: a placeholder for a directory hit that holds its StatusData
 * and returns the given path from getLocation. The IWorkspace passed in must be the internal
 * Workspace class, because the constructor casts it.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.data.StatusData;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;

class SearchFolder extends Folder implements SearchResource
{
	private StatusData statusData;
	private IPath location;

	public SearchFolder(IPath path, IPath location, IWorkspace container)
	{
		super(path, (Workspace) container);
		this.location = location;
	}

	public void setStatusData(StatusData statusData)
	{
		this.statusData = statusData;
	}

	public StatusData getStatusData()
	{
		return statusData;
	}

	public IPath getLocation()
	{
		return location;
	}
}
