/*
 * Carries the choices needed to set up a project: whether to create a new workspace, the project
 * name and path, and the project type.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

public class ProjectRequiredParameters {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	private boolean createNew = false;
	private String projectName = null;
	private String projectPath = null;
	/**
	 * Starts at -1, the value of NO_PROJECT_TYPE; setProjectType stores any int without checking
	 * it against the three type constants.
	 */
	private int projectType = -1;
	
	public static int JAVA_PROJECT = 0;
	public static int PLAIN_PROJECT = 1;
	public static int NO_PROJECT_TYPE = -1;
	
	/**
	 * Reads createNew, which stays false until setCreateNewWorkspace(true) is called.
	 */
	public boolean isCreateNewWorkspace() {
		return createNew;
	}
	
	public void setCreateNewWorkspace(boolean createNew) {
		this.createNew = createNew;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public void setProjectName(String newProjectName) {
		this.projectName = newProjectName;
	}
	
	public String getProjectPath() {
		return projectPath;
	}
	
	public void setProjectPath(String newProjectPath) {
		this.projectPath = newProjectPath;
	}
	
	public int getProjectType() {
		return projectType;
	}
	
	public void setProjectType(int projectType) {
		this.projectType = projectType;
	}	
}
