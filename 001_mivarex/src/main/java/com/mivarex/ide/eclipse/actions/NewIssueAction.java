/*
 * Web action that opens the web UI's new-issue page for the depot of the first selected resource's
 * workspace; it is valid whenever a selection list exists.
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

public class NewIssueAction extends WebAction
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public NewIssueAction(String title)
    {
        super(title);
    }

    @Override
    public boolean isValidForAction(StatusData statusData, IResource resource)
    {
        ArrayList<?> list = getSelectedResources();
        if (list == null)
        {
            return false;
        }
        return true;
    }

    @Override
    public String getWebUrl()
    {
        // Only the first selected resource decides which workspace, and so which depot, is used.
        IResource resource = getSelectedResources().get(0);
        IProject selectedProjects = null;
        if (resource != null)
        {
            selectedProjects = resource.getProject();
        }
        WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedProjects);

        String webUIUrl = getWUIUrl();
        if (webUIUrl != null)
        {
            // URLEncoder writes a space as "+", so each "+" becomes "%20" for the path: a depot
            // "My Depot" gives "/issue/My%20Depot?embedded=yes".
            String newIssueURL = webUIUrl + "/issue/" + URLEncoder.encode(workspaceInformation.getDepot()).replace("+", "%20") + "?embedded=yes";
            return newIssueURL;
        }
        // Without a web UI url there is no page to open, so null is returned.
        return null;
    }

}
