package com.mivarex.ide.eclipse.util;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class EclipseProjectUtility {

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());
	
	/**
	 * Returns the default description for the project, using defaults from the
	 * workspace
	 * 
	 * @param project
	 *            the Project to get the description for Eclipse project
	 * @param targetLocation
	 *            the target location to create the project
	 * @return IProjectDescription the target project to be put into the
	 *         workspace
	 */
	public static IProjectDescription getProjectDescription(
			IProject project, String targetLocation) {
		// A null target gives null, not a default description.
		if (targetLocation == null) {
			return null;
		}
		String projectName = project.getName();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace
				.newProjectDescription(projectName);
		IPath targetLoc = new Path(targetLocation);
		IPath defaultLoc = Platform.getLocation();
		// A custom location is set only when the target's parent is not the workspace root: target
		// /ws/foo under root /ws keeps the default location, while /other/foo is set explicitly.
		if (!defaultLoc.equals(targetLoc.removeLastSegments(1))) {
			description.setLocation(targetLoc);
		}
		return description;
	}

	
}
