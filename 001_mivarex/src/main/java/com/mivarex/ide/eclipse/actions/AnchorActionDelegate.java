/*
 * Connects the anchor command to Eclipse's popup-menu and window-menu delegates. A single
 * AnchorAction, created when the field is initialised, receives each selection change with the
 * last active part. Its enabled state is mirrored onto the Eclipse action, and run is forwarded to
 * it.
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

public class AnchorActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	private AnchorAction action = new AnchorAction(Messages.ANCHOR);

	/**
	 * Updated by setActivePart; for window actions it stays null, and AnchorAction then takes its
	 * shell from the active window.
	 */
	private IWorkbenchPart targetPart;

	public void run(IAction action) {
		this.action.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action.selectionChanged(targetPart, selection);
		// Copying enablement after each selection keeps the menu item in step with allowAnchor.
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
