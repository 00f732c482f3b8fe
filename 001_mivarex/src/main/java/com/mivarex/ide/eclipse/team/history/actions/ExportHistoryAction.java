/*
 * Exports the version selected in the history table for the page's input resource to a file
 * through the inherited saveAs flow. exportFileVersion reads column 3 of the first selected row
 * and fetches that version as a file with CatProcess. It then hands the returned path to saveAs,
 * which sets the base class's fileName from the resource first. It returns -1 when the input is
 * not a resource or the fetch gives no path, and 0 otherwise.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ExportHistoryAction extends AbstractExportAction
{
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	/**
	 * Set by exportFileVersion and read by saveAs, so saveAs depends on an earlier
	 * exportFileVersion call.
	 */
	protected IResource resource = null;
	
	public ExportHistoryAction(MivaRexHistoryPage historyPage)
	{
		// The history page is kept in the field inherited from AbstractExportAction.
		this.mivarexHistoryPage = historyPage;
	}
	
	/* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.team.history.actions.AbstractExportAction#exportFileVersion()
	 */
	@Override
	public int exportFileVersion()
	{
		Object selectedResource = mivarexHistoryPage.getInput();
		Table table = mivarexHistoryPage.getHistoryTable();
        
		int processStatus = 0;
		
		if(!(selectedResource instanceof IResource))
		{
			processStatus = -1;
			return processStatus;
		}

		resource = (IResource)selectedResource;

			TableItem [] item = table.getSelection();
			// At least one row must be selected; only the first row's column 3 is used as the
			// version to fetch.
			String selectedHistoryVersion = item[0].getText(3);
			
			IProject project = resource.getProject();
			WorkspaceFullInfo info = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);

			CatProcess catProcess = new CatProcess();
			String responseFilePath = catProcess.catFile(selectedHistoryVersion,mivarexHistoryPage.getResourceEID(),resource.getName(),info.getDepot() ,false);

			if(responseFilePath == null)
			{
				processStatus = -1;
				return processStatus;
			}

			// The result of saveAs does not change processStatus, which is already 0 at this
			// point.
			boolean saveFlag = saveAs(responseFilePath);

			if(saveFlag)
			{
				processStatus = 0;
			}
			
		return processStatus;
	}
	/**
	 * Function to perform to save contents of temp file to another file
	 * 
	 * @param responseFilePath
	 */
	@Override
	protected boolean saveAs(String responseFilePath)
	{
		// The resource's name is copied into the inherited fileName field before the base class
		// saves the fetched file.
		fileName = resource.getName();
		return super.saveAs(responseFilePath);
	}
}
