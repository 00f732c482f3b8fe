/*
 * Asks the user which version of a conflicting binary file to keep: the workspace copy or the
 * backing stream's copy. The constructor stores the version strings and the file name.
 * createDialogArea builds a message label and two radio buttons, with the workspace option
 * preselected. buttonPressed maps the chosen radio to one of the class's option codes, which the
 * caller reads as the dialog's return code.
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
 * A dialog used when merging binary file conflicts.
 * 
 */
public class MergeBinaryDialog extends Dialog {
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	
	private String wspaceVersion;
	private String backingStreamVersion;
	
	private String fileName;
	
	/** A user-friendly name for this streams version, or null if one was not provided */
	private String streamVersionName;

	private Button backingStreamOptionRadioButton;
	private Button wspaceOptionRadioButton;
	
	/**
	 * The option codes are 2, 3 (WORKSPACE_OPTION + 1) and 1 (WORKSPACE_OPTION - 1). The choices
	 * stay clear of JFace's OK (0), while CANCEL_OPTION equals Window.CANCEL, so closing the shell
	 * from its title bar also reads as cancel.
	 */
	public static final int WORKSPACE_OPTION = 2;
	public static final int BACKING_STREAM_OPTION = WORKSPACE_OPTION + 1;
	public static final int CANCEL_OPTION = WORKSPACE_OPTION - 1;

	public MergeBinaryDialog(Shell parent, String wspaceVersion, String backingStreamVersion, String streamName, String fileName) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.wspaceVersion = wspaceVersion;
		this.backingStreamVersion = backingStreamVersion;
		this.fileName = fileName;
		this.streamVersionName = streamName;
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

		Label mergeLabel = new Label(composite, SWT.LEFT);		
		mergeLabel.setText(EclipsePlugin.getString(Messages.BINARY_MERGE_MSG, new String[]{fileName}));
		
		wspaceOptionRadioButton = new Button(composite, SWT.RADIO);
		wspaceOptionRadioButton.setText(EclipsePlugin.getString(Messages.BINARY_MERGE_WORKSPACE_VERSION, new String[]{wspaceVersion}));
		
		backingStreamOptionRadioButton = new Button(composite, SWT.RADIO);
		// The stream's friendly name is shown when it was given; otherwise the raw backing stream
		// version string fills the label.
		backingStreamOptionRadioButton.setText(EclipsePlugin.getString(Messages.BINARY_MERGE_STREAM_VERSION, 
				new String[]{streamVersionName == null ? backingStreamVersion : streamVersionName}));
		
		// Because the workspace option starts selected, OK returns WORKSPACE_OPTION unless the
		// user picks the stream option.
		wspaceOptionRadioButton.setSelection(true);
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// setReturnCode followed by close replaces the base okPressed and cancelPressed handling,
		// so open() reports an option code rather than OK or CANCEL.
		if (buttonId == IDialogConstants.OK_ID) {
			if (wspaceOptionRadioButton.getSelection()) {
				setReturnCode(WORKSPACE_OPTION);
			} else if (backingStreamOptionRadioButton.getSelection()) {
				setReturnCode(BACKING_STREAM_OPTION);
			}
			close();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			setReturnCode(CANCEL_OPTION);
			close();
		}
	}
}
