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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for editing of a new server name and its port number.  
 * 
 */
public class NewServerDialog extends Dialog {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    private static final String NEW_SERVER = Messages.NEW_SERVER_LABEL;
    private static final String EDIT_SERVER = Messages.EDIT_SERVER_LABEL;
    /**
     * Ids accepted by setDlgTitle.
     */
    public static final int NEW_SERVER_ID = 0;
    public static final int EDIT_SERVER_ID = 1;
    public static final String DEFAULT_PORT_NO = "5050";

    /**
     * createDialogArea passes these to Text.setText, so setAddress and setPort must be called with
     * non-null values before open.
     */
    private String address = null;
    private String port = null;
    private String dlgTitle = "";

    private Text addressField = null;
    private Text portField = null;

/*-------------------------------------------------------------------------*
*                             Public Methods
*-------------------------------------------------------------------------*/

    /**
     * Set and get server name
     */	
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
  
    /**
     * Set and get port number
     */	  
     public String getPort() {
         return port;
     }
     public void setPort(String port) {
         this.port = port;
     }
  
     /**
     * Set dialog title 
     */  
    public void setDlgTitle(int dlgTitleId) {
		if (dlgTitleId == NEW_SERVER_ID)
		{
			this.dlgTitle = NEW_SERVER;
		}
		else if (dlgTitleId == EDIT_SERVER_ID) 
		{
			this.dlgTitle = EDIT_SERVER;
		}
		else
		{
			this.dlgTitle = "";
		}
	}
    /**
     * Creates a new server dialog.
     *
     * @param parent parent shell
     */  
    public NewServerDialog(Shell parent) {
        super(parent);
    }

    
    /* (non-Javadoc)
     * Method declared in Dialog.
     * Creates the address and port fields.
     */
    protected Control createDialogArea(Composite parent) {
        
        Composite comp = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) comp.getLayout();
        // Three columns: the label takes one and each text field spans the other two.
        gridLayout.numColumns = 3;
        gridLayout.makeColumnsEqualWidth = false;        

        Label label = new Label(comp, SWT.RIGHT );
        label.setText(Messages.ADDRESS_LABEL);

        GridData gridDataForTextBox = new GridData();
		gridDataForTextBox.horizontalSpan = 2;
		gridDataForTextBox.horizontalAlignment = SWT.FILL;
		gridDataForTextBox.grabExcessHorizontalSpace = true;
		gridDataForTextBox.grabExcessVerticalSpace = true;

        addressField = new Text(comp, SWT.SINGLE | SWT.BORDER);
        addressField.setLayoutData(gridDataForTextBox);
        addressField.setText(address);

        label = new Label(comp, SWT.RIGHT );
        label.setText(Messages.POT_LABEL);

        portField = new Text(comp, SWT.SINGLE | SWT.BORDER);
        portField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
        portField.setText(port);

        return comp;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(dlgTitle);
    }

    /*
     * Method declared on Dialog.
     * Validates the entered address and port and stores them if valid.
     */
    protected void okPressed() {
    	// The address is checked first and the port only if the address passes, so at most one
    	// error is shown. Both values are stored and the dialog closes only when both pass;
    	// otherwise the bad field gets focus and the dialog stays open.
    	int proceed = 0;
    	String addr = addressField.getText();
    	// This local shadows the port field until setPort stores it.
    	String port = portField.getText();
 		proceed = serverNameCheck(addr);
		if (proceed == 0)
		{
		    proceed = portNumberCheck(port);
			if (proceed == 0)
			{
				setAddress(addr);
				setPort(port);
				super.okPressed();
				return;            	
			}else
			{
				portField.setFocus();
			}			
		}else
		{
			addressField.setFocus();
		}
    }
	
	
	/**
	 * Check whether the port number is correct or not
	 * 
	 * @param portNum
	 *            The port number
	 * @return 0 - proceed with next verification <br>
	 *         1 - stop this verification as error message has been popuped
	 */
	public int portNumberCheck(String portNum) {
		// Any non-digit fails, so "50a0" and "-1" are rejected. An empty string passes, and there
		// is no range check, so "99999" passes.
		boolean result = patternContains(portNum, "[^0-9]");
		int found = 0;
		if (result) {
			MessageHandler.showErrorMessage(Messages.PORT_VALIDATION_MSG);
			found = 1;
		}
		return found;
	}
	
	/**
	 * Check whether the server name is correct or not
	 * 
	 * @param serverName
	 *            The server name
	 * @return 0 - proceed with next verification <br>
	 *         1 - stop this verification as error message has been popuped
	 */
	public int serverNameCheck(String serverName) {
		int found = 0;
		// Blank or whitespace-only names are rejected before the character check.
		if (serverName.trim().equals("")) {
			found = 1;
			MessageHandler.showErrorMessage(Messages.SERVER_NAME_VALIDATION_1);
			return found;
		}
		if (found == 0) {
			// Only letters, digits, underscore, hyphen and dot are allowed. "host:5050" fails, and
			// so does " host", which survives the blank check because trim is only used there.
			boolean result = patternContains(serverName, "[^\\w\\-\\.]");
			if (result) {
				MessageHandler.showErrorMessage(Messages.SERVER_NAME_VALIDATION_2);
				found = 1;
			}
		}
		return found;
	}
	
    /**
     * The pattern is compiled on every call. find() is true if any substring matches, not the
     * whole string.
     */
    public boolean patternContains(String str, String pat) {
        Pattern pattern = Pattern.compile(pat);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
}
