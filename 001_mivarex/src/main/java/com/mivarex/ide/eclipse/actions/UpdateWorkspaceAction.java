/*
 * Runs an update command on each selected project's workspace, one project at a time. For each
 * project it builds an UpdateCommand for the workspace directory. It adds a result consumer that
 * collects affected files and the task id, and a progress observer that drives the
 * IProgressMonitor. It then runs the command through NewCommonCommandExecutorContext. On status 0
 * outside preview it refreshes the affected projects; on any other status it shows the collected
 * errors. isPreview selects preview or real update, subclasses override it, and the result is 1 if
 * any real update succeeded and 0 otherwise.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.update.UpdateCommand;
import com.mivarex.commons.commands.update.UpdateCommandBuilder;
import com.mivarex.commons.commands.update.UpdateResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.synchronize.UpdateAllOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Action for update workspace operation
 */
public class UpdateWorkspaceAction extends BaseAction {
	public static final String SOME_ELEMENTS_ARE_OVERLAP_MODIFIED = Messages.SOME_ELEMENTS_ARE_OVERLAP_MODIFIED;
	public static final String UPDATE_OVERLAP_ERROR = Messages.UPDATE_OVERLAP_ERROR;
	public static final String STRANDED_ELEMENTS_ERROR = Messages.STRANDED_ELEMENTS_ERROR;
	
	private static Logger log = EclipsePlugin.getLogManager().getLogger(UpdateWorkspaceAction.class.toString());
	
	/**
	 * constructor
	 * 
	 * @param title -
	 *            action title
	 */
	public UpdateWorkspaceAction(String title) {
		super( title );
		// Both flags are set in the constructor, so every subclass, preview or real, gets them.
		setAsWorkspaceJob(true);
		setShowInDialog(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.ide.eclipse.actions.BaseAction#runAction()
	 */
	public synchronized int runAction(final IProgressMonitor monitor) {

		// runAction is synchronized, so overlapping runs on the same instance happen one after
		// another; an empty selection returns 0 at once.
		IProject[] projects = getProjects();
		if ( projects.length == 0 ) {
			return 0;
		}

		int needRefreshSearchView = runWithProgress(monitor, projects);
		
		return needRefreshSearchView;
	}

	private int runWithProgress(final IProgressMonitor monitor, IProject[] projects) {

		// The value stays null unless some project's real update returns status 0; it is then 1
		// and stays 1. For example, with three projects where only the second succeeds, the result
		// is 1.
		Integer refreshOpenViews = null;
		
		for ( int index = 0; index < projects.length; index++ ) {
			final IProject project = projects[index];
			
			
			MessageHandler.showSuccessMessage( 
					EclipsePlugin.getString( Messages.COMMAND_STARTED, new String[] { getText() } ) 
					+" "+
					EclipsePlugin.getString( Messages.FOR_PROJECT, new String[]{ project.getName() } )
			);			

			WorkspaceFullInfo workspaceInformation = 
				WorkspaceInfoManager.getInstance().getWorkspaceInfo( project );
			// The workspace root directory; the result consumer resolves the relative locations
			// the command reports against it.
			final String workingDir = workspaceInformation.getPath().getPath();

			final List<IResource> affectedResources = new ArrayList<IResource>();
			String progressTitle = isPreview() ? Messages.UPDATE_PREVIEW : Messages.UPDATE;

			UpdateAllOperation.UpdateErrorConsumer updateErrorConsumer = 
				new UpdateAllOperation.UpdateErrorConsumer(workspaceInformation);
			
			// The task id is shared through a StringBuffer so the anonymous consumer can append to
			// it; the same buffer is passed to exec.
			final StringBuffer taskID = new StringBuffer();
			
			UpdateResultConsumerAdapter resultConsumer = new UpdateResultConsumerAdapter(updateErrorConsumer) {
	
				/* (non-Javadoc)
				 * @see com.mivarex.commons.commands.update.UpdateResultConsumerAdapter#consumeLocation(java.lang.String)
				 */
				public void consumeLocation(String fileLocation) {
					if (fileLocation != null) {
						// For example, workingDir "/ws" and location "src/A.java" give
						// "/ws/src/A.java". A path that getFileForLocation cannot map is left out
						// of the refresh list but is still reported and counted.
						IPath path = new Path(workingDir + "/" + fileLocation);
						IWorkspace ws = ResourcesPlugin.getWorkspace();
						IResource res = ws.getRoot().getFileForLocation(path);
						if (res != null) {
							affectedResources.add(res);
						}
						String pathStr = path.toOSString();
						// Each reported location advances the monitor by one unit.
						monitor.subTask(pathStr);
						monitor.worked(1);
						MessageHandler.showSuccessMessage( pathStr );//do not internationalize
					}
				}
				
				/* (non-Javadoc)
				 * @see com.mivarex.commons.commands.update.UpdateResultConsumerAdapter#consumeTaskId(java.lang.String)
				 */
				@Override
				public void consumeTaskId(String taskId) {
					taskID.append(taskId);
				}
			};
			
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(project);
			UpdateCommand updateCommand = UpdateCommandBuilder.getInstance().newCommand().setWspaceDir( workingDir );
			updateCommand.setShowProgress(true);
			// A preview calls doPreview; a real update sets the G flag on the command instead.
			if (isPreview())
				updateCommand.doPreview();
			else
				updateCommand.setG(true);
				
			updateCommand.setProgressObserver(new CommandProgressObserverAdapter() {
	
				private String progressSubTitle = null;
				private int checkPoint = 1;
				private int currentNumber = 0;
				
				/* (non-Javadoc)
				 * @see com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter#progressComplete(com.mivarex.commons.commands.response.xml.Progress)
				 */
				public void progressComplete(Progress progress) {
					// The long count is narrowed to int, and the task is restarted only when it is
					// positive.
					int maxSize = new Long(progress.getNumber()).intValue();
					if (maxSize > 0)
						monitor.beginTask(progressTitle, new Long(maxSize).intValue());
					String newPhaseName = progress.getPhaseTitle();
					// The server phase title "results" is replaced with a localized message before
					// it is shown.
					if (newPhaseName.equals("results")) //$NON-NLS-1$
						newPhaseName = Messages.RECEIVING_DATA_FROM_SERVER;
					monitor.setTaskName(newPhaseName);
					MessageHandler.showSuccessMessage( newPhaseName );//do not internationalize
				}
	
				/* (non-Javadoc)
				 * @see com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter#checkpointReceived(com.mivarex.commons.commands.response.xml.Checkpoint, com.mivarex.commons.commands.response.xml.Progress)
				 */
				public void checkpointReceived(Checkpoint checkpoint, Progress progress) {
					// Without progress data each checkpoint counts as one unit of work.
					if (progress == null) {
						monitor.worked(1);
					} else {
						int checkPoints = progress.getCheckpoints().size();
						if (checkPoints > 0) {
							// A new phase title resets the counters and restarts the monitor with
							// number divided by increment units. For example, number 500 and
							// increment 50 give 10 units, one per checkpoint.
							if (progressSubTitle == null || !progressSubTitle.equals(progress.getPhaseTitle())) {
								checkPoint = 1;
								currentNumber = 0;
								progressSubTitle = progress.getPhaseTitle();
								int number = (int) progress.getNumber();
								if (number != 0)
									currentNumber = (int) (progress.getNumber() / progress.getIncrement());
								monitor.beginTask(progressSubTitle, currentNumber);
								monitor.subTask(""); //$NON-NLS-1$
							}
							// With a known total each checkpoint adds one unit. Otherwise the
							// subtask shows a running count of checkPoint times increment: with
							// increment 50 it shows 50, then 100, and so on.
							if (currentNumber != 0){
								monitor.worked(1);
							}
							else{
								monitor.subTask(EclipsePlugin.getString(Messages.ELEMENTS_PROCESSED, new String[] { String.valueOf(checkPoint * progress.getIncrement()) }));
								++checkPoint;
							}
						}
					}
				}
			});
	
			// exec gets the monitor, the result consumer and the task id buffer; a status of 0
			// means success.
			int status = context.exec(monitor, null, (Command) updateCommand, resultConsumer, false, taskID);
	
			if (status == 0){
				if (!isPreview()){
					// Projects are refreshed only when files were reported, but the return flag is
					// set to 1 whether or not any were.
					if (affectedResources.size() > 0) {
						log.debug("Refreshing projects and workspaces."); //do not internationalize
						refreshProjectsAndResources(affectedResources, project.getLocation(), false, monitor);
					} else {
						log.debug("Nothing to refresh, no affected resources."); //do not internationalize
					}
					refreshOpenViews = 1;
				}
			}
			else{
				// Errors gathered by updateErrorConsumer are shown only when the command fails.
				updateErrorConsumer.showAllErrors();
			}
		
			MessageHandler.showSuccessMessage( 
					EclipsePlugin.getString( Messages.COMMAND_FINISHED, new String[] { getText() } ) 
					+" "+
					EclipsePlugin.getString( Messages.FOR_PROJECT, new String [] { project.getName() } )
			);
			
		}
	
		return refreshOpenViews == null ? 0 :  refreshOpenViews;
	}

	
	/**
	 * First updates workspace information from startingLocation. Then it refreshes each distinct
	 * project that owns an affected resource, to infinite depth and only once. It is static so
	 * other operations can use it too.
	 */
	public static void refreshProjectsAndResources(List<IResource> affectedResources, IPath startingLocation, boolean disableProjects, IProgressMonitor monitor) {
		WorkspaceInfoManager.getInstance().updateWorkspaceInformation(startingLocation, disableProjects);
		// these are modified projects.
		HashSet<IProject> affectedProjects = new HashSet<IProject>();
		// It loops over an array copy of the list.
		for (IResource resource : affectedResources.toArray(new IResource[affectedResources.size()])) {
			IProject resProject = resource.getProject();
			// avoid duplicates - it happen quite oftern
			if (!affectedProjects.contains(resProject)) {
				try {
					log.debug("Refreshing after update project:"+resProject.getName());
					resProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
				affectedProjects.add(resProject);
			}
		}
	}

	/**
	 * Returns false by default; the preview subclass overrides it to return true.
	 */
	protected boolean isPreview() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivarex.ide.eclipse.actions.BaseAction#isValidForAction(com.mivarex.ide.eclipse.data.StatusData,org.eclipse.core.resources.IResource)
	 */
	public boolean isValidForAction(StatusData data, IResource resource) {
		// Every selected resource is accepted.
		return true;
	}
	
}
