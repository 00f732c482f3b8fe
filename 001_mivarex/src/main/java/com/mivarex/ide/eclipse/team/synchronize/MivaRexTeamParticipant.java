/*
 * Registers an Eclipse Team synchronize participant backed by the MivaRexTeamSubscriber singleton
 * and sets up every synchronize page it opens. initializeConfiguration registers three menu
 * groups, then the TeamActionContribution, a label decorator, the supported modes and BOTH_MODE as
 * the starting mode; the contribution's initialize later fills those groups with toolbar actions,
 * context-menu delegates, submenus and a view-menu toggle. A property-change listener resets the
 * participant when a content property event arrives and the "mivarex.text.labels.enabled"
 * preference has flipped since the last check. The timestamp optimization toggle is kept in a
 * field that the getter and setter expose, and running it pushes the new setting to the subscriber
 * and refreshes all participant roots through SynchronizeAction.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.MivaRexSyncLabelDecorator;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.AddIgnoreDelegate;
import com.mivarex.ide.eclipse.actions.AddToDepotActionDelegate;
import com.mivarex.ide.eclipse.actions.AnchorActionDelegate;
import com.mivarex.ide.eclipse.actions.AnnotateActionDelegate;
import com.mivarex.ide.eclipse.actions.CopyAsLinkActionDelegate;
import com.mivarex.ide.eclipse.actions.CreatePatchActionDelegate;
import com.mivarex.ide.eclipse.actions.DeepOverlapSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.DefaultGroupSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.DefunctActionDelegate;
import com.mivarex.ide.eclipse.actions.DefunctSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.DiffBackedActionDelegate;
import com.mivarex.ide.eclipse.actions.DiffBasisActionDelegate;
import com.mivarex.ide.eclipse.actions.DiffFileOnDiskActionDelegate;
import com.mivarex.ide.eclipse.actions.DiffMostRecentActionDelegate;
import com.mivarex.ide.eclipse.actions.ElementStatusActionDelegate;
import com.mivarex.ide.eclipse.actions.ExternalSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.HistoryActionDelegate;
import com.mivarex.ide.eclipse.actions.KeepActionDelegate;
import com.mivarex.ide.eclipse.actions.KeptSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.LoginActionDelegate;
import com.mivarex.ide.eclipse.actions.LogoutActionDelegate;
import com.mivarex.ide.eclipse.actions.MergeActionDelegate;
import com.mivarex.ide.eclipse.actions.MissingSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.ModifiedInDefaultGroupSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.ModifiedSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.NonMemberSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.OverlapSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.PasteAsLinkActionDelegate;
import com.mivarex.ide.eclipse.actions.PendingSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.PopulateActionDelegate;
import com.mivarex.ide.eclipse.actions.PromoteActionDelegate;
import com.mivarex.ide.eclipse.actions.RefreshAllWorkspacesActionDelegate;
import com.mivarex.ide.eclipse.actions.RefreshSelectedWorkspacesActionDelegate;
import com.mivarex.ide.eclipse.actions.RemoveIgnoreDelegate;
import com.mivarex.ide.eclipse.actions.RevertBackedActionDelegate;
import com.mivarex.ide.eclipse.actions.RevertMostRecentActionDelegate;
import com.mivarex.ide.eclipse.actions.StrandedSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.SynchronizeAction;
import com.mivarex.ide.eclipse.actions.SynchronizeTimeActionDelegate;
import com.mivarex.ide.eclipse.actions.UnderlapSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.UnshareProjectActionDelegate;
import com.mivarex.ide.eclipse.actions.UpdateWorkspacePreviewActionDelegate;
import com.mivarex.ide.eclipse.actions.VersionBrowserActionDelegate;
import com.mivarex.ide.eclipse.actions.WorkspaceInformationActionDelegate;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.internal.ui.Utils;
import org.eclipse.team.internal.ui.synchronize.ActionDelegateWrapper;
import org.eclipse.team.internal.ui.synchronize.ScopableSubscriberParticipant;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;
import org.eclipse.team.ui.synchronize.ISynchronizeParticipantDescriptor;
import org.eclipse.team.ui.synchronize.ISynchronizeScope;
import org.eclipse.team.ui.synchronize.SynchronizeModelAction;
import org.eclipse.team.ui.synchronize.SynchronizeModelOperation;
import org.eclipse.team.ui.synchronize.SynchronizePageActionGroup;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Synchronize participant for MivaRex. It wires the MivaRex subscriber, its menus and toolbar
 * actions, and a listener that resets the page when the text label preference changes.
 */
public class MivaRexTeamParticipant extends ScopableSubscriberParticipant {
	/**
	 * One logger per participant instance, named by getClass().toString(), which yields "class "
	 * followed by the fully qualified class name.
	 */
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	/**
	 * Key that getDescriptor passes to the synchronize manager to look up this participant's
	 * descriptor.
	 */
	public static final String ID = "com.mivarex.team.synchronize.participant";
	
	/**
	 * These group ids must match both the addMenuGroup calls in initializeConfiguration and the
	 * appendToGroup calls in TeamActionContribution, or contributions have no group to land in.
	 */
	private static final String CONTEXT_MENU_CONTRIBUTION_GROUP = "context_group_1";
	private static final String SYNCHRONIZE_VIEW_MENU = "synchronize_view_menu";
	private static final String TOOLBAR_CONTRIBUTION_GROUP = "toolbar_group_1";
	/**
	 * Icon paths relative to the plugin bundle, resolved through
	 * ResourceUtilities.getImageDescriptor.
	 */
	private static String COMMIT_ALLOUTGOING_ENABLED = "icons/commitAll.gif";
	private static String UPDATE_ALLOUTGOING_ENABLED = "icons/update.gif";
	private static String SHOW_PROPEERTIES_IMAGE = "icons/properties.png";
	
	/**
	 * Used both as the update action's label and as its tooltip, as COMMIT_STRING is for the
	 * commit action.
	 */
	private static String UPDATE_STRING = Messages.UPDATE_INCOMING_CHANGES;
	private static final String COMMIT_STRING = Messages.COMMIT_ALL_OUTGOING_CHANGES;
	
	/**
	 * Assigned in TeamActionContribution.initialize, so it is null until a page has been
	 * initialized; each page initialization replaces it, leaving the toggle of the most recent
	 * page here.
	 */
	private IAction timestampOptimizationAction = null;
	public IResource[] resourcesForRefresh = null;

	/**
	 * Sets the subscriber at construction, so a participant created with a scope is usable at
	 * once.
	 */
	public MivaRexTeamParticipant(ISynchronizeScope scope) {
		super(scope);
		setSubscriber(MivaRexTeamSubscriber.getInstance());
		addRefreshListener();
	}

	/**
	 * No subscriber is set here; init sets it later, but only when a memento is supplied.
	 */
	public MivaRexTeamParticipant() {
		addRefreshListener();
	}
	private void addRefreshListener() {
		IPropertyChangeListener listener = new IPropertyChangeListener() {
			// Captured once, when the listener is created, so the first comparison is against the
			// value at registration time.
			boolean labelsEnabled_lasttime = isLabelsEnabled();
			
			public void propertyChange(PropertyChangeEvent event) {
				// Events for other properties are ignored entirely.
				if ("org.eclipse.team.ui.content".equals(event.getProperty())) {
					// reset only when the text label setting actually changed
					if (labelsEnabled_lasttime != (labelsEnabled_lasttime = isLabelsEnabled())) {
						// The left operand is read before the assignment inside the parentheses
						// runs, so the old value is compared with the new one and stored in the
						// same step; for example old true and new false differ, reset runs, and
						// true is no longer remembered.
						MivaRexTeamParticipant.this.reset();
					}
				}
			}
			// Reads the plugin preference store on every call; an unset key yields the store's
			// boolean default of false.
			private boolean isLabelsEnabled() {
				IPreferenceStore _P = EclipsePlugin.getDefault().getPreferenceStore();

				boolean someEnabled = _P.getBoolean("mivarex.text.labels.enabled");
				return someEnabled;
			}
		};
		// Registered on the participant itself, so only property events fired by this participant
		// reach the listener.
		addPropertyChangeListener(listener);
	}
	
	/**
	 * Adds the MivaRex actions to each synchronize page. These are the properties, commit-all and
	 * update-all actions, the context-menu delegates and submenus, and the view-menu toggle.
	 */
	private class TeamActionContribution extends SynchronizePageActionGroup{
		/**
		 * Bit masks tested with a bitwise and: the update action is enabled when the page mode
		 * shares any bit with ALLOWED_INCOMING, so OUTGOING_MODE alone gives 0 and disables it.
		 */
		private static final int ALLOWED_INCOMING = ISynchronizePageConfiguration.INCOMING_MODE | ISynchronizePageConfiguration.BOTH_MODE | ISynchronizePageConfiguration.CONFLICTING_MODE;
		/**
		 * Commit-all is allowed only in outgoing or both modes; INCOMING_MODE or CONFLICTING_MODE
		 * give 0 against this mask.
		 */
		private static final int ALLOWED_OUTGOING = ISynchronizePageConfiguration.OUTGOING_MODE | ISynchronizePageConfiguration.BOTH_MODE;
		/**
		 * Each of the three model actions is created and assigned in its add method during
		 * initialize.
		 */
		private SynchronizeModelAction propertiesAction; 
		private SynchronizeModelAction commitAction;
		private SynchronizeModelAction updateAction;
		private boolean selectionIsSet = false;
		
		@Override
		@SuppressWarnings("restriction")
		public void initialize(ISynchronizePageConfiguration configuration) {
			// Must run first: it stores the configuration that getConfiguration returns to every
			// makeDelegateWrapper call below.
			super.initialize(configuration);
			
			// Show properties lands in the context group ahead of everything appended later;
			// commit and update go to the toolbar in that order.
			addShowPropertiesOperation(configuration);
			addCommitAllOutgoingOption(configuration);
			addUpdateAllOutgoingOption(configuration);
			
			// Items appear in the order they are added; this submenu is only attached to the
			// context menu near the end of initialize.
			MenuManager mivaRexMenu = new MenuManager(Messages.TEAM);
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new LoginActionDelegate(), "LoginAction."));
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new LogoutActionDelegate(), "LogoutAction."));
			mivaRexMenu.add(new Separator());
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new SynchronizeTimeActionDelegate(), "SynchronizeTimeAction."));
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new WorkspaceInformationActionDelegate(), "WorkspaceInformationAction."));
			// Submenu with a single preview entry, nested inside the team submenu.
			MenuManager updateMenu = new MenuManager("Update MivaRex Workspace");
			updateMenu.add(makeDelegateWrapper(getConfiguration(), new UpdateWorkspacePreviewActionDelegate(), "UpdateWorkspacePreviewAction."));
			mivaRexMenu.add(updateMenu);
			
			mivaRexMenu.add(new Separator());
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new HistoryActionDelegate(), "HistoryAction."));
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new ElementStatusActionDelegate(), "ElementStatusAction."));
			// The revert and diff submenus are built here but attached directly to the context
			// menu further down, not to the team submenu.
			MenuManager revertMenu = new MenuManager(Messages.REVERT_TO);
			revertMenu.add(makeDelegateWrapper(getConfiguration(), new RevertMostRecentActionDelegate(), "RevertMostRecentAction."));
			revertMenu.add(makeDelegateWrapper(getConfiguration(), new RevertBackedActionDelegate(), "RevertBackedAction."));
			MenuManager diffMenu = new MenuManager(Messages.DIFF_AGAINST);
			diffMenu.add(makeDelegateWrapper(getConfiguration(), new DiffMostRecentActionDelegate(), "DiffMostRecentAction."));
			diffMenu.add(makeDelegateWrapper(getConfiguration(), new DiffBackedActionDelegate(), "DiffBackedAction."));
			diffMenu.add(makeDelegateWrapper(getConfiguration(), new DiffBasisActionDelegate(), "DiffBasisAction."));
			diffMenu.add(makeDelegateWrapper(getConfiguration(), new DiffFileOnDiskActionDelegate(), "DiffFileOnDiskAction."));
			// Thirteen search delegates, attached as one submenu of the team menu.
			MenuManager mivarexSearchesMenu = new MenuManager(Messages.MIVAREX_SEARCHES);
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new PendingSearchesActionDelegate(), "PendingSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new ModifiedSearchesActionDelegate(), "ModifiedSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new KeptSearchesActionDelegate(), "KeptSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new NonMemberSearchesActionDelegate(), "NonMemberSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new DefaultGroupSearchesActionDelegate(), "DefaultGroupSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new OverlapSearchesActionDelegate(), "OverlapSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new DeepOverlapSearchesActionDelegate(), "DeepOverlapSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new UnderlapSearchesActionDelegate(), "UnderlapSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new ModifiedInDefaultGroupSearchesActionDelegate(), "ModifiedInDefaultGroupSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new ExternalSearchesActionDelegate(), "ExternalSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new MissingSearchesActionDelegate(), "MissingSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new StrandedSearchesActionDelegate(), "StrandedSearchesAction."));
			mivarexSearchesMenu.add(makeDelegateWrapper(getConfiguration(), new DefunctSearchesActionDelegate(), "DefunctSearchesAction."));
			mivaRexMenu.add(mivarexSearchesMenu);
			
			// Holds the selected-workspaces and all-workspaces refresh entries.
			MenuManager refreshMenu = new MenuManager(Messages.REFRESH);
			refreshMenu.add(makeDelegateWrapper(getConfiguration(), new RefreshSelectedWorkspacesActionDelegate(), "RefreshSelectedWorkspacesAction."));
			refreshMenu.add(makeDelegateWrapper(getConfiguration(), new RefreshAllWorkspacesActionDelegate(), "RefreshAllWorkspacesAction."));
			mivaRexMenu.add(refreshMenu);
			
			// Ignore add and remove sit directly in the team submenu after the refresh submenu.
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new AddIgnoreDelegate(), "AddIgnoreDelegate."));			
			mivaRexMenu.add(makeDelegateWrapper(getConfiguration(), new RemoveIgnoreDelegate(), "RemoveIgnoreDelegate."));	
			
			// Add operations to the menu
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new AddToDepotActionDelegate(), "AddToDepotAction."));	
			// Context menu entries appear in the order appended, all into the single
			// CONTEXT_MENU_CONTRIBUTION_GROUP, after the properties action added earlier.
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new KeepActionDelegate(), "KeepAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new AnchorActionDelegate(), "AnchorAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new PromoteActionDelegate(), "PromoteAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new MergeActionDelegate(), "MergeAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new AnnotateActionDelegate(), "AnnotateAction."));
			// The diff submenu built above sits between annotate and the version browser.
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, diffMenu);
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new VersionBrowserActionDelegate(), "VersionBrowserAction."));
			
			// Separators split the context group into blocks: item actions,
			// populate/defunct/revert, link copy and paste, the team submenu, then unshare and
			// patch.
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, new Separator());
			
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new PopulateActionDelegate(), "PopulateAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new DefunctActionDelegate(), "DefunctAction."));
			// Revert submenu closes the second block.
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, revertMenu);
			
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, new Separator());
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new CopyAsLinkActionDelegate(), "CopyAsLinkAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new PasteAsLinkActionDelegate(), "PasteAsLinkAction."));
			
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, new Separator());
			// The team submenu, filled from the login entry onward, is attached here.
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, mivaRexMenu);
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, new Separator());
			// Project-level entries close the context group after the team submenu.
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new UnshareProjectActionDelegate(), "UnshareProjectAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, makeDelegateWrapper(getConfiguration(), new CreatePatchActionDelegate(), "CreatePatchAction."));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, new Separator());
			
			
			// "Timestamp Optimization" toggle in the view menu
			
				timestampOptimizationAction = new Action(Messages.TIMESTAMP_OPTIMIZATION){
						// run reads isChecked() as the requested state: checked turns optimization
						// on and refreshes; unchecked asks the user first and only proceeds on
						// yes.
						@Override
						public void run() {
							// Stays false whenever the action is checked, because the dialog is
							// only shown when unchecked.
							boolean needRefresh = false;
							if( isChecked() == false ){
								//message to user. ask if we should refresh mivarex plugin to not use Timestamp param
								String message = Messages.WARNING_MESSAGE;
								needRefresh = MessageHandler.showUserYesNoDialog(
										message ,Messages.MIVAREX_LABEL, "Warning");
							}
							// Traces: checked gives needRefresh false, optimization true, refresh,
							// then setChecked(true); unchecked with yes gives optimization false,
							// refresh, setChecked(false); unchecked with no skips this block.
							if( needRefresh == true || isChecked() == true){
								MivaRexTeamSubscriber.getInstance().setTimestampOprimization(isChecked());
								// Every root resource of the participant is refreshed.
								IResource[] roots = MivaRexTeamSubscriber.getInstance().getMivaRexParticipant().getResources();
								// StructuredSelection is built from a List here, so the root array
								// is copied element by element.
								List<IResource> list = new ArrayList<IResource>();
								for (IResource res : roots) {
									list.add(res);
								}
								IStructuredSelection sel = new StructuredSelection(list);

								// A new SynchronizeAction per run, flagged so it knows the refresh
								// came from the optimization toggle.
								SynchronizeAction s = new SynchronizeAction();
								s.setRefreshedByOptimization(true);
								// The selection built above reaches the
								// SynchronizeAction through selectionChanged. The Action passed
								// with it is a fresh, empty one.
								s.selectionChanged(new Action(){ },sel );
								// Runs with the selection given through selectionChanged above,
								// since the argument passed here is null.
								s.processAction(null);
							}
							// With the user declining, needRefresh is false and the check mark is
							// put back to true, leaving the setting unchanged.
							setChecked(!needRefresh);
						}
					};
				// Starts from the subscriber's current setting, so every new page shows the shared
				// state.
				timestampOptimizationAction.setChecked(MivaRexTeamSubscriber.getInstance().isTimestampOprimization());
				timestampOptimizationAction.setEnabled(true);
				// Goes into the view menu group registered in initializeConfiguration.
				appendToGroup(ISynchronizePageConfiguration.P_VIEW_MENU, SYNCHRONIZE_VIEW_MENU, timestampOptimizationAction);
		}


		
		
		/**
		 * Wraps an IActionDelegate so it follows the page's selection; the bundle key is a prefix
		 * ending in a dot, such as "LoginAction.", from which label and image keys are derived.
		 */
		private ActionDelegateWrapper makeDelegateWrapper(
				ISynchronizePageConfiguration configuration, IActionDelegate delegate, String bundleKey) {
			ActionDelegateWrapper action = new ActionDelegateWrapper(delegate, configuration);
			initAction(bundleKey, MivaRexTeamActionDelegate.getActionBundle(), action);
			return action;
		}
		

		/**
		 * Utils.initAction applies the texts under the prefix; the image key appends "image", so
		 * "KeepAction." looks up "KeepAction.image".
		 */
		private void initAction(String bundleKey, ResourceBundle actionBundle, ActionDelegateWrapper action){
			Utils.initAction(action, bundleKey, actionBundle);
			//Setup image
			try {
				String imageKey = bundleKey + "image";
				String iconName = actionBundle.getString(imageKey);
				action.setImageDescriptor(ResourceUtilities.getImageDescriptor(iconName, EclipsePlugin.getDefault().getBundle()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Commit-all ignores the user's selection and looks at every resource in the page's sync
		 * info set.
		 */
		private void addCommitAllOutgoingOption(ISynchronizePageConfiguration configuration){
			// The visible-roots selection provider makes the operation act on the page's visible
			// roots rather than the clicked rows.
			commitAction = new SynchronizeModelAction(COMMIT_STRING, configuration, getVisibleRootsSelectionProvider()){
				protected SynchronizeModelOperation getSubscriberOperation(
						ISynchronizePageConfiguration configuration, IDiffElement[] elements) {
					return new CommitAllOperation(configuration, elements);
				}

				protected boolean updateSelection(IStructuredSelection selection) {
					ISynchronizePageConfiguration contri = getConfiguration();
					// Enablement is decided by the first resource that has a non-null outgoing
					// status: true if the mode overlaps ALLOWED_OUTGOING, else false; an empty set
					// or one with no outgoing resource gives false.
					IResource[] resources = contri.getSyncInfoSet().getResources();
					
					if( resources != null ){
						if(resources.length == 0){
							return false;
						}
						for ( int i = 0; i < resources.length ; i++){
							ResourcesManager rManager = ResourcesManager.getInstance();
							// Resources with no recorded status are skipped and never count as
							// outgoing.
							StatusData statData = rManager.getResourceStatus(resources[i]);
								
							if(statData != null && ResourcesManager.getInstance().isOutgoing(statData)) {
								int mode = contri.getMode();
								// For example, an outgoing resource with the page in INCOMING_MODE
								// returns false at once without checking the rest.
								if((mode & ALLOWED_OUTGOING) != 0){
									return true;
								}
								return false;
							}
							
						}
						
						return false;
					}
					return false;
				}
			};
			
			
			
			// Icon, tooltip and the toolbar group set the toolbar presentation; the label comes
			// from the constructor.
			commitAction.setImageDescriptor(ResourceUtilities.getImageDescriptor(COMMIT_ALLOUTGOING_ENABLED, EclipsePlugin.getDefault().getBundle()));
			commitAction.setToolTipText(COMMIT_STRING);
			appendToGroup(ISynchronizePageConfiguration.P_TOOLBAR_MENU, TOOLBAR_CONTRIBUTION_GROUP, commitAction);
			
		}
		
		private void addUpdateAllOutgoingOption(ISynchronizePageConfiguration configuration){
			updateAction = new SynchronizeModelAction(UPDATE_STRING, configuration, getVisibleRootsSelectionProvider()){
				protected SynchronizeModelOperation getSubscriberOperation(
						ISynchronizePageConfiguration configuration, IDiffElement[] elements) {
					log.info("calls the update all operation, the update all incoming @@@@ ");
					return new UpdateAllOperation(configuration, elements);
				}
				
				// Enablement depends only on the page mode, not on the selection or on any
				// resource status.
				protected boolean updateSelection(IStructuredSelection selection) {
					ISynchronizePageConfiguration contri = getConfiguration();
					int mode = contri.getMode();
					if((mode & ALLOWED_INCOMING) != 0){
						return true;
					}					
					return false;
				}	
				
				// Saves dirty editors and refreshes their status before running the update
				
				public void run() {
					// Remains null when no editors need saving, which skips the status update
					// below.
					List<IResource> r = null;
					if (needsToSaveDirtyEditors()) {
						// Dirty files are gathered before saving, because once saved their editors
						// are no longer dirty and could not be found this way.
						r = updateViewPages("org.eclipse.ui.DefaultTextEditor");
						// A false result from saving stops the update without running the
						// operation.
						if (!saveAllEditors(confirmSaveOfDirtyEditor())){
							return;
						}
					}
					try {
						if ( r != null && r.size() > 0){
							// Just-saved files get their status refreshed at Depth.ZERO, that is
							// only those resources, so the update sees their saved state.
							ResourcesManager.getInstance().updateResourcesStatus(r.toArray(new IResource[r.size()]), new NullProgressMonitor(), Depth.ZERO);
						}
						// Runs only after any saving and status refresh above have finished.
						runOperation();
					} catch (InvocationTargetException e) {
						// Both failure kinds go to the inherited handle method instead of
						// propagating out of run.
						handle(e);
					} catch (InterruptedException e) {
						handle(e);
					}
				}
				/**
				 * Collects the files of the dirty editors in the active page of every workbench window.
				 * @param viewID
				 */
				private List<IResource> updateViewPages(String viewID) {	
					// viewID is not read; every dirty editor with a file input counts, whatever
					// its editor type.
					List<IResource> openedResources = new ArrayList<IResource>();
					
					IWorkbench workBench = PlatformUI.getWorkbench();
					// With no workbench or no windows the empty list is returned.
					if(workBench == null || workBench.getWorkbenchWindowCount() <= 0){ return openedResources; }
					IWorkbenchWindow[] workBenchWindows = workBench.getWorkbenchWindows();
					
					for (IWorkbenchWindow window : workBenchWindows) {					
						if (window == null) { continue; }
						
						// Only the active page of each window is examined; editors in other pages
						// are not collected.
						IWorkbenchPage page = window.getActivePage();
						IEditorReference[] editorReferences = page.getEditorReferences();
						for (IEditorReference editorReference : editorReferences) {
							FileEditorInput file = null;
							try {
								// Passing false does not restore editors that are not yet
								// materialized, so those give null and are skipped.
								IEditorPart e = editorReference.getEditor(false);
								if( e != null ){
									if( e.isDirty()  ){
										// An input that is not a FileEditorInput throws
										// ClassCastException, which the empty catch swallows,
										// leaving file null so the editor is left out.
										file = (FileEditorInput) e.getEditorInput();
									}
								}
							} catch (Exception e) { }
							
							if(file != null ){ openedResources.add(file.getFile()); }	
							
						}						
					}					
					return openedResources;
				}
				
				
			};
			
			
			
			// Registered in the toolbar after commit-all, sharing the same toolbar group.
			updateAction.setImageDescriptor(ResourceUtilities.getImageDescriptor(UPDATE_ALLOUTGOING_ENABLED, EclipsePlugin.getDefault().getBundle()));
			updateAction.setToolTipText(UPDATE_STRING);
			appendToGroup(ISynchronizePageConfiguration.P_TOOLBAR_MENU, TOOLBAR_CONTRIBUTION_GROUP, updateAction);
			
		}
		
		
		/**
		 * Show properties takes the user's actual selection, not the visible roots.
		 */
		private void addShowPropertiesOperation(ISynchronizePageConfiguration configuration){
			propertiesAction = new SynchronizeModelAction(Messages.SHOW_PROPERTIES, configuration){
				// Holds the resource from the most recent updateSelection; getSubscriberOperation
				// hands it to ShowPropertiesOperation.
				IResource selectedRes = null;
				protected boolean updateSelection(IStructuredSelection selection) {

					// Only a single selected element enables the action: a size of 2 or 0 returns
					// false.
					if( selection != null && (selection.size() > 1 || selection.size() <= 0)){
						return false;
					}
					// The selected element is taken to be an ISynchronizeModelElement and its
					// resource is kept for the operation.
					ISynchronizeModelElement selectedResource = (ISynchronizeModelElement) selection.getFirstElement();
					selectedRes = selectedResource.getResource();
					
					// A project whose location equals its MivaRex workspace path is excluded. A
					// project with no workspace info stays enabled.
					if(selectedRes.getType() == IResource.PROJECT){
						IPath resLoc = selectedRes.getLocation();
						WorkspaceFullInfo  wInfo =  WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedRes.getProject());
						if(wInfo == null){
							return true;
						}
						// The workspace path string is wrapped in a Path so equals compares
						// segment by segment with the project location.
						String workspaceLoc = wInfo.getPath().getPath();
						if(resLoc.equals(new Path(workspaceLoc))){
							return false;
						}
					}
					return true;
				}	
				@Override
				protected SynchronizeModelOperation getSubscriberOperation(
						ISynchronizePageConfiguration configuration,
						IDiffElement[] elements) {
						       // Receives selectedRes along with the elements, so the operation
						       // acts on the single resource picked at the last selection update.
						       return new ShowPropertiesOperation(configuration, elements, selectedRes);

				}
			};
			// An icon but no explicit tooltip, unlike the toolbar actions; it is added to the
			// context group first.
			propertiesAction.setImageDescriptor(ResourceUtilities.getImageDescriptor(SHOW_PROPEERTIES_IMAGE, EclipsePlugin.getDefault().getBundle()));
			appendToGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP, propertiesAction);
		}
		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.team.ui.synchronize.AbstractSynchronizeParticipant#initializeConfiguration(org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration)
	 */
	protected void initializeConfiguration(
			ISynchronizePageConfiguration configuration) {
		// The groups must be added before the contribution, because its initialize appends into
		// these group ids.
		super.initializeConfiguration(configuration);
		// Add context Menu groups and action contributions
		configuration.addMenuGroup(ISynchronizePageConfiguration.P_CONTEXT_MENU, CONTEXT_MENU_CONTRIBUTION_GROUP);
		configuration.addMenuGroup(ISynchronizePageConfiguration.P_TOOLBAR_MENU, TOOLBAR_CONTRIBUTION_GROUP);
		configuration.addMenuGroup(ISynchronizePageConfiguration.P_VIEW_MENU, SYNCHRONIZE_VIEW_MENU);
		// A new contribution per configuration, so every page gets its own action instances and
		// menus.
		configuration.addActionContribution(new TeamActionContribution());
		// The decorator is obtained per configuration through getInstance and added to the page's
		// labels.
		MivaRexSyncLabelDecorator pred = MivaRexSyncLabelDecorator.getInstance(configuration);
			configuration.addLabelDecorator(pred);
			
		
		// All four modes are offered; the mode-based enablement of commit and update depends on
		// which one is active.
		configuration.setSupportedModes(ISynchronizePageConfiguration.INCOMING_MODE
				| ISynchronizePageConfiguration.OUTGOING_MODE
				| ISynchronizePageConfiguration.BOTH_MODE
				| ISynchronizePageConfiguration.CONFLICTING_MODE);
		// Pages open in BOTH_MODE, which satisfies both ALLOWED_INCOMING and ALLOWED_OUTGOING.
		configuration.setMode(ISynchronizePageConfiguration.BOTH_MODE);
		
	}
	
	/**
	 * A participant restored from a memento gets the subscriber here; with a null memento only the
	 * scoped constructor sets it.
	 */
	public void init(String secondaryId, IMemento memento) throws PartInitException {
		super.init(secondaryId, memento);
		if(memento != null) {
			setSubscriber(MivaRexTeamSubscriber.getInstance());
		}
	}

	/**
	 * Adds no state of its own; only the superclass state is written.
	 */
	public void saveState(IMemento memento) {
		super.saveState(memento);
	}

	/**
	 * The lookup uses ID, so it must match the id under which the participant is registered.
	 */
	protected ISynchronizeParticipantDescriptor getDescriptor() {
		return TeamUI.getSynchronizeManager().getParticipantDescriptor(ID);
	}
	
	public void prepareCompareInput(ISynchronizeModelElement element,
			CompareConfiguration config, IProgressMonitor monitor)
			throws TeamException {

		// The local side is editable and the right side read-only; these flags are set before the
		// superclass builds the compare input.
		config.setLeftEditable(true);
		config.setRightEditable(false);

		super.prepareCompareInput(element, config, monitor);
	}

	 /**
	  * Returns null until at least one page has been initialized.
	  */
	 public IAction getTimestampOptimizationAction() {
		return timestampOptimizationAction;
	}

	/**
	 * Replacing the field does not touch the action already appended to a page's view menu.
	 */
	public void setTimestampOptimizationAction(
			IAction timestampOptimizationAction) {
		this.timestampOptimizationAction = timestampOptimizationAction;
	}
}
