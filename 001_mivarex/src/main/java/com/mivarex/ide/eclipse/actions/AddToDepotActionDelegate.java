/*
 * Connects the add-to-depot command to Eclipse's popup-menu and window-menu delegates. It builds
 * one AddToDepotAction with the add-to-depot title and passes it the current selection and active
 * part. The action's enabled state is copied back to the Eclipse action, and run calls go straight
 * through to it.
 */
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

public class AddToDepotActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private AddToDepotAction action;

	/**
	 * Null until Eclipse calls setActivePart, which does not happen for window actions.
	 */
	private IWorkbenchPart targetPart;

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public AddToDepotActionDelegate() {
		action = new AddToDepotAction(Messages.ADD_TO_DEPOT);
	}

	public void run(IAction action) {
		this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action.selectionChanged(targetPart, selection);
		// Re-read after every selection change so the menu item tracks the action's validity
		// check.
		action.setEnabled(this.action.isEnabled());
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}
