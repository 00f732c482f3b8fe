package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 *         This class is a helper class for delegating the Revert to Most Recent
 *         menu item of the contextual MivaRex SCM menu.It acts as a bridge
 *         between the eclipse and MivaRex plugins.It allows the Revert to Most
 *         Recent menu option in MivaRex plugin to know the eclipse plugin.
 */
public class RevertMostRecentActionDelegate implements IObjectActionDelegate {

	/**
	 * Unlike the backed delegate, this one implements only IObjectActionDelegate, so it has no
	 * init or dispose.
	 */
	private RevertToAction	action;
	private IWorkbenchPart	targetPart;
	private Logger			log	= EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public RevertMostRecentActionDelegate() {

		action = new RevertMostRecentAction( Messages.REVERT_TO_MOST_RECENT );

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run( IAction action ) {

		// The IAction argument is not used; the wrapped action runs on the selection it last
		// received.
		this.action.run();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged( IAction action, ISelection selection ) {

		// targetPart is null until setActivePart has been called.
		this.action.selectionChanged( targetPart, selection );
		// Copies the wrapped action's enablement onto the menu item.
		action.setEnabled( this.action.isEnabled() );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface. action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart( IAction action, IWorkbenchPart targetPart ) {

		this.targetPart = targetPart;
	}

}
