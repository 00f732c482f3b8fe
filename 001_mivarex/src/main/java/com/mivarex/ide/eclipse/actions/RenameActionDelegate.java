/*
 * Wraps one RenameAction for popup menus and window menus or toolbars. When setActivePart supplies
 * a part, that part goes with each selection. For window contributions, where none is supplied,
 * the active part of the window's active page is used instead.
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

public class RenameActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
    
    private RenameAction action;
    private IWorkbenchPart targetPart;
    /**
     * The window's active part, used for window or toolbar contributions where setActivePart is
     * not called.
     */
    private IWorkbenchPart toolbarTargetPart;
    private IWorkbenchWindow window;
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
    
    public RenameActionDelegate() {
        action = new RenameAction(Messages.RENAME);
    }
    
    public void run(IAction action) {
        this.action.run();
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        // Refreshing on each change keeps the fallback pointing at the part active now rather than
        // the one active at init; a null active page keeps the previous part.
        if (targetPart == null && window != null && window.getActivePage() != null) {
            toolbarTargetPart = window.getActivePage().getActivePart();
        }
        // A part from setActivePart always wins over the window's part.
        this.action.selectionChanged(targetPart == null ? toolbarTargetPart : targetPart, selection);
        action.setEnabled(this.action.isEnabled());
    }
    
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }
    
    public void dispose() {
    }
    
    public void init(IWorkbenchWindow window) {
        // Read at init and refreshed from the window on each selection change.
        this.window = window;
        toolbarTargetPart = window.getActivePage().getActivePart();
    }
    
}
