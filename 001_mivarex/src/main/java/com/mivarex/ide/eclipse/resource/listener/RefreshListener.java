/*
 * Hooks Eclipse's standard refresh command so that, after it succeeds, the selected MivaRex
 * projects are refreshed as well. addListener creates one shared instance and registers it on the
 * command. preExecute stores the current tree selection, or the active synchronize view when that
 * selection is empty. postExecuteSuccess checks the preference and calls Refresh, which turns the
 * stored state into a project array through getMivaRexProject and passes it to
 * RefreshSelectedWorkspacesAction. The selection and view fields carry state from preExecute to
 * postExecuteSuccess, so the two calls must come in that order for the same command run.
 */
package com.mivarex.ide.eclipse.resource.listener;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.actions.RefreshSelectedWorkspacesAction;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamParticipant;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.internal.ui.synchronize.SyncInfoModelElement;
import org.eclipse.team.internal.ui.synchronize.SynchronizeView;
import org.eclipse.team.internal.ui.synchronize.UnchangedResourceModelElement;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Refresh listener class. This class will listen to a standard refresh command 
 * from Eclipse, and launch the overridden refresh command accordingly 
 */
public class RefreshListener implements IExecutionListener, ISelectionChangedListener {
    private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );
    
    /**
     * Every listener method compares the incoming command ID against this one, so events from
     * other commands are ignored.
     */
    private static final String REFRESH_COMMAND_ID = "org.eclipse.ui.file.refresh";
    private static final String TEXT = Messages.REFRESH_SELECTED_PROJECTS;
    
    /**
     * The single registered instance; addListener replaces it and removeListener detaches it from
     * the command.
     */
    private static RefreshListener refreshListener = null;
    /**
     * Set in preExecute and read in getMivaRexProject; when both could apply, the selection takes
     * priority over synchronizeView in the project lookup.
     */
    private TreeSelection selection;
    private SynchronizeView synchronizeView = null;
    
    private RefreshListener() {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IExecutionListener#notHandled(java.lang.String, org.eclipse.core.commands.NotHandledException)
     */
    public void notHandled(String commandId, NotHandledException exception) {}
    
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IExecutionListener#postExecuteFailure(java.lang.String, org.eclipse.core.commands.ExecutionException)
     */
    public void postExecuteFailure(String commandId, ExecutionException exception) {}

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IExecutionListener#postExecuteSuccess(java.lang.String, java.lang.Object)
     */
    public void postExecuteSuccess(String commandId, Object returnValue) {
        IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
        // The MivaRex refresh runs only after Eclipse's own refresh succeeded and only while the
        // "mivarex.text.label.refresh" preference is true. Failed runs reach postExecuteFailure,
        // which does nothing.
        if (commandId.equals(REFRESH_COMMAND_ID) && 
                 store.getBoolean("mivarex.text.label.refresh") ) {
            Refresh();
        }
        
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IExecutionListener#preExecute(java.lang.String, org.eclipse.core.commands.ExecutionEvent)
     */
    public void preExecute(String commandId, ExecutionEvent event) {
        if (commandId.equals(REFRESH_COMMAND_ID)) {
            // Both fields are cleared first so that a value from an earlier run cannot leak into
            // this one.
            selection = null;
            synchronizeView = null;
            try {
                // A missing or non-tree selection makes getVariable return null; any exception in
                // this block leaves both fields as they were just reset.
                selection = getVariable(event, ISources.ACTIVE_CURRENT_SELECTION_NAME, TreeSelection.class);
                if (selection.size() == 0) {
                    // An empty tree selection falls back to the active part, which is kept only if
                    // it is a SynchronizeView.
                    synchronizeView = getVariable(event, ISources.ACTIVE_PART_NAME, SynchronizeView.class);
                }
            } catch (Exception e) {             
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private <T> T getVariable(ExecutionEvent event, String varName, Class<T> type) {
        // Returns null unless the application context is an IEvaluationContext and the named
        // variable is present and an instance of type, so the unchecked cast is always backed by
        // the isInstance test.
        T result = null;
        if (event.getApplicationContext() instanceof IEvaluationContext) {
            Object var = ((IEvaluationContext) event.getApplicationContext()).getVariable(varName);
            if (var != null && type.isInstance(var)) {
                result = (T) var;
            }
        } 
        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {}
    
    /**
     * Refresh the Eclipse project
     */
    private void Refresh() {
        // The array may be empty when nothing in the selection or view maps to a MivaRex project.
        IProject[] project = getMivaRexProject();
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        RefreshSelectedWorkspacesAction.refreshSelectedProjects(project, 
                shell, TEXT);
    }
    
    /**
     * Get MivaRex project from the aggregate selection 
     * @return the list of MivaRex projects
     */
    IProject[] getMivaRexProject() {
        // A set is used so that several files from one project, for example two files selected in
        // the same project, yield that project only once.
        HashSet<IProject> projects = new HashSet<IProject>();
        if (selection != null && selection.size() != 0) {
            ResourcesManager rManager = ResourcesManager.getInstance();        
            Iterator<?> itSelection = selection.iterator();
            while (itSelection.hasNext()) { 
                Object object = itSelection.next();
                IProject project = null;
                // if it is a project
                if (object instanceof IProjectNature) {
                    project = ((IProjectNature)object).getProject();
                }
                // if it is a resource
                else if (object instanceof IResource) {
                    project = ((IResource)object).getProject();            
                }
                // if it is from synchronize view (Ctrl-Alt-S)
                else if (object instanceof UnchangedResourceModelElement) {
                    UnchangedResourceModelElement e=(UnchangedResourceModelElement) object;
                    project = e.getResource().getProject();
                }
                else if (object instanceof SyncInfoModelElement) {
                    SyncInfoModelElement e=(SyncInfoModelElement) object;
                    project = e.getResource().getProject();
                }
                
                // Only projects that ResourcesManager reports as MivaRex projects are kept.
                if (project != null && rManager.isMivaRexProject(project)) {
                    projects.add( project );
                }
            }
        }
        else if (synchronizeView != null && synchronizeView.getParticipant() instanceof MivaRexTeamParticipant) {
            IResource[] resources = 
                ((MivaRexTeamParticipant)synchronizeView.getParticipant()).getScope().getRoots();
            for (IResource resource : resources) {
                if (ResourcesManager.getInstance().isProjectAccessible(resource.getProject())) {
                    projects.add( resource.getProject() );
                }
            }
        }
        // Returns an empty array when neither branch applies; the order follows the HashSet, not
        // the selection.
        return projects.toArray( new IProject[projects.size()]);
    }
    
    private Command getRefreshCommand() {
        IWorkbench workBench = PlatformUI.getWorkbench();
        ICommandService commandService = workBench.getService(ICommandService.class);
        // Without a command service there is no command, so addListener registers nothing and
        // removeListener detaches nothing.
        if (commandService == null) {
            return null;
        }
        return commandService.getCommand(REFRESH_COMMAND_ID);
    }

    /**
     * Add Refresh command listener
     */
    public static void addListener() {
        // Any earlier instance is detached before a new one is created, so repeated calls leave
        // one listener on the command.
        if (refreshListener != null) {
            removeListener();
        }
        refreshListener = new RefreshListener();
        Command refreshCommand = refreshListener.getRefreshCommand();
        if (refreshCommand != null) {
            refreshCommand.addExecutionListener(refreshListener);
        }
        
    }
    
    /**
     * Remove refresh command listener
     */
    public static void removeListener() {
        // Does nothing before the first addListener; after that the static field keeps its
        // instance.
        if (refreshListener == null) {
            return;
        }
        Command refreshCommand = refreshListener.getRefreshCommand();
        if (refreshCommand != null)
            refreshCommand.removeExecutionListener(refreshListener);
        
    } 
    
    
}
