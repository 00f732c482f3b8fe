/*
 * Bridges a workbench object contribution to one LogoutAction. setActivePart stores the part, and
 * selectionChanged passes part and selection to the action before deciding the menu entry's
 * enablement itself. run just triggers the action. The entry turns on as soon as one selected
 * resource, or one unchanged synchronize model element, belongs to a project that ResourcesManager
 * reports accessible.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.team.internal.ui.synchronize.UnchangedResourceModelElement;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adapts LogoutAction to an object contribution. The entry is enabled only when the selection
 * touches an accessible MivaRex project.
 */
public class LogoutActionDelegate implements IObjectActionDelegate
{
    /**
     * Created once in the constructor and reused for every run and selection change.
     */
    private LogoutAction action;
    private IWorkbenchPart targetPart;
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public LogoutActionDelegate()
    {
        super();
        action = new LogoutAction();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        this.action.run();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Forwarded before the enablement check, so the action holds this selection when run is
        // called, whatever the check decides.
        this.action.selectionChanged(targetPart, selection);
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection strSelection = (IStructuredSelection) selection;
            // Scans in selection order and stops at the first qualifying project; elements of
            // other types yield no project and are passed over.
            for (Object object : strSelection.toArray())
            {
                IProject project = null;
                if (object instanceof IResource)
                {
                    project = ((IResource) object).getProject();
                }
                else if (object instanceof UnchangedResourceModelElement)
                {
                    project = ((UnchangedResourceModelElement) object).getResource().getProject();
                }
                if (project != null)
                {
                    boolean isAccessibleMivaRexProject = ResourcesManager.getInstance().isProjectAccessible(project);
                    if (isAccessibleMivaRexProject)
                    {
                        // This is the IAction parameter, which shadows the field; the
                        // LogoutAction's own enabled state is not changed.
                        action.setEnabled(true);
                        return;
                    }
                }
            }
        }
        // Reached for an empty or non-structured selection, or when no selected project is
        // accessible.
        action.setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // Only stored; it reaches the action with the next selection change.
        this.targetPart = targetPart;
    }
}
