/*
 * Compares a selected file with any file the user picks from disk. getAgainstVersionContentPath
 * opens a file dialog on the UI thread and stores the chosen path in fileSelected and
 * diffAgainstVersion. It returns that path once the file can be opened. The same path therefore
 * serves both as the content to diff and as the label that getAgainstVersion reports.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class DiffFileOnDiskAction extends DifferenceAgainstAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DiffFileOnDiskAction(String firstVersion) {
		super(firstVersion);
	}
	
	private String diffAgainstVersion;
	private String fileSelected;
	@Override
	protected String getAgainstVersion() {
		return diffAgainstVersion;
	}
	
	@Override
	protected String getAgainstVersionContentPath(WorkspaceFullInfo wsData,
			StatusData statusData, IResource selectedResource) {
		
		// syncExec blocks until the dialog closes, so fileSelected is set before it is read after
		// this call; the temporary parent shell is disposed once the dialog returns.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell s = new Shell(Display.getDefault(), 20506);
				s.setSize(400, 400);
				FileDialog dialog = new FileDialog(s);
				dialog.setFilterNames(new String[] { Messages.ALL_FILES });
				dialog.setFilterExtensions(new String[]{"*.*"}); //$NON-NLS-1$
				dialog.setText(Messages.OPEN);
				// if the user selects a file, we want to diff against that
				fileSelected = dialog.open();
				s.dispose();
			}
		});

		diffAgainstVersion = fileSelected;

		try {
			// in the case where the user cancels, diffAgainstVersion will be null. 
			if (diffAgainstVersion == null)
				return null;
			// Opening and closing a stream confirms the file exists and can be read; on an
			// IOException the message is shown and null is returned.
			new FileInputStream(diffAgainstVersion).close();
			
		} catch (IOException e) {
			MessageHandler.showErrorMessage(e.getMessage());
			return null;
		}
		return fileSelected;
	}

	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource) {
		boolean baseValid = super.isValidForAction(statusData, resource);
		if (!baseValid) return baseValid;

		IProject[] projects = getProjects();
		ArrayList<?> selectedResources = getSelectedResources();
		
		// Same one-file, one-project rule, gated on allowDiffFileOnDisk.
		return (selectedResources != null && projects.length == 1 && selectedResources.size() == 1) 
				? statusData.allowDiffFileOnDisk() : false;
	}
}
