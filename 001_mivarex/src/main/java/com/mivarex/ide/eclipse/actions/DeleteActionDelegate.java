/*
 * Bridges a DeleteAction to the workbench's object and window action-delegate interfaces. It keeps
 * two part references: one set through setActivePart for context menus, and one read from the
 * window for toolbar or menu-bar use. selectionChanged passes whichever applies to the action,
 * then mirrors the action's enabled state onto the proxy action.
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

public class DeleteActionDelegate 
	implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private DeleteAction action;
	private IWorkbenchPart targetPart;
	private IWorkbenchPart toolbarTargetPart;
	private IWorkbenchWindow window;
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	
	public DeleteActionDelegate() {

		action = new DeleteAction(Messages.DELETE);	

	}
	
	@Override
	public void run(IAction actionDelegate) {

		action.run();

	}

	@Override
	public void selectionChanged(IAction actionDelegate, ISelection selection) {
		
		// When no part was ever set, as in window or toolbar use, this falls back to the
		// window's active part.
		if (targetPart == null && window != null && window.getActivePage() != null) {
			// Refreshed on each change so the toolbar follows the part that is active now, not the
			// one active at init.
			toolbarTargetPart = window.getActivePage().getActivePart();
		}
		// A part set through setActivePart always takes precedence over the window's active part.
		action.selectionChanged(targetPart==null?toolbarTargetPart:targetPart, selection);
		actionDelegate.setEnabled(action.isEnabled());

	}

	@Override
	public void setActivePart(IAction actionDelegate, IWorkbenchPart targetPart) {

		this.targetPart = targetPart;

	}

	@Override
	public void dispose() {

	}

	@Override
	public void init(IWorkbenchWindow workbenchWindow) {

		// Read at init and refreshed from the window on each selection change.
		window = workbenchWindow;
		toolbarTargetPart = workbenchWindow.getActivePage().getActivePart();

	}

}
