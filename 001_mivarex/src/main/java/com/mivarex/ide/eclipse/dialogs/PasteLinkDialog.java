/*
 * Asks for a link name and whether the link is symbolic, with both inputs prefilled from
 * setLinkName and setSymbolicLink. On the create button, the entered values are copied into fields
 * and the name is checked for characters that are not allowed. An invalid name shows an error and
 * keeps the dialog open, while a valid one closes the dialog with OK. The caller then reads
 * getLinkName and isSymbolicLink, checking the return code first.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasteLinkDialog extends Dialog {

    private Logger log = EclipsePlugin.getLogManager().getLogger(
        this.getClass().toString());

    /**
     * Custom ids are used instead of OK and Cancel, so the base button handling ignores them and
     * buttonPressed sets the return code and closes the dialog itself.
     */
    private static final int CREATE_BUTTON_ID = 1001;
    private static final int CANCEL_BUTTON_ID = 1002;
    
    // link name input area;
    private Text linkNameTextFild;
    // symbolic link select button;
    private Button symbolicLink;

    /**
     * Starts as an empty string so the text field gets a non-null value when setLinkName was never
     * called, since SWT's Text.setText rejects null.
     */
    private String linkName = "";
    private boolean isSymbolicLink = false;
    /**
     * Creates a new paste link dialog.
     * 
     * @param parent
     *            parent shell
     */
    public PasteLinkDialog(Shell parent) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /*
     * (non-Javadoc) Method declared on Window.
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste Link");
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, CREATE_BUTTON_ID, Messages.OK , false);
        createButton(parent, CANCEL_BUTTON_ID, Messages.CANCEL_BUTTON_TITLE, false);
    }


    protected Control createDialogArea(Composite parent) {        
        Composite composite = (Composite) super.createDialogArea(parent);
   
        GridLayout compositGridLayout = new GridLayout();
        compositGridLayout.makeColumnsEqualWidth = false;
        compositGridLayout.numColumns = 2;
        composite.setLayout(compositGridLayout);
    
        Label label = new Label(composite, SWT.WRAP);
        
        label.setText("Link name:");
        GridData gridDataText = new GridData();
        gridDataText.horizontalAlignment = SWT.FILL;
        gridDataText.grabExcessHorizontalSpace = true;
        // Gives the text field a starting width of 250 pixels, so the dialog is not packed down to
        // the width of a short prefilled name.
        gridDataText.widthHint = 250;
        
        linkNameTextFild = new Text(composite, SWT.SINGLE | SWT.BORDER);
        linkNameTextFild.setLayoutData(gridDataText);
        linkNameTextFild.setText(linkName);
        
        symbolicLink = new Button(composite, SWT.CHECK);
        symbolicLink.setText("Symbolic link");
        symbolicLink.setSelection(isSymbolicLink);
        
        composite.pack();

        return composite;
    }

    protected void buttonPressed(int buttonId) {
        if(buttonId == CREATE_BUTTON_ID){
            // The values are stored before validation. After a rejected name, the getters already
            // return the rejected input even though the dialog is still open.
            linkName = linkNameTextFild.getText();
            isSymbolicLink = symbolicLink.getSelection();

            // check if there are illegal characters in file name
            Pattern p = Pattern
                .compile("[\\[\\]/\\\\=+<>:;\",*]");
            // The class matches any single one of [ ] / \ = + < > : ; " , and *, and find searches
            // the whole name. For example, my:link is refused because of the colon, while
            // my-link.txt passes.
            Matcher matcher = p.matcher(linkName);
            if(matcher.find()) {
                MessageHandler.showErrorMessage("Can't create link, please check Link Name");
            } else {
                setReturnCode(OK);
                close();
            }
        }
        else if(buttonId == CANCEL_BUTTON_ID){
            setReturnCode(CANCEL);
            close();
        }
        // Both custom ids fall outside what the base handler acts on, so this call does nothing
        // more after the dialog has closed above.
        super.buttonPressed(buttonId);
    }

    public boolean isSymbolicLink() {
        return isSymbolicLink;
    }

    public void setSymbolicLink(boolean isSymbolicLink) {
        this.isSymbolicLink = isSymbolicLink;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }
}
