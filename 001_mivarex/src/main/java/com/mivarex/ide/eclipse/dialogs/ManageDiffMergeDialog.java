/*
 * Lets the user add or edit an external diff/merge tool's name, executable path and command
 * parameters, with a live preview of the full command line. Callers preset the tool values, edit
 * mode, the map of existing tools (name to path) and the group title through setters before
 * opening, then read the results through getters after OK. When edit mode is off, only the path
 * can be changed and OK skips validation. When it is on, OK requires a name and path and rejects
 * duplicates against the map, leaving the dialog open. Accepted values are copied into the fields
 * only after these checks.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ManageDiffMergeDialog extends Dialog {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	private String toolName = null;
	private String toolPath = null;
	private String toolParams = null;
	private boolean editMode = false;
	private Text toolNameText;
	private Text toolPathText;
	private Text toolParamsText;
	private Label fullCommand;
	private String commandSpecifiedLabel = "";
	/**
	 * Maps existing tool names to their paths. It must be set before OK is pressed in edit mode,
	 * because the duplicate check reads it.
	 */
	private Map<String,String> allTools;
	
	public ManageDiffMergeDialog(Shell parent) {
		super(parent);
		// Adds resizing to the default shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ADD_EDIT_TOOL_LABEL);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);		
		GridLayout layout = (GridLayout) composite.getLayout();

		// Three columns: label, field and Browse button. The name and parameter fields span two
		// columns because their rows have no button.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		
		/*
		 * Tool Name Label
		 */
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.TOOL_NAME);
		
		
		toolNameText = new Text(composite, SWT.BORDER);
		toolNameText.setLayoutData(gridData);
		
		// A null preset shows an empty field; a preset name prefills it for editing.
		if( toolName == null ) {			
			toolNameText.setText("");
		}else {
			toolNameText.setText(toolName);
		}
		
		/*
		 * Tool Path Label
		 */
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;		
		
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.PATH_TO_TOOL);
		
		toolPathText = new Text(composite, SWT.BORDER);
		toolPathText.setLayoutData(gridData);
		if( toolPath == null ) {			
			toolPathText.setText("");
		}else {
			toolPathText.setText(toolPath);
		}
		// Both the path and parameter fields get a listener so the preview below stays in sync
		// with either one.
		toolPathText.addModifyListener(new EditModifyListener());
		
		/*
		 * Browse Button
		 */		
		Button browseBtn = new Button(composite, SWT.PUSH);
		browseBtn.setText(Messages.BROWSE);
		browseBtn.addMouseListener(new FileBrowserMouseListener(composite.getShell()));
		
		
		/*
		 * Arguments Label
		 */
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.COMMAND_PARAMETERS);
		
		
		toolParamsText = new Text(composite, SWT.BORDER);
		toolParamsText.setLayoutData(gridData);
		// When no parameters were preset, a template with two placeholders is shown instead.
		String toolParemeters = (toolParams == null) ? "{backing stream version} {workspace version}" : toolParams; 
		toolParamsText.setText(toolParemeters);
		toolParamsText.addModifyListener(new EditModifyListener());
		
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;		
		gridData.horizontalSpan = 3;
		
		// This empty label only fills a grid cell before the group that shows the command preview.
		new Label(composite, SWT.NONE);
		
		Group helperComp = new Group(composite,  SWT.SHADOW_IN);
		helperComp.setText(getCommandSpecifiedLabel());
		helperComp.setLayoutData(gridData);
		GridLayout giffGroupLayout = new GridLayout();
		helperComp.setLayout(giffGroupLayout);
		
		
		// The preview is the path, one space, then the parameters: path "/opt/a" and params "x y"
		// show "/opt/a x y".
		String helperLabel = toolPathText.getText() + " " + toolParamsText.getText();
		fullCommand = new Label(helperComp, SWT.NONE);
		fullCommand.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		if( helperLabel != null ) {
			fullCommand.setText(helperLabel);
		}
		
		// Edit mode must be set before opening. When it is off, the name and parameters are
		// locked, and the disabled name field also makes OK skip validation.
		if(!this.editMode){
			toolNameText.setEnabled(false);
			toolParamsText.setEnabled(false);
		}
		return composite;
	}
	
	@Override 
	protected void buttonPressed( int buttonId ) {	
		if( buttonId == IDialogConstants.OK_ID ) {
			
			String toolName = toolNameText.getText();
			String toolPath = toolPathText.getText();
			
			// Validation runs only when the name field is enabled, that is, in edit mode.
			if(toolNameText.isEnabled()){
				if (( toolName == null ) || StringUtils.isEmpty( toolName ) || 
					( toolPath == null ) || StringUtils.isEmpty( toolPath )) {
		
					MessageHandler.showErrorMessage(Messages.REQUIRED_NAME_PATH_FIELD);				
					return;
		        }else {		        	
		        	//Reject duplicate names or paths
					if((this.toolName == null && this.allTools.containsKey(toolName)) || (this.allTools.containsValue(toolPath) && !toolPath.equals(this.toolPath))){
						// A newly added tool must not reuse an existing name;
						// when editing, existing names are not checked.
						MessageHandler.showErrorMessage(Messages.WRONG_NAME_PATH_FIELD);				
						return;
					}
		        }
			}
			// The locals shadow the fields. Fields change only after validation succeeds, so a
			// rejected OK leaves the preset values intact.
			this.toolName = toolName;
			this.toolPath = toolPath;
			this.toolParams = toolParamsText.getText();		
			
        }else if( buttonId == IDialogConstants.CANCEL_ID ) {
			setReturnCode(CANCEL);
        	close();
        }
		
		// Lets `Dialog` finish the OK path by setting the return code and closing the dialog.
		super.buttonPressed(buttonId);
	}
	
	
	
	/**
	 * Opens a file chooser on mouse release over Browse and writes the chosen file into the path
	 * field. That in turn refreshes the preview.
	 */
	public class FileBrowserMouseListener implements MouseListener {
		private Shell shell;
		
		public FileBrowserMouseListener( Shell shell ) {
			this.shell = shell;
		}
		
		public void mouseUp(MouseEvent event) {
			String selected = openFileDialog();
			// The file dialog returns null when cancelled, so the path field is left unchanged.
			if( selected != null ) {
				toolPathText.setText(selected);
			}
		}

		public void mouseDown(MouseEvent arg0) {
		}

		public void mouseDoubleClick(MouseEvent arg0) {
		}
		
		private String openFileDialog() {	
			FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
			fileDialog.setText(Messages.BROWSE_FILE);
			String selected = fileDialog.open();
			return selected;
		}
		
	}
	
	/**
	 * Rebuilds the preview from the current path and parameter text on every edit of either field.
	 */
	private class EditModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent arg0) {
			
			String fullCommandValue = toolPathText.getText() + " " + toolParamsText.getText();
			fullCommand.setText(fullCommandValue);					
		}
	}



	public String getToolName() {
		return toolName;
	}


	public void setToolName(String toolName) {
		this.toolName = toolName;
	}


	public String getToolPath() {
		return toolPath;
	}


	public void setToolPath(String toolPath) {
		this.toolPath = toolPath;
	}


	public String getToolParams() {
		return toolParams;
	}


	public void setToolParams(String toolParams) {
		this.toolParams = toolParams;
	}


	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}


	public Map<String, String> getAllTools() {
		return allTools;
	}


	/**
	 * The map is used directly, not copied, for the duplicate checks on OK.
	 */
	public void setAllTools(Map<String, String> allTools) {
		this.allTools = allTools;
	}


	public String getCommandSpecifiedLabel() {
		return commandSpecifiedLabel;
	}


	/**
	 * Used as the title of the preview group, so it must be set before the dialog area is created.
	 */
	public void setCommandSpecifiedLabel(String commandSpecifiedLabel) {
		this.commandSpecifiedLabel = commandSpecifiedLabel;
	}
}
