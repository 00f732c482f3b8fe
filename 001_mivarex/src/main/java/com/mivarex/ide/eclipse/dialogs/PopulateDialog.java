/*
 * Asks whether a populate should be recursive and whether it should overwrite, using two check
 * boxes that start unchecked. Each box's selection listener copies its state into a field as soon
 * as the box is toggled. That lets isRecursive and isOverwrite be read after the dialog has closed
 * and its widgets are gone. Cancelling does not reset the fields, so the caller needs the return
 * code to tell a confirmed choice from an abandoned one.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PopulateDialog extends Dialog {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(
        this.getClass().toString());
    
    /**
     * Both flags start false and change only through the check box listeners, which matches the
     * unchecked starting state of the boxes.
     */
    boolean recursive = false;
    boolean overwrite = false;

    public PopulateDialog(Shell parent) {
        super(parent);
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.POPULATE);
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        
        // Replaces the base layout with a single column, so the label and each check box sit on
        // their own row. It uses 18-pixel margins and 12 pixels between rows.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true ;
        layout.verticalSpacing = 12;
        layout.marginHeight = 18;
        layout.marginWidth = 18;
        
        composite.setLayout(layout);
        
        Label textLabel = new Label(composite, SWT.LEFT);
        
        textLabel.setText(Messages.POPULATE_OPTION);
        
        final Button populateCheck = new Button(composite, SWT.CHECK);
        populateCheck.setText(Messages.RECURSIVE);
        
        populateCheck.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                recursive = populateCheck.getSelection();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
        });        
        
        final Button overwriteCheck = new Button(composite, SWT.CHECK);
        overwriteCheck.setText(Messages.OVERWRITE);
        
        overwriteCheck.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                overwrite = overwriteCheck.getSelection();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
        });
        
        return composite;
    }
    
    public boolean isOverwrite() {
        return overwrite;
    }
    
    public boolean isRecursive() {
        return recursive;
    }

}
