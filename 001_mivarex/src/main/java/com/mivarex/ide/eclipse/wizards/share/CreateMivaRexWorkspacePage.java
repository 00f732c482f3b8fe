/*
 * Wizard page that creates a workspace for a project being shared and then ties the project to the
 * MivaRex repository provider. A path listener lets the create button work only for an empty path
 * or a path that passes the prefix check against the exported project's location. The create
 * action takes the session from the wizard's first page and copies most settings from the static
 * CheckoutActionWizard.workspaceInfo, with the name and path taken from this page. It runs
 * StreamProcess.createNewWorkspace inside a progress dialog and reads a status of 0 as success.
 * After success it maps the project to the provider, enables finish and turns off the workspace
 * groups.
 */
package com.mivarex.ide.eclipse.wizards.share;

import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.MivaRexConfigurationWizard;
import com.mivarex.ide.eclipse.MivaRexElementDecorator;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.util.ResourceUtilities;
import com.mivarex.ide.eclipse.wizards.MivarexWizardFirstPage;
import com.mivarex.ide.eclipse.wizards.CheckoutActionWizard;
import com.mivarex.ide.eclipse.wizards.CreateNewPage;
import com.mivarex.ide.eclipse.wizards.NewProjectParametersPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

public class CreateMivaRexWorkspacePage extends CreateNewPage {

    @Override
    public IWizardPage getPreviousPage() {
        // After the workspace exists, this returns null so the user cannot go back and change the
        // stream choice.
        if (!isWorkspaceCreated) {
            return super.getPreviousPage();
        }
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        // The next page must be a NewProjectParametersPage. Its workspace path and parameters are
        // reset on each forward move, and the result of a second super call is returned.
        NewProjectParametersPage page = (NewProjectParametersPage) super.getNextPage();
        page.setWSPath();
        page.resetPageParameters();
        return super.getNextPage();
    }

    @Override
    protected ModifyListener getWsPathListener() {
        return new WorkspacePathModifyListener();
    }

    @Override
    protected SelectionAdapter getCreateWsListener() {
        return new CreateWorkspaceAction();
    }

    /**
     * Keeps the create button and page completion in step with the workspace path text on each
     * edit.
     */
    private class WorkspacePathModifyListener implements ModifyListener {
        // The workspace path must be a prefix of the exported project's location
        public void modifyText(ModifyEvent e) {
            String text = getWorkspacePath().getText();

            // An empty path leaves the page complete but disables creation, so the user can
            // continue without making a workspace.
            if (text.equals("")) {
                setPageComplete(true);
                getCreateWSButton().setEnabled(false);
                return;
            }

            IProject p = ((MivaRexConfigurationWizard) getWizard()).getProjectForExport();

            IPath selectedpath = new Path(text);
            // A path that fails the check shows an error, disables creation and blocks the page
            // until the text is changed.
            if (!ResourceUtilities.isPrefixOfWithIgnoredCase(selectedpath, p.getLocation())) {
                MessageHandler.showErrorMessage(Messages.WRONG_WS_PATH);
                getCreateWSButton().setEnabled(false);
                setPageComplete(false);
                return;
            }

            setPageComplete(true);
            getCreateWSButton().setEnabled(true);
        }
    }

    private class CreateWorkspaceAction extends SelectionAdapter {

        /**
         * Result of the last create attempt; 0 means success and any other value means failure.
         */
        private int status;

        /**
         * Kept across clicks, so if the first page is not a MivarexWizardFirstPage, the session
         * from an earlier click (or null) is used.
         */
        private Session session = null;

        @Override
        public void widgetSelected(SelectionEvent event) {

            // The session comes only from a first page of type MivarexWizardFirstPage. Otherwise
            // it keeps its earlier value, which starts as null.
            if (getWizard().getPages() != null && getWizard().getPages().length != 0
                            && getWizard().getPages()[0] instanceof MivarexWizardFirstPage) {
                MivarexWizardFirstPage p = (MivarexWizardFirstPage) getWizard().getPages()[0];
                session = p.getSessionForSelectedServer();
            }

            // If login or parameter validation fails, the click does nothing more and the page
            // state is left unchanged.
            if (isLogin(getShell()) && validateWorkspaceParameters(session)) {

                final StreamProcess process = new StreamProcess();
                // Resetting to -1 before the run means that an exception from the dialog, caught
                // below, leaves a failure status rather than an earlier success.
                setSatus(-1);
                
                try {
                    // With fork false the runnable runs on the UI thread; with cancelable false
                    // the user cannot stop it.
                    new ProgressMonitorDialog(getShell()).run(false, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							// -1 is IProgressMonitor.UNKNOWN, so the monitor shows busy progress
							// with no total.
							monitor.beginTask(Messages.CREATING_WORKSPACE, -1);
					        
					        // Every field but name and storage path comes from the static
					        // CheckoutActionWizard.workspaceInfo, which must be filled in before
					        // this runs.
					        final WorkspaceData workspaceInfo = new WorkspaceData();
					        
					        workspaceInfo.setBasisStreamName(CheckoutActionWizard.workspaceInfo.getBasisStreamName());
					        workspaceInfo.setDepotName(CheckoutActionWizard.workspaceInfo.getDepotName());
					        workspaceInfo.setName(getWorkspaseName().getText());
					        workspaceInfo.setStoragePath(getWorkspacePath().getText());
					        workspaceInfo.setAnchorRequired(CheckoutActionWizard.workspaceInfo.getAnchorRequired());
					        workspaceInfo.setEndOfLineType(CheckoutActionWizard.workspaceInfo.getEndOfLineType());
					        workspaceInfo.setExclusiveLock(CheckoutActionWizard.workspaceInfo.getExclusiveLock());					        
					        workspaceInfo.setHostName(CheckoutActionWizard.workspaceInfo.getHostName());
					        workspaceInfo.setIsHidden(CheckoutActionWizard.workspaceInfo.getIsHidden());
					        workspaceInfo.setKind(CheckoutActionWizard.workspaceInfo.getKind());
					        workspaceInfo.setStreamNumber(CheckoutActionWizard.workspaceInfo.getStreamNumber());
					        workspaceInfo.setTargetTransactionNumber(CheckoutActionWizard.workspaceInfo.getTargetTransactionNumber());
					        workspaceInfo.setTransactionNumber(CheckoutActionWizard.workspaceInfo.getTransactionNumber());
					        workspaceInfo.setType(CheckoutActionWizard.workspaceInfo.getType());
					        workspaceInfo.setUserId(CheckoutActionWizard.workspaceInfo.getUserId());
					        workspaceInfo.setUserName(CheckoutActionWizard.workspaceInfo.getUserName());
					        
					        // The value that createNewWorkspace returns becomes the status checked
					        // after the dialog closes.
					        setSatus(process.createNewWorkspace(session, workspaceInfo, false, false));
					        monitor.done();
						}
                    });
                } catch (InvocationTargetException e1) {e1.printStackTrace();}
                catch (InterruptedException e1) {e1.printStackTrace();}
                catch (Exception e) {e.printStackTrace();}

                // On failure, both this page's and the checkout wizard's success flags are cleared
                // and the page stays incomplete, so the user can try again.
                if (status != 0) {
                    setWorkspaceUpdated(false);
                    CheckoutActionWizard.setCreateUpdateWSSuccessful(false);
                    setPageComplete(false);
                    return;
                }
                boolean requestAccepted = true;

                IProject p = ((MivaRexConfigurationWizard) getWizard()).getProjectForExport();
                // If map throws TeamException, finish is not enabled, the workspace information is
                // not updated and the decorator is not refreshed.
                try {
                    // The provider id string must match the registered MivaRex repository provider
                    // id.
                    RepositoryProvider.map(p, "com.mivarex.ide.eclipse.MivaRexProvider");
                    // Enable finish
                    ((MivaRexConfigurationWizard) getWizard()).setCanFinish(true);
                    WorkspaceInfoManager.getInstance().updateWorkspaceInformation(p);
                } catch (TeamException e) {
                    requestAccepted = false;
                }

                if (requestAccepted) {
                    MivaRexElementDecorator aDecorator = MivaRexElementDecorator.getMivaRexElementDecorator();
                    // The decorator can be null, and then the refresh is skipped.
                    if (aDecorator != null)
                        aDecorator.refresh(new IResource[] { p });
                }
                // Update the workspace status
                setWorkspaceUpdated(false);
                // Success is recorded once the workspace exists, even when the provider mapping
                // above failed.
                CheckoutActionWizard.setCreateUpdateWSSuccessful(true);
                // Disabling the workspace groups stops a second create; getPreviousPage also
                // blocks going back after creation.
                disableWSGroups();
                // Now page is complete
                setPageComplete(true);
            }
        }

        /**
         * Lets the anonymous runnable inside the progress dialog write the result into the status
         * field.
         */
        protected void setSatus(int status) {
            this.status = status;
        }
    }
}
