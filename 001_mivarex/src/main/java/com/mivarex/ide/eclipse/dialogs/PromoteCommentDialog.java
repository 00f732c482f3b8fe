/*
 * Adds a "promote recursively" checkbox under the inherited comment area and exposes its state
 * through isPromoteRecursive. setDisablePromoteRecursive must be called before the dialog area is
 * built, because createDialogArea reads the flag only once, when it creates the checkbox.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PromoteCommentDialog extends CommentDialog {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    private Button promoteRecursive;
    
    /**
     * Stays false if the dialog area is never created or the option is disabled. Otherwise it
     * starts true and tracks the checkbox.
     */
    private boolean isPromoteRecursive = false;
    
    private boolean disablePromoteRecursive = false;

    public PromoteCommentDialog(Shell parentShell, String dialogTitle) {
        this(parentShell, dialogTitle, DEFAULT_MESSAGE);
    }
    
    public PromoteCommentDialog(Shell parentShell, String dialogTitle, String dialogMessage) {
        super(parentShell, dialogTitle, dialogMessage);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
 
        promoteRecursive = new Button(composite, SWT.CHECK);
        promoteRecursive.setText(Messages.PROMOTE_RECURSIVELY);
        // When disabled, the box is shown unchecked and greyed out, and no listener is attached,
        // so the flag can never become true.
        if(disablePromoteRecursive) {
            promoteRecursive.setSelection(false);
            promoteRecursive.setEnabled(false);
        } else {
            promoteRecursive.setSelection(true);
            // Set together with the checked state so the getter agrees with the box even if the
            // user never touches it.
            isPromoteRecursive = true;
            promoteRecursive.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent event) {
                    isPromoteRecursive = promoteRecursive.getSelection();
                }
    
                public void widgetDefaultSelected(SelectionEvent event) {
                }
            });
        }
        
        return composite;
    }
    
    public boolean isPromoteRecursive() {
        return isPromoteRecursive;
    }

    public void setDisablePromoteRecursive(boolean disablePromoteRecursive) {
        this.disablePromoteRecursive = disablePromoteRecursive;
    }
}
