/*
 * Base for actions that revert selected resources to their backed or most recent version.
 * runAction asks for confirmation on the UI thread, removes duplicate selections and groups the
 * rest by workspace. For each workspace it runs either a purge or a pop command through that
 * workspace's executor context, then refreshes the affected folders and updates their cached
 * status. Subclasses choose the command through getRevertToId and supply the dialog text through
 * getConfirmMessage.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.pop.PopCommand;
import com.mivarex.commons.commands.pop.PopCommandBuilder;
import com.mivarex.commons.commands.purge.PurgeCommand;
import com.mivarex.commons.commands.purge.PurgeCommandBuilder;
import com.mivarex.commons.commands.purge.PurgeResultConsumerAdapter;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 
 *         This class contains the base implementation for MivaRex
 *         Revert/Replace with Backed/Most recent revision actions.
 */
public abstract class RevertToAction extends BaseAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/**
	 * Written inside the UI-thread runnable and read afterwards in the loop; it is overwritten by
	 * every confirmation dialog.
	 */
	private boolean			confirmed			= true;

	protected static final int	BACKED_ID		= 1;
	protected static final int	MOST_RECENT_ID	= 2;

	public RevertToAction( String actionText ) {

		super( actionText );
		setAsWorkspaceJob( true );
	}

	/**
	 * Asks for confirmation, then reverts the selected resources of each workspace.
	 */
	@Override
	public int runAction( IProgressMonitor monitor ) throws Exception {
		// With no projects, it returns 0 before showing any message or dialog.
		IProject[] projects = getProjects();
		if ( projects.length == 0 )
			return 0;

		MessageHandler.showSuccessMessage( EclipsePlugin.getString( Messages.COMMAND_STARTED,
		        new String[] { getText() } ) );

		final IWorkbenchPart part = getTargetPart();
		// syncExec blocks until the dialog closes, so confirmed holds the user's answer before the
		// loop below reads it.
		Display.getDefault().syncExec( new Runnable() {

			public void run() {

				Shell shell;
				// With no target part, the dialog is parented to the active workbench window's
				// shell.
				if ( part != null ) {

					shell = part.getSite().getShell();
				} else {

					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					shell = window.getShell();

				}
				confirmed = MessageDialog.openQuestion( shell, EclipsePlugin.getString( Messages.CONFIRM,
				        new String[] { getText() } ), getConfirmMessage() );

			}

		} );

		// Process each workspace separately
		List<IResource> resourcesToJustUpdate = new ArrayList<IResource>();
		// Copying through a HashSet drops duplicate selections before the path-based filtering.
		List<IResource> selRes = removeResourcesWithEqualsPath( new ArrayList<IResource>( new HashSet<IResource>(
		        getSelectedResources() ) ), resourcesToJustUpdate );
		HashMap<WorkspaceFullInfo, List<IResource>> grouppedByWorkspace = MivaRexTeamSubscriber.getInstance()
		        .groupByWorkspace( selRes.toArray( new IResource[selRes.size()] ) );
		for ( Map.Entry<WorkspaceFullInfo, List<IResource>> entry : grouppedByWorkspace.entrySet() ) {
			WorkspaceFullInfo wsInfo = entry.getKey();
			List<IResource> wsResources = entry.getValue();

			int processStatus = 0;
			// If the user declines, no command runs, but the finished message is still shown and 1
			// is returned.
			if ( confirmed ) {
				String[] resources = ResourceUtilities.getResourcePaths( wsResources );

				final NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance( wsInfo );

				switch ( getRevertToId() ) {
					case BACKED_ID:
						// The backed case validates the workspace information before purging; the
						// pop case does not.
						WorkspaceInfoManager.getInstance().validateWorkspaceinformation( new Path( wsInfo.getPath().getPath() ),
						        monitor, true );
						PurgeCommand purgeCommand = PurgeCommandBuilder.getInstance().newCommand().forElements( resources );

						processStatus = context.exec( null, ( Command ) purgeCommand, new PurgeResultConsumerAdapter() {

							@Override
							public void moved( String source, String destination ) {

								super.moved( source, destination );
								// Parent resources of both ends of a move are added to
								// wsResources, the same list the refresh loop walks after the
								// command.
								wsResources.add( locateParentResource( wsInfo, source ) );
								wsResources.add( locateParentResource( wsInfo, destination ) );
							}

							@Override
							public void purged( String location ) {

								super.purged( location );
								wsResources.add( locateParentResource( wsInfo, location ) );

							}

							public void consumeError( String message, int type ) {

								MessageHandler
								        .showErrorMessage( message );

							}

							private IResource locateParentResource( WorkspaceFullInfo wsInfo, String location ) {

								// Taking the larger of the two separator indexes handles either
								// '/' or '\\'. Example: "src/a/B.java" gives 5, so "src/a" is
								// located. With no separator, as in "B.java", the name itself is
								// looked up.
								int idx = Math.max( location.lastIndexOf( '/' ), location.lastIndexOf( '\\' ) );

								if ( -1 == idx )
									return locateDirectory( wsInfo, location );
								return locateDirectory( wsInfo, location.substring( 0, idx ) );
							}

							private IResource locateDirectory( WorkspaceFullInfo wsInfo, String source ) {

								// The relative location is joined to the workspace path.
								// isDirectory tells the locator whether to expect a folder. A
								// result that is not found may be null, which the refresh loop
								// skips.
								String resourceAbsolutePath = wsInfo.getPath().getPath() + File.separatorChar + source;
								File f = new File( resourceAbsolutePath );
								return ResourcesManager.locateResourceInWorkspace( resourceAbsolutePath, wsInfo,
								        f.isDirectory() );
							}

						} );

						break;
					case MOST_RECENT_ID:

						// This pop is not recursive and overrides local content; unlike the purge,
						// it receives the progress monitor.
						PopCommand popCommand = PopCommandBuilder.getInstance().newCommand().setRecurse( false ).setOverride( true )
						        .forElements( resources );
						processStatus = context.exec( monitor, ( Command ) popCommand, new ErrorConsumerAdapter() {

						} );
						break;

				}

				// Refresh and status update happen only when the command returned 0.
				if ( processStatus == 0 ) {
					List<IResource> parrentFolders = new ArrayList<IResource>();
					for ( IResource res : wsResources ) {

						if ( res != null ) {
							// A file inside a folder adds its parent folder once. Example:
							// src/a/B.java adds src/a. A file directly under the project, a folder
							// or a project adds itself.
							if ( res.getType() == IResource.FILE && res.getParent().getType() != IResource.PROJECT
							        && !parrentFolders.contains( res.getParent() ) ) {

								parrentFolders.add( res.getParent() );
							} else if ( res.getType() != IResource.FOLDER && res.getType() != IResource.PROJECT
							        || parrentFolders.contains( res ) ) {

								parrentFolders.add( res );
							} else {
								// we have to refresh the whole folder
								parrentFolders.add( res );
							}
							StatusData statusData = ResourcesManager.getInstance().getResourceDataFromCache( res );
							// Link files are added themselves, so they are refreshed directly and
							// not only through their parent.
							if ( statusData.isLinkFile() ) {
								if ( !parrentFolders.contains( res ) ) {
									parrentFolders.add( res );
								}
							}
						}
					}

					for ( IResource r : parrentFolders ) {
						// A depth-one refresh picks up each entry and its direct children.
						r.refreshLocal( IResource.DEPTH_ONE, monitor );
					}
					IResource[] updateResStatus = parrentFolders.toArray( new IResource[parrentFolders.size()] );
					ResourcesManager.getInstance().updateResourcesStatus( updateResStatus, monitor, Depth.SELF_LEVEL );
					ElementOperations.enableMivaRexToolbar( true, getSelectedResources(), getSelection() );
				}
			}

		}

		MessageHandler
		        .showSuccessMessage( EclipsePlugin.getString( Messages.COMMAND_FINISHED, new String[] { getText() } ) );

		// Every path past the empty-project check returns 1, whatever the command status or the
		// confirmation answer.
		return 1;
	}



	/**
	 * Must return BACKED_ID or MOST_RECENT_ID. Any other value runs no command but leaves the
	 * status at 0, so the refresh still happens.
	 */
	protected abstract int getRevertToId();

	/**
	 * Shown as the body of the confirmation dialog before anything is reverted.
	 */
	protected abstract String getConfirmMessage();
}
