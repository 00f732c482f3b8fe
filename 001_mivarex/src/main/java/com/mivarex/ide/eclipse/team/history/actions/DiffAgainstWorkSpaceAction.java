/*
 * Compares one version picked in the history table with the input resource's workspace copy. The
 * first selected row is mapped to a Transaction through its column-3 version string. It is paired
 * with the page's selected transaction data, backing stream version first. With the MivaRex
 * viewer, the backing version is fetched as a file, its stream name is resolved for the title, and
 * it is diffed against the local file. With the Eclipse viewer, the pair opens in a compare
 * editor.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.CacheManager;
import com.mivarex.common.process.CatProcess;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.diff.CompareRemoteResourcesInput;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DiffAgainstWorkSpaceAction extends Action
{
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private MivaRexHistoryPage mivarexHistoryPage = null;

	public DiffAgainstWorkSpaceAction(MivaRexHistoryPage historyPage)
	{
		this.mivarexHistoryPage = historyPage;
	}

	@Override
	public void run()
	{
		doDiffAgainstWSpaceFile();
	}

	public void doDiffAgainstWSpaceFile()
	{
		Object resource = mivarexHistoryPage.getInput();
		// Read before the resource check; it becomes the workspace side of the Eclipse compare.
		Transaction selectedTransaction = mivarexHistoryPage.getSelectedTransactionData();//WorkSpace Version in Diff Pane
		if(!(resource instanceof IResource))
		{
			return;
		}
		final IResource selectedResource = (IResource)resource;
		Table table = mivarexHistoryPage.getHistoryTable();

		List<Transaction> transactions = mivarexHistoryPage.getTransactions();
		TableItem [] item = table.getSelection();
		final List<Transaction> selectedVersions = new ArrayList<Transaction>();
		final List<Transaction> selectedFileWSVersions = new ArrayList<Transaction>();
		for(int i=0; i < table.getSelectionCount(); i++)
		{
			selectedVersions.add(getHistoryData(item[i].getText(3), transactions));
		}

		IPreferenceStore store=EclipsePlugin.getDefault().getPreferenceStore();
		String diffViewer=store.getString("mivarex.text.label.diff");

		// Needs at least one selected row; a row that matched no transaction puts null here.
		selectedFileWSVersions.add(selectedVersions.get(0));//Backing Stream Version in Diff Pane
		selectedFileWSVersions.add(selectedTransaction);//WorkSpace Version in Diff Pane

		// Viewer values other than MivaRex and Eclipse do nothing in this action.
		if(diffViewer.equalsIgnoreCase("MivaRex")){

			Transaction histData1 = selectedVersions.get(0);
			Object object = histData1.getVersions().get(histData1.getVersions().size()-1);
			String version1 = ((TransactionVersion)object).getRealVersion().getValue();

			String filePath = selectedResource.getLocation().toString();

			CatProcess catProcess = new CatProcess();
			ResourcesManager resourcesManager = ResourcesManager.getInstance();
			StatusData statusData = resourcesManager.getResourceStatus(selectedResource);
			WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedResource.getProject());
			String currentDepot = workspaceInformation.getDepot();
			// The pattern "\\\\" splits on a single backslash; versions without one are split on
			// '/', so "4\12" and "4/12" both give ["4","12"].
			String separator="\\\\";
			if(!version1.contains("\\"))
				separator = "/";
			String [] ancWS = version1.split(separator);
			String commonAncestorVersionName = null;
			// Only a two-part version is resolved; otherwise the title's version name stays null.
			if (ancWS.length == 2 ){// stream number and version number: resolve the stream name
				Session session = LoginSessionManager.getInstance().getSession(workspaceInformation);
				List<Stream> streams = CacheManager.getInstance().getAllStreamsByDepot(session, currentDepot);
				// Finds the stream whose number equals the first part and stops there. A name
				// without '/' gets the second part appended, so stream 4 named "dev" with version
				// "4/12" gives "dev/12".
				for (Stream s : streams)
				{
					if (s.getStreamNumber() != null)
					{
						if (s.getStreamNumber().equals(ancWS[0]))
						{
							commonAncestorVersionName = s.getName();
						}
						if (commonAncestorVersionName != null && !commonAncestorVersionName.contains("/"))
						{
							commonAncestorVersionName += "/" + ancWS[1];
						}

						if (commonAncestorVersionName != null)
							break;
					}
				}
			}
			// This catFile overload takes no session, unlike the other branch's calls.
			String tempFilePath2 = catProcess.catFile(version1,statusData.getElementId(),selectedResource.getName(),workspaceInformation.getDepot() ,false);
			String title2 = EclipsePlugin.getString(Messages.FILE_VERSION,new String[]{selectedResource.getName(),commonAncestorVersionName});
			ElementProcess process = new ElementProcess();
			// The fetched backing version is the left file and the local file path is the right
			// one, and the path also serves as the right title.
			process.diffTwoFiles(workspaceInformation,tempFilePath2, filePath, title2, filePath);

		}
		else if(diffViewer.equalsIgnoreCase("Eclipse")){
			// The compare input gets the backing transaction first and the workspace transaction
			// second.
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					CompareRemoteResourcesInput input = new CompareRemoteResourcesInput(
							selectedResource,
							selectedFileWSVersions,
							mivarexHistoryPage);
					CompareUI.openCompareEditor(input);					
				}
			};
			try
			{
				runnable.run(new NullProgressMonitor());
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

	}
	/**
	 * Same lookup as in the previous-version action: the first transaction whose last version's
	 * named version, or else its virtual version, equals the row text; null when nothing matches
	 * or the list is not an ArrayList.
	 */
	private Transaction getHistoryData(String virtualVersion, List<Transaction> historyResult)
	{
		Transaction data = null;
		TransactionVersion versionData = null;
		String version;

		if(historyResult != null && historyResult instanceof ArrayList)
		{
			for(int histVectCnt = 0; histVectCnt < historyResult.size(); histVectCnt++)
			{
				data = historyResult.get(histVectCnt);
				versionData = data.getVersions().get(data.getVersions().size()-1);

				/* Prefer the named version, fall back to the virtual version */
				version = versionData.getVirtualNamedVersion().getValue();
				if(version == null || version.equals(""))
				{
					version = versionData.getVirtualVersion().getValue();
				}

				if(virtualVersion.equals(version))
					return data;
			}
		}
		else
		{
			return null;
		}
		return null;
	}

}
