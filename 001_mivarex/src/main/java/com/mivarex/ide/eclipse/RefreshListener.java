package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.actions.RefreshSelectedWorkspacesAction;

import java.util.HashSet;
import java.util.Iterator;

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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/*
 * This class is supposed to react refresh event in the menu
 * and updates our label decorations
 */
public class RefreshListener implements IExecutionListener,
		ISelectionChangedListener {
	
	/**
	 * Id of the workbench refresh command. Registration and the commandId checks in
	 * pre/postExecute all match on it.
	 */
	private static final String REFRESH_COMMAND_ID = "org.eclipse.ui.file.refresh"; //$NON-NLS-1$
	private static final String TEXT               = Messages.REFRESH_SELECTED_PROJECTS;
	private static RefreshListener refreshListener = null;

	private TreeSelection selection;
	
	/**
	 * Private: instances are created only by addListener.
	 */
	private RefreshListener() {
	}

	public void notHandled(String commandId, NotHandledException exception) {
	}

	public void postExecuteFailure(String commandId,
			ExecutionException exception) {
	}

	/*
	 * Fired by Eclipse after the refresh command has executed successfully.
	 */
	public void postExecuteSuccess(String commandId, Object returnValue) {
		IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
		// Eclipse's own refresh always runs. This extra MivaRex refresh runs only when the
		// preference "mivarex.text.label.refresh" is true.
		if ( commandId.equals(REFRESH_COMMAND_ID) && store.getBoolean( "mivarex.text.label.refresh" ) )
		{
			Refresh();
		}
	}

	public void preExecute(String commandId, ExecutionEvent event) {
		if ( commandId.equals(REFRESH_COMMAND_ID) )
		{
			//for now work only with eclipse-specific selection
			//RCPs will get all!!!
			try {
				// The selection is captured before the command runs and read after it succeeds.
				// getVariable returns null when no matching selection is found, which leaves
				// getMivaRexProject with no projects.
				selection = getVariable(event, "selection", TreeSelection.class);
			} catch (Exception e) {
				//probably not Eclipse RCP
				selection = null;
			}
		}
	}

	private <T> T getVariable(ExecutionEvent event, String varName, Class<T> type) 
    {    
        if (event.getApplicationContext() instanceof IEvaluationContext) 
        {
            Object variable = ((IEvaluationContext) event.getApplicationContext()).getVariable(varName);
            if (variable != null && type.isInstance(variable)) 
            {
                return (T)variable;
            }
        }

        return null;
    }
	
	public void selectionChanged(SelectionChangedEvent event) 
	{
	}
	
	private void Refresh()
	{
		IProject[] projects = getMivaRexProject();
		Shell shell =  PlatformUI.getWorkbench()
		  .getActiveWorkbenchWindow()
		  .getShell();
		
		RefreshSelectedWorkspacesAction.refreshSelectedProjects(projects, shell, TEXT );
	}
	
	IProject[] getMivaRexProject() 
	{
	    // A set, so several selected resources from one project yield that project once. Two files
	    // in project P give [P].
	    HashSet<IProject> projects = new HashSet<IProject>();
	    if (selection != null) 
	    {
	    	ResourcesManager rManager = ResourcesManager.getInstance();
	        for (Iterator<?> itSelection = selection.iterator(); itSelection.hasNext();) 
	        {
	            final Object object = itSelection.next();
	            IProject project = null;
                // Natures and resources both map to their project, and other selected objects are
                // skipped. Only projects that ResourcesManager reports as MivaRex projects are
                // kept.
                if (object instanceof IProjectNature) 
	            {
	                project = ((IProjectNature) object).getProject();
	            }
	            else if (object instanceof IResource) 
	            {
	                project = ((IResource) object).getProject();
	            }
	            if ((project != null) && rManager.isMivaRexProject(project)) 
	            {
	                projects.add(project);
	            }
	        }
	    }
	    // Returns an empty array when nothing is selected or nothing matches.
	    return projects.toArray(new IProject[projects.size()]);
	}
	
	private Command getRefreshCommand() 
	{
	  IWorkbench workBench = PlatformUI.getWorkbench();
	  ICommandService commandService = (ICommandService) workBench.getService(ICommandService.class);
	  // Without a command service, the listener is created but never attached.
	  if (commandService == null) 
	  {
	    return null;
	  }
	  return commandService.getCommand( REFRESH_COMMAND_ID );
	}
	
	public static void addListener()
	{
		// Detaches any earlier listener first, so the refresh command never carries two of them.
		if ( refreshListener != null )
			removeListener();

		refreshListener = new RefreshListener();
		
		Command refreshCommand = refreshListener.getRefreshCommand();
		if ( refreshCommand != null )
		{
			refreshCommand.addExecutionListener(refreshListener);
		}
	}
	/**
	 * The static reference stays set after detaching; addListener replaces it with a new instance.
	 */
	public static void removeListener()
	{
		if ( refreshListener == null )
			return;

		Command refreshCommand = refreshListener.getRefreshCommand();
		if ( refreshCommand != null )
		{
			refreshCommand.removeExecutionListener(refreshListener);
		}
	}
}
