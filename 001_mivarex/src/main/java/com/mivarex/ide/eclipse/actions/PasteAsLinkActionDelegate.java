/*
 * Connects the workbench's object and window action delegate contracts to one PasteAsLinkAction.
 * It forwards runs and selection changes to that action and copies the action's enabled state onto
 * the menu proxy.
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

public class PasteAsLinkActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private PasteAsLinkAction action;
	/**
	 * This is set by setActivePart and passed with every selection change. It stays null until the
	 * workbench calls setActivePart.
	 */
	private IWorkbenchPart targetPart;
	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	public PasteAsLinkActionDelegate() {
		action = new PasteAsLinkAction(Messages.PASTE_LINK);
	}

	public void run(IAction proxy) {
		action.run();
	}

	public void selectionChanged(IAction proxy, ISelection selection) {
		action.selectionChanged(targetPart, selection);
		// Enablement is read after the action has handled the new selection, so the proxy reflects
		// isValidForAction for that selection.
		proxy.setEnabled(action.isEnabled());
	}

	public void setActivePart(IAction proxy, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}
