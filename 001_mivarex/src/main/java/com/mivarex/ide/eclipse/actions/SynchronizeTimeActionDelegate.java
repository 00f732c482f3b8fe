/*
 * Bridges SynchronizeTimeAction to the workbench's object-contribution interface. setActivePart
 * stores the part, and selectionChanged forwards selections with that part and copies the action's
 * enabled state onto the menu item. run triggers the action.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SynchronizeTimeActionDelegate implements IObjectActionDelegate {
    private SynchronizeTimeAction action;
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(
            this.getClass().toString());

    public SynchronizeTimeActionDelegate() {
        // The wrapped action is not disabled here, so only selectionChanged sets its enablement.
        action = new SynchronizeTimeAction(Messages.SYNCHRONIZE_TIME);
    }

    @Override
    public void run(IAction action) {
        this.action.run();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.action.selectionChanged(this.targetPart, selection);
        // The menu item mirrors the wrapped action's enablement after each selection.
        action.setEnabled(this.action.isEnabled());
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }
}
