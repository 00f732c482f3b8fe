/*
 * Runs a keep for the selected workspace resources, and sometimes an add as well. runAction first
 * asks for a comment on the UI thread. If the selection has no directory, it keeps the
 * deduplicated selection, limited to the element types chosen in the dialog. If it has one, it
 * searches for modified and external elements, lets the user pick which to keep and which to add,
 * and then runs keepFiles and addFiles. Both helpers run one command per project and refresh
 * resource status only when the command returns 0. The chosen-resource fields carry the second
 * dialog's result back into runAction.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.add.AddCommandBuilder;
import com.mivarex.commons.commands.add.AddResultConsumer;
import com.mivarex.commons.commands.add.AddResultConsumerAdaptor;
import com.mivarex.commons.commands.keep.KeepCommand;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumerAdaptor;
import com.mivarex.commons.commands.response.xml.MivarexType;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.KeepChangesDialog;
import com.mivarex.ide.eclipse.dialogs.KeepCommentDialog;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class KeepAction extends BaseAction
{
	/**
	 * Filled by promptForResourcesToAddOrKeep when KeepChangesDialog returns 0, and set to null
	 * otherwise; runAction reads both right after that call.
	 */
	private List<StatusData> chosenAddResources;
	private List<StatusData> chosenModifiedResources;
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	public KeepAction(String text)
	{
		super(text);
		setCancellable(true);
	}

	/**
	 * Returns 0 when there is no project, the comment dialog is cancelled or the search finds
	 * nothing, and 1 in every other case. Because the method is synchronized, two runs on one
	 * instance cannot interleave their use of the chosen-resource fields.
	 */
	public synchronized int runAction(IProgressMonitor monitor) throws Exception
	{

		IProject[] projects = getProjects();
		if (projects.length == 0)
			return 0;

		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));

		// A one-element array lets the anonymous Runnable hand the dialog back. syncExec blocks
		// until the dialog has closed, so the array is filled before it is read below.
		final KeepCommentDialog[] _dialog = new KeepCommentDialog[1];
		Display d = Display.getDefault();
		d.syncExec(new Runnable()
		{
			public void run()
			{
				// A temporary parent shell, disposed in the finally block even if opening the
				// dialog throws.
				Shell shell = new Shell();
				try
				{
					_dialog[0] = new KeepCommentDialog(shell, getText(), Messages.ENTER_COMMENT);
					_dialog[0].open();
				} finally
				{
					shell.dispose();
				}
			}
		});

		String expanded = "";
		Set<MivarexType> elementTypes = null;
	
		// Return code 0 is the dialog's OK; any other code ends the action without a finished
		// message.
		if (_dialog[0].getReturnCode() == 0)
		{
			expanded = _dialog[0].getComment();
			elementTypes = _dialog[0].getAdvanceOptions();
		} else
		{
			// Cancel button was hit. Returning from Keep action.
			return 0;
		}
		
		// A null comment skips all work, but the finished message is still shown and 1 is
		// returned.
		if (expanded != null)
		{
			// The HashSet drops duplicate selections; the original selection order is not kept.
			List<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
			if (hasDirectory(selectedResources))
			{
				// Two separate searches, one for each state, so the dialog can show the two groups
				// apart.
				List<StatusData> modifiedElements = searchInFolder(new NullProgressMonitor(), null, new ElementState[] { ElementState.MODIFIED });
		    	List<StatusData> externalElements = searchInFolder(new NullProgressMonitor(), null, new ElementState[] { ElementState.EXTERNAL });

				if (modifiedElements.size() == 0 && externalElements.size() == 0)
				{
					MessageHandler.showErrorMessage(Messages.NO_ELEMENTS_FOR_KEEP_ADD);
					return 0;
				} else
				{
					// Show modifiedElements and externallyAddedElements and ask users for the elements to add or keep.
					int returnCode = promptForResourcesToAddOrKeep(getText(), modifiedElements, externalElements);
					// A non-zero code leaves both chosen lists null and falls through to the
					// finished message and a return of 1.
					if (returnCode == 0)
					{	
						List<IResource> resourcesToKeep = ResourceUtilities.getResources(chosenModifiedResources);
						if (resourcesToKeep.size() > 0)
						{
							// The type limit is null here, so the advanced options from the
							// comment dialog apply only to the non-directory path.
							keepFiles(monitor, projects, expanded, resourcesToKeep, null);
							//Re-enable the toolbar MivaRex commands.
							ElementOperations.enableMivaRexToolbar(true, getSelectedResources(),getSelection());
						}
						// Keeping runs before adding, each only if its chosen list is non-empty.
						List<IResource> selectedResToAdd = ResourceUtilities.getResources(chosenAddResources);
						if (selectedResToAdd.size() > 0)
						{
							addFiles(monitor, projects, expanded, selectedResToAdd);
						}
						//Re-enable the toolbar MivaRex commands.
						ElementOperations.enableMivaRexToolbar(true, getSelectedResources(),getSelection());
					}
				}
			} else
			{
				keepFiles(monitor, projects, expanded, selectedResources,  elementTypes);
				//Re-enable the toolbar MivaRex commands.
				ElementOperations.enableMivaRexToolbar(true, getSelectedResources(),getSelection());
			}
		}
	  
	  MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));

		return 1;
	}

	/**
	 * Adds the selected resources for this workspace.
	 *  
	 * @param projects The working set.
	 * @param comment The user comment.
	 * @param resources The selected resources.
	 * @throws Exception 
	 */
	public static void addFiles(IProgressMonitor monitor,IProject[] projects, String comment, List<IResource> resources) throws Exception
	{

		// Overwritten for each project; only the current project's result decides whether its
		// resources are refreshed.
		int status;
		for (int i = 0; i < projects.length; i++)
		{
			IProject project = projects[i];
			// The path strings go into the command, and the resource array from the same list is
			// used later for the status refresh.
			String[] resourcePaths = ResourceUtilities.getResourcePaths(resources, project);
			IResource[] ar = ResourceUtilities.getResourcesAsArray(resources, project);
			
			AddCommandBuilder addCommandFactory = AddCommandBuilder.getInstance();
			Command<AddResultConsumer> command =
   		addCommandFactory.newCommand().setComment(comment).setElementsToAdd(resourcePaths).showProgress();
			
			NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);
			// These are final so the anonymous consumer can append to them. taskID is also passed
			// to exec.
			final StringBuffer consoleOutput = new StringBuffer();
			final StringBuffer taskID = new StringBuffer();
			
			// Each added element is formatted into consoleOutput and shown once after exec
			// returns. Errors are shown as they arrive.
			status = executor.exec(monitor, Messages.KEEP_CHANGES, command, new AddResultConsumerAdaptor()
					{
						public void elementAdded(String output)
						{
							super.elementAdded(output);
							consoleOutput.append(EclipsePlugin.getString(Messages.ADDED_KEPT_ELEM, new String[] { output + "\n" }));
						}
						
						public void taskId(String output)
						{
							taskID.append(output);
						}
						
						public void consumeError(String errorMessage, int comError)
						{
							MessageHandler.showErrorMessage(errorMessage);
						}
						public void consumeError(String comError)
						{
							MessageHandler.showErrorMessage(comError);
						}
					}, true, taskID);
			 // Clears the subtask label the command's progress left on the monitor.
			 monitor.subTask("");
			 MessageHandler.showSuccessMessage(consoleOutput.toString());
			if (status == 0)
			{
				
				// The refresh also covers any external parent folders that the add affected.
				IResource[] affectedResources = getAffectedRecources(project, ar);

				ResourcesManager.getInstance().updateResourcesStatus(affectedResources, monitor, Depth.ZERO);
			}
		}
	}
	
	/**
	 * Walks up from each resource toward the project and collects every consecutive external
	 * ancestor, stopping at the first one that is not external. For example, adding a/b/f.txt
	 * where a and b are external gives f.txt, b, a. The contains check stops a shared parent from
	 * being listed twice. The comparison with the project is by reference.
	 */
	private static IResource [] getAffectedRecources(IProject project, IResource [] ar)
	{
		ArrayList<IResource> resourceList = new ArrayList<IResource>();
		for (int i = 0; i < ar.length; i++)
		{
			resourceList.add(ar[i]); 
			IResource parent = ar[i].getParent();
			while (parent != project)
			{
				StatusData sd = ResourcesManager.getInstance().getResourceStatus(parent);
				if (sd.isExternal())
				{
					if (!resourceList.contains(parent))
					{
						resourceList.add(parent);
					}
				}
				else
				{
					break;
				}
				parent = parent.getParent();
			}
		}
		return resourceList.toArray(new IResource []{});
	}

	/**
	 * Keeps the selected resources for this workspace.
	 *  
	 * @param projects The working set.
	 * @param comment The user comment.
	 * @param selectedResources The selected resources.
	 * @param elementTypes  Set of advanced options selected in the Keep  dialog 
	 * @throws Exception
	 */
	public static void keepFiles(IProgressMonitor monitor, IProject[] projects, String comment, List<IResource> selectedResources, Set<MivarexType> elementTypes) throws Exception
	{
		// Overwritten for each project, as in addFiles.
		int status;
		for (int i = 0; i < projects.length; i++)
		{
			IProject project = projects[i];

			// Recreated for each project, so resources collected for one project are refreshed
			// only with that project.
			List<IResource> resourcesToJustUpdate = new ArrayList<IResource>();
			// The selection is deduplicated first. Resources that removeResourcesWithEqualsPath
			// collects in resourcesToJustUpdate are refreshed with the kept ones after success.
			List<IResource> prepearedResources = removeResourcesWithEqualsPath(new ArrayList<IResource>(new HashSet<IResource>(selectedResources)), resourcesToJustUpdate);
			List<IResource> projectResources = ResourceUtilities.getResources(prepearedResources, project);
			String[] resourcePaths = ResourceUtilities.getResourcePaths(prepearedResources, project);

			// A project with no paths gets no command and no refresh.
			if (resourcePaths == null || resourcePaths.length == 0)
			{
				continue;
			}
			
			KeepCommand command =
				KeepCommandBuilder.getInstance().newCommand().setComment(comment).setElementsToKeep(resourcePaths).showProgress();
			
			// Advance Keep options needs to be added in command,  elementTypes is Non-Null for advanced options selected.  
		 	  if (elementTypes!=null)
			   { 
			  // The array is sized to the set, so toArray fills it rather than allocating a new
			  // one.
			  MivarexType[] elementTypesArr = new  MivarexType[elementTypes.size()];
	          command.limitToElementTypes(elementTypes.toArray(elementTypesArr)); 
			 } 
			 
				NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);
				final StringBuffer consoleOutput = new StringBuffer();
				final StringBuffer taskID = new StringBuffer();
				// Every output line is appended with a newline and shown as one message after
				// exec; errors are shown as they arrive.
				status = executor.exec(monitor, Messages.KEEP_CHANGES, command, new KeepResultConsumerAdaptor()
						{
							public void consumeOutput(String output)
							{
								super.consumeOutput(output);
								consoleOutput.append(output + "\n");
							}
							public void taskId(String output)
							{
								taskID.append(output);
							}
							public void consumeError(String errorMessage, int comError)
							{
								MessageHandler.showErrorMessage(errorMessage);
							}
							public void consumeError(String comError)
							{
								MessageHandler.showErrorMessage(comError);
							}
						}, true, taskID);
				monitor.subTask("");
				MessageHandler.showSuccessMessage(consoleOutput.toString());
				if (status == 0)
				{
					// Added only after a successful command, so they never reach the command's
					// path list.
					if (resourcesToJustUpdate.size() > 0)
					{
						projectResources.addAll(resourcesToJustUpdate);
					}
					ResourcesManager.getInstance().updateResourcesStatus(projectResources.toArray(new IResource [] {}),monitor, Depth.ZERO);
				}
		}
	}

	/**
	 * True when any project returned by getProjects is itself among the selected resources.
	 */
	private boolean hasProject()
	{
		IProject[] projects = getProjects();
		if (projects.length == 0)
			return false;

		List<IResource> selectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
		for (IProject p : projects)
		{
			if (selectedResources.contains(p))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * This method will start the keep changes dialog with list of resources.
	 * 
	 * @param title The Dialog title.
	 * @param modifiedElements The list of modified resources.
	 * @param externalElements The list of externally added resources.
	 * @return The dialog return code.
	 */
	private int promptForResourcesToAddOrKeep(final String title, final List<StatusData> modifiedElements, final List<StatusData> externalElements)
	{
		// Carries the dialog's return code out of the synchronous UI runnable.
		final int[] returnCode = new int[1];

		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				// The active workbench window's shell is the parent, rather than a temporary one.
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				KeepChangesDialog dialog = new KeepChangesDialog(shell, title, modifiedElements, externalElements);
				if (dialog.open() == 0)
				{
					chosenAddResources = dialog.getChosenResourcesToAdd();
					chosenModifiedResources = dialog.getChosenResourcesToKeep();
				} else
				{
					chosenAddResources = null;
					chosenModifiedResources = null;
				}
				returnCode[0] = dialog.getReturnCode();
			}
		});
		return returnCode[0];
	}

	/**
	 * Keep is allowed when the element's status allows it, or whenever a whole project is
	 * selected; res is not consulted.
	 */
	public boolean isValidForAction(StatusData statusData, IResource res)
	{
		if (statusData.allowKeep() || hasProject())
		{
			return true;
		}
		return false;
	}
}
