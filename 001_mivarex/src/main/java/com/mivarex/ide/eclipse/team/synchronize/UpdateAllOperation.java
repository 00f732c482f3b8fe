/*
 * Runs an "update all" from the synchronize view, first letting the user settle conflicting local
 * changes in a wizard, then updating each workspace. run builds up to two wizard pages: one for
 * locally modified elements (keep or revert) and one for overlap-modified elements (merge or
 * revert). A page appears only when something matches its filter, and it stays incomplete until
 * nothing matches, so Finish is possible only once every listed element is resolved. After OK, or
 * when no page was needed, performUpdate groups the participant's resources by workspace and runs
 * one update command per workspace. For each workspace it collects the affected files, drives the
 * progress monitor, gathers errors and refreshes projects.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.update.UpdateCommand;
import com.mivarex.commons.commands.update.UpdateCommandBuilder;
import com.mivarex.commons.commands.update.UpdateResultConsumerAdapter;
import com.mivarex.ide.eclipse.DefaultErrorConsumer;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.actions.UpdateWorkspaceAction;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.ISynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.updateall.ModifiedSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.updateall.OverlapedSynchronizeModelElementOperation;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.internal.ui.synchronize.SynchronizeModelElementLabelProvider;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;
import org.eclipse.team.ui.synchronize.SynchronizeModelOperation;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class UpdateAllOperation extends SynchronizeModelOperation {

    /**
     * Used only for the debug messages about refreshing after a successful update.
     */
    private static Logger log = EclipsePlugin.getLogManager().getLogger(UpdateAllOperation.class.toString());

    /**
     * Collects the error messages of one update command instead of showing each one at once;
     * performUpdate creates one per workspace and calls showAllErrors only when the command exits
     * with a nonzero code.
     */
    public static final class UpdateErrorConsumer extends DefaultErrorConsumer {
        private final WorkspaceInfo workspaceInfo;
        /**
         * Messages keep their arrival order, and getErorrMessages returns this same list, so
         * callers see any later additions.
         */
        private List<String> messages = new ArrayList<String>();

        public UpdateErrorConsumer(WorkspaceInfo workspaceInfo) {
            this.workspaceInfo = workspaceInfo;
        }

        public List<String> getErorrMessages() {
            return messages;
        }

        public void showAllErrors() {
            // Nothing is shown when no error text arrived, even if the command failed.
            if (!messages.isEmpty()) {
                MessageHandler.showErrorMessage(StringUtils.join(messages, "\n"));
            }
        }

        @Override
        public void consumeError(String errorMessage) {
            // An error containing the overlap marker adds two entries, the overlap message
            // formatted with this workspace's tree name and then the original text, so
            // showAllErrors prints them on consecutive lines.
            if (errorMessage.indexOf(UpdateWorkspaceAction.SOME_ELEMENTS_ARE_OVERLAP_MODIFIED) != -1) {
                messages.add(MessageFormat.format(UpdateWorkspaceAction.UPDATE_OVERLAP_ERROR,
                        workspaceInfo.getTreeName()));
            }
            messages.add(errorMessage);
        }
    };

    /**
     * Shared base of both wizard pages: the pages run their element operation through perform and
     * hide themselves through closeDialog when the server or workspace becomes unusable.
     */
    abstract static class UpdateAllSyncElementSelectionWizardPage extends SyncElementSelectionWizardPage {

        public UpdateAllSyncElementSelectionWizardPage(ITreeContentProvider contentProvider, Object input,
                String pageName) {
            super(contentProvider, input, pageName);
        }

        /**
         * Connection loss disables every MivaRex project and hides the page. A workspace that is
         * not found refreshes workspace information for all of them. Cancellation is silent, and
         * any other error is logged and shown.
         */
        public void perform(ISynchronizeModelElementOperation operation, IResource[] selection, String comment,
                IProgressMonitor monitor) {
            try {
                // Runs on the progress service's worker thread when called from doOperation, which
                // is why closeDialog switches to the UI thread.
                operation.performOperation(selection, comment, monitor);
            } catch (ServerConnectionFailedException e) {
                ResourcesManager.getInstance().disableProjects(ResourcesManager.getAllProjectsUnderMivaRex(), monitor,
                        true);
                closeDialog(e.getMessage());
            } catch (NotInWorkspaceException e) {
                WorkspaceInfoManager.getInstance().updateWorkspaceInformation(ResourcesManager.getAllProjectsUnderMivaRex(),
                        false, monitor);
                closeDialog(e.getMessage());
            } catch (OperationCanceledException e) {
                // operation cancelled.
            } catch (Throwable e) {
                EclipsePlugin.logWarn(e);
                MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.ERROR_PERFORMING_OPERATION,
                        new String[] { e.getMessage() }));
            }
        }

        private void closeDialog(final String errMessage) {
            // syncExec moves the widget calls onto the UI thread and blocks until they finish, so
            // perform returns only after the page is hidden.
            ResourcesManager.getDisplay().syncExec(new Runnable() {
                public void run() {
                    // A blank message leaves the page's current error text in place.
                    if (StringUtils.isNotBlank(errMessage)) {
                        setErrorMessage(errMessage);
                    }
                    setVisible(false);
                    // Marking the page incomplete keeps the wizard from finishing after the
                    // failure.
                    setPageComplete(false);
                }
            });
        }
    }

    /**
     * Page for overlap-modified elements: Merge runs the operation in MERGE_STATE_MANUAL and
     * Revert in PURGE_STATE, each on the selected elements that pass the operation's filter.
     */
    static final class OverlapedPage extends UpdateAllSyncElementSelectionWizardPage {

        /**
         * One operation instance serves every button press; doOperation sets its state before each
         * run, so the last state chosen stays on it.
         */
        final OverlapedSynchronizeModelElementOperation operation = new OverlapedSynchronizeModelElementOperation();
        private Button mergeButton;
        private Button revertButton;

        private OverlapedPage(ITreeContentProvider contentProvider, Object input) {
            super(contentProvider, input, "modified");
            setTitle(operation.getTitle());
            setDescription(operation.getDescription());
            setFilters(new ISynchronizeElementFilter[] { operation.getFilter() });
            setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());

            // false, because the merge and revert buttons do not exist until createExtraButtons
            // runs; passing true here would dereference null buttons.
            updateButtons(false);
        }

        protected void updateButtons(boolean withExtraControls) {
            boolean hasResourcesMatchFilters = hasResourcesMatchFilters();
            // The page is complete only when no element matches the filter: with three overlapped
            // elements it stays incomplete, and after all three are resolved and the tree is
            // refreshed it becomes complete.
            setPageComplete(!hasResourcesMatchFilters);
            if (withExtraControls) {
                // Buttons are only touched when withExtraControls is true, that is after
                // createExtraButtons has built them.
                mergeButton.setEnabled(hasResourcesMatchFilters);
                revertButton.setEnabled(hasResourcesMatchFilters);
            }
        }

        @Override
        protected void createExtraButtons(Composite operationButtonsComposite) {
            super.createExtraButtons(operationButtonsComposite);
            RowLayout rowLayout = new RowLayout();
            rowLayout.spacing = 8;
            Composite myButtonComposite = new Composite(operationButtonsComposite, SWT.NONE);
            myButtonComposite.setLayout(rowLayout);
            // The button row sits at the end of the parent's row and grabs extra horizontal space.
            myButtonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

            mergeButton = new Button(myButtonComposite, SWT.PUSH);
            mergeButton.setText(Messages.MERGE_CHANGES);
            mergeButton.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    doOperation(OverlapedSynchronizeModelElementOperation.MERGE_STATE_MANUAL);
                }
            });

            revertButton = new Button(myButtonComposite, SWT.PUSH);
            revertButton.setText(Messages.REVERT_CHANGES);
            revertButton.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    doOperation(OverlapedSynchronizeModelElementOperation.PURGE_STATE);
                }
            });
            // The post-selection listener keeps both buttons enabled only while the selection
            // holds an element the filter accepts.
            getTreeViewer().addPostSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    onSelectionChanged();
                }
            });
        }

        synchronized final void onSelectionChanged() {
            // Selecting only elements the filter rejects gives an empty array and disables both
            // buttons.
            ISynchronizeModelElement[] selectedElements = getSelectedElements(operation.getFilter());
            boolean enabled = selectedElements.length > 0;
            mergeButton.setEnabled(enabled);
            revertButton.setEnabled(enabled);
        }

        protected synchronized void doOperation(final OverlapedSynchronizeModelElementOperation.State state) {
            try {
                // fork is true and cancelable is false, so the runnable runs off the UI thread
                // with no cancel button; failures inside perform are handled there, and the catch
                // below gets what the progress service itself throws.
                PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {
                    public void run(final IProgressMonitor monitor) throws InvocationTargetException,
                            InterruptedException {
                        operation.setState(state);
                        // A final list is filled inside the inner Runnable because the anonymous
                        // class cannot assign a local variable; syncExec blocks, so the list is
                        // complete before perform reads it.
                        final List<IResource> selectedResources = new ArrayList<IResource>();
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                // The tree selection is read on the UI thread because SWT widgets
                                // may only be touched there.
                                IResource[] resources = MivaRexTeamSyncWizard.convert(getSelectedElements(operation.getFilter()));
                                selectedResources.addAll(Arrays.asList(resources));
                            }
                        });
                        // The overlap actions take no comment, so null is passed.
                        perform(operation, selectedResources.toArray(new IResource[selectedResources.size()]), null, monitor);
                    }
                });
                // After the operation the tree is refreshed and updateButtons(true) recomputes
                // both page completion and button enablement from the remaining matching elements.
                getTreeViewer().refresh();
                updateButtons(true);
            } catch (Exception e) {
                MessageHandler.showErrorMessage(e.getMessage());
            }
        }
    }

    /**
     * Page for locally modified elements, built like OverlapedPage: Keep runs KEEP_STATE and the
     * button labelled revert runs REVERT_STATE, with an optional comment.
     */
    static final class ModifiedPage extends UpdateAllSyncElementSelectionWizardPage {

        final ModifiedSynchronizeModelElementOperation operation = new ModifiedSynchronizeModelElementOperation();
        private Button keepButton;
        private Button populateButton;

        private ModifiedPage(ITreeContentProvider contentProvider, Object input) {
            super(contentProvider, input, "modified");
            setTitle(operation.getTitle());
            setDescription(operation.getDescription());
            setFilters(new ISynchronizeElementFilter[] { operation.getFilter() });
            setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());

            // Passing false is required here too, since keepButton and populateButton are created
            // later in createExtraButtons.
            updateButtons(false);
        }

        protected void updateButtons(boolean withExtraControls) {
            boolean hasResourcesMatchFilters = hasResourcesMatchFilters();
            // Complete only once no modified element is left, for example after every listed
            // element has been kept or reverted.
            setPageComplete(!hasResourcesMatchFilters);
            if (withExtraControls) {
                keepButton.setEnabled(hasResourcesMatchFilters);
                populateButton.setEnabled(hasResourcesMatchFilters);
            }
        }

        @Override
        protected void createExtraButtons(Composite composite) {
            super.createExtraButtons(composite);
            RowLayout rowLayout = new RowLayout();
            rowLayout.spacing = 8;
            Composite myButtonsComposite = new Composite(composite, SWT.FILL);
            myButtonsComposite.setLayout(rowLayout);
            myButtonsComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

            keepButton = new Button(myButtonsComposite, SWT.PUSH);
            keepButton.setText(Messages.KEEP_CHANGES);
            keepButton.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    doOperation(ModifiedSynchronizeModelElementOperation.KEEP_STATE);
                }
            });

            populateButton = new Button(myButtonsComposite, SWT.PUSH);
            // This button runs REVERT_STATE and shares the revert label with the overlap page.
            populateButton.setText(Messages.REVERT_CHANGES);
            populateButton.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    doOperation(ModifiedSynchronizeModelElementOperation.REVERT_STATE);
                }
            });
            getTreeViewer().addPostSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    onSelectionChanged();
                }
            });
        }

        synchronized final void onSelectionChanged() {
            ISynchronizeModelElement[] selectedElements = getSelectedElements(operation.getFilter());
            boolean enabled = selectedElements.length > 0;
            keepButton.setEnabled(enabled);
            populateButton.setEnabled(enabled);
        }

        protected synchronized void doOperation(final ModifiedSynchronizeModelElementOperation.State state) {
            final String comment;
            // The comment is asked for on the UI thread, before the progress dialog opens, and
            // only for states that support one.
            if (state.isCommentSupported()) {
                comment = MessageHandler.getComment2(operation.getTitle());
                // A null comment ends the action without running the operation or refreshing.
                if (comment == null) {
                    return;
                }
            } else {
                comment = null;
            }
            try {
                PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {
                    public void run(final IProgressMonitor monitor) throws InvocationTargetException,
                            InterruptedException {
                        operation.setState(state);
                        final List<IResource> selectedResources = new ArrayList<IResource>();
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                IResource[] resources = MivaRexTeamSyncWizard.convert(getSelectedElements(operation.getFilter()));
                                selectedResources.addAll(Arrays.asList(resources));
                            }
                        });
                        // The comment travels through perform to performOperation, and it is null
                        // for states without comment support.
                        perform(operation, selectedResources.toArray(new IResource[selectedResources.size()]), comment,
                                monitor);
                    }
                });
                getTreeViewer().refresh();
                updateButtons(true);
            } catch (Exception e) {
                MessageHandler.showErrorMessage(e.getMessage());
            }
        }
    }

    /**
     * Kept so run can walk up from the first element to the model root that becomes the wizard
     * pages' input.
     */
    private final IDiffElement[] diffElements;

    protected UpdateAllOperation(final ISynchronizePageConfiguration configuration, IDiffElement[] diffElements) {
        super(configuration, diffElements);
        this.diffElements = diffElements;
    }

    /**
     * Everything runs inside syncExec on the default display because wizards and dialogs must be
     * built on the UI thread; the monitor passed in is not used, and the update gets its own
     * monitor from a ProgressMonitorJobsDialog.
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                ITreeContentProvider contentProvider = new BaseWorkbenchContentProvider();

                // the tree root is taken from the first element only
                Object root = null;
                int index = 0;
                // With no diff elements, root stays null and both pages get a null input;
                // otherwise the loop climbs parents, so for file, folder, project and model root
                // it stops at the model root.
                if (index < diffElements.length) {
                    for (root = diffElements[index]; ((IDiffElement) root).getParent() != null; root = ((IDiffElement) root)
                            .getParent()) {
                    }
                }

                // Finishing does no work of its own; it only closes the dialog with OK, since the
                // page buttons already applied every change.
                Wizard wizard = new Wizard() {
                    @Override
                    public boolean performFinish() {

                        return true;
                    }
                };
                wizard.setWindowTitle(Messages.UPDATE_INCOMING_CHANGES);

                // The modified page is added before the overlap page, and each is added only when
                // its filter matches at least one element.
                SyncElementSelectionWizardPage modifiedElementsPage = new ModifiedPage(contentProvider, root);
                if (modifiedElementsPage.hasResourcesMatchFilters()) {
                    decorate(modifiedElementsPage);
                    wizard.addPage(modifiedElementsPage);
                }
                SyncElementSelectionWizardPage overlapedElementsPage = new OverlapedPage(contentProvider, root);
                if (overlapedElementsPage.hasResourcesMatchFilters()) {
                    decorate(overlapedElementsPage);
                    wizard.addPage(overlapedElementsPage);
                }

                // When neither page was added the wizard is skipped and the update runs at once.
                if (wizard.getPages().length > 0) {
                    SyncWizardDialog dialog = new SyncWizardDialog(getShell(), wizard);
                    dialog.setPageSize(250, 250);
                    dialog.create();
                    dialog.setBlockOnOpen(true);
                    dialog.open();

                    // Any close other than OK, such as Cancel or closing the window, stops here
                    // before any update runs.
                    if (dialog.getReturnCode() != WizardDialog.OK) {
                        return;
                    }
                }

                try {
                    // A null parent shell is passed; fork and cancelable are both true, so
                    // performUpdate runs off the UI thread and the user can cancel it.
                    ProgressMonitorJobsDialog dialog = new ProgressMonitorJobsDialog(null);
                    dialog.run(true, true, new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            performUpdate(monitor);
                        }
                    });
                } catch (Exception e) {
                    MessageHandler.showErrorMessage(e.getMessage());
                }
            }

            // Replaces the workbench label provider set in the page constructors with one for
            // synchronize model elements plus workbench decorations, because the page input is the
            // synchronize model tree.
            private void decorate(SyncElementSelectionWizardPage page) {
                page.setLabelProvider(new DecoratingLabelProvider(new SynchronizeModelElementLabelProvider(), PlatformUI
                        .getWorkbench().getDecoratorManager().getLabelDecorator()));
            }
        });
    }

    /**
     * Behaves exactly like WizardDialog; cancelPressed only hands off to the superclass.
     */
    private class SyncWizardDialog extends WizardDialog {

        public SyncWizardDialog(Shell parentShell, IWizard newWizard) {
            super(parentShell, newWizard);
        }

        @Override
        protected void cancelPressed() {
            super.cancelPressed();
        }
    }

    /**
     * Returns without doing anything when no participant exists. Otherwise each workspace is
     * updated independently: an error in one is reported and the loop moves on to the next.
     */
    private static void performUpdate(final IProgressMonitor monitor) {
        MivaRexTeamSubscriber subscriber = MivaRexTeamSubscriber.getInstance();
        MivaRexTeamParticipant mivarexParticipant = subscriber.getMivaRexParticipant();
        if (mivarexParticipant == null) {
            return;
        }

        IResource[] roots = mivarexParticipant.getResources();
        // Each group pairs a workspace with its resources, and the update command runs once per
        // workspace.
        HashMap<WorkspaceFullInfo, List<IResource>> resourcesByWorkspace = MivaRexTeamSubscriber.getInstance()
                .groupByWorkspace(roots);
        for (Map.Entry<WorkspaceFullInfo, List<IResource>> entry: resourcesByWorkspace.entrySet()) {
            final WorkspaceFullInfo workspaceInfo = entry.getKey();

            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.UPDATE_COMMAND_STARTED, new String[] { workspaceInfo.getTreeName() }));

            // The same directory string is handed to the command and used to turn reported file
            // locations back into absolute paths.
            final String workspaceDirectoryPath = workspaceInfo.getPath().getPath();

            final List<IResource> affectedResources = new ArrayList<IResource>();
            final String title = EclipsePlugin.getString(Messages.UPDATE_WORKSPACE,
                    new String[] { workspaceInfo.getTreeName() });

            UpdateErrorConsumer errorConsumer = new UpdateErrorConsumer(workspaceInfo);
            // A mutable buffer the anonymous consumer can append to; it is also passed to exec,
            // and several task ids would be concatenated.
            final StringBuffer taskID = new StringBuffer();

            UpdateResultConsumerAdapter resultConsumer = new UpdateResultConsumerAdapter(errorConsumer)
            {
                public void consumeLocation(String fileLocation) {
                    if (fileLocation != null) {
                        // The location is relative to the workspace directory: directory /home/w
                        // and "src/A.java" give /home/w/src/A.java.
                        IPath path = new Path(workspaceDirectoryPath + "/" + fileLocation);
                        IWorkspace ws = ResourcesPlugin.getWorkspace();
                        // getFileForLocation returns null for paths outside the Eclipse workspace;
                        // such files are still reported and counted but not refreshed.
                        IResource res = ws.getRoot().getFileForLocation(path);
                        if (res != null) {
                            affectedResources.add(res);
                        }

                        String pathStr = path.toOSString();
                        monitor.subTask(pathStr);
                        // Each reported file advances the monitor by one unit.
                        monitor.worked(1);
                        MessageHandler.showSuccessMessage(pathStr);
                    }
                };

                public void consumeTaskId(String taskId) {
                    taskID.append(taskId);
                };

            };

            NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(workspaceInfo);
            // A fresh command is built for each workspace, so its directory and progress observer
            // are never shared between workspaces.
            UpdateCommand updateCommand = UpdateCommandBuilder.getInstance().newCommand().setShowProgress(true).setG(true);
            updateCommand.setWspaceDir(workspaceDirectoryPath);
            updateCommand.setProgressObserver(new CommandProgressObserverAdapter()
            {
                // State kept across callbacks for one command: progressSubTitle is the phase the
                // checkpoints last saw, checkPoint counts checkpoints in a phase of unknown size,
                // and currentNumber is the expected unit count of the current phase.
                private String progressSubTitle = null;
                private int checkPoint = 1;
                private int currentNumber = 0;

                public void progressComplete(Progress progress)
                {
                    // begin progress
                    {
                        // The long total is narrowed to int; a task is begun only when the total
                        // is positive, so a phase with no size keeps the earlier task.
                        int maxSize = new Long(progress.getNumber()).intValue();
                        if (maxSize > 0) {
                            monitor.beginTask(title, new Long(maxSize).intValue());
                        }
                    }

                    // set main name
                    {
                        String newPhaseName = progress.getPhaseTitle();
                        // The raw phase name "results" is replaced by the localized receiving-data
                        // text; other names are shown as reported.
                        if (newPhaseName.equals("results")) {
                            newPhaseName = Messages.RECEIVING_DATA_FROM_SERVER;
                        }

                        monitor.setTaskName(newPhaseName);
                        MessageHandler.showSuccessMessage(newPhaseName);
                    }
                }

                public void checkpointReceived(Checkpoint checkpoint, Progress progress) {
                    // Without progress data each checkpoint simply counts as one unit of work.
                    if (progress == null) { // number is not returned
                        monitor.worked(1);
                    } else {
                        // Progress carrying no checkpoints is ignored.
                        if (progress.getCheckpoints().size() > 0) {
                            // A new phase title resets the counters and starts a new task sized
                            // number divided by increment: number 500 and increment 50 give 10
                            // units, one per checkpoint.
                            if (progressSubTitle == null || !progressSubTitle.equals(progress.getPhaseTitle())) {
                                checkPoint = 1;
                                currentNumber = 0;
                                progressSubTitle = progress.getPhaseTitle();
                                int number = (int) progress.getNumber();
                                // A total of 0 leaves currentNumber at 0, which switches this
                                // phase to counting processed elements instead.
                                if (number != 0) {
                                    currentNumber = (int) (progress.getNumber() / progress.getIncrement());
                                }

                                monitor.beginTask(progressSubTitle, currentNumber);
                                monitor.subTask("");
                            }

                            // With an unknown total, checkpoints instead report running counts:
                            // with increment 50 the subtask shows 50, then 100, then 150.
                            if (currentNumber != 0) {
                                monitor.worked(1);
                            } else {
                                monitor.subTask(EclipsePlugin.getString(Messages.ELEMENTS_PROCESSED,
                                        new String[] { String.valueOf(checkPoint * progress.getIncrement()) }));

                                ++checkPoint;
                            }
                        }
                    }
                }
            });

            try {
                // A nonzero exit code shows the collected errors, and continue then skips both the
                // refresh and the finished message for this workspace.
                int exitCode = context.exec(monitor, null, updateCommand, resultConsumer, false, taskID);
                if (exitCode != 0) {
                    errorConsumer.showAllErrors();
                    continue; // don't throw exception.
                }

                // Refreshing happens only when the command reported at least one file that maps to
                // an Eclipse resource.
                if (affectedResources.size() > 0) {          
                    log.debug("Refreshing resources and projects.");
                    
                    // force refresh workspace info for refreshed projects
                    UpdateWorkspaceAction.refreshProjectsAndResources(affectedResources, new Path(workspaceDirectoryPath),
                            true, monitor);
                    // Workspace information for the directory is updated with the force flag after
                    // the projects and resources are refreshed.
                    WorkspaceInfoManager.getInstance().updateWorkspaceInformation(new Path(workspaceDirectoryPath), true);

                    // Each affected resource's project is refreshed through ElementOperations, one
                    // call per resource.
                    for (IResource resource : affectedResources.toArray(new IResource[affectedResources.size()])) {
                        IProject project = resource.getProject();

                        ElementOperations elemOperations = new ElementOperations();
                        IProject[] projects = new IProject[0];
                        projects = new IProject[] { project };

                        elemOperations.refreshProjects(projects, monitor, true);
                    }
                } else {
                    log.debug("Nothing to refresh, no affected resources.");
                }
            } catch (ServerConnectionFailedException e) {
                // Connection loss disables every MivaRex project, and the loop continues with the
                // next workspace.
                ResourcesManager.getInstance().disableProjects(ResourcesManager.getAllProjectsUnderMivaRex(), monitor, false);
                // The message is shown after the projects are disabled, and the loop then goes on
                // to the next workspace.
                MessageHandler.showErrorMessage(e.getMessage());
            } catch (NotInWorkspaceException e) {
                // When the directory is no longer a workspace, information for all MivaRex
                // projects is refreshed before the message is shown.
                WorkspaceInfoManager.getInstance().updateWorkspaceInformation(ResourcesManager.getAllProjectsUnderMivaRex(),
                        false, monitor);
                MessageHandler.showErrorMessage(e.getMessage());
            } catch (OperationCanceledException e) {
                // operation cancelled.
            } catch (Throwable e) {
                EclipsePlugin.logWarn(e);
                MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.ERROR_PERFORMING_OPERATION,
                        new String[] { e.getMessage() }));
            }
            // Reached after success and after any handled exception, but not after a nonzero exit
            // code, which left through continue.
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.UPDATE_COMMAND_FINISHED, new String[] { workspaceInfo.getTreeName() }));
        }
    }
}
