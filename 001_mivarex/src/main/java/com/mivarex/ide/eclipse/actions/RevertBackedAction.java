package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;

/**
 * 
 *         This action class implements the Revert to | Backed menu item of the
 *         contexual MivaRex SCM submenu.
 */
public class RevertBackedAction extends RevertToAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public RevertBackedAction( String text ) {

		super( text );
	}

	protected static final String	CONFIRM_MESSAGE		= Messages.REVERT_WARNING_MSG;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.ide.eclipse.actions.RevertToAction#isValidForAction (com.mivarex.ide.eclipse.data.StatusData,
	 *      org.eclipse.core.resources.IResource)
	 */
	@Override
	public boolean isValidForAction( StatusData status, IResource selected ) {

		// Only the status decides; the selected resource is ignored here, unlike the most recent
		// variant, which rejects projects and the workspace root.
		return status.allowRevertToBacked();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.ide.eclipse.actions.RevertToAction#getRevertToId()
	 */
	@Override
	protected int getRevertToId() {

		// Sends RevertToAction.runAction into the purge branch.
		return BACKED_ID;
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
