/*
 * Compares a selected file with the version its element has at the workspace's tree name.
 * getAgainstVersionContentPath records that tree name in diffAgainstVersion and cats the element
 * at it into a local file. getAgainstVersion returns the recorded name as the label, which is
 * empty before the first fetch.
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

public class DiffMostRecentAction extends DifferenceAgainstAction {

	public Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DiffMostRecentAction(String firstVersion) {
		super(firstVersion);
	}
	
	private String diffAgainstVersion = ""; 
	
	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource) {

		boolean baseValid = super.isValidForAction(statusData, resource);
		if (!baseValid) return baseValid;

		IProject[] projects = getProjects();
		ArrayList<?> selectedResources = getSelectedResources();
		
		// Enabled only for one selected resource in one project, and then only when
		// allowDiffMostRecent is true.
		return (selectedResources != null && projects.length == 1 && selectedResources.size() == 1) 
				? statusData.allowDiffMostRecent() : false;
			
	}
	
	@Override
	protected String getAgainstVersionContentPath(WorkspaceFullInfo wsData,
			StatusData statusData, IResource file) {
		Session currentSession = LoginSessionManager.getInstance().getSession(wsData);

		diffAgainstVersion = wsData.getTreeName();

		CatProcess catProc = new CatProcess();
		// The element is fetched by id directly at the tree name, with no version number resolved
		// first, unlike the basis diff.
		String localFileName = catProc.catFile(currentSession, wsData.getTreeName(), statusData.getElementId(), file.getName());
		return localFileName;
	}

	@Override
	protected String getAgainstVersion() {
		return diffAgainstVersion;
	}
}
