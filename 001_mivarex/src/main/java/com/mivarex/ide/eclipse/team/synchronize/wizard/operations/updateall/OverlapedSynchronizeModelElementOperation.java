/*
 * Supplies the synchronize-wizard step for files and folders whose status is overlap or underlap.
 * The caller picks one of two strategies with setState before performOperation. MERGE_STATE_MANUAL
 * hands the resources to MergeOperations. PURGE_STATE runs a purge command with the comment,
 * gathers the workspace resources named in its callbacks, and refreshes them afterwards. The
 * progress monitor given to performOperation is not passed on to either strategy.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.updateall;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.purge.PurgeCommand;
import com.mivarex.commons.commands.purge.PurgeCommandBuilder;
import com.mivarex.commons.commands.purge.PurgeResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.MergeOperations;
import com.mivarex.ide.eclipse.team.synchronize.ISynchronizeElementFilter;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.BaseSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public class OverlapedSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation{

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	/**
	 * Ignores the comment and passes null plus two new empty lists to merge. The branch and the
	 * final zero together simply return merge's result.
	 */
	public static final State MERGE_STATE_MANUAL = new State() {
		
		@Override
		protected int executeOperation(IResource[] resources, WorkspaceFullInfo wsInfo, String commentPath)throws Exception{
			MergeOperations mergeOperations = new MergeOperations(true);
 			int res = mergeOperations.merge(resources, null, new ArrayList<IResource>(), new ArrayList<IResource>());
 			if(res != 0) return res; 
 
			return 0;
		}
	};
	
	/**
	 * The purge runs with a NullProgressMonitor, so no progress reaches the wizard's monitor.
	 */
	public static final State PURGE_STATE = new State() {
		
		@Override
		protected int executeOperation(IResource[] resources, final WorkspaceFullInfo wsInfo,  final String comment) {
			
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsInfo);
			
			String[] resLocations = ResourceUtilities.getResourcePaths(resources);
			
			PurgeCommand cmd = PurgeCommandBuilder.getInstance()
					.newCommand()
					.setComment(comment)
					.forElements(resLocations);
			
			// A set, so a resource reported by several callbacks (for example as both a purged
			// location and a move source) is refreshed once; resources.length is only a capacity
			// hint.
			final HashSet<IResource> resourcesToRefresh = new HashSet<IResource>(resources.length);
			
			int exitcode = context.exec(new NullProgressMonitor(), cmd, new PurgeResultConsumerAdapter() {
				
				@Override
				public void purged(String location) {
					 processResourceLocation(wsInfo,resourcesToRefresh, location,false);
				}
				
				@Override
				public void moved(String sourceLocation, String destinationLocation) {
					IResource source = processResourceLocation(wsInfo,resourcesToRefresh,  sourceLocation,false);
					// The destination is looked up as a directory when the source resolved to a
					// container; if the source did not resolve, instanceof is false and it is
					// looked up as a file.
					processResourceLocation(wsInfo,resourcesToRefresh, destinationLocation,source instanceof IContainer);
				}


				private IResource processResourceLocation(WorkspaceFullInfo wsInfo, final HashSet<IResource> resourcesToRefresh,
								String sourceLocation, boolean isDirectory) {
					// Reported locations are relative to the workspace root, so root "/ws" with
					// "a/b.txt" gives "/ws/a/b.txt" on a system whose separator is '/'.
					String sourcePath = wsInfo.getPath().getPath() + File.separatorChar + sourceLocation;
					IResource source = ResourcesManager.locateResourceInWorkspace(sourcePath, wsInfo, isDirectory);
					addToSet(resourcesToRefresh, source);
					return source;
				}
				
				private <T> void addToSet(Set<T> set, T t){
					// Locations that did not resolve to a workspace resource come back null and
					// are dropped here.
					if(t != null && !set.contains(t)){
						set.add(t);
					}
				}
			});
			
			// Runs only after exec returns, so every callback has already filled the set. A
			// CoreException on one resource is logged, and the loop goes on to the rest.
			for(IResource resource : resourcesToRefresh){
				try{
					resource.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				} catch (CoreException e) {
					EclipsePlugin.logError(e);
				}
			}
			
			return exitcode;
		}
	};
	
	public static String TITLE = Messages.MERGE_REVERTE_ELEMENTS; 
	public static String DESCRIPTION = Messages.RESOLVE_OVERLAP_MESSAGE;
	
	public OverlapedSynchronizeModelElementOperation() {
		super("overlaped", TITLE, DESCRIPTION, null);
	}
	
	/**
	 * Static, so it is shared by every instance. It rejects anything that is not a file or folder,
	 * and anything without status data.
	 */
	private static ISynchronizeElementFilter filter = new ISynchronizeElementFilter() {
		
		public boolean select(ISynchronizeModelElement modelElement, StatusData statusData) {
			int type = modelElement.getResource().getType();
			if(statusData == null || ! ( type == IResource.FILE || type == IResource.FOLDER ) ) 
				return false;
			
			if(statusData.isOverlap() || statusData.isUnderlap()) return true;
			else return false;
		}
	};
	
	public ISynchronizeElementFilter getFilter() {
		return filter;
	}
	
	private State state;

	public void setState(State state) {
		this.state = state;
	}
	
	@Override
	protected int performOperation(IResource[] resources, WorkspaceFullInfo wsInfo, String comment,IProgressMonitor monitor) throws Exception {
		// Fails fast when no strategy has been chosen.
		if(this.state == null){
		 	throw new IllegalStateException(Messages.STATE_NOT_SET);
		}
		return this.state.executeOperation(resources, wsInfo,comment);
	}
	
	public static abstract class State { 
		
		State() {
		}
		
		protected abstract int executeOperation(IResource[] resources, WorkspaceFullInfo wsInfo,  String comment)throws Exception;
		
	}

}
