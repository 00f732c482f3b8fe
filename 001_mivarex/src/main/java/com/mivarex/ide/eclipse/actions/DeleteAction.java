/*
 * Deletes the resources this action has collected, handing the actual removal to the JDT
 * refactoring delete action on the UI thread. runAction posts a start message, runs the delete
 * inside Display.syncExec and records any exception in a one-element flag array. It posts the
 * finish message only when nothing failed. isValidForAction limits the action to elements in a
 * normal state, and getActiveWorkbenchSite finds the site the JDT action is bound to.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.internal.WorkbenchWindow;

public class DeleteAction extends BaseAction {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	
	public DeleteAction(String actionText) {
		super(actionText);
		setAsWorkspaceJob(true);
	}
	
	protected IAction createWorkbenchAction(IStructuredSelection selection, Shell shell) {
		
		// Returns a workbench DeleteResourceAction already primed with the selection, so its
		// enablement reflects those resources.
		final DeleteResourceAction jdtDeleteAction = new DeleteResourceAction(shell);
		jdtDeleteAction.selectionChanged(selection);
		return jdtDeleteAction;
	}

	@Override
	public synchronized int runAction(IProgressMonitor monitor) throws InterruptedException {
		MessageHandler.showSuccessMessage(
						EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));

		int result = 0;
		// The array lets the anonymous Runnable report failure back, since it can only capture
		// effectively final locals.
		final boolean[] failed = new boolean[1];
		// syncExec blocks until the UI thread finishes, so failed[0] is set before it is read
		// below.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {

					final IWorkbenchSite targetPart = getActiveWorkbenchSite();
					targetPart.getSelectionProvider().getSelection();

					org.eclipse.jdt.internal.ui.refactoring.reorg.DeleteAction deleteAction = 
						new org.eclipse.jdt.internal.ui.refactoring.reorg.DeleteAction(
							targetPart);

					// The view selection belongs to the source view the menu was
					// invoked from; the delete is performed against the
					// resources collected by this action instead.
					IStructuredSelection mySelection = new StructuredSelection(getSelectedResources());
					deleteAction.run(mySelection);
					refreshActiveSearchViewIfNeeded();

				} catch (Exception e) {
					// Any exception, including one from the site lookup, is logged and shown to
					// the user instead of leaving the job.
					failed[0] = true;
					log.error("Delete failed", e);
					MessageHandler.showErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
				}

			}
		});
		// On failure the finished message is skipped; both paths return 0.
		if (failed[0]) {
			return result;
		}
		
		MessageHandler.showSuccessMessage(
				EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));

		return result;
	}
	
	@Override
	public boolean isValidForAction(StatusData statusData,
			IResource resource) {

		// Any one of the missing, not-existing, defunct or stranded flags disables the delete.
		return !statusData.isMissing() && !statusData.isNotExists() && !statusData.isDefunct() && !statusData.isStranded();
	}

	
	/**
	 * Takes the active part's site from the active window, or from the first open window when none
	 * is active; it returns null only when the workbench itself is null.
	 */
	public IWorkbenchSite getActiveWorkbenchSite() {

		IWorkbenchSite targetPart = null;

		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench != null) {
			IWorkbenchWindow windowTarget = workBench
					.getActiveWorkbenchWindow();

			if (windowTarget == null) {

				IWorkbenchWindow[] allWindows = workBench
						.getWorkbenchWindows();

				if ((allWindows != null) && (allWindows.length != 0)) {
					windowTarget = (WorkbenchWindow) allWindows[0];
				}
			}

			targetPart = windowTarget.getActivePage().getActivePart()
					.getSite();
		}

		return targetPart;
	}

}
