/*
 * Adapts StreamBrowserAction to the workbench's object-contribution and window action-delegate
 * interfaces. setActivePart keeps the current part, and selectionChanged hands each selection with
 * that part to the wrapped action. The action's enabled state is then copied onto the menu item,
 * and run triggers the wrapped action.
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

public class StreamBrowserActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
    private StreamBrowserAction action;
    /**
     * Null until setActivePart is called; afterwards it accompanies every forwarded selection.
     */
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    
    public StreamBrowserActionDelegate() {
        super();
        action = new StreamBrowserAction(Messages.STREAM_BROWSER);
        // Disabled until the first selection change lets the wrapped action decide.
        action.setEnabled(false);
    }

    @Override
    public void run(IAction action) {
        this.action.run();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.action.selectionChanged(this.targetPart, selection);
        // The menu item follows the enablement the wrapped action computed for this selection.
        action.setEnabled(this.action.isEnabled());
    }

    @Override
    public void dispose() {}

    
    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
        
    }

    @Override
    public void init(IWorkbenchWindow window) {}

}
