package com.mivarex.ide.eclipse;

import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.team.core.TeamException;

/**
 * Represents the {@link IMoveDeleteHook} class that defines when MivaRex will handle
 * the move or delete of resources.
 */
public class MivaRexMoveDeleteHook implements IMoveDeleteHook
{
	/** The log manager for logging messages in this class.*/
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	/**
	 * Deletes a file from the resource tree and, if the file is managed by MivaRex, 
	 * schedules an update of its MivaRex status.
	 * @param tree the resource tree being modified.
	 * @param file represents Eclipse resource (local).
	 * @param updateFlags represents flags.
	 * @param monitor accepts progress of operations.
	 * @return <code>true</code> if this hook modifies the resource tree, or <code>false</code> if this hook did not handle the delete operation.
	 */
	public boolean deleteFile(IResourceTree tree, IFile file, int updateFlags,
			IProgressMonitor monitor) 
	{
		log.debug("Deleting...");
		ResourcesManager rManager = ResourcesManager.getInstance();
		
		if (!rManager.isProjectAccessible(file.getProject())) {
			tree.standardDeleteFile(file, updateFlags, monitor);
			return true;
		}
		// The status is read before the delete, because afterwards it is still needed to update
		// the parent's dirty state and to decide whether to refresh.
		StatusData status = rManager.getResourceStatus(file, true); //lets do it silently!
		IContainer parent = file.getParent();
		
		// This is an exact match against FORCE, so FORCE combined with any other flag also takes
		// this branch.
		if (updateFlags != IResource.FORCE) {
			// && binds tighter than ||, so this is true for a null status, or for a status that
			// has any state and is not external.
			if (status == null || status.hasAnyStatus() && !(status.isExternal())) {
				tree.standardDeleteFile(file, updateFlags, monitor);
				// The asynchronous refresh is skipped when the status is null, empty, not-exists
				// or external.
				if (status != null && status.hasAnyStatus() && !(status.isNotExists()) && !(status.isExternal())) 
				{
					rManager.updateResourcesStatusAsynchronously(new IResource[] {file}, Depth.ZERO);
				}
				rManager.updateDirtyForDeletedResource(parent, status);
				return true;
			}
		}
		// Forced deletes and files with an external or empty status are deleted without an MivaRex
		// status refresh, but the parent's dirty state is still updated.
		tree.standardDeleteFile(file, updateFlags, monitor);
		rManager.updateDirtyForDeletedResource(parent, status);
		return true;
	}
	/**
	 * Deletes a folder from the resource tree and, if the folder is managed by MivaRex, 
	 * schedules an update of its MivaRex status.
	 * @param tree the resource tree being modified.
	 * @param folder represents Eclipse resource (local).
	 * @param updateFlags represents flags.
	 * @param monitor accepts progress of operations.
	 * @return <code>true</code> if this hook modifies the resource tree, or <code>false</code> if this hook did not handle the delete operation.
	 */
	public boolean deleteFolder(IResourceTree tree, IFolder folder,
			int updateFlags, IProgressMonitor monitor) {

		log.debug("Deleting...");
		ResourcesManager rManager = ResourcesManager.getInstance();
		
		if (!rManager.isProjectAccessible(folder.getProject())) {
			tree.standardDeleteFolder(folder, updateFlags, monitor);
			return true;
		}
		// Both the status and the parent must be read before the folder leaves the tree.
		StatusData status = rManager.getResourceStatus(folder, true); //lets do it silently!
		tree.standardDeleteFolder(folder, updateFlags, monitor);
		if (status != null && status.hasAnyStatus() && !(status.isNotExists()) && !(status.isExternal())) 
		{
			// Depth.ONE also covers the folder's direct children.
			rManager.updateResourcesStatusAsynchronously(new IResource[] {folder}, Depth.ONE);
		}
		rManager.updateDirtyForDeletedResource(folder.getParent(), status);
		return true;
	}
	/**
	 * Deletes a project from the resource tree and clears the views and cached data for it.
	 * @param tree the resource tree being modified.
	 * @param project represents Eclipse resource (local).
	 * @param updateFlags represents flags.
	 * @param monitor accepts progress of operations.
	 * @return <code>true</code> if this hook modifies the resource tree, or <code>false</code> if this hook did not handle the delete operation.
	 */
	public boolean deleteProject(IResourceTree tree, IProject project,
			int updateFlags, IProgressMonitor monitor) {

		log.debug("Deleting...");
		// The delete runs first; views and cache are cleared whether or not the project was
		// accessible to MivaRex.
		tree.standardDeleteProject(project, updateFlags, monitor);
		EclipsePlugin.clearViews(project);
		ResourcesManager.clearCache(true, project);
		return true;
	}
	
	/**
	 * Decides whether a move file should be handled by MivaRex or not. If the resource is managed by MivaRex 
	 * and stays within the same MivaRex workspace, the move is done through MivaRex.
	 * @param tree the resource tree being modified.
	 * @param source represents source Eclipse resource (local).
	 * @param destination represents destination Eclipse resource (local).
	 * @param updateFlags represents flags.
	 * @param monitor accepts progress of operations.
	 * @return <code>true</code> if this hook modifies the resource tree, or <code>false</code> if this hook did not handle the move operation.
	 */
	public boolean moveFile(IResourceTree tree, IFile source, IFile destination, int updateFlags, IProgressMonitor monitor) 
	{
		log.debug("Moving...");
		IProject sProject = source.getProject();
		IProject destProject = destination.getProject();
		boolean moved = false;
	    boolean destinationIsLinked = destProject.isLinked();
		
		ResourcesManager rManager = ResourcesManager.getInstance();
		if (!rManager.isProjectAccessible(sProject)) 
		{
			tree.standardMoveFile(source, destination, updateFlags, monitor);
			return true;
		}
		StatusData sData = rManager.getResourceStatus(source,true);
		// Elements MivaRex does not track are moved by Eclipse alone.
		if (sData == null || sData.isExternal() || !sData.hasAnyStatus() || sData.isNotExists()) 
		{
			tree.standardMoveFile(source, destination, updateFlags, monitor);
			return true;
		}
		IPath destinationPath = destination.getLocation();
		IPath projectPath = sProject.getLocation();
		// A destination that is linked, or under a linked ancestor, goes through MivaRex only when
		// its location lies under the source project's location.
		if (destination.isLinked(IResource.CHECK_ANCESTORS))
		{
			if (!projectPath.isPrefixOf(destinationPath)) 
			{
					tree.standardMoveFile(source, destination, updateFlags, monitor);
					return true;
			}
		}
		
		// A destination outside the project goes through MivaRex only when both projects report
		// the same workspace tree name. A null name on either side counts as different.
		boolean inProjectPath = FileUtilities.withinPath(projectPath.toString() , destinationPath.toString());
		if (!inProjectPath) 
		{
			WorkspaceFullInfo wsInfoSource = WorkspaceInfoManager.getInstance().getWorkspaceInfo(sProject);
			String sourceWsName = wsInfoSource.getTreeName();
			String destWsName = null;
			if (rManager.isProjectAccessible(destProject))
			{
				WorkspaceFullInfo wsInfoDestination = WorkspaceInfoManager.getInstance().getWorkspaceInfo(destProject);
				destWsName = wsInfoDestination.getTreeName();
			}
			if (sourceWsName == null || destWsName == null || !sourceWsName.equals(destWsName)) 
			{
				tree.standardMoveFile(source, destination, updateFlags, monitor);
				return true;
			}
		}
		
		// MivaRex moves the file on disk itself, so the tree is only told of the result. If the
		// move fails, the failure is reported through the tree.
		moved = mivarexMove(sProject, source, destination);
		if (moved) 
		{
			tree.movedFile(source, destination);
		}
		else
		{
			tree.failed(new TeamException("MivaRex move command failed.").getStatus());
		}
		return true;
	}
	/**
	 * Decides whether a move folder should be handled by MivaRex or not. If the resource is managed by MivaRex 
	 * and stays within the same MivaRex workspace, the move is done through MivaRex.
	 * @param tree the resource tree being modified.
	 * @param source represents source Eclipse resource (local).
	 * @param destination represents destination Eclipse resource (local).
	 * @param updateFlags represents flags.
	 * @param monitor accepts progress of operations.
	 * @return <code>true</code> if this hook modifies the resource tree, or <code>false</code> if this hook did not handle the move operation.
	 */
	public boolean moveFolder(IResourceTree tree, IFolder source,
			IFolder destination, int updateFlags,IProgressMonitor monitor) 
	{
		log.debug("Moving...");
		IProject sProject = source.getProject();
		IProject destProject = destination.getProject();
		boolean moved = false;
		ResourcesManager rManager = ResourcesManager.getInstance();
		if (!rManager.isProjectAccessible(sProject)) 
		{
			tree.standardMoveFolder(source, destination, updateFlags, monitor);
			return true;
		}
		StatusData sData = rManager.getResourceStatus(source,true);
		if (sData == null || sData.isExternal() || !sData.hasAnyStatus() || sData.isNotExists()) 
		{
			tree.standardMoveFolder(source, destination, updateFlags, monitor);
			return true;
		}
		IPath destinationPath = destination.getLocation();
		IPath projectPath = sProject.getLocation();
		// Unlike moveFile, there is no linked-destination check here.
		boolean inProjectPath = FileUtilities.withinPath(projectPath.toString(), destinationPath.toString());
		if (!inProjectPath) 
		{
			WorkspaceFullInfo wsInfoSource = WorkspaceInfoManager.getInstance().getWorkspaceInfo(sProject);
			String sourceWsName = wsInfoSource.getTreeName();
			String destWsName = null;
			if (rManager.isProjectAccessible(destProject))
			{
				WorkspaceFullInfo wsInfoDestination = WorkspaceInfoManager.getInstance().getWorkspaceInfo(destProject);
				destWsName = wsInfoDestination.getTreeName();
			}
			if (sourceWsName == null || destWsName == null || !sourceWsName.equals(destWsName)) 
			{
				tree.standardMoveFolder(source, destination, updateFlags, monitor);
				return true;
			}
		}
		moved = mivarexMove(sProject, source, destination);
		if (moved) 
		{
			// movedFolderSubtree records the move of the folder and all of its members.
			tree.movedFolderSubtree(source, destination);
		}
		else
		{
			tree.failed(new TeamException("MivaRex move command failed.").getStatus());
		}
		return true;
	}

	/**
	 * Decides whether a move project should be handled by MivaRex or not. If the project is managed by MivaRex 
	 * and is not the workspace root, the move is done through MivaRex.
	 * @param tree the resource tree being modified.
	 * @param source represents source Eclipse resource (local).
	 * @param description the description of the destination project.
	 * @param updateFlags represents flags.
	 * @param monitor accepts progress of operations.
	 * @return <code>true</code> if this hook modifies the resource tree, or <code>false</code> if this hook did not handle the move operation.
	 */
	public boolean moveProject(IResourceTree tree, IProject source,
			IProjectDescription description, int updateFlags, IProgressMonitor monitor) 
	{
		log.debug("Moving...");
		boolean moved = false;
		// A name of only whitespace is reported through the tree, and returning true stops any
		// further move.
		if(description.getName().trim().equals("")){
			tree.failed(new TeamException(Messages.INVALID_PROJECT_NAME).getStatus());
			return true;
		}
		// When the location is unchanged, no files move on disk, so false leaves the whole
		// operation to Eclipse.
		if (source.getLocation().equals(description.getLocation())) 
		{
			return false;
		}
		ResourcesManager rManager = ResourcesManager.getInstance();
		if (!rManager.isProjectAccessible(source)) 
		{
			tree.standardMoveProject(source, description, updateFlags, monitor);			
			return true;
		}
		// A project located at the MivaRex workspace root is moved by Eclipse. Only projects below
		// the root are moved through MivaRex.
		IPath rootLocation = new Path(WorkspaceInfoManager.getInstance().getWorkspaceInfo(source).getPath().getPath());
		if (rootLocation.equals(source.getLocation()))
		{
			tree.standardMoveProject(source, description, updateFlags, monitor);
			IProject destination = source.getWorkspace().getRoot().getProject(description.getName());
			WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(destination);
			return true;
		}
		moved = mivarexMove(source, description);		
		if (moved) 
		{
			// Cached data for the old project is dropped before the tree records the move.
			rManager.clearProject(source, false);
			tree.movedProjectSubtree(source, description);
			try 
			{
				MivaRexTeamSubscriber.getInstance().refresh(new IResource[]{source},IResource.DEPTH_ZERO, monitor);
			} catch (TeamException e)
			{
				EclipsePlugin.logError(e);
			}
			IProject destination = source.getWorkspace().getRoot().getProject(description.getName());
			WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(destination);
			try {
				// A deep refresh lets Eclipse see the files that MivaRex placed at the new
				// location. Failures here and in the subscriber refresh are only logged and do not
				// undo the move.
				destination.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException e) {
				EclipsePlugin.logError(e);
			}
		}
		else
		{
			tree.failed(new TeamException("MivaRex move command failed.").getStatus());
		}
		return true;
	}
	/**
	 * Moves the resource with the MivaRex move command.
	 * @param proj the project whose MivaRex workspace is used.
	 * @param source represents source Eclipse resource (local).
	 * @param destination represents destination Eclipse resource (local).
	 * @return <code>true</code> in case of success or <code>false</code> in case of fail.
	 */
	protected boolean mivarexMove(IProject proj, IResource source, IResource destination) 
	{
		
		MessageHandler.showSuccessMessage(Messages.MIVAREX_MOVE_COMMAND_STARTED);
		IPath sourcePath = source.getLocation();
		IPath destinationPath = destination.getLocation();
		ElementProcess process = new ElementProcess();
		WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(proj);	
		Session session = LoginSessionManager.getInstance().getSession(wsInfo);
		// The first path given is the project location. A moveElement result of 0 means success,
		// and any other value means failure.
		int moveStatus = process.moveElement(session, proj.getLocation().toString(), sourcePath.toString(), destinationPath.toString());
		MessageHandler.showSuccessMessage(Messages.MIVAREX_MOVE_COMMAND_FINISHED);
		if (moveStatus == 0) 
		{
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Moves the project with the MivaRex move command, run from the workspace root.
	 * @param source the project to move.
	 * @param description the description of the destination project.
	 * @return <code>true</code> in case of success or <code>false</code> in case of fail.
	 */
	protected boolean mivarexMove(IProject source, IProjectDescription description) 
	{
		MessageHandler.showSuccessMessage(Messages.MIVAREX_MOVE_COMMAND_STARTED);
		IPath sourcePath = source.getLocation();
		IPath destinationPath = description.getLocation();
		if (destinationPath == null)
			destinationPath = source.getWorkspace().getRoot().getLocation().append(description.getName());
		WorkspaceFullInfo wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(source);
		ElementProcess process = new ElementProcess();
		WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(source);
		Session session = LoginSessionManager.getInstance().getSession(wsInfo);
		// The workspace root is passed instead of the project location, because the project itself
		// is the element being moved.
		int moveStatus = process.moveElement(session, wInfo.getPath().getPath(), sourcePath.toString(), destinationPath.toString());
		MessageHandler.showSuccessMessage(Messages.MIVAREX_MOVE_COMMAND_FINISHED);
		if (moveStatus == 0) 
		{
			return true;
		} else {
			return false;
		}
	}
}
