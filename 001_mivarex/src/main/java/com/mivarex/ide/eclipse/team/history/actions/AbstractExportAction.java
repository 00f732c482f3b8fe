/*
 * Base class for history actions that copy a response file to a location the user chooses. run
 * calls the subclass's exportFileVersion and ignores its result. save writes to the remembered
 * target file, and saveAs asks for a target first and then calls save. mivarexHistoryPage and
 * fileName must be set before either method runs, because they supply the dialog's shell and its
 * suggested name.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.common.utils.FileUtilities;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.IFileContentManager;
import org.eclipse.team.core.IStringMapping;
import org.eclipse.team.core.Team;

public abstract class AbstractExportAction extends Action {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
	protected MivaRexHistoryPage mivarexHistoryPage = null;
	/**
	 * Target chosen in the last saveAs; while it is null, save prompts for one first.
	 */
	protected File file;
	protected String fileName = null;
	protected static final String ACTION_TITLE = Messages.EXPORT;
	
	public void run() {
		exportFileVersion() ;
	}

	public abstract int exportFileVersion() ;
	
	/**
	 * Prompts the user for a target file and copies the response file there.
	 * 
	 * @return true if the file was saved.
	 */
	protected boolean saveAs(String responseFilePath) {
		IFileContentManager manager = Team.getFileContentManager();
		IStringMapping[] extensionInfoArray = manager.getExtensionMappings();
		// Two extra slots hold the response file's own extension first and the "*.*" catch-all
		// last. Mappings equal to that extension are skipped, and copyOf trims the unused tail.
		// For example, "out.txt" with mappings java and txt gives "*.txt", "*.java", "*.*".
		String[] s = new String[extensionInfoArray.length + 2];
		// With no dot in the path, lastIndexOf returns -1 and the whole path becomes the
		// extension.
		String extension = responseFilePath.substring(responseFilePath.lastIndexOf(".") + 1);
		s[0] = "*." + extension;
		int j = 1;
		for (int i = 0; i < extensionInfoArray.length; i++) {
			if(!extension.equals(extensionInfoArray[i].getString())) {
				s[j] = "*." + extensionInfoArray[i].getString();
				j++;
			}
		}
		s[j] = "*.*";
		s = Arrays.copyOf(s, j + 1);
		Shell shell = mivarexHistoryPage.getHistoryTable().getShell();
		FileDialog saveDialog = new FileDialog(shell, SWT.SAVE);
	    saveDialog.setText(Messages.SAVE_AS);
	    // Suggests the name up to its first dot: "Foo.v2.java" becomes "Foo".
	    if(fileName.indexOf('.') > -1) {
	    	saveDialog.setFileName(fileName.substring(0, fileName.indexOf('.')));
	    } else {
	    	saveDialog.setFileName(fileName);
	    }
	    saveDialog.setFilterExtensions(s);
	    saveDialog.setFilterNames(s);
	    String filename = saveDialog.open();
	    if (filename != null && !filename.equals("")) {
	    	File file = new File(saveDialog.getFilterPath(), saveDialog.getFileName());
	      if (file.exists()){
	    	MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO); 
	    	box.setText(Messages.SAVEAS);
	    	box.setMessage(EclipsePlugin.getString(Messages.OVERWRITE_WARNING, new String[] {file.getName()} ));
	    	// Answering No reopens the dialog by recursion, until the user picks a new name,
	    	// confirms an overwrite, or cancels.
	    	if (box.open() != SWT.YES)
	    		return saveAs(responseFilePath);
	      }
	      // Stored before save is called, so save finds a target and does not go back to saveAs.
	      this.file = file;
	      return save(responseFilePath);
	    }
	    return false;
	}

	protected boolean save(String responseFilePath) {
		if (file == null) { 
			return saveAs(responseFilePath); 
		}
		Shell shell = mivarexHistoryPage.getHistoryTable().getShell();
		// The wait cursor is reset and disposed on both branches, because each Cursor holds a
		// system resource.
		Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(waitCursor);
		File src = new File(responseFilePath);
		File dest = new File(file.getAbsolutePath());
		if (src.exists()){
			FileUtilities.copyFile(src, dest);
			shell.setCursor(null);
			waitCursor.dispose();
			return true;
		} else {
			shell.setCursor(null);
			waitCursor.dispose();
			// The message names the target file, not the missing source.
			displayError(EclipsePlugin.getString(Messages.FILE_NOT_FOUND, new String[] {file.getName()} ));
		}
		return false;
	}
	
	private void displayError(String msg) {
		Shell shell = mivarexHistoryPage.getHistoryTable().getShell();
	    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
	    box.setMessage(msg);
	    box.open();
	  }
}
