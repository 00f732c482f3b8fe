/*
 * Keeps the resources chosen for a later link in one static list that every instance shares, so
 * other code reads them through the static getter rather than through an action object. runAction
 * replaces that list with a fresh copy of the current selection. setResourceToCopy appends to
 * whatever list is there. isValidForAction allows the action only when exactly one resource is
 * selected and that resource is not the workspace root itself.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Remembers the selected resources so they can later be used to create a link
 * 
 *
 */
public class CopyAsLinkAction extends BaseAction {

    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());
    
    /**
     * Null until runAction or one of the setters runs, so getResourcesToCopy can return null.
     */
    private static List<IResource> resourcesToCopy = null;
	public CopyAsLinkAction(String title) {
		super(title);
		
		setAsWorkspaceJob(true);
	}

	@Override
	public synchronized int runAction(IProgressMonitor monitor)
			throws InterruptedException {
		IProject[] projects=getProjects();
		// With no projects the method returns before any message and leaves the previously stored
		// list untouched.
		if (projects.length==0)return 0;
		
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED,
                new String[] { getText()}));

		// A new list replaces the old one, so anything added earlier through setResourceToCopy is
		// dropped; an empty or null selection leaves an empty list, not null.
		resourcesToCopy = new ArrayList<IResource>();
		if( (getSelectedResources() != null) && (getSelectedResources().size() != 0) )
		{
			resourcesToCopy.addAll(getSelectedResources());
		}

		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText()}));

        return 0;	
	}

	@Override
	public boolean isValidForAction(StatusData statusData,IResource resource) {
		// Only for the single selected file can be copied as link
		
		// The workspace root itself cannot be linked
		WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject(), true);
		// When no workspace info is found only the selection count decides; otherwise paths are
		// compared ignoring case.
		if((wsInfo != null) && ResourceUtilities.equalsIgnoreCase(resource.getLocation(),
				new Path(wsInfo.getPath().getAbsolutePath())) )
		{
			return false;
		}
		
		// One selected resource gives true; two selected give false for each of them.
		if( (getSelectedResources() == null) || (getSelectedResources().size()!=1 ))
			return false;
		else
			return true;
	}

	public static List<IResource> getResourcesToCopy()
	{
		return resourcesToCopy;
	}
	
	public static void setResourcesToCopy(List<IResource> resourcesToCopy)
	{
		// Stores the given reference as is, including null.
		CopyAsLinkAction.resourcesToCopy = resourcesToCopy;
	}
	
	public static void setResourceToCopy(IResource resource)
	{	
		// The list is created lazily; duplicates are not checked, so adding the same resource
		// twice stores it twice.
		if(resourcesToCopy == null)
			resourcesToCopy = new ArrayList<IResource>();

		resourcesToCopy.add(resource);
	}
}
