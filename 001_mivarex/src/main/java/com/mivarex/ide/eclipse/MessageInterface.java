package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.data.SelectIssueData;

/**
 * Provide the necessary methods to display various messages to the user.
 * <br>
 * Methods are needed to display user dialogs, Issues, comments and dialogs for 
 * user verification and status dialogs.
 */
public interface MessageInterface
{
    /**
     * Implementations are installed with MessageHandler.setMessageHandler, and every static
     * MessageHandler wrapper calls through this interface. Prompt methods return null when nothing
     * was entered.
     */
    void clearMessageConsole(); 
	
	void showMessageConsole();
/**
     * Display a success message.
     * @param message
     */
	void displaySuccessMessage(String message);
/**
     * Display a warning message.
     * @param message
     */
	void displayWarningMessage(String message);
	
    /**
     * Display an error message.
     * @param message
     */
	void displayErrorMessage(String message);
	
    /**
     * Display an error message.
     * @param message
     */
	void displayErrorMessage(String message, boolean sync);

	/**
	 * Prompt the user for an Issue, and show a dialog
	 * @param message - text to display above the Issue input
	 * @return the Issue number that was entered.
	 */
	String promptForIssueNumber(String message);

	/**
	 * Prompt the user for an Issue number, and pass in the select Issue data to help with
	 * showing previous selections of Issues.
	 * @param selectIssueData 
	 */
	String promptForIssueNumber(SelectIssueData selectIssueData);

	/**
	 * Prompt the user for a comment path.
	 * @param dialogTitle - for the dialog
	 * @param message - message, comment or instructions on the dialog
	 * @return the value from the prompt
	 */
	String promptForCommentPath(String dialogTitle, String message);
	
	/**
	 * Prompt the user for a comment with this message, 
	 * @param dialogTitle - for the dialog
	 * @param message - message, comment or instructions on the dialog
	 * @return the value from the prompt
	 */
	String promptForComment(String dialogTitle, String message);

	/**
	 * Called from MessageHandler.processDisplayEvents so that scheduled display events can run.
	 * The default MessageHandler does nothing here.
	 */
	void dispatchDisplayEvents();

	/**
	 * Show a Yes or No option dialog with the given message.
	 * 
	 * @param message the text to display in the dialog.
	 * @param title the title to show on the dialog. 
	 * @param type the type of the operation the question is about.
	 */
	boolean showYesNoDialog(String message, String title, String type);
}
