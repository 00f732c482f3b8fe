package com.mivarex.ide.eclipse.wizards;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.info.InfoCommandResultConsumerAdapter;
import com.mivarex.ide.eclipse.MivaRexElementDecorator;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.ProjectRequiredParameters;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class MivarexActionWizard extends Wizard  implements INewWizard {
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString()); //$NON-NLS-1$

    /**
     * These fields are static, so every wizard instance shares them. Clearing them in one wizard
     * clears them for all.
     */
    protected static ProjectRequiredParameters projectInfo = new ProjectRequiredParameters();

    //TODO create interface and more generic classes/subclasses here
    public static WorkspaceData workspaceInfo = new WorkspaceData();

    protected static WorkspaceFullInfo wspaceInfo = null;

    /**
     * Flag to store if the current user's login is valid
     */
    protected boolean validLogin = true;

    /**
     * Flag to store if the login is done or not
     */
    protected boolean isLoginDone = false;

    protected IWorkbench workbench = null;

    protected IStructuredSelection selection = null;

    /**
     * flag to check the status of CREATE / UPDATE Workspace
     */
    protected static boolean isCreateUpdateWSSuccessful = true;
    
    protected static final String ACTION_TITLE = Messages.CHECKOUT_FROM_MIVAREX;
    
    protected boolean addProjectToSyncView = false;
    
    /**
     * Class constructor
     */
    public MivarexActionWizard() {
        log.debug("ACTION_TITLE:" + ACTION_TITLE); //$NON-NLS-1$
        this.setWindowTitle(ACTION_TITLE);

        // Caches are cleared before the workspace query so the query does not read stale entries.
        CacheManager.getInstance().clearAllCaches();

        // Nulling the shared info forces getWorkspaceInfo to query again rather than reuse a
        // previous wizard's result.
        wspaceInfo = null;
        wspaceInfo = getWorkspaceInfo();

        // check valid login, if it is valid exit otherwise show login dialogue
        // this is to avoid wizard page controls be disabled in case of invalid
        // login and as dialog is created every time whenver a wizard page is
        // constructed
        String userName = (wspaceInfo == null) ? null : wspaceInfo.getUserName();

        // check the validity of the user
        validLogin = wspaceInfo != null && SecurityUtils.isValidLogin(userName);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;
    }

    /**
     * Adds pages to the wizard.
     */
    public abstract void addPages();

    /**
     * Mapping project with mivarex repository provider which will take care of enabling mivarex actions
     * @param project
     * @return   if project mapped successfully returns true otherwise false
     */
    public static boolean mapProjectToMivaRex(IProject project) {

        boolean requestAccepted = true;
        try {
            System.out.println("Mivarex action wizard...mapProjectToMivaRex..."); //$NON-NLS-1$
            // Sessions must be loaded before getSession is asked for this workspace.
            LoginSessionManager.getInstance().loadLoginSessions();
            ResourcesManager rManager = ResourcesManager.getInstance();
            // Cached resources are cleared before the workspace is looked up, so stale state is
            // not used.
            rManager.clearProject(project, false);

            WorkspaceInfoManager wImanager = WorkspaceInfoManager.getInstance();
            WorkspaceFullInfo wInformation = wImanager.getWorkspaceInfo(project);
            
            // An invalid location leaves the project unmapped and returns false.
            if (!WorkspaceInformationOperations.isValid(wInformation)) {
                requestAccepted = false;
                String errorMessage =  EclipsePlugin.getString(Messages.PROJECT_LOCATION_WARNING, new String[]{project.getName(), project.getLocation().toString()});
                MessageHandler.showErrorMessage(errorMessage);
                MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG, new String[]{errorMessage}));
            } else {
                LoginSessionManager lManager = LoginSessionManager.getInstance();
                Session session = lManager.getSession(wInformation);

                // The workspace is joined with the session token before the provider is mapped.
                lManager.joinWorkspacesWithToken(session);

                // This id string must match the registered repository provider id.
                RepositoryProvider.map(project,
                        "com.mivarex.ide.eclipse.MivaRexProvider"); //$NON-NLS-1$
                
                MivaRexElementDecorator aDecorator = MivaRexElementDecorator
                        .getMivaRexElementDecorator();
                
                // The decorator may not exist yet, so the refresh is skipped when it is null.
                if (aDecorator != null) {
                    aDecorator.refreshAll();
                }
            }
        } catch (TeamException e) {
            requestAccepted = false;
            String errorMessage =  EclipsePlugin.getString(Messages.MIVAREX_MAPPING_ERROR, new String[]{project.getName()});
            MessageHandler.showErrorMessage(errorMessage);
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG, new String[]{errorMessage}));
        }
        return requestAccepted;
    }

    /**
     * Clear New Project related Information
     */
    protected void clearNewProjectParameters() {
        
        //TODO why do we clear workspace information here?!
        workspaceInfo.setName(null);
        // The workspace name is cleared as well, so canFinish is false until it is entered again.
        projectInfo.setProjectType(ProjectRequiredParameters.NO_PROJECT_TYPE);
        projectInfo.setProjectName(null);
        projectInfo.setProjectPath(null);
        projectInfo.setCreateNewWorkspace(false);
    }

    /**
     * Clear New Workspace Information
     */
    protected void clearNewWorkspaceParameters() {
        workspaceInfo.setDepotName(null);
        workspaceInfo.setBasisStreamName(null);
        workspaceInfo.setStoragePath(null);
        // The line-ending type is reset to a value, not to null.
        workspaceInfo.setEndOfLineType("d"); //$NON-NLS-1$
    }

    
    /**
     * This method should be called when the user clicks the Finish button.
     *
     * @return whether the finish was successful and therefore should the wizard close.
     */
    public boolean performFinish() {
        boolean status = true;
        
        // The import runs only when the parameters page cannot advance. Otherwise nothing is
        // imported here and status stays true, so the wizard closes after clearing.
        if (!NewProjectParametersPage.canFlipToNextPage) { 
            status = ImportActionWizard.importProject(this);
        } 
        // Entered values and caches are cleared only on success. A failed import returns false,
        // which keeps the wizard open with its values.
        if (status) {
            clearNewWorkspaceParameters();
            clearNewProjectParameters();
            CacheManager.getInstance().clearAllCaches();
        }
        return status; //true to close the wizard after successful operation
    }

    /**
     * This returns whether the finish button can currently be pressed in order to finish this wizard.
     * It also must be convenient for wizards to do their own error checking with this method, so they
     * can call it from all their own validation listeners. It is also important for container wizard to
     * be able to ask page to page for this while determining their own abilities to finish.
     */
     public boolean canFinish() {
        boolean isCompleted = false;
        
        String wsName = workspaceInfo.getName();
        String projectName = projectInfo.getProjectName();
        int projectType = projectInfo.getProjectType();
        
        if (projectInfo.isCreateNewWorkspace()) {
            
            // After a failed workspace create or update, Finish is enabled whatever the fields
            // hold.
            if (!isCreateUpdateWSSuccessful) {
               return true;
            }
            
            // Creating a workspace needs every depot and storage field as well as the project
            // fields. The line-ending type is non-null after clearing because it resets to "d".
            if (workspaceInfo.getDepotName() != null &&
                    wsName != null &&
                    projectName != null &&
                    projectType != ProjectRequiredParameters.NO_PROJECT_TYPE &&
                    workspaceInfo.getStoragePath() != null &&
                    workspaceInfo.getEndOfLineType() != null) {
                isCompleted = true;
            }
            
        } else {
            if (wsName != null &&
                    projectInfo.getProjectPath() != null &&
                    projectName != null &&
                    projectType != ProjectRequiredParameters.NO_PROJECT_TYPE) {
                isCompleted = true;
            }
        }
        return isCompleted;
    }

    /**
     * Cancels the wizard and clears the entered parameters.
     * @return boolean True if and only if the cancel was sucessful.
     */
    @Override
    public boolean performCancel() {
        // Parameters are cleared whatever super.performCancel returns.
        boolean value = super.performCancel();
        clearNewWorkspaceParameters();
        clearNewProjectParameters();
        return value;
    }

    /**
     * Returns the begin page at which the wizard should start.
     * @return IWizardPage Page at which wizard starts
     */
    public abstract IWizardPage getStartingPage();

    public static void setCreateUpdateWSSuccessful(boolean isCreateUpdateWSSuccessful) {
        MivarexActionWizard.isCreateUpdateWSSuccessful = isCreateUpdateWSSuccessful;
    }

    /**
     * @return the workspace information
     */
    public static WorkspaceFullInfo getWorkspaceInfo() {
        // The query runs only when no info is held. A connection failure is reported in a blocking
        // dialog and null is returned.
        if (null == wspaceInfo) {
            try {
                getWorkSpaceFullInfo();
            } catch (ServerConnectionFailedException e) {
                    MessageHandler.showErrorMessageSynchroniously(e.getMessage());
            }
        }

        return wspaceInfo;
    }

    /**
     * Returns all the workspace initial details
     * @return WorkspaceFullInfo
     */
    public static WorkspaceFullInfo getWorkSpaceFullInfo() {
        // The shared info is reset first so a failed or empty query yields null rather than the
        // previous result.
        wspaceInfo = null;
        try {
            // all three parameters null should execute workspace-info
            // as in this case default server is null.
            ServersData.Server server = LoginSessionManager.getInstance().getDefaultServer();
            
            // With no default server the session is null.
            WorkspaceInformationOperations.getWorkspaceInformation(server == null ? null : server.getSession(), null, new InfoCommandResultConsumerAdapter() {
                @Override
                public void consumeResult(WorkspaceFullInfo workspaceInfo) {
                    // The parameter hides the static workspaceInfo field, so only wspaceInfo is
                    // set here.
                    wspaceInfo = workspaceInfo;
                }
            });
        } catch (NotInWorkspaceException ex) {//TODO should I handle it here??
        }
        return wspaceInfo;
    }

    public IWorkbench getWorkbench() {
        return workbench;
    }

    public IStructuredSelection getSelection() {
        return selection;
    }
}
