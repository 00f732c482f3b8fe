package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.ide.eclipse.ActionProgress;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.Team;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * 
 * Base class for all mivarex actions
 */
public abstract class MivaRexAction implements IObjectActionDelegate {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    protected IWorkbenchPart targetPart;

    protected Object[] selectedResources;

    /**
     * project this action is to be carried out on. If multi project no project will be held. child
     * classes should override if they need to support multi project
     */
    public IProject project; 
    
    /**
     * work space information for the project
     */
    public WorkspaceFullInfo workspaceInformation;

    /**
     * Initialized with -2 indicating that the status is not set(deriving classes will be updated
     * with the appropriate value during the operation)
     */
    protected int actionStatus = -2;

    private IAction action;

    protected SwitchPerspectiveListener switchPerspectiveListener;

    /**
     * Get the status of the finished Action.Important to verify the operation status so as to
     * decide whether the operation is to be performed further or the operation to be stop.
     * 
     */
    public int getStatus() {
        return actionStatus;
    }

    public void setStatus(int status) {
        this.actionStatus = status;
    }

    /*
     * background actions are those that are carried out in the background and do not hinder the
     * running of other windows
     */
    public boolean isBackgroundAction() {
        return false;
    }

    /**
     * @return the time for which progress dialog should wait before displaying
     */
    public int getProgressDialogDisplayTime() {
        return 1000;
    }

    /**
     * @return unique id for each action
     */
    public abstract String getId();

    /**
     * determines if this action is available for the given resource. Implemented by sub
     * classes
     * 
     * @param status
     * @return
     */
    public abstract boolean isValidForAction(StatusData status);

    /**
     * @return the title for the actual action;
     */
    public abstract String getTitle();

    public int runAction(IAction action, IProgressMonitor progressMonitor) {
        return 0;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    /**
     * Runs the action, either in a progress monitor dialog or with a busy cursor.
     */
    public void run(IAction action) {
        this.action = action;
        try {
            // Progress actions run forked in a modal dialog that cannot be cancelled. All others
            // run under a busy cursor, and the perspective switches after processing.
            if (isProgressAction()) {

                Shell shell = targetPart.getSite().getWorkbenchWindow().getShell();

                try {
                    // pass the building action to the progress monitor dialog for processing
                    new ProgressMonitorDialog(shell).run(true, false, new ActionProgress(this));
                } catch (InvocationTargetException e) {
                    MessageDialog.openError(shell, Messages.ERROR, e.getMessage());
                } catch (InterruptedException e) {
                    MessageDialog.openInformation(shell, Messages.CANCELLED, e.getMessage());
                }
            } else {
                IWorkbench wb = PlatformUI.getWorkbench();
                final IProgressService ps = wb.getProgressService();

                SyncViewRunner runnable = new SyncViewRunner() {
                    public void run() throws Exception {
                        ps.busyCursorWhile(new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor) {
                                MivaRexAction.this.processAction(monitor);
                            }
                        });

                        // switch perspective if requested
                        if (switchPerspectiveListener != null) {
                            switchPerspectiveListener.changePerspective();
                        }
                    }
                };
                runnable.run();
            }
        } catch (Exception e) {            
            EclipsePlugin.logError(e);
            MessageHandler.showErrorMessage(e.getMessage());
        }
    }

    protected String getCommentPath() {
        return MessageHandler.getComment(getTitle());
    }
    
    /**
     * gets the issue number to attach to the transaction
     * 
     * @return issueNum, or an empty string if no issue number is required
     */
    protected String getIssueNumber() {
        // An empty string means no issue number is attached.
        if (!WorkspaceInformationOperations.isIssueNumberRequired(workspaceInformation))
            return "";
        String message = Messages.ISSUE_NUM_FOR_TRANS;
        return MessageHandler.getIssueNumber(workspaceInformation, message, "");
    }

    public void processAction(IProgressMonitor monitor) {
        try {
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getTitle() }));
            // actionStatus is updated only on normal completion. If runAction throws, it keeps its
            // previous value.
            int status = runAction(action, monitor);
            setStatus(status);
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getTitle() }));
        } catch (ServerConnectionFailedException e) {
            MessageHandler.showErrorMessage(e.getMessage());
        } catch (NotInWorkspaceException e) {
            MessageHandler.showErrorMessage(e.getMessage());
        } catch (Throwable e) {
            // For other failures on a single project, an interruption message appears when the stored
            // user name is not a valid login. Otherwise the error is logged and shown, except a
            // cancel, an expired session or a missing executable, which stay quiet as in BaseAction.
            if (project != null) {
                WorkspaceFullInfo wspaceInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
                String userName = wspaceInfo.getUserName();
                if (!SecurityUtils.isValidLogin(userName))
                    MessageHandler.showErrorMessage(Messages.OPERATION_IS_INTERRUPTED);
                else if (!(e instanceof OperationCanceledException) && !(e instanceof SessionException)
                        && !(e instanceof NotInSystemPathException)) {
                    EclipsePlugin.logError(e);
                    MessageHandler.showErrorMessage(e.getMessage());
                }
            } else {
                EclipsePlugin.logError(e);
                MessageHandler.showErrorMessage(e.getMessage());
            }
        }
    }

    /**
     * This is the method that is called when file selections change. Determines if the actions
     * should be enabled.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Disabled first, so every early return below leaves the action disabled.
        action.setEnabled(false);
        // Returns true only if the selection is not empty and consists of a list of mivarex
        // projects
        boolean actionEnabled = (selection != null)
                && ((selection instanceof IStructuredSelection) || (selection instanceof ITextSelection) || (selection instanceof TreeSelection))
                && !selection.isEmpty();

        if (!actionEnabled) {
            action.setEnabled(actionEnabled);
            return;
        }

        List<?> resourceList = new ArrayList();
        if (selection instanceof IStructuredSelection) {
            resourceList = new ArrayList<Object>(((IStructuredSelection) selection).toList());
        }
        // Text and tree selections with no structured elements fall back to the active editor or
        // view.
        if ((selection instanceof ITextSelection || selection instanceof TreeSelection) && resourceList != null
                && resourceList.size() == 0) {
            resourceList = BaseAction.getSelectedEditView();
        }
        // Get list of selected projects.
        List<IProject> projectList = getSelectedProjects(resourceList);
        ResourcesManager rManager = ResourcesManager.getInstance();

        // No MivaRex project selected, so the action stays disabled.
        if (projectList.size() == 0)
            return;

        // Workspace actions are enabled for any selection that touches an MivaRex project, without
        // per-resource checks.
        if (isWorkspaceAction()) { // hack -- may need to re-think this
            action.setEnabled(true);
            return;
        }

        if ((projectList.size() > 1) && (!isMultipleProjectAction())) {
            action.setEnabled(false);
            return;
        }

        // Returns true only if all the selected projects are accessible.
        for (int i = 0; i < projectList.size(); i++) {
            if (!rManager.isProjectAccessible(projectList.get(i))) {
                action.setEnabled(false);
                return;
            }
        }
        // Selection changes store the first project and its workspace info as fields that
        // runAction relies on. The foreground lookup may query the server.
        project = projectList.get(0); // hack -- need to support multiple projects
        workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);

        // Test if each selected file is valid for this action By default all resources should be
        // mananged files or folders etc.
        for (int findx = 0; findx < resourceList.size(); findx++) {
            IResource resource = null;
            Object obj = resourceList.get(findx);
            resource = rManager.getResourceObject(obj);
            // Team-ignored resources are dropped from the check. findx-- keeps the index on the
            // element that shifted into this slot.
            if (resource != null && Team.isIgnoredHint(resource)) {
                resourceList.remove(findx--);
            }
            else if ((resource instanceof IFile) || (resource instanceof IFolder) || (resource instanceof IProject)) {

                // Projects are checked with an empty StatusData whose file type is null.
                // isValidForAction must accept that.
                StatusData statusData = new StatusData(null);
                if ((resource instanceof IFile) || (resource instanceof IFolder)) {
                    /*
                     * NOTE: generating status data can be expensive so best not to generate it
                     * unless required. As such, actions parsing the status data should not act on
                     * status data where file type is null
                     */
                    statusData = rManager.getResourceStatus(resource);
                }
                if (!isValidForAction(statusData)) {
                    actionEnabled = false;
                    break;
                }
            }
            else {
                // Any element that is not a file, folder or project disables the action.
                actionEnabled = false;
                break;
            }
        }
        // A selection made up only of ignored resources stays disabled.
        if (resourceList.isEmpty())
            actionEnabled = false;
        action.setEnabled(actionEnabled);
    }

    /**
     * @param resourceList
     * @return list of projects associated with a selection
     */
    private List<IProject> getSelectedProjects(List<?> resourceList) {
        // selectedResources is built in the same order as resourceList, with null where an element
        // does not map to a resource. Projects are deduplicated, kept in first-seen order, and
        // limited to MivaRex projects.
        List<IProject> projects = new ArrayList<IProject>();
        // Create array to hold list of resources
        selectedResources = new Object[resourceList.size()];
        // iterate over the list of selected projects
        for (int i = 0; i < resourceList.size(); i++) {
            IProject project = null;
            IResource resource = ResourcesManager.getInstance().getResourceObject(resourceList.get(i));
            if (resource != null) {
                selectedResources[i] = resource;
                project = resource.getProject();
                if ((project != null) && ResourcesManager.getInstance().isMivaRexProject(project)) {
                    if (!projects.contains(project)) {
                        projects.add(project);
                    }
                }
            }
        }
        return projects;
    }

    /**
     * Enable the multiple project selection for the actions
     */
    protected boolean isMultipleProjectAction() {
        return false;
    }

    /**
     * Enable the workspace feature for the actions
     */
    protected boolean isWorkspaceAction() {
        return false;
    }

    /**
     * Enable the progress feature for the actions
     */
    protected boolean isProgressAction() {
        return false;
    }

    public interface SyncViewRunner {
        void run() throws Exception;
    }

    public interface SwitchPerspectiveListener {
        /**
         * Changes the activated perspective.
         */
        void changePerspective();
    }

}
