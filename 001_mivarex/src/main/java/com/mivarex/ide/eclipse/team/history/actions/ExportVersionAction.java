/*
 * Exports one file version, picked in the history page's transaction table, to a location the user
 * chooses. exportFileVersion reads the first column of the first selected row and looks up the
 * matching TransactionVersion through the page. It fetches that entry's virtual version through
 * CatProcess into a local file and passes the resulting path to saveAs. The looked-up version is
 * kept in a field because the saveAs override reads it to set the file name, so saveAs can only
 * work after exportFileVersion has set that field.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Export File version
 */
public class ExportVersionAction extends AbstractExportAction {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	/**
	 * Written by each exportFileVersion call and read by saveAs; it is null until a lookup
	 * succeeds and null again after a failed one.
	 */
	private TransactionVersion selectedVersionData = null;
	
	public ExportVersionAction(MivaRexHistoryPage mivarexHistoryPage) {
		this.mivarexHistoryPage = mivarexHistoryPage;
	}
	
	/**
	 * Returns -1 when the page input is not an IResource, when no version matches the row, or when
	 * catFile gives no path; otherwise it returns 0.
	 */
	public int exportFileVersion() {
		Object selectedResource = mivarexHistoryPage.getInput();
		Table table = mivarexHistoryPage.getTransactionTable();
		int processStatus = 0;
		
		if (!(selectedResource instanceof IResource)) {
			processStatus = -1;
			return processStatus;
		}

		IResource resource = (IResource) selectedResource;
		// Only the first selected row is read, so at least one row must be selected or item[0]
		// throws.
		TableItem[] item = table.getSelection();
		
		String selectedFileRelativePath = item[0].getText(0);
		selectedVersionData = mivarexHistoryPage.getSelectedVersionData(selectedFileRelativePath);

		if (selectedVersionData == null) {
			processStatus = -1;
			return processStatus;
		}
		
		IProject project = resource.getProject();
		WorkspaceFullInfo info = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
		CatProcess catProcess = new CatProcess();
		
		// Keeps the text after the last '/' or File.separator, so "src/a/Foo.java" gives
		// "Foo.java". A path with no separator is kept whole.
		String verName = selectedVersionData.getPath().substring(Math.max(selectedVersionData.getPath().lastIndexOf('/'), selectedVersionData.getPath().lastIndexOf(File.separator)) + 1);
		// The virtual version is fetched here, not the real one, along with the element id as
		// text, the bare file name and the project's depot.
		String responseFilePath = catProcess.catFile(selectedVersionData.getVirtualVersion().getValue(), String.valueOf(selectedVersionData.getEid()), verName, info.getDepot(), false);
		if (responseFilePath == null) {
			processStatus = -1;
			return processStatus;
		}
		
		boolean saveFlag = saveAs(responseFilePath);
        if (saveFlag) {
			processStatus = 0;
		}
		
		return processStatus;
	}
	
	protected boolean saveAs(String responseFilePath) {
		// Repeats the last-segment rule from exportFileVersion, so "src/a/Foo.java" again becomes
		// "Foo.java". This relies on selectedVersionData already being set.
		String verName = selectedVersionData.getPath().substring(Math.max(selectedVersionData.getPath().lastIndexOf('/'), selectedVersionData.getPath().lastIndexOf(File.separator)) + 1);
		// The inherited fileName is set before delegating so the base saveAs works with the
		// version's own file name.
		fileName = verName;
		return super.saveAs(responseFilePath);
	}
}
