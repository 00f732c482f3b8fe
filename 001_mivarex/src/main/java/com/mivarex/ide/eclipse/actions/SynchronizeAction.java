/*
 * Opens either a compare editor or the team synchronize view for the selection. runAction checks
 * for a single selected file first: it fetches the file's basis content through getAgainstVersion
 * and opens a DiffMergeInput comparing it with the working file. Any other selection goes to
 * showResourceInSyncView. That method reuses or registers a MivaRexTeamParticipant, sets options
 * on the shared MivaRexTeamSubscriber singleton, then runs the participant. selectedResources,
 * workspaceInformation and targetPart are inherited from MivaRexAction.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.CacheManager;
import com.mivarex.common.process.CatProcess;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.diff.DiffMergeInput;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamParticipant;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.team.ui.synchronize.ISynchronizeParticipant;
import org.eclipse.team.ui.synchronize.ResourceScope;
import org.eclipse.team.ui.synchronize.SubscriberParticipant;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SynchronizeAction extends MivaRexAction implements
        IWorkbenchWindowActionDelegate {

    private Logger log = EclipsePlugin.getLogManager().getLogger(
            this.getClass().toString());
    /**
     * When false, showResourceInSyncView turns timestamp optimization on in the subscriber; when
     * true, that setting is left as it is.
     */
    private boolean refreshedByOptimization = false;

    protected static final String ACTION_TITLE = Messages.SYNCHRONIZE_ACTION;

    @Override
    public boolean isValidForAction(StatusData statusData) {
        return true;
    }

    @Override
    protected boolean isMultipleProjectAction() {
        return true;
    }

    @Override
    public String getTitle() {
        return ACTION_TITLE;
    }

    @Override
    public int runAction(IAction action, IProgressMonitor progressMonitor) {

        int processStatus = IStatus.OK;
        // Non-null only when exactly one resource is selected and it is a file.
        final IFile file = getSelectedFile();

        // A single selected file is compared against its basis version
        if (file != null) {
            final IResource resource = (IResource) selectedResources[0];
            ResourcesManager rManager = ResourcesManager.getInstance();
            StatusData statusData = rManager.getResourceStatus(resource);
            final String againstVersionPath =
                    getAgainstVersion(workspaceInformation, statusData, resource);
            // When no basis content path is available, -1 is returned without opening an editor.
            if (againstVersionPath == null) {
                return -1;
            }

            // The workspace's basis version is handed to DiffMergeInput together with the fetched
            // content path.
            final String compareWithVersion = workspaceInformation.getBasisVersion();
            IRunnableWithProgress runnable = new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {

                    DiffMergeInput input = new DiffMergeInput(resource, againstVersionPath,
                            compareWithVersion, true);

                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            CompareUI.openCompareEditor(input);
                        }
                    });
                }
            };

            try {
                // The runnable executes directly on the current thread with a NullProgressMonitor;
                // only opening the editor is sent to the UI thread through syncExec, where
                // CompareUI must be called.
                runnable.run(new NullProgressMonitor());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return processStatus;
        }

        // When nothing is selected, the result is null and the sync view is not touched.
        IResource[] resources = getSelectedResources();
        if (resources == null) {
            return processStatus;
        }
        showResourceInSyncView(resources);

        return processStatus;
    }

    public void showResourceInSyncView(IResource[] resources) {
        // Looks up an existing participant with this id covering the resources. If none matches, a
        // new one is created and registered with the synchronize manager; otherwise its old sync
        // info set is cleared before it runs again.
        MivaRexTeamParticipant participant =
                (MivaRexTeamParticipant) SubscriberParticipant.getMatchingParticipant(
                        "com.mivarex.team.synchronize.participant", resources);
        if (participant == null) {
            ResourceScope scope = new ResourceScope(resources);
            participant = new MivaRexTeamParticipant(scope);
            TeamUI.getSynchronizeManager().addSynchronizeParticipants(
                    new ISynchronizeParticipant[] {participant});
        } else {
            participant.getSyncInfoSet().clear();
        }
        if (!isRefreshedByOptimization()) {
            MivaRexTeamSubscriber.getInstance().setTimestampOprimization(true);
        }
        // These settings live on the subscriber singleton and are set before participant.run, so
        // that run sees the selected projects and the check-point flag.
        MivaRexTeamSubscriber.getInstance().setSelectedProjects(getSelectedProjects(resources));
        MivaRexTeamSubscriber.getInstance().setShowCheckPoints(true);
        participant.run(targetPart);
    }



    private IFile getSelectedFile() {
        if (selectedResources != null && selectedResources.length == 1) {
            IResource resource = (IResource) selectedResources[0];
            if (resource.getType() == IResource.FILE) {
                return (IFile) resource;
            }
        }
        return null;
    }

    private IResource[] getSelectedResources() {
        if (selectedResources != null && selectedResources.length > 0) {
            // The result has the same length as the selection; entries that are not IResource are
            // left null, e.g. [file, other object] gives [file, null].
            IResource[] resources = new IResource[selectedResources.length];
            for (int i = 0; i < selectedResources.length; i++) {
                if (selectedResources[i] instanceof IResource) {
                    resources[i] = (IResource) selectedResources[i];
                }
            }
            return resources;
        }

        return null;
    }

    protected String getAgainstVersion(WorkspaceFullInfo wsData,
            StatusData statusData, IResource resource) {
        String filePath = "";

        // External elements and those reported as NO_SUCH_ELEMENT are not fetched with CatProcess;
        // a new temporary text file path is returned for them.
        if (statusData.isExternal()
                || statusData.getElementSyncInfo().getStatuses()
                        .contains(ElementStatus.NO_SUCH_ELEMENT)) {
            return FileUtilities
                    .createTemporaryFile(CacheManager.PrintStreamPurpose.PSP_Text);
        }

        CatProcess process = new CatProcess();

        Session session = LoginSessionManager.getInstance().getSession(wsData);
        // Fetches the element's content at the workspace's basis version with this workspace's
        // login session; a null result also falls back to a temporary text file.
        filePath =
                process.catFile(session, wsData.getBasisVersion(),
                        statusData.getElementId(), resource.getName(), true);
        if (filePath == null) {
            filePath = FileUtilities.createTemporaryFile(CacheManager.PrintStreamPurpose.PSP_Text);
        }
        return filePath;

    }

    @Override
    public String getId() {

        return "com.mivarex.ide.eclipse.Sync";
    }

    @Override
    public void dispose() {
    }

    @Override
    public void init(IWorkbenchWindow window) {

    }

    public boolean isRefreshedByOptimization() {
        return refreshedByOptimization;
    }

    public void setRefreshedByOptimization(boolean refreshedByOptimization) {
        this.refreshedByOptimization = refreshedByOptimization;
    }

    /**
     * Collects each distinct project in first-seen order, e.g. resources in projects A, A, B give
     * [A, B].
     */
    public IProject[] getSelectedProjects(IResource resources[]) {
        List<IProject> projects = new ArrayList<IProject>();

        for (IResource r : resources) {
            if (!projects.contains(r.getProject())) {
                projects.add(r.getProject());
            }
        }
        return projects.toArray(new IProject[projects.size()]);
    }
}
