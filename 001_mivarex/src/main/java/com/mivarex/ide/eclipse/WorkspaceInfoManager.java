package com.mivarex.ide.eclipse;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.actions.LoginAction;
import com.mivarex.ide.eclipse.actions.LoginAction.LoginCallback;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.eclipse.core.internal.utils.Policy;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * This class manages workspacefullInfo instances. All WorkspaceFullInfo objects should be managed
 * through this class.
 * 
 */
public abstract class WorkspaceInfoManager {
    private static Logger log = EclipsePlugin.getLogManager().getLogger(WorkspaceInfoManager.class.toString());

    /**
     * The single instance is an anonymous subclass, because the class is abstract and its
     * constructor is private. No other instance can exist.
     */
    private static WorkspaceInfoManager _sInstance = new WorkspaceInfoManager() {
    };

    /**
     * Defaults to true. This class only stores the flag and never reads it itself.
     */
    private boolean isEnglishOutputRequired = true;

    /**
     * Keys are workspace root paths. Lookups match a key that is a case-ignored prefix of the
     * queried path, not an exact key. All access synchronizes on this map.
     */
    private HashMap<IPath, WorkspaceFullInfo> wsInfos;

    private WorkspaceInfoManager() {
        wsInfos = new HashMap<IPath, WorkspaceFullInfo>(4);
    }

    public static WorkspaceInfoManager getInstance() {
        return _sInstance;
    }

    /**
     * Returns the WorkspaceFullInfo currently stored for this path. Returns null if nothing is
     * stored and workInBackground is true
     * 
     * @param path
     * @return workspacefullinfo stored for this path. If previously null then store the newly
     *         generated WorkspaceFullInfo for use next time
     */
    public WorkspaceFullInfo getWorkspaceInfo(String path, boolean workInBackground) {
        return getWorkspaceInfo(new Path(path), workInBackground);
    }

    /**
     * Returns the WorkspaceFullInfo currently stored for this path. Returns null if nothing is
     * stored and workInBackground = true
     * 
     * @param path
     * @return workspacefullinfo stored for this path. If previously null and
     *         workInBackground=false, then store/return the newly generated WorkspaceFullInfo for
     *         use next time
     */
    private WorkspaceFullInfo getWorkspaceInfo(IPath path, boolean workInBackground) {
        // Returns the first stored root that is a prefix of the path. HashMap order is
        // unspecified, so with nested roots either entry may be the one returned.
        synchronized (wsInfos) {
            Entry<IPath, WorkspaceFullInfo> entry;
            Iterator<Entry<IPath, WorkspaceFullInfo>> it = wsInfos.entrySet().iterator();
            while (it.hasNext()) {
                entry = it.next();
                if (ResourceUtilities.isPrefixOfWithIgnoredCase(entry.getKey(), path))
                    return entry.getValue();
            }
        }

        // On a miss in foreground mode, this runs a full update synchronously and returns its
        // result. That result can be null or invalid and is only cached when valid. The update
        // locks the manager before the map, so it runs after the map's lock is released.
        if (!workInBackground)
            return updateWorkspaceInformation(path, true);
        return null;
    }

    /**
     * Gets WorkspaceFullInfo stored for the project whose resource can be used as the key
     * 
     * @param project
     * @return
     */
    public WorkspaceFullInfo getWorkspaceInfo(IProject project) {
        return getWorkspaceInfo(project, false);
    }

    /**
     * Gets workspace info stored for a project
     * 
     * @param project
     * @param workInBackground
     * @return
     */
    public WorkspaceFullInfo getWorkspaceInfo(IProject project, boolean workInBackground) {
        // A project with no local location yields null without touching the cache.
        if ((project != null) && (project.getLocation() != null))
            return getWorkspaceInfo(project.getLocation(), workInBackground);
        else
            return null;
    }

    /**
     * This method can also be used if changes have been made to the workspace and we need to reset
     * the WorkspacefullInfo for the given path
     * 
     * @param path
     * @param disableProjectIfFailed If true then if wsinfo fails for this path will also disable
     *            the projects that reference it
     * @return WorkspaceFullInfo returned from the update
     */
    public synchronized WorkspaceFullInfo updateWorkspaceInformation(IPath path, boolean disableProjectIfFailed) {
        WorkspaceFullInfo wsInfo = null;
        synchronized (wsInfos) {
            try {
                EclipsePlugin.logInfo("updateWorkspaceInformation Ipath.." + path.toOSString());
                log.debug("Ipath.." + path.toOSString());
                wsInfo = WorkspaceInformationOperations.getWorkspaceInformation(path.toOSString());
                EclipsePlugin.logInfo("updateWorkspaceInformation wsInfo:" + wsInfo);
                if (WorkspaceInformationOperations.isValid(wsInfo)) {
                    // Clears the old entries under this path without disabling projects, so the
                    // fresh result replaces them.
                    removeWorkspaceInformation(path, false);
                    EclipsePlugin.logInfo("updateWorkspaceInformation wsInfo.getPath.." + wsInfo.getPath().getPath());
                    log.debug("wsInfo.getPath.." + wsInfo.getPath().getPath());
                    // The key is the queried path, not the root reported in wsInfo. A later lookup
                    // for a sibling directory outside this path will therefore miss.
                    wsInfos.put(new Path(path.toOSString()), wsInfo);
                } else {
                    EclipsePlugin.logInfo("updateWorkspaceInformation Workspace is invalid");
                    removeWorkspaceInformation(path, disableProjectIfFailed);
                }
            } catch (NotInWorkspaceException e) {
                EclipsePlugin.logError(e);
                removeWorkspaceInformation(path, disableProjectIfFailed);
                throw e;
            } catch (ServerConnectionFailedException e) {
                EclipsePlugin.logError(e);
                removeWorkspaceInformation(path, disableProjectIfFailed);
                throw e;
            } // other exceptions are passed on to the caller
        }
        return wsInfo;
    }

    /**
     * Considers every stored root that is a prefix of the path. An entry is dropped only when it
     * has no MivaRex projects or when projects are being disabled. Otherwise it stays cached.
     */
    void removeWorkspaceInformation(IPath path, boolean disableProjects) {
        synchronized (wsInfos) {
            // Iterate over a copy as entries are removed inside the loop
            HashSet<Entry<IPath, WorkspaceFullInfo>> copy = new HashSet<Entry<IPath, WorkspaceFullInfo>>(
                    wsInfos.entrySet());
            for (Entry<IPath, WorkspaceFullInfo> entry : copy) {
                IPath wsPath = entry.getKey();
                if (ResourceUtilities.isPrefixOfWithIgnoredCase(wsPath, path)) {
                    ArrayList<IProject> projects = ResourcesManager.getMivaRexProjectsInWorkspace(wsPath);
                    if (disableProjects) {
                        ResourcesManager.getInstance().disableProjects(projects
                                .toArray(new IProject[projects.size()]), new NullProgressMonitor(), false);
                    }
                    if ((projects == null) || (projects.size() == 0) || disableProjects)
                        wsInfos.remove(wsPath); // no projects exist or disable projects
                }
            }
        }
    }

    /**
     * Updates workspace information for this project
     * 
     * @param project
     * @return
     */
    public WorkspaceFullInfo updateWorkspaceInformation(IProject project) {
        return updateWorkspaceInformation(project.getLocation(), false);
    }

    /**
     * Updates workspaceinformation for all these projects if valid project. If invalid will disable
     * them
     * 
     * @param projects
     * @param monitor
     */
    public void updateWorkspaceInformation(IProject[] projects, boolean promptLogin, IProgressMonitor monitor) {
        // One work unit per project. The finally block counts it even when a project is skipped or
        // fails.
        monitor.beginTask(Messages.UPDATING_WS_INFO, projects.length);

        // Contains the set of distinct paths that are confirmed to be MivaRex workspace paths.
        HashSet<Path> processedLocations = new HashSet<Path>(projects.length);
        // Projects under a root already validated in this call are skipped, so each workspace is
        // queried once. For example, with projects at /ws/a and /ws/b and a root of /ws, only
        // /ws/a triggers a query.
        projectLoop:
        for (int i = 0; i < projects.length; i++) {
            // A cancellation exception here is not caught by the inner handlers and ends the whole
            // loop.
            Policy.checkCanceled(monitor);
            try {
                IProject project = projects[i];
                // if stored path of workspace is a prefix for this path, then it has been checked
                // before
                Iterator<Path> iterator = processedLocations.iterator();
                while (iterator.hasNext()) {

                    Path p = iterator.next();
                    log.debug("WorkspaceInfomanager.....project locations..." + project.getLocation());
                    if (ResourceUtilities.isPrefixOfWithIgnoredCase(p, project.getLocation()))
                        continue projectLoop;
                }

                try {
                    WorkspaceFullInfo wsInfo = updateWorkspaceInformation(project.getLocation(), true);
                    if (WorkspaceInformationOperations.isValid(wsInfo)) {
                        processedLocations.add(new Path(wsInfo.getPath().getPath()));
                    } else if (promptLogin && wsInfo != null && "(not logged in)".equalsIgnoreCase(wsInfo.getUserName())) {
                        promptLogin = false;
                        MyLoginCallback callback = new MyLoginCallback();
                        showLogin(callback);
                        if (callback.succeed)
                            i--;
                    }
                } catch (NotInWorkspaceException e) {
                    // not in a workspace, skip this project
                } catch (NotInSystemPathException e) {
                    // Rethrown so that a missing executable stops the loop instead of being logged
                    // for each project.
                    throw e;
                } catch (ServerConnectionFailedException e) {
                    // disable all projects as they can't connect to the server
                    ResourcesManager.getInstance().disableProjects(projects, monitor, true);
                    MessageHandler.showErrorMessage(e.getMessage());
                    return;
                } catch (Exception e) {
                    EclipsePlugin.logError(e);
                }
            } finally {
                monitor.worked(1);
            }
        }
    }

    /**
     * succeed stays false when the login is cancelled.
     */
    private final class MyLoginCallback implements LoginCallback {
        private boolean succeed;

        public void cancelRequest() {
        }

        public void loginSuccessful(Session session) {
            succeed = true;
        }
    }

    private void showLogin(final LoginCallback callback) {
        // syncExec blocks until the login finishes on the UI thread, so the caller reads succeed
        // only after it is set.
        ResourcesManager.getDisplay().syncExec(new Runnable() {
            public void run() {
                new LoginAction().doLogin(new NullProgressMonitor(), false, callback);
            }
        });
    }

    /**
     * Sets workspace to invalid
     * 
     * @param workspacePath
     */
    public void disableWorkspace(String workspacePath) {
        disableWorkspace(new Path(workspacePath));
    }

    /**
     * Sets workspace to invalid
     */
    public void disableWorkspace(Path workspacePath) {
        removeWorkspaceInformation(workspacePath, true);
    }

    public void validateWorkspaceinformation(IProject project, IProgressMonitor monitor, boolean promptForLoginIfFailed) {
        List<WorkspaceFullInfo> wspaceInfo = new ArrayList<WorkspaceFullInfo>();
        validateWorkspaceinformation(project.getLocation(), monitor, promptForLoginIfFailed, wspaceInfo);
    }

    public void validateWorkspaceinformation(IProject project, IProgressMonitor monitor, boolean promptForLoginIfFailed,
            List<WorkspaceFullInfo> wspaceInfo) {
        validateWorkspaceinformation(project.getLocation(), monitor, promptForLoginIfFailed, wspaceInfo);
    }

    public void validateWorkspaceinformation(String workspacePath, IProgressMonitor monitor, boolean promptForLoginIfFailed) {
        List<WorkspaceFullInfo> wspaceInfo = new ArrayList<WorkspaceFullInfo>();
        validateWorkspaceinformation(new Path(workspacePath), monitor, promptForLoginIfFailed, wspaceInfo);
    }

    public void validateWorkspaceinformation(String workspacePath, IProgressMonitor monitor, boolean promptForLoginIfFailed,
            List<WorkspaceFullInfo> wspaceInfo) {
        validateWorkspaceinformation(new Path(workspacePath), monitor, promptForLoginIfFailed, wspaceInfo);
    }

    public void validateWorkspaceinformation(IPath workspacePath, IProgressMonitor monitor, boolean promptForLoginIfFailed) {
        List<WorkspaceFullInfo> wspaceInfo = new ArrayList<WorkspaceFullInfo>();
        validateWorkspaceinformation(workspacePath, monitor, promptForLoginIfFailed, wspaceInfo);
    }

    public void validateWorkspaceinformation(final IPath workspacePath, final IProgressMonitor monitor, boolean promptForLoginIfFailed,
            List<WorkspaceFullInfo> wspaceInfo) {
        // A one-element array lets the anonymous login callback overwrite the result from inside
        // the Runnable.
        final WorkspaceFullInfo[] wsInfo = new WorkspaceFullInfo[1];

        // if wsinfo fails we have to view the reason as we can't assume it is a login failure
        EclipsePlugin.logInfo("validateWorkspaceInformation..inside..");
        log.debug("validateWorkspaceInformation..inside..");
        try {
            // Forces a fresh query. A failure here does not disable projects.
            wsInfo[0] = updateWorkspaceInformation(workspacePath, false);
        } catch (ServerConnectionFailedException e) {
            throw e;
        } catch (NotInWorkspaceException e) {
            throw e;
        } catch (Exception e) {
            // NotInSystemPath etc
            EclipsePlugin.logError(e);
        }

        // The login prompt is shown only when the result is invalid. After a successful login, the
        // cache is read again, which re-queries if the entry was not stored.
        if (promptForLoginIfFailed) {
            // the reason is that the user is not logged in successfully or invalid workspace
            if (!WorkspaceInformationOperations.isValid(wsInfo[0])) {
                ResourcesManager.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        new LoginAction().doLogin(monitor, false, new LoginCallback() {
                            public void cancelRequest() {
                                // Cancel and success pass different codes, 1 and 0, to the
                                // refresh.
                                ElementOperations.refreshProjectsAfterLogin(1, monitor);
                            }

                            public void loginSuccessful(Session session) {
                                wsInfo[0] = getWorkspaceInfo(workspacePath, false);
                                ElementOperations.refreshProjectsAfterLogin(0, monitor);
                            }
                        });
                    }

                });
            }
        }
        // Always appends exactly one element, which may be null. Because syncExec blocks, the
        // result reflects any login that just happened.
        wspaceInfo.add(wsInfo[0]);
    }

    public boolean isEnglishOutputRequired() {
        return isEnglishOutputRequired;
    }

    public void setEnglishOutputRequired(boolean isEnglishOutputRequired) {
        this.isEnglishOutputRequired = isEnglishOutputRequired;
    }
}
