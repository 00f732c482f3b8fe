package com.mivarex.ide.eclipse.operations;

import com.mivarex.common.CacheManager;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.BaseAction;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.LoginDialog;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.internal.utils.Policy;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.internal.provisional.action.ToolBarContributionItem2;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PluginActionCoolBarContributionItem;
import org.eclipse.ui.internal.WorkbenchWindow;

public class ElementOperations {
	private static Logger _log = EclipsePlugin.getLogManager().getLogger(
			ElementOperations.class.toString());

	private static final String ACTION_SET_ID = "com.mivarex.ide.eclipse.actionSet";

	private static final String VERIFIED_METHOD_NAME = "isValidForAction";

	private static final String CHANGE_SELECTION_METHOD_NAME = "selectionChanged";

	static ResourcesManager rManager = ResourcesManager.getInstance();

	ElementProcess process = new ElementProcess();

	// session is stored here
	private Session _session = null;

	/**
	 * @param shell
	 * @param needRefresh
	 *            - if true the refresh projects will be called after a
	 *            successful or unsuccesful (Invalid cred.) login
	 * @return the return code from the LoginDialog
	 */
	public int login(Shell shell, boolean needRefresh,
			IProgressMonitor monitor) {
		// No preselected server, user or workspace path.
		return login(shell, needRefresh, monitor, null, null, null);
	}

	/**
	 * @param shell
	 * @param needRefresh
	 *            - if true the refresh projects will be called after a
	 *            successful or unsuccesful (Invalid cred.) login
	 * @param defaultSelected
	 *            - Server:Port to select by default
	 * @param userID
	 *            - user passed to the LoginDialog
	 * @return the return code from the LoginDialog
	 */
	public int login(Shell shell, boolean needRefresh,
			IProgressMonitor monitor, String defaultSelected, String userID,
			String wsPath) {

		_log.debug("Started");
		int returnStatus = IDialogConstants.CANCEL_ID;
		LoginDialog dialog = new LoginDialog(shell, userID);
		dialog.setBlockOnOpen(true);
		dialog.setDefaultSelected(defaultSelected);
		dialog.setWspacePath(wsPath);

		// open a dialog and save a status of the operation
		returnStatus = dialog.open();

		// on OK keep the session from the dialog
		if (dialog.getReturnCode() == IDialogConstants.OK_ID) {

			// get the session object
			_session = dialog.get_session();
		}

		// A cancel after a failed login also refreshes, so projects get disabled. A plain cancel
		// leaves everything unchanged.
		if (needRefresh
				&& (dialog.getReturnCode() == IDialogConstants.OK_ID || (dialog
						.getReturnCode() == IDialogConstants.CANCEL_ID && dialog
						.isLoginFailed()))) {
			refreshProjectsAfterLogin(dialog.getReturnCode(), monitor);
		}

		_log.debug("Ended");
		return returnStatus;
	}

	/**
	 * refreshProjects
	 * 
	 * @param projects
	 * @param monitor
	 * @param clearAll
	 *            - if true the projects are removed from the cache and all
	 *            decorator icons are refreshed
	 */
	public int refreshProjects(IProject[] projects, IProgressMonitor monitor,
			boolean clearAll) {
		// make a log
		_log.debug("Refreshing projects.");
		// set the status to default value
		int processStatus = IDialogConstants.OK_ID;
		// Budget is 100 units per project: 20 for workspace info, 60 per tree refresh, 10 for
		// views, 10 at the end. With 3 projects that is 300 units: 60, 180, 30 and 30.
		monitor.beginTask(Messages.REFRESH_PROJECTS,
				projects == null ? 0 : 100 * projects.length);
		// Null or empty input ends the task at once and returns OK. This method never returns any
		// other status.
		if (projects == null || projects.length == 0) {
			monitor.done();
			return processStatus;
		}

		IProgressMonitor subMonitor = Policy.subMonitorFor(monitor,
				20 * projects.length);

		try {
			MivaRexTeamSubscriber.getInstance().setSelectedProjects(projects);
			updateWorkspaceInformation(subMonitor, projects);
		} finally {
			subMonitor.done();
		}

		// clean and refresh all the selected projects
		for (IProject project : projects) {
			// Checked before each project, so cancelling stops between project refreshes.
			Policy.checkCanceled(monitor);
			if (clearAll) {
				rManager.removeElementFromCache(project, IResource.DEPTH_INFINITE);
			}

			// Refresh the _project Tree
			rManager.refreshProjectTree(project, Policy.subMonitorFor(
					monitor, 60));
		}// End of For loop that iterates over the projects

		try {

			IProgressMonitor viewsMonitor = Policy.subMonitorFor(monitor,
					10 * projects.length);
			EclipsePlugin.refreshViews(projects, viewsMonitor);
			viewsMonitor.done();

		} catch (TeamException e) {
			e.printStackTrace();
		}

		if (clearAll) {
			// and lastly refresh the decorations for all elements
			rManager.refreshAllDecoratorIcons();
		}

		monitor.worked(10 * projects.length);
		return processStatus;

	}

	public void updateWorkspaceInformation(IProgressMonitor monitor,
			IProject... projects) {
		WorkspaceInfoManager.getInstance().updateWorkspaceInformation(projects,
				true, monitor);
	}

	/**
	 * This method should refresh all of the projects after the login
	 * 
	 * @param loginReturnCode
	 *            - code of login success or failed
	 * @param monitor
	 *            - progress monitor
	 */
	public static void refreshProjectsAfterLogin(int loginReturnCode,
			IProgressMonitor monitor) {
		Logger log = EclipsePlugin.getLogManager().getLogger(
				ElementOperations.class.toString());
		log.debug("Started");
		IProject[] projects = ResourcesManager.getAllProjectsUnderMivaRex();
		MivaRexTeamSubscriber.getInstance().setSelectedProjects(projects);
		// A NotInWorkspaceException is ignored so the toolbar is still enabled after a good login.
		if (loginReturnCode == IDialogConstants.OK_ID) {
			try {
				log
						.debug("Refresh workspace information for project");
				WorkspaceInfoManager.getInstance().updateWorkspaceInformation(
						projects, false, monitor);
			} catch (NotInWorkspaceException e) {
				// ignore exception and proceed
			}
			enableMivaRexToolbar(true, null, null);
		} else {
			// disable the mivarex operations
			rManager.disableProjects(projects, monitor, true);
			enableMivaRexToolbar(false, null, null);
		}

		// Caches are cleared only after a successful login, after the icons are refreshed.
		if (loginReturnCode == IDialogConstants.OK_ID) {
			// set icons for all the trees
			rManager.refreshAllDecoratorIcons();

			// And also clear our Synchronize View if it has any
			rManager.clearSyncView();

			// Also clear ALL artifacts
			CacheManager.getInstance().clearAllCaches();
		}

		log.debug("Ended");
	}

	/**
	 * Walks only the toolbar contributed by ACTION_SET_ID. When enabling, each action decides its
	 * own state; when disabling, every action is disabled.
	 */
	public static void enableMivaRexToolbar(boolean enable,
			List<IResource> selectedResources, ISelection selection) {
		IResource selectedResource = null;
		if (selectedResources != null && selectedResources.size() != 0) {
			selectedResource = selectedResources.get(0);
		}
		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench != null) {
			WorkbenchWindow window = (WorkbenchWindow) workBench
					.getActiveWorkbenchWindow();
			// With no active window, the first open window is used.
			if (window == null) {
				IWorkbenchWindow[] windows = workBench.getWorkbenchWindows();

				if (windows != null && windows.length != 0) {
					window = (WorkbenchWindow) windows[0];
				}
			}
			if (window == null) {
				return;
			}
			// If the current selection cannot be read, the whole toolbar is disabled instead.
			if (enable && selectedResource == null) {
				try {
					selectedResource = getSelectedResource(window
							.getActivePage().getSelection());
				} catch (Exception ex) {
					enable = false;
				}
			}
			ICoolBarManager cbm = window.getActionBars().getCoolBarManager();
			IContributionItem[] contributionItems = cbm.getItems();
			for (IContributionItem contributionItem : contributionItems) {
				if (contributionItem instanceof ToolBarContributionItem2) {
					ToolBarContributionItem2 toolBarItem = (ToolBarContributionItem2) contributionItem;
					if (toolBarItem.getId().equals(ACTION_SET_ID)) {
						IContributionItem[] mivarexContributionItems = toolBarItem
								.getToolBarManager().getItems();
						for (IContributionItem item : mivarexContributionItems) {
							if (item instanceof PluginActionCoolBarContributionItem) {
								PluginActionCoolBarContributionItem actionItem = (PluginActionCoolBarContributionItem) item;
								IAction action = actionItem
										.getAction();

								if (enable && action != null) {
									// The action id is used as a class name and loaded by
									// reflection.
									String className = action.getId();
									if (className != null) {
										try {
											Class clazz = Class
													.forName(className);
											Constructor constr = null;
											try {
												constr = clazz
														.getConstructor(String.class);
											} catch (Exception ex) {
											}
											Object obj = null;
											// A constructor taking the action text is preferred;
											// otherwise the no-argument constructor is used.
											if (constr == null) {
												obj = clazz.newInstance();
											} else {
												obj = constr.newInstance(action
														.getText());

											}
											Method m = null;
											try {
												m = clazz
														.getMethod(
																CHANGE_SELECTION_METHOD_NAME,
																IWorkbenchPart.class,
																ISelection.class);
												// selectionChanged runs before isValidForAction so
												// the validity check sees the current selection.
												m
														.invoke(
																obj,
																window
																		.getActivePage()
																		.getActivePart(),
																selection != null ? selection
																		: window
																				.getActivePage()
																				.getSelection());
												m = clazz.getMethod(
														VERIFIED_METHOD_NAME,
														new Class[] {
																StatusData.class,
																IResource.class });
												Boolean result = (Boolean) m
														.invoke(
																obj,
																new Object[] {
																		ResourcesManager
																				.getInstance()
																				.getResourceStatus(
																						selectedResource,
																						false),
																		selectedResource });
												// Classes without these methods throw here, and
												// their action keeps its current enabled state.
												action.setEnabled(result);

											} catch (Exception exc) {
												// doesnt have this method
												// ignore
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								} else {
									// here we set a disbled
									// or enabled state for the toolbar buttons
									action.setEnabled(enable);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first selected element that adapts to IResource or that ResourcesManager can
	 * resolve. For a text selection it uses the first resource of the editor; otherwise it returns
	 * null.
	 */
	private static IResource getSelectedResource(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			if (sSelection.toList().size() != 0) {
				for (Object type : sSelection.toList()) {
					IResource resource = Platform
							.getAdapterManager().getAdapter(type,
									IResource.class);
					if (resource == null)
						resource = ResourcesManager.getInstance()
								.getResourceObject(type);
					if (resource != null) {
						return resource;
					}
				}

			}
		}
		if (selection instanceof ITextSelection) {
			List<IResource> r = BaseAction.getSelectedEditView();
			if (r != null && r.size() != 0) {
				return r.get(0);
			}
		}
		return null;
	}

	public Session get_session() {
		return _session;
	}

}
