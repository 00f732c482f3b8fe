/*
 * Asks the user to resolve a conflict over a name, a path or a link target by choosing the
 * workspace value, the backing stream's value or the common ancestor's value. The dialog mode
 * picks the label text and the prefix placed in each option's label, and any mode other than name
 * or link is treated as path. createDialogArea preselects an option by comparing the ancestor
 * value with the workspace value. buttonPressed turns the selected radio into an option code,
 * which is returned as the dialog's return code.
 */
package com.mivarex.ide.eclipse.diff.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog used when merging name, path or link target conflicts.
 * 
 */
public class MergeNamesDialog extends Dialog {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	
	private String wspaceOptionName;
	private String backingStreamOptionName;
	private String commonAncestorOptionName;

	private Button backingStreamOptionRadioButton;
	private Button commonAncestorOptionRadioButton;
	private Button wspaceOptionRadioButton;
	
	public static final int WORKSPACE_OPTION = 2;
	public static final int BACKING_STREAM_OPTION = 3;
	public static final int COMMON_ANCESTOR_OPTION = 4;
	/**
	 * CANCEL_OPTION is 1, equal to Window.CANCEL, so closing the shell from its title bar also
	 * reports cancel; the choice codes start above JFace's OK (0).
	 */
	public static final int CANCEL_OPTION = 1;
	
	/**
	 * Holds one of the MERGING_*_MODE values; it selects both the message text and the option
	 * prefix.
	 */
	private int dialogMode;
	public static final int MERGING_NAME_MODE = 1;
	public static final int MERGING_PATH_MODE = 2;
	public static final int MERGING_LINK_MODE = 3;

	public MergeNamesDialog(Shell parent, String wspaceOptionName,
			String backingStreamOptionName, String commonAncestorOptionName, 
			int dialogMode) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.wspaceOptionName = wspaceOptionName;
		this.backingStreamOptionName = backingStreamOptionName;
		this.commonAncestorOptionName = commonAncestorOptionName;
		this.dialogMode = dialogMode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.MERGE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		
		// Any mode other than name or link, including MERGING_PATH_MODE, falls through to the path
		// prefix; for example, mode 2 gives Messages.PATH.
		String radioButtonPrefix = "";
		if (dialogMode == MERGING_NAME_MODE){
			radioButtonPrefix = Messages.NANE_LABEL;
		} else if (dialogMode == MERGING_LINK_MODE){
			radioButtonPrefix = Messages.LINK_TARGET;
		} else {
			radioButtonPrefix = Messages.PATH;
		}
		

		Label mergeLabel = new Label(composite, SWT.LEFT);
		if (dialogMode == MERGING_NAME_MODE){
			mergeLabel.setText(Messages.MERGE_NAME_MSG_1);
		} else if (dialogMode == MERGING_LINK_MODE){
			mergeLabel.setText(Messages.MERGE_NAME_MSG_2);
		} else {
			mergeLabel.setText(Messages.MERGE_NAME_MSG_3);
		}
		
		wspaceOptionRadioButton = new Button(composite, SWT.RADIO);
		// Each option label is formatted from the mode prefix and that side's value, so all three
		// options share the same prefix.
		wspaceOptionRadioButton.setText(EclipsePlugin.getString(Messages.MERGE_OPTION_1, new String[]{radioButtonPrefix,wspaceOptionName}));
		backingStreamOptionRadioButton = new Button(composite, SWT.RADIO);
		backingStreamOptionRadioButton.setText(EclipsePlugin.getString(Messages.MERGE_OPTION_2, new String[]{radioButtonPrefix,backingStreamOptionName}));
		commonAncestorOptionRadioButton = new Button(composite, SWT.RADIO);
		commonAncestorOptionRadioButton.setText(EclipsePlugin.getString(Messages.MERGE_OPTION_3, new String[]{radioButtonPrefix,commonAncestorOptionName}));
		

		// commonAncestorOptionName must be non-null, because equals is called on it. For example,
		// ancestor "a", workspace "a" and stream "b" preselect the stream option, while workspace
		// "c" preselects the workspace option.
		if (commonAncestorOptionName.equals(wspaceOptionName)){
			// workspace value unchanged from the common ancestor: preselect the backing stream's value
			backingStreamOptionRadioButton.setSelection(true);	
		} else {
			wspaceOptionRadioButton.setSelection(true);
		}
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			if (wspaceOptionRadioButton.getSelection()) {
				setReturnCode(WORKSPACE_OPTION);
			} else if (backingStreamOptionRadioButton.getSelection()) {
				setReturnCode(BACKING_STREAM_OPTION);
			} else if (commonAncestorOptionRadioButton.getSelection()) {
				setReturnCode(COMMON_ANCESTOR_OPTION);
			}
			// setReturnCode followed by close replaces the base OK handling, so open() returns an
			// option code instead of OK.
			close();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			setReturnCode(CANCEL_OPTION);
			close();
		}
	}
}
