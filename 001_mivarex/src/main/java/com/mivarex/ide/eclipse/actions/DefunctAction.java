/*
 * Marks the selected resources defunct after the user confirms and gives a comment. The
 * confirmation dialog runs on the display thread and its answer is stored in a field that the job
 * reads afterward. The deduplicated selection is grouped by workspace, and one defunct command
 * runs per workspace. After a command that returns 0, its resources are refreshed and their
 * statuses updated.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.defunct.DefunctCommandBuilder;
import com.mivarex.commons.commands.defunct.DefunctResultConsumer;
import com.mivarex.commons.commands.defunct.DefunctResultConsumerAdaptor;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Defunct action
 * 
 *
 */
public class DefunctAction extends BaseAction {

	/**
	 * Written on the UI thread inside syncExec and read after it returns; it is overwritten on
	 * every run, so the initial true only matters before the first run.
	 */
	private boolean confirmed = true;
    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());

    protected static final String CONFIRM_MESSAGE=Messages.DEFUNCT_WARNING_MSG;
	
	public DefunctAction(String title){
		super(title);
		
		setAsWorkspaceJob(true);
	}
	
    @Override
	public synchronized int runAction(final IProgressMonitor monitor) throws InterruptedException
    {
        IProject[] projects=getProjects();
        
        if (projects.length==0)return 0;
        
        MessageHandler.showSuccessMessage( EclipsePlugin.getString(
                Messages.COMMAND_STARTED, new String[] { getText() }));
        
        // ask for confirmation
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	// A temporary parentless shell hosts the question and is disposed in finally even
            	// if the dialog throws.
            	Shell shell = new Shell();
            	try {
            	confirmed = MessageDialog.openQuestion(
                        		shell,
                        		EclipsePlugin.getString(Messages.CONFIRM, new String[] { getText() }),
                        		CONFIRM_MESSAGE);
            	} finally {
            		shell.dispose();
            	}
            }
        });
        
        // Declining returns 0 without the finished message; every other path ends with the
        // finished message and returns 1.
        if (!confirmed) {
        	return 0;
        }

    	// A null comment skips the defunct step entirely, but the finished message is still shown
    	// and 1 is returned.
    	String comment=MessageHandler.getComment2(getText());
    	if (comment!=null){
    		final ArrayList<IResource> selectedResources = getSelectedResources();
			// The HashSet drops duplicate resources before grouping, and the original selection
			// order is not kept.
			ArrayList<IResource> patchResources = new ArrayList<IResource>(new HashSet<IResource>(selectedResources));
        	final HashMap<WorkspaceFullInfo, List<IResource>> grouppedByWorkspace=MivaRexTeamSubscriber.getInstance().groupByWorkspace(patchResources.toArray(new IResource[patchResources.size()]));
			
			for(Map.Entry<WorkspaceFullInfo, List<IResource>> entry:grouppedByWorkspace.entrySet())
			{
				final WorkspaceFullInfo wsInfo = entry.getKey();
				List<IResource> wsResources=entry.getValue();
				String[] resourcePaths=ResourceUtilities.getResourcePaths(wsResources);
				Command<DefunctResultConsumer> command = DefunctCommandBuilder.getInstance().newCommand()
							.setComment(comment).setElementsToDefunct(resourcePaths);

				// The command's status is checked below, and only 0 leads to a refresh.
				int status = NewCommonCommandExecutorContext.getInstance(wsInfo).exec(monitor, command, 	
						new DefunctResultConsumerAdaptor() {
						                        
					@Override
					public void consumeOutput(String output) {
					    MessageHandler.showSuccessMessage(output);
					    super.consumeOutput(output);
					}
				});

				if (status == 0) 
				{
					ResourcesManager rManager = ResourcesManager.getInstance();
					for(IResource resource:wsResources)
					{
						try {
							// A failed refresh is logged and the loop moves on to the next
							// resource.
							resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
						} catch (CoreException e) {
							EclipsePlugin.logError(e);
						}
					}
					// Statuses are updated once for the whole workspace group, after all its
					// refreshes, at depth ZERO.
					rManager.updateResourcesStatus(wsResources.toArray(new IResource[wsResources.size()]), monitor,Depth.ZERO);
				}
			}
			
			// When no workspace group was formed, the user name of the first project's workspace
			// is checked, and an invalid login shows the interrupted-operation error.
			if (grouppedByWorkspace == null || grouppedByWorkspace.size() == 0) {
				WorkspaceFullInfo wspaceInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[0]);
				String userName = wspaceInfo.getUserName();
				if (!SecurityUtils.isValidLogin(userName)) {
					MessageHandler.showErrorMessage(Messages.OPERATION_IS_INTERRUPTED);        		
				}         		
			}
		}
    	
    	MessageHandler.showSuccessMessage( EclipsePlugin.getString(
                Messages.COMMAND_FINISHED, new String[] { getText() }));
        
        return 1;
    }
    
    @Override
	public boolean isValidForAction(StatusData statusData,IResource resource) {
		// Whether a resource allows this action is decided entirely by its status data.
		return statusData.allowDefunct();
	}

}
