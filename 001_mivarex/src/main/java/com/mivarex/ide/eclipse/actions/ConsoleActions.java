package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.views.MivaRexConsoleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Actions passed to the MivaRexConsoleView
 * 
 */
public class ConsoleActions implements IViewActionDelegate {

	private final String COPY_ID = "com.mivarex.eclipse.copy";
	private final String SELECTALL_ID = "com.mivarex.eclipse.selectAll";
	private final String SAVEAS_ID = "com.mivarex.eclipse.saveAs";
	private final String CLEAR_ID = "com.mivarex.eclipse.clearConsole";

	private StyledText styledText;
	private File file;
	private Shell shell;
    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Each id is tested in turn, so an action id that matches none of the four does nothing.
		// All branches rely on init having set styledText.
		if (action.getId().equals(COPY_ID) )
			styledText.copy();
		if (action.getId().equals(SELECTALL_ID) )
			styledText.selectAll();
		if (action.getId().equals(SAVEAS_ID) )
			saveAs();
		if (action.getId().equals(CLEAR_ID) )
			styledText.setText("");
		}

	/**
	 * A saveAs or Save Console operation is run on just the console.
	 */
	private boolean saveAs() {
		// Returns false when the dialog is cancelled. Otherwise it returns the result of save().
		FileDialog saveDialog = new FileDialog(styledText.getShell(), SWT.SAVE);
		saveDialog.setText(Messages.SAVE_AS_TEXT_FILE); 
		saveDialog.setFilterExtensions(new String[]{"*.txt"});
		saveDialog.setFilterNames(new String[]{Messages.TEXT_DOCUMENT}); 
		String filename = saveDialog.open(); 
		if (filename != null && !filename.equals("")) { 
			// The target is rebuilt from the dialog's filter path and file name, not taken from
			// the returned string.
			File file = new File(saveDialog.getFilterPath(),saveDialog.getFileName());
			if (file.exists()) { 
				MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO ); 
				box.setText(Messages.SAVE_AS); 
				box.setMessage(EclipsePlugin.getString(Messages.OVERWRITE_WARNING, new String[] { file.getName() } ) );
				// Declining the overwrite reopens the dialog by recursion, so the user picks
				// another name or cancels. Each refusal adds a stack frame.
				if (box.open() != SWT.YES) { 
					return saveAs();  
				} // end if
			} // end if
			// Set before save() so that save() writes here instead of falling back to saveAs().
			this.file = file;
			// save the file
			return save(); 
		} else { 
			// the user cancelled the dialog
			return false; 
		} // end if
	} // end SaveAs

	/**
	 * if the file does not exist, call saveAs() to allow use to
	 * create one, otherwise just write data to the current file
	 */
	private boolean save() {
		// If no file has been chosen yet, this falls back to saveAs(), which sets file and calls
		// save() again.
		if (this.file == null)
			return saveAs();
		Cursor waitCursor = new Cursor(shell.getDisplay(),SWT.CURSOR_WAIT); 
		shell.setCursor(waitCursor); 
		String text = styledText.getText();
		FileWriter fileWriter = null;
		try {
			// false truncates an existing file rather than appending to it.
			fileWriter = new FileWriter(file.getAbsolutePath(),false);
			fileWriter.write(text);
		} catch (FileNotFoundException e) {
			displayError(EclipsePlugin.getString(Messages.FILE_NOT_FOUND, new String[] { file.getName() }));
			return false;
		} catch (IOException e) {
			displayError(EclipsePlugin.getString(Messages.IO_ERROR_WRITE, new String[] { file.getName() }));
			return false;
		} finally {
			// SWT cursors hold native resources, so the wait cursor is reset and disposed on every
			// path. A failed close returns false even after a successful write.
			shell.setCursor(null);
			waitCursor.dispose();
			if (fileWriter != null)
				try {
					fileWriter.close();
				} catch (IOException e1) {
					displayError(EclipsePlugin.getString(Messages.IO_ERROR_CLOSE, new String[] { file.getName() }));
					return false;
				}
		} // end try
		return true;
	} // end save()

	private void displayError(String msg) {
		MessageBox box = new MessageBox(shell,SWT.ICON_ERROR); 
		box.setMessage(msg);
		box.open();
	} // end displayError()

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// subclasses may override
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		// The view must be an MivaRexConsoleView or the cast throws. If its control is not a
		// StyledText, styledText and shell stay null.
		TextViewer viewer = ((MivaRexConsoleView)view).getViewer();
		if (viewer.getControl() instanceof StyledText) {
			styledText = (StyledText)viewer.getControl();
			shell = styledText.getShell();
		}
	 
	}

}
