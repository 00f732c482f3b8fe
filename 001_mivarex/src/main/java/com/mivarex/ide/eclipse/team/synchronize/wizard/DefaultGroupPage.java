/*
 * Wizard page listing default-group elements, which the commit promotes directly without any
 * preparatory command.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public class DefaultGroupPage extends FilesPage {

	public static String ID			= "DefaultGroupPage";
	public static String TITLE		= "Promote Member elements";
	public static String DESCRIPTION= "Selected elements will be promoted.";

	public DefaultGroupPage(IProject[] projects, Collection resourcesToDisplay) {
		super(projects, resourcesToDisplay, ID, TITLE, DESCRIPTION);
	}

	/**
	 * Copies each project's checked elements into the wizard's defaultSelection. Projects with
	 * nothing checked get no entry, so their promote batch starts empty.
	 */
	protected void saveSelection() {
		CommitAllOutgoingWizard wizard = (CommitAllOutgoingWizard)getWizard();

		for (int projCnt=0; projCnt<projects.length; projCnt++) {
			IProject presentProject = projects[projCnt];
			Collection selection  = getSelectedResources(presentProject);
			if (selection != null && selection.size() > 0)
				wizard.defaultSelection.put(presentProject, selection);
		}
	}

	protected String getPageTitle() {
		return TITLE;
	}
}
