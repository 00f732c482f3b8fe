/*
 * Compares resources three-way for the synchronize framework. A local resource counts as equal to
 * its remote variant exactly when its cached status is external; the remote variant itself is
 * never read. A base and remote pair is never equal.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.variants.IResourceVariant;
import org.eclipse.team.core.variants.IResourceVariantComparator;

public class MivaRexTeamComparator implements IResourceVariantComparator
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());

	public boolean isThreeWay()
	{
		return true;
	}

	public boolean compare(IResource local, IResourceVariant remote)
	{
		ResourcesManager rManager = ResourcesManager.getInstance();
		StatusData statusData = rManager.getResourceStatus(local, false);
		return statusData.isExternal();
	}

	public boolean compare(IResourceVariant base, IResourceVariant remote)
	{
		return false;
	}

}
