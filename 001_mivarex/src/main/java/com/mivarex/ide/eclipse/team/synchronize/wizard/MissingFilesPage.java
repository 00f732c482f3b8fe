/*
 * Page for missing elements that stores the user's checked rows as the wizard's defunct selection.
 * saveSelection reads the per-project map built by setSelectedResources and puts each project's
 * list into CommitAllOutgoingWizard.defunctSelection. Projects with no checked rows are left out
 * of that map.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public class MissingFilesPage extends FilesPage {

	public static final String ID = "MissingPage";
	public static final String TITLE = "Defunct and Promote Missing elements";
	public static final String DESCRIPTION = "Selected elements will be defuncted and promoted.";
	
	/**
	 * Constructor
	 * 
	 * @param projects
	 */
	public MissingFilesPage(IProject[] projects, Collection resourcesToDisplay) {
		super(projects, resourcesToDisplay, ID, TITLE, DESCRIPTION);
	}
	
	protected String getPageTitle() {
	    return TITLE;
	}
	
	protected void saveSelection() {
		CommitAllOutgoingWizard wizard = (CommitAllOutgoingWizard) getWizard();
		for (int projCnt = 0; projCnt < projects.length; projCnt++) {
			IProject presentProject = projects[projCnt];
			Collection selection = getSelectedResources(presentProject);
			// A null entry means setSelectedResources has not run; an empty one means nothing was
			// checked. In both cases the project is skipped.
			if (selection != null && selection.size() > 0) {
				wizard.defunctSelection.put(presentProject, selection);
			}
		}
	}
}
