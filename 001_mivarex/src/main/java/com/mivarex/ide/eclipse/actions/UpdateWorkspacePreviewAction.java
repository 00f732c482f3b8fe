package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

/**
 * Action for preview operation
 */
public class UpdateWorkspacePreviewAction extends UpdateWorkspaceAction {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger( getClass()
			.toString() );

	/**
	 * constructor
	 * 
	 * @param title
	 *            - action title
	 */
	public UpdateWorkspacePreviewAction(String title) {
		super( title );
	}

	/* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.actions.UpdateWorkspaceAction#isPreview()
	 */
	protected boolean isPreview() {
		// Preview only reports changes: nothing is refreshed and 0 is returned, so open views get
		// no refresh.
		return true;
	}

}
