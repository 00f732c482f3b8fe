/*
 * Promotes the selected resources to the repository and first adds any external elements the user
 * picks from folders under the selection. runAction opens each dialog inside Display.syncExec so
 * that it is built on the display thread. The first dialog takes the comment. For a recursive
 * promote of folders, searchExternalInFolder then finds external and pending elements, a second
 * dialog lets the user choose among them, and addFiles adds the chosen external ones project by
 * project. The final selection is grouped by workspace, and each group is kept if modified, then
 * promoted, with one retry when the user accepts a change-package option. The fields carry dialog
 * results from the UI runnables back into runAction, which is synchronized so that two runs cannot
 * interleave on them.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.add.AddCommandBuilder;
import com.mivarex.commons.commands.add.AddResultConsumer;
import com.mivarex.commons.commands.add.AddResultConsumerAdaptor;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.keep.KeepResultConsumerAdaptor;
import com.mivarex.commons.commands.promote.PromoteCommand;
import com.mivarex.commons.commands.promote.PromoteCommandBuilder;
import com.mivarex.commons.commands.promote.PromoteResultConsumerAdaptor;
import com.mivarex.commons.commands.promote.impl.IssueCallback;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandResultConsumerAdapter;
import com.mivarex.ide.eclipse.MivaRexElementDecorator;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.ChangePackageDialog;
import com.mivarex.ide.eclipse.dialogs.PromoteChangesDialog;
import com.mivarex.ide.eclipse.dialogs.PromoteCommentDialog;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.PlatformUI;

public class ExternalAddAndPromoteAction extends BaseAction {
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

    /**
     * External elements ticked in the PromoteChangesDialog. They are written inside the UI
     * runnable and set to null when that dialog is not confirmed.
     */
    private List<StatusData> chosenAddResources;

    /**
     * Pending elements ticked in the PromoteChangesDialog. They are checked for overlap and then
     * kept before the promote.
     */
    private List<StatusData> chosenModifiedResources;

    /**
     * True when the selection holds a directory. It is computed in the comment-dialog runnable,
     * and when false it also disables the recursive option in that dialog.
     */
    private boolean promoteForContainer = false;

    /**
     * Read from the comment dialog. It picks between searching folders for external and pending
     * elements and promoting the selection directly.
     */
    private boolean isPromoteRecursive = false;

    /**
     * Passed to the dialog's setSelectExternal, so it decides whether rows in the external table
     * start ticked. It must be set before runAction opens that dialog.
     */
    private boolean selectAllByDefault = false;

    public ExternalAddAndPromoteAction(String title) {
        super(title);
        // Marks the action as cancellable; the progress monitor passed to runAction is handed on
        // to the add and promote commands.
        this.setCancellable(true);
    }

    @Override
    public synchronized int runAction(final IProgressMonitor monitor) {
        IProject projects[] = getProjects();
        if (projects.length == 0) {
            return 0;
        }
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));

        // The HashSet drops duplicate selections, so the list follows the set's iteration order
        // rather than selection order. The list stays mutable because later branches replace its
        // contents.
        final List<IResource> allSelectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));

        // A one-element array lets the anonymous Runnable hand the dialog back, because a captured
        // local must be final.
        final PromoteCommentDialog[] dialog = new PromoteCommentDialog[1];
        Display display = Display.getDefault();
        display.syncExec(new Runnable() {
            public void run() {
                // The temporary shell only parents the dialog and is disposed as soon as open
                // returns.
                Shell parentShell = new Shell();
                dialog[0] = new PromoteCommentDialog(parentShell, getText(), Messages.ENTER_COMMENT);
                promoteForContainer = hasDirectory(allSelectedResources);
                if (!promoteForContainer) {
                    dialog[0].setDisablePromoteRecursive(true);
                }
                dialog[0].open();
                parentShell.dispose();
            }
        });

        String comment = StringUtils.EMPTY;
        int returnCode = dialog[0].getReturnCode();
        // Any return code other than OK ends the action silently, without the finished message.
        if (returnCode != Window.OK) {
            return 0;
        }
        comment = dialog[0].getComment();
        isPromoteRecursive = dialog[0].isPromoteRecursive();
        // A null comment ends the action as finished (returning 1) without running any command.
        if (comment == null) {
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
            return 1;
        }
        List<IResource> added = null;
        List<IResource> prepareResourcesToKeep = null;
        // A recursive promote that does not involve a container returns 0 from the else branch
        // below without doing anything.
        if (isPromoteRecursive) {
            if (promoteForContainer) {
                List<StatusData> externalElements = new ArrayList<StatusData>();
                List<StatusData> pendingElements = new ArrayList<StatusData>();
                List<IProject> selectedProjects = new ArrayList<IProject>();
                List<IResource> selectedResources = new ArrayList<IResource>();
                // Search roots are built from every selected project plus each selected resource
                // that is not inside a selected project, so nothing is searched twice. Example:
                // selecting P, P/src and Q/lib gives the roots Q/lib and P.
                for (IProject p : projects) {
                    if (allSelectedResources.contains(p))
                        selectedProjects.add(p);
                }
                for (IResource r : allSelectedResources) {
                    boolean isSelectedUnderProject = false;
                    for (IProject sp : selectedProjects) {
                        if (sp.equals(r.getProject())) {
                            isSelectedUnderProject = true;
                            break;
                        }
                    }
                    if (!isSelectedUnderProject)
                        selectedResources.add(r);
                }
                selectedResources.addAll(selectedProjects);
                for (IResource r : selectedResources) {

                    // Each root is searched on its own because searchExternalInFolder resolves
                    // every path against the project of its first resource.
                    List<IResource> sR = new ArrayList<IResource>();
                    sR.add(r);
                    // The same root is searched twice. The first result fills the external table
                    // as is, and the second is filtered through removeDeniedAndExternalElements to
                    // fill the pending table.
                    List<StatusData> externalEl = searchExternalInFolder(new NullProgressMonitor(), sR);
                    List<StatusData> pendingEl = ResourceUtilities.removeDeniedAndExternalElements(searchExternalInFolder(new NullProgressMonitor(), sR));
                    externalElements.addAll(externalEl);
                    pendingElements.addAll(pendingEl);
                }
                // If neither list found anything, an error is shown before any dialog opens.
                if (externalElements.size() == 0 && pendingElements.size() == 0) {
                    MessageHandler.showErrorMessage(Messages.NO_ELEMENTS_TO_PROMOTE);
                    return 0;
                }
                final List<StatusData> fPendingElements = pendingElements;
                final List<StatusData> fExternalElements = externalElements;
                final int[] retCode = new int[1];
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // This dialog is parented to the active workbench window's shell, not to a
                        // temporary one.
                        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                        PromoteChangesDialog dialog = new PromoteChangesDialog(shell, getText(), fPendingElements, fExternalElements);
                        dialog.setExternalTableTitle(Messages.EXTERNAL_ELEMET_TO_PROMOTE);
                        dialog.setPendingTableTitle(Messages.PENDING_ELEMET_TO_PROMOTE);
                        dialog.setSelectExternal(selectAllByDefault);
                        if (dialog.open() == Window.OK) {
                            chosenAddResources = dialog.getChosenResourcesToAdd();
                            chosenModifiedResources = dialog.getChosenResourcesToKeep();
                        } else {
                            chosenAddResources = null;
                            chosenModifiedResources = null;
                        }
                        retCode[0] = dialog.getReturnCode();
                    }
                });
                if (retCode[0] == Window.OK) {
                    // Confirming with nothing ticked in either table counts as an error, not as a
                    // cancel.
                    if ((chosenAddResources == null || chosenAddResources.size() == 0) && (chosenModifiedResources == null || chosenModifiedResources.size() == 0)) {
                        MessageHandler.showErrorMessage(Messages.NO_ELEMENTS_TO_PROMOTE);
                        return 0;
                    }
                    // Only the chosen pending elements are checked. Any overlap lists each
                    // location on its own tab-indented line and stops the action before anything
                    // is added or kept.
                    Set<StatusData> overlapResources = containOverlap(chosenModifiedResources);
                    if (overlapResources != null && overlapResources.size() != 0) {
                        StringBuffer overlaps = new StringBuffer();
                        for (StatusData s : overlapResources) {
                            overlaps.append("\t").append(s.getElementSyncInfo().getLocation()).append("\n");
                        }
                        MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.OVERLAP_ON_PROMOTE, new String[] { overlaps.toString() }));
                        return 0;
                    }
                    prepareResourcesToKeep = ResourceUtilities.getResources(chosenModifiedResources);
                    List<IResource> selectedResToAdd = ResourceUtilities.getResources(chosenAddResources);
                    // Any exception thrown while adding is shown to the user and ends the action,
                    // so nothing is promoted afterwards.
                    try {
                        if (selectedResToAdd.size() > 0) {
                            // Elements with equal paths are removed before the add. Each project
                            // gets only the elements that lie in it.
                            for (IProject p : projects) {
                                List<IResource> projectResToAdd = ResourceUtilities.getResources(selectedResToAdd, p);
                                if (!projectResToAdd.isEmpty()) {
                                    ExternalAddAndPromoteAction.addFiles(monitor, new IProject[] { p }, comment, removeResourcesWithEqualsPath(projectResToAdd, new ArrayList<IResource>()));
                                }
                            }
                            // After the add, the list to promote is rebuilt project by project
                            // from the full add list. Through
                            // AddToDepotAction.getAffectedRecources it collects each added element
                            // together with related parent folders.
                            added = new ArrayList<IResource>();
                            for (IProject p : projects) {
                                added.addAll(Arrays.asList(AddToDepotAction.getAffectedRecources(p, selectedResToAdd.toArray(new IResource[selectedResToAdd.size()]))));
                            }
                        }
                    } catch (Exception e1) {
                        MessageHandler.showErrorMessage(e1.getMessage() != null ? e1.getMessage() : e1.toString());
                        return 0;
                    }
                    // Promote only the elements chosen in the dialog
                    if (added != null || prepareResourcesToKeep != null) {
                        // The selection is replaced by the added and to-keep resources. Each list
                        // is deduplicated on its own, and a resource found in both appears twice.
                        allSelectedResources.clear();
                        allSelectedResources.addAll(added == null ? new ArrayList<IResource>() : new HashSet<IResource>(added));
                        allSelectedResources.addAll(prepareResourcesToKeep == null ? new ArrayList<IResource>() : new HashSet<IResource>(prepareResourcesToKeep));
                    }
                } else {
                    // JFace's Window.CANCEL is 1, so a cancelled dialog ends quietly, while any
                    // other non-OK code reports that there is nothing to promote.
                    if (1 == retCode[0]) {
                        return 0;
                    } else {
                        MessageHandler.showErrorMessage(Messages.NO_ELEMENTS_TO_PROMOTE);
                        return 0;
                    }
                }
            } else {
                return 0;
            }
        } else {
            if (promoteForContainer) {
                // Non-recursive promote with folders: kept folders that have cached sync info are
                // kept, plus each selected file that has no ancestor among them. Other folders are
                // dropped. Example: selecting kept folder A, file A/x and file B/y gives A and
                // B/y.
                List<IResource> res = new ArrayList<IResource>();
                for (IResource r : allSelectedResources) {
                    StatusData s = ResourcesManager.getInstance().getResourceDataFromCache(r);
                    if (r instanceof IContainer && s != null) {
                        if (s != null && s.getElementSyncInfo() != null && s.isKept()) {
                            res.add(r);
                        }
                    }
                }
                for (IResource r : allSelectedResources) {
                    if (!(r instanceof IContainer) && !containsParent(res, r)) {
                        res.add(r);
                    }
                }
                // Nothing is left when the only folders selected are not kept and no file was
                // selected.
                if (res.size() == 0) {
                    MessageHandler.showErrorMessage(Messages.PROMOTE_SELECTED_FOLDER);
                    return 0;
                }
                allSelectedResources.clear();
                allSelectedResources.addAll(res);
            }
        }

        // Every project's workspace gets an entry, even one that no selected resource falls into,
        // and groupResourcesByWorkspaces then fills the sets.
        Map<WorkspaceFullInfo, Set<IResource>> groupByWS = new HashMap<WorkspaceFullInfo, Set<IResource>>();
        for (int i = 0; i < projects.length; i++) {
            WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[i]);
            if (!groupByWS.containsKey(wsfi)) {
                groupByWS.put(wsfi, new HashSet<IResource>());
            }
        }
        ResourceUtilities.groupResourcesByWorkspaces(allSelectedResources, groupByWS);
        // Each pass handles one workspace with that workspace's own executor, issue number, keep
        // and promote.
        for (Iterator<WorkspaceFullInfo> it = groupByWS.keySet().iterator(); it.hasNext();) {
            final WorkspaceFullInfo key = it.next();
            List<IResource> selectedResources = new ArrayList<IResource>(groupByWS.get(key));
            String issueNumber = getIssueNumber(key);
            // A null issue number stops the loop and returns 0. Workspaces processed earlier in
            // this run stay promoted.
            if (issueNumber == null) {
                return 0;
            }

            NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(key);

            // Selected resources whose cached status is modified are kept with the same comment
            // before the promote. The keep's result status is not checked.
            List<IResource> resourcesToKeep = getResToKeep(selectedResources);

            if (!resourcesToKeep.isEmpty()) {
                Command<KeepResultConsumer> keepCommand = (Command) KeepCommandBuilder.getInstance().newCommand()
                        .setComment(comment)
                        .setElementsToKeep(ResourceUtilities.getResourcePaths(ResourceUtilities.toUniquePaths(resourcesToKeep)));
                executor.exec(null, keepCommand, new KeepResultConsumerAdaptor());
            }

            PromoteCommand promoteCommand = PromoteCommandBuilder.getInstance().newCommand().setComment(comment).forElements(ResourceUtilities.getResourcePaths(ResourceUtilities.toUniquePaths(selectedResources))).showProgress();

            // A non-empty issue number is attached directly. An empty one installs a callback that
            // asks the user only if the command calls it.
            if (!StringUtils.isEmpty(issueNumber)) {
                promoteCommand.forIssues(new String[] { issueNumber });
            } else {
                IssueCallback issueCallback = new IssueCallback() {
                    public String getIssueNumber() {
                        String message = Messages.ISSUE_NUM_FOR_TRANS;
                        return MessageHandler.getIssueNumber(key, message, StringUtils.EMPTY);
                    }
                };
                promoteCommand.setIssueCallback(issueCallback);
            }
            // cpk[0] is set when the user accepts the change-package gap dialog, and cpk[1] when
            // the user answers yes to the merge question. An array is used because the anonymous
            // consumer cannot assign captured locals.
            final boolean cpk[] = new boolean[2];
            // Collects the task id reported during exec. It is emptied before the retry and at the
            // start of the gap callback.
            StringBuffer taskID = new StringBuffer();
            PromoteResultConsumerAdaptor resultConsumer = new PromoteResultConsumerAdaptor() {

                public void changePackageGapMergeRequired() {
                    String cpkMergeMessage = Messages.CPK_MERGE_REQUIRED;
                    if (MessageHandler.showUserYesNoDialog(cpkMergeMessage, Messages.PROMOTE, Messages.ERROR)) {
                        cpk[1] = true;
                    }
                }

                public void changePackageGapRequired(final String filesWithCPKGap) {
                    taskID.delete(0, taskID.length());
                    try {
                        // The gap dialog is opened on the display thread and its temporary shell
                        // is disposed in finally, even if the dialog throws.
                        ResourcesManager.getDisplay().syncExec(new Runnable() {
                            public void run() {
                                Shell parentShell = new Shell();
                                try {
                                    ChangePackageDialog d = new ChangePackageDialog(parentShell);
                                    d.setContentMessage(EclipsePlugin.getString(Messages.CPK_GAP_REQUIRED_WARNING, new String[] { filesWithCPKGap }));
                                    if (d.open() == Window.OK) {
                                        cpk[0] = true;
                                    }
                                } finally {
                                    parentShell.dispose();
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }

                public void mergeRequired(String msg) {
                    MessageHandler.showErrorMessage(msg);
                }

                public void showProgress(String progress) {
                    MessageHandler.showSuccessMessage(progress);
                }

                public void consumeError(Exception e) {
                    // An error whose text contains one of the three change-package or merge
                    // phrases is not shown; any other error is. Both overloads use the same
                    // filter.
                    String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    if (message.indexOf("Change package gap") == -1 && message.indexOf("Change package merge required") == -1 && message.indexOf("Merge required for element") == -1)
                        MessageHandler.showErrorMessage(message);
                }

                public void consumeError(String message) {
                    if (message.indexOf("Change package gap") == -1 && message.indexOf("Change package merge required") == -1 && message.indexOf("Merge required for element") == -1)
                        MessageHandler.showErrorMessage(message);
                }

                public void taskId(String output) {
                    taskID.append(output);
                }
            };
            // First attempt. The retry below passes true instead of false for the flag before
            // taskID.
            int status = executor.exec(monitor, Messages.PROMOTE_ELEMENTS, (Command) promoteCommand, resultConsumer, false, taskID);

            // Promote command with cpe gap
            taskID.delete(0, taskID.length());
            // When both options were accepted, spanning the gap takes precedence and the merge
            // flag is not set.
            if (cpk[0]) {
                promoteCommand.setSpanningGap(true);
            } else if (cpk[1]) {
                // TODO revise this. Is this still needed?
                promoteCommand.setContainAllChanges(true);
            }

            if (status != 0) {
                // The retry runs only when the first attempt failed and the user accepted an
                // option. It reuses the same consumer, and there is never a third attempt.
                if (cpk[0] || cpk[1])

                    status = executor.exec(monitor, Messages.PROMOTE_ELEMENTS, (Command) promoteCommand, resultConsumer, true, taskID);
            }

            monitor.subTask(StringUtils.EMPTY);
            // On success, the selection and every parent up to its project that is not backed are
            // refreshed. On other failures, only the selection is refreshed, except for status
            // -1001, where nothing is refreshed.
            if (status == 0) {
                List<IResource> affectedResources = getAffectedResources(selectedResources.toArray(new IResource[selectedResources.size()]));
                IResource[] resources = affectedResources.toArray(new IResource[affectedResources.size()]);
                ResourcesManager.getInstance().updateResourcesStatus(resources, monitor, Depth.ZERO);
            } else if (status != -1001) {
                ResourcesManager.getInstance().updateResourcesStatus(selectedResources.toArray(new IResource[selectedResources.size()]), monitor, Depth.ZERO);
            }
            // The toolbar is re-enabled with the action's original selection, not the list that
            // was rebuilt above.
            ElementOperations.enableMivaRexToolbar(true, getSelectedResources(), getSelection());
        }

        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
        return 1;
    }

    /**
     * Adds every resource in the list once for each project given. runAction passes one project
     * and only that project's resources. On success, the project is given include rules, mapped to
     * the repository provider and has its statuses refreshed. Exceptions from the add propagate to
     * the caller after the finally block has run.
     */
    public static void addFiles(final IProgressMonitor monitor, IProject[] projects, String comment, List<IResource> resources) throws Exception {
        for (int i = 0; i < projects.length; i++) {
            final IProject project = projects[i];

            String[] resourcePaths = ResourceUtilities.getResourcePaths(resources);
            IResource[] iResources = ResourceUtilities.getResourcesAsArray(resources);

            AddCommandBuilder addCommandFactory = AddCommandBuilder.getInstance();
            Command<AddResultConsumer> command = (Command) addCommandFactory.newCommand().setComment(comment).setElementsToAdd(resourcePaths).showProgress();

            // The login session is looked up by the project's file-system location, and the same
            // session is used for the rule calls before and after the add.
            Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(project.getLocation().toOSString());
            WorkspaceFullInfo workspaceFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
            MivaRexCheckoutWizardHelper.clearInclDoRuleOnWSRootFolder(session, workspaceFullInfo);
            NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);
            // Collects one formatted line per added element; they are shown together as one
            // message after exec returns.
            final StringBuffer consoleOutput = new StringBuffer();
            StringBuffer taskID = new StringBuffer();
            int status;
            try {
                status = executor.exec(monitor, Messages.ADD_TO_DEPOT, command, new AddResultConsumerAdaptor() {
                    @Override
                    public void elementAdded(String output) {
                        // Calls the adaptor's own handling first, then records the line for the
                        // console message.
                        super.elementAdded(output);
                        consoleOutput.append(EclipsePlugin.getString(Messages.ADDED_KEPT_ELEM, new String[] { output + "\n" }));
                    }

                    public void taskId(String output) {
                        taskID.append(output);
                    }

                    // Both error overloads show the message as is, and the exit code is ignored.
                    public void consumeError(String errorMessage, int exitCode) {
                        MessageHandler.showErrorMessage(errorMessage);
                    }

                    public void consumeError(String errorMessage) {
                        MessageHandler.showErrorMessage(errorMessage);
                    }
                }, true, taskID);
            } finally {
                // This include/exclude rule is set on the workspace root after every add, whatever
                // its status, also when the add throws. clearInclDoRuleOnWSRootFolder cleared it
                // before the add.
                MivaRexCheckoutWizardHelper.setInclDoRule(session, workspaceFullInfo, "\\.\\");
            }

            monitor.subTask(StringUtils.EMPTY);
            MessageHandler.showSuccessMessage(consoleOutput.toString());
            // A non-zero status skips the include rules, the mapping and the refresh, and the loop
            // goes on to the next project.
            if (status == 0) {
                MivaRexCheckoutWizardHelper.addIncludeRulesToAccWSforEntireProject(session, workspaceFullInfo, project);
                boolean requestAccepted = true;
                String errorMessage = StringUtils.EMPTY;
                try {
                    // The mapping is made for the current project on each pass of the loop. A
                    // TeamException returns from the whole method, so the remaining projects are
                    // not added.
                    RepositoryProvider.map(project, "com.mivarex.ide.eclipse.MivaRexProvider");
                } catch (TeamException e1) {
                    requestAccepted = false;
                    errorMessage = EclipsePlugin.getString(Messages.MIVAREX_MAPPING_ERROR, new String[] { project.getName() });
                    MessageHandler.showErrorMessage(errorMessage);
                    MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG, new String[] { errorMessage }));
                    return;
                }
                if (requestAccepted) {
                    // Decorators are refreshed only when a decorator instance exists.
                    MivaRexElementDecorator aDecorator = MivaRexElementDecorator.getMivaRexElementDecorator();
                    if (aDecorator != null) {
                        aDecorator.refreshAll();
                    }
                }
                // The added resources and their external parent folders are refreshed so that the
                // newly added folders show their status.
                IResource[] affectedResources = getAffectedRecources(project, iResources);
                ResourcesManager.getInstance().updateResourcesStatus(affectedResources, monitor, Depth.ZERO);
            }
        }
    }

    /**
     * Collects each resource plus its ancestors, walking up from the parent while the parent is
     * not the project and its status is external; a parent already in the list is skipped.
     * Example: with a and b external, P/a/b/f.txt yields f.txt, b, a.
     */
    private static IResource[] getAffectedRecources(IProject project, IResource[] resources) {
        ArrayList<IResource> resourceList = new ArrayList<IResource>();
        for (int i = 0; i < resources.length; i++) {
            resourceList.add(resources[i]);
            IResource parent = resources[i].getParent();
            while (parent != project && (ResourcesManager.getInstance().getResourceStatus(parent)).isExternal()) {
                if (!resourceList.contains(parent)) {
                    resourceList.add(parent);
                }
                parent = parent.getParent();
            }
        }
        return resourceList.toArray(new IResource[resourceList.size()]);
    }

    /**
     * Like getAffectedRecources, but the walk stops at a null parent, at the resource's project,
     * or at the first parent whose status is backed. A new list is returned.
     */
    private List<IResource> getAffectedResources(IResource[] selectedResources) {
        ResourcesManager rManager = ResourcesManager.getInstance();
        ArrayList<IResource> resourceList = new ArrayList<IResource>();
        for (int i = 0; i < selectedResources.length; i++) {
            resourceList.add(selectedResources[i]);
            IResource parent = selectedResources[i].getParent();
            IProject presentProject = selectedResources[i].getProject();
            while (parent != null && parent != presentProject && !rManager.getResourceStatus(parent, false).isBacked()) {
                if (!resourceList.contains(parent)) {
                    resourceList.add(parent);
                }
                parent = parent.getParent();
            }
        }
        return new ArrayList<IResource>(resourceList);
    }

    /**
     * Keeps the order of projectResources and picks those whose status from ResourcesManager
     * reports modified.
     */
    private ArrayList<IResource> getResToKeep(List<IResource> projectResources) {
        ArrayList<IResource> resourcesToKeep = new ArrayList<IResource>();

        ResourcesManager rManager = ResourcesManager.getInstance();
        for (IResource resource : projectResources) {
            StatusData sData = rManager.getResourceStatus(resource);
            if (sData.isModified()) {
                resourcesToKeep.add(resource);
            }
        }

        return resourcesToKeep;
    }

    /**
     * This method makes set of overlap files.
     * 
     * @param resources
     *            resources that statuses are checked
     * @return overlap resources.
     */
    private Set<StatusData> containOverlap(List<StatusData> resources) {
        Set<StatusData> overlapResources = new HashSet<StatusData>();
        // Null entries are skipped, and the result is an empty set, not null, when nothing
        // overlaps.
        for (StatusData status : resources) {
            if (status != null && status.isOverlap()) {
                overlapResources.add(status);
            }
        }
        return overlapResources;
    }

    @Override
    public boolean isValidForAction(StatusData statusData, IResource resource) {
        // Any container qualifies regardless of its status; runAction filters the folders later.
        // Other resources need the promote-allowed status.
        if (statusData.isPromoteAllowed() || (resource != null && resource instanceof IContainer)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the parent, then recurses upward, so every ancestor up to and including the project
     * is tested. A project itself never has a containing parent. Example: with list [P/a], P/a/b/c
     * fails at P/a/b and then succeeds at P/a.
     */
    private boolean containsParent(List<IResource> resources, IResource resource) {
        if (resource.getType() == IResource.PROJECT) {
            return false;
        }
        if (resources.contains(resource.getParent())) {
            return true;
        } else {
            return containsParent(resources, resource.getParent());
        }
    }

    /*
     * Tells whether all resources should be selected by default.
     * True indicates all resources will be selected by default
     * False indicates no resources will be selected by default.
     */
    public boolean isSelectAllByDefault() {
        return selectAllByDefault;
    }

    /**
     * Read only when the recursive promote dialog opens.
     */
    public void setSelectAllByDefault(boolean selectAllByDefault) {
        this.selectAllByDefault = selectAllByDefault;
    }

    /**
     * Runs a no-limit status command for the project's location folder alone and returns every
     * status data item the consumer passes on. Progress goes to a NullProgressMonitor, so nothing
     * is shown.
     */
    public List<StatusData> searchStatusForProjectLocationFolder(IProject prjResource) {
        final ArrayList<StatusData> externalSearchResults = new ArrayList<StatusData>();

        WorkspaceFullInfo workspaceFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(prjResource);

        ArrayList<String> locationForMember = new ArrayList<String>();
        locationForMember.add(prjResource.getLocation().toOSString());
        String[] locationForMemberA = locationForMember.toArray(new String[locationForMember.size()]);
        // The default search builder without a state filter is used here, unlike
        // searchExternalInFolder, which asks only for external elements.
        StatusCommand cmd = (new SearchActionExecute.DefaultSearchActionStatusCommandBuilder()).createNoLimitStatusCommandForOneElement(workspaceFullInfo, locationForMemberA);
        cmd.setModifiedElementsSearchOptimization(false);
        cmd.showProgress();
        // The observer registered on the command is an empty subclass of the adapter.
        CommandProgressObserver observer = new CommandProgressObserverAdapter() {
        };
        cmd.setProgressObserver(observer);
        final StringBuffer taskID = new StringBuffer();
        NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();
        // Results that pass the consumer's denied and ignored checks are collected through
        // statusDataAnalyzed; checkpoint lists are ignored.
        final SimpleStatusCommandResultConsumer resultConsumer = new SimpleStatusCommandResultConsumer(prjResource, nullProgressMonitor) {
            @Override
            protected void statusDataAnalyzed(StatusData statusData) {
                externalSearchResults.add(statusData);
            }

            @Override
            public void taskIdRecieved(String taskId) {
                taskID.append(taskId);
            }

            @Override
            public void checkpointReceived(List<Checkpoint> checkpoints) {
            }
        };
        NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(workspaceFullInfo);
        // The returned list holds whatever statusDataAnalyzed added while the command ran; no
        // result status is checked.
        executor.exec(nullProgressMonitor, null, (Command) cmd, resultConsumer, true, taskID);

        return externalSearchResults;
    }

    /**
     * Runs one recursive status search, limited to external elements, rooted at each passed
     * resource's location, and returns what the consumer collected. selectedResources must not be
     * empty, since get(0) is read first.
     */
    public List<StatusData> searchExternalInFolder(final IProgressMonitor monitor, List<IResource> selectedResources) {
        final ArrayList<StatusData> externalSearchResults = new ArrayList<StatusData>();

        // The recursive search for external elements starts at the passed resources, within the
        // project of the first one.
        final IProject externalProjectToShare = selectedResources.get(0).getProject();

        WorkspaceFullInfo workspaceFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(externalProjectToShare);
        ArrayList<String> rootForAllMembersPath = new ArrayList<String>();
        for (IResource r : selectedResources) {
            rootForAllMembersPath.add(r.getLocation().toOSString());
        }
        String[] rootPrjFolderLocation = rootForAllMembersPath.toArray(new String[rootForAllMembersPath.size()]);

        // The state filter passed to the builder restricts results to ElementState.EXTERNAL.
        StatusCommand cmd = (new SearchActionExecute.DefaultSearchActionStatusCommandBuilder(new ElementState[] { ElementState.EXTERNAL }))
                .createRecursiveStatusSearchCommandOnProjectRootFolder(workspaceFullInfo, rootPrjFolderLocation);
        cmd.setModifiedElementsSearchOptimization(false);
        cmd.showProgress();

        CommandProgressObserver observer = new CommandProgressObserverAdapter() {

        };
        cmd.setProgressObserver(observer);
        final StringBuffer taskID = new StringBuffer();
        // Resources found are resolved against the first resource's project, and the caller's
        // monitor receives the progress.
        final SimpleStatusCommandResultConsumer resultConsumer = new SimpleStatusCommandResultConsumer(externalProjectToShare, monitor) {
            @Override
            protected void statusDataAnalyzed(StatusData statusData) {
                externalSearchResults.add(statusData);
            }

            @Override
            public void taskIdRecieved(String taskId) {
                taskID.append(taskId);
            }

            @Override
            public void checkpointReceived(List<Checkpoint> checkpoints) {
                // Each checkpoint list is reported as 100 elements per checkpoint; for example, 3
                // checkpoints show 300 processed.
                monitor.subTask(EclipsePlugin.getString(Messages.ELEMENTS_PROCESSED, new String[] { String.valueOf(checkpoints.size() * 100) }));
            }
        };

        NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(workspaceFullInfo);
        executor.exec(monitor, null, (Command) cmd, resultConsumer, true, taskID);

        return externalSearchResults;
    }

    /**
     * Turns each received sync info into StatusData, drops denied or team-ignored entries,
     * attaches the matching Eclipse resource when one is found, and passes the rest to the
     * statusDataAnalyzed hook. Progress callbacks drive the monitor given at construction. The
     * empty methods are hooks for anonymous subclasses.
     */
    private class SimpleStatusCommandResultConsumer extends StatusCommandResultConsumerAdapter implements CommandProgressObserver {
        private final IProgressMonitor monitor;
        private final IProject externalProjectToShare;

        /**
         * Create an instance.
         * 
         */
        private SimpleStatusCommandResultConsumer(IProject externalProjectToShare, IProgressMonitor monitor) {
            this.monitor = monitor;
            this.externalProjectToShare = externalProjectToShare;
        }

        @Override
        public void statusReceived(ElementSyncInfo syncInfo) {
            super.statusReceived(syncInfo);

            StatusData statusData = new StatusData(syncInfo);

            // A location equal to the access-denied message marks the entry as denied and stops
            // there, so denied entries never reach statusDataAnalyzed.
            if (statusData.getElementSyncInfo().getLocation().equalsIgnoreCase(Messages.ACCESS_DENIED)) {
                statusData.setDeny(true);
                return;

            } else {
                if (statusData.isDirectory()) {
                    // Only directories update the subtask label with their location.
                    monitor.subTask(EclipsePlugin.getString(Messages.PROCESSING, new String[] { statusData.getElementSyncInfo().getLocation() }));
                }
                WorkspaceFullInfo workspaceFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(externalProjectToShare);
                IResource resource = ResourcesManager.locateResourceForProject(statusData, externalProjectToShare, workspaceFullInfo);
                // An element with no matching resource is still passed on, just without a resource
                // attached; a matching resource that Team hints as ignored is dropped.
                if (resource != null) {
                    if (Team.isIgnoredHint(resource)) {
                        return;
                    }
                    statusData.setResource(resource);
                }
            }

            statusDataAnalyzed(statusData);
        }

        protected void statusDataAnalyzed(StatusData statusData) {
        }

        public void checkpointReceived(Checkpoint checkpoint, Progress progress) {
            // Each single checkpoint and each increment advances the monitor by one unit.
            monitor.worked(1);
        }

        public void incrementProgress(String title) {
            monitor.worked(1);
        }

        public void progressComplete(Progress progress) {
            String phaseTitle = progress.getPhaseTitle();
            // The phase titled "results" starts a task with no name; every other phase uses its
            // own title as the task name.
            if ("results".equals(phaseTitle)) {
                phaseTitle = null;
            }
            // The total work is the progress number cast to int.
            monitor.beginTask(phaseTitle, (int) progress.getNumber());
        }

        public void taskIdRecieved(String taskId) {
        }

        public void received(Message msg) {
        }

        public void checkpointReceived(List<Checkpoint> checkpoint) {
        }
    }
}
