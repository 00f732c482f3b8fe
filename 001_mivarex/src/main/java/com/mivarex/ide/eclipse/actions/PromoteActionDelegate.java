/*
 * Lets one PromoteAction, built with the promote title, serve both object-contribution and
 * workbench-window menus. Selection changes are forwarded to it with the last active part, and its
 * enabled state is mirrored onto the proxy action; run simply delegates to it.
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

public class PromoteActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private PromoteAction action;
	private IWorkbenchPart targetPart;

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public PromoteActionDelegate() {
		action = new PromoteAction(Messages.PROMOTE);
	}

	public void run(IAction action) {
		this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// targetPart stays null when setActivePart has not been called, as in the window-delegate
		// path where init does nothing.
		this.action.selectionChanged(targetPart, selection);
		action.setEnabled(this.action.isEnabled());
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow workbenchWindow) {
	}

}
