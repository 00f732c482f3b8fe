/*
 * Drives the checkout wizard's server and repository side: it fills the server combo, gets or
 * probes a login session for the chosen server, and builds a tree of depots whose Streams,
 * Snapshots and Workspaces nodes are filled later by background jobs that list streams, workspaces
 * and folders. Tree nodes are added to the model on the job thread and to the viewer through
 * Display.asyncExec, with each viewer add synchronized on the viewer. It also creates Eclipse
 * projects from a .project file read from disk or fetched from a depot, creates a MivaRex
 * workspace and then updates it or includes the selected elements, and manages include and incldo
 * rules. Shared state is a single instance holding two workspace caches, plus the last saved
 * workspace path kept as a preference.
 */
package com.mivarex.ide.eclipse.checkout;

import com.mivarex.common.CacheManager;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.cat.CatCommand;
import com.mivarex.commons.commands.cat.CatCommandBuilder;
import com.mivarex.commons.commands.clear.ClearCommand;
import com.mivarex.commons.commands.clear.ClearCommandBuilder;
import com.mivarex.commons.commands.dirstruct.DirstructCommand;
import com.mivarex.commons.commands.dirstruct.DirstructCommandBuilder;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.dirstruct.DirstructResultConsumerAdapter;
import com.mivarex.commons.commands.getpref.GetprefCommand;
import com.mivarex.commons.commands.getpref.GetprefCommandBuilder;
import com.mivarex.commons.commands.getpref.GetprefResultConsumerAdapter;
import com.mivarex.commons.commands.incldo.IncldoCommand;
import com.mivarex.commons.commands.incldo.IncldoCommandBuilder;
import com.mivarex.commons.commands.include.IncludeCommand;
import com.mivarex.commons.commands.include.IncludeCommandBuilder;
import com.mivarex.commons.commands.include.IncludeResultConsumerAdaptor;
import com.mivarex.commons.commands.info.InfoCommandResultConsumerAdapter;
import com.mivarex.commons.commands.lsrules.LsrulesCommand;
import com.mivarex.commons.commands.lsrules.LsrulesCommandBuilder;
import com.mivarex.commons.commands.lsrules.LsrulesResultConsumerAdapter;
import com.mivarex.commons.commands.mkws.MakeWorkspaceCommand;
import com.mivarex.commons.commands.mkws.MakeWorkspaceCommandBuilder;
import com.mivarex.commons.commands.response.xml.MivaRexPreference;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.RuleElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.setpref.SetprefBuilder;
import com.mivarex.commons.commands.setpref.SetprefCommand;
import com.mivarex.commons.commands.setpref.SetprefResultConsumerAdapter;
import com.mivarex.commons.commands.update.UpdateCommand;
import com.mivarex.commons.commands.update.UpdateCommandBuilder;
import com.mivarex.commons.commands.update.UpdateResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.LoggingErrorConsumer;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.actions.LoginAction;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.actions.PromoteAction;
import com.mivarex.ide.eclipse.checkout.beans.AbstractTreeViewerElement;
import com.mivarex.ide.eclipse.checkout.beans.DepotsModel;
import com.mivarex.ide.eclipse.checkout.beans.FolderModel;
import com.mivarex.ide.eclipse.checkout.beans.IStubElement;
import com.mivarex.ide.eclipse.checkout.beans.RepositoryModel;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.checkout.beans.StreamModel;
import com.mivarex.ide.eclipse.checkout.beans.WorkspaceModel;
import com.mivarex.ide.eclipse.checkout.controls.FetchingChildsElementsJob;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutMainPage;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;
import com.mivarex.ide.eclipse.wizards.MivarexActionWizard;
import com.mivarex.ide.eclipse.wizards.CheckoutActionWizard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Stateless static helpers apart from the two workspace caches, which are reached through
 * getInstance().
 */
public final class MivaRexCheckoutWizardHelper {

	/**
	 * Shared logger for the static methods; several methods also fetch an equivalent local logger
	 * the same way.
	 */
	private static Logger log = EclipsePlugin.getLogManager()
			.getLogger(MivaRexCheckoutWizardHelper.class.toString());

	/**
	 * Backslash, dot, backslash: the prefix for element paths relative to a workspace root, used
	 * by incldo, clear and include. For example, project segment "proj" becomes "\.\proj".
	 */
	public static final String WS_ROOT_FOLDER_RELATIVE_PATH = "\\.\\";

	/**
	 * Keyed by Session; populateWorkspaces consults the by-depot cache only when this map holds a
	 * non-null model for the session.
	 */
	private Map<Session, WorkspaceModel> cachedWorkspaces = new HashMap<Session, WorkspaceModel>();

	/**
	 * Depot name to the Workspaces root node that populateWorkspaces last filled for that depot;
	 * written after every uncached fetch.
	 */
	private Map<String, WorkspaceModel> cachedWorkspacesByDepot = new HashMap<String, WorkspaceModel>();

	/**
	 * Eagerly created and, with the private constructor, the only instance, so every caller shares
	 * the same caches.
	 */
	private static MivaRexCheckoutWizardHelper instance=new MivaRexCheckoutWizardHelper();

	private MivaRexCheckoutWizardHelper() {
	}

	public static MivaRexCheckoutWizardHelper getInstance() {
		return instance;
	}

	/**
	 * Appends one combo item per known server in list order and selects the default one; the
	 * selection listener then rebuilds the repository tree. Nothing is loaded here, so the caller
	 * must call initializeRepositoryAccordingToSelectedServer for the initial selection. Calling
	 * this twice appends the servers again.
	 */
	public static void populateMivarexServers(final CheckoutMainPage mainPage) {
		Combo serversCombo = mainPage.getServersCombo();
		int defaultSelection = 0;
		List<ServersData.Server> servers = SecurityUtils.getServers();
		Logger local_log = EclipsePlugin.getLogManager().getLogger(MivaRexCheckoutWizardHelper.class.toString());
		local_log.debug("Servers count:" + servers.size());

		for (int i = 0; i < servers.size(); i++) {
			String serverInfo = servers.get(i).getServerInfo();
			local_log.debug("Known servers:" + serverInfo);
			serversCombo.add(serverInfo);
			// If several servers are flagged default, the last one wins: for A(default), B,
			// C(default) the selection is 2. With no default, index 0 is selected, and SWT ignores
			// select(0) on an empty combo.
			if (servers.get(i).isDefault()) {
				defaultSelection = i;
			}
		}
		serversCombo.select(defaultSelection);

		// Only a selection change rebuilds the tree; default selection (Enter or double click)
		// does nothing.
		SelectionListener serverListener = new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				initializeRepositoryAccordingToSelectedServer(mainPage);
			}
		};

		serversCombo.addSelectionListener(serverListener);
	}

	/**
	 * Rebuilds the viewer input from scratch each time it is called, so previously fetched
	 * children are discarded. Does nothing when no server is selected.
	 */
	public static void initializeRepositoryAccordingToSelectedServer(
			final CheckoutMainPage mainPage) {
		Combo serversCombo = mainPage.getServersCombo();
		TreeViewer repositoryTreeViewer = mainPage.getRepositoryTreeViewer();

		int index = serversCombo.getSelectionIndex();
		if (index >= 0) {

			// useCache false forces the info probe, so a stale or logged-out session opens the
			// login dialog here. The session may still be null if the user cancels.
			Session session = MivaRexCheckoutWizardHelper
					.getSessionForSelectedServer(serversCombo, false);

			RepositoryModel repository = new RepositoryModel(Messages.DEPOTS,
					null);
			// The viewer's input node is not shown itself, so this unnamed root holds the visible
			// "Depots" node as its single child.
			RepositoryModel repositoryRoot = new RepositoryModel("", null);
			List<IStubElement> rootElement = new ArrayList<IStubElement>(1);
			rootElement.add(repository);
			repositoryRoot.setElements(rootElement);
			repository.setElements(populateRepositoryTree(session, repository));
			repositoryTreeViewer.setInput(repositoryRoot);
			// Level 2 opens the Depots node so the depot nodes are visible at once.
			repositoryTreeViewer.expandToLevel(2);
		}
	}

	/**
	 * Cached variant: no server probe, and the login dialog opens only when no session is stored
	 * for the selected item.
	 */
	public static Session getSessionForSelectedServer(Combo serversCombo) {
		return getSessionForSelectedServer(serversCombo, true);
	}

	/**
	 * Looks up the stored session by the combo text. With useCache false it runs an info command
	 * and treats a missing result or the user name "(not logged in)" as logged out. Example: a
	 * stored session whose probe throws NotInWorkspaceException leaves wsInfo null, so the login
	 * dialog opens. Returns null when nothing is selected or the login is cancelled.
	 */
	public static Session getSessionForSelectedServer(Combo serversCombo,
			boolean useCache) {
		Logger local_log = EclipsePlugin.getLogManager().getLogger(MivaRexCheckoutWizardHelper.class.toString());
		Session session = null;
		int index = serversCombo.getSelectionIndex();
		if (index >= 0) {
			String serverInfo = serversCombo.getItem(index);
			session = LoginSessionManager.getInstance().getSession(serverInfo);

			// One-element array so the anonymous consumer can hand the result back to this method.
			final WorkspaceFullInfo[] wsInfo = new WorkspaceFullInfo[1];
			// verify that connection to the server is alive (or use session).
			if (session != null && !useCache) {

				try {
					WorkspaceInformationOperations.getWorkspaceInformation(
							session, null, new InfoCommandResultConsumerAdapter() {
								@Override
								public void consumeResult(
										WorkspaceFullInfo workspaceInfo) {
									wsInfo[0] = workspaceInfo;
								}
							});
				} catch (ServerConnectionFailedException e) {
					// this means that connection to the the servers failed
					// disable all users MivaRex Projects
					IProject[] projects = ResourcesManager
							.getAllProjectsUnderMivaRex();
					ResourcesManager.getInstance().disableProjects(projects,
							new NullProgressMonitor(), true);
				} catch (NotInWorkspaceException e) {
				} catch (NotInSystemPathException e) {
				}
			}
			// if session doesn't exists or we not logged in then use login
			// dialog (the user name of a missing workspace is "(not logged in)")
			if (session == null
					|| ((wsInfo[0] == null || "(not logged in)"
							.equals(wsInfo[0].getUserName())) && !useCache)) {
				// Entered when no session is stored, or when the probe with useCache false found
				// no logged-in user.
				local_log.debug("Attempting login...");
				session = loginToGetSessionForServer(serverInfo, serversCombo);
			}
			local_log.debug("session is not null:" + (session != null));
			return session;
		} else {
			local_log.debug("No session found for selected server.");
		}

		return null;
	}

	/**
	 * After a successful login it reselects the combo item equal to the default server's info and
	 * returns that server's session, which may differ from the one the login produced. Example:
	 * logging in to server B when B becomes default selects B's index and returns B's stored
	 * session. A null from the login (cancelled) is returned unchanged and the combo is left
	 * alone.
	 */
	public static Session loginToGetSessionForServer(String serverInfo,
			final Combo serversCombo) {
		Session session = loginToGetSessionForServer(serverInfo, true);
		if (session != null) {
			// update selection according to default server in servers data.
			String defaultServer = LoginSessionManager.getInstance()
					.getDefaultServer().getServerInfo();
			// Exact string match against the combo items; if none matches, the selection stays as
			// it is and the login session is returned.
			for (int i = 0; i < serversCombo.getItemCount(); i++) {
				String item = serversCombo.getItem(i);
				if (item.equals(defaultServer)) {
					serversCombo.select(i);
					return LoginSessionManager.getInstance().getDefaultServer()
							.getSession();
				}
			}
			// if we are here then we didn't find matching server in the combo
			// items
			return session;
		}
		// user didn't log in
		return session;
	}

	/**
	 * The callback writes into session[0], and the method returns whatever is there when doLogin
	 * returns; if neither callback ran by then, the result is null.
	 */
	public static Session loginToGetSessionForServer(String serverInfo,
			String userID, final boolean restoreSelectionOnCombobox) {
		final Session[] session = new Session[1];
		new LoginAction().doLogin(new NullProgressMonitor(), true,
				new LoginAction.LoginCallback() {
					// On cancel, the default server's session is kept only when restoring was
					// requested and an info probe shows a logged-in user. A failed probe or "(not
					// logged in)" yields null, and a lost connection also disables every MivaRex
					// project.
					public void cancelRequest() {
						// fall back to the session of the default server
						if (restoreSelectionOnCombobox) {
							ServersData.Server defaultServer = LoginSessionManager
									.getInstance().getDefaultServer();
							session[0] = defaultServer != null ? defaultServer
									.getSession() : null;
							if (session[0] != null) {
								final WorkspaceFullInfo[] wsInfo = new WorkspaceFullInfo[1];
								try {
									WorkspaceInformationOperations
											.getWorkspaceInformation(
													session[0],
													null,
													new InfoCommandResultConsumerAdapter() {
														@Override
														public void consumeResult(
																WorkspaceFullInfo workspaceInfo) {
															wsInfo[0] = workspaceInfo;
														}
													});
								} catch (ServerConnectionFailedException e) {
									// this means that connection to the the
									// servers failed
									// disable all users MivaRex Projects
									IProject[] projects = ResourcesManager
											.getAllProjectsUnderMivaRex();
									ResourcesManager.getInstance()
											.disableProjects(projects,
													new NullProgressMonitor(),
													true);
								} catch (NotInWorkspaceException e) {
								} catch (NotInSystemPathException e) {
								}

								if (wsInfo[0] == null
										|| "(not logged in)".equals(wsInfo[0]
												.getUserName())) {
									session[0] = null;
								}
							}
						}
					}

					// Takes the session from the default server entry rather than from the
					// callback argument.
					public void loginSuccessful(Session returnedSession) {
						// update session with the new login information
						session[0] = LoginSessionManager.getInstance()
								.getDefaultServer().getSession();
					}
				}, serverInfo, userID);
		return session[0];
	}

	/**
	 * Logs in without a preset user ID.
	 */
	public static Session loginToGetSessionForServer(String serverInfo,
			boolean restoreSelectionOnCombobox) {
		return loginToGetSessionForServer(serverInfo, null,
				restoreSelectionOnCombobox);
	}

	/**
	 * Full tree: each depot gets Streams, Snapshots and Workspaces placeholder nodes.
	 */
	public static List<IStubElement> populateRepositoryTree(Session session,
			RepositoryModel repository) {
		return populateRepositoryTree(session, repository, false);
	}

	/**
	 * For each depot from the cache it creates a DepotsModel whose elements hold the Streams
	 * placeholder and, unless onlyStreams, a Snapshots placeholder, with the Workspaces
	 * placeholder in the separate secondElements list. The placeholders get no children here;
	 * populateStream and populateWorkspaces add them. An empty depot list yields an empty result.
	 */
	public static List<IStubElement> populateRepositoryTree(Session session,
			RepositoryModel repository, boolean onlyStreams) {
		CacheManager cacheMgr = CacheManager.getInstance();
		List<IStubElement> treeDepots = new ArrayList<IStubElement>();
		List<DepotElement> depots = cacheMgr.getDepots(session);
		for (DepotElement depot : depots) {
			DepotsModel d = new DepotsModel(depot.getName(), repository);
			d.setMivarexObject(depot);
			StreamModel rootStreams = new StreamModel(Messages.STREAMS_LABEL,
					d, true);
			// The new DepotsModel may start without an element list, so one is created before
			// adding.
			if (d.getElements() == null) {
				d.setElements(new ArrayList<IStubElement>());
			}
			d.getElements().add(rootStreams);
			if (!onlyStreams) {
				WorkspaceModel rootWorkspaces = new WorkspaceModel(
						Messages.WORKSPACES_LABEL, d, true);
				StreamModel rootSnapshots = new StreamModel(
						Messages.SNAPSHOTS_LABEL, d, true, true);
				d.getElements().add(rootSnapshots);
				// Workspaces live in secondElements, so they stay apart from the stream-type
				// children in elements.
				if (d.getSecondElements() == null) {
					d.setSecondElements(new ArrayList<IStubElement>(1));
				}
				d.getSecondElements().add(rootWorkspaces);
			}
			treeDepots.add(d);
		}
		return treeDepots;
	}

	/**
	 * Returns a job that lists the container's children with dirstruct; the job is not scheduled
	 * here. Only directories become FolderModel nodes. The job always ends with OK_STATUS; errors
	 * are shown as messages and disable MivaRex projects.
	 */
	public static FetchingChildsElementsJob populateContainersMemebers(
			final Session session,
			final AbstractTreeViewerElement containerElement,
			final TreeViewer repositoryTreeViewer, IJobChangeListener listener) {
		// The job title names the container and its parent, for example a folder and the folder or
		// stream above it.
		String jobName = EclipsePlugin.getString(
				Messages.CHECKOUT_GETTING_CHILDREN, new String[] {
						containerElement.getName(),
						containerElement.getParent().getName() });
		FetchingChildsElementsJob job = new FetchingChildsElementsJob(jobName,
				repositoryTreeViewer, containerElement) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext
						.getInstance(session);
				DirstructCommand command = DirstructCommandBuilder
						.getInstance().newCommand();
				// The root decides how the command is addressed: a stream root targets the stream
				// by name, a workspace root targets its storage directory. If the container has no
				// root parent, it is its own root.
				IStubElement root = CheckoutMainPage
						.getRootParent(containerElement);
				if (root == null) {
					root = containerElement;
				}
				// Built from the names up to the nearest stream or workspace node, for example
				// "\.\src\main" below a stream.
				String elementPath = getPaths(containerElement);
				// With this flag the command is set to leave out the listed element itself, so
				// only its children are reported.
				command.setExcludeElement(true);

				if (root instanceof StreamModel) {
					command.setStream(root.getName());
				} else if (root instanceof WorkspaceModel) {
					WSShowElement ws = (WSShowElement) root.getMivarexObject();
					command.setWsDir(ws.getStorage());
					command.setElement(MivaRexCheckoutWizardHelper.WS_ROOT_FOLDER_RELATIVE_PATH
							+ containerElement.getName());
				}

				command.setElement(elementPath);

				// Stays -1 when exec throws, so the empty-list step at the end is skipped after a
				// failure.
				int status = -1;
				try {
					status = executor.exec(new NullProgressMonitor(),
							command, new DirstructResultConsumerAdapter() {

								@Override
								public void elementReceived(
										DirstructElement element) {
									// Files are ignored; only directories become tree nodes, each
									// carrying its DirstructElement.
									if (element.isDir()) {
										// Created lazily so a container with no subfolders keeps a
										// null list until the listing succeeds.
										if (containerElement.getElements() == null) {
											containerElement
													.setElements(new ArrayList<IStubElement>());
										}
										final FolderModel folder = new FolderModel(
												element.getElementName(),
												containerElement);
										folder.setMivarexObject(element);
										containerElement.getElements().add(
												folder);
										// The model list is changed on the job thread, but the
										// viewer must be changed on the UI thread, so the add is
										// posted asynchronously. Posted adds run in arrival order
										// after the model already holds the folder.
										ResourcesManager.getDisplay()
												.asyncExec(new Runnable() {
													public void run() {
														synchronized (repositoryTreeViewer) {
															repositoryTreeViewer
																	.add(containerElement,
																			folder);
														}
														repositoryTreeViewer
																.expandToLevel(
																		containerElement,
																		1);
													}
												});
									}
								}
							});
				} catch (NotInWorkspaceException e) {
					MessageHandler.showErrorMessage(e.getMessage());
					// Only a workspace root has a storage path; for a stream root the project
					// lookup gets null.
					String wsStoragePath = null;
					if (root instanceof WorkspaceModel) {
						WSShowElement ws = (WSShowElement) root
								.getMivarexObject();
						wsStoragePath = ws.getStorage();
					}
					List<IProject> projects = ResourcesManager
							.getMivaRexProjectsInWorkspace(wsStoragePath);
					ResourcesManager.getAllProjectsUnderMivaRex();
					// Disables only the projects found for that workspace storage, while the
					// general catch below disables every MivaRex project.
					ResourcesManager.getInstance().disableProjects(
							projects.toArray(new IProject[projects.size()]),
							new NullProgressMonitor(), true);
				} catch (Exception e) {
					// Any other failure disables every MivaRex project.
					MessageHandler.showErrorMessage(e.getMessage());
					IProject[] projects = ResourcesManager
							.getAllProjectsUnderMivaRex();
					ResourcesManager.getInstance().disableProjects(projects,
							new NullProgressMonitor(), true);
				}

				// A successful listing with no folders leaves an empty list rather than null on
				// the container.
				if (status == 0) {
					if (containerElement.getElements() == null) {
						containerElement.setElements(new ArrayList<IStubElement>());
					}
				}
				// Errors were already shown to the user, so the job reports OK in every case.
				return Status.OK_STATUS;
			}

		};
		// The listener is attached before the job is returned; scheduling it is left to the
		// caller.
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		return job;
	}

	/**
	 * Recursively joins names with a backslash up to the nearest stream node ("\.") or workspace
	 * node ("."). Example: stream > src > main gives "\.\src\main"; workspace > lib gives ".\lib".
	 * Every ancestor chain must reach a StreamModel or WorkspaceModel, because the recursion only
	 * stops there.
	 */
	static String getPaths(AbstractTreeViewerElement element) {
		String path = "";
		if (element instanceof StreamModel) {
			return "\\.";
		} else if (element instanceof WorkspaceModel) {
			return ".";
		}
		path = element.getName();
		path = getPaths(element.getParent()) + "\\" + path;
		return path;
	}

	/**
	 * Job variant that lists normal and passthrough streams, not snapshots.
	 */
	public static FetchingChildsElementsJob populateStream(
			final Session session, final String depotName,
			final StreamModel rootStream,
			final TreeViewer repositoryTreeViewer, IJobChangeListener listener) {
		return populateStream(session, depotName, rootStream,
				repositoryTreeViewer, listener, false);
	}

	/**
	 * Wraps the synchronous populateStream in an unscheduled job; any exception is shown, disables
	 * every MivaRex project, and still ends with OK_STATUS.
	 */
	public static FetchingChildsElementsJob populateStream(
			final Session session, final String depotName,
			final StreamModel rootStream,
			final TreeViewer repositoryTreeViewer, IJobChangeListener listener,
			final boolean onlySnapshots) {
		String jobName = EclipsePlugin.getString(
				Messages.CHECKOUT_GETTING_CHILDREN, new String[] {
						rootStream.getName(),
						rootStream.getParent().getName() });
		FetchingChildsElementsJob job = new FetchingChildsElementsJob(jobName,
				repositoryTreeViewer, rootStream) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					populateStream(session, depotName, rootStream,
							repositoryTreeViewer, onlySnapshots);
				} catch (Exception e) {
					MessageHandler.showErrorMessage(e.getMessage());
					IProject[] projects = ResourcesManager
							.getAllProjectsUnderMivaRex();
					ResourcesManager.getInstance().disableProjects(projects,
							new NullProgressMonitor(), true);
				}
				return Status.OK_STATUS;
			}

		};
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		return job;
	}

	/**
	 * Synchronous variant listing normal and passthrough streams.
	 */
	public static void populateStream(Session session, String depotName,
			final StreamModel rootStream,
			final TreeViewer repositoryTreeViewer) {
		populateStream(session, depotName, rootStream, repositoryTreeViewer,
				false);
	}

	/**
	 * Reads the depot's streams from CacheManager and adds a StreamModel under rootStream for each
	 * one of the wanted type, posting a matching viewer add on the UI thread. Must run where
	 * blocking on the cache is acceptable, because the viewer updates are only queued.
	 */
	public static void populateStream(Session session, String depotName,
			final StreamModel rootStream,
			final TreeViewer repositoryTreeViewer, boolean onlySnapshots) {
		CacheManager cacheMgr = CacheManager.getInstance();
		List<Stream> streams = cacheMgr.getStreamsByDepot(session, depotName);

		// Created before the loop, so a root with no matching streams ends with an empty list
		// instead of null.
		if (rootStream.getElements() == null) {
			rootStream.setElements(new ArrayList<IStubElement>());
		}

		for (Stream mivaRexStream : streams) {
			// && binds tighter than ||, so the test reads (onlySnapshots and type snapshot) or
			// (not onlySnapshots and type normal or passthrough), ignoring case. Example: type
			// "Passthrough" with onlySnapshots false is added; type "snapshot" with onlySnapshots
			// false is skipped.
			if (onlySnapshots
					&& mivaRexStream.getType().equalsIgnoreCase("snapshot")
					|| (!onlySnapshots && (mivaRexStream.getType()
							.equalsIgnoreCase("normal") || mivaRexStream
							.getType().equalsIgnoreCase("passthrough")))) {
				final StreamModel mivarexRootStream = new StreamModel(
						mivaRexStream.getName(), rootStream);

				mivarexRootStream.setMivarexObject(mivaRexStream);
				rootStream.getElements().add(mivarexRootStream);

				// Model change now, viewer change later on the UI thread, the same pattern used
				// for folders.
				ResourcesManager.getDisplay().asyncExec(new Runnable() {
					public void run() {
						synchronized (repositoryTreeViewer) {
							repositoryTreeViewer.add(rootStream,
									mivarexRootStream);
							repositoryTreeViewer.expandToLevel(rootStream, 1);
						}
					}
				});
			}
		}
	}

	/**
	 * Unscheduled job wrapper for the private populateWorkspaces; errors are shown, disable every
	 * MivaRex project, and the job still returns OK_STATUS.
	 */
	public static FetchingChildsElementsJob populateWorkspaces(
			final Session session, final WorkspaceModel rootWorkspace,
			final TreeViewer repositoryTreeViewer, IJobChangeListener listener) {
		String jobName = EclipsePlugin.getString(
				Messages.CHECKOUT_GETTING_CHILDREN, new String[] {
						rootWorkspace.getName(),
						rootWorkspace.getParent().getName() });
		FetchingChildsElementsJob job = new FetchingChildsElementsJob(jobName,
				repositoryTreeViewer, rootWorkspace) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					populateWorkspaces(session, rootWorkspace,
								repositoryTreeViewer);
				} catch (Exception e) {
					MessageHandler.showErrorMessage(e.getMessage());
					IProject[] projects = ResourcesManager
							.getAllProjectsUnderMivaRex();
					ResourcesManager.getInstance().disableProjects(projects,
							new NullProgressMonitor(), true);
				}
				return Status.OK_STATUS;
			}

		};
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		return job;
	}

	/**
	 * Adds one WorkspaceModel per cached workspace whose depot equals this root's depot, ignoring
	 * case, then records the root under the depot name. On a cache hit it reuses the cached node's
	 * element list and returns without posting any viewer adds.
	 */
	private static void populateWorkspaces(Session session,
			final WorkspaceModel rootWorkspace,
			final TreeViewer repositoryTreeViewer) {

		final String depotName = rootWorkspace.getDepot().getName();

		// The by-depot cache is read only when cachedWorkspaces has a non-null entry for this
		// session.
		if ((MivaRexCheckoutWizardHelper.getInstance().getCachedWorkspaces()
				.get(session)) != null) {
			WorkspaceModel cachedWs = MivaRexCheckoutWizardHelper
					.getInstance().getCachedWorkspacesByDepot().get(depotName);
			if (cachedWs != null) {
				rootWorkspace.setElements(cachedWs.getElements());
				return;
			}
		}

		CacheManager cacheMgr = CacheManager.getInstance();
		List<WSShowElement> mivarexWorkspaces = cacheMgr
				.getWorkspaces(session);

		for (final WSShowElement ws : mivarexWorkspaces) {
			// Workspaces of other depots are skipped, so the element list is created only once a
			// matching workspace is found.
			if (!ws.getDepot().equalsIgnoreCase(depotName)) {
				continue;
			}
			final WorkspaceModel workspace = new WorkspaceModel(ws.getName(),
					rootWorkspace);
			workspace.setMivarexObject(ws);

			if (rootWorkspace.getElements() == null) {
				rootWorkspace.setElements(new ArrayList<IStubElement>());
			}

			if (ws.getDepot().equalsIgnoreCase(depotName)) {
				rootWorkspace.getElements().add(workspace);

				ResourcesManager.getDisplay().asyncExec(new Runnable() {
					public void run() {
						synchronized (repositoryTreeViewer) {
							repositoryTreeViewer.add(rootWorkspace, workspace);
							repositoryTreeViewer.expandToLevel(rootWorkspace, 1);
						}
					}
				});
			}
		}
		// Recorded even when no workspace matched, under the exact depot name string.
		MivaRexCheckoutWizardHelper.getInstance().getCachedWorkspacesByDepot()
				.put(depotName, rootWorkspace);
	}

	/**
	 * Gets a project description either from the depot, reading the .project under projectLocation
	 * with cat when a workspace is being created, or from the .project on disk. Without a
	 * description it creates a plain project named projectName at projectLocation. With one, the
	 * description's own name is used instead of projectName. Both paths open the project and map
	 * it to MivaRex.
	 */
	public static boolean createEclipseProject(Session session,
			IProgressMonitor monitor, String projectName,
			String projectLocation, String depotName) {
		SelectedInformationForCreating createHelper = SelectedInformationForCreating
				.getInstance();
		IProjectDescription pd = null;

		if (createHelper.isNeedCreateWorkspace()) {
			// Example: "C:\ws\app" becomes the element "C:\ws\app\.project" on Windows; the
			// separator is appended even if the path already ends with one.
			String projectFile = projectLocation + File.separator;
			projectFile = projectFile + ".project";
			pd = tryToGetProjectFileFromStream(session, projectFile, depotName);
			// A description fetched from the depot gets the local location, so the project points
			// at the checked-out folder.
			if (pd != null)
				pd.setLocation(new Path(projectLocation));
		} else {
			pd = loadProjectSettingsFromHDD(projectLocation);
		}

		if (pd == null) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName);

			try {
				IProjectDescription description = ResourcesPlugin
						.getWorkspace().newProjectDescription(projectName);
				description.setName(projectName);
				description.setLocation(new Path(projectLocation));

				// Creation uses 10 ticks of the caller's monitor, or a null monitor when none is
				// given.
				project.create(
						description,
						monitor != null ? (IProgressMonitor) new SubProgressMonitor(
								monitor, 10) : new NullProgressMonitor());
				openAndShareProject(monitor, project);
			} catch (CoreException e) {
				// A creation failure is only printed, and the project is neither opened nor
				// mapped.
				e.printStackTrace();
			}
		} else {
			try {
				createEclipseProjectFromExistSettings(pd, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Creates the project under the name stored in the description, then opens and maps it. A
	 * failure in create propagates to the caller; open failures are handled in
	 * openAndShareProject.
	 */
	public static void createEclipseProjectFromExistSettings(
			IProjectDescription pd, IProgressMonitor monitor)
			throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(pd.getName());
		project.create(pd, monitor != null ? new SubProgressMonitor(monitor,
				10) : new NullProgressMonitor());
		openAndShareProject(monitor, project);
	}

	/**
	 * Opens the project if it is closed; on failure prints it and returns without mapping. Then
	 * maps the project to MivaRex and refreshes its tree. Always returns false.
	 */
	private static boolean openAndShareProject(IProgressMonitor monitor,
			IProject project) {
		// Keeps calling open while the project reports closed; a CoreException stops the loop and
		// skips the MivaRex mapping.
		while (!project.isOpen()) {
			try {
				project.open(IResource.BACKGROUND_REFRESH,
						monitor != null ? new SubProgressMonitor(monitor, 10)
								: new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
				return false;
			}
		}
		// Mapping is done only after the project is open, then its resource tree is refreshed.
		MivarexActionWizard.mapProjectToMivaRex(project);

		ResourcesManager rManager = ResourcesManager.getInstance();
		rManager.refreshProjectTree(project);

		return false;
	}

	/**
	 * Returns true only when a project was created from the .project in enteredProjectPath. An
	 * existing project of the same name shows an error and returns false, and so does a missing or
	 * unreadable .project.
	 */
	public static boolean createEclipseProjectFromExistSettings(
			IProgressMonitor monitor, String projectName,
			String enteredProjectPath) {

		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);
		if (project.exists()) {
			String errorMessage = EclipsePlugin.getString(
					Messages.PROJECT_NAME_ALREADY_EXIST,
					new String[] { projectName });
			MessageHandler.showErrorMessage(errorMessage);
			return false;
		}

		try {
			IProjectDescription pd = loadProjectSettingsFromHDD(enteredProjectPath);
			if (pd == null) {
				return false;
			}
			createEclipseProjectFromExistSettings(pd, monitor);
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the .project cannot be read. A separator is appended only when missing:
	 * "C:\ws\p" and "C:\ws\p\" both become "C:\ws\p\.project".
	 */
	public static IProjectDescription loadProjectSettingsFromHDD(
			String projectLocation) {
		String projectFileName = ".project";
		IProjectDescription pd = null;
		try {
			pd = ResourcesPlugin.getWorkspace().loadProjectDescription(
					new Path(projectLocation
							+ (!projectLocation.endsWith(File.separator) ? File.separator
									: "") + projectFileName));
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
		return pd;
	}

	/**
	 * Joins a workspace path and an element path, removing the first leading marker from the
	 * element path, then converts every separator to the platform one. Example on Unix:
	 * "/home/u/ws" and "\.\src\A.java" lose "\.\", giving "/home/u/ws/src\A.java", and the
	 * backslash becomes "/", giving "/home/u/ws/src/A.java". A null element path yields only the
	 * workspace path.
	 */
	public static String calculateFullPath(final String wsLocation,
			String elementLocation) {
		String result = wsLocation
				+ (elementLocation != null ? File.separator
						+ elementLocation.replaceFirst(
								"/./|./|/.|\\\\\\.\\\\|\\\\\\.|.\\\\", "")
						: "");
		// Only one direction is converted per platform: backslashes to "/" on Unix, and slashes to
		// backslashes on Windows.
		if ("/".equals(File.separator) && result.contains("\\"))
			result = result.replaceAll("\\\\", File.separator);
		else if ("\\".equals(File.separator) && result.contains("/"))
			result = result.replaceAll("/", "\\\\");
		return result;
	}

	/**
	 * Always updates after creation when the basis option asks for it; the boolean result is
	 * dropped.
	 */
	public static void createNewWorkspace(IProgressMonitor monitor,
			Session session, final Wizard wizard) {
		createNewWorkspace(monitor, session, wizard, true);
	}

	/**
	 * Builds the location, runs mkws based on the stream at the root of the first selected
	 * element, and on exit code 0 either updates the new workspace or includes the selected
	 * elements. It then saves the base location as the last used path. Returns false on a non-zero
	 * exit; error text reaches the user through the consumer.
	 */
	public static boolean createNewWorkspace(IProgressMonitor monitor,
			Session session, final Wizard wizard, boolean updateAfterCreating) {
		SelectedInformationForCreating createHelper = SelectedInformationForCreating
				.getInstance();
		String userName = session.getUserID();
		boolean appendWsNameTolocarion = createHelper
				.isAppendWsNameToLocation();
		// Example: base "C:\ws", name "dev", append on gives "C:\ws\dev"; with append off it stays
		// "C:\ws".
		String location = createHelper.getWorkspaceLocation()
				+ (appendWsNameTolocarion ? (File.separatorChar + createHelper
						.getWorkspaceName()) : "");
		// if the location is the prefix of a file system root, use that root
		File[] roots = File.listRoots();
		// If the location is a prefix of a file system root it is widened to that root, for
		// example "C:" becomes "C:\".
		for (File root : roots) {
			if (root.getAbsolutePath().startsWith(location)) {
				location = root.getAbsolutePath();
				break;
			}
		}
		// create workspace
		File workspaceLocation = new File(location);
		// Precondition: at least one element is selected and its root node carries a Stream
		// object; that stream is the basis.
		IStubElement rootElement = CheckoutMainPage
				.getRootParent(createHelper.getSelectedElements()
						.get(0));
		Stream s = (Stream) rootElement.getMivarexObject();
		log.debug(" s :" + s);

		MakeWorkspaceCommand command = MakeWorkspaceCommandBuilder
				.getInstance().newCommand();
		// Empty means the workspace starts with nothing included; otherwise it starts like its
		// basis stream.
		command.setInitiallyEmpty(!createHelper
				.isWSContentOptionTheSameAsBasis());
		// The user ID is appended, so name "dev" and user "user1" give "dev_user1".
		command.setWSName(createHelper.getWorkspaceName() + "_" + userName);
		command.setBasisStreamName(s.getName());
		command.setLocation(workspaceLocation);
		command.setKind(StreamProcess.getWSKind(createHelper
				.getLockingOption()));
		command.setEndOfLineType(StreamProcess.getEndOfLineType(createHelper
				.getEolOption()));

		log.debug(" setInitiallyEmpty :"
				+ createHelper.isWSContentOptionTheSameAsBasis());
		log.debug(" setWSName :" + createHelper.getWorkspaceName() + "_"
				+ userName);
		log.debug(" setBasisStreamName :" + s.getName());
		log.debug(" setLocation :" + workspaceLocation);
		log.debug(" setKind :"
				+ StreamProcess.getWSKind(createHelper.getLockingOption()));
		log.debug(" setEndOfLineType :"
				+ StreamProcess.getEndOfLineType(createHelper.getEolOption()));

		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext
				.getInstance(session);
		int status = context.exec(monitor, command,
				new ErrorConsumerAdapter() {
					public void consumeError(String errorMessage, int exitCode) {
						MessageHandler.showErrorMessage(errorMessage);
					}
				});
		log.debug(" status :" + status + " updateAfterCreating :"
				+ updateAfterCreating);
		// Three outcomes on success: same-as-basis with updating gives a full update;
		// same-as-basis without updating does neither; an initially empty workspace always gets
		// its selected elements included.
		if (status == 0) {
			// update created workspace by elements included from stream
			if (createHelper.isWSContentOptionTheSameAsBasis()
					&& updateAfterCreating) {
				Display display = wizard.getContainer().getShell().getDisplay();
				log.debug(" calling updateWorkspaceAfterCreate workspaceLocation.getAbsolutePath() :"
						+ workspaceLocation.getAbsolutePath());
				updateWorkspaceAfterCreate(wizard.getContainer().getShell(),
						session, workspaceLocation.getAbsolutePath());
				log.debug("  Finesh 1111111111 ");
			} else if (!createHelper.isWSContentOptionTheSameAsBasis()) {
				// still need to include the top folder even
				// isUpdateAfterCreating() is false
				includeElementstoWorkspace(null, session, workspaceLocation);
			}
			log.debug("  createHelper.getWorkspaceLocation() ::" + createHelper.getWorkspaceLocation());
			// Stores the base location without the appended workspace name.
			setLastSavedWspacePath(createHelper.getWorkspaceLocation());
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Runs an update of the whole workspace directory inside a progress dialog opened through
	 * syncExec, so the calling thread waits until the dialog work ends. The dialog runs the update
	 * in a forked thread and cannot be cancelled. The dialog's parent is the active workbench
	 * window's shell, or null when there is none.
	 */
	public static void updateWorkspaceAfterCreate(Shell shell,
			final Session session, final String workingDirectory) {
		log.debug(" updateWorkspaceAfterCreate " + workingDirectory);
		final IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				UpdateResultConsumerAdapter consumer = new UpdateResultConsumerAdapter() {

					// Each location the update reports is relative to the working directory; it is
					// shown, set as the subtask, and counts as one unit of work.
					public void consumeLocation(String fileLocation) {
						if (fileLocation != null) {
							IPath path = new Path(workingDirectory + "/"
									+ fileLocation);
							String pathStr = path.toOSString();
							monitor.subTask(pathStr);
							monitor.worked(1);
							MessageHandler.showSuccessMessage(pathStr);
						}
					}

				};

				// if session is exists we should use its context, otherwise
				// create context by the ws information
				WorkspaceFullInfo ws = WorkspaceInformationOperations
						.getWorkspaceInformation(workingDirectory);
				NewCommonCommandExecutorContext context = null;
				if (session != null) {
					context = NewCommonCommandExecutorContext
							.getInstance(session);
				} else {
					context = NewCommonCommandExecutorContext.getInstance(ws);
				}
				UpdateCommand command = UpdateCommandBuilder.getInstance()
						.newCommand().setShowProgress(true).setG(true)
						.setWspaceDir(workingDirectory);
				command.setProgressObserver(new CommandProgressObserverAdapter() {
					@Override
					public void progressComplete(Progress progress) {
						// The phase total comes from the progress count; beginTask is called only
						// for a positive total, with the name taken from
						// CheckoutActionWizard.workspaceInfo.
						int maxSize = new Long(progress.getNumber()).intValue();
						if (maxSize > 0) {
							monitor.beginTask(
									CheckoutActionWizard.workspaceInfo
											.getName(),
									new Long(maxSize).intValue());
						}
						String newPhaseName = progress.getPhaseTitle();
						// The "results" phase title is replaced by a localized label; other phase
						// titles are shown as they arrive.
						if (newPhaseName.equals("results"))
							newPhaseName = Messages.RECEIVING_DATA_FROM_SERVER;
						monitor.setTaskName(newPhaseName);
						MessageHandler.showSuccessMessage(newPhaseName);
					}

					@Override
					public void received(Message msg) {
						MessageHandler.showSuccessMessage(msg.getValue());
						super.received(msg);
					}
				});
				context.exec(monitor, command, consumer);
			}
		};
		log.debug(" updateWorkspaceAfterCreate after runable....");

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		Shell activeShell = win != null ? win.getShell() : null;
		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(
				activeShell);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// fork true runs the runnable off the UI thread while the dialog keeps the UI
					// responsive; cancelable false hides the cancel button. All failures are only
					// printed.
					dialog.run(true, false, runnable);
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		log.debug(" updateWorkspaceAfterCreate after runable.. end 123..");
	}

	/**
	 * Gathers the locations of selected elements that carry a DirstructElement or ElementSyncInfo
	 * and runs include in the workspace directory. Below a stream root every such element is
	 * taken; below a workspace root only those marked EXCLUDED. The root is taken from the first
	 * selected element and applied to all, so the selection must be non-empty.
	 */
	public static void includeElementstoWorkspace(IProgressMonitor monitor,
			Session session, File workspaceLocation) {
		SelectedInformationForCreating createHelper = SelectedInformationForCreating
				.getInstance();
		List<String> elements = new ArrayList<String>();
		IStubElement element = createHelper
				.getSelectedElements().get(0);
		IStubElement rootParent = CheckoutMainPage.getRootParent(element);
		for (IStubElement el : createHelper.getSelectedElements()) {
			if ((el.getMivarexObject() instanceof DirstructElement)
					|| (el.getMivarexObject() instanceof ElementSyncInfo)) {
				DirstructElement mivarexElement = ((DirstructElement) el
						.getMivarexObject());
				if ((rootParent instanceof StreamModel)
						|| mivarexElement.getStatuses().contains(
								ElementStatus.EXCLUDED)) {
					elements.add(mivarexElement.getLocation());
				}
			}
		}

		// With nothing to include no command is run.
		if (elements == null || elements.size() == 0) {
			return;
		}

		IncludeCommand includeCommand = IncludeCommandBuilder.getInstance()
				.newCommand();
		includeCommand.showProgress();
		includeCommand.setWorkingDir(workspaceLocation);
		includeCommand.setElements(elements.toArray(new String[elements.size()]));

		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext
				.getInstance(session);
		// Only errors are handled, by logging them; results and locations are not used.
		context.exec(monitor, includeCommand, new IncludeResultConsumerAdaptor() {

			@Override
			public void consumeError(SessionException e) {
				EclipsePlugin.logError(e);
			}

			@Override
			public void consumeElement(Object output) {
				// do nothing.

			}

			@Override
			public void consumeElement(ElementSyncInfo output) {
				// do nothing.

			}

			@Override
			public void consumeLocation(String fileLocation) {
				// do nothing.

			}

			@Override
			public void consumeTaskId(String taskId) {
				// do nothing.

			}
		});
	}

	/**
	 * Executes include command for the entire project and adds INCLDO rules for
	 * every folder on the way from the workspace root to the project root.
	 */
	public static void addIncludeRulesToAccWSforEntireProject(Session session,
			WorkspaceFullInfo workspaceFullInfo, IProject projectToShare) {
		// The incldo rules are set for every folder on the way before the include runs on the
		// project path.
		String accWSRelativeProjectPath = getAccWSRelativeProjectPathAndSetChildIncldoRules(
				session, workspaceFullInfo, projectToShare);
		IncludeCommand includeCommand = IncludeCommandBuilder.getInstance().newCommand();
		includeCommand.setElements(new String[] { accWSRelativeProjectPath });
		includeCommand.setStream(workspaceFullInfo.getTreeName());
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);

		try {
			context.exec(new NullProgressMonitor(), includeCommand, new IncludeResultConsumerAdaptor());
		} catch (Exception e) {
			EclipsePlugin.logError(e);
		}
	}

	/**
	 * Strips as many leading segments from the project location as the workspace path has, then
	 * sets an incldo rule on each cumulative path. Example on Unix: workspace "/data/ws" and
	 * project "/data/ws/apps/web" give rules on "\.\apps" and "\.\apps/web", and that last path is
	 * returned. Only the segment count is used, so the project must lie inside the workspace
	 * directory; a project at the workspace root sets no rules and returns "\.\".
	 */
	private static String getAccWSRelativeProjectPathAndSetChildIncldoRules(Session session,
			WorkspaceFullInfo workspaceFullInfo, IProject projectToShare) {
		String workspaceDirectoryPath = workspaceFullInfo.getPath().getAbsolutePath();
		IPath iWorkspaceDirectoryPath = new org.eclipse.core.runtime.Path(workspaceDirectoryPath);
		IPath workspaceRelativeIPath = projectToShare.getLocation().removeFirstSegments(iWorkspaceDirectoryPath.segmentCount());
		String[] workspaceRelativeIPathSegments = workspaceRelativeIPath.segments();
		String workspaceRelativeProjectStringPath = "";
		for (String segment : workspaceRelativeIPathSegments) {
			// Segments are joined with the platform separator, while the prefix keeps backslashes.
			workspaceRelativeProjectStringPath = workspaceRelativeProjectStringPath
					+ (workspaceRelativeProjectStringPath.equals("") ? "" : File.separatorChar) + segment;
			setInclDoRule(session, workspaceFullInfo, WS_ROOT_FOLDER_RELATIVE_PATH + workspaceRelativeProjectStringPath);
		}
		return (WS_ROOT_FOLDER_RELATIVE_PATH + workspaceRelativeProjectStringPath);
	}

	/**
	 * Replaces the map that populateWorkspaces checks before consulting the by-depot cache.
	 */
	public void setCachedWorkspaces(Map<Session, WorkspaceModel> cachedWorkspaces) {
		this.cachedWorkspaces = cachedWorkspaces;
	}

	public Map<Session, WorkspaceModel> getCachedWorkspaces() {
		return cachedWorkspaces;
	}

	/**
	 * Depth-first search over child elements using equals, returning at the first match. The root
	 * itself is never matched; only its descendants are. Example: root > a > b finds b after
	 * recursing into a.
	 */
	public static boolean isUnderRootElement(
			AbstractTreeViewerElement rootElement,
			AbstractTreeViewerElement element) {
		for (Object o : rootElement.getChildrenElements()) {
			AbstractTreeViewerElement el = (AbstractTreeViewerElement) o;
			if (el.equals(element)) {
				return true;
			} else {
				boolean result = isUnderRootElement(el, element);
				if (result) {
					return true;
				}
			}
		}
		return false;
	}

	public Map<String, WorkspaceModel> getCachedWorkspacesByDepot() {
		return cachedWorkspacesByDepot;
	}

	public void setCachedWorkspacesByDepot(
			Map<String, WorkspaceModel> cachedWorkspacesByDepot) {
		this.cachedWorkspacesByDepot = cachedWorkspacesByDepot;
	}

	/**
	 * Runs cat on the given element of the depot, with a version built from the depot name,
	 * writing into a temporary file, and parses that file as a project description. Returns null
	 * on a non-zero exit, an IO failure or an unreadable description. The temp file is removed
	 * only when the JVM exits.
	 */
	public static IProjectDescription tryToGetProjectFileFromStream(
			Session session, String fullPathToProjectFile, String depotName) {
		IProjectDescription pd = null;
		CatCommand command = CatCommandBuilder.getInstance().newCommand();
		command.setDepot(depotName);
		command.setVersion(new Version(depotName));
		command.setElement(fullPathToProjectFile);

		try {
			File tmpFile = File.createTempFile("cat", "tmp");
			tmpFile.deleteOnExit();
			OutputStream fileWriter = new FileOutputStream(tmpFile);
			int exitCode;
			try {
				command.setOutputWriter(fileWriter);

				NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext
						.getInstance(session);
				exitCode = context.exec(null, command,
						new ErrorConsumerAdapter() {
						});
			} finally {
				fileWriter.close();
			}
			if (exitCode == 0) {
				try {
					pd = ResourcesPlugin.getWorkspace()
							.loadProjectDescription(
									new Path(tmpFile.getAbsolutePath()));
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pd;
	}

	/**
	 * Reads the lastSavedWspacePath preference through getpref on the context for an empty key.
	 * Any failure is swallowed, so null means either no value or an error. If several preferences
	 * arrive, the last one wins.
	 */
	public static String getLastSavedWspacePath() {
		log.info("in side getLastSaveWspacePath..................");
		final String[] lastSavedWspacePath = new String[1];

		GetprefCommand command = GetprefCommandBuilder.getInstance()
				.newCommand();
		NewCommonCommandExecutorContext ctx = null;
		try {
			ctx = NewCommonCommandExecutorContext.getInstance("");
			ctx.exec(new NullProgressMonitor(), command,
					new GetprefResultConsumerAdapter() {
						@Override
						public void consumePreference(MivaRexPreference mivaRexPreference) {
							lastSavedWspacePath[0] = mivaRexPreference.getLastSavedWspacePath();
						}
					});
		} catch (Exception e) {
		}
		log.info("in side lastSavedWspacePath[0].................." + lastSavedWspacePath[0]);
		return lastSavedWspacePath[0];
	}

	/**
	 * Stores the value under the preference name "lastSavedWspacePath" that getLastSavedWspacePath
	 * reads back; failures are ignored.
	 */
	public static void setLastSavedWspacePath(String lastSavedWspacePath) {
		SetprefCommand command = SetprefBuilder.getInstance().newCommand();
		command.setPreferenceName("lastSavedWspacePath");
		command.setPreferenceValue(lastSavedWspacePath);
		NewCommonCommandExecutorContext ctx = null;
		try {
			ctx = NewCommonCommandExecutorContext.getInstance("");
			ctx.exec(new NullProgressMonitor(), command,
					new SetprefResultConsumerAdapter());
		} catch (Exception e) {
		}

	}

	/**
	 * Checks the name first, then compares the location with every project's location ignoring
	 * case. Each hit shows its own error and returns true, so at most one message appears.
	 */
	public static boolean isPrjNameOrPrjLocationUsed(String prjName,
			String prjLocation) {

		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(prjName);
		if (project.exists()) {
			String errorMessage = EclipsePlugin.getString(
					Messages.PROJECT_NAME_ALREADY_EXIST,
					new String[] { prjName });
			MessageHandler.showErrorMessage(errorMessage);
			return true;
		}

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		for (IProject p : projects) {
			if (ResourceUtilities.equalsIgnoreCase(p.getLocation(),
					new Path(prjLocation))) {
				MessageHandler
						.showErrorMessage(Messages.PROJECTS_LOCATION_ALREADY_USED);
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the rule set on the workspace root path of the workspace's stream. The session's
	 * context is used when there is one, otherwise one built from the workspace info. Command
	 * errors are not shown and exceptions are only printed.
	 */
	public static void clearInclDoRuleOnWSRootFolder(Session currentSession,
			WorkspaceFullInfo workspaceFullInfo) {
		NewCommonCommandExecutorContext context = null;
		if (currentSession != null) {
			context = NewCommonCommandExecutorContext
					.getInstance(currentSession);
		} else {
			context = NewCommonCommandExecutorContext
					.getInstance(workspaceFullInfo);
		}
		ClearCommand clearCommand = ClearCommandBuilder.getInstance()
				.newCommand();
		clearCommand.setStream(workspaceFullInfo.getTreeName());
		clearCommand
				.setExistingRuleToBeCleared(WS_ROOT_FOLDER_RELATIVE_PATH);

		try {
			context.exec(new NullProgressMonitor(), clearCommand,
					new ErrorConsumer.SilentErrorConsumer());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets an incldo rule for the given folder path on the workspace's stream. The context is
	 * chosen as in clearInclDoRuleOnWSRootFolder; errors are silent and exceptions are logged.
	 */
	public static void setInclDoRule(Session currentSession,
			WorkspaceFullInfo workspaceFullInfo, String folderRelativePath) {
		NewCommonCommandExecutorContext context = null;
		if (currentSession != null) {
			context = NewCommonCommandExecutorContext
					.getInstance(currentSession);
		} else {
			context = NewCommonCommandExecutorContext
					.getInstance(workspaceFullInfo);
		}
		IncldoCommand incldoCommand = IncldoCommandBuilder.getInstance()
				.newCommand();
		incldoCommand.setStream(workspaceFullInfo.getTreeName());
		incldoCommand
				.setDirectoryElement(folderRelativePath);

		try {
			context.exec(new NullProgressMonitor(), incldoCommand,
					new ErrorConsumer.SilentErrorConsumer());
		} catch (Exception e) {
			EclipsePlugin.logError(e);
		}
	}

	/**
	 * Lists only the rules defined on the workspace's own stream or workspace and collects every
	 * list the consumer receives into one. Exceptions from exec are not caught here. The result is
	 * empty when no rules arrive.
	 */
	public static List<RuleElement> getInclExclDORulesListInMivaRexWorkSpace(
			WorkspaceFullInfo wInformation) {
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext
				.getInstance(wInformation, false);
		LsrulesCommand lsrulesCommand = LsrulesCommandBuilder.getInstance()
				.newCommand();
		lsrulesCommand.setStream(wInformation.getTreeName());
		lsrulesCommand.setDisplayRulesForStreamOrWsOnly(true);
		final List<RuleElement> listOfRulesOnInterestedAccWS = new ArrayList<RuleElement>(
				5);
		context.exec(
				new NullProgressMonitor(),
				lsrulesCommand,
				new LsrulesResultConsumerAdapter(
						new LoggingErrorConsumer()) {
					@Override
					public void consumeElement(
							List<RuleElement> receivedListOfRuleElements) {
						// The base handling still runs before the elements are copied; null lists
						// are skipped.
						super.consumeElement(receivedListOfRuleElements);
						if (receivedListOfRuleElements != null)
							listOfRulesOnInterestedAccWS
									.addAll(receivedListOfRuleElements);
					};
				});
		return listOfRulesOnInterestedAccWS;
	}

	/**
	 * Includes promoted resources whose current sync status contains elementStatus. When a
	 * matching folder is among them, the locations of matching resources below it are dropped, so
	 * the folder's include covers them. Example: matching folder src and file src/A.java give no
	 * separate entry for A.java.
	 */
	public static void includeElementsAfterAction(PromoteAction promoteAction,
			Session session, WorkspaceFullInfo workspaceFullInfo,
			ElementStatus elementStatus) {
		// When the action has an added list, modified resources are appended to that same list
		// object.
		List<StatusData> promotedStatuses = promoteAction
				.getChosenAddResources() != null ? promoteAction
				.getChosenAddResources() : new ArrayList<StatusData>();
		if (null != promoteAction.getChosenModifiedResources()) {
			promotedStatuses.addAll(promoteAction.getChosenModifiedResources());
		}

		List<String> elementsLocations = new ArrayList<String>();
		List<StatusData> elementsToInclude = new ArrayList<StatusData>();
		List<StatusData> dirsToInclude = new ArrayList<StatusData>();

		for (StatusData status : promotedStatuses) {
			// Status is read again from the resource manager, so the check uses the latest sync
			// info, not the state the action held.
			status = ResourcesManager.getInstance().getResourceStatus(
					status.getResource());
			if (status.getElementSyncInfo() != null
					&& status.getElementSyncInfo().getStatuses()
							.contains(elementStatus)) {
				elementsToInclude.add(status);
				elementsLocations.add(status.getElementSyncInfo()
						.getLocation());
				if (status.getResource() instanceof IContainer) {
					dirsToInclude.add(status);
				}
			}
		}

		for (StatusData dirStat : dirsToInclude) {
			for (StatusData res : elementsToInclude) {
				IPath dirFullPath = dirStat.getResource().getFullPath();
				IPath resFullPath = res.getResource().getFullPath();
				if (dirFullPath == resFullPath) {
					continue;
				}
				if (dirFullPath.isPrefixOf(resFullPath)) {
					// List.remove drops only the first equal location string.
					elementsLocations.remove(res.getElementSyncInfo()
							.getLocation());
				}
			}
		}

		// No include runs when nothing is left.
		if (elementsLocations.size() == 0) {
			return;
		}

		// including elements
		includeElements(session, workspaceFullInfo, elementsLocations);
	}

	/**
	 * Includes the given locations on the workspace's stream through the session's context;
	 * failures are logged.
	 */
	public static void includeElements(Session session,
			WorkspaceFullInfo workspaceFullInfo, List<String> elements) {

		IncludeCommand includeCommand = IncludeCommandBuilder.getInstance()
				.newCommand();
		includeCommand.setElements(elements.toArray(new String[elements.size()]));
		includeCommand.setStream(workspaceFullInfo.getTreeName());

		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext
				.getInstance(session);
		try {
			context.exec(new NullProgressMonitor(), includeCommand, new IncludeResultConsumerAdaptor());
		} catch (Exception e) {
			EclipsePlugin.logError(e);
		}
	}

	/**
	 * Same layout as populateRepositoryTree, but only for the first depot whose name equals
	 * strdepName ignoring case. It always starts that depot with a new element list. Returns an
	 * empty list when no depot matches.
	 */
	public static List<IStubElement> populateCustomRepositoryTree(
			Session session, RepositoryModel repository, boolean onlyStreams,
			String strdepName) {
		CacheManager cacheMgr = CacheManager.getInstance();
		List<IStubElement> treeDepots = new ArrayList<IStubElement>();
		List<DepotElement> depots = cacheMgr.getDepots(session);
		for (DepotElement depot : depots) {
			if (!depot.getName().equalsIgnoreCase(strdepName)) {
				continue;
			}
			DepotsModel d = new DepotsModel(depot.getName(), repository);
			d.setMivarexObject(depot);
			StreamModel rootStreams = new StreamModel(Messages.STREAMS_LABEL,
					d, true);
			d.setElements(new ArrayList<IStubElement>());
			d.getElements().add(rootStreams);
			if (!onlyStreams) {
				WorkspaceModel rootWorkspaces = new WorkspaceModel(
						Messages.WORKSPACES_LABEL, d, true);
				StreamModel rootSnapshots = new StreamModel(
						Messages.SNAPSHOTS_LABEL, d, true, true);
				d.getElements().add(rootSnapshots);
				if (d.getSecondElements() == null) {
					d.setSecondElements(new ArrayList<IStubElement>(1));
				}
				d.getSecondElements().add(rootWorkspaces);
			}
			treeDepots.add(d);
			break;
		}
		return treeDepots;
	}

}
