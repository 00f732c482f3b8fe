/*
 * Runs a workspace job that fills in MivaRex status for one resource when ResourcesManager has
 * none, and schedule() is how such jobs are started. schedule() skips ignored resources and those
 * already covered by a job of this family, then queues a new job. runInWorkspace limits how many
 * jobs run at once through a shared counter, asks MivaRexTeamSubscriber to refresh, and if sync
 * info is still missing it takes status from an SLINK or ELINK ancestor or stores a virtual
 * NO_SUCH_ELEMENT status. getRootResourceStatus finds that ancestor, and getLinkTargetStatus maps
 * an element under an ELINK to its target in the workspace.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;

/**
 * A job to lookup and display the status of resources asynchronously.
 */
public final class ResourceStatusJob extends WorkspaceJob
{
    private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );

	private IResource resource;
	private final Depth depth;
	/**
	 * Counts the jobs currently past tryEnter. It is shared by all instances and changed only in
	 * the synchronized tryEnter and leave.
	 */
	private static int count = 0;

	private ResourceStatusJob(String title, IResource resource, Depth depth)
	{
		super(title);
		this.resource = resource;
		this.depth = depth;
	}

	/**
	 * Admits a job unless the count is already above 10, so at most 11 jobs do the lookup at once.
	 * With a count of 10 the check passes and the count becomes 11, and the next caller sees 11
	 * and is refused.
	 */
	private static synchronized boolean tryEnter()
	{
		if( count > 10 )
		{
			return false;
		}
		count++;
		return true;
	}

	private static synchronized void leave()
	{
		count--;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
	{
		// limit the number of status jobs running at the same time
		while (!tryEnter())
		{
			// Waiting jobs poll every 10 ms. An interrupt returns CANCEL_STATUS before the counter
			// was raised, so no leave() is owed on that path.
			try
			{
				Thread.sleep( 10 );
			}
			catch (InterruptedException e)
			{
				return Status.CANCEL_STATUS;
			}
		}

		// Raised by tryEnter when the wait ends. The finally below lowers it even if the lookup throws.
		try
		{
			ResourcesManager rManager = ResourcesManager.getInstance();
			StatusData resourceStatus = rManager.getResourceStatus( resource, true );
			// Work is done only when there is no usable status yet: nothing stored, a virtual
			// placeholder, or no status flags.
			if( resourceStatus == null || resourceStatus.isVirtual() || !resourceStatus.hasAnyStatus() )
			{
				try
				{
				    log.debug("  runInWorkspace ---");
					// Refreshes at this job's depth and reads the status again to see whether the
					// refresh produced sync info.
					MivaRexTeamSubscriber.getInstance().refresh( new IResource[] { resource }, depth.getValue(), new NullProgressMonitor() );
					StatusData stat = rManager.getResourceStatus( resource, true );
				    log.debug("  runInWorkspace ---stat:" + stat);
					if( stat == null || stat.getElementSyncInfo() == null )
					{
						// Check if element lies under a link (ELINK, SLINK)
						StatusData parentStatus = getRootResourceStatus( resource );
						if( parentStatus != null && !parentStatus.isVirtual() && parentStatus.hasAnyStatus() && parentStatus.getElementSyncInfo() != null )
						{
							ElementSyncInfo elInfo = parentStatus.getElementSyncInfo();
							if( elInfo.getStatuses().contains( ElementStatus.SLINK ) )
							{
								// For SLINK, the ancestor's status is pointed at this resource,
								// marked not dirty, reduced to the single SLINK flag and stored
								// for the resource.
								parentStatus.setDirty( false );
								parentStatus.setResource( resource );
								List<ElementStatus> newStatus = new ArrayList<ElementStatus>();
								newStatus.add( ElementStatus.SLINK );
								parentStatus.getElementSyncInfo().setStatuses( newStatus );
								rManager.setStatusData( resource, parentStatus );
							}
							else if( elInfo.getStatuses().contains( ElementStatus.ELINK ) )
							{
								// ELINK: status comes from the matching element under the link
								// target. This may be null, and then nothing is stored.
								StatusData linkStatusData = getLinkTargetStatus( parentStatus, resource );
								if( linkStatusData != null )
									rManager.setStatusData( resource, linkStatusData );
							}
						}
						else
						{
							// When no link ancestor is found, a virtual status holding only
							// NO_SUCH_ELEMENT is stored. The check above treats a virtual status
							// as missing, so a later job for the same resource repeats the lookup.
							ElementSyncInfo elementSyncInfo = new ElementSyncInfo();
							elementSyncInfo.getStatuses().add( ElementStatus.NO_SUCH_ELEMENT );
	
							StatusData virtualStatusData = new StatusData( elementSyncInfo );
							virtualStatusData.setVirtual( true );
							rManager.setStatusData( resource, virtualStatusData );
						}
					}
				}
				catch (TeamException e)
				{
					// A failed refresh is printed, and the job still returns OK_STATUS.
					e.printStackTrace();
				}
			}
		}
		finally
		{
			leave();
		}
		return Status.OK_STATUS;
	}

	@Override
	public boolean belongsTo(Object family)
	{
		// Making ResourceStatusJob.class a job family lets isScheduled find every instance through
		// the job manager.
		if( super.belongsTo( family ) || family.equals( ResourceStatusJob.class ) )
		{
			return true;
		}
		return false;
	}

	public boolean isScheduled(IContainer container)
	{
		// True when this job's resource is a direct child of the container.
		if( resource.getParent().equals( container ) )
		{
			return true;
		}
		return false;
	}

	public boolean equals(IResource resource)
	{
		// Compares by reference identity. Because this overload takes an IResource, it does not
		// replace Object.equals.
		if( this.resource == resource )
		{
			return true;
		}
		return false;
	}

	private static boolean isScheduled(IResource resource)
	{
        Logger log = EclipsePlugin.getLogManager().getLogger( ResourceStatusJob.class.toString() );

		// The job manager returns family jobs that are waiting, sleeping or running, so a job
		// already in progress also counts.
		Job[] jobs = Job.getJobManager().find( ResourceStatusJob.class );
		for( Job job : jobs )
		{
			if( job instanceof ResourceStatusJob )
			{
				// A pending job for a sibling (same parent) at SELF_LEVEL, which lists the whole
				// folder, or a job for the same path counts as scheduled. A SELF_LEVEL job for
				// /p/src/A.java blocks a new one for /p/src/B.java; a ZERO job does not.
				if( ((ResourceStatusJob) job).depth == Depth.SELF_LEVEL && ((ResourceStatusJob) job).isScheduled( resource.getParent() ) )
				{
					return true;
				}
				else if( (resource != null) && (((ResourceStatusJob) job).resource != null) && ((ResourceStatusJob) job).resource.getFullPath().equals( resource.getFullPath() ) )
				{
					return true;
				}
			}
		}
        log.debug("Checking resource:" + resource.toString() + ", was not currently scheduled.");
		return false;
	}

	public static synchronized boolean schedule(IResource resource, Depth depth)
	{
		Logger log = EclipsePlugin.getLogManager().getLogger( ResourceStatusJob.class.toString() );

		// Synchronized on the class, so concurrent callers cannot both pass this check for the
		// same resource. It returns true only when a new job is queued.
		if( !isScheduled( resource ) && !Team.isIgnoredHint( resource ) )
		{
			String title = EclipsePlugin.getString( Messages.GETTING_STATUSES, new String[] { resource.getName() } );
			ResourceStatusJob job = new ResourceStatusJob( title, resource, depth );
			job.schedule();

            log.debug("Scheduling resource(" + toString( resource ) + "," + depth + ") in job(" + job.toString() + ", resource:" + resource.toString() + ") status.");

			return true;
		}

		return false;
	}
	
	private static String toString( IResource resource )
	{
		if( resource == null )
		{
			return "null";
		}

		// Builds a log text from the project, the name and each location segment, with each
		// segment prefixed by the platform separator. For example, the location /ws/p/A.java on
		// Unix ends in ",A.java,/ws/p/A.java".
		String returnValue = resource.getProject() + "," + resource.getName() + ",";
		IPath path = resource.getLocation();
		for( String segment : path.segments() )
		{
			returnValue +=  File.separator + segment;
		}
		
		return returnValue;
	}

	private StatusData getRootResourceStatus(IResource resource)
	{
		// Walks up the parents recursively and returns the first ancestor whose real status
		// carries SLINK or ELINK. It returns null at once for a project or a direct child of one,
		// so for /p/a/b/c.txt only /p/a/b and then /p/a are examined. It also stops with null at
		// an ancestor whose status reports it does not exist.
		if( resource.getType() == IResource.PROJECT || resource.getParent().getType() == IResource.PROJECT )
		{
			return null;
		}

		ResourcesManager rManager = ResourcesManager.getInstance();
		IResource parent = resource.getParent();
		StatusData parentResourceStatus = rManager.getResourceStatus( parent, true );
		if( parentResourceStatus != null && !parentResourceStatus.isVirtual() && parentResourceStatus.hasAnyStatus() && parentResourceStatus.getElementSyncInfo() != null )
		{
			ElementSyncInfo elInfo = parentResourceStatus.getElementSyncInfo();
			if( elInfo.getStatuses().contains( ElementStatus.SLINK ) || elInfo.getStatuses().contains( ElementStatus.ELINK ) )
			{
				return parentResourceStatus;
			}
			else if( parentResourceStatus.isNotExists() )
			{
				return null;
			}
		}
		// An ancestor with no status, a virtual status or only non-link flags does not stop the
		// walk.
		return getRootResourceStatus( parent );
	}

	public static StatusData getLinkTargetStatus(StatusData parentStatus, IResource linkResource)
	{
        Logger logger = EclipsePlugin.getLogManager().getLogger( ResourceStatusJob.class.toString() );
		// linkResource - Link element (folder)
		// parentStatus - Status of parent (equivalent link resource). If ELink
		// or SLink it has target location.
		logger.debug( "Lookup linked location resource:" + toString(linkResource) );

		IPath parentLocation = parentStatus.getResource().getLocation();
		// Removes the link ancestor's location from the front of the resource's location. For link
		// /ws/p/lnk and resource /ws/p/lnk/sub/f.c, three segments match and elementPath is
		// sub/f.c.
		int segmentCount = parentLocation.matchingFirstSegments( linkResource.getLocation() );
		IPath elementPath = linkResource.getLocation().removeFirstSegments( segmentCount );
		WorkspaceFullInfo wsFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo( parentStatus.getResource().getProject(), false );
		if( wsFullInfo == null )
		{
			return null;
		}
		
		if( parentStatus.isELinkDir() )
		{
			ResourcesManager.getInstance().addELink( wsFullInfo, parentStatus );
		}

		String targetElementLocation = "";
		String wsPath = wsFullInfo.getPath().getAbsolutePath();
		String targetLocation = parentStatus.getElementSyncInfo().getTargetLocation();
		if (targetLocation == null)
		{
			return null;
		}
		// Strip a leading current-directory prefix from the target location
		if (targetLocation != null)
		{
			// Removes just one leading current-directory prefix, in either slash style, so ./lib
			// becomes lib.
			if (targetLocation.startsWith(".\\"))
				targetLocation = targetLocation.replaceFirst("\\.\\\\", "");
			else
				if (targetLocation.startsWith("./"))
					targetLocation = targetLocation.replaceFirst("\\.\\/", "");
				else
					if (targetLocation.startsWith("\\.\\"))
						targetLocation = targetLocation.replaceFirst("\\\\\\.\\\\", "");
					else
						if (targetLocation.startsWith("/./"))
							targetLocation = targetLocation.replaceFirst("\\/\\.\\/", "");
		}
		
		// The target is the workspace path, then the target location, then elementPath. Workspace
		// /home/ws, target ./lib and sub/f.c give /home/ws/lib/sub/f.c on Unix.
		targetElementLocation = wsPath + File.separator + targetLocation;
		for( String segment : elementPath.segments() )
		{
			targetElementLocation +=  File.separator + segment;
		}

		boolean isDirectory = ( linkResource.getType() == IResource.FOLDER );
		IResource targetElementResource = ResourcesManager.locateResourceInWorkspace( targetElementLocation, wsFullInfo, isDirectory );
		if( targetElementResource == null )
		{
			logger.debug( "Failed to get status data for element [" + targetElementLocation + "] in workspace [" + wsFullInfo + "], will attempt to lookup linked location resource:" + toString( linkResource ) );

			ResourcesManager rManager = ResourcesManager.getInstance();

			// When the target is not a workspace resource, status is attached to the link resource
			// by location. If that fails, a SELF_LEVEL status update is requested for the target
			// and the attachment is tried once more.
			boolean getLocationStatusData = ResourcesManager.setResourceStatusDataByLocation( wsPath, linkResource, targetElementLocation );
			if( !getLocationStatusData )
			{
				// Couldn't find resource (even by location). Try to update
				// status data on resource and try again.
				rManager.updateResourcesStatus( new IResource[] { linkResource }, new String[] { targetElementLocation }, new NullProgressMonitor(), Depth.SELF_LEVEL );
				ResourcesManager.setResourceStatusDataByLocation( wsPath, linkResource, targetElementLocation );
			}
			targetElementResource = linkResource;
		}

		// The status is pointed at the link resource before it is returned. When no status is
		// found, the method logs a debug message and returns null.
		StatusData targetElementStatusData = ResourcesManager.getInstance().getResourceStatus( targetElementResource, false );
		if( targetElementStatusData != null )
		{
			// Assign current resource as target element resource
			targetElementStatusData.setResource( linkResource );
		}
		else
		{
			logger.debug( "Failed to get status data for element [" + targetElementLocation + "] in workspace [" + wsFullInfo + "]" );
		}

		return targetElementStatusData;
	}
}
