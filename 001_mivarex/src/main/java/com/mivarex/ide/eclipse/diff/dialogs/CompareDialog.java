/*
 * Shows a diff/merge input's compare content in a resizable, maximizable dialog whose OK button
 * keeps the merged result. The input supplies the window title, the icon and the content control.
 * On OK, the input's changes are saved inside a workspace-modifying operation, and then the dialog
 * closes through the standard OK path. Cancel closes without saving. The input must be given at
 * construction, because shell configuration and content creation both read it when the dialog
 * opens.
 */
package com.mivarex.ide.eclipse.diff.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.diff.DiffMergeInput;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class CompareDialog extends Dialog
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

    /**
     * Supplies the title, the image and the content, and receives the save on OK; it is set once
     * in the constructor.
     */
    private DiffMergeInput compareEditorInput;
    
    public CompareDialog(Shell parentShell, DiffMergeInput editorInput) {
        super(parentShell);
        compareEditorInput = editorInput;
        // Change the default behavior to allow resizing of the dialog
        this.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(compareEditorInput.getTitle());
        newShell.setImage(compareEditorInput.getTitleImage());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // OK is relabelled with the keep text and made the default button, so pressing Enter saves
        // the merge.
        createButton(parent, IDialogConstants.OK_ID, Messages.KEEP, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
            IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Control mergeContent = compareEditorInput
            .createContents(parent);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // The width and height hints give the compare content a preferred size of 800 by 600
        // pixels when the dialog first packs; FILL_BOTH lets it grow when the resizable shell is
        // enlarged.
        gd.widthHint = 800;
        gd.heightHint = 600;
        mergeContent.setLayoutData(gd);
        return parent;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == IDialogConstants.OK_ID)
        {
            // WorkspaceModifyOperation runs execute as one batched workspace change, so resource
            // listeners see the save's changes together.
            WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
                public void execute(IProgressMonitor pm) throws CoreException
                {
                    compareEditorInput.saveChanges(false, pm);
                }
            };

            try
            {
                // A null monitor shows no progress. Cancellation is caught below and the dialog
                // still closes with OK; a failed save is reported and keeps the dialog open.
                operation.run(null);
            }
            catch (InterruptedException e)
            {
                // Ignored
            }
            catch (OperationCanceledException e)
            {
                // Ignore, it just means that it wasn't saved
            }
            catch (InvocationTargetException e) 
            {
                // The InvocationTargetException wraps the real save failure, so the wrapped
                // exception is logged and its message is shown instead of the wrapper's.
                log.error("Saving the merged result failed", e.getTargetException());
                MessageDialog.openError(getShell(), compareEditorInput.getTitle(),
                    e.getTargetException().getMessage());
                return;
            }
        }
            
        // This is reached for Cancel, and for OK after a save that succeeded or was cancelled; the
        // base class then sets the matching return code and closes the dialog.
        super.buttonPressed(buttonId);
    }

}
