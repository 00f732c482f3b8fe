/*
 * Compares a selected file with its content at the workspace's basis version. The two overrides
 * share diffAgainstVersion: getAgainstVersionContentPath sets it to the basis spec and fetches a
 * local copy of that version, and getAgainstVersion returns it as the label. isValidForAction adds
 * a single-file rule on top of the inherited check.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class DiffBackedAction extends DifferenceAgainstAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DiffBackedAction(String firstVersion) {
		super(firstVersion);
	}
	
	/**
	 * Starts empty, so getAgainstVersion returns an empty string until content has been fetched
	 * once.
	 */
	private String diffAgainstVersion = ""; 
	
	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource) {

		boolean baseValid = super.isValidForAction(statusData, resource);
		if (!baseValid) return baseValid;

		IProject[] projects = getProjects();
		ArrayList<?> selectedResources = getSelectedResources();
		
		// Enabled only for exactly one selected resource within exactly one project, and then only
		// when the status allows a backed diff; a null selection list disables it.
		return (selectedResources != null && projects.length == 1 && selectedResources.size() == 1) 
				? statusData.allowDiffBacked() : false;
	}
	
	@Override
	protected String getAgainstVersionContentPath(WorkspaceFullInfo wsData,
			StatusData statusData, IResource selectedResource) {
		
		// diff against the workspace's basis version
		final String elementVersionSpec = wsData.getBasisVersion();
		diffAgainstVersion = elementVersionSpec;
		
		Session currentSession = LoginSessionManager.getInstance().getSession(wsData);
		CatProcess catProc = new CatProcess();

		String elementId = statusData.getElementId();
		// Fetches the element by its id at the basis version under the resource's file name; the
		// returned name is passed straight back as the path of the other side.
		final String localFileName = catProc.catFile(currentSession, wsData.getBasisVersion(),	elementId, selectedResource.getName());

		return localFileName;
		
	}

	@Override
	protected String getAgainstVersion() {
		
		return diffAgainstVersion;
		
	}
}
