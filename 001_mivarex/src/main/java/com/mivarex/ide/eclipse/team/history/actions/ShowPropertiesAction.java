/*
 * Shows an information dialog describing the file version picked in the history page's transaction
 * table. run first builds the message with showFileVersionProperties, then opens a MessageDialog
 * on the active window's shell through syncExec on that shell's display. The message is found by
 * matching the first column of the first selected row against the paths of the versions in the
 * page's selected transaction. It joins the formatted path, element type and element id strings.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action to display the properties of the selected file version in a dialog.
 */
public class ShowPropertiesAction extends Action {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	private MivaRexHistoryPage mivarexHistoryPage = null;
	
	public ShowPropertiesAction(MivaRexHistoryPage mivarexHistoryPage) {
		this.mivarexHistoryPage = mivarexHistoryPage;
	}
	
	public void run() {
		  IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		  final Shell shell= window.getShell();
		  // The message is built before syncExec, and an empty result still opens the dialog, just
		  // with no text.
		  final String fullMessage = showFileVersionProperties();
		  shell.getDisplay().syncExec(new Runnable() {
		      public void run() {
		    	  MessageDialog dialog= new MessageDialog(shell, Messages.PROPERTIES, null, fullMessage, MessageDialog.INFORMATION, new String[] { Messages.OK	}, 1);
		    	  dialog.open();
		      }
		    });
	}
	
	/**
	 * Build the properties message of the selected file version.
	 * 
	 * @return The properties message in a string. Empty if the operation fails.
	 */
	private String showFileVersionProperties() {
		// Returns "" when the page input is not an IResource or when no version path equals the
		// selected row's text.
		Object resource = mivarexHistoryPage.getInput();
		
		if(!(resource instanceof IResource)){
			return "";
		}

		Table table = mivarexHistoryPage.getTransactionTable();
		// Only the first selected row is read, so an empty selection would throw at item[0].
		TableItem[] item = table.getSelection();
		
		String selectedFileRelativePath = item[0].getText(0);
		Transaction transData = mivarexHistoryPage.getSelectedTransactionData();
		List<TransactionVersion> versions = transData.getVersions();
		TransactionVersion selectedVersionData = null;
		
		// The first version whose path equals the row text is used, and later entries with the
		// same path are ignored.
		for(TransactionVersion version: versions){
			if(selectedFileRelativePath.equals(version.getPath())){
				selectedVersionData = version;
				break;
			}
		}
		
		if(selectedVersionData == null){
			return "";
		}
		
		// Each piece is formatted with one argument through EclipsePlugin.getString. They are
		// joined in path, type, id order with nothing added between them, so any separators come
		// from the message patterns themselves.
		String elementType = EclipsePlugin.getString(Messages.ELEMENT_TYPE, new String[] { selectedVersionData.getElemType().getDisplayName()});
		String elementID = EclipsePlugin.getString(Messages.ELEMENT_ID_1, new Object[] { selectedVersionData.getEid()});
		String selectionElementPath = EclipsePlugin.getString(Messages.ELEMENT_PATH, new String[] { item[0].getText(0)});
		
		String fullPath = selectionElementPath + elementType + elementID;
		
		return fullPath;
	}
}
