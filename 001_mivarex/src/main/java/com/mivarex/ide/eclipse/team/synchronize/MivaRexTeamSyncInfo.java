package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.core.synchronize.SyncInfo;
import org.eclipse.team.core.variants.IResourceVariant;
import org.eclipse.team.core.variants.IResourceVariantComparator;

/**
 * Synchronization Info...
 */
public class MivaRexTeamSyncInfo extends SyncInfo
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());

	private IResource resource;
	private StatusData data;
	boolean inSync = false;

	public MivaRexTeamSyncInfo(IResource local, StatusData data, IResourceVariant base, IResourceVariant remote,
			IResourceVariantComparator comparator)
	{
		super(local, base, remote, comparator);
		resource = local;
		this.data = data;
	}

	public MivaRexTeamSyncInfo(IResource local, StatusData data, IResourceVariant base, IResourceVariant remote,
			IResourceVariantComparator comparator, boolean inSync)
	{
		this(local, data, base, remote, comparator);
		this.inSync = inSync;
	}

	/**
	 * calculates the <code> SyncInfo</code> direction/comparison constants from Workspace status.
	 */
	protected int calculateKind() throws TeamException
	{
		// Check order matters: ignored first, then conflicts, then stale, then outgoing. Because
		// && binds before ||, an external file counts as outgoing only when it is not ignored.
		int returnMode = SyncInfo.IN_SYNC;

		// Ignored resources return here, before the inSync override below.
		if (resource != null && Team.isIgnoredHint(resource))
			return SyncInfo.IN_SYNC;

		if (data == null)
		{
			returnMode = SyncInfo.IN_SYNC;
		}
		else if (!data.hasAnyStatus())
		{
			// no status info for this file, it is in sync...
			returnMode = SyncInfo.IN_SYNC;
		}
		else if (data.isOverlap() || data.isUnderlap())
		{
			// Overlap and underlap are reported as conflicting and outgoing together.
			returnMode = SyncInfo.CONFLICTING | SyncInfo.OUTGOING;
		}
		else if (data.isStale())
		{
			returnMode |= SyncInfo.INCOMING;
		}
		else if (data.isKept() || data.isExternal() && !data.isIgnored() || data.isModified() || data.isDefunct()
				|| data.isMember() || data.isMissing())
		{
			// kept, modified, defunct, member, missing or external file, means a change has to be pushed to server
			returnMode |= SyncInfo.OUTGOING;
		}
		else if (data.isBacked())
		{
			returnMode = SyncInfo.IN_SYNC;
		}
		// else there are no changes to push, so in-sync is fine.

		if (inSync)
		{
			// The inSync flag replaces whatever kind was derived from the status with OUTGOING.
			returnMode = SyncInfo.OUTGOING;
		}

		return returnMode;

	}
}
