/*
 * Wizard page listing external elements, which the commit first adds to the depot and then
 * promotes.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public class ExternalFilesPage extends FilesPage {

	public static String ID			= "PromoteExternalPage";
	public static String TITLE		= "Add and Promote External elements";
	public static String DESCRIPTION= "Selected elements will be added to depot and promoted.";

	public ExternalFilesPage(IProject[] projects, Collection resourcesToDisplay) {
		super(projects, resourcesToDisplay, ID, TITLE, DESCRIPTION);
	}

	/**
	 * Stores each project's checked elements in the wizard's externalSelection, keyed by project.
	 * Projects with no picks get no entry, so addExternalElements skips them.
	 */
	protected void saveSelection() {
		CommitAllOutgoingWizard wizard = (CommitAllOutgoingWizard)getWizard();

		for (int projCnt=0; projCnt<projects.length; projCnt++) {
			IProject presentProject = projects[projCnt];
			Collection selection  = getSelectedResources(presentProject);
			if (selection != null && selection.size() > 0)
				wizard.externalSelection.put(presentProject, selection);
		}
	}

	protected String getPageTitle() {
		return TITLE;
	}
}
