/*
 * Shows a login form with a server drop-down, a button for editing the server list, and user name
 * and password fields, then tries to log in with what was entered. The combo items are built from
 * the `servers` list in the same order, so a combo index also indexes that list. Both
 * `buttonPressed` and the selection listener rely on this. Pressing OK creates a new
 * `SessionImpl`, passes it to `SecurityProcess.login`, and on status 0 records the user, session
 * and default server through `LoginSessionManager` and `SecurityUtils`, then closes. Any other
 * status keeps the dialog open with `loginFailed` set.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.process.SecurityProcess;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.common.utils.WServersData;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.impl.SessionImpl;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents the Login Dialog.
 * 
 */
public class LoginDialog extends Dialog {

	/**
	 * Instance of logger
	 */
    private static Logger _log = EclipsePlugin.getLogManager().getLogger(LoginDialog.class.toString());
	
	/**
	 * Instance of <code>Text</code> class
	 */
	private Text usernameField;

	/**
	 * Instance of <code>Text</code> class
	 */
	private Text passwordField;

	/**
	 * Instance of <code>String</code> class
	 */
	private String userName,defaultSelected = null,password;

	
	/**
	 * Instance of <code>Combo</code> class
	 */
	private Combo serverCombo;

	/**
	 * boolean variable for invalid login
	 */
	private boolean loginFailed = false;
	
	/**
	 * When not null, this is shown in the user name field instead of the selected server's last
	 * user name. It also locks the server and user name controls.
	 */
	private String userID = null;
	
	private boolean disableServerUserName= false; 
	
	
	/**
	 * Instance of <code>Button</code> class
	 */
	private Button editAvailableServersButton;

	/**
	 * Replaced by a new `SessionImpl` on every login attempt that passes validation. After a
	 * successful login it holds the logged-in session; it stays null until an attempt reaches that
	 * point.
	 */
	private Session _session = null;

	/**
	 * Workspace to be set up into.
	 */
	private String wspacePath = "";

	
	/**
	 * The list of known servers shown in the server combo-box.
	 * 
	 */
	private List<ServersData.Server> servers=new ArrayList<ServersData.Server>();
	
	
	/**
	 * Kept so the server edit dialog opens as a child of the same shell the login dialog was
	 * given.
	 */
	private Shell parentShell = null;
	
	
	
	
	
	/**
	 * @param parentShell
	 */
	public LoginDialog(Shell parentShell) {
		super(parentShell);
		this.parentShell = parentShell;
	}
	
	
	/**
	 * @param parentShell
	 */
	public LoginDialog(Shell parentShell, String userID) {
		this(parentShell);
		this.userID = userID;
		// Derived from `userID`, so only the two-argument constructor with a non-null id can lock
		// the server and user name controls.
		this.disableServerUserName = userID != null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) comp.getLayout();
		
		// The server row uses all three columns (label, combo, edit button). The user name and
		// password rows use one label plus a field spanning the other two columns.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		
		/*
		 * Server Label
		 */
		Label server = new Label(comp,SWT.NONE);
		server.setText(Messages.SERVER_LABEL);

		/*
		 * Server Combo
		 */
		serverCombo = new Combo(comp,SWT.DROP_DOWN|SWT.READ_ONLY );

		// The result is only logged here; nothing below uses it.
		WorkspaceFullInfo wsFullInfo =  WorkspaceInformationOperations.getWorkspaceInformation(null,null,true);
		if(wsFullInfo!=null){
			_log.debug("log wsFullInfo..servername :"+wsFullInfo.getServerName()
					+" Host is :"+wsFullInfo.getHost());
		}
		ServersData.Server current = SecurityUtils.getCurrentServer();
		_log.debug("current..."+current);
		servers = SecurityUtils.getServers();
		
		// Uses `wspacePath`, so `setWspacePath` must be called before the dialog opens for the
		// workspace's stored server to become the default.
		WServersData.Workspace wsinfo =  SecurityUtils.getCurrentWorkspaceInfo(wspacePath);
		String defaultServerIs ="";
		if(wsinfo!=null){
			
			_log.debug("IP is "+wsinfo.getServerIP()+" Port is :"+wsinfo.getServerPort()+" newWSPath is :"+wspacePath);
			defaultServerIs = wsinfo.getServerIP();
		}
		// Stays 0 when nothing matches. If several servers match, the last one wins: for servers
		// [a, b, a] with default "a", the index ends at 2.
		int indexToSelect = 0;
		for( int i = 0; i <servers.size(); i++){
			ServersData.Server s = servers.get(i);
		
			// Compares server names with the workspace's stored IP string, ignoring case.
			if(defaultServerIs!=null  && 
					s.getServerName().equalsIgnoreCase(defaultServerIs)){
				indexToSelect = i; 
				_log.debug("index values is..."+i);
			}
			// Items are added in list order, so combo item i is `servers.get(i)`.
			serverCombo.add(s.getServerInfo());
			
			
		}
		_log.debug("indexToSelect..."+indexToSelect);
		serverCombo.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent selectionEvent) {
				// When the server choice changes, the user name is replaced with that server's
				// last user only if the item text still matches the list entry. The password is
				// always cleared.
				int index = ((Combo)selectionEvent.getSource()).getSelectionIndex();
				String selectedServer = ((Combo)selectionEvent.getSource()).getItem(index);
				if(servers.get(index)!=null && servers.get(index).getServerInfo().equals(selectedServer))
					usernameField.setText(servers.get(index).getLastUserName());
				passwordField.setText("");
			}

			public void widgetDefaultSelected(SelectionEvent selectionEvent) {
			}
		});
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		serverCombo.setLayoutData(gridData);
		
		/*
		 * Edit Available Servers Button
		 */
		editAvailableServersButton = new Button(comp, SWT.PUSH);
		editAvailableServersButton.setToolTipText(Messages.EDIT_SERVERS);
		ImageDescriptor imageDesc = ResourceUtilities.getImageDescriptor("icons/server.png",EclipsePlugin.getDefault().getBundle());
		// The image is owned by this dialog, so the dispose listener frees it together with the
		// button.
		final Image serverImage = imageDesc.createImage();
		editAvailableServersButton.setImage(serverImage);
		editAvailableServersButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				serverImage.dispose();
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		editAvailableServersButton.setLayoutData(gridData);
		
		editAvailableServersButton.addSelectionListener(new  SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				showServerEditDialog();				
			}
			
		}); 
		
		/*
		 * User Name Label
		 */
		Label usernameLabel = new Label(comp,SWT.RIGHT);
		usernameLabel.setText(Messages.USER_NAME_LABEL);
		
		/*
		 * Text Field
		 */
		GridData gridDataForTextBox = new GridData();
        gridDataForTextBox.horizontalSpan = 2;
        gridDataForTextBox.horizontalAlignment = GridData.FILL;
        gridDataForTextBox.grabExcessHorizontalSpace = true;
        gridDataForTextBox.grabExcessVerticalSpace = true;
		usernameField = new Text(comp, SWT.SINGLE | SWT.BORDER);
		usernameField.setLayoutData(gridDataForTextBox);
		// Only runs with at least one server. An empty list leaves the combo unselected, and OK
		// then reports that no server is chosen.
		if( servers.size() > 0){
			serverCombo.select(indexToSelect);
			if( userID == null )
				usernameField.setText(servers.get(indexToSelect).getLastUserName());
			else
				usernameField.setText(userID);
		}
		
		/*
		 * Password Label
		 */
		Label passwordLabel = new Label(comp,SWT.RIGHT);
		passwordLabel.setText(Messages.PASSWORD_LABEL);
		
		/*
		 * Text Field
		 */
		passwordField = new Text(comp, SWT.SINGLE | SWT.BORDER |SWT.PASSWORD );
		// Same layout settings as the user name field, so it also spans the two columns after its
		// label.
		passwordField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		// Set only when a user id was passed in. Just the password can then be edited, so the
		// login targets the preselected server and user.
		if(disableServerUserName){
			serverCombo.setEnabled(false);
			usernameField.setEnabled(false);
			editAvailableServersButton.setEnabled(false);
		}
		
		serverCombo.select(indexToSelect);
		return comp;
	}

	
	@Override 
	protected void buttonPressed( int buttonId ) {
		// Any button other than Cancel counts as a login attempt. `super.buttonPressed` is not
		// called, so this method closes the dialog itself and only on success or cancel.
		if( buttonId != IDialogConstants.CANCEL_ID ) {

			userName = usernameField.getText();
			password = passwordField.getText();
			
			int index = serverCombo.getSelectionIndex();
			// The index is -1 when nothing is selected, for example when the server list is empty.
			if(index==-1){
				MessageHandler.showErrorMessage(Messages.SELECT_SERVER);
				return;
			}
			
			int selectionIndex = serverCombo.getSelectionIndex();
			new ServersData.Server(serverCombo.getItem(selectionIndex));
			
			
			_log.debug(" selectionIndex.."+servers.get(selectionIndex));
			// An invalid user name returns without closing, leaving the dialog open.
			if (!SecurityUtils.isUserNameValid(userName)){
			   return;
			}
			Integer port = null;
			try{
				// The stored port is text. A non-numeric value such as "80a" raises
				// `NumberFormatException`, which shows the port message and keeps the dialog open.
				port = Integer.valueOf(servers.get(selectionIndex).getServerPort());
			} catch(NumberFormatException e){
				MessageHandler.showErrorMessage(Messages.PORT_VALIDATION_MSG);
				return;
			}
			
			
			SecurityProcess process = new SecurityProcess();
			_session   = new SessionImpl(servers.get(selectionIndex).getServerName(),port,null,userName);
			// A return of 0 means success; any other value is treated as a failed login.
			int commandStatus = process.login(userName, password,_session);
			
			if (commandStatus == 0) {
				loginFailed = false;
				// On success, the chosen server first records the user and session. It is then
				// made the default in `LoginSessionManager`, and the last users of the whole list
				// are reloaded from the updated `servers`.
				servers.get(selectionIndex).setLastUser(userName);
				servers.get(selectionIndex).setSession((SessionImpl)_session);
				
				LoginSessionManager.resetDefaultServer(servers,servers.get(selectionIndex));
				LoginSessionManager.getInstance().setSession(servers.get(selectionIndex)
						.getServerInfo(),(SessionImpl)_session);
				LoginSessionManager.getInstance().setDefaultSeever(servers.get(selectionIndex));
				SecurityUtils.reloadLastUsers(servers);
				
				//store the workspace and server info
				SecurityUtils.setServerWorkspaceinfo(wspacePath,servers.get(selectionIndex).getServerName(),
			    		servers.get(selectionIndex).getServerPort(),userName);

				
				MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.LOGIN_SUCCESSFUL, new String[] {userName}));
				
				setReturnCode(OK);
				close();
			} else {
				// Callers read this through `isLoginFailed`. Clearing only the password lets the
				// user retry with the same server and name.
				loginFailed = true;
				passwordField.setText("");
				MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.LOGIN_NOT_SUCCESSFUL, new String[] {userName}));
				return;
				
			}
			
		} else {
			// Cancel closes with `CANCEL`, and `_session` is left as it was.
			setReturnCode(CANCEL);
			close();
		}
	}

	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LOGIN_TITLE);
	}
	
	/**
	 * Reflects only the most recent attempt. It is false before any attempt and after a successful
	 * one.
	 */
	public boolean isLoginFailed() {
		return loginFailed;
	}

	/**
	 * Opens the server edit dialog preset with the server currently selected
	 * in the given combo-box and returns the server chosen there, or the
	 * previous selection if the dialog was cancelled.
	 */
	public  static String showServerEditDialog(Shell shell,Combo serverCombo) {		
		_log.debug("showServerEditDialog...");
		int index = serverCombo.getSelectionIndex();
		String serverName = "";
		// With no selection, the edit dialog is preset with an empty server string.
		if (index != -1) {
			serverName = serverCombo.getItem(index);	
		}
		_log.debug("serverName..."+serverName);
		ServerDialog serverDialog = new ServerDialog(shell);
		serverDialog.setDefaultValue(serverName);
		String server = null;
		// Returns the server chosen in the edit dialog on OK; otherwise it returns the previously
		// selected item text.
		if ( serverDialog.open() == OK) {
			server = serverDialog.getDefaultValue();
		}else{
			server =  serverName;
		}
		_log.debug("update the combo-box with the new server list...server..."+server);
		return server;
	}
	
	
	/**
	 * This method gets invoked when the Edit Available Servers button is clicked. 
	 * The updated server list is set to the combo-box and the chosen server
	 * is selected.
	 */
	private  void showServerEditDialog() {		
		_log.debug("get the selected server in the combo-box...");
		String server = showServerEditDialog(parentShell,serverCombo);	
		_log.debug("get the selected server in the combo-box.server.."+server);
		// The server list is reloaded because the edit dialog may have changed it. The combo is
		// then rebuilt so its indexes match the new list again.
		servers = SecurityUtils.getServers();
		serverCombo.removeAll();
		for (ServersData.Server s : servers) {			
			serverCombo.add(s.getServerInfo());
			// Matching is by the server info text. If nothing matches, the combo has no selection
			// and the user name is left unchanged.
			if( server.equals(s.getServerInfo())){
				_log.debug("get the selected server in the combo-box..."+s.getServerInfo());
				serverCombo.select(servers.indexOf(s));
				usernameField.setText(s.getLastUserName());
			}
		}
		// The password is always cleared after editing servers, whatever was selected.
		passwordField.setText("");
	}


	/**
	 * Only stored and returned here; nothing in this dialog reads it.
	 */
	public String getDefaultSelected() {
		return defaultSelected;
	}


	public void setDefaultSelected(String defaultSelected) {
		this.defaultSelected = defaultSelected;
	}


	/**
	 * Returns null until an OK attempt gets past the port check. After a failed login it still
	 * returns that attempt's session.
	 */
	public Session get_session() {
		return _session;
	}


	public String getWspacePath() {
		return wspacePath;
	}


	/**
	 * Only affects the dialog if called before the dialog area is created, because the default
	 * server lookup happens there.
	 */
	public void setWspacePath(String wspacePath) {
		this.wspacePath = wspacePath;
	}
}
