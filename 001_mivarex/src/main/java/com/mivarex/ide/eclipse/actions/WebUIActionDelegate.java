/*
 * Bridges a workbench menu or toolbar entry to a single WebUIAction. Selection changes are
 * forwarded to that action and its enabled state is copied back onto the proxy IAction, while run
 * simply triggers the action.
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

public class WebUIActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
    
    private IWorkbenchWindow window;

    private WebUIAction action;

    private IWorkbenchPart targetPart;
    
    private Logger log = EclipsePlugin.getLogManager().getLogger( getClass().toString() );

    public WebUIActionDelegate() {
        this.action = new WebUIAction( Messages.WEB_UI );    
        // Starts disabled, so the proxy stays greyed out until a selectionChanged call enables it.
        action.setEnabled(false);
    }
    
    public void run( IAction ignore ) {
        this.action.run();
    }
    
    public void selectionChanged( IAction proxy, ISelection selection ) {
        // targetPart is null until setActivePart has been called.
        this.action.selectionChanged( targetPart, selection );
        proxy.setEnabled( this.action.isEnabled() );
    }

    public void setActivePart( IAction action, IWorkbenchPart targetPart ) {
        this.targetPart = targetPart;
    }

    public void init( IWorkbenchWindow window ) {
        // NOP
    }

    public void dispose() {
        // NOP
    }

}
