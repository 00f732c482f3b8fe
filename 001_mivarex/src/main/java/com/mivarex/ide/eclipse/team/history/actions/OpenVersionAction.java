/*
 * Opens, in an editor, the real version of the file row picked in the history page's transaction
 * table. openFileVersion maps the first column of the first selected row to a TransactionVersion
 * through the page. It fetches that entry's real version through CatProcess into a local file
 * named after the path's last segment. It then opens that file with the editor input and id chosen
 * by the inherited helpers on the active workbench page. The method returns 0 or -1, but run
 * ignores that status.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class OpenVersionAction extends AbstractOpenAction {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	private MivaRexHistoryPage mivarexHistoryPage = null;
	
	public OpenVersionAction(MivaRexHistoryPage mivarexHistoryPage) {
		this.mivarexHistoryPage = mivarexHistoryPage;
	}
	/**
	 * Label returned by getTitle.
	 */
	protected static final String ACTION_TITLE = Messages.OPEN;
	
	public void run() {
		openFileVersion();
	}
	/**
	 * Gives -1 when the input is not an IResource, the row has no matching version, catFile
	 * returns null, the editor input is null, or opening throws PartInitException. Otherwise it
	 * gives 0, even when the fetched file is missing.
	 */
	private int openFileVersion() {
		
		Object selectedResource = mivarexHistoryPage.getInput();
		Table table = mivarexHistoryPage.getTransactionTable();
		int processStatus = 0;
		
		if (!(selectedResource instanceof IResource)) {
			processStatus = -1;
			return processStatus;
		}

		IResource resource = (IResource) selectedResource;
		TableItem[] item = table.getSelection();
		
		// The first column holds the relative path that getSelectedVersionData uses as its lookup
		// key. Only the first selected row counts, and an empty selection would throw here.
		String selectedFileRelativePath = item[0].getText(0);
		TransactionVersion version = mivarexHistoryPage.getSelectedVersionData(selectedFileRelativePath);

		if (version == null) {
			processStatus = -1;
			return processStatus;
		}
		
		// Only the depot from this workspace info is used, as the last-but-one argument to
		// catFile.
		WorkspaceFullInfo info = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());
		CatProcess catProcess = new CatProcess();
		
		// Fetches the real version. The file name is the last path segment after '/' or
		// File.separator, so "dir/Foo.java" gives "Foo.java".
		String responseFilePath = catProcess.catFile(version.getRealVersion().getValue(),String.valueOf(version.getEid()), version.getPath().substring(Math.max(version.getPath().lastIndexOf('/'), version.getPath().lastIndexOf(File.separator)) + 1), info.getDepot(), false);
		// A null path means nothing was fetched, so the action stops before touching the editor.
		if (responseFilePath == null) {
			processStatus = -1;
			return processStatus;
		}
		
		
		File file = new File(responseFilePath);
        /* Check whether file exists */
        IFileStore fileStore= EFS.getLocalFileSystem().getStore(new Path(file.getParent()));
        fileStore= fileStore.getChild(file.getName());
		// Both checks must pass for an editor to open; a directory or missing file is skipped
		// silently.
		if (!fileStore.fetchInfo().isDirectory() && fileStore.fetchInfo().exists()) {
  	         IWorkbenchWindow fWindow = EclipsePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
  	         IWorkbenchPage page= fWindow.getActivePage();
      		 IEditorInput input= this.getEditorInput(fileStore);
		     String editorId= this.getEditorId(fileStore);
      		 try {
      		     // A null input marks failure without opening, and a PartInitException is logged
      		     // and shown in an error dialog.
      		     if (input != null)
      		    	page.openEditor(input, editorId);
      		     else processStatus = -1;
      		  } catch (PartInitException x) {
      			 log.error("Could not open editor for " + responseFilePath, x);
      			 MessageHandler.showErrorMessage(x.getMessage());
      			 processStatus = -1;
      		  }
        }
		
		return processStatus;
	}
	
	public String getTitle(){
		return ACTION_TITLE;
	}
}
