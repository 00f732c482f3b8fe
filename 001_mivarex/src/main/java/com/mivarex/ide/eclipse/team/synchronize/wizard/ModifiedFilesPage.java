/*
 * Page for modified elements that hands the checked rows to the wizard's modifiedSelection.
 * saveSelection walks the projects in order and reads each project's checked list from the map
 * filled by setSelectedResources. Only projects with at least one checked row are stored, keyed by
 * the IProject.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public class ModifiedFilesPage extends FilesPage {

	public static String ID = "PromoteModifiedPage";
	public static String TITLE = "Keep and Promote Modified elements";
	public static String DESCRIPTION = "Selected elements will be kept and promoted.";
	
	/**
	 * Constructor
	 * 
	 * @param projects
	 */
	public ModifiedFilesPage(IProject[] projects, Collection resourcesToDisplay) {
		super(projects, resourcesToDisplay, ID, TITLE, DESCRIPTION);
	}
	
	protected void saveSelection() {
		CommitAllOutgoingWizard wizard = (CommitAllOutgoingWizard) getWizard();
		for (int projCnt = 0; projCnt < projects.length; projCnt++) {
			IProject presentProject = projects[projCnt];
			Collection selection = getSelectedResources(presentProject);
			// This skips projects without an entry or with nothing checked, so modifiedSelection
			// never gets an empty list from this page.
			if (selection != null && selection.size() > 0) {
				wizard.modifiedSelection.put(presentProject, selection);
			}
				
		}
	}
	
	protected String getPageTitle() {
	    return TITLE;
	}
}
