package com.mivarex.ide.eclipse;

import com.mivarex.common.CacheManager;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.ide.eclipse.data.SelectIssueData;
import com.mivarex.ide.eclipse.dialogs.CommentDialog;
import com.mivarex.ide.eclipse.dialogs.SelectIssueDialog;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Display messages, issue number prompts, and comment dialogs or prompts when running
 * inside Eclipse.
 */
public class EclipseMessageHandler implements MessageInterface {
	/** Temporary file path (name) where a comment is placed before it is submitted to our plugin. */
	private String commentPath = null;
	/** Issue number entered by the user. */
	private String issueNumber = null;
	/** Response back from a Yes/No dialog prompt. */
	private boolean yesNoFlag = false;
	
	/**
	 * Empty constructor (default).
	 */
	public EclipseMessageHandler() {
		;
	}
	
	/**
	 * Clears messages out of the message console.
	 */
	public void clearMessageConsole(){
		// Clear the MivaRex console.
		EclipsePlugin.clearConsoleView();
	}

	/**
	 * Shows the messages of the MivaRex console view.
	 */
	public void showMessageConsole() {
		// Show MivaRex console.
		try {
			// Any failure to show the console view is swallowed.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.mivarex.ide.eclipse.views.MivaRexConsoleView"); //$NON-NLS-1$
		} catch (Exception ignored) {;} // Requesting to show the MivaRex console.
	}

	/**
	 * Display a success message in the MivaRex console.
	 */
	public void displaySuccessMessage(final String message) {
		// Printing happens later on the UI thread, so this returns before the message appears.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				EclipsePlugin.println(message);
				
				// Process pending events of the UI thread.
				dispatchDisplayEvents();
			}
		});
	}
	
	/**
	 * Display warning message.
	 * @param message Message to display.
	 */
	public void displayWarningMessage(final String message){
		// The warning goes to standard output, the log and a dialog. The dialog is posted
		// asynchronously, so the caller does not wait.
		System.out.println(message);
		Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
		log.warn(message);
	   	final Runnable runnable = new Runnable(){
    		public void run(){
				IWorkbench wb = PlatformUI.getWorkbench();
    			Shell lShell = wb.getActiveWorkbenchWindow().getShell();
    			MessageDialog.openWarning(lShell, Messages.WARNING, message);
    		}
    	};
    	Display.getDefault().asyncExec(runnable);
	}

	/**
	 * Displays an error message. If the sync parameter is true we use syncExec call which
	 * blocks until the message is displayed, otherwise we execute asynchronously (useful
	 * if we do not want to hold up the rest of the operation; for example when reporting
	 * failed files).
	 */
	public void displayErrorMessage(String message, boolean sync) {
		// The error dialog is modal, so with sync true the caller stays blocked until the user
		// closes it, not merely until it appears.
		final Runnable runnable = new Runnable() { 
			public void run() {
				// Display error message.
				IWorkbench wb = PlatformUI.getWorkbench();
				Shell lShell = wb.getActiveWorkbenchWindow().getShell();
				MessageDialog.openError(lShell, Messages.ERROR, message);
			}
		};
		
		// Check if we are to display the error message synchronously or asynchronously.
		if (sync) {
			// Call the query in the main UI thread which will block until the message is displayed.
			Display.getDefault().syncExec(runnable);
		} else {
			// Call the runnable asynchronously.
			Display.getDefault().asyncExec(runnable);
		}
	}

	/**
	 * Display an error message (asynchronously).
	 * @param message Error message to display.
	 */
	public void displayErrorMessage(String message) {
		displayErrorMessage(message, false);
	}

	/**
     * Prompt user for issue number, keep looping until a number is entered or the
	 * user escapes by hitting the cancel/x button.
	 */
	public String promptForIssueNumber(final String msg) {
		// Initialize issue number. It will be set once a valid issue number is entered.
		issueNumber = null;
		
		// Define the runnable to run in the display thread.
        Display.getDefault().syncExec(new Runnable() {
        	// The result travels through the issueNumber field, which syncExec hands back to the
        	// caller. Only one prompt should run per handler at a time.
        	public void run() {
        		// Prompt for Issue Number.
        		InputDialog issueDialog = null;
        		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        		// Loops until the input parses as a Long or the user cancels. The text is returned
        		// as typed: "0042" and "-5" are accepted, "12a" and "" are rejected. Cancel
        		// returns null.
        		while (issueNumber == null) {
        			issueDialog = new InputDialog(shell, Messages.ENTER_ISSUE_NUMBER, msg, "", null);
        			
        			if (issueDialog.open() == Window.OK) {
        				// Get input issue number.
        				String inputValue = issueDialog.getValue();
        				
        				try {
        					Long.valueOf(inputValue); // Issue value.
        					issueNumber = inputValue;
        				} catch (Exception ignored) {;} // Issue number isn't valid.
        				
        				// Alert the user that the input value is not valid.
        				if (issueNumber == null) {
        					MessageDialog.openInformation(shell, Messages.INVALID_ISSUE_NUMBER, Messages.ENTER_VALID_ISSUE_NUMBER);
        				}
        			} else {
        				break; // Canceled.
        			}
        		}
        	}
        });
        
        return issueNumber;
	}
	
	/**
     * Prompt user to select an issue number; returns null if the dialog is canceled.
	 */
	public String promptForIssueNumber(final SelectIssueData selectIssueData) {
		// Initialize issue number. It will be set once an issue number is selected.
		issueNumber = null;
		
		// Define the runnable to run in the display thread.
        Display.getDefault().syncExec(new Runnable() {
        	public void run() {
        		// Prompt for Issue Number.
        		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        		SelectIssueDialog issueDialog = new SelectIssueDialog(shell, selectIssueData);
        			
        		// issueNumber stays null unless the dialog closes with OK.
        		if (issueDialog.open() == Window.OK) {
        			issueNumber = issueDialog.getIssueNumber();
        		}
        	}
        });
        
        return issueNumber;
	}
	
	public String promptForCommentPath(final String title, final String msg) {
		// Initialize comment file name. It will be set after getting a successful comment input.
		commentPath = null;
		
		// Use display thread. This will cause a temporary disconnect from the current call
		// thread. Once this method call returns to the main run() method then control will
		// continue as if this was a synchronous call (just like message boxes).
		Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				// Get the dialog.
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				CommentDialog dialog = new CommentDialog(shell, title, msg);
				
				// The temporary comment file is created only on OK. On cancel, commentPath stays
				// null.
				if (dialog.open() == Window.OK) {
					// Save comment.
					commentPath = FileUtilities.createTemporaryFile(dialog.getComment(), CacheManager.PrintStreamPurpose.PSP_Comment);
				}
			}
		});

		return commentPath;
	}
	
	/**
	 * Unlike the other prompts, cancelling throws OperationCanceledException instead of returning
	 * null. The dialog is parented to a new Shell rather than the workbench window.
	 */
	public String promptForComment(final String title, final String msg) {
		// Holder for the dialog created in the display thread.
		final CommentDialog[] dialog = new CommentDialog[1];
		
		// Use display thread. This will cause a temporary disconnect from the current call
		// thread. Once this method call returns to the main run() method then control will
		// continue as if this was a synchronous call (just like message boxes).
		Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				// Get the dialog.
				Shell parent = new Shell();
				try {
					dialog[0] = new CommentDialog(parent, title, msg);
					dialog[0].open();
				} finally {
					parent.dispose();
				}
			}
		});

		// Check for cancel.
		if (dialog[0].getReturnCode() != Window.OK) {
			throw new OperationCanceledException(Messages.CANCELLED);
		}
		
		return dialog[0].getComment();
	}
	
	public void dispatchDisplayEvents() {
		// Process pending events; does nothing when not called in the UI thread.
		Display display = Display.getCurrent();
		// readAndDispatch returns false once the queue is empty, which ends the loop. Off the UI
		// thread, getCurrent is null and nothing runs.
		while (display != null && display.readAndDispatch()){
		}
	}
	
	public boolean showYesNoDialog(final String msg, final String title, String type) {
        // Reset response.
		yesNoFlag = false;
        
		// Define the runnable to run in the display thread.
		Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				Shell shell = new Shell();				
				// Closing the dialog without choosing Yes yields false.
				try {
					yesNoFlag = MessageDialog.openQuestion(shell, title, msg);
				} finally {
					shell.dispose();
				}
			}
        });
        
        return yesNoFlag;
	}
	
}
