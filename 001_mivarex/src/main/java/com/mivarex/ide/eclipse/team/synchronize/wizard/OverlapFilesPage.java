/*
 * Page for overlapping elements that passes the checked rows to the wizard's overlapSelection.
 * saveSelection relies on setSelectedResources having filled the per-project map, and stores each
 * project's list under the IProject. Projects with a null or empty list are not added.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public class OverlapFilesPage extends FilesPage {

	public static String ID = "PromoteOverlapPage";
	public static String TITLE = "Merge and Promote Overlap elements";
	public static String DESCRIPTION = "Selected elements will be merged and promoted.";
	
	/**
	 * Constructor
	 * 
	 * @param projects
	 */
	public OverlapFilesPage(IProject[] projects, Collection resourcesToDisplay) {
		super(projects, resourcesToDisplay, ID, TITLE, DESCRIPTION);
	}

	protected void saveSelection() {
		CommitAllOutgoingWizard wizard = (CommitAllOutgoingWizard) getWizard();
		for (int projCnt = 0; projCnt < projects.length; projCnt++) {
			IProject presentProject = projects[projCnt];
			Collection selection = getSelectedResources(presentProject);
			// The guard keeps overlapSelection free of empty lists and is safe to reach before any
			// selection has been recorded.
			if (selection != null && selection.size() > 0) {
				wizard.overlapSelection.put(presentProject, selection);
			}
		}
	}
	
	protected String getPageTitle() {
	    return TITLE;
	}
}
