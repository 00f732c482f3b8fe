package com.mivarex.ide.eclipse;

import com.mivarex.common.utils.StringUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.data.SelectIssueData;
import com.mivarex.ide.eclipse.operations.IssueDataOperations;

import org.apache.log4j.Logger;

/**
 * handler for various requests for presenting messages to the user for
 * verification, comments and dialog presentation.
 */
public class MessageHandler implements MessageInterface
{
	private static Logger log = EclipsePlugin.getLogManager().getLogger(MessageHandler.class.toString());

    /**
     * The default handler only logs and returns null or false from every prompt. Every static
     * wrapper below calls whichever handler was set last.
     */
    protected static MessageInterface messageHandler = new MessageHandler();

    public void clearMessageConsole()
	{
	}

	public void showMessageConsole()
	{
	}

	/**
	 * Success and warning messages both go to the log at info level.
	 */
	public void displaySuccessMessage(String message)
	{
		log.info(message);
	}

	public void displayWarningMessage(String message)
	{
		log.info(message);
	}

	public void displayErrorMessage(String message)
	{
		log.error(message);
	}

	/**
	 * The default handler ignores sync and logs exactly as the one-argument overload does.
	 */
	public void displayErrorMessage(String message, boolean sync)
	{
		log.error(message);
	}

	public String promptForIssueNumber(String message)
	{
		return null;
	}

	/**
	 * Prompt the user for an Issue number.
	 */
	public static final String getIssueNumber(String message)
	{
		// The show* wrappers and this plain prompt replace invalid characters first. getComment,
		// getComment2 and showUserYesNoDialog pass their text through unchanged.
		message = StringUtilities.replaceInvalidCharacters(message);
		
		return messageHandler.promptForIssueNumber(message);
	}

	/**
	 * Along with the contextInfo, get an Issue from the user. Falls back to the plain
	 * prompt when no select Issue data is available.
	 * @param info
	 * @param message
	 * @param contextInfo
	 * @return issue number if successful, otherwise null is returned.
	 */
	public static String getIssueNumber(WorkspaceFullInfo info, String message, String contextInfo)
	{
		SelectIssueData selectIssueData = IssueDataOperations.getSelectIssueData( info );
		// no select Issue data, use the plain prompt.
		if( selectIssueData == null )
		{
			// Without select Issue data the plain prompt is used and contextInfo is dropped.
			return getIssueNumber( message );
		}
		
		// set the context details and prompt.
		selectIssueData.setContextInfo( contextInfo );
		// The context is set on the object returned by getSelectIssueData before the handler reads
		// it. message is not used on this path.
		return messageHandler.promptForIssueNumber( selectIssueData );
	}

	/**
	 * Prompt the user for an Issue number, and pass in the select Issue data to help with
	 * showing previous selections of Issues.
	 * @param selectIssueData 
	 */
	public String promptForIssueNumber(SelectIssueData selectIssueData)
	{
		// The default returns null, which callers of getIssueNumber treat as no Issue entered.
		return null;
	}

	/**
	 * Prompt the user for a comment path.
	 * @param dialogTitle - for the dialog
	 * @param message - message, comment or instructions on the dialog
	 * @return the value from the prompt
	 */
	public String promptForCommentPath(String dialogTitle, String message)
	{
		return null;
	}

	public void dispatchDisplayEvents()
	{
	}

	/** if a user dialog was displayed, returns the user selection of Yes or No.*/
	public boolean showYesNoDialog(String message, String title, String messageType)
	{
		return false;
	}

	/** 
	 * Set the message handler to a handler of your choosing.
	 */
	public static final void setMessageHandler(MessageInterface mHandler)
	{
		// A null argument keeps the current handler, so messageHandler is never null.
		messageHandler = (mHandler == null ? messageHandler : mHandler);
	}

	/**
	 * A wrapper for clearing the console.
	 */
	public static final void clearConsole()
	{
		messageHandler.clearMessageConsole();
	}

	/**
	 * A wrapper for showing the console.
	 */
	public static final void showConsole()
	{
		messageHandler.showMessageConsole();
	}

	/**
	 * Show a success message
	 * @param message - to be displayed.
	 */
	public static final void showSuccessMessage(String message)
	{
		message = StringUtilities.replaceInvalidCharacters(message);
		
		messageHandler.displaySuccessMessage(message);
	}

	/**
	 * Show a warning message
	 * @param message - to be displayed.
	 */
	public static final void showWarningMessage(String message)
	{
		message = StringUtilities.replaceInvalidCharacters(message);

		messageHandler.displayWarningMessage(message);
	}

	/**
	 * Show an error message
	 * @param message - to be displayed.
	 */
	public static final void showErrorMessage(String message)
	{
		message = StringUtilities.replaceInvalidCharacters(message);
		
		messageHandler.displayErrorMessage(message);
	}

	/**
	 * Show an error message synchronously
	 * @param message - to be displayed.
	 */
	public static final void showErrorMessageSynchroniously(String message)
	{
		message = StringUtilities.replaceInvalidCharacters(message);
		
		messageHandler.displayErrorMessage(message, true);
	}

	/**
	 * Get a comment via the promptForCommentPath API
	 * @param title - for the dialog.
	 */
	public static final String getComment(String title)
	{
		// getComment goes through promptForCommentPath and getComment2 through promptForComment.
		// Both pass Messages.ENTER_COMMENT as the message.
		return messageHandler.promptForCommentPath(title, Messages.ENTER_COMMENT);
	}

	/**
	 * Get a comment via the promptForComment API
	 * @param title - for the dialog.
	 */
	public static final String getComment2(String title)
	{
		return messageHandler.promptForComment(title, Messages.ENTER_COMMENT);
	}

	/**
	 * One of the methods used to tell the dialogs to display.
	 * Allows for scheduled display events to be executed.
	 */
	public static final void processDisplayEvents()
	{
		messageHandler.dispatchDisplayEvents();
	}

	/**
	 * Ask the user for a Yes or No answer to a question.
	 * @param message
	 * @param title 
	 * @param messageType
	 */
	public static final boolean showUserYesNoDialog(String message, String title, String messageType)
	{
		return messageHandler.showYesNoDialog(message, title, messageType);
	}

	public String promptForComment(String dialogTitle, String message)
	{
		return null;
	}

    /**
     * Prompt the user for an Issue number; the workspace info and context are not used.
     */
    public static String getDefaultIssueNumber(WorkspaceFullInfo info,
                                               String labelText,
                                               String contextInfo)
    {
        // info and contextInfo are ignored. This is the same as getIssueNumber(labelText).
        return getIssueNumber(labelText);
    }
}
