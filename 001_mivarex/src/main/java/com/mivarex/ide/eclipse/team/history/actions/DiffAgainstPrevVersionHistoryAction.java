/*
 * Compares two versions of the history page's input resource that are selected in the history
 * table. Column 3 of each selected row holds a version string, and getHistoryData maps it back to
 * a Transaction from the page's list. The action goes ahead only when exactly two transactions
 * were collected. The viewer preference then chooses one of three paths. The built-in viewer gets
 * the real versions as files and diffs them through ElementProcess. The Eclipse viewer passes both
 * transactions to CompareRemoteResourcesInput. Any other value runs a configured external command
 * on the two fetched files.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.utils.ExcecCustomDiffMergeToolsUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.diff.CompareRemoteResourcesInput;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.preferences.MivaRexPreferencePage;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public class DiffAgainstPrevVersionHistoryAction extends Action
{
	private static Logger log = EclipsePlugin.getLogManager().getLogger(DiffAgainstPrevVersionHistoryAction.class.toString());
	/**
	 * History page given to the constructor; it supplies the input, the history table and the
	 * transactions the rows are matched against.
	 */
	private MivaRexHistoryPage mivarexHistoryPage = null;

	public DiffAgainstPrevVersionHistoryAction(MivaRexHistoryPage historyPage)
	{
		this.mivarexHistoryPage = historyPage;
	}

	@Override
	public void run()
	{
		doDiffAgainstVersion();
	}

	public void doDiffAgainstVersion()
	{
		Object resource = mivarexHistoryPage.getInput();
		if(!(resource instanceof IResource))
		{
			return;
		}
		final IResource selectedResource = (IResource)resource;

		Table table = mivarexHistoryPage.getHistoryTable();

		List<Transaction> transactions = mivarexHistoryPage.getTransactions();
		TableItem [] item = table.getSelection();
		final List<Transaction> selectedVersions = new ArrayList<Transaction>();

		// One entry is added per selected row, in selection order; a row with no matching
		// transaction adds a null entry.
		for(int i=0; i < table.getSelectionCount(); i++)
		{
			selectedVersions.add(getHistoryData(item[i].getText(3), transactions));
		}
		// Exactly two selections are required; one, three or more do nothing.
		if(selectedVersions != null && selectedVersions.size() == 2)
		{
			IPreferenceStore store=EclipsePlugin.getDefault().getPreferenceStore();
			String diffViewer=store.getString("mivarex.text.label.diff");
			if(diffViewer.equalsIgnoreCase("MivaRex")){

				Transaction histData=selectedVersions.get(0);
				// The real version comes from the last TransactionVersion of each transaction,
				// which therefore must have at least one version.
				Object object = histData.getVersions().get(histData.getVersions().size()-1);
				String version1 = ((TransactionVersion)object).getRealVersion().getValue();

				histData = selectedVersions.get(1);
				object = histData.getVersions().get(histData.getVersions().size()-1);
				String version2 = ((TransactionVersion)object).getRealVersion().getValue();
				String filePath = selectedResource.getLocation().toString();
				filePath = filePath.substring(0,filePath.lastIndexOf("/"));
				CatProcess catProcess = new CatProcess();
				ResourcesManager resourcesManager = ResourcesManager.getInstance();
				// The element id for catFile comes from the resource's status in ResourcesManager,
				// not from the transaction.
				StatusData statusData = resourcesManager.getResourceStatus(selectedResource);
				WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedResource.getProject());
				Session session = LoginSessionManager.getInstance().getSession(workspaceInformation);

				// The second selected version is fetched first and becomes the left file and
				// title; the first selection becomes the right one.
				String tempFilePath1 = catProcess.catFile(session,version2,statusData.getElementId(),selectedResource.getName(),workspaceInformation.getDepot() ,false);
				String tempFilePath2 = catProcess.catFile(session,version1,statusData.getElementId(),selectedResource.getName(),workspaceInformation.getDepot() ,false);
				String title1 = EclipsePlugin.getString(Messages.FILE_VERSION,new String[]{selectedResource.getName(),version2});
				String title2 = EclipsePlugin.getString(Messages.FILE_VERSION,new String[]{selectedResource.getName(),version1});
				ElementProcess process = new ElementProcess();
				process.diffTwoFiles(workspaceInformation,tempFilePath1, tempFilePath2, title1, title2);
			}
			else if(diffViewer.equalsIgnoreCase("Eclipse")){
				// The Eclipse compare input receives the two transactions in selection order,
				// together with the resource and the history page.
				IRunnableWithProgress runnable = new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						CompareRemoteResourcesInput input = new CompareRemoteResourcesInput(
								selectedResource,
								selectedVersions,
								mivarexHistoryPage);
						CompareUI.openCompareEditor(input);
					}
				};
				try
				{
					// Runs on the calling thread with a NullProgressMonitor; exceptions are only
					// printed to the stack trace.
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
			}else{
				// The same version extraction as the MivaRex branch, feeding a custom tool.
				Transaction histData=selectedVersions.get(0);
				Object object = histData.getVersions().get(histData.getVersions().size()-1);
				String version1 = ((TransactionVersion)object).getRealVersion().getValue();

				histData = selectedVersions.get(1);
				object = histData.getVersions().get(histData.getVersions().size()-1);
				String version2 = ((TransactionVersion)object).getRealVersion().getValue();
				CatProcess catProcess = new CatProcess();
				ResourcesManager resourcesManager = ResourcesManager.getInstance();
				StatusData statusData = resourcesManager.getResourceStatus(selectedResource);
				WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedResource.getProject());
				Session session = LoginSessionManager.getInstance().getSession(workspaceInformation);

				// As in the MivaRex branch, the second selection is tempFilePath1 and so fills
				// {workspace version}, while the first fills {backing stream version}.
				String tempFilePath1 = catProcess.catFile(session,version2,statusData.getElementId(),selectedResource.getName(),workspaceInformation.getDepot() ,false);
				String tempFilePath2 = catProcess.catFile(session,version1,statusData.getElementId(),selectedResource.getName(),workspaceInformation.getDepot() ,false);
				String diffViewers = store.getString("mivarex.text.label.all.diff");
				Map<String, String> allDiffViewers = MivaRexPreferencePage.parseTools(diffViewers, null);
				String customDiffViewPath = allDiffViewers.get(diffViewer);
				// Launches only when the viewer name is in the parsed tool map and both fetches
				// returned a path; spaced paths are quoted before substitution.
				if(customDiffViewPath != null && tempFilePath1 != null && tempFilePath2 != null){
					tempFilePath1 = tempFilePath1.contains(" ") ? "\""+tempFilePath1+"\"" : tempFilePath1;
					customDiffViewPath = customDiffViewPath.replace("{workspace version}",tempFilePath1);			
					tempFilePath2 = tempFilePath2.contains(" ") ? "\""+tempFilePath2+"\"" : tempFilePath2;
					customDiffViewPath = customDiffViewPath.replace("{backing stream version}",tempFilePath2);
					try {
						ExcecCustomDiffMergeToolsUtils.getInstance().execute(customDiffViewPath,diffViewer);
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first transaction, in list order, whose last version matches the given string,
	 * or null. The last version's named version is compared when it is non-empty, and its virtual
	 * version otherwise. For example, a named version of "" and a virtual version of "12" compare
	 * as "12". Each transaction must have at least one version and a non-null named version.
	 */
	private Transaction getHistoryData(String virtualVersion, List<Transaction> historyResult)
	{
		Transaction data = null;
		TransactionVersion versionData = null;
		String version;
		
		// A null list, or any list that is not an ArrayList, gives null without a search.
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
