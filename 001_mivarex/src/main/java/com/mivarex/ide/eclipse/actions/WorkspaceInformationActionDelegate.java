/*
 * Connects a context-menu entry to one WorkspaceInformationAction. Each selection change is
 * forwarded to that action and its enabled state is mirrored onto the menu proxy, while run starts
 * the action, which runs as a background job.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This action is for reading workspace info data.
 * 
 */
public class WorkspaceInformationActionDelegate implements IObjectActionDelegate {

    private WorkspaceInformationAction action;
    private IWorkbenchPart targetPart;
    
    private Logger log = EclipsePlugin.getLogManager().getLogger( getClass().toString() );

    public WorkspaceInformationActionDelegate() {
        this.action = new WorkspaceInformationAction( Messages.MIVAREX_WS_INFORMATION );
    }

    public void run( IAction ignore ) {
        this.action.run();
    }

    public void selectionChanged( IAction proxy, ISelection selection ) {
        // targetPart stays null until setActivePart is called, so until then the action receives a
        // null part.
        this.action.selectionChanged( targetPart, selection );
        proxy.setEnabled( this.action.isEnabled() );
    }

    public void setActivePart( IAction action, IWorkbenchPart targetPart ) {
        this.targetPart = targetPart;
    }

    public void dispose() {
        // NOP
    }

}
