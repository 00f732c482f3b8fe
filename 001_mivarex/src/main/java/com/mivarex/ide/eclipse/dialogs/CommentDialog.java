/*
 * Asks the user for a comment in a multi-line text box, prefilled with the first entry of the
 * CommentsManager history. A read-only combo lists all history entries flattened to one line each.
 * Picking one copies its full, unflattened text into the box. Pressing OK stores the text, adds it
 * to the history and then closes through the base class. If the dialog is cancelled, getComment
 * returns null.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.utils.StringUtilities;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.comments.CommentsManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommentDialog extends Dialog
{
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private String dialogTitle;
	private String dialogMessage;
	private Text text;
	private Combo previousCommentsCombo;
	private String comment;

	protected static final String DEFAULT_MESSAGE = Messages.ENTER_COMMENT;


	public CommentDialog(Shell parentShell, String dialogTitle) {
		// Uses Messages.ENTER_COMMENT as the prompt when none is given.
		this(parentShell, dialogTitle, DEFAULT_MESSAGE);
	}

	public CommentDialog(Shell parentShell, String dialogTitle, String dialogMessage) {
		super(parentShell);
		this.setShellStyle( this.getShellStyle() | SWT.RESIZE );
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
	}

	/**
	 * @see Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.OK_ID)
		{
			// The text is read before super.buttonPressed closes the dialog and disposes the
			// widget.
			comment = text.getText();
			CommentsManager.getInstance().addComment(comment);
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * @see Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * @see Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		// With a null title the shell keeps its default text.
		if (dialogTitle != null)
			shell.setText(dialogTitle);
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		final CommentsManager commentsManager = CommentsManager.getInstance();
		final List commentHistoryList = commentsManager.getCommentHistoryList();
		Composite composite = (Composite)super.createDialogArea(parent);

		Label commentLabel = new Label(composite, SWT.WRAP);
		commentLabel.setText(dialogMessage);

		text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 150;
		gridData.widthHint = 350;
		text.setLayoutData(gridData);
		// The first history entry is preselected, so typing replaces it at once. With an empty
		// history the box starts empty.
		if (!commentHistoryList.isEmpty())
		{
			text.setFocus();
			text.setText(commentHistoryList.get(0).toString());
			text.selectAll();
		}

		Label previousCommentsLabel = new Label(composite, SWT.WRAP);
		previousCommentsLabel.setText(Messages.CHOOSE_COMMENT);
		GridData gridData2 = new GridData();
		gridData2.verticalIndent = 8;
		previousCommentsLabel.setLayoutData(gridData2);

		previousCommentsCombo = new Combo(composite, SWT.READ_ONLY);
		previousCommentsCombo.setVisibleItemCount(20);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gridData3.widthHint = 350;
		previousCommentsCombo.setLayoutData(gridData3);
		for (int i = 0; i < commentHistoryList.size(); i++)
		{
			// Combo indexes match the history list indexes, so the listener can look up the full
			// text of the selected entry.
			previousCommentsCombo.add(StringUtilities.flattenTextInLine(commentHistoryList.get(i).toString()));
		}

		previousCommentsCombo.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e)
			{
				int selectedIndex = previousCommentsCombo.getSelectionIndex();
				// getSelectionIndex returns -1 when nothing is selected, so the bounds check
				// leaves the text box unchanged in that case.
				if (selectedIndex >= 0 && selectedIndex < commentHistoryList.size())
					text.setText(commentHistoryList.get(selectedIndex).toString());
			}
		});

		return composite;
	}

	/**
	 * Null unless OK was pressed.
	 */
	public String getComment()
	{
		return comment;
	}
}
