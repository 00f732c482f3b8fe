/*
 * Wizard page that gathers the settings for a new workspace and then creates it. The settings are
 * a base name, a storage directory, an element kind, an end-of-line type and the initial contents.
 * Listeners on the widgets write each choice straight into the shared
 * CheckoutActionWizard.workspaceInfo as the user edits. The create button runs
 * CreateWorkspaceAction, which checks the login, validates the name and path, and creates the
 * workspace in a progress dialog. When the initial contents are "-is", it then runs an update
 * command into the new working directory. The flags isWorkspaceCreated and isWorkspaceUpdated
 * record the outcome, and they decide whether the wizard may go forward or back.
 */
package com.mivarex.ide.eclipse.wizards;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.update.UpdateCommand;
import com.mivarex.commons.commands.update.UpdateCommandBuilder;
import com.mivarex.commons.commands.update.UpdateResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The page is complete only in the wizard's sense; moving forward also needs both outcome flags,
 * as checked in canFlipToNextPage.
 */
public class CreateNewPage extends WizardPage {

	/**
	 * Holds only the base name the user types; WorkspaceNameModifyListener stores it with "_" and
	 * the user name appended.
	 */
	private Text newWorkspaceName;

	private Text workspacePath;
	private Button browseButton;

	private Group wsNameGrp;

	private Button createWSButton; 

	private Button none;
	
	private Button exclusiveLock;
	
	private Button anchorRequired;
	
	private Button platFormEOL;
	
	private Button windowsEOL;
	
	private Button unixEOL;
	
	private Button sameAsBasis;
	
	private Button pickAndChoose;
	
	/**
	 * Set true once createNewWorkspace returns status 0; from then on getPreviousPage returns
	 * null, so the user cannot go back.
	 */
	protected boolean isWorkspaceCreated = false;
	
	/**
	 * Set true only when creation succeeded and either no update ran or the update returned status
	 * 0.
	 */
	private boolean isWorkspaceUpdated = false;
	
	private static final String LOCKING_OPTIONS = Messages.LOCKING_OPTION;

	private static final String EXCLUSIVE_LOCKING = Messages.EXCLUSIVE_LOCKING;

	private static final String NONE = Messages.NONE;

	private static final String ANCHOR_REQD = Messages.ANCHOR_REQUIRED;

	private static final String EOL = Messages.EOL;
	
	private static final String INIT_CONTENTS = Messages.INITIAL_CONTENTS;

	private static final String PLATFORM_EOL = Messages.PLATFORM_EOL;

	private static final String WINDOWS_EOL = Messages.USER_WINDOWS_EOL;
	
	private static final String UNIX_EOL = Messages.UNIX_EOL;
	
	private static final String SAME_AS_BASIS = Messages.SAME_AS_BASIS;
	
	private static final String PICK_AND_CHOOSE = Messages.PICK_FROM_BASIS_STREAM;
	
	/**
	 * These three codes tell setWorkspaceProperties which WorkspaceData field a radio button
	 * writes: kind, end-of-line type or initial contents.
	 */
	private static final int KIND_SELECTION=1;
	
	private static final int EOL_SELECTION=2;
	
	private static final int INIT_SELECTION=3;

	private static final String CREATE_NEW_WS = Messages.CREATE_NEW_WS_NAME;

	private static final String TITLE = Messages.CREATE_NEW_WORKSPACE;

	private static final String DESCRIPTION = Messages.CREATE_NEW_WORKSPACE_MSG;

	private static final String WS_NAME_INFO = Messages.WORKSPACE_INFORMATION;

	private static final String WORKSPACE_NAME = Messages.WORKSPACE_NAME;

	private static final String WORKSPACE_PATH = Messages.WORKSPACE_PATH;

	private static final String BROWSE = Messages.BROWSE;

	private static final String DIRECTORY_DLG = Messages.DIRECTORY_DIALOG;

	private static final String SELECT_DIR = Messages.SELECT_DIRECTORY;

	private static final String CREATE_WORKSPACE = Messages.CREATE_WORKSPACE;

	public CreateNewPage() {
		super(CREATE_NEW_WS);
		setTitle(TITLE);
		setDescription(DESCRIPTION);
	}

	/**
	 * The fields are null until initializeAll builds the widgets, so the listeners can only be
	 * attached after that call.
	 */
	public void createControl(Composite parent) {
				
		Composite topLevel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		topLevel.setLayout(gridLayout);

		initializeAll(topLevel);
		
		WorkspaceNameModifyListener workspaceNameModifyListener =new WorkspaceNameModifyListener();
		newWorkspaceName.addModifyListener(workspaceNameModifyListener);
		
		ModifyListener workspacePathModifyListener=getWsPathListener();
		workspacePath.addModifyListener(workspacePathModifyListener);

		BrowseButtonAction browseButtonAction= new BrowseButtonAction();
		browseButton.addSelectionListener(browseButtonAction);
		
		SelectionAdapter createWorkspaceAction=getCreateWsListener();
		createWSButton.addSelectionListener(createWorkspaceAction);

		setControl(topLevel);
		
		// The page starts incomplete; only the modify and radio listeners turn completion on.
		setPageComplete(false);
	}

	

	/**
	 * Each radio group gets its own composite because SWT makes radio buttons that share a parent
	 * mutually exclusive; one parent would merge kind, contents and EOL into a single choice.
	 */
	void initializeAll(Composite topLevel) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		wsNameGrp = new Group(topLevel, 4);
		wsNameGrp.setLayout(gridLayout);
		wsNameGrp.setText(WS_NAME_INFO);
		wsNameGrp.setLayoutData(gridData);
		
		Label newWorkspaceNameLabel = new Label(wsNameGrp, 128);
		newWorkspaceNameLabel.setText(WORKSPACE_NAME + ":");
		
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		newWorkspaceName = new Text(wsNameGrp, SWT.BORDER | SWT.SINGLE);
		newWorkspaceName.setLayoutData(gridData);
		newWorkspaceName.setFocus();

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		Label dirLabel = new Label(wsNameGrp, SWT.NONE);
		dirLabel.setText(WORKSPACE_PATH + ":");
		workspacePath = new Text(wsNameGrp, SWT.BORDER);
		workspacePath.setLayoutData(gridData);
		
		browseButton = new Button(wsNameGrp, SWT.PUSH);
		browseButton.setText(BROWSE);
		
		// This composite reuses the group's three-column GridLayout instance, so its children span
		// two columns to fill a row.
		Composite composite = new Composite(wsNameGrp, SWT.NONE);
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalSpan = 2;
		composite.setLayout(gridLayout);
		composite.setLayoutData(gridData1);
		
		Label dirLabel1 = new Label(composite, SWT.NONE);
		dirLabel1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		dirLabel1.setText(LOCKING_OPTIONS + ":");
		
		GridData elementGridData = new GridData();
		elementGridData.horizontalAlignment = GridData.FILL;
		elementGridData.grabExcessHorizontalSpace = true;
		elementGridData.horizontalSpan = 2;
		elementGridData.horizontalIndent = 10;

		none = new Button(composite, SWT.RADIO);
		none.setText(NONE);
		none.setLayoutData(elementGridData);
		// Each radio passes its own option string; the listener writes that string only while the
		// button is selected.
		none.addSelectionListener(createListener("-kd",none,KIND_SELECTION));
		
		exclusiveLock = new Button(composite, SWT.RADIO);
		exclusiveLock.setText(EXCLUSIVE_LOCKING);
		elementGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		elementGridData.horizontalIndent = 10;
		exclusiveLock.setLayoutData(elementGridData);
		exclusiveLock.addSelectionListener(createListener("-ke",exclusiveLock,KIND_SELECTION));
		
		anchorRequired = new Button(composite, SWT.RADIO);
		anchorRequired.setText(ANCHOR_REQD);
		elementGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		elementGridData.horizontalIndent = 10;
		anchorRequired.setLayoutData(elementGridData);
		anchorRequired.addSelectionListener(createListener("-ka",anchorRequired,KIND_SELECTION));
		
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalSpan = 2;
		
		Composite composite1 = new Composite(wsNameGrp, SWT.NONE);
		composite1.setLayout(gridLayout);
		composite1.setLayoutData(gridData2);
		
		GridData elementGridData1 = new GridData();
		elementGridData1.horizontalAlignment = GridData.FILL;
		elementGridData1.grabExcessHorizontalSpace = true;
		elementGridData1.horizontalSpan = 2;
		elementGridData1.horizontalIndent = 10;
		
		Label initContentLabel = new Label(composite1, SWT.NONE);
		initContentLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		initContentLabel.setText(INIT_CONTENTS + ":");
		
		sameAsBasis = new Button(composite1, SWT.RADIO);
		sameAsBasis.setText(SAME_AS_BASIS);
		sameAsBasis.setLayoutData(elementGridData1);
		sameAsBasis.addSelectionListener(createListener("-is",sameAsBasis,INIT_SELECTION));
		
		pickAndChoose = new Button(composite1, SWT.RADIO);
		pickAndChoose.setText(PICK_AND_CHOOSE);
		elementGridData1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		elementGridData1.horizontalIndent = 10;
		pickAndChoose.setLayoutData(elementGridData1);
		pickAndChoose.addSelectionListener(createListener("-ip",pickAndChoose,INIT_SELECTION));
		
		// The default is written directly into workspaceInfo because a programmatic setSelection
		// does not send a selection event, so the radio listener would not record it.
		CheckoutActionWizard.workspaceInfo.setInitContents("-is");
		sameAsBasis.setSelection(true);
		
		GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.FILL;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.horizontalSpan = 2;
		
		Composite composite2 = new Composite(wsNameGrp, SWT.NONE);
		composite2.setLayout(gridLayout);
		composite2.setLayoutData(gridData3);
		
		GridData elementGridData2 = new GridData();
		elementGridData2.horizontalAlignment = GridData.FILL;
		elementGridData2.grabExcessHorizontalSpace = true;
		elementGridData2.horizontalSpan = 2;
		elementGridData2.horizontalIndent = 10;
		
		Label eolLabel = new Label(composite2, SWT.NONE);
		eolLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		eolLabel.setText(EOL + ":");

		platFormEOL = new Button(composite2, SWT.RADIO);
		platFormEOL.setText(PLATFORM_EOL);
		platFormEOL.setLayoutData(elementGridData2);
		platFormEOL.addSelectionListener(createListener("d",platFormEOL,EOL_SELECTION));
		
		windowsEOL = new Button(composite2, SWT.RADIO);
		windowsEOL.setText(WINDOWS_EOL);
		elementGridData2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		elementGridData2.horizontalIndent = 10;
		windowsEOL.setLayoutData(elementGridData2);
		windowsEOL.addSelectionListener(createListener("w",windowsEOL,EOL_SELECTION));
		
		unixEOL = new Button(composite2, SWT.RADIO);
		unixEOL.setText(UNIX_EOL);
		elementGridData2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		elementGridData2.horizontalIndent = 10;
		unixEOL.setLayoutData(elementGridData2);
		unixEOL.addSelectionListener(createListener("u",unixEOL,EOL_SELECTION));
		
		// Same reason as the initial-contents default: the EOL and kind defaults are stored here
		// by hand, in step with the buttons selected just after.
		CheckoutActionWizard.workspaceInfo.setEndOfLineType("d");
		platFormEOL.setSelection(true);
		CheckoutActionWizard.workspaceInfo.setKind("-kd");
		none.setSelection(true);
		
		gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.END;
		gridData3.verticalAlignment = GridData.END;
		// The create button sits in topLevel below the group, aligned to the bottom right, not
		// inside the settings group.
		createWSButton = new Button(topLevel, SWT.PUSH);
		createWSButton.setLayoutData(gridData3);
		createWSButton.setText(CREATE_WORKSPACE);		
	}
	
	/**
	 * SWT sends selection events to both the radio that turns on and the one that turns off. The
	 * deselected button passes null, which writes the group's default; the selected one writes its
	 * own value.
	 */
	private SelectionListener createListener(final String value,final Button selection,final int selectedOperation){
		SelectionListener listener=new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				if(selection.getSelection()){
					setWorkspaceProperties(value,selectedOperation);
				}else{
					setWorkspaceProperties(null,selectedOperation);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		};
		return listener;
	}
	
	/**
	 * Maps a radio value onto the matching field. A null value writes that group's default, which
	 * is "-kd", "d" or "-is", the same values initializeAll selects. Example: choosing exclusive
	 * locking passes "-ke" with KIND_SELECTION, so info.setKind("-ke") runs and the page becomes
	 * complete.
	 */
	private void setWorkspaceProperties(String value, int selectedOperation) {
		WorkspaceData info=CheckoutActionWizard.workspaceInfo;
		switch(selectedOperation){
			case KIND_SELECTION:
				if(value!=null){
					info.setKind(value);
				}else{
					info.setKind("-kd");
				}
				break;
	
			case EOL_SELECTION:
				if(value!=null){
					info.setEndOfLineType(value);
				}else{
					info.setEndOfLineType("d");
				}
				break;
				
			case INIT_SELECTION:
				if(value!=null){
					info.setInitContents(value);
				}else{
					info.setInitContents("-is");
				}
		}
		
		// Completion here follows only the radio value and ignores whether a name or path has been
		// entered.
		if(value==null){
			setPageComplete(false);
		}else{
			setPageComplete(true);
		}
	}
	
	/**
	 * Compares each cached workspace name with the typed base name plus "_" plus that workspace's
	 * own user. Example: typed "dev" and a cached workspace named "dev_user1" owned by "user1"
	 * gives a match. An empty list returns false.
	 */
	private boolean isWorkspaceExists(Session session){
		CacheManager cacheMgr = CacheManager.getInstance();
		List<WSShowElement> workspaces = cacheMgr.getWorkspaces(session);
		for(WSShowElement ws : workspaces)
		{
			String nameToCompareWith=ws.getName();	
			String presentNameWithUserName=newWorkspaceName.getText()+"_"+ws.getUser();
			if(nameToCompareWith.equals(presentNameWithUserName))
			{
				return true;
			}
		}
		return false;	
	}

	/**
	 * Checks run in a fixed order: duplicate name, empty path, missing directory (offer to create
	 * it), then write permission. Each failure shows an error and clears the related workspaceInfo
	 * field, which keeps canFlipToNextPage false.
	 */
	protected boolean validateWorkspaceParameters(Session session) {
		if(isWorkspaceExists(session)){
			String errorMessage=EclipsePlugin.getString(Messages.WORKSPACE_WITH_ALREADY_EXISTS,new String[]{newWorkspaceName.getText()}); 
			showErrorMessage(errorMessage);
			CheckoutActionWizard.workspaceInfo.setName(null);
			return false;			
		}
			String wpath = workspacePath.getText();
			// An empty path is rejected before any File is built from it.
			if (wpath.equals("")) {
				showErrorMessage(Messages.INVALID_WORKSPACE_PATH);
				CheckoutActionWizard.workspaceInfo.setStoragePath(null);
				return false;
			}
			File path = new File(wpath);
			if (path == null || !path.exists()) {
				String message = EclipsePlugin.getString(Messages.PATH_DOES_NOT_EXIST, new String[] {wpath});
				// For a missing directory the user is asked whether to create it; a "no" clears
				// the storage path and stops validation.
				boolean proceed = MessageHandler.showUserYesNoDialog(message, Messages.MIVAREX_LABEL, Messages.WARNING);
				if (!proceed) {
					CheckoutActionWizard.workspaceInfo.setStoragePath(null);
					return false;
				}
				if (!path.mkdirs()) {
					CheckoutActionWizard.workspaceInfo.setStoragePath(null);
					showErrorMessage(EclipsePlugin.getString(Messages.NOT_POSSIBLE_TO_CREATE, new String[] {path.toString()}));
					return false;
				}
				else {
					// Setting the text fires WorkspacePathModifyListener, so the absolute path of
					// the new directory also becomes the stored storage path.
					workspacePath.setText(path.getAbsolutePath());
				}
			}

			// Reached for both an existing directory and one just created by mkdirs.
			if (!path.canWrite()) {
				showErrorMessage(Messages.NO_WRITE_PERMISSION);
				CheckoutActionWizard.workspaceInfo.setStoragePath(null);
				return false;
			}
		return true;
	}

	/**
	 * Forward needs a stored name and storage path as well as a successful create and update;
	 * completion alone is not enough.
	 */
	public boolean canFlipToNextPage() {
		if (CheckoutActionWizard.workspaceInfo.getName()!=null 	&& CheckoutActionWizard.workspaceInfo.getStoragePath()!= null  && isWorkspaceCreated && isWorkspaceUpdated) {
			return true;
		}
		return false;
	}
	
	/**
	 * Requires the next page to be a NewProjectParametersPage. The cast fails otherwise. It hands
	 * over the workspace path and resets that page's parameters before the page is shown.
	 */
	public IWizardPage getNextPage(){
		NewProjectParametersPage page= (NewProjectParametersPage)super.getNextPage();
		page.setWSPath();
		page.resetPageParameters();
		return super.getNextPage();
	}

	/**
	 * Called after any create attempt that got past creation, so the inputs that fed workspaceInfo
	 * can no longer change.
	 */
	protected void disableWSGroups(){
		wsNameGrp.setEnabled(false);
		newWorkspaceName.setEnabled(false);
		workspacePath.setEnabled(false);
		browseButton.setEnabled(false);
		createWSButton.setEnabled(false);
        none.setEnabled(false);
		exclusiveLock.setEnabled(false);
		anchorRequired.setEnabled(false);
		platFormEOL.setEnabled(false);
		windowsEOL.setEnabled(false);
		unixEOL.setEnabled(false);
		pickAndChoose.setEnabled(false);
		sameAsBasis.setEnabled(false);
	}
	
	/**
	 * Returns null once the workspace exists, which disables the Back button.
	 */
	public IWizardPage getPreviousPage(){
		if(!isWorkspaceCreated){
			return super.getPreviousPage();
		}
		return null;
	}

	/**
	 * The error goes to the dialog and is also passed to showSuccessMessage, formatted with
	 * MIVAREX_ERROR_MSG.
	 */
	private void showErrorMessage(String errorMessage) {
		MessageHandler.showErrorMessage(errorMessage);
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG, new String[]{errorMessage}));
	}

	/**
	 * status is written by the runnables through setSatus and read by widgetSelected after each
	 * dialog returns. session lives for the life of this listener, so it carries over between
	 * clicks.
	 */
	private class CreateWorkspaceAction extends SelectionAdapter {
		
		private int status;

		private Session session=null;
		
		public void widgetSelected(SelectionEvent e) {  
			
			// A session is taken only when page 0 is an MivarexWizardFirstPage. Otherwise session
			// keeps its previous value, null on the first click.
			if(!(getWizard().getPages() == null || getWizard().getPages().length == 0)
					&& getWizard().getPages()[0] instanceof MivarexWizardFirstPage){
				MivarexWizardFirstPage firstPage=(MivarexWizardFirstPage) getWizard().getPages()[0];
				 session=firstPage.getSessionForSelectedServer();
			}

			// A failed login check ends the click silently here; isLogin has already shown any
			// connection error.
			if(isLogin(getShell())){
				if (!validateWorkspaceParameters(session))
				{
					return;
				}
				
				// Builds a fresh StreamProcess on each click.
				final StreamProcess process = new StreamProcess();
				
				try {
					
					// Runs on the UI thread (fork false) and cannot be cancelled, so the UI blocks
					// until creation returns.
					new ProgressMonitorDialog(getShell()).run(false, false,
							new IRunnableWithProgress() {

								public void run(IProgressMonitor monitor)
										throws InvocationTargetException,
										InterruptedException {
									
									monitor			.beginTask(Messages.CREATING_WORKSPACE,	-1);

									// A status of 0 means success; any other value is treated as
									// failure below.
									setSatus(process.createNewWorkspace(session,CheckoutActionWizard.workspaceInfo));

									monitor.done();
								}
							});
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
					isWorkspaceCreated=false;
					setPageComplete(false);
					return;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
						
				// A nonzero status leaves the page incomplete and the controls enabled, so the
				// user can adjust the settings and click again.
				if (status!=0) {	
					isWorkspaceCreated=false;
					setPageComplete(false);
				} else {
					
					// The working directory is the storage path plus the stored name. Example:
					// "/ws" and "dev_user1" give "/ws/dev_user1" on Unix. It then replaces the
					// storage path.
					final String workingDirectory = CheckoutActionWizard.workspaceInfo.getStoragePath()+File.separatorChar+CheckoutActionWizard.workspaceInfo.getName();
					CheckoutActionWizard.workspaceInfo.setStoragePath(workingDirectory);
					isWorkspaceCreated=true;
					// The update runs only for "-is". For "-ip", status still holds the creation
					// result of 0, so control falls to the success branch.
					if("-is".equals(CheckoutActionWizard.workspaceInfo.getInitContents())){
						try {
							// Runs in a worker thread (fork true) without cancel; the consumer and
							// observer below report through the monitor.
							new ProgressMonitorDialog(getShell()).run(true, false,
									new IRunnableWithProgress() {
		
										public void run(final IProgressMonitor monitor)
												throws InvocationTargetException, InterruptedException {
											// Each reported location is joined to the working
											// directory and converted to an OS path. It is then
											// shown as a sub-task, logged, and advances the
											// monitor by one unit.
											UpdateResultConsumerAdapter consumer = new UpdateResultConsumerAdapter(){
												public void consumeLocation(String fileLocation) {
													if(fileLocation != null) {
														IPath path = new Path(workingDirectory+"/"+fileLocation);
														String pathStr = path.toOSString();
														monitor.subTask(pathStr);
														monitor.worked(1);
														MessageHandler.showSuccessMessage(pathStr);
													}			
												}
											};
											/* 
											 * Get workspace information from the selected root path.  
											 */
											WorkspaceFullInfo ws		= WorkspaceInformationOperations.getWorkspaceInformation(workingDirectory); 
											NewCommonCommandExecutorContext context =null;

											// When a session is available it is used for the
											// command; otherwise the context comes from the
											// workspace information read from the working
											// directory.
											if(session!=null){
												context = NewCommonCommandExecutorContext.getInstance(session);
											}else{
												context = NewCommonCommandExecutorContext.getInstance(ws);
											}

											// The update command targets the new working directory
											// and asks for progress reports.
											UpdateCommand command = UpdateCommandBuilder.getInstance()
																				.newCommand()
																				.setShowProgress(true)
																				.setG(true)
																				.setWspaceDir(workingDirectory);  
											// On a phase that reports a positive number, the task
											// restarts with that number as its total. The phase
											// title "results" is shown as the receiving-data
											// message instead.
											command.setProgressObserver(new CommandProgressObserverAdapter() {
		
												public void progressComplete(Progress progress) {
													// The long count is narrowed to int with intValue.
													int maxSize = new Long(progress.getNumber()).intValue();
													if(maxSize > 0) {
														monitor.beginTask(CheckoutActionWizard.workspaceInfo.getName(), new Long(maxSize).intValue());
													}
													String newPhaseName = progress.getPhaseTitle();
													if(newPhaseName.equals("results")) {
														newPhaseName = Messages.RECEIVING_DATA_FROM_SERVER;
													}
													monitor.setTaskName(newPhaseName);
													MessageHandler.showSuccessMessage(newPhaseName);
												}
		
												public void received(Message msg) {
													MessageHandler.showSuccessMessage(msg.getValue());
													super.received(msg);
												}
											});											
										    // This local status shadows the field; setSatus copies
										    // it into the field so the handler can read it after
										    // the dialog closes.
										    int status = context.exec(monitor, (Command) command,consumer);											
											setSatus(status);
										}
									});
						} catch (InvocationTargetException e1) {
							e1.printStackTrace();
							isWorkspaceUpdated=false;
							CheckoutActionWizard.setCreateUpdateWSSuccessful(false);
							disableWSGroups();
							setPageComplete(true);
							return;
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					// Both outcomes freeze the controls and mark the page complete; only
					// isWorkspaceUpdated and the wizard-wide success flag differ.
					if (status!=0){
						isWorkspaceUpdated=false;
						CheckoutActionWizard.setCreateUpdateWSSuccessful(false);
						disableWSGroups();
						setPageComplete(true);
					} else {
						isWorkspaceUpdated=true;
						CheckoutActionWizard.setCreateUpdateWSSuccessful(true);
						disableWSGroups();
						setPageComplete(true);
					}
				}		
			}
		}
		
		/**
		 * Gives the anonymous runnables a way to write the outer status field.
		 */
		protected void setSatus(int status) {
			this.status = status;			
		}
	}

	
	/**
	 * The dialog opens at the current path. A cancel returns null and leaves the field unchanged.
	 * A chosen directory goes through WorkspacePathModifyListener.
	 */
	private class BrowseButtonAction extends SelectionAdapter{
		public void widgetSelected(SelectionEvent event) {
			DirectoryDialog dlg = new DirectoryDialog(getShell());
			dlg.setFilterPath(workspacePath.getText());
			dlg.setText(DIRECTORY_DLG);
			dlg.setMessage(SELECT_DIR);
			String dir = dlg.open();
			if (dir != null) {
				workspacePath.setText(dir);
			}			
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
	}
	
	/**
	 * Non-empty text is stored as the storage path exactly as typed; validation of the path
	 * happens only when the create button is pressed.
	 */
	private class WorkspacePathModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			String text = workspacePath.getText();
			if(!text.equals("")) {
				CheckoutActionWizard.workspaceInfo.setStoragePath(text);
				setPageComplete(true);
			} 
			else {
				CheckoutActionWizard.workspaceInfo.setStoragePath(null);
				setPageComplete(false);
			}
		}
	}
	
	
	/**
	 * Stores the base name with "_" and the current user name appended. Example: "dev" by user
	 * "user1" is stored as "dev_user1", the same form isWorkspaceExists compares. Empty text
	 * clears the name.
	 */
	private class WorkspaceNameModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			String wPath=newWorkspaceName.getText();
			if(!wPath.equals("")){
				String username=getCurrentUserName(); // Get current User Name
				wPath+="_"+username; 
				CheckoutActionWizard.workspaceInfo.setName(wPath);
				setPageComplete(true);
			}else{
				CheckoutActionWizard.workspaceInfo.setName(null);
				setPageComplete(false);
			}

		}
		
		/**
		 * Reads the workspace information again on each keystroke and keeps the latest copy in
		 * info.
		 */
		private String getCurrentUserName(){
			info=CheckoutActionWizard.getWorkspaceInfo();
			return info.getUserName();
		}
		private WorkspaceFullInfo info=null;		
	}
	
	//getters and setters
	
	public Text getWorkspaseName(){
		return newWorkspaceName;
	}
	
	public Text getWorkspacePath(){
		return workspacePath;
	}
	
	public Button getPickAndChoose(){
		return pickAndChoose;
	}
	
	public Button getSameAsBasisControl(){
		return sameAsBasis;
	}
	
	protected Button getCreateWSButton(){
		return createWSButton;
	}
	
	/**
	 * Protected factory, so a subclass can swap in its own create action; createControl attaches
	 * whatever this returns.
	 */
	protected SelectionAdapter getCreateWsListener(){
		return new CreateWorkspaceAction();
	}
	
	public boolean isWorkspaceUpdated() {
		return isWorkspaceUpdated;
	}

	public void setWorkspaceUpdated(boolean isWorkspaceUpdated) {
		this.isWorkspaceUpdated = isWorkspaceUpdated;
	}



	/**
	 * Returns false when no workspace information is available, including after a connection
	 * failure, which is reported synchronously. A user name that SecurityUtils accepts passes
	 * straight away; otherwise an interactive login runs, and status 0 counts as logged in.
	 */
	protected boolean isLogin(Shell shell) {
        WorkspaceFullInfo ws = null;
        try {
			ws = CheckoutActionWizard.getWorkSpaceFullInfo();
		} catch (ServerConnectionFailedException e) {
			MessageHandler.showErrorMessageSynchroniously(e.getMessage());
		}
        if (ws == null) return false;

        boolean validLogin;
        validLogin = SecurityUtils.isValidLogin(ws.getUserName());
        if (validLogin) 
        	return true;
        
        ElementOperations elemOperations = new ElementOperations();
        int commandStatus = elemOperations.login(shell, false, new NullProgressMonitor());
        if (commandStatus==0) {
            return true;
        }

        else return false;
    }
	
    /**
     * Protected factory like getCreateWsListener, so subclasses can replace the path listener
     * attached in createControl.
     */
    protected ModifyListener getWsPathListener(){
	    return new WorkspacePathModifyListener();
    }
}
