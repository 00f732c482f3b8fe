/*
 * Asks the user on the UI thread to confirm logout, then runs one shared logout command for each
 * selected project's workspace. The command goes through a stored login session when one exists
 * for the workspace path, and through the workspace info otherwise. After a successful logout it
 * takes that workspace list, from the session or from the cache, and disables every MivaRex
 * project located under one of the listed storage paths, clearing their status cache. It then
 * resets the default server and last users. Last, the toolbar is switched off for the current
 * selection.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.CacheManager;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.logout.LogoutCommandBuilder;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Logs out of the MivaRex server behind each selected project after the user confirms, then
 * disables every MivaRex project whose location lies under the storage of a logged-out workspace.
 */
public class LogoutAction extends BaseAction
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public LogoutAction()
    {
        super(Messages.LOGOUT);
    }

    @Override
    protected int runAction(IProgressMonitor monitor) throws Exception
    {
        // A one-element array lets the anonymous Runnable hand the dialog result back, since
        // syncExec returns nothing and captured locals must be final.
        final int[] response = new int[1];
        // syncExec blocks until the Runnable finishes, so response[0] holds the dialog answer
        // before it is checked below.
        ResourcesManager.getDisplay().syncExec(new Runnable()
        {
            public void run()
            {
                // With no active part there is no site shell, so a new Shell, made here on the UI
                // thread, parents the dialog.
                final Shell createdShell = (getTargetPart() == null) ? new Shell() : null;
                Shell shell = (createdShell != null) ? createdShell : getTargetPart().getSite().getShell();
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                messageBox.setMessage(Messages.LOGOUT_WARNING_MSG);
                messageBox.setText(Messages.MIVAREX_LOGOUT);

                try
                {
                    response[0] = messageBox.open();
                }
                finally
                {
                    // Only the shell made here is disposed; a site shell belongs to the workbench
                    // part.
                    if (createdShell != null)
                    {
                        createdShell.dispose();
                    }
                }
            }
        });

        // Choosing No or closing the dialog leaves a value other than SWT.YES, so nothing is
        // logged out; this path returns OK_ID, not 0.
        if (response[0] != SWT.YES)
        {
            return IDialogConstants.OK_ID;
        }

        // Built once and reused for every selected project's executor.
        final Command<ErrorConsumer> command = (Command) LogoutCommandBuilder.getInstance().newCommand();
        // Read once before the loop, so projects disabled for one logout are still scanned for
        // later ones.
        IProject[] projectUnderMivarex = ResourcesManager.getAllProjectsUnderMivaRex();
        IProject[] projects = getProjects();
        if (projects.length == 0)
        {
            return 0;
        }
        ResourcesManager rManager = ResourcesManager.getInstance();
        for (IProject p : projects)
        {
            // Reset for each project, so each logout disables only the projects matched by its own
            // workspace list.
            List<IProject> projectsToDisable = new ArrayList<IProject>();
            List<WSShowElement> workspaces = null;
            WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(p);
            // A project without usable workspace info only gets its decorator icons refreshed and
            // is skipped without running the command.
            if (wsInfo == null || !WorkspaceInformationOperations.isValid(wsInfo))
            {
                rManager.refreshDecoratorIcons(new IProject[] { p });
                continue;
            }
            // Sessions are looked up by the workspace's absolute path.
            Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(wsInfo.getPath().getAbsolutePath());
            NewCommonCommandExecutorContext executor = null;
            if (session == null)
            {
                executor = NewCommonCommandExecutorContext.getInstance(wsInfo);
                // With no stored session, the workspace list comes from the cache with a null
                // session and is read before the command runs.
                workspaces = CacheManager.getInstance().getWorkspaces(session);
            }
            else
            {
                executor = NewCommonCommandExecutorContext.getInstance(session);
            }
            // Status 0 counts as success; the empty adapter subclass keeps the adapter's default
            // error handling.
            int status = executor.exec(monitor, command, new ErrorConsumerAdapter()
            {
            });
            if (status == 0)
            {
                if (session != null)
                {
                    // The session's workspaces are read before they are cleared, so the matching
                    // below still sees them.
                    workspaces = LoginSessionManager.getInstance().getSesionWorkspaces(session);
                    LoginSessionManager.getInstance().clearSessionWorkspaces(session);
                }
                for (IProject mivarexProject : projectUnderMivarex)
                {
                    // A project matched by two workspaces is added twice; the duplicates go to
                    // disableProjects as they are.
                    for (WSShowElement ws : workspaces)
                    {
                        IPath wsPath = new Path(ws.getStorage());
                        if (ResourceUtilities.isPrefixOfWithIgnoredCase(wsPath, mivarexProject.getLocation()))
                        {
                            projectsToDisable.add(mivarexProject);
                        }
                    }
                }
                // Both calls get the same projects: first disabled, then their cached element
                // status dropped.
                if (projectsToDisable != null && projectsToDisable.size() != 0)
                {
                    rManager.disableProjects(projectsToDisable.toArray(new IProject[projectsToDisable.size()]), monitor, true);
                    rManager.clearElementStatusCache(projectsToDisable.toArray(new IProject[projectsToDisable.size()]));
                }
                // Runs after each successful logout: the server list is re-read and the default
                // server reset with a null second argument before last users are reloaded.
                List<ServersData.Server> servers = SecurityUtils.getServersXml();
                LoginSessionManager.resetDefaultServer(servers, null);
                SecurityUtils.reloadLastUsers(servers);
            }
        }
        // Runs even when every logout was skipped or failed.
        ElementOperations.enableMivaRexToolbar(false, getSelectedResources(), getSelection());
        return 0;
    }

    /**
     * True for every status and resource, so no selected item rules this action out here.
     */
    @Override
    protected boolean isValidForAction(StatusData statusData, IResource resource)
    {
        return true;
    }
}
