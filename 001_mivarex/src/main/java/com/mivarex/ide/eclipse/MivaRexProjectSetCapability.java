package com.mivarex.ide.eclipse;

import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.include.IncludeCommand;
import com.mivarex.commons.commands.include.IncludeCommandBuilder;
import com.mivarex.commons.commands.include.IncludeResultConsumerAdaptor;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.update.UpdateCommand;
import com.mivarex.commons.commands.update.UpdateCommandBuilder;
import com.mivarex.commons.commands.update.UpdateResultConsumerAdapter;
import com.mivarex.ide.eclipse.actions.LoginAction;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.util.EclipseProjectUtility;
import com.mivarex.ide.eclipse.util.ResourceUtilities;
import com.mivarex.ide.eclipse.wizards.CheckoutActionWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.team.core.ProjectSetCapability;
import org.eclipse.team.core.ProjectSetSerializationContext;
import org.eclipse.team.core.TeamException;

/**
 * This class implements logic of reading of all data needed for creation of Eclipse Project
 * This includes
 * 1. accurew server hostname and port
 * 2. mivarex depot name and stream name
 * 3. mivarex workspace
 * 4. Eclipse project
 */
public class MivaRexProjectSetCapability extends ProjectSetCapability
{
    /**
     * Logger for this class.
     */
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

    /**
     * Fields of a reference string are joined by this separator. StringTokenizer treats
     * consecutive separators as one, so an empty field shifts every later field one place left,
     * and a value that itself contains ";" splits into two fields.
     */
    private static final String PROJECT_REFERENCE_TOKEN = ";";

    /**
     * Parses one reference string written by asReference and recreates the MivaRex workspace and
     * Eclipse project it describes. Fields are read in order: project name, project location,
     * depot, workspace path, server host, server port.
     */
    public static class MivaRexProjectSetLoader
    {
        private IProject project      = null;
        private String projectName    = null;

        private IPath projectLocation = null;

        private String depotName = null;
        private String mivarexServerHost = null;
        private String mivarexServerPort = null;

        private WorkspaceData workspaceData = null;
        private IPath workspaceLocation = null;
        private String workspaceName = null;
        public MivaRexProjectSetLoader(String referenceString)
        {
            // Each field is read only if present, so a shorter string leaves the trailing fields
            // null.
            StringTokenizer stringTokenizer = new StringTokenizer(referenceString, PROJECT_REFERENCE_TOKEN);

            // First part should be a project name
            if (stringTokenizer.hasMoreTokens())
            {
                try
                {
                    projectName = stringTokenizer.nextToken();
                    // Only a handle is obtained here; the project need not exist yet.
                    project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                }
                catch(Exception ex)
                {

                }
            }

            // Second part should be a project location
            if (stringTokenizer.hasMoreTokens())
            {
                projectLocation = new Path(stringTokenizer.nextToken());
            }

            // depot name
            if (stringTokenizer.hasMoreTokens())
            {
                // asReference writes the workspace basis version into this position, and it is
                // used below as both depot and basis stream.
                depotName = stringTokenizer.nextToken();
            }

            if (stringTokenizer.hasMoreTokens())
            {
                this.workspaceData = new WorkspaceData();
                // workspace path
                IPath mivarexWsPath = new Path(stringTokenizer.nextToken());
                // Example: a path C:/storage/myws gives the workspace name myws and the storage
                // path C:\storage on Windows.
                this.workspaceName = mivarexWsPath.lastSegment();
                this.workspaceLocation = mivarexWsPath;
                // Remove workspace from path to get a location
                String mivarexWsLocation = mivarexWsPath.removeLastSegments(1).toOSString();
                workspaceData.setStoragePath(mivarexWsLocation);
                workspaceData.setName(workspaceName);
            }

            if (stringTokenizer.hasMoreTokens())
                mivarexServerHost = stringTokenizer.nextToken();
            if (stringTokenizer.hasMoreTokens())
                mivarexServerPort = stringTokenizer.nextToken();
            if (stringTokenizer.hasMoreTokens())
                ;
            // workspaceData is created only when the fourth field was present.
            this.workspaceData.setHostName(mivarexServerHost);
            workspaceData.setBasisStreamName(depotName);
            workspaceData.setDepotName(depotName);
        }

        /**
         * Creates workspace and open project in it
         */
        public boolean createMivarexWS(IProgressMonitor monitor)
        {
            // Becomes true when the project lies in a subdirectory of the workspace rather than at
            // its root; then only that subtree is included.
            boolean pickAndChoose = false;

            // An existing project of the same name is closed and deleted with its contents, and a
            // fresh handle is taken before it is recreated.
            if (project.exists())
            {
                try
                {
                    project.close(monitor);
                    project.delete(true, true, monitor);
                }
                catch (CoreException e)
                {
                    e.printStackTrace();
                }
                project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            }

            WorkspaceFullInfo wsFullInfo = null;


            try {
                wsFullInfo = CheckoutActionWizard.getWorkSpaceFullInfo();
            }
            catch (ServerConnectionFailedException e) {
                MessageHandler.showErrorMessageSynchroniously(e.getMessage());

            }


            // Without workspace information there is no user name to build the workspace name
            // from, so nothing is created.
            if (wsFullInfo==null)
                return false;

            // The new workspace carries the current user's name, for example myws becomes
            // myws_user. This makes newWorkspacePath differ from the workspaceLocation read from
            // the reference.
            workspaceData.setName(workspaceData.getName() + "_" + wsFullInfo.getUserName());

            String[] pickAndChoosePaths = null;
            String newWorkspacePath = workspaceData.getStoragePath() + File.separatorChar + workspaceData.getName();
            String newProjectPath = "";
            // Paths are compared ignoring case. When the project location is not under the
            // workspace location, pickAndChoose is still set but newProjectPath stays empty.
            if (!ResourceUtilities.equalsIgnoreCase(workspaceLocation, projectLocation))
            {
               pickAndChoose = true;
               if (ResourceUtilities.isPrefixOfWithIgnoredCase(workspaceLocation, projectLocation))
               {
                     // Example: workspace C:/ws/myws and project C:/ws/myws/src/app give the
                     // segments src and app, joined below as src\app on Windows with no leading
                     // separator.
                     IPath includeResourcePath = projectLocation.removeFirstSegments(workspaceLocation.segmentCount());
                     pickAndChoosePaths = includeResourcePath.segments();
                     for(String segment : pickAndChoosePaths)
                     {
                         newProjectPath += (newProjectPath.equals("")?"":File.separatorChar)+segment;
                     }
               }
            }

            StreamProcess process = new StreamProcess();

            File ws = new File(newWorkspacePath);
            // Sessions are looked up by "host:port" built from the reference fields.
            Session session = LoginSessionManager.getInstance().getSession(mivarexServerHost  + ":"+mivarexServerPort);
            // An existing workspace directory is reused and only brought up to date. Otherwise the
            // workspace is created first, and a non-zero result from createNewWorkspace aborts
            // without touching the Eclipse project.
            if (ws.exists())
            {
                if (pickAndChoose)
                {
                    runIncludeCommand(session, newWorkspacePath, newProjectPath, monitor);
                }
                else
                {
                    updateWorkspace(workspaceData.getName(), newWorkspacePath, monitor);
                }
            }
            else
            {
                if (process.createNewWorkspace(session, workspaceData, pickAndChoose)!=0)
                {
                    return false;
                }
                else
                {
                    if (pickAndChoose)
                    {
                        runIncludeCommand(session, newWorkspacePath, newProjectPath, monitor);
                    }
                    else
                    {
                        updateWorkspace(workspaceData.getName(), newWorkspacePath, monitor);
                    }
                }
            }

            // Create it
            if (project != null)
            {
                try
                {
                    // The project is created at the location of the included subtree inside the
                    // new workspace. With an empty newProjectPath this is the workspace root plus
                    // a trailing separator.
                    IProjectDescription description = EclipseProjectUtility.getProjectDescription(project, newWorkspacePath+File.separatorChar+newProjectPath);

                    if (description != null)
                        project.create(description, monitor);

                    // If no description was returned and the project does not exist, open throws
                    // and the method returns false below.
                    if (!project.isOpen()) {
                    	project.open(monitor);
                    }

                    return true;
                }
                catch (Exception e)
                {
                    // Any failure here drops this project from the result of checkoutProjects.
                    return false;
                }
            }
            return false;
        }

        /**
         * Runs an update in the given workspace directory and reports progress on the monitor and
         * in the message view. The task id is collected into taskID.
         */
        private void updateWorkspace(String wsName, final String workingDirectory, final IProgressMonitor monitor) {
        	final StringBuffer taskID = new StringBuffer();
        	WorkspaceFullInfo ws = WorkspaceInformationOperations.getWorkspaceInformation(workingDirectory);
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(ws);
			UpdateCommand command = UpdateCommandBuilder.getInstance().newCommand().setShowProgress(true).setG(true).setWspaceDir(workingDirectory);
			command.setProgressObserver(new CommandProgressObserverAdapter() {

				private int checkPoint = 1;
				private String progressSubTitle = null;
				private int currentNumber = 0;

				@Override
				public void progressComplete(Progress progress) {
					int maxSize = new Long(progress.getNumber()).intValue();
	
					// A zero or negative count leaves the monitor's current task unchanged.
					if (maxSize > 0) {
						monitor.beginTask(Messages.UPDATE, new Long (maxSize).intValue());	
					}

					String newPhaseName = progress.getPhaseTitle();
					
					if (newPhaseName.equals("results")) {
						newPhaseName = Messages.RECEIVING_DATA_FROM_SERVER;
					}

					monitor.setTaskName(newPhaseName);
					MessageHandler.showSuccessMessage(newPhaseName);
				}

				
				public void checkpointReceived(Checkpoint checkpoint, Progress progress) {
					if (progress == null) {
						monitor.worked(1);
					} else {
						int checkPoints = progress.getCheckpoints().size();
						if (checkPoints > 0) {
							// A new phase title resets the counters and starts a new monitor task.
							// Example: number 500 and increment 50 give 10 units, one per
							// checkpoint.
							if (progressSubTitle == null || !progressSubTitle.equals(progress.getPhaseTitle())) {
								checkPoint = 1;
								currentNumber = 0;
								progressSubTitle = progress.getPhaseTitle();
								int number = (int) progress.getNumber();
								if (number != 0) {
									currentNumber = (int) (progress.getNumber()  / progress.getIncrement());
								}
								monitor.beginTask(progressSubTitle,
										currentNumber);
								monitor.subTask("");
							}

							// With no known total, the sub-task shows a running count instead.
							// Example: the third checkpoint with increment 50 shows 150 elements
							// processed.
							if (currentNumber != 0) {
								monitor.worked(1);
							} else {
								// mivarex update checkpoint
								monitor.subTask(EclipsePlugin.getString(
										Messages.ELEMENTS_PROCESSED,
										new String[] { String
												.valueOf(checkPoint
														* progress.getIncrement()) }));
								checkPoint++;
							}
						}
					}
				}
	
				@Override
				public void received(Message msg) {
					MessageHandler.showSuccessMessage(msg.getValue());
					super.received(msg);
				}
			});
	
			context.exec(monitor, null, command,
					new UpdateResultConsumerAdapter() {
	
						public void consumeLocation(String fileLocation) {
							if (fileLocation != null) {
								// Locations come back relative to the workspace; Path normalises
								// the "/" before conversion to the OS form.
								IPath path = new Path(workingDirectory + "/"
										+ fileLocation);
								String pathStr = path.toOSString();

								monitor.subTask(pathStr);
								monitor.worked(1);
								MessageHandler.showSuccessMessage(pathStr);
							}
						}

						public void consumeTaskId(String taskId)
						{
							taskID.append(taskId);
						}
					}, false, taskID);
        }

        /**
         * Includes the project subtree into a workspace created for pick-and-choose, so only that
         * part of the stream is populated.
         */
        private void runIncludeCommand(Session session, String newWorkspacePath, String newProjectPath, IProgressMonitor monitor)
        {
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] {"Include"})); //$NON-NLS-1$

            IncludeCommand command = IncludeCommandBuilder.getInstance().newCommand();
            command.setWorkingDir(new File(newWorkspacePath));
            // The element is given as a workspace-relative path rooted at \.\, for example
            // \.\src\app. An empty newProjectPath names the workspace root.
            String path = "\\."+"\\"+newProjectPath;
            command.setElements(new String[] {path});

            // Only checkpoints arriving without a Progress advance this task, one unit each.
            monitor.beginTask(Messages.PROJECT_SET_INCLUDE_ELEMENTS, 100);
            NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
            command.setProgressObserver(new CommandProgressObserverAdapter()
            {
                public void checkpointReceived(Checkpoint checkpoint, Progress progress)
                {
                    if (progress == null)
                    {
                        monitor.worked(1);
                    }
                }
            });
            final StringBuffer taskID = new StringBuffer();
            context.exec(monitor, null, command, new IncludeResultConsumerAdaptor()
            {
                public void consumeLocation(String location)
                {
                    // Display the data
                    MessageHandler.showSuccessMessage(location);
                    monitor.subTask(EclipsePlugin.getString(Messages.ELEMENTS_PROCESSED,
                            new String[] { location }));
                }

                public void consumeError(String errorMessage, int exitCode) {
                    MessageHandler.showErrorMessage(errorMessage);
                }

                public void consumeError(String errorMessage) {
                    MessageHandler.showErrorMessage(errorMessage);
                }

                public void consumeTaskId(String taskId)
                {
                    taskID.append(taskId);
                }

             }, false,taskID);
            // Shown even when errors were reported through consumeError.
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] {"Include"})); //$NON-NLS-1$

        }



        public IProject getProject()
        {
            return project;
        }

        public String getDepotName()
        {
            return depotName;
        }

        public String getMivarexServerHost()
        {
            return mivarexServerHost;
        }

        public String getMivarexServerPort()
        {
            return mivarexServerPort;
        }

        public WorkspaceData getWorkspaceData()
        {
            return workspaceData;
        }

    }

    /**
     * Create projects on the local workspace from a provided set of references. References are simply strings that
     * provide enough information to create a new team project instance.
     *
     * The <code>referenceStrings</code> array provides references to all projects that are to be created. These may be
     * different from the project name that may be stored with the reference information. It is up to the capability
     * implementation to return the projects that were created with their proper names. This may be different from the
     * names that are requsted. Ideally, capability implementations will have a mechanism to preserve valid names between
     * clients. However, the option is left open to the implementation to choose different names when appropriate.
     *
     * The <code>referenceStrings</code> and the <code>referencedProjects</code> variables represent parralel array. Each
     * slot in the referencedProjects array represents a project to be created from the associated reference string. If
     * a project has a preferred name, that name will be stored in the referencedProjects array. Otherwise, the slot will
     * be null.
     *
     * @param referenceStrings
     *            references to the projects that should be created
     * @param context
     *            a serialization context that can be used to present UI to the user about the projects being
     *            transfered. The only information that is guarenteed to be transferd to the context through the
     *            <code>referenceStrings</code> variable are the names of the workspace projects to be added to. Always
     *            called with a non-<code>null</code> context.
     * @param monitor
     *            progress monitor to be used for providing feedback. Always called with a non-<code>null</code> monitor.
     * @return the projects that were created, or <code>null</code> if nothing was created or the login was cancelled
     */
    public IProject[] addToWorkspace(String[] referenceStrings, ProjectSetSerializationContext context, IProgressMonitor monitor)
    {
        WorkspaceFullInfo wspaceInfo = null;

        try {
            wspaceInfo = CheckoutActionWizard.getWorkSpaceFullInfo();
        }
        catch (ServerConnectionFailedException e) {
            MessageHandler.showErrorMessageSynchroniously(e.getMessage());

        }
        // No server information means no login could be checked, so nothing is added.
        if (wspaceInfo == null)
            return null;

        String userName = wspaceInfo.getUserName();
        Map<IProject, MivaRexProjectSetLoader> projectSetMap = new HashMap<IProject, MivaRexProjectSetLoader>();
        IProject[] projects = new IProject[referenceStrings.length];

        boolean showMessage = false;
        for (int i = 0; i < referenceStrings.length; i++)
        {
            final String reference = referenceStrings[i];
            final MivaRexProjectSetLoader accLoader = new MivaRexProjectSetLoader(reference);

            //check login
            if (!wspaceInfo.getServerName().equals(accLoader.getMivarexServerHost()) ||
                    !SecurityUtils.isValidLogin(userName))
            {
                final LoginRunnable loginRunnable = new LoginRunnable();
                while (!wspaceInfo.getServerName().equals(accLoader.getMivarexServerHost()) ||
                        !SecurityUtils.isValidLogin(userName))
                {
                    // The warning appears from the second attempt on, when the previous login
                    // still left a different server.
                    if (showMessage)
                        ResourcesManager.getDisplay().syncExec(new Runnable() {
                            public void run()
                            {
                                MessageHandler.showWarningMessage(EclipsePlugin.getString(
                                        Messages.PROJECT_SET_WRONG_SERVER_NAME, new String[] { accLoader.getMivarexServerHost() }));
                            }
                        });
                    ServersData.Server currentServer = SecurityUtils.getCurrentServer();
                    ServersData.Server s = new ServersData.Server(accLoader.getMivarexServerHost(),
                            accLoader.getMivarexServerPort());
                    // The reference's server is put first in the server list, and any earlier
                    // entry for it is removed so it appears once.
                    if (!currentServer.equals(s))
                    {
                        List<ServersData.Server> currentServers = SecurityUtils.getServers();
                        List<ServersData.Server> servers = new ArrayList<ServersData.Server>();

                        if (currentServers.contains(s))
                            currentServers.remove(s);
                        servers.add(s);
                        servers.addAll(currentServers);
                        SecurityUtils.reloadServersAndLastUsers(servers);
                    }

                    // The login UI must run on the display thread; syncExec blocks until it
                    // returns.
                    ResourcesManager.getDisplay().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            loginRunnable.run();
                        }
                    });
                    // Cancelling any login abandons the whole set, including references already
                    // loaded.
                    if (loginRunnable.cancel)
                        return null;
                    showMessage = true;
                    wspaceInfo = CheckoutActionWizard.getWorkSpaceFullInfo();
                    if (wspaceInfo == null)
                        return null;
                    userName = wspaceInfo.getUserName();
                }
            }
            // Reset so the next reference's first login attempt shows no warning.
            showMessage = false;

            projects[i] = accLoader.getProject();
            // Keyed by project handle, so two references with the same project name keep only the
            // later loader.
            projectSetMap.put(projects[i], accLoader);
        }

        try
        {
            // A TeamException abandons the set, since nothing was confirmed.
            projects = confirmOverwrite(context, projects);
        }
        catch (TeamException e1)
        {
            MessageHandler.showErrorMessageSynchroniously(e1.getMessage());
            return null;
        }

        // confirmOverwrite returns null when the user cancels, and nothing is checked out then.
        if (projects == null || projects.length == 0)
            return null;

        return checkoutProjects(projects, projectSetMap, monitor);
    }

    /**
     * Returns a string reference for each given project. Reference strings are simply strings that provide enough
     * information to create a new team project instance when passed to the
     * {@link #addToWorkspace(String[], ProjectSetSerializationContext, IProgressMonitor)} method.
     *
     * This method is called by a client (the Create Project Set wizard) as a mechanimsm for serializing a set of
     * projects into a file that can later be used to recreate the project handles (via the
     * {@link #addToWorkspace(String[], ProjectSetSerializationContext, IProgressMonitor)} method).
     *
     * If any projects are to be transformed into more than one reference string, simply duplicated the projects in the
     * <code>projects</code> parameter - the <code>asReference</code> method will treat each slot in the parallel arrays
     * independently and will produce a reference string to represent each entry in the <code>project</code> array.
     *
     * @param projects
     *            projects where references are to be obtained. Always called with a non-<code>null</code> array.
     * @param context
     *            a serialization context that can be used to present UI to the user. Always called with a non-
     *            <code>null</code> context.
     * @param monitor
     *            progress monitor to be used for providing feedback. Always called with a non-<code>null</code> monitor.
     * @return the reference strings or <code>null</code> if the projects could not be referenced.
     */
    public String[] asReference(IProject[] projects, ProjectSetSerializationContext context, IProgressMonitor monitor)
    {
        StringBuffer skipedProjects = new StringBuffer();
        List<String> references = new ArrayList<String>();
        for (int i = 0; i < projects.length; i++)
        {
            IProject p = projects[i];
            WorkspaceFullInfo wsFullnfo = null;
            try
            {
                // A connection failure aborts the whole export. Any other exception leaves the
                // info null, and the project is skipped below.
                wsFullnfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(p);
            }
            catch (ServerConnectionFailedException e) {
                MessageHandler.showErrorMessageSynchroniously(e.getMessage());
                return null;
            }
            catch (Exception e) {
            }

             // Projects without workspace information or a valid login are listed in a single
             // warning instead of being exported.
             if (wsFullnfo == null || !SecurityUtils.isValidLogin(wsFullnfo.getUserName()))
            {
                skipedProjects.append("\t" + p.getName() + "\n");
                continue;
            }

            IPath projectLocation = p.getLocation();

            // Field order must match what MivaRexProjectSetLoader reads. Example:
            // app;C:\ws\myws\app;Basis;C:\ws\myws;host;5050;Tree; with a trailing separator that
            // the tokenizer ignores.
            references.add(new StringBuffer().append(p.getName()).append(PROJECT_REFERENCE_TOKEN)
                    .append(projectLocation.toOSString()).append(PROJECT_REFERENCE_TOKEN)
                    .append(wsFullnfo.getBasisVersion()).append(PROJECT_REFERENCE_TOKEN)
                    .append(wsFullnfo.getPath()).append(PROJECT_REFERENCE_TOKEN)
                    .append(wsFullnfo.getServerName()).append(PROJECT_REFERENCE_TOKEN)
                    .append(wsFullnfo.getPort()).append(PROJECT_REFERENCE_TOKEN)
                    .append(wsFullnfo.getTreeName()).append(PROJECT_REFERENCE_TOKEN)
                    .toString());
        }

        if (skipedProjects.length() != 0)
        {
            MessageHandler.showWarningMessage(EclipsePlugin.getString(
                    Messages.PROJECT_SET_SKIP_PROJECT, new String[] { skipedProjects.toString() }));
        }

        return references.toArray(new String[references.size()]);
    }

    /**
     * Projects whose workspace or project creation fails are left out. The others are mapped to
     * MivaRex and returned in input order.
     */
    private IProject[] checkoutProjects(IProject[] projects, Map<IProject, MivaRexProjectSetLoader> projectSetMap, IProgressMonitor monitor)
    {
        MivaRexProjectSetLoader loader;

        List<IProject> createdProjects = new ArrayList<IProject>();
        for (IProject project : projects)
        {
            loader = projectSetMap.get(project);
            if (loader.createMivarexWS(monitor))
            {
                CheckoutActionWizard.mapProjectToMivaRex(loader.getProject());
                createdProjects.add(loader.getProject());
            }
        }

        return createdProjects.toArray(new IProject[createdProjects.size()]);
    }

    /**
     * Shows the login dialog once. The cancel flag stays set after a cancel, because nothing
     * resets it.
     */
    private final class LoginRunnable implements Runnable
    {
        private boolean cancel = false;
        private boolean retry = false;
        public void run()
        {
            retry = false;
            new LoginAction().doLogin(new NullProgressMonitor(), true, new LoginAction.LoginCallback()
            {
                public void cancelRequest()
                {
                    ElementOperations.refreshProjectsAfterLogin(1, new NullProgressMonitor());
                    cancel = true;
                }

                public void loginSuccessful(Session session)
                {
                    retry = true;
                }
            });
        }
    }
}
