/*
 * Asks for a short description and an issue type for a new issue, working from the issue data
 * object passed in. The description is copied out of its text field when OK is pressed and read
 * back through getDescription after the dialog closes; it stays null if the dialog is cancelled.
 * The type combo is created read-only, and FillTypeListCombo looks through the issue fields for
 * those named type and logs what it finds.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.commons.commands.response.xml.getconfig.Field;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.SelectIssueData;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewIssueDialog extends Dialog {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger(
    this.getClass().toString());

	private String dialogTitle;

	private String dialogMessage;

	/**
	 * Used as the message when the shorter constructor is called.
	 */
	protected static final String DEFAULT_MESSAGE = Messages.NEW_ISSUE;
	
	/**
	 * Must be non-null before the dialog area is built, since FillTypeListCombo calls getAllFields
	 * on it.
	 */
	protected SelectIssueData selectIssueData;
	protected Combo comboType;
	protected Text desctField;
	private String description;

	public String getDescription() {
		return description;
	}

	public NewIssueDialog(Shell parentShell, String dialogTitle, SelectIssueData selectIssueData) {
		this(parentShell, dialogTitle, DEFAULT_MESSAGE, selectIssueData);
	}

	public NewIssueDialog(Shell parentShell, String dialogTitle, String dialogMessage, SelectIssueData selectIssueData) 
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.selectIssueData = selectIssueData;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Read before the base handler runs, because OK closes the dialog and disposes the
			// text field.
			description = desctField.getText();
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent,  IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title leaves the shell text that the base class set.
		if (dialogTitle != null) {
			shell.setText(dialogTitle);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);

		// A new two-column GridLayout replaces the one the base class set, pairing each label with
		// its input.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		GridData descLabelCell = new GridData(GridData.FILL_HORIZONTAL);
		descLabelCell.grabExcessHorizontalSpace = false;
		descLabelCell.grabExcessVerticalSpace = false;

		GridData descEditCell = new GridData(GridData.FILL_HORIZONTAL);
		descEditCell.grabExcessHorizontalSpace = false;
		descEditCell.grabExcessVerticalSpace = false;
		
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setLayoutData(descLabelCell);
		desctField= new Text(composite, SWT.SINGLE | SWT.BORDER);
		desctField.setLayoutData(descEditCell);		
		descLabel.setText("Short Description:");
		 
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gridData.horizontalAlignment = GridData.FILL;

		Label TypeLabel = new Label(composite, SWT.NONE);
		TypeLabel.setText("Type:");
		TypeLabel.setLayoutData(gridData);
		
		// READ_ONLY limits the combo to items added in code, so the user cannot type a value.
		comboType = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY );
		FillTypeListCombo();		
		comboType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		
		return composite;
	}

	private void FillTypeListCombo()
	{
		List<Field> fields = selectIssueData.getAllFields();
		for (Field f : fields)
		{
			// The literal is on the left of equals, so a field with a null name is skipped rather
			// than throwing.
			if ("type".equals(f.getName()))
			{
				log.debug("getName.."+f.getName()+"..getLabel...."+f.getLabel()+"..getType.."+f.getType());
			}
		}	
		
		
	}
}
