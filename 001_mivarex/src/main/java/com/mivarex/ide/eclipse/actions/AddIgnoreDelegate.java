/*
 * Connects the add-to-ignore command to Eclipse's popup-menu and window-menu delegate interfaces.
 * It holds one AddIgnoreAction, forwards each selection change to it along with the last active
 * part, copies that action's enabled state onto the Eclipse proxy action, and forwards run
 * requests to it.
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

public class AddIgnoreDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private AddIgnoreAction action;

	/**
	 * Set only by setActivePart; stays null when the delegate is used as a window action.
	 */
	private IWorkbenchPart targetPart;

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public AddIgnoreDelegate() {
		action = new AddIgnoreAction(Messages.ADD_TO_IGNORE);
	}

	public void run(IAction action) {
		this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action.selectionChanged(targetPart, selection);
		// Copying the state after the selection is updated makes the menu item follow the inner
		// action's validity check.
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
