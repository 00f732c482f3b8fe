/*
 * Shows a dialog for one conflicting file, with its name, type and status in read-only fields, and
 * offers Keep, Override, Merge and Cancel. The caller fills the fields through the setters before
 * opening, since the dialog area reads them once when it is built. Merge runs an external merge
 * tool and records the path it returns, and Override then copies the local workspace file onto
 * that recorded path. The Override and Merge buttons each carry two mouse listeners that share the
 * status field. The first writes the new status text, and the second does the work and puts back
 * the original status if that work fails.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.utils.ExcecCustomDiffMergeToolsUtils;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MergeDialog extends Dialog
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    private static final String KEEP_IMAGE_PATH = "icons/save.gif";
    /**
     * Button id of the "Merge" button.
     */
    public static final int REMERGE_FILE = 5001;
    
    /**
     * Merge execute command
     */
    private String mergeExecuteCommand;
    
    /**
     * Output path handed to the merge tool together with the command and the tool name.
     */
    private String mergeOutputFile;
    
    /**
     * Workspace resource whose location on disk is the copy source when Override is pressed.
     */
    private IResource localFile;
    
    /**
     * Result when executing merge
     */
    private String resultMergeOutputFile;
    
    /**
     * File name, type and status are shown in the disabled fields. They must be non-null when the
     * dialog area is built, because SWT's Text.setText rejects null.
     */
    private String fileName;
    private String fileType;
    /**
     * Also the fallback text that is written back into the status field when a merge or override
     * fails.
     */
    private String status;
    /**
     * Passed to the merge tool. It is set only through setToolName and has no getter.
     */
    private String toolName;
    
    private Text fileNameEdit, fileTypeEdit, statusEdit;
    private Button keepButton, overrideButton, mergeButton;
    
    public MergeDialog(Shell parent)
    {
        super(parent);
        // Adds resizing to the default shell style. It is set in the constructor so it is in place
        // when the shell is created.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.MERGE_OPTIONS);
    }
    
    protected Control createDialogArea(Composite parent)
    {
        // The base Dialog builds this composite with a GridLayout, which is why the cast is valid.
        // Two unequal columns pair each label with its field.
        Composite composite = (Composite) super.createDialogArea(parent);
        
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;    
        
        // This GridData goes only to the file name field. SWT allows one layout data object per
        // control, so the other two fields get their own.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        
        Label fileName = new Label(composite, SWT.NONE);
        fileName.setText(Messages.FILE_NAME);

        // text field
        this.fileNameEdit = new Text(composite, SWT.BORDER);
        this.fileNameEdit.setLayoutData(gridData);
        this.fileNameEdit.setText(getFileName());
        // Disabled so the values are display-only. The status field changes later only through the
        // mouse listeners.
        this.fileNameEdit.setEnabled(false);      
        
        Label fileType = new Label(composite, SWT.NONE);
        fileType.setText(Messages.FILE_TYPE);

        // text field
        this.fileTypeEdit = new Text(composite, SWT.BORDER);
        this.fileTypeEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.fileTypeEdit.setText(getFileType());
        this.fileTypeEdit.setEnabled(false);   
        
        Label status = new Label(composite, SWT.NONE);
        status.setText(Messages.STATUS);

        // text field
        this.statusEdit = new Text(composite, SWT.BORDER);
        this.statusEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));     
        this.statusEdit.setText(getStatus());
        this.statusEdit.setEnabled(false);   
        
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // Keep is the default button and carries the OK id, so pressing it goes through the base
        // okPressed, which closes the dialog with OK.
        keepButton = createButton(parent, IDialogConstants.OK_ID, Messages.KEEP, true);
        // keep image icon
        ImageDescriptor imageDesc = ResourceUtilities
            .getImageDescriptor(KEEP_IMAGE_PATH, EclipsePlugin.getDefault().getBundle());
        // The image is created here and belongs to this dialog. The dispose listener frees it when
        // the button is disposed, because SWT images are not released along with the widget that
        // shows them.
        final Image keepImage = imageDesc.createImage();
        keepButton.setImage(keepImage);
        keepButton.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                keepImage.dispose();
            }
        });
        keepButton.addMouseListener(new StatusMouseListener());
        
        // The status listener is added before the action listener. SWT calls listeners in the
        // order they were added, so the status text is set first and the action listener can
        // restore the old status if its work fails.
        overrideButton = createButton(parent, 1002, Messages.OVERRIDE, false);
        overrideButton.addMouseListener(new StatusMouseListener());
        overrideButton.addMouseListener(new ButtonActionMouseListener());

        mergeButton = createButton(parent,
                REMERGE_FILE, Messages.MERGE, false);
        mergeButton.addMouseListener(new StatusMouseListener());
        mergeButton.addMouseListener(new ButtonActionMouseListener());
  
        
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.CANCEL_BUTTON_TITLE, false);
    }
    

    /**
     * Only Keep and Cancel end the dialog. The base handler acts on the OK and Cancel ids alone,
     * so Merge and Override presses reach it and do nothing, leaving the dialog open for another
     * choice. The work of those two buttons is done by their mouse listeners instead.
     */
    protected void buttonPressed(int buttonId)
    {
    	if (buttonId == REMERGE_FILE) {
    		buttonId = REMERGE_FILE;
    	}
    	else if (buttonId == IDialogConstants.CANCEL_ID) {
    		setReturnCode(IDialogConstants.CANCEL_ID);
    		close();
    	}
        super.buttonPressed(buttonId);
    }

    public String getMergeExecuteCommand()
    {
        return mergeExecuteCommand;
    }

    public void setMergeExecuteCommand(String mergeCommand)
    {
        mergeExecuteCommand = mergeCommand;
    }

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 *  status mouse listener
	 *
	 */
    private class StatusMouseListener implements MouseListener {

        public void mouseDoubleClick(MouseEvent event) {
        }

        public void mouseDown(MouseEvent event) {
        }

        /**
         * Chooses the status text by comparing the pressed button's label with the message
         * strings. Keep matches neither label and leaves the status as it is.
         */
        public void mouseUp(MouseEvent event) {
            Button button = (Button)event.getSource();
            if (button.getText().equals(Messages.MERGE))
            {
            	statusEdit.setText(Messages.MERGED);
            }
            else if (button.getText().equals(Messages.OVERRIDE))
            {
            	statusEdit.setText(Messages.USING_YOUR_WORKSPACE_VERSION);
            }
            
        }  
    }

	public String getMergeOutputFile() {
		return mergeOutputFile;
	}

	public void setMergeOutputFile(String mergeOutputFile) {
		this.mergeOutputFile = mergeOutputFile;
	}

	public IResource getLocalFile() {
		return localFile;
	}

	public void setLocalFile(IResource localFile) {
		this.localFile = localFile;
	}
	
	/**
	 *  button action mouse listener
	 *
	 */
    private class ButtonActionMouseListener implements MouseListener {

        public void mouseDoubleClick(MouseEvent event) {
        }

        public void mouseDown(MouseEvent event) {
        }

        /**
         * Runs after the status listener on the same button. On failure it replaces the status
         * that listener just wrote with the value given through setStatus.
         */
        public void mouseUp(MouseEvent event) {
            Button button = (Button)event.getSource();
            if (button.getText().equals(Messages.MERGE))
            {
                try {
					// Stores the path the merge tool returns. Override later uses this path as its
					// copy target, so a Merge must have succeeded first unless
					// setResultMergeOutputFile was called.
					resultMergeOutputFile = (ExcecCustomDiffMergeToolsUtils.getInstance().executeMerge(getMergeExecuteCommand(), toolName, getMergeOutputFile()));
				} catch (Exception e1) {
					log.error("Merge tool execution failed", e1);
					statusEdit.setText(getStatus());
				}
            }
            else if (button.getText().equals(Messages.OVERRIDE))
            {
            	File f = new File(resultMergeOutputFile);
            	if (f.exists())
            		f.delete();
            	try {
					// The result path is a file-system path, so the file is copied there on disk. A
					// failed copy leaves no result file and puts the previous status back.
					Files.copy(localFile.getLocation().toFile().toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					log.error("Override copy failed", e);
					statusEdit.setText(getStatus());
				}
            }
        } 
    }

	/**
	 * Path recorded by the last successful Merge, or set by the caller. It is read after the
	 * dialog closes to find the resulting file.
	 */
	public String getResultMergeOutputFile() {
		return resultMergeOutputFile;
	}

	public void setResultMergeOutputFile(String resultMergeOutputFile) {
		this.resultMergeOutputFile = resultMergeOutputFile;
	}

	public void setToolName(String toolName) {
		this.toolName = toolName;
	}
}
