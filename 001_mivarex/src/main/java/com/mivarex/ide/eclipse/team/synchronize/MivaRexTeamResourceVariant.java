/*
 * Supplies the content and content identifier of one local resource, as either the base or the
 * remote variant of a synchronization. Both are computed on first use from the resource's status
 * and workspace info, and are then cached in fields. A base variant of an overlapped resource uses
 * the merge process: its identifier is the common ancestor version and its content is the ancestor
 * file. Otherwise the identifier is the workspace basis version. The content is then a temporary
 * file for external resources, or the element catted from the basis version.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.common.CacheManager;
import com.mivarex.common.process.CatProcess;
import com.mivarex.common.process.MergeProcess;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.core.variants.IResourceVariant;

public class MivaRexTeamResourceVariant implements IResourceVariant
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());

	private IResource resource;
	private boolean isBaseVariant;
	/**
	 * Stays null when the status has no element sync ID, so that case is recomputed on every
	 * request.
	 */
	private MivarexStorage storage;
	private String version = null;

	public MivaRexTeamResourceVariant(IResource resource, boolean isBaseVariant)
	{
		this.resource = resource;
		this.isBaseVariant = isBaseVariant;
	}

	public String getName()
	{
		return resource.getName();
	}

	public boolean isContainer()
	{
		return false;
	}

	public IStorage getStorage(IProgressMonitor monitor) throws TeamException
	{
		// The progress monitor is not used.
		return getStorage();
	}

	public String getContentIdentifier()
	{
		return getVersion();
	}

	public byte[] asBytes()
	{
		return null;
	}

	/**
	 * return the common ancestor version/some version to be determined. e.g. 10/1
	 * 
	 * @return
	 */
	private String getVersion()
	{
		if (version == null)
		{
			ResourcesManager resourcesManager = ResourcesManager.getInstance();
			StatusData statusData = resourcesManager.getResourceStatus(resource);
			WorkspaceFullInfo wspaceInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());
			if (isBaseVariant && statusData.isOverlap())
			{
				MergeProcess mergeProcess = new MergeProcess();
				Session session = LoginSessionManager.getInstance().getSession(wspaceInfo);
				// The common ancestor is looked up from the workspace path and the resource's full
				// location.
				version = mergeProcess.getCommonAnc(session, wspaceInfo.getPath().getPath(), resource.getLocation().toString());
			}
			else
			{
				version = wspaceInfo.getBasisVersion();
			}
		}
		return version;
	}

	public InputStream getContent() throws CoreException
	{
		MivarexStorage contentStorage = getStorage();
		if (contentStorage == null)
		{
			// An empty stream stands in when there is no element to read.
			return new ByteArrayInputStream(new byte[0]);
		}
		return contentStorage.getContents();
	}

	private MivarexStorage getStorage()
	{
		if (storage == null)
		{

			ResourcesManager resourcesManager = ResourcesManager.getInstance();
			StatusData statusData = resourcesManager.getResourceStatus(resource);
			WorkspaceFullInfo wspaceInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());

			String contentFile;
			Session session = null;
			// Without a valid workspace the session stays null and is passed that way to the merge
			// and cat processes.
			if (WorkspaceInformationOperations.isValid(wspaceInfo))
			{
				session = LoginSessionManager.getInstance().getSession(wspaceInfo);
			}
			if (isBaseVariant && statusData != null && statusData.isOverlap())
			{
				if (!resource.exists())
				{
					contentFile = FileUtilities.createTemporaryFile(CacheManager.PrintStreamPurpose.PSP_Text);
				}
				else
				{
					String resourceDirectory = resource.getLocation().toString();
					resourceDirectory = resourceDirectory.substring(0, resourceDirectory.lastIndexOf("/"));
					MergeProcess mergeProcess = new MergeProcess();
					contentFile = mergeProcess.ancFile(session, resource.getName(), resourceDirectory);
				}
			}
			else if (statusData != null && statusData.isExternal())
			{
				contentFile = FileUtilities.createTemporaryFile(CacheManager.PrintStreamPurpose.PSP_Text);
			}
			else
			{
				if (statusData == null || statusData.getElementSyncInfo() == null || statusData.getElementSyncInfo().getId() == null)
				{
					return null;
				}
				CatProcess catProcess = new CatProcess();
				contentFile = catProcess.catFile(session, wspaceInfo.getBasisVersion(), statusData.getElementId(), resource.getName(),
						true);
			}
			// Any process that yields no file falls back to a temporary file. So storage is set on
			// every path that gets past the null return above.
			if (contentFile == null)
			{
				contentFile = com.mivarex.common.utils.FileUtilities.createTemporaryFile(CacheManager.PrintStreamPurpose.PSP_Text);
			}
			storage = new MivarexStorage(contentFile);
		}
		return storage;
	}

}
