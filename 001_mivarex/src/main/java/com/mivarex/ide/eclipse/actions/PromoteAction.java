/*
 * Promotes the selected workspace resources to the server, one workspace at a time, after asking
 * for an issue number per workspace and a comment. runAction shows the comment dialog on the UI
 * thread, then takes one of two paths. In the recursive path it searches the selected roots for
 * external and pending elements, and the user picks which ones to add and which to keep. In the
 * other path the selection is reduced to kept folders plus the files not under them. The result is
 * grouped by workspace, and for each workspace the modified resources are kept before a promote
 * command runs, which may be re-run once after a change-package prompt. When clearIncldoRule is
 * set, every add, keep and promote call is bracketed by clearing the include rule and setting it
 * back in a finally block.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.keep.KeepResultConsumerAdaptor;
import com.mivarex.commons.commands.promote.PromoteCommand;
import com.mivarex.commons.commands.promote.PromoteCommandBuilder;
import com.mivarex.commons.commands.promote.PromoteResultConsumerAdaptor;
import com.mivarex.commons.commands.promote.impl.IssueCallback;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.ChangePackageDialog;
import com.mivarex.ide.eclipse.dialogs.PromoteChangesDialog;
import com.mivarex.ide.eclipse.dialogs.PromoteCommentDialog;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class PromoteAction extends BaseAction {

	/**
	 * Filled from the PromoteChangesDialog inside a UI runnable with StatusData of external
	 * elements to add and pending elements to keep. Both are set to null when that dialog is not
	 * confirmed.
	 */
	private List<StatusData> chosenAddResources;
	private List<StatusData> chosenModifiedResources;
	
	/**
	 * Set on the UI thread when the selection contains a directory. It decides whether recursive
	 * promote is offered and which branch of runAction applies.
	 */
	private boolean promoteForContainer = false;
	private boolean isPromoteRecursive = false;
	private boolean selectAllByDefault = false;
	/**
	 * When true, session and workspaceFullInfo are used to clear the include rule on the workspace
	 * root around each server command.
	 */
	private boolean clearIncldoRule = false;
	private Session session = null;
	private WorkspaceFullInfo workspaceFullInfo = null;
    /**
     * Overwritten for each workspace during runAction. The promote command uses the value read for
     * the workspace it is handling.
     */
    public String issueNumber = "";

	private static Logger log = EclipsePlugin.getLogManager().getLogger(PromoteAction.class.toString());

	public PromoteAction(String title) {
		super(title);
		setCancellable(true);
	}

	public PromoteAction(String title, boolean clearIncldoRule, Session session, WorkspaceFullInfo workspaceFullInfo) {
		this(title);
		this.clearIncldoRule = clearIncldoRule;
		this.session = session;
		this.workspaceFullInfo = workspaceFullInfo;
	}
	@Override
	public synchronized int runAction(final IProgressMonitor monitor) {
		final IProject[] projects = getProjects();
		if (projects.length == 0) {
			return 0;
		}

		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
		// Duplicates are removed through a HashSet, so the list order follows hash order rather
		// than selection order.
		List<IResource> allSelectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
		String comment = "";
		// One key per distinct workspace of the projects is created up front so issue numbers can
		// be asked before any dialog; the sets are filled only after the branches below.
		Map<WorkspaceFullInfo, Set<IResource>> groupByWS = new HashMap<WorkspaceFullInfo, Set<IResource>>();
		for (int i = 0; i < projects.length; i++) {
			WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[i]);
			if (!groupByWS.containsKey(wsfi)) {
				groupByWS.put(wsfi, new HashSet<IResource>());
			}
		}
		final Map<WorkspaceFullInfo, String> issueNumbers = new HashMap<WorkspaceFullInfo, String>();
		for (final WorkspaceFullInfo key : groupByWS.keySet()) {
		    // A null answer for any workspace ends the run before the comment dialog is shown.
		    issueNumber = BaseAction.getIssueNumber(key);
		    if (issueNumber == null) {
		        return 0;
		    }
		    issueNumbers.put(key, issueNumber);
		}
		if (issueNumber == null) {
			return 0;
		}
		// The one-element array lets the UI runnable hand the dialog back to this thread. syncExec
		// blocks until the dialog closes, so dialog[0] is set when it is read below.
		final PromoteCommentDialog[] dialog = new PromoteCommentDialog[1];
		Display display = Display.getDefault();
		display.syncExec(new Runnable() {

			public void run() {
				Shell parentShell = new Shell();
				try {
					dialog[0] = new PromoteCommentDialog(parentShell, getText(), Messages.ENTER_COMMENT);
		
					promoteForContainer = hasDirectory(allSelectedResources);
				
					if (!promoteForContainer) {
						dialog[0].setDisablePromoteRecursive(true);
					}
				
					dialog[0].open();
				} finally {
					parentShell.dispose();
				}
			}
		});
		
		if (dialog[0].getReturnCode() != Dialog.OK) {
			return 0;
		}
		
		comment = dialog[0].getComment();
		isPromoteRecursive = dialog[0].isPromoteRecursive();
		// A confirmed dialog with a null comment is reported as finished and returns 1 without
		// promoting anything.
		if (comment == null) {
			MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
			return 1;
		}

		List<IResource> prepareResourcesToKeep = null;
		List<IResource> added = null;
		// in case of Promote recursive, the external and pending elements are collected first
		if (isPromoteRecursive) {
			if (promoteForContainer) {
				List<StatusData> externalElements = new ArrayList<StatusData>();
				List<StatusData> pendingElements = new ArrayList<StatusData>();
				List<IProject> selectedProjects = new ArrayList<IProject>();
				List<IResource> selectedResources = new ArrayList<IResource>();
				
				// A selected project absorbs any selected resources inside it, so each tree is
				// searched once. For example, selecting project P and folder P/src leaves only P,
				// while a lone Q/a stays as it is.
				for (IProject p : projects) {
					if (allSelectedResources.contains(p)) {
						selectedProjects.add(p);
					}
				}
				
				for (IResource r : allSelectedResources) {
					boolean isSelectedUnderProject = false;
					for (IProject sp : selectedProjects) {
						if (sp.equals(r.getProject())) {
							isSelectedUnderProject = true;
							break;
						}
					}
					
					if (!isSelectedUnderProject) {
						selectedResources.add(r);
					}
				}
				
				selectedResources.addAll(selectedProjects);
				
				for (IResource r : selectedResources) {
					List<IResource> singleResource = new ArrayList<IResource>();
					singleResource.add(r);
					// Each root is searched twice, once for external and once for pending
					// elements, and denied elements are dropped from the pending list.
					List<StatusData> externalEl = searchInFolder(new NullProgressMonitor(), singleResource, new ElementState[] { ElementState.EXTERNAL });
					List<StatusData> pendingEl = ResourceUtilities.removeDeniedElements(searchInFolder(new NullProgressMonitor(), singleResource, new ElementState[] { ElementState.PENDING }));
					externalElements.addAll(externalEl);
					pendingElements.addAll(pendingEl);
				}
				if(externalElements.size()==0 && pendingElements.size()==0){
					MessageHandler.showErrorMessage(Messages.NO_ELEMENTS_TO_PROMOTE);
					return 0;
				}

				final int[] returnCode = new int[1];
				Display.getDefault().syncExec(new Runnable() {

					public void run() {
								Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
								PromoteChangesDialog dialog = new PromoteChangesDialog(shell, getText(), pendingElements, externalElements);
								dialog.setExternalTableTitle(Messages.EXTERNAL_ELEMET_TO_PROMOTE);
								dialog.setPendingTableTitle(Messages.PENDING_ELEMET_TO_PROMOTE);
								// selectAllByDefault pre-selects the external rows in the dialog.
								dialog.setSelectExternal(selectAllByDefault);
								if (dialog.open() == Dialog.OK) {
									chosenAddResources = dialog.getChosenResourcesToAdd();
									chosenModifiedResources = dialog.getChosenResourcesToKeep();
								} else {
									chosenAddResources = null;
									chosenModifiedResources = null;
								}
								returnCode[0] = dialog.getReturnCode();
					}
				});

				// Cancel ends the run silently; any other non-OK code is reported as nothing to
				// promote.
				if (returnCode[0] != Dialog.OK) {
					if (Window.CANCEL == returnCode[0]) {
						return 0;
					}else{
						MessageHandler.showErrorMessage(Messages.NO_ELEMENTS_TO_PROMOTE);
						return 0;
					}
				
				}
				
				if ((chosenAddResources != null && chosenAddResources.size() != 0)
						|| (chosenModifiedResources != null && chosenModifiedResources.size() != 0)) {
					// Any chosen element to keep that reports an overlap blocks the whole promote,
					// and the error lists the location of each such element.
					Set<StatusData> overlapResources = containOverlap(chosenModifiedResources);
					if (overlapResources != null && overlapResources.size() != 0) {
						StringBuffer overlaps = new StringBuffer();
						for (StatusData s : overlapResources) {
							overlaps.append("\t").append(s.getElementSyncInfo().getLocation()).append("\n");
						}
						MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.OVERLAP_ON_PROMOTE, new String[] { overlaps.toString() }));
						return 0;
					}
				
					prepareResourcesToKeep = ResourceUtilities.getResources(chosenModifiedResources);
					List<IResource> selectedResToAdd = ResourceUtilities.getResources(chosenAddResources);
					if (selectedResToAdd.size() > 0) {
						try {
							List<IResource> resourcesToAdd = removeResourcesWithEqualsPath(selectedResToAdd, new ArrayList<IResource> ());
							if (clearIncldoRule) {
								MivaRexCheckoutWizardHelper.clearInclDoRuleOnWSRootFolder(session, workspaceFullInfo);
							}
							try {
								// The chosen external files are added with the same comment before
								// promoting. The rule is restored even if the add throws, and any
								// exception ends the run with an error message.
								KeepAction.addFiles(monitor, projects, comment, resourcesToAdd);
							} finally {
								if (clearIncldoRule) {
									MivaRexCheckoutWizardHelper.setInclDoRule(session, workspaceFullInfo, "\\.\\");
								}
							}
							// Collects, for every project, the resources that AddToDepotAction
							// reports as affected by the added ones.
							added = new ArrayList<IResource>();
							for (IProject p : projects) {
								added.addAll(Arrays.asList(AddToDepotAction.getAffectedRecources(p,
														selectedResToAdd.toArray(new IResource[selectedResToAdd.size()]))));
							}
						} catch (Exception e) {
							log.error(e.getMessage(), e);
							MessageHandler.showErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
							return 0;
						}
					}
					
					// The selection is replaced by the added and kept resources, each list
					// deduplicated through a HashSet. If neither list was built, the original
					// selection stays.
					if (added != null || prepareResourcesToKeep != null) {
						allSelectedResources.clear();
						allSelectedResources.addAll(added == null ? new ArrayList<IResource>() : new HashSet<IResource>(added));
						allSelectedResources.addAll(prepareResourcesToKeep == null ? new ArrayList<IResource>() : new HashSet<IResource>(prepareResourcesToKeep));
					}
					
				} else {
					MessageHandler.showErrorMessage(Messages.NO_ELEMENTS_TO_PROMOTE);
					return 0;
				}
			} else {
				// A recursive promote on a selection without a directory ends with 0.
				return 0;
			}
			
		} else { // no recursion
			// Keeps folders that the cache marks as kept, then adds non-folder resources that have
			// no ancestor in that list. For example, kept folder A with A/x.txt and B/y.txt yields
			// [A, B/y.txt]; folders that are not kept are dropped.
			if (promoteForContainer) {
				List<IResource> res = new ArrayList<IResource>();
				
				for (IResource r : allSelectedResources) {
					StatusData s = ResourcesManager.getInstance().getResourceDataFromCache(r);
					if (r instanceof IContainer && s!=null && s.getElementSyncInfo() != null && s.isKept()) {
						res.add(r);
					}
				}
				
				for (IResource r : allSelectedResources) {
					if (!(r instanceof IContainer) && !containsParent(res, r)) {
						res.add(r);
					}
				}

				if(res.size()==0){
					MessageHandler.showErrorMessage(Messages.PROMOTE_SELECTED_FOLDER);
					return 0;
				}
				allSelectedResources.clear();
				allSelectedResources.addAll(res);
			}
		}
		
		// Grouped only now, after the branches above replaced the selection by the elements to promote.
		ResourceUtilities.groupResourcesByWorkspaces(allSelectedResources, groupByWS);
		for (Iterator<WorkspaceFullInfo> iterator = groupByWS.keySet().iterator(); iterator.hasNext();) {
			final WorkspaceFullInfo key = iterator.next();
			List<IResource> selectedResources = new ArrayList<IResource>(groupByWS.get(key));
			// Reuses the number gathered before the dialogs. A workspace that only appears after
			// grouping is asked for its number now.
			issueNumber = issueNumbers.containsKey(key) ? issueNumbers.get(key) : BaseAction.getIssueNumber(key);
			
            if (issueNumber == null) {
				return 0;
			}
			int status = 0;
			NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(key);
			
			// Modified resources are kept with the same comment before the promote runs. The keep
			// result goes to a plain adaptor and its status is not checked.
			List<IResource> resourcesToKeep = getResToKeep(selectedResources);
			if (!resourcesToKeep.isEmpty()) {
				Command<KeepResultConsumer> keepCommand = KeepCommandBuilder.getInstance().newCommand().setComment(comment)
					.setElementsToKeep(ResourceUtilities.getResourcePaths(ResourceUtilities.toUniquePaths(resourcesToKeep)));
				if (clearIncldoRule) {
					MivaRexCheckoutWizardHelper.clearInclDoRuleOnWSRootFolder(session, key);
				}
				try {
					executor.exec(null, keepCommand, new KeepResultConsumerAdaptor());
				} finally {
					if (clearIncldoRule) {
						MivaRexCheckoutWizardHelper.setInclDoRule(session, key, "\\.\\");
					}
				}
			}

			final PromoteCommand promoteCommand = PromoteCommandBuilder.getInstance().newCommand().setComment(comment)
					.forElements(ResourceUtilities.getResourcePaths(ResourceUtilities.toUniquePaths(selectedResources))).showProgress();
			// A non-empty issue number goes straight into the command; otherwise the command
			// receives a callback that asks the user for a number.
			if (!StringUtils.isEmpty(issueNumber)) {
				promoteCommand.forIssues(new String[] { issueNumber });
			} else {
				IssueCallback issueCallback = new IssueCallback() {
					public String getIssueNumber() {
						String message = Messages.ISSUE_NUM_FOR_TRANS; 
						return MessageHandler.getIssueNumber(key,message, "");
					}
					
				};
				promoteCommand.setIssueCallback(issueCallback);
			}
			
			// cpkFlags[0] records that the user accepted the change-package gap dialog and
			// cpkFlags[1] that they agreed to a merge. taskID collects task ids from the consumer
			// and is shared with exec.
			final boolean cpkFlags[] = new boolean[2];
			final StringBuffer taskID = new StringBuffer();
			PromoteResultConsumerAdaptor resultConsumer = new PromoteResultConsumerAdaptor() {

				public void changePackageGapMergeRequired() {
					String cpkMergeMessage = Messages.CPK_MERGE_REQUIRED;
					
					if (MessageHandler.showUserYesNoDialog(cpkMergeMessage, Messages.PROMOTE, Messages.ERROR) == true) {
						cpkFlags[1] = true;
					}
				}

				public void changePackageGapRequired(final String filesWithCPKGap) {
					taskID.delete(0, taskID.length());
					try {
						ResourcesManager.getDisplay().syncExec(new Runnable() {
							public void run() {
								Shell parentShell = new Shell();
								try {
									ChangePackageDialog d = new ChangePackageDialog(parentShell);
									d.setContentMessage(EclipsePlugin.getString(Messages.CPK_GAP_REQUIRED_WARNING, new String[] { filesWithCPKGap }));
									if (d.open() == Window.OK) {
										cpkFlags[0] = true;
									}
								} finally {
									parentShell.dispose();
								}
							}
						});
					} catch (Exception e) {
					}
				}

				public void mergeRequired(String msg) {
					MessageHandler.showErrorMessage(msg);
				}

				public void showProgress(String progress) {
					MessageHandler.showSuccessMessage(progress);
				}
				
				@Override
				public void consumeError(Exception e) {
					String message = e.getMessage() != null ? e.getMessage() : e.toString();
					// Errors about change-package gaps or merges are not shown here; the gap and
					// merge callbacks above prompt for those cases instead.
					if ((message.indexOf("Change package gap") == -1)
						&& (message.indexOf("Change package merge required") == -1)
						&& (message.indexOf("Merge required for element") == -1)){
						
						MessageHandler.showErrorMessage(message);
					}
				}
				
				@Override
				public void consumeError(String message) {
					if ((message.indexOf("Change package gap") == -1)
						&& (message.indexOf("Change package merge required") == -1)
						&& (message.indexOf("Merge required for element") == -1)){
						
						// This server message is replaced with a longer explanation of the
						// statuses that block a promote.
						if (message.contains("Element is not in default group")) {
							message = "None of the elements you selected can be promoted beacuse it has one of these statuses:\n "
									+ "(overlap),(underlap),(twin),(backed),(no such elem), and (xlinked). \n\n" 
									+ "Resolve elements with these conflicts and try the Promte operation again.";
						}
						MessageHandler.showErrorMessage(message);
					}
				}
				
				@Override
				public void taskId(String output) {
					taskID.append(output);
				}
			};
			if (clearIncldoRule) {
				MivaRexCheckoutWizardHelper.clearInclDoRuleOnWSRootFolder(session, key);
			}
			try {
				status = executor.exec(monitor, Messages.PROMOTE_ELEMENTS, promoteCommand, resultConsumer, false, taskID);
				taskID.delete(0, taskID.length());
				// A gap acceptance takes precedence: if both flags are set, only setSpanningGap is
				// applied.
				if (cpkFlags[0]) {
					promoteCommand.setSpanningGap(true);
				} else if (cpkFlags[1]) {
					promoteCommand.setContainAllChanges(true);
				}

				// The command is re-run only when the first run failed and the user answered one
				// of the prompts. The retry passes true where the first call passed false.
				if (status != 0 && (cpkFlags[0] || cpkFlags[1])) {
					status = executor.exec(monitor, Messages.PROMOTE_ELEMENTS, promoteCommand, resultConsumer, true, taskID);
				}

				monitor.subTask("");
				// On success the selection and its non-backed parent folders are refreshed. On
				// other failures only the selection is refreshed, and a status of -1001 skips the
				// refresh entirely.
				if (0 == status) {
					EclipsePlugin.logInfo("Promote successful, refreshing resources...");
					List<IResource> affectedResources = getAffectedResources(selectedResources.toArray(new IResource[selectedResources.size()]));
					IResource[] resources = affectedResources.toArray(new IResource[affectedResources.size()]);
					ResourcesManager.getInstance().updateResourcesStatus(resources, monitor, Depth.ZERO);
				} else if (-1001 != status) {
					ResourcesManager.getInstance().updateResourcesStatus(
	                        selectedResources.toArray(new IResource[selectedResources.size()]), monitor, Depth.ZERO);
				}
			} finally {
				// Restores the rule for this workspace after each promote, whatever the result,
				// also when the promote throws.
				if (clearIncldoRule) {
					MivaRexCheckoutWizardHelper.setInclDoRule(session, key, "\\.\\");
				}
			}
			if (clearIncldoRule) {
				// Runs after each workspace's promote, using the constructor's workspaceFullInfo,
				// to include EXTERNAL elements again.
				MivaRexCheckoutWizardHelper.includeElementsAfterAction(this, session, workspaceFullInfo, ElementStatus.EXTERNAL);
			}
			// Re-enables the toolbar for the whole original selection after each workspace.
			ElementOperations.enableMivaRexToolbar(true, getSelectedResources(), getSelection());		
		}
		
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
		return 1;
	}
	
	/**
	 * For P/a/b/f.txt where folder a is backed, the walk adds f.txt and then b, and stops at a, so
	 * the result is [P/a/b/f.txt, P/a/b]. The project itself is never added, and duplicates are
	 * skipped.
	 */
	private List<IResource> getAffectedResources(IResource[] selectedResources) {
		/*
		 * Collects the selected resources together with their parent folders up to
		 * the project, stopping at the first backed parent.
		 */
		
		ResourcesManager rManager = ResourcesManager.getInstance();
		ArrayList<IResource> resourceList = new ArrayList<IResource>();
		for(int i =0; i< selectedResources.length; i++)
		{
			resourceList.add(selectedResources[i]);
			IResource parent = selectedResources[i].getParent();
			IProject presentProject = selectedResources[i].getProject();
			while(parent != null && parent != presentProject)
			{
				StatusData status = rManager.getResourceStatus(parent, false);
				if(status.isBacked()){
				 break;
				}
				if(!resourceList.contains(parent)){
				resourceList.add(parent);
				}
				parent = parent.getParent();
			}
		}
		return new ArrayList<IResource>(resourceList);
	}

	/**
	 * Returns, in input order, the resources whose status from ResourcesManager reports them as
	 * modified.
	 */
	private ArrayList<IResource> getResToKeep(List<IResource> projectResources) {
		ArrayList<IResource> resourcesToKeep = new ArrayList<IResource>();
		ResourcesManager rManager = ResourcesManager.getInstance();
		for (IResource resource : projectResources) {
			StatusData sData = rManager.getResourceStatus(resource);
			if (sData.isModified()) {
				resourcesToKeep.add(resource);
			}
		}
		return resourcesToKeep;
	}

	/**
	 * Null entries are skipped. The result is an empty set, not null, when nothing overlaps.
	 */
	private Set<StatusData> containOverlap(List<StatusData> resources) {
		Set<StatusData> overlapResources = new HashSet<StatusData>();
		for (StatusData status : resources) {
			if (status != null && status.isOverlap()) {
				overlapResources.add(status);
			}
		}
		return overlapResources;
	}
	
	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource) {
		
		// Any container qualifies regardless of its status; other resources qualify only when
		// their status allows promote.
		if(statusData.isPromoteAllowed() || (resource != null && resource instanceof IContainer)) {
			return true;
		}
		return false;
	}

	/**
	 * Walks the parent chain up to the project. For example, with the list [P/A], resource P/A/B/c
	 * checks P/A/B, then P/A, and returns true; any project resource returns false at once.
	 */
	private boolean containsParent(List<IResource> resources, IResource resource) {
		if (resource.getType() == IResource.PROJECT) {
			return false;
		}
		
		if (resources.contains(resource.getParent())) {
			return true;
		}
		
		return containsParent(resources, resource.getParent());
	}

	public boolean isSelectAllByDefault() {
		return selectAllByDefault;
	}

	/**
	 * Must be set before run to take effect in the changes dialog.
	 */
	public void setSelectAllByDefault(boolean selectAllByDefault) {
		this.selectAllByDefault = selectAllByDefault;
	}

	/**
	 * Null until the recursive changes dialog is confirmed, and reset to null when it is not.
	 */
	public List<StatusData> getChosenAddResources() {
		return chosenAddResources;
	}

	public List<StatusData> getChosenModifiedResources() {
		return chosenModifiedResources;
	}

	
}
