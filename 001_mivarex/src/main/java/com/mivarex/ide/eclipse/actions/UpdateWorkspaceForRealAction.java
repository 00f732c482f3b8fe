/*
 * A real, non-preview update action that inherits all behavior, with isPreview left false.
 */
package com.mivarex.ide.eclipse.actions;

public class UpdateWorkspaceForRealAction extends UpdateWorkspaceAction {

	public UpdateWorkspaceForRealAction(String title) {
		super(title);
	}

}
