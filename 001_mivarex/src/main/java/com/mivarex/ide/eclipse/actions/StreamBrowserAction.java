/*
 * Opens the depot's stream browser page in the web UI. getWebUrl finds the workspace through the
 * first selected resource's project. It then appends the URL-encoded depot name and view=sb to the
 * web UI address from getWUIUrl.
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
 * Opens the stream browser of the selected workspace's depot in the MivaRex
 * Web UI.
 */
public class StreamBrowserAction extends WebAction {
    private Logger log = EclipsePlugin.getLogManager().getLogger(
            this.getClass().toString());

    public StreamBrowserAction(String title) {
        super(title);
    }

    @Override
    public boolean isValidForAction(StatusData statusData, IResource selectedResource) {
        // Enabled whenever a selection list exists, even an empty one.
        ArrayList<?> selectedResources = getSelectedResources();
        if (selectedResources == null) {
            return false;
        }

        return true;
    }

    @Override
    public String getWebUrl() {
        // Only the first selected resource decides the workspace; a null resource leaves the
        // project null when it is passed to WorkspaceInfoManager.
        IResource resource = this.getSelectedResources().get(0);
        IProject selectedProjects = null;
        if (resource != null)
            selectedProjects = resource.getProject();
        
        WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedProjects);

        String webUIUrl = getWUIUrl();
        if (webUIUrl != null) {
            // URLEncoder turns spaces into '+', which are rewritten as %20 for a path segment:
            // depot "My Depot" gives <web UI>/stream/My%20Depot?view=sb.
            String sbURL = webUIUrl
                    + "/stream/" + URLEncoder.encode(workspaceInformation.getDepot()).replace("+", "%20") +
                    "?view=sb"; 
            return sbURL;
        }
        // Null when getWUIUrl returns null.
        return null;
    }

}
