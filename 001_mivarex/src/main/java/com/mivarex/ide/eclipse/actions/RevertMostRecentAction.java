/*
 * Revert-to-most-recent variant of RevertToAction. It supplies MOST_RECENT_ID, so the base class
 * runs a non-recursive pop command, and it supplies the warning text for the confirmation dialog.
 * isValidForAction rejects projects and the workspace root folder, then defers to the resource
 * status.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;

/**
 * 
 *         This action class implements the Revert to | Most Recent menu item of
 *         the contexual MivaRex SCM submenu.
 */
public class RevertMostRecentAction extends RevertToAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());


	public RevertMostRecentAction( String text ) {

		super( text );
	}

	protected static final String	CONFIRM_MESSAGE		= Messages.REVERT_MOST_RECENT_WARNING;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.ide.eclipse.actions.RevertToAction#isValidForAction(com.mivarex.ide.eclipse.data.StatusData,
	 *      org.eclipse.core.resources.IResource)
	 */
	@Override
	protected boolean isValidForAction( StatusData status, IResource selected ) {
		// A project is rejected before its status or workspace is even looked at.
		if( selected.getType() == IResource.PROJECT ){
			return false;
		}
		
		// A null workspace info skips the root check, leaving the decision to the status test
		// below.
		WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo( selected.getProject(), true );
		// the workspace root folder itself is not allowed
		if( wsInfo != null && ResourceUtilities.equalsIgnoreCase( selected.getLocation(), new Path( wsInfo.getPath().getAbsolutePath() ) ) ){
		return false;
		}
		// A null status yields false instead of failing.
		if ( status != null && status.allowRevertToMostRecent() ) {
				return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.ide.eclipse.actions.RevertToAction#getRevertToId()
	 */
	@Override
	protected int getRevertToId() {

		return MOST_RECENT_ID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.ide.eclipse.actions.RevertToAction#getConfirmMessage()
	 */
	@Override
	protected String getConfirmMessage() {

		return CONFIRM_MESSAGE;
	}

}
