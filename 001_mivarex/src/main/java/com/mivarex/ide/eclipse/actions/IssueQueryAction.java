/*
 * Opens the web UI's issue query page for the depot of the selected resource's workspace, building
 * the address from the web UI base URL.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Class of the action to be performed on issue queries
 * 
 * 
 */
public class IssueQueryAction extends WebAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	public IssueQueryAction(String text) {
		super(text);
	}

	public boolean isValidForAction(StatusData statusData, IResource resource) {
		// Valid whenever a selection list exists, even an empty one; statusData is not examined.
		ArrayList<?> list = getSelectedResources();
		if (list == null) {
			return false;
		}
		return true;
	}

	@Override
	public String getWebUrl() {
		IResource resource = getSelectedResources().get(0);
		IProject selectedProjects = null;
		if (resource != null) {
			selectedProjects = resource.getProject();
		}
		WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager
				.getInstance().getWorkspaceInfo(selectedProjects);
		String webUIUrl = getWUIUrl();
		if (webUIUrl != null) {
			// For example, depot "My Depot" encodes to "My+Depot", the plus becomes %20, and the
			// result is base + "/query/My%20Depot?embedded=yes".
			String queryURL = webUIUrl + "/query/"
					+ URLEncoder.encode(workspaceInformation.getDepot())
							.replace("+", "%20") + "?embedded=yes";
			URLEncoder.encode(queryURL);
			return queryURL;
		}
		// When getWUIUrl returns null, so does this method.
		return null;

	}

}
