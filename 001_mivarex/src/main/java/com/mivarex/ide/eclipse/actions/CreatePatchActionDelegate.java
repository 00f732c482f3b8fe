/*
 * Adapts the workbench action interfaces to one CreatePatchAction made at construction: running
 * forwards to it, selection changes are passed on with the last active part, and the menu item's
 * enabled state then mirrors the wrapped action.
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

public class CreatePatchActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());

    private CreatePatchAction action;
    private IWorkbenchPart targetPart;
    
    public CreatePatchActionDelegate() {
        action = new CreatePatchAction(Messages.CREATE_PATCH);
    }
    
    public void run( IAction action ) {
        this.action.run();
    }

    public void selectionChanged( IAction action, ISelection selection ) {
        // targetPart is null until setActivePart runs, because init ignores the window.
        this.action.selectionChanged(targetPart, selection);
        action.setEnabled(this.action.isEnabled());
    }
    
    public void setActivePart( IAction action, IWorkbenchPart targetPart ) {
        this.targetPart = targetPart;
    }

    public void dispose() {
    }
    
    public void init( IWorkbenchWindow window ) {
    }
}
