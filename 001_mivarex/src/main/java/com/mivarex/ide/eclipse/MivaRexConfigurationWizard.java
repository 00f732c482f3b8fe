/*
 * Runs the Eclipse Team "share project" wizard for the MivaRex provider. The init methods call
 * preparingProjects, which sorts the selected projects into a share list and an export list. A
 * project goes to the share list when it has a login session and a valid workspace, and its
 * session details are cached by project name. Export pages are added only when exactly one project
 * is to be exported and none are shared. getStartingPage and canFinish gate those pages through
 * the tryToLogin, canFinish and successfulInitilisation flags. performFinish checks the default
 * session, then sharingProcedure either runs shareExportedProject or, for each share project,
 * resolves its session, maps the provider and adds or promotes its elements.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.add.AddCommand;
import com.mivarex.commons.commands.add.AddCommandBuilder;
import com.mivarex.commons.commands.add.AddResultConsumerAdaptor;
import com.mivarex.commons.commands.files.FilesCommand;
import com.mivarex.commons.commands.files.FilesCommandBuilder;
import com.mivarex.commons.commands.files.FilesResultConsumerAdapter;
import com.mivarex.commons.commands.info.InfoCommandResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.RuleElement;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.actions.PromoteAction;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutAsMultipleSelectionPage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutAsSingleSelectionPage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutCreateWorkspacePage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutMainPage;
import com.mivarex.ide.eclipse.checkout.pages.StubPage;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.internal.ui.TeamUIMessages;
import org.eclipse.team.internal.ui.TeamUIPlugin;
import org.eclipse.team.internal.ui.wizards.ConfigurationWizardElement;
import org.eclipse.team.ui.IConfigurationWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IIdentifier;
import org.eclipse.ui.model.AdaptableList;

/**
 * Wizard used to configure MivaRex information to a project and/or export a
 * project.
 */
public class MivaRexConfigurationWizard extends Wizard implements IConfigurationWizard {
	
	/**
	 * The logger is keyed by Class.toString(), so the name carries the "class " prefix followed by
	 * the fully qualified name.
	 */
	private static Logger log = EclipsePlugin.getLogManager().getLogger(MivaRexConfigurationWizard.class.toString());

	/**
	 * These names match the Team UI "configurationWizards" extension point. getAvailableWizards,
	 * createWizardElement and initializeWizard use them to build the wizard list on the stub page.
	 */
	protected static final String PT_CONFIGURATION = "configurationWizards"; //$NON-NLS-1$
	protected static final String TAG_WIZARD = "wizard"; //$NON-NLS-1$
	protected static final String TAG_DESCRIPTION = "description"; //$NON-NLS-1$
	protected static final String ATT_NAME = "name"; //$NON-NLS-1$
	protected static final String ATT_CLASS = "class"; //$NON-NLS-1$
	protected static final String ATT_ICON = "icon"; //$NON-NLS-1$
	protected static final String ATT_ID = "id"; //$NON-NLS-1$

	/**
	 * This is the name given to the StubPage in addPages. getStartingPage returns this page once a
	 * re-login turns the export project into one that can be shared.
	 */
	protected static final String ECLIPSE_MAIN_PAGE = "configurePage1";
	/**
	 * Stays null until one of the init methods runs. Both init methods return early when it is
	 * already set, so the project lists are prepared only once per wizard, apart from the rebuild
	 * in getStartingPage.
	 */
	protected IProject[] projects = null;
	/**
	 * Filled by preparingProjects for each project it puts on the share list. sharingProcedure
	 * uses a cached entry instead of resolving the session again. Two projects with the same name
	 * would share one entry, and the later one wins.
	 */
	private Map<String, ProjectSessionDetails> projectSessionDetails = new HashMap<String, ProjectSessionDetails>();

	/**
	 * Both lists are replaced with fresh lists and refilled when getStartingPage re-runs
	 * preparingProjects after a successful re-login.
	 */
	private List<IProject> projectsToShare = new ArrayList<IProject>();
	private List<IProject> projectsToExport = new ArrayList<IProject>();

	/**
	 * Indicate if this is successfully initialise
	 */
	private boolean successfulInitilisation = true;

	/**
	 * List of failed server sessions upon try to re-login
	 */
	private final HashSet<Session> ignoredServerSessionsSet = new HashSet<Session>();

	/**
	 * This flag only matters in the single-export case, where canFinish returns it directly. It
	 * becomes true in getStartingPage when a re-login turns the export project into a shared one,
	 * or when some other class calls setCanFinish.
	 */
	private boolean canFinish = false;

	/**
	 * Marks that getStartingPage has already had its first call. On a later call, a live session
	 * can then reclassify the projects.
	 */
	private boolean tryToLogin = false;

	/**
	 * Constructor for MivaRexConfigurationWizard
	 */
	public MivaRexConfigurationWizard() {
		setWindowTitle(Messages.SHARE_PROJECT_WIZARD);
		tryToLogin = false;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// checkIfSessionIsAlive may prompt for a login and updates successfulInitilisation as a
		// side effect. Returning true with no session and nothing to share closes the wizard
		// without doing any work.
		log.debug("Started");
		Session session = checkIfSessionIsAlive();
		if (session == null && projectsToShare.size() <= 0) {
			// don't go anywhere further
			log.debug("Ended");
			return true;
		}

		// Go to appropriate procedure according to currently available data
		log.debug("Ended, calling sharingProcedure");
		return sharingProcedure();
	}

	@Override
	public boolean performCancel() {
		// Always returns true, so Cancel closes the wizard no matter what the superclass decides.
		super.performCancel();
		return true;
	}

	/**
	 * Special sub procedure for exported project
	 * 
	 * @return true if share successful
	 */
	private boolean shareExportedProject() {
		log.debug("Going down export path...");
		boolean exportRequestAccepted = true;
		// Uses a one-element array because the anonymous runnable can only write through an
		// effectively final reference. The flag reports whether createNewWorkspace succeeded.
		final boolean mivaRexWSWasCreated[] = new boolean[1];
		CheckoutMainPage checkoutMainPage = (CheckoutMainPage)getPage("checkout_main_page");
		ServersData.Server defaultServer = LoginSessionManager.getInstance().getDefaultServer();

		// Without a default server, use the session of the server selected on the main page.
		final Session session = defaultServer != null ? defaultServer.getSession() : MivaRexCheckoutWizardHelper
				.getSessionForSelectedServer(checkoutMainPage.getServersCombo());
		// The work runs inside the ProgressMonitorDialog below. The content option is set on the
		// shared SelectedInformationForCreating instance before createNewWorkspace is called with
		// this wizard.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(final IProgressMonitor monitor) throws InterruptedException {
				monitor.beginTask("Creating new workspace ...", 100);
				monitor.worked(5);
				SelectedInformationForCreating.getInstance().setWSContentOptionTheSameAsBasis(true);
				mivaRexWSWasCreated[0] = MivaRexCheckoutWizardHelper.createNewWorkspace(monitor, session,
						MivaRexConfigurationWizard.this, false);
				monitor.worked(20);
			}
		};

		// This path is only reached when exactly one project is waiting for export, so index 0 is
		// that project.
		IProject project = projectsToExport.get(0);
		log.debug(new StringBuilder(" project :").append(project).append(" | Name :").append(project.getName())
				.toString());

		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			// run(true, true, ...) forks the work off the UI thread and allows cancelling. Any
			// return code other than OK abandons the export and returns false.
			dialog.run(true, true, runnable);
			if (dialog.getReturnCode() != IDialogConstants.OK_ID) {
				return false;
			}

			// Nothing is mapped or promoted if the helper reports that no workspace was created.
			if (!mivaRexWSWasCreated[0]) {
				return false;
			}

			// Exporting makes a new workspace in mivarex so need to clear this
			// data so that the correct stuff can be
			// recalculated later on.
			MivaRexCheckoutWizardHelper.getInstance().setCachedWorkspaces(new HashMap<>());
			MivaRexCheckoutWizardHelper.getInstance().setCachedWorkspacesByDepot(new HashMap<>());
			try {
				// If mapping throws TeamException, the decorator refresh is skipped. The method
				// still goes on to the promote step below.
				RepositoryProvider.map(project, "com.mivarex.ide.eclipse.MivaRexProvider");
				log.debug(" before update  ");
				WorkspaceInfoManager.getInstance().updateWorkspaceInformation(project);
				log.debug(" after ");
			} catch (TeamException e) {
				exportRequestAccepted = false;
			}
			if (exportRequestAccepted) {
				MivaRexElementDecorator aDecorator = MivaRexElementDecorator.getMivaRexElementDecorator();
				if (aDecorator != null) {
					aDecorator.refresh(new IResource[] { project });
				}
			}

		} catch (Exception e) {
			// Any other failure, including one from the dialog, prints the stack trace and returns
			// false before the promote step.
			e.printStackTrace();
			return false;
		}

		// trying to promote project

		log.debug(new StringBuilder("Promote action...").append(project.getName()).toString());
		// The promote action selects everything in the project by default. It runs through
		// Display.syncExec because it drives SWT UI, and the method returns true whatever the
		// promote does.
		final PromoteAction promote = new PromoteAction(Messages.PROMOTE);
		promote.addToSelectedResources(project);
		promote.setProjects(project);
		promote.setSelectAllByDefault(true);
		Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				promote.run();
			}
		});
		log.debug("Promote action.. return true.");
		return true;
	}

	/**
	 * Method returns wspace info for both the session to be used and the
	 * workspace to be used.
	 * 
	 * @param projectToShare
	 * @param psd
	 * @return true if a usable session and workspace were found
	 */
	private boolean getProjectSessionAndWS(IProject projectToShare, final ProjectSessionDetails psd) {
		// Finds the stored session that owns a workspace containing the project's file-system
		// path. The result can be null.
		Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(
				projectToShare.getLocation().toOSString());
		// Sessions already known to fail are skipped at once. This keeps the user from being asked
		// to log in again for every project on the same server.
		if (ignoredServerSessionsSet.contains(session)) {
			log.debug("Skipping project, session is not valid.");
			return false;
		}
		// See if we can successfully run a wspace info command.
		try {
			// A null path asks for session-level information. The callback stores it in slot 0,
			// and the slot stays null if the command fails or gives no result.
			WorkspaceInformationOperations.getWorkspaceInformation(session, null,
					new InfoCommandResultConsumerAdapter() {
						public void consumeResult(WorkspaceFullInfo workspaceInfo) {
							psd.getWsInfo()[0] = workspaceInfo;
						}
					});
		} catch (ServerConnectionFailedException e) {
			// On a connection failure, the error is shown and every MivaRex project is disabled.
			// Execution then continues with slot 0 still null, which leads into the re-login
			// branch.
			MessageHandler.showErrorMessageSynchroniously(e.getMessage());
			IProject[] projects = ResourcesManager.getAllProjectsUnderMivaRex();
			ResourcesManager.getInstance().disableProjects(projects, new NullProgressMonitor(), true);
		} catch (NotInWorkspaceException e) {
		} catch (NotInSystemPathException e) {
		}
		Session ignoredCandidate = null;
		// See if we can successfully login to server with session, if so we can
		// continue.
		if (session == null || psd.getWsInfo()[0] == null || "(not logged in)".equals(psd.getWsInfo()[0].getUserName())) {
			// A re-login is tried only when a session object exists. The server string is built as
			// host ":" port, so host srv and port 5050 give "srv:5050". The old session is kept as
			// the candidate to ignore.
			if (session != null) {
				String serverInfo = new StringBuilder(String.valueOf(session.getHost())).append(":").append(
						session.getPort()).toString();
				ignoredCandidate = session;
				session = MivaRexCheckoutWizardHelper.loginToGetSessionForServer(serverInfo, session.getUserID(), false);
			}
		}
		// Found a session problem, ignore this
		if (session == null) {
			// The candidate stays null when no session was found at all, so null is what gets
			// added to the ignore set.
			log.debug("Skipping project, session is not active, adding to inactive list.");
			ignoredServerSessionsSet.add(ignoredCandidate);
			return false;
		}
		// See if we can successfully run a wspace info command.
		try {
			// The second query passes the project location. Its result in slot 1 is the workspace
			// information that shareProject uses.
			WorkspaceInformationOperations.getWorkspaceInformation(session, projectToShare.getLocation().toOSString(),
					new InfoCommandResultConsumerAdapter() {
						public void consumeResult(WorkspaceFullInfo workspaceInfo) {
							psd.getWsInfo()[1] = workspaceInfo;
						}
					});
		} catch (ServerConnectionFailedException e) {
			MessageHandler.showErrorMessageSynchroniously(e.getMessage());
			IProject[] projects = ResourcesManager.getAllProjectsUnderMivaRex();
			ResourcesManager.getInstance().disableProjects(projects, new NullProgressMonitor(), true);
		} catch (NotInWorkspaceException e) {
		} catch (NotInSystemPathException e) {
		}

		// A missing result or the "(not logged in)" user name rejects the project and marks the
		// original session as ignored.
		if (psd.getWsInfo()[1] == null || "(not logged in)".equals(psd.getWsInfo()[1].getUserName())) {
			log.debug("Skipping project, no wspace info of not logged in.");
			ignoredServerSessionsSet.add(ignoredCandidate);
			return false;
		}
		// The session is stored only on success, and it may be the newly logged-in one rather than
		// the stored one.
		psd.setSession(session);
		return true;
	}

	/**
	 * Method refreshes the file decorators for a project under mivarex working
	 * directory.
	 * 
	 * @param projectToShare
	 * @return true if refresh was successful.
	 */
	private boolean refreshAllForProject(IProject projectToShare) {
		String errorMessage = "";
		try {
			// map the project to the MivaRex repository provider
			RepositoryProvider.map(projectToShare, "com.mivarex.ide.eclipse.MivaRexProvider");
			MivaRexElementDecorator aDecorator = MivaRexElementDecorator.getMivaRexElementDecorator();
			if (aDecorator != null) {
				aDecorator.refreshAll();
			}
		} catch (TeamException e) {
			// For a project on the export list, a mapping failure is swallowed and the method
			// still returns true. For other projects, error and summary messages are shown and
			// sharing stops.
			if (!projectsToExport.contains(projectToShare)) {
				errorMessage = EclipsePlugin.getString(Messages.MIVAREX_MAPPING_ERROR,
						new String[] { projectToShare.getName() });
				// Unable to map the project to the MivaRex Repository Provider.
				MessageHandler.showErrorMessage(errorMessage);
				MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG,
						new String[] { errorMessage }));
				return false;
			}
		}
		return true;
	}

	/**
	 * Method adds a project's elements and include rules to its MivaRex
	 * workspace.
	 * 
	 * @param projectToShare
	 * @param psd
	 * @return true if successfully shared.
	 */
	private boolean shareProject(IProject projectToShare, ProjectSessionDetails psd) {
		// The rules come from the project's workspace information (slot 1), not from the
		// session-level slot.
		List<RuleElement> listOfExistingRulesInPrjsAccWS = MivaRexCheckoutWizardHelper
				.getInclExclDORulesListInMivaRexWorkSpace(psd.getWsInfo()[1]);
		if (listOfExistingRulesInPrjsAccWS == null || listOfExistingRulesInPrjsAccWS.size() == 0) {
			log.debug("No existing rules, so no need to add/promote project.");
		}
		List<StatusData> statuses = new ArrayList<StatusData>();
		String elements = projectToShare.getLocation().toOSString();
		log.debug(new StringBuilder("Checking status in wspace:").append(psd.getWsInfo()[1]).toString());
		log.debug(new StringBuilder("Checking status for project:").append(elements).toString());
		// Asks for the status of the project root folder only. The subscriber fills statuses with
		// what it finds.
		StatusCommand cmd = StatusCommandBuilder.getInstance().newCommand().forElements(new String[] { elements });
		// Find out the status of the stuff.
		int cmdResult = MivaRexTeamSubscriber.getInstance().findElementStatusUsingCommand(cmd, psd.getWsInfo()[1],
				statuses, new NullProgressMonitor(), false);
		log.info(new StringBuilder("MivaRex Configuration Wizard status result:").append(cmdResult).append(" statuses:")
				.append(statuses).toString());
		log.debug(new StringBuilder("status result:").append(cmdResult).append(" statuses:").append(statuses).toString());

		// if root folder of the project is excluded or external, or the
		// workspace contains excluded elements, the project needs handling.

		StatusData statusDataForPrjRootFolder = null;
		// The root status is used only when exactly one status came back. Otherwise it is null,
		// and the whole add-or-promote block below is skipped.
		statusDataForPrjRootFolder = statuses.size() == 1 ? statuses.get(0) : null;
		// Runs a files query for excluded elements over the whole workspace. The collected
		// statuses are thrown away, and only the boolean is kept.
		boolean containsExcluded = checkForExcludedStatuses(psd.getSession(), psd.getWsInfo()[1], projectToShare,
				new ArrayList<StatusData>());
		boolean hasRootPrjIncldoRule = hasRootPrjIncldoRule(listOfExistingRulesInPrjsAccWS);
		if (statusDataForPrjRootFolder != null
				&& (statusDataForPrjRootFolder.isInStatus(ElementStatus.EXCLUDED)
						|| statusDataForPrjRootFolder.isInStatus(ElementStatus.EXTERNAL) || containsExcluded || hasRootPrjIncldoRule)) {
			log.debug("Share promote action...");

			// The action is built with an explicit session and workspace. It is never run here; it
			// only serves as the source of chosen resources and the target for
			// includeElementsAfterAction.
			final PromoteAction promoteAction = new PromoteAction(Messages.PROMOTE, true, psd.getSession(), psd
					.getWsInfo()[1]);
			promoteAction.addToSelectedResources(projectToShare);
			promoteAction.setProjects(projectToShare);
			promoteAction.setSelectAllByDefault(true);

			// root folder is excluded or external, need to add project with
			// include rules

			if (statusDataForPrjRootFolder.isInStatus(ElementStatus.EXCLUDED)
					|| statusDataForPrjRootFolder.isInStatus(ElementStatus.EXTERNAL)) {
				// add the root folder of the project to the depot.
				int status = 0;
				// The root folder is added directly only when the action reports no chosen
				// modified or added resources. If that add is skipped, status stays 0.
				if (promoteAction.getChosenModifiedResources() == null
						&& promoteAction.getChosenAddResources() == null) {
					log.debug("Add project folder...");
					final AddCommand addCommand = AddCommandBuilder.getInstance().newCommand();
					addCommand.setElementsToAdd(new String[] { projectToShare.getLocation().toOSString() })
							.showProgress().setWorkingDir(psd.getWsInfo()[1].getPath());
					NewCommonCommandExecutorContext executorForAddingRootFolderOfProj = NewCommonCommandExecutorContext
							.getInstance(psd.getSession());
					final StringBuffer consoleOutput = new StringBuffer();
					StringBuffer taskID = new StringBuffer();
					// clear the existing include-directory-only rules on the
					// workspace root folder
					MivaRexCheckoutWizardHelper.clearInclDoRuleOnWSRootFolder(psd.getSession(), psd.getWsInfo()[1]);
					// The add runs under the project's session. The callback adds one line per
					// added element to consoleOutput, and errors are shown in message dialogs. A
					// non-zero result skips the include rules.
					status = executorForAddingRootFolderOfProj.exec(new NullProgressMonitor(), Messages.ADD_TO_DEPOT,
							addCommand, new AddResultConsumerAdaptor() {
								@Override
								public void elementAdded(String output) {
									super.elementAdded(output);
									consoleOutput.append(EclipsePlugin.getString(Messages.ADDED_KEPT_ELEM,
											new String[] { new StringBuilder(String.valueOf(output)).append("\n")
													.toString() }));
								}

								public void consumeError(String errorMessage, int exitCode) {
									MessageHandler.showErrorMessage(errorMessage);
								}

								public void consumeError(String errorMessage) {
									MessageHandler.showErrorMessage(errorMessage);
								}
							}, true, taskID);
				}

				// Zero means the add succeeded or was never attempted, so in both cases include
				// rules are added for the entire project.
				if (status == 0) {

					log.debug("Add include rules for project...");
					MivaRexCheckoutWizardHelper.addIncludeRulesToAccWSforEntireProject(psd.getSession(), psd
							.getWsInfo()[1], projectToShare);
				}

				// Add include directory only rule for the root folder,
				// Even if we add include rules on every file under this root
				// folder.
				log.debug("Add include directory only rule for project...");
				// The Java literal is the workspace-root location written with backslashes. It is
				// the same form that hasRootPrjIncldoRule detects.
				MivaRexCheckoutWizardHelper.setInclDoRule(psd.getSession(), psd.getWsInfo()[1], "\\.\\");
			}
			// include the excluded elements under the project
			else if (containsExcluded || hasRootPrjIncldoRule) {
				log.debug("Add include elements under project...");
				// This branch is reached when the root is neither excluded nor external, but the
				// workspace has excluded elements or a root include-directory-only rule.
				MivaRexCheckoutWizardHelper.includeElementsAfterAction(promoteAction, psd.getSession(), psd
						.getWsInfo()[1], ElementStatus.BACKED);
			}
		}

		return true;
	}

	/**
	 * Holds the data for one project to share. Slot 0 of wsInfo is the session-level workspace
	 * information and slot 1 is the project's own workspace. preparingProjects sets both slots to
	 * the same validated entry.
	 */
	class ProjectSessionDetails {

		Session session = null;
		final WorkspaceFullInfo[] wsInfo = new WorkspaceFullInfo[2];

		protected Session getSession() {
			return session;
		}

		protected void setSession(Session session) {
			this.session = session;
		}

		protected WorkspaceFullInfo[] getWsInfo() {
			return wsInfo;
		}

	}

	/**
	 * Main procedure for sharing
	 * 
	 * @return true is successful
	 */
	private boolean sharingProcedure() {
		boolean sharingRequestAccepted = true;

		// The export flow runs only after getStartingPage or some other caller has set canFinish,
		// with exactly one export project and none to share.
		if (canFinish && projectsToExport.size() == 1 && projectsToShare.size() == 0) {
			return shareExportedProject();
		}

		// Handle Shared Projects
		if (projectsToShare.size() > 0) {
			log.debug("Going down sharing path...");
			for (IProject projectToShare : projectsToShare) {
				ProjectSessionDetails psd = new ProjectSessionDetails();
				// Projects classified by preparingProjects reuse their cached session. The rest go
				// through getProjectSessionAndWS and are skipped if that fails.
				if (projectSessionDetails.containsKey(projectToShare.getName())) {
					psd = projectSessionDetails.get(projectToShare.getName());

				} else if (!getProjectSessionAndWS(projectToShare, psd)) {
					log.debug("Cannot resolve project. Skip the project, bad or no session and ws details.");
					continue;
				}
				// successfully got stuff for project, continue with adding.
				// first get MivaRex to refresh the stuff...
				if (!refreshAllForProject(projectToShare)) {
					log.debug("refreshAllForProject failed, rejecting sharing request.");
					sharingRequestAccepted = false;
					break;
				}
				// if everything ok, then add/promote.
				sharingRequestAccepted = shareProject(projectToShare, psd);
			}

			if (sharingRequestAccepted) {
				log.debug("Sharing, refresh icons");
				ResourcesManager.getInstance().refreshAllDecoratorIcons();
			}
		}

		// Handle projects that need to be exported.
		if (projectsToExport.size() > 0) {
			// When export projects remain, each gets a line with a tab, its name and its location
			// in brackets, for example "\tdemo (C:\ws\demo)". The list is shown as an error asking
			// for one-by-one export.
			StringBuffer b = new StringBuffer().append("\n");
			for (IProject p : projectsToExport) {
				b.append(new StringBuilder("\t").append(p.getName()).toString()).append(" (").append(p.getLocation())
						.append(")").append("\n");
			}
			b.append("\n");
			String message = EclipsePlugin.getString(Messages.PROJECT_TO_EXPORT_ONE_BY_ONE,
					new String[] { b.toString() });
			MessageHandler.showErrorMessage(message);
		}
		log.debug("Sharing completed.");

		return sharingRequestAccepted;
	}

	/**
	 * True when the list has a directory rule of kind "incldo" at the workspace root, in backslash
	 * or slash form. A null list or null entries give false.
	 */
	private boolean hasRootPrjIncldoRule(List<RuleElement> listOfExistingRulesInPrjsAccWS) {
		if (listOfExistingRulesInPrjsAccWS == null) {
			return false;
		}
		for (RuleElement rule : listOfExistingRulesInPrjsAccWS) {
			if (rule
					!= null && rule.getDir()
					&& "incldo".equals(rule.getKind())
					&& ("\\.\\".equals(rule.getLocation()) || "/./".equals(rule.getLocation()))) {
				return true;
			}
		}
		return false;
	}

	/*
	 * @see IConfigurationWizard#init(IWorkbench, IProject)
	 */
	public void init(IWorkbench workbench, IProject project) {
		// Returns early on a second call, so the first project set wins.
		if (projects != null) {
			// already initialised
			return;
		}
		projects = new IProject[] { project };
		preparingProjects();
	}

	public void init(IWorkbench workbench, IProject[] projects) {
		if (this.projects != null) {
			return;
		}
		this.projects = projects;
		preparingProjects();
	}

	/**
	 * Validate the workspace information for the project
	 * 
	 * @param project
	 * @param wsInfo
	 * @return true if everything fine
	 */
	private static boolean validateWorkspaceInformation(IProject project, List<WorkspaceFullInfo> wsInfo) {
		// Returns true only when validation completes without throwing. A connection failure shows
		// the error and returns false, and a project outside any workspace returns false quietly.
		try {
			WorkspaceInfoManager.getInstance().validateWorkspaceinformation(project, new NullProgressMonitor(), false,
					wsInfo);
			return true;
		} catch (ServerConnectionFailedException e) {
			MessageHandler.showErrorMessage(e.getMessage());
		} catch (NotInWorkspaceException e) {
			return false;
		}
		return false;

	}

	/**
	 * Collect the projects to export and share.
	 */
	private void preparingProjects() {
		// lets get the session manager to load in the default sessions.
		LoginSessionManager.getInstance().loadLoginSessions();

		// to check if and what projects we have to move to mivarex work folder
		for (IProject project : projects) {
			// Sessions are looked up first by the project path, after loading the stored login
			// sessions.
			Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(
					project.getLocation().toOSString());
			log.debug(new StringBuilder("session...").append(session).toString());
			log.debug(new StringBuilder("project.getLocation().toOSString()...").append(
					project.getLocation().toOSString()).toString());

			// Validation fills this list, and index 0 is used as the project's workspace
			// information.
			List<WorkspaceFullInfo> wInformation = new ArrayList<WorkspaceFullInfo>();
			boolean validWorkspace = false;
			if (session == null) {
				// find out if the project is tracked by an existing workspace
				// and use that to find a login session.
				validWorkspace = validateWorkspaceInformation(project, wInformation);
				if (validWorkspace) {
					// When no session matched the path, the validated workspace is used to find
					// one. If that also fails, the project is put on the export list.
					session = LoginSessionManager.getInstance().findTokenByWorkSpace(wInformation.get(0));
					if (session == null) {
						log.error("Couldn't validate workspace and get session information.");
					}
				} else {
					log.info("Not a valid workspace.");
				}
			}

			if (session == null) {
				// add to projects for export
				log.debug(new StringBuilder("Session is null, add project to export. project:").append(project)
						.toString());
				projectsToExport.add(project);
				log.debug(" end of the preparingProjects method..");
			} else if (validateWorkspaceInformation(project, wInformation)) {
				log.debug("Workspace information is valid, add project to share.");
				log.debug(new StringBuilder("wInformation...").append(wInformation.get(0)).toString());
				// found a workspace, thus project should be shared
				if (WorkspaceInformationOperations.isValid(wInformation.get(0))) {
					LoginSessionManager.getInstance().joinWorkspacesWithToken(session);
				}

				projectsToShare.add(project);
				ProjectSessionDetails psd = new ProjectSessionDetails();
				psd.setSession(session);
				psd.getWsInfo()[0] = wInformation.get(0);
				psd.getWsInfo()[1] = wInformation.get(0);
				projectSessionDetails.put(project.getName(), psd);
			} else {
				log.debug("Session was valid, but no workspace, add to export.");
				// found just a session, so add to export.
				projectsToExport.add(project);
			}
		}
	}

	@Override
	public boolean canFinish() {
		// A failed login blocks Finish. For a single export project, the decision is left to the
		// canFinish flag, and any other mix of projects can finish at once.
		if (!successfulInitilisation) {
			return false;
		}
		if (projectsToExport.size() == 1 && projectsToShare.size() == 0) {
			return canFinish;
		}
		return true;
	}

	@Override
	public void addPages() {
		// Pages are added only for the single-export case. For every other case the wizard has no
		// pages and relies on performFinish.
		if (projectsToExport.size() == 1 && projectsToShare.size() == 0) {
			log.debug("Adding pages for export.");
			AdaptableList disabledWizards = new AdaptableList();
			AdaptableList wizards = getAvailableWizards(disabledWizards);
			StubPage mainPage = new StubPage(ECLIPSE_MAIN_PAGE, TeamUIMessages.ConfigureProjectWizard_configureProject,
					TeamUIPlugin.getImageDescriptor("wizban/share_wizban.png"), wizards, disabledWizards); //$NON-NLS-1$
			mainPage.setDescription(TeamUIMessages.ConfigureProjectWizard_description);
			boolean isInvoked = false;
			Class cls = null;
			// Looks up an internal Team UI class and its setProject(IProject) or
			// setProjects(IProject[]) method by reflection. If the class is missing, both lookups
			// throw inside their try blocks, setProject stays null and no invoke is made.
			try {
				cls = Class.forName("org.eclipse.team.internal.ui.wizards.ConfigureProjectWizardMainPage");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			Method setProject = null;
			try {
				setProject = cls.getDeclaredMethod("setProject", new Class[] { IProject.class });
			} catch (Exception e) {
			}

			if (setProject == null) {
				try {
					setProject = cls.getDeclaredMethod("setProjects", new Class[] { IProject[].class });
					cls.getDeclaredMethods();
				} catch (Exception e) {
				}
			} else {
				try {
					setProject.invoke(mainPage, projects[0]);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			}

			if (!isInvoked && setProject != null) {
				try {
					setProject.invoke(mainPage, (Object) projects);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			addPage(mainPage);

			// The checkout page shows only streams and is given the exported project's name and OS
			// location.
			CheckoutMainPage checkoutMainPage = new CheckoutMainPage("checkout_main_page");
			checkoutMainPage.setTitle(Messages.SHARE_PROJECT_WITH_MIVAREX);
			checkoutMainPage.setShowOnlyStreams(true);
			checkoutMainPage.setShredProjectName(projectsToExport.get(0).getName());
			checkoutMainPage.setShredProjectLocation(projectsToExport.get(0).getLocation().toOSString());
			addPage(checkoutMainPage);

			// The workspace-creation page is shown without its pick-and-choose option.
			CheckoutCreateWorkspacePage createWorkspacePage = new CheckoutCreateWorkspacePage(
					"checkout_create_workspace_page");
			createWorkspacePage.setShowPickAndChoose(false);
			addPage(createWorkspacePage);

			CheckoutAsSingleSelectionPage checkoutAsSinglePage = new CheckoutAsSingleSelectionPage(
					"checkout_as_single_selection_page");
			addPage(checkoutAsSinglePage);

			CheckoutAsMultipleSelectionPage checkoutAsMultiPage = new CheckoutAsMultipleSelectionPage(
					"checkout_as_multi_selection_page");
			addPage(checkoutAsMultiPage);
		}

	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
	 */
	public IWizardPage getStartingPage() {
		// if initialisation failed, try to login once
		if (!successfulInitilisation) {
			// Inside this block, successfulInitilisation is false, so only !tryToLogin decides.
			// The first call sets the flag and returns the checkout page for a single export
			// project, or null otherwise.
			if (successfulInitilisation || !tryToLogin) {
				tryToLogin = true;
				if (projectsToExport.size() == 1 && projectsToShare.size() == 0) {
					return getPage("checkout_main_page"); //$NON-NLS-1$
				}
				return null;
			}
		}
		if (projectsToExport.size() == 1 && projectsToShare.size() == 0) {
			if (tryToLogin) {// from above
				Session session = checkIfSessionIsAlive();
				if (session == null) {
					return null;
				} else {
					// A live session means the projects are sorted again from scratch. If any
					// project can now be shared, Finish is allowed and the stub page opens.
					projectsToShare = new ArrayList<IProject>();
					projectsToExport = new ArrayList<IProject>();
					preparingProjects();
					if (projectsToShare.size() != 0) {
						this.canFinish = true;
						return getPage(ECLIPSE_MAIN_PAGE); //$NON-NLS-1$
					}
				}
			}
			tryToLogin = true;
			return getPage("checkout_main_page"); //$NON-NLS-1$
		}
		// Returning null means there is no starting page for share-only or mixed selections.
		return null;
	}

	public IProject getProjectForExport() {
		// Throws IndexOutOfBoundsException when no project is waiting for export.
		return projectsToExport.get(0);
	}

	public boolean isCanFinish() {
		return canFinish;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	/**
	 * Reads every wizard element of the Team UI configurationWizards extension point. Wizards
	 * whose activity is disabled go into disabledWizards, the rest go into the returned list, and
	 * elements without a name are dropped.
	 */
	private static AdaptableList getAvailableWizards(AdaptableList disabledWizards) {
		AdaptableList result = new AdaptableList();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(TeamUIPlugin.ID, PT_CONFIGURATION);
		if (point == null) {
			return result;
		}
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension ext = extensions[i];
			IConfigurationElement[] elements = ext.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				if (element.getName().equals(TAG_WIZARD)) {
					ConfigurationWizardElement wizard = createWizardElement(element);
					if (wizard != null && filterItem(element)) {
						disabledWizards.add(wizard);
					} else if (wizard != null) {
						result.add(wizard);
					}
				}
			}
		}
		return result;
	}

	private static boolean filterItem(IConfigurationElement element) {
		String extensionId = element.getAttribute(ATT_ID);
		String extensionPluginId = element.getNamespaceIdentifier();
		IActivityManager activityMgr = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		// Builds the activity identifier as pluginId "/" extensionId, for example
		// "org.sample/wiz". The element is filtered out when that identifier is not enabled.
		IIdentifier id = activityMgr.getIdentifier(extensionPluginId + "/" + extensionId); //$NON-NLS-1$
		return (!id.isEnabled());
	}

	private static ConfigurationWizardElement createWizardElement(IConfigurationElement element) {
		String nameString = element.getAttribute(ATT_NAME);
		if (nameString == null) {
			// Elements without a name attribute give null and are left out of both lists.
			return null;
		}
		ConfigurationWizardElement result = new ConfigurationWizardElement(nameString);
		if (initializeWizard(result, element)) {
			return result;
		}
		return null;
	}

	private static boolean initializeWizard(ConfigurationWizardElement element, IConfigurationElement config) {
		// Set the id and description
		element.setID(config.getAttribute(ATT_ID));
		String description = ""; //$NON-NLS-1$
		IConfigurationElement[] children = config.getChildren(TAG_DESCRIPTION);
		// Uses only the first description child. With no child, the description stays the empty
		// string.
		if (children.length >= 1) {
			description = children[0].getValue();
		}
		element.setDescription(description);
		element.setConfigurationElement(config);
		// Set the icon
		String iconName = config.getAttribute(ATT_ICON);
		if (iconName != null) {
			IExtension extension = config.getDeclaringExtension();
			element.setImageDescriptor(TeamUIPlugin.getImageDescriptorFromExtension(extension, iconName));
		}
		// Rejects the element when no configuration element is stored after the setter has run.
		if (element.getConfigurationElement() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Use a try/catch method to determine if the session is alive, if not then
	 * see if it is just a password problem during which time we will re login.
	 * 
	 * @return the working session, or null if none could be obtained.
	 */
	private Session checkIfSessionIsAlive() {
		// Only the default server's session is checked. With no default server, the query runs
		// with a null session and the login branch below is taken.
		ServersData.Server defaultServer = LoginSessionManager.getInstance().getDefaultServer();
		Session session = null;
		if (defaultServer != null) {
			session = defaultServer.getSession();
		}

		final WorkspaceFullInfo[] wsInfo = new WorkspaceFullInfo[1];
		try {
			WorkspaceInformationOperations.getWorkspaceInformation(session, null,
					new InfoCommandResultConsumerAdapter() {
						public void consumeResult(WorkspaceFullInfo workspaceInfo) {
							wsInfo[0] = workspaceInfo;
						}
					});
		} catch (ServerConnectionFailedException e) {
			MessageHandler.showErrorMessageSynchroniously(e.getMessage());
			IProject[] projects = ResourcesManager.getAllProjectsUnderMivaRex();
			ResourcesManager.getInstance().disableProjects(projects, new NullProgressMonitor(), true);
		} catch (NotInWorkspaceException e) {
		} catch (NotInSystemPathException e) {
		}
		// A missing session, a missing result or the "(not logged in)" user name triggers a login.
		// With an existing session the user ID is reused; otherwise only the server string is
		// given.
		if (session == null || wsInfo[0] == null || "(not logged in)".equals(wsInfo[0].getUserName())) {
			String serverInfo = defaultServer != null ? defaultServer.getServerInfo() : null;
			if (session != null) {
				Session newerSession = MivaRexCheckoutWizardHelper.loginToGetSessionForServer(serverInfo, session
						.getUserID(), false);
				if (newerSession == null) {
					// A failed re-login adds the old session to the ignore set. A successful one
					// removes the new session from it and marks initialisation as successful.
					ignoredServerSessionsSet.add(session);
				} else {
					successfulInitilisation = true;
					ignoredServerSessionsSet.remove(newerSession);
				}
				session = newerSession;
			} else {
				session = MivaRexCheckoutWizardHelper.loginToGetSessionForServer(serverInfo, false);
				if (session != null) {
					successfulInitilisation = true;
				}
			}
		}
		if (session == null) {
			// Any path that ends without a session marks initialisation as failed, which blocks
			// canFinish and changes what getStartingPage returns.
			successfulInitilisation = false;
		}
		return session;
	}

	private boolean checkForExcludedStatuses(Session session, WorkspaceFullInfo wsInfo, final IProject project,
			final List<StatusData> statuses) {
		// A one-element array lets the anonymous consumer report back whether any excluded element
		// was seen.
		final boolean[] containExcluded = new boolean[1];
		NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(session);
		FilesCommand cmd = FilesCommandBuilder.getInstance().newCommand();
		cmd.setExcludedElement(true);
		cmd.setWSPath(wsInfo.getPath().getAbsolutePath());
		// Asks for excluded elements from the workspace root, given as a path relative to the
		// workspace directory set above.
		cmd.forElements(new String[] { ".\\" }); //$NON-NLS-1$
		executor.exec(new NullProgressMonitor(), cmd, new FilesResultConsumerAdapter() {
			public void consumeElement(ElementSyncInfo element) {
				StatusData statusData = new StatusData(element);
				// Each returned element is matched to a resource in the project before it is
				// stored. The flag is set as soon as any element carries the EXCLUDED status.
				IResource res = ResourcesManager.locateResourceForProject(statusData, project, wsInfo);
				statusData.setResource(res);
				statuses.add(statusData);
				if (statusData.getElementSyncInfo().getStatuses().contains(ElementStatus.EXCLUDED)) {
					containExcluded[0] = true;
				}
			}
		});
		// The value is read after exec returns, so it holds only what the consumer recorded by
		// then.
		return containExcluded[0];
	}
 
}
