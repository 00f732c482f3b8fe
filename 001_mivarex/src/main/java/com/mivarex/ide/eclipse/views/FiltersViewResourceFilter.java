/*
 * Hides a filters-view row when its resource was not located for its project, or when the Team API
 * hints that the resource is ignored. Any element that is not StatusData always passes.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.team.core.Team;

public final class FiltersViewResourceFilter extends ViewerFilter {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof StatusData) {
			IResource resource = ((StatusData)element).getResource();
			// Both conditions must hold for a StatusData row to stay visible.
			return ((StatusData)element).wasResourceLocatedForProject() && !Team.isIgnoredHint(resource);
		}
		else
			return true;
	}
}
