/*
 * Bridges a workbench object action to a wrapped BaseAction: the last active part is recorded,
 * each selection change is forwarded with it, and run hands execution straight to the wrapped
 * action.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractDiffActionDelegate implements IObjectActionDelegate {

    protected BaseAction action;

    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    IWorkbenchPart targetPart;

    protected AbstractDiffActionDelegate(BaseAction diffAction) {
        this.action = diffAction;
    }

    public void run(IAction action) {
        this.action.run();
    }

    public void selectionChanged(IAction action, ISelection selection) {

        // targetPart is null until setActivePart has been called, and it is passed on as it
        // stands.
        this.action.selectionChanged(targetPart, selection);
        action.setEnabled(this.action.isEnabled());
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;

    }

}
