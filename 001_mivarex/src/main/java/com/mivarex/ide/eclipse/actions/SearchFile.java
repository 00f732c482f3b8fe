/*
 * Placeholder file for a status search hit that has no resource in the workspace. It extends the
 * platform's internal File so it can stand in for a workspace file, and it carries the StatusData
 * it was made for. getLocation returns the path it was given instead of resolving one. The
 * constructor casts the IWorkspace to the internal Workspace class, so any other implementation
 * throws.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;

class SearchFile extends File implements SearchResource
{
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private StatusData statusData;
	private IPath location;

	public SearchFile(IPath path, IPath location, IWorkspace container)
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
