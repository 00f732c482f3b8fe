package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.PatchFromOperations;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;

/**
 * Patch from a historical transaction.
 */
public class PatchFromAction extends Action 
{
	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());
	
	/**
	 * Keep track of the historyPage we're attached to, as we need to ask things of it.
	 */
	private MivaRexHistoryPage historyPage;
	
	/**
	 * For the history view. run() reads historyPage, which the title-only constructor leaves null.
	 */
	public PatchFromAction(MivaRexHistoryPage historyPage)
	{
		this.historyPage = historyPage;
	}
	
	public PatchFromAction(String title)
	{
		super(title);
	}

	/**
	 * Run when the action is fired from the History View.
	 */
	public void run()
	{
		Transaction selectedTransaction = historyPage.getSelectedTransactionData();
		Object selectedResource = historyPage.getInput();
		// Only history shown for a workspace resource can be patched. Other inputs return before
		// the started message.
		if (!(selectedResource instanceof IResource))
			return;
		IResource resource = (IResource)selectedResource;

		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_STARTED, new String[] { getText() }));
		
		PatchFromOperations patchFromOperations = new PatchFromOperations(false);
		List<IResource> resourcesToRefresh = new ArrayList<IResource> ();
		
		
		//Loop through the versions on the transaction and get the version with the same EID that we are monitoring.
		StatusData statusData = ResourcesManager.getInstance().getResourceStatus(resource);
		TransactionVersion resourceVersion = null;
		
		// A transaction can hold versions of many elements; the first with the resource's element
		// id is used. If none matches, null is passed on.
		for (TransactionVersion tv : selectedTransaction.getVersions()) 
		{
			if (tv.getEid().longValue() == statusData.getElementSyncInfo().getId().longValue())
			{
				resourceVersion = tv;
				break;
			}
		}

		int exitCode = 0;
		// A cancel returns at once, without refreshing and without the finished message.
		try{
			exitCode = patchFromOperations.patchFrom(resource,
					resourceVersion,
					new ArrayList<IResource>(), // empty list
					resourcesToRefresh);
		} catch (OperationCanceledException e) {
			//Make sure we leave as if nothing happened.
			return;
		}

		// An exit code of -1000 is reported as an unsupported operation, and nothing is refreshed.
		if(exitCode == PatchFromOperations.OPERATION_NOT_SUPPORTED_YET) {
			MessageHandler.showErrorMessage(Messages.OPERATION_NOT_SUPPORTED_YET);
		} else {
			if (resourcesToRefresh.size() > 0) 
			{
				for (IResource r : resourcesToRefresh) 
				{
					try {
						// Only the resource itself is refreshed (depth zero); a failure is printed
						// and the loop continues.
						r.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_FINISHED, new String[] { getText() }));
	}
}
