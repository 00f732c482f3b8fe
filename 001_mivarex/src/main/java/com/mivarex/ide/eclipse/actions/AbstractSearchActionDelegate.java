/*
 * Lets a workbench object action drive a wrapped SearchActionExecute: setActivePart stores the
 * part, selectionChanged forwards that part with the new selection, and run delegates execution,
 * so the wrapped object decides both behaviour and enablement.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractSearchActionDelegate  implements IObjectActionDelegate{

    protected SearchActionExecute action;
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    IWorkbenchPart targetPart;


    
    protected AbstractSearchActionDelegate(SearchActionExecute searchAction) {
        log.info("inside AbstractSearchActionDelegate constructor...");
    	this.action = searchAction;
    }
    
    public void run(IAction action) {
        this.action.run();
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
    	this.action.selectionChanged(targetPart, selection);
        // Read back after the forward, so the menu item's enabled flag matches what the wrapped
        // action just computed for this selection.
        action.setEnabled(this.action.isEnabled());
    }

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
		
	}

	

}
