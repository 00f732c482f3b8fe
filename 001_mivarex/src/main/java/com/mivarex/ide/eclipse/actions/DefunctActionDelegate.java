/*
 * Adapts a DefunctAction to the Eclipse object-contribution and workbench-window delegate
 * contracts. The workbench passes the part through setActivePart and the selection through
 * selectionChanged, and the delegate forwards both to the wrapped action. It then copies that
 * action's enabled state onto the proxy action, and run simply forwards to the wrapped action.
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

public class DefunctActionDelegate 
	implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	private DefunctAction action;
	private IWorkbenchPart targetPart;
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
			
	public DefunctActionDelegate() {

		action = new DefunctAction(Messages.DEFUNCT);	

	}
	
	@Override
	public void run(IAction actionDelegate) {

		action.run();

	}

	@Override
	public void selectionChanged(IAction actionDelegate, ISelection selection) {
		
		// targetPart stays null until setActivePart is called, as in window-only use, so the
		// action then receives a null part.
		action.selectionChanged(targetPart, selection);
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


	}

}
