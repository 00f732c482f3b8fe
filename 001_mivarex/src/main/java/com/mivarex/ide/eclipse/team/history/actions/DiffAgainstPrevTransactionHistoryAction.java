/*
 * Compares the version of an element picked in the history page's transaction table against that
 * version's ancestor. The row's real version and element path are read from the table, and
 * MergeProcess is asked for the ancestor version. The "mivarex.text.label.diff" preference then
 * picks one of three paths. The built-in MivaRex viewer gets both versions as files through
 * CatProcess and hands them to ElementProcess.diffTwoFiles. The Eclipse viewer gets an
 * ancestor/selected pair of TransactionVersion objects in a compare editor. Any other value
 * fetches both files and runs a configured external command. The wInfo field is set on each run
 * and read later by the Eclipse branch's runnable.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.MergeProcess;
import com.mivarex.common.utils.ExcecCustomDiffMergeToolsUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.diff.CompareRemoteElementsInput;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.preferences.MivaRexPreferencePage;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.io.File;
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

public class DiffAgainstPrevTransactionHistoryAction extends Action
{
	private static Logger log = EclipsePlugin.getLogManager().getLogger(DiffAgainstPrevTransactionHistoryAction.class.toString());
	/**
	 * History page given to the constructor; it supplies the input resource, the transaction table
	 * and the version data for each run.
	 */
	MivaRexHistoryPage mivarexHistoryPage = null;
	/**
	 * Workspace info for the input resource's project, set at the start of every run and read by
	 * the anonymous runnable in the Eclipse branch.
	 */
	WorkspaceFullInfo wInfo = null;

	public DiffAgainstPrevTransactionHistoryAction(MivaRexHistoryPage historyPage)
	{
		this.mivarexHistoryPage = historyPage;
	}

	@Override
	public void run()
	{
		doDiffAgainstPreviousTransaction();
	}

	private void doDiffAgainstPreviousTransaction()
	{
		TransactionVersion ancestorVersionData = null;
		Object resource = this.mivarexHistoryPage.getInput();
		// Only workspace resources can be compared; any other input makes the action do nothing.
		if(!(resource instanceof IResource))
		{
			return;
		}
		IResource selectedResource = (IResource)resource;
		Table table = mivarexHistoryPage.getTransactionTable();

		// At least one row must be selected, since only item[0] is read and its presence is not
		// checked.
		TableItem [] item = table.getSelection();

		final List<TransactionVersion> selectedVersions = new ArrayList<TransactionVersion>();
		// Column 2 holds the real version and column 0 the element path; the path is also the key
		// for getSelectedVersionData.
		String selectedRealVersion = item[0].getText(2);
		final String selectionElementPath = item[0].getText(0);
		String filePath = selectedResource.getLocation().toOSString();

		wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedResource.getProject());
		TransactionVersion selectedVersionData  = mivarexHistoryPage.getSelectedVersionData(selectionElementPath);
		MergeProcess mergeProcess = new MergeProcess();
		Session session = LoginSessionManager.getInstance().getSession(wInfo);
		// A null or empty ancestor means there is no ancestor version; each branch below tests for
		// that before using it.
		String ancestorVersion = mergeProcess.getAncVersion(session,wInfo.getDepot(),wInfo.getPath().getPath(),selectedRealVersion,filePath,"-1");
		IPreferenceStore store=EclipsePlugin.getDefault().getPreferenceStore();
		// "MivaRex" and "Eclipse" are matched ignoring case and pick the built-in viewers. Any
		// other value is taken as the name of a custom tool.
		String diffViewer=store.getString("mivarex.text.label.diff");
		if(diffViewer.equalsIgnoreCase("MivaRex")){

			CatProcess catProcess = new CatProcess();
			String fileExt = selectedResource.getName() ;
			String path = selectedVersionData.getPath();
			// Keeps the text after the last '/' or File.separator. If there is no separator,
			// lastIndexOf gives -1 and the whole path is kept.
			String verName = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separator))+1);
			String tempFilePath1 = null;
			String tempFilePath2 = null;
			String title1 = null;
			String title2 = null;

			// With no ancestor, tempFilePath1 and title1 stay null and are passed to diffTwoFiles
			// as null.
			if(ancestorVersion != null && !"".equals(ancestorVersion)){
				tempFilePath1=catProcess.catFile(session,ancestorVersion,String.valueOf(selectedVersionData.getEid()),verName,wInfo.getDepot() ,false);
				title1 = EclipsePlugin.getString(Messages.FILE_VERSION,new String[]{verName,ancestorVersion});
			}

			// The selected version is always fetched, under the same element id and file name as
			// the ancestor, so both files carry the same name.
			tempFilePath2=catProcess.catFile(session,selectedRealVersion,String.valueOf(selectedVersionData.getEid()),verName,wInfo.getDepot() ,false);
			title2 = EclipsePlugin.getString(Messages.FILE_VERSION,new String[]{verName,selectedRealVersion});
			ElementProcess process = new ElementProcess();
			process.diffTwoFiles(wInfo,tempFilePath1, tempFilePath2, title1, title2);
		}
		else if(diffViewer.equalsIgnoreCase("Eclipse")){
			// Builds the ancestor entry from the selected version's eid and path, so only its
			// version differs from the selected entry.
			ancestorVersionData = new TransactionVersion();
			ancestorVersionData.setEid( selectedVersionData.getEid());
			ancestorVersionData.setPath(selectedVersionData.getPath()); // the ancestor node names its temp file after the path
			if(ancestorVersion != null && !"".equals(ancestorVersion)){
				ancestorVersionData.setVirtualVersion(new Version(ancestorVersion));
			}else{
				// A null virtual version marks the "no ancestor" case for the compare input.
				ancestorVersionData.setVirtualVersion(null);
			}
			// List order is ancestor first, then the selected version, and
			// CompareRemoteElementsInput receives it in that order.
			selectedVersions.add(ancestorVersionData);
			selectedVersions.add(selectedVersionData);
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					CompareRemoteElementsInput input = new CompareRemoteElementsInput(selectedVersions, wInfo.getDepot() , selectionElementPath);
					CompareUI.openCompareEditor(input);
				}
			};
			try
			{
				// The runnable runs on the calling thread with a NullProgressMonitor, so the
				// editor opens synchronously and shows no progress.
				runnable.run(new NullProgressMonitor());
			}
			catch (InvocationTargetException | InterruptedException e)
			{
			}
		}else{//Custom Diff Tool
			CatProcess catProcess = new CatProcess();
			String fileExt = selectedResource.getName() ;
			String path = selectedVersionData.getPath();
			String verName = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separator))+1);
			String tempFilePath1 = null;
			String tempFilePath2 = null;
			if(ancestorVersion != null && !"".equals(ancestorVersion)){
				tempFilePath1=catProcess.catFile(session,ancestorVersion,String.valueOf(selectedVersionData.getEid()),verName,wInfo.getDepot() ,false);
			}
			tempFilePath2=catProcess.catFile(session,selectedRealVersion,String.valueOf(selectedVersionData.getEid()),verName,wInfo.getDepot() ,false);
			// parseTools turns the stored tool list into a map from tool name to command line, and
			// the chosen viewer name is the key.
			String diffViewers = store.getString("mivarex.text.label.all.diff");
			Map<String, String> allDiffViewers = MivaRexPreferencePage.parseTools(diffViewers, null);
			String customDiffViewPath = allDiffViewers.get(diffViewer);
			// The tool is launched only when it is configured and both files were fetched, so an
			// element without an ancestor opens nothing here.
			if(customDiffViewPath != null && tempFilePath1 != null && tempFilePath2 != null){
				// Paths containing a space are quoted so the command line keeps them as one
				// argument, e.g. C:\tmp dir\a.txt becomes "C:\tmp dir\a.txt".
				tempFilePath1 = tempFilePath1.contains(" ") ? "\""+tempFilePath1+"\"" : tempFilePath1;
				// The ancestor file fills the {workspace version} placeholder and the selected
				// version fills {backing stream version}.
				customDiffViewPath = customDiffViewPath.replace("{workspace version}",tempFilePath1);			
				tempFilePath2 = tempFilePath2.contains(" ") ? "\""+tempFilePath2+"\"" : tempFilePath2;
				customDiffViewPath = customDiffViewPath.replace("{backing stream version}",tempFilePath2);
				try {
					// A failure to launch is logged with the tool name and does not reach the
					// caller.
					ExcecCustomDiffMergeToolsUtils.getInstance().execute(customDiffViewPath,diffViewer);
				} catch (Exception e) {
					log.error("Could not launch diff tool " + diffViewer, e);
				}
			}
		}
	}
}
