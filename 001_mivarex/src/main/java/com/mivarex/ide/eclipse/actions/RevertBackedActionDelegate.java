package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * 
 *         This class is a helper class for delegating the Revert to Backed menu
 *         item of the contextual MivaRex SCM menu.It acts as a bridge between
 *         the eclipse and MivaRex plugins.It allows the Revert to Backed menu
 *         option in MivaRex plugin to know the eclipse plugin.
 */
public class RevertBackedActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private RevertToAction	action;
	private IWorkbenchPart	targetPart;
	private Logger			log	= EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public RevertBackedActionDelegate() {

		// The wrapped action does all the work; this delegate only forwards run and selection
		// events to it.
		action = new RevertBackedAction( Messages.REVERT_TO_BACKED );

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

		// targetPart stays null until setActivePart has been called.
		this.action.selectionChanged( targetPart, selection );
		// Copies the wrapped action's enablement onto the menu item, so the menu item shows
		// whatever the wrapped action decided for this selection.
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init( org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init( IWorkbenchWindow window ) {
	}

}
