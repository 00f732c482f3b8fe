/*
 * Bridges object contributions and window actions to one MergeAction labelled for overlapped
 * files. After every selection change it passes part and selection to the action and copies the
 * action's own enablement onto the proxy entry; run just triggers the action.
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

public class MergeActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate
{
    private MergeAction action;
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public MergeActionDelegate()
    {
        super();
        // Made once; every run and selection change goes through this instance.
        action = new MergeAction(Messages.MERGE_OVERLPPED_FILES);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction act)
    {
        action.run();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction act, ISelection sel)
    {
        action.selectionChanged(targetPart, sel);
        // Enablement comes from the MergeAction itself, after it has seen the new selection.
        act.setEnabled(action.isEnabled());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction act, IWorkbenchPart targetPart)
    {
        // Only stored; it is passed to the action with the next selection change.
        this.targetPart = targetPart;
    }

    /**
     * Nothing is set up here, and the window is not kept.
     */
    public void init(IWorkbenchWindow window)
    {
    // not used
    }

    public void dispose()
    {
    // not used
    }

}
