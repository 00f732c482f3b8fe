/*
 * Supplies the synchronize-wizard step for resources whose status is modified but neither
 * overlapping nor a member, as picked by the static filter. The caller must choose one of two
 * strategies with setState before performOperation runs, or an IllegalStateException is thrown.
 * KEEP_STATE keeps the changes with the user's comment. REVERT_STATE discards them through a pop
 * command and ignores the comment.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.updateall;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.keep.KeepResultConsumerAdaptor;
import com.mivarex.commons.commands.pop.PopCommand;
import com.mivarex.commons.commands.pop.PopCommandBuilder;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.synchronize.ISynchronizeElementFilter;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.BaseSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public class ModifiedSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation{

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	/**
	 * Turns the resources into path strings and builds a keep command carrying the comment, with
	 * progress shown, then returns the executor's exit code unchanged.
	 */
	public static final State KEEP_STATE = new State() {
		
		@Override
		protected int executeOperation(IResource[] resources, WorkspaceFullInfo wsInfo,
				String comment,IProgressMonitor monitor) {
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsInfo);
			String[] resPaths = ResourceUtilities.getResourcePaths(resources);
			
			Command<KeepResultConsumer> keepCommand = (Command<KeepResultConsumer>) KeepCommandBuilder
			.getInstance()
			.newCommand()
			.setElementsToKeep(resPaths)
			.setComment(comment)
			.showProgress();

			// Filled only by the consumer's taskId callback below; the same buffer is also handed
			// to exec as its final argument.
			StringBuffer taskID = new StringBuffer();
			 
			 int exitCode = context.exec(monitor, Messages.KEEP_CHANGES, keepCommand, 
								new KeepResultConsumerAdaptor(){
									@Override
									public void consumeOutput(String output) {
										// Each line of keep output is shown as a success message
										// before the adaptor's own handling runs.
										MessageHandler.showSuccessMessage(output);
										super.consumeOutput(output);
									}
									
									public void taskId(String output) {
										taskID.append(output);
									}
									
								},
					true, taskID);
			 
			 return exitCode;
		}
	};
	
	/**
	 * Reports that it takes no comment, and the comment parameter is never read.
	 */
	public static final State REVERT_STATE = new State() {
		
		@Override
		public boolean isCommentSupported() {
			return false;
		}
		
		@Override
		protected int executeOperation(IResource[] resources,
				WorkspaceFullInfo wsInfo,  String comment, IProgressMonitor monitor) {
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsInfo);

			String[] resLocations = ResourceUtilities.getResourcePaths(resources);
			// Pops only the exact listed paths (recurse false) and sets override to true, so each
			// selected element is handled on its own.
			PopCommand popCmd = PopCommandBuilder
					.getInstance()
					.newCommand()
					.setRecurse(false)
					.setOverride(true)
					.forElements(resLocations);
			
			int exitCode = context.exec(monitor, popCmd, 
									   new ErrorConsumerAdapter(){
											
										}); 
			
			return exitCode;
		}
	};
	
	public static String TITLE = Messages.KEEP_REVERT_ELEMENTS; 
	public static String DESCRIPTION = Messages.WARNING_MESSAGE_2;
	
	/**
	 * Passes the id "modified", the title and description messages, and null as the last argument.
	 */
	public ModifiedSynchronizeModelElementOperation() {
		super("modified", TITLE, DESCRIPTION, null);
	}
	
	/**
	 * Shared by every instance because it is static. Only files and folders that have status data
	 * can pass. For example, a modified file that also overlaps is rejected here but accepted by
	 * the overlap operation's filter.
	 */
	private static ISynchronizeElementFilter filter = new ISynchronizeElementFilter() {
		
		public boolean select(ISynchronizeModelElement modelElement, StatusData statusData) {
			int type = modelElement.getResource().getType();
			if(statusData == null || ! ( type == IResource.FILE || type == IResource.FOLDER ) ) 
				return false;
			
			if(statusData.isModified() && !statusData.isOverlap() && !statusData.isMember())
				return true;
			else
				return false;
		}
	};
	
	public ISynchronizeElementFilter getFilter() {
		return filter;
	}
	
	/**
	 * Stays null until setState is called, and it is per instance.
	 */
	private State state;
	@Override
	protected int performOperation(IResource[] resources, WorkspaceFullInfo wsInfo, String comment,IProgressMonitor monitor) {
		if(this.state == null){
		 	throw new IllegalStateException(Messages.STATE_NOT_SET);
		}
		return this.state.executeOperation(resources, wsInfo,comment,monitor);
	}
	
	public void setState(State state) {
		this.state = state;
	}
	
	/**
	 * The package-private constructor limits new strategies to this package; the two shipped ones
	 * are the anonymous constants above.
	 */
	public static abstract class State { 
		
		State() {
		}
		
		public boolean isCommentSupported() {
			return true;
		}
		
		protected abstract int executeOperation(IResource[] resources, WorkspaceFullInfo wsInfo,  String comment , IProgressMonitor monitor);
	}
}
