/*
 * Starts the JDT rename on the selected resources from a MivaRex action. runAction posts the work
 * to the UI thread and waits for it, finding the workbench site through getActiveWorkbenchSite,
 * and shows the finished message only when no exception came back.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

public class RenameAction extends BaseAction {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
    
    public RenameAction(String title) {
        super(title);
        this.setAsWorkspaceJob(true);
    }
    
    @Override
    public synchronized int runAction(IProgressMonitor monitor) throws InterruptedException {
        
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[]{getText()}));
        
        // A one-element array lets the anonymous Runnable report failure back to runAction, since
        // local variables it captures must be final.
        final boolean[] failed = new boolean[1];
        // syncExec blocks until the runnable ends, so failed[0] is settled when it is read below;
        // the JDT action needs the UI thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                try {
                    IWorkbenchSite workbenchSite = getActiveWorkbenchSite();
                    org.eclipse.jdt.ui.actions.RenameAction a = new org.eclipse.jdt.ui.actions.RenameAction(workbenchSite);
                    //perform rename
                    a.run(new StructuredSelection(getSelectedResources()));
                    //referesh SearchView only if its active
                    refreshActiveSearchViewIfNeeded();
                } catch (Exception e) {
                    failed[0] = true;
                    log.error(getText() + " failed", e);
                    // Some exceptions carry no message, so toString is shown instead to avoid an
                    // empty error.
                    MessageHandler.showErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                
            }
        });
        
        if (!failed[0]) {
            MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[]{getText()}));
        }
        return 0;
        
    }
    
    @Override
    public boolean isValidForAction(StatusData statusData, IResource resource) {
        // Resources whose status is missing, not existing, defunct or stranded are excluded; any
        // other status qualifies.
        if (statusData.isMissing() || statusData.isNotExists() || statusData.isDefunct() || statusData.isStranded()) {
            return false;
        } else {
            return true;
        }
    }
    
    public IWorkbenchSite getActiveWorkbenchSite() {
        IWorkbenchSite workbenchSite = null;
        IWorkbench workBench = PlatformUI.getWorkbench();
        if (workBench != null) {
            IWorkbenchWindow activeWorkbenchWindow = workBench.getActiveWorkbenchWindow();
            // With no active window, such as when the workbench has no focus, the first open
            // window is used.
            if (activeWorkbenchWindow == null) {
                IWorkbenchWindow workbenchWindows[] = workBench.getWorkbenchWindows();
                if (workbenchWindows != null && workbenchWindows.length != 0) {
                    activeWorkbenchWindow = (WorkbenchWindow)workbenchWindows[0];
                }
            }
            // The site comes from the active part of that window's active page; the method returns
            // null only when no workbench is returned.
            workbenchSite = activeWorkbenchWindow.getActivePage().getActivePart().getSite();
        }
        return workbenchSite;
    }
    
}
