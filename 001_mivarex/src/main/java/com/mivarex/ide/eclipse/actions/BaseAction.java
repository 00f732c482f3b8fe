package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.Constants;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourceStatusJob;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.data.utils.ProjectDataUtils;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.search.IFilterRefreshCommand;
import com.mivarex.ide.eclipse.util.ResourceUtilities;
import com.mivarex.ide.eclipse.views.MivaRexFiltersView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.Team;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;

/**
 * This is the base class for all actions in package {@link com.mivarex.ide.eclipse.actions}
 *
 *
 */
public abstract class BaseAction extends Action implements ISelectionListener {

	/**
	 * Constant that indicates that all open views should not be refreshed after an action has
	 * executed.
	 */
	protected static final int SKIP_REFRESH_OPEN_VIEWS = 0x00;

	/**
	 * Constant that indicates that all open views should be refreshed after an action has executed.
	 */
	protected static final int REFRESH_OPEN_VIEWS = 0x01;

	/** The selected projects */
	private IProject[] projects = new IProject[0];

	/** The selected part once the action is executed */
	private IWorkbenchPart targetPart;

	/** The selected resources once the action is executed */

	private final ArrayList<IResource> selectedResources = new ArrayList<IResource>();

	/** The selection */
	private ISelection selection;

	/** Flag to fork the {@link IRunnableWithProgress}. By default is true. */
	private boolean fork = true;

	/** Flag to make the {@link IRunnableWithProgress} cancelable. By default is false. */
	private boolean cancellable = false;

	/** as a flag to run in Job format */
	private boolean asBackgroundJob;

	/** Flag to open progress result dialog */
	private boolean showInDialog;

	/** Flag to open workspace job format */
	private boolean asWorkspaceJob;

	private static Logger log = EclipsePlugin.getLogManager().getLogger(BaseAction.class.toString());

	public BaseAction() {
		super();
	}

	public BaseAction(String text) {
		super(text);
		// Starts disabled until a selection arrives and checkEnablement decides.
		setEnabled(false);
	}

	/**
	 * @see IRunnableWithProgress#run(IProgressMonitor) for reference
	 *
	 * @return the fork
	 */
	public boolean isFork() {
		return fork;
	}

	/**
	 * @see IRunnableWithProgress#run(IProgressMonitor) for reference
	 *
	 * @param fork
	 *            the fork to set
	 */
	public void setFork(boolean fork) {
		this.fork = fork;
	}

	/**
	 * @see IRunnableWithProgress#run(IProgressMonitor) for reference
	 *
	 * @return the cancellable
	 */
	public boolean isCancellable() {
		return cancellable;
	}

	/**
	 * @see IRunnableWithProgress#run(IProgressMonitor) for reference
	 *
	 * @param cancellable
	 *            the cancellable to set
	 */
	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	public boolean isAsBackgroundJob() {
		return asBackgroundJob;
	}

	public void setAsBackgroundJob(boolean asBackgroundJob) {
		this.asBackgroundJob = asBackgroundJob;
	}

	/**
	 * @return the showInDialog
	 */
	public boolean isShowInDialog() {
		return showInDialog;
	}

	/**
	 * @param showInDialog
	 *            the showInDialog to set
	 */
	public void setShowInDialog(boolean showInDialog) {
		this.showInDialog = showInDialog;
	}

	protected ISelection getSelection() {
		return selection;
	}

	public boolean isAsWorkspaceJob() {
		return asWorkspaceJob;
	}

	public void setAsWorkspaceJob(boolean asWorkspaceJob) {
		this.asWorkspaceJob = asWorkspaceJob;
	}

	public static String getIssueNumber(WorkspaceFullInfo workspaceInformation) {
		String message = Messages.ISSUE_NUM_FOR_TRANS;
		// workspaceInformation must not be null, since the tree name is read before the validity
		// check.
		String contextInfo = workspaceInformation.getTreeName();
		String result = "";

		if (!WorkspaceInformationOperations.isValid(workspaceInformation)) {
			return result;
		}

		// An issue number that is required takes precedence over client-dispatch promote; when
		// neither applies, or the info is invalid, the result is the empty string.
		if (WorkspaceInformationOperations.isIssueNumberRequired(workspaceInformation)) {
			result = MessageHandler.getIssueNumber(workspaceInformation, message, contextInfo);
		} else if (WorkspaceInformationOperations.isClientDispatchPromote(workspaceInformation)) {
			result = MessageHandler.getDefaultIssueNumber(workspaceInformation, message,
					contextInfo);
		}

		return result;
	}

	/**
	 * This is used by ISelectionListener interface.
	 * <p/>
	 * Constructs the arrays of resources and projects and calls the checkEnablement() to set the
	 * enablement on the delegate
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Disable and reset first, so a selection that yields no resources leaves the action
		// disabled and carries no projects or resources over from the previous selection.
		setEnabled(false);

		projects = new IProject[0];
		if (selectedResources != null) {
			selectedResources.clear();
		}

		targetPart = part;
		this.selection = selection;

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;

			if (sSelection.toList().size() != 0) {
				List<IProject> selectedProjects = ResourceUtilities.getSelectedProjects(sSelection
						.toList());
				projects = selectedProjects.toArray(new IProject[selectedProjects.size()]);

				// Each element is adapted to IResource, falling back to ResourcesManager; elements
				// that resolve to neither are dropped.
				for (Iterator<?> iterator = sSelection.toList().iterator(); iterator.hasNext();) {
					Object type = iterator.next();
					IResource resource = Platform.getAdapterManager().getAdapter(type,
							IResource.class);

					if (resource == null) {
						resource = ResourcesManager.getInstance().getResourceObject(type);
					}

					if (resource != null) {
						selectedResources.add(resource);
					}
				}

				// Only a selection that produced resources is checked here; otherwise control
				// falls through to the editor fallback below.
				if (selectedResources.size() != 0) {
					checkEnablement(selection);
					return;
				}
			}
		}

		// A text selection, or a tree selection whose items gave no resources, uses the file of
		// the active editor instead, so this list holds at most one file.
		if ((selection instanceof ITextSelection || selection instanceof TreeSelection)
				&& selectedResources.size() == 0) {
			List<IResource> r = getSelectedEditView();
			selectedResources.addAll(r);
			List<IProject> selectedProjects = ResourceUtilities.getSelectedProjects(r);
			projects = selectedProjects.toArray(new IProject[selectedProjects.size()]);
			checkEnablement(selection);
		}
	}

	/**
	 * Performs enablement for the items in the menu. <br/>
	 * Checks whether the menu should be disabled or not.
	 *
	 * @param selection
	 *            the selection
	 */
	public void checkEnablement(ISelection selection) {
		// Text and tree selections count even when empty, since their resources may come from the
		// active editor; any other selection must be non-empty. At least one project is always
		// required.
		boolean actionEnabled = selection != null
				&& (selection instanceof IStructuredSelection
						|| selection instanceof ITextSelection || selection instanceof TreeSelection)
				&& (selection instanceof ITextSelection || selection instanceof TreeSelection || !selection
						.isEmpty()) && projects != null && projects.length > 0;

		if (!actionEnabled) {
			setEnabled(actionEnabled);
			return;
		}

		ResourcesManager rManager = ResourcesManager.getInstance();

		// Every selected project must be accessible; the first inaccessible one leaves the action
		// disabled and stops the check.
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			setEnabled(rManager.isProjectAccessible(project));

			if (!isEnabled()) {
				return;
			}
		}

		actionEnabled = true;
		// resourceList is the same list object as selectedResources, so the removals below also
		// shrink the selection that runAction later works on.
		ArrayList<?> resourceList = getSelectedResources();

		for (int findx = 0; findx < resourceList.size(); findx++) {
			IResource resource = Platform.getAdapterManager().getAdapter(
					resourceList.get(findx), IResource.class);

			if (resource != null && !Team.isIgnoredHint(resource)) {
				int type = resource.getType();

				if (type == IResource.FILE || type == IResource.FOLDER || type == IResource.PROJECT) {
					// Placeholder status; a project keeps it unless the nested-location check
					// below replaces it.
					StatusData statusData = new StatusData(null);
					if (type != IResource.PROJECT) {
						if (resource instanceof SearchResource) {
							SearchResource searchResource = (SearchResource) resource;
							statusData = searchResource.getStatusData();
						} else {
							statusData = rManager.getResourceStatus(resource, true);
							// No sync info yet, so a zero-depth status refresh is scheduled; this
							// pass still decides with the status as it is now.
							if (statusData.getElementSyncInfo() == null) {
								ResourceStatusJob.schedule(resource, Depth.ZERO);
							}
						}
					} else if (type == IResource.PROJECT) {
						WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance()
								.getWorkspaceInfo(resource.getProject(), true);

						if (wsInfo != null) {
							// A project gets its own status only when its location lies strictly
							// below the workspace root, compared ignoring case. For example, with
							// workspace C:\ws, project C:\ws\proj is queried, while a project
							// located at C:\ws itself keeps the placeholder status.
							IPath wsPath = new Path(wsInfo.getPath().getAbsolutePath());

							if (!ResourceUtilities.equalsIgnoreCase(wsPath, resource.getLocation())
									&& ResourceUtilities.isPrefixOfWithIgnoredCase(wsPath,
											resource.getLocation())) {
								statusData = rManager.getResourceStatus(resource, true);
							}
						}
					}

					// One failing resource disables the action for the whole selection.
					if (statusData == null || !isValidForAction(statusData, resource)
							|| statusData.isDeny()) {
						actionEnabled = false;
						break;
					}
				} else {
					actionEnabled = false;
					break;
				}
			} else {
				// Resources that do not adapt to IResource or that Team marks as ignored are
				// dropped from the selection; the index steps back so the element that shifts into
				// this slot is not skipped.
				resourceList.remove(findx--);
			}
		}

		// Enabled only when every remaining resource passed and at least one remains; a selection
		// made up only of ignored files ends disabled.
		setEnabled(actionEnabled && !resourceList.isEmpty());
	}

	/**
	 * Checks if the action is valid. The returned resources of {@link StatusData} should be
	 * validated for a certain action. If statusData pass till that point now is the time to check
	 * action specific logic.
	 *
	 * @param statusData
	 * @param resource
	 * @return <b>true</b> if all checks are ok else <b>false</b>
	 */
	protected abstract boolean isValidForAction(StatusData statusData, IResource resource);

	/**
	 * @return the projects
	 */
	protected IProject[] getProjects() {
		return projects;
	}

	public void setProjects(IProject project) {
		// Replaces the whole project selection with this single project.
		this.projects = new IProject[] { project };
	}

	protected IWorkbenchPart getTargetPart() {
		return targetPart;
	}

	/**
	 * Return original (selected by user or something) resources.
	 *
	 * @return
	 */
	protected ArrayList<IResource> getSelectedResources() {
		return selectedResources;
	}

	/**
	 * Add a resource to local variable {@link #selectedResources} This is necessary since some
	 * actions list of resources is different than the selected resources in the UI
	 *
	 * @param selectedResource
	 */
	public void addToSelectedResources(IResource selectedResource) {
		// Appends with no duplicate check; the next selectionChanged clears the list.
		this.selectedResources.add(selectedResource);
	}

	/**
	 * Returns the resources that are in the selected project
	 *
	 * @param allResources
	 *            the list of resources from the project
	 * @param project
	 *            the project
	 * @return the resources that are in the selected project
	 */
	public List<IResource> getResources(List<IResource> allResources, IProject project) {
		ArrayList<IResource> res = new ArrayList<IResource>();

		// Keeps the input order; resources belonging to other projects are skipped.
		for (IResource resource : allResources) {
			if (resource.getProject().equals(project)) {
				res.add(resource);
			}
		}

		return res;
	}

	/**
	 * Executes the action, either through the progress service or as a (workspace) job. If
	 * {@link #runAction(IProgressMonitor)} returns <b>REFRESH_OPEN_VIEWS</b> the active search
	 * view is refreshed.
	 * <p>
	 * If exception happened {@link NotInSystemPathException} or
	 * {@link OperationCanceledException} or {@link SessionException} then so not shown any dialogs
	 * to end user. If exception happened {@link ServerConnectionFailedException} or
	 * {@link NotInWorkspaceException} then disable the projects.
	 * </p>
	 *
	 */
	@Override
	public final void run() {
		super.run();
		try {
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) {
					try {
						int result = runAction(monitor);

						if (result == REFRESH_OPEN_VIEWS) {
							refreshActiveSearchViewIfNeeded();
						}
					} catch (ServerConnectionFailedException e) {
						// A lost server connection or a resource outside a workspace disables
						// every selected project before the message is shown.
						ResourcesManager.getInstance().disableProjects(projects, monitor, true);
						MessageHandler.showErrorMessage(e.getMessage());
					} catch (NotInWorkspaceException e) {
						ResourcesManager.getInstance().disableProjects(projects, monitor, true);
						MessageHandler.showErrorMessage(e.getMessage());
					} catch (NotInSystemPathException e) {
						// No window dialog for this kind of errors.
					} catch (OperationCanceledException e) {
						// not necessary to show a dialog after click cancel
						// button.
					} catch (SessionException e) {
						// no need to output session timeout message
					} catch (CoreException e) {
						EclipsePlugin.logError(e);
						MessageHandler.showErrorMessage(e.getMessage());
					} catch (Exception e) {
						// The interruption message is shown when the first project's workspace
						// user is not a valid login; otherwise (also without projects or workspace
						// info) the exception is logged and shown.
						WorkspaceFullInfo wspaceInfo = projects.length == 0 ? null
								: WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[0]);
						String userName = wspaceInfo == null ? null : wspaceInfo.getUserName();
						if (userName != null && !SecurityUtils.isValidLogin(userName)) {
							MessageHandler.showErrorMessage(Messages.OPERATION_IS_INTERRUPTED);
						} else {
							EclipsePlugin.logError(e);
							MessageHandler.showErrorMessage(e.getMessage());
						}
					}
				}
			};

			// When both flags are set, the workspace job wins; WorkspaceJob runs its body as one
			// workspace operation, so resource change notifications are batched until it ends.
			if (asBackgroundJob || asWorkspaceJob) {
				Job job;
				if (asWorkspaceJob) {
					job = new WorkspaceJob(getText()) {
						@Override
						public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
							return runInt(runnable, monitor);
						}
					};
				} else {
					job = new Job(getText()) {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							return runInt(runnable, monitor);
						}
					};
				}

				if (showInDialog) {
					IWorkbench wb = PlatformUI.getWorkbench();
					IProgressService ps = wb.getProgressService();
					// Without a target part, a new Shell serves as the dialog parent.
					Shell shell = getTargetPart() == null ? new Shell() : getTargetPart()
							.getSite().getWorkbenchWindow().getShell();
					ps.showInDialog(shell, job);
				}

				job.schedule();
			} else {
				// Otherwise the progress service runs the runnable directly, using the fork and
				// cancellable flags; with fork false it runs in the UI thread.
				IWorkbench wb = PlatformUI.getWorkbench();
				IProgressService ps = wb.getProgressService();
				ps.run(isFork(), isCancellable(), runnable);
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the runnable's outcome to a job status: interrupted becomes CANCEL_STATUS, and any
	 * other exception becomes an ERROR status carrying its message.
	 */
	private IStatus runInt(IRunnableWithProgress runnable, IProgressMonitor monitor) {
		try {
			runnable.run(monitor);
			return Status.OK_STATUS;
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e
					.getMessage(), e);
		}
	}

	/**
	 * Sub-classes that whats to monitor the progress of the run action method must override this
	 * one.
	 * <p>
	 * By default the {@link #runAction()} method is called.
	 * </p>
	 *
	 * @param monitor
	 * @return <b>SKIP_REFRESH_OPEN_VIEWS</b> or <b>REFRESH_OPEN_VIEWS</b>
	 */
	protected int runAction(IProgressMonitor monitor) throws Exception {
		// A total of -1 equals IProgressMonitor.UNKNOWN, which gives an indeterminate progress
		// bar.
		monitor.beginTask(EclipsePlugin.getString(Messages.IS_RUNNING_STR, new String[] { getText() }), -1);
		int result = runAction();
		monitor.done();

		return result;
	}

	/**
	 * Actions that don't need the progress of the run() function in the state to return the defined
	 * value or SKIP_REFRESH_OPEN_VIEWS if no views must be refreshed
	 *
	 * @return can be either REFRESH_OPEN_VIEWS or SKIP_REFRESH_OPEN_VIEWS
	 */
	protected int runAction() throws Exception {
		// The default does no work and requests no view refresh.
		return SKIP_REFRESH_OPEN_VIEWS;
	}

	/**
	 * Executes the action based on a SWT event. So far there are no usages of the event.
	 *
	 * @param event
	 *            the event
	 */
	@Override
	public final void runWithEvent(Event event) {
		super.runWithEvent(event);
	}

	/**
	 * Refreshes the MivaRex filters view if it is open and is the active part of a workbench
	 * window's active page.
	 */
	public void refreshActiveSearchViewIfNeeded() {
		// Refreshes only when the filters view is open on a window's active page and is that
		// page's active part; after one refresh the remaining views of that window are skipped,
		// but other windows are still scanned.
		IWorkbenchPage activePage = null;
		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench != null && workBench.getWorkbenchWindowCount() > 0) {
			IWorkbenchWindow[] windows = workBench.getWorkbenchWindows();
			for (int windowCnt = 0; windowCnt < windows.length; windowCnt++) {
				IWorkbenchWindow window = windows[windowCnt];
				if (window != null) {
					activePage = window.getActivePage();
					if (activePage != null) {
						IViewReference[] searchViews = activePage.getViewReferences();
						for (int i = 0; i < searchViews.length; i++) {
							if (searchViews[i].getId().equals("com.mivarex.ide.eclipse.views.MivaRexFiltersView")) {
								IWorkbenchPage page = window.getActivePage();
								IWorkbenchPart viewPart = page.getActivePart();
								if (viewPart != null && viewPart instanceof MivaRexFiltersView) {
									((MivaRexFiltersView) viewPart).refresh();
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Search the WebUrl based on project settings. Uses the first selected project for search.
	 *
	 * @return <b>null</b> if no url was found
	 */
	protected String getWUIUrl() {
		// Requires at least one selected project and looks only at the first; an empty URL is
		// treated the same as a missing one and yields null.
		WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance()
				.getWorkspaceInfo(projects[0]);
		Setting setting = ProjectDataUtils.getProjectData(workspaceInformation).getSettings();

		if (setting != null && setting.getWebUIUrl() != null && setting.getWebUIUrl().getURL() != null
				&& !setting.getWebUIUrl().getURL().equals("")) {
			return setting.getWebUIUrl().getURL();
		}

		return null;
	}

	/**
	 * Return currently selected file from active edit window.
	 *
	 * @return the file path from currently active edit view
	 */
	public static List<IResource> getSelectedEditView() {
		List<IResource> openedResources = new ArrayList<IResource>();

		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench != null) {
			IWorkbenchWindow activeWorkbenchWindow = workBench.getActiveWorkbenchWindow();
			// No active window, for example when called outside the UI thread, so the first window
			// is used instead.
			if (activeWorkbenchWindow == null) {
				IWorkbenchWindow[] windows = workBench.getWorkbenchWindows();
				if (windows != null && windows.length != 0)
					activeWorkbenchWindow = ((WorkbenchWindow) windows[0]);
			}
			IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
			IEditorPart editorPart = page.getActiveEditor();

			// Only editors with a FileEditorInput contribute; any other input type fails the cast,
			// the failure is swallowed and the list stays empty.
			FileEditorInput file = null;
			try {
				if (editorPart != null) {
					file = (FileEditorInput) editorPart.getEditorInput();
				}
			} catch (Exception exp) {
			}
			if (file != null) {
				openedResources.add(file.getFile());
			}
		}

		return openedResources;
	}

	/**
	 * Remove all resources that have equal locations and creates a list with resources to just
	 * update (binary files, etc)
	 *
	 * @param selectedResources
	 *            the list of resources
	 * @param resourcesToJustUpdate
	 *            the list of resources to just update
	 * @return the updated selected resources list
	 */
	protected static List<IResource> removeResourcesWithEqualsPath(List<IResource> selectedResources,
			List<IResource> resourcesToJustUpdate) {
		// A resource is kept the first time its location matches one of the paths, ignoring case;
		// a resource that does not match is added to resourcesToJustUpdate once per location. The
		// caller's resourcesToJustUpdate list is filled in place.
		List<IResource> resultResources = new ArrayList<IResource>();
		List<String> resultlocations = new ArrayList<String>();
		List<String> resourcesToJustUpdatePath = new ArrayList<String>();

		String[] paths = ResourceUtilities.getResourcePaths(selectedResources);

		for (String p : paths) {
			for (IResource r : selectedResources) {
				String path = r.getLocation().toOSString();
				// Paths differing only in case are one file on Windows alone.
				String key = Constants.IS_WINDOWS_OS ? path.toLowerCase() : path;

				if (p.toLowerCase().equals(path.toLowerCase()) && !resultlocations.contains(key)) {
					resultResources.add(r);
					resultlocations.add(key);
				} else {
					if (!resourcesToJustUpdatePath.contains(path)) {
						resourcesToJustUpdatePath.add(path);
						resourcesToJustUpdate.add(r);
					}
				}
			}
		}
		return resultResources;
	}

	/**
	 * Checks if a directory is present in a list of resources
	 *
	 * @param selectedResources
	 *            the list of resources
	 * @return true if there are directories in the selection<br/>
	 *         false if not
	 */
	public static boolean hasDirectory(List<IResource> selectedResources) {
		for (IResource res : selectedResources) {
			// IContainer covers folders, projects and the workspace root.
			if (res instanceof IContainer) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Run the search function on the specified selectedResources or, if none are given, on
	 * {@link #getSelectedResources()}
	 *
	 * @param monitor
	 * @param selectedResources
	 * @param elementStates
	 * @return
	 */
	public List<StatusData> searchInFolder(IProgressMonitor monitor,
			List<IResource> selectedResources, ElementState[] elementStates) {
		Searcher searcher = new SearchActionExecute.DefaultSearcher(
				new SearchActionExecute.DefaultSearchActionStatusCommandBuilder(elementStates));

		// Null means use a copy of the current selection, so the search does not change the
		// action's own list.
		if (selectedResources == null) {
			selectedResources = new ArrayList<IResource>(getSelectedResources());
		}

		IFilterRefreshCommand command = new SearchActionExecute.SearchRefreshCommand(
				selectedResources, searcher, false);
		ArrayList<StatusData> searchResults = command.refresh(null, monitor);
		return searchResults;
	}
}
