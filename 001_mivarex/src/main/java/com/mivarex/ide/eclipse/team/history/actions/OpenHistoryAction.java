/*
 * Opens, in an editor, the content of the file version picked in the history page's history table.
 * run calls openFileVersion, which takes the version string from the fourth column of the first
 * selected row and refreshes the workspace info for the resource's project. It then fetches that
 * version through CatProcess into a local file. If that file exists and is not a directory, the
 * inherited getEditorInput and getEditorId choose the input and editor for the active workbench
 * page. Unlike the version action, it reads the history table and uses the page's resource EID and
 * the resource's own name.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Action for opening file associated with the transaction
 * 
 */
public class OpenHistoryAction extends AbstractOpenAction {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	private MivaRexHistoryPage mivarexHistoryPage = null;

	public OpenHistoryAction(MivaRexHistoryPage historyPage) {
		mivarexHistoryPage = historyPage;
	}

	/**
	 * Label returned by getTitle.
	 */
	protected static final String ACTION_TITLE = Messages.OPEN;

	/**
	 * The status from openFileVersion is discarded here.
	 */
	public void run() {
		openFileVersion();
	}
	
	/**
	 * Open the file version corresponding to the selected transaction.
	 * 
	 * @return The status code of this operation.
	 *         0 indicates success. -1 indicate failure.
	 */
	private int openFileVersion() {
		Object selectedResource = mivarexHistoryPage.getInput();
		Table table = mivarexHistoryPage.getHistoryTable();
		int processStatus = 0;
		
		if (!(selectedResource instanceof IResource)) {
			processStatus = -1;
			return processStatus;
		}

		IResource resource = (IResource) selectedResource;
		TableItem[] item = table.getSelection();
		
		// Column index 3 holds the version string passed to catFile; an empty selection would
		// throw at item[0].
		String selectedHistoryVersion = item[0].getText(3);
		
		IProject project = resource.getProject();
		// updateWorkspaceInformation is called here rather than getWorkspaceInfo; only the depot
		// from its result is used.
		WorkspaceFullInfo info = WorkspaceInfoManager.getInstance().updateWorkspaceInformation(project);

		CatProcess catProcess = new CatProcess();
		String responseFilePath = catProcess.catFile(selectedHistoryVersion,mivarexHistoryPage.getResourceEID(), resource.getName(), info.getDepot(), false);
		if (responseFilePath == null) {
			processStatus = -1;
			return processStatus;
		}
		
	    File file = new File(responseFilePath);
        /* Check whether file exists */
        IFileStore fileStore= EFS.getLocalFileSystem().getStore(new Path(file.getParent()));
        fileStore= fileStore.getChild(file.getName());
		
        // When the file is missing or is a directory, nothing opens and the status stays 0.
        if (!fileStore.fetchInfo().isDirectory() && fileStore.fetchInfo().exists()) {
  	         IWorkbenchWindow fWindow = EclipsePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
  	         IWorkbenchPage page= fWindow.getActivePage();
      		 IEditorInput input= this.getEditorInput(fileStore);
		     String editorId= this.getEditorId(fileStore);
      		 // A null editor input gives -1 without opening anything. A PartInitException is
      		 // logged, shown to the user and also gives -1.
      		 try {
      		     if (input != null)
      		    	page.openEditor(input, editorId);
      		     else processStatus = -1;
      		  } catch (PartInitException x) {
      		     log.error("Unable to open editor for " + responseFilePath, x);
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
