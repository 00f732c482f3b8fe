package com.mivarex.ide.eclipse.team.history;

import com.mivarex.common.process.ElementProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.MivaRexProvider;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.MergeFromAction;
import com.mivarex.ide.eclipse.actions.PatchFromAction;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.HistoryDateDialog;
import com.mivarex.ide.eclipse.team.history.actions.DiffAgainstPrevTransactionHistoryAction;
import com.mivarex.ide.eclipse.team.history.actions.DiffAgainstPrevVersionHistoryAction;
import com.mivarex.ide.eclipse.team.history.actions.DiffAgainstWorkSpaceAction;
import com.mivarex.ide.eclipse.team.history.actions.ExportHistoryAction;
import com.mivarex.ide.eclipse.team.history.actions.ExportVersionAction;
import com.mivarex.ide.eclipse.team.history.actions.OpenHistoryAction;
import com.mivarex.ide.eclipse.team.history.actions.OpenVersionAction;
import com.mivarex.ide.eclipse.team.history.actions.ShowPropertiesAction;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.subscribers.ISubscriberChangeEvent;
import org.eclipse.team.core.subscribers.ISubscriberChangeListener;
import org.eclipse.team.ui.history.HistoryPage;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.osgi.framework.Bundle;

// This class provides a tabbed UI for providing filtration by step (i.e. 10,20,50,100), user and date range.

public class MivaRexHistoryPage extends HistoryPage implements IAdaptable {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	public TableViewer historyTableViewer = null;					// table viewer for the history transactions
	private Table historyTable = null;								// swt table for the hisotry transactions
	
	public TableViewer transactionTableViewer = null;				// table viewer for the transaction versions
	private Table transactionTable = null;							// swt table for the transactions versions
	
	private Text commentsText = null;								// comments text field of selected transaction
	private Text commentsFilterText = null;							// text for filtering by comments
	private Text gotoText = null;									// text for goto transaction number navigation
	private Combo stepComboBox = null;								// combo for transaction steps
	private Combo userComboBox = null;								// combo for users (of resource)
	
	private Button commentFilter = null;							// Checkbox for filter by comments 
	
	private Action diffAgainstVersion;								// Diff Against other History Version
	
	private Action diffAgainstPreviousTransaction;					// Diff Against Previous Transaction
	private Action historyVersionOpen;								// Open History Version
	private Action transactionVersionOpen;							// Open Transaction Version
	
	private Action exportHistoryVersionAction;						// Export history version history
	private Action exportTransactionVersionAction;					// Export transaction version history
	
	private Action diffFileOnWSpaceAction;							// Diff against file on workspace action
	
	private Action properties;										// Action for the properties on the element history table.
	private Action doubleClickHistoryAction;						// history double click action			  
	private Action doubleClickTransactionAction;					// transaction double click action
	
	private Action mergefromAction;									// merge from context menu option
	private Action patchFromAction;									// patch from context menu option


	public List<Transaction> transactions = new ArrayList<Transaction>();	// history transaction
	private Transaction selectedTransactionData=null;						// holder of selected transaction <transactions>
	
	private SashForm historyForm=null;				// Main form

	// The local actions for the toolbar
	private Action gotoAction;
	private Action firstAction;
	private Action nextAction;
	private Action previousAction;
	private Action dateAction;

	// To transaction number
	private String to;
	
	// From transaction number
	private String from;
	
	// Step value
	private long step;
	
	// The current user value (for the user filter)
	private String user="";
	
	// This element may be populated based on data from getHistoryData() it does not need to be populated from elsewhere.
	private Boolean hasNextFromHighest = false;
	
	// Used for determining which 'next' button to activate.
	private int curAction = 0;
	private long maxTranNum = 0;
	
	// private filtration components
	private Shell dialogShell = new Shell();
	private HistoryDateDialog dialog = new HistoryDateDialog(dialogShell);

	// The element ID of the selected resource. This is a non-user modifiable key.
	private String resourceEID = "";
	
	// Used to determine if a refresh is required
	public boolean needsRefresh = false;
	
	// True if the selected resource is a binary or folder object false otherwise.
	private boolean binaryOrFolder;
	
	// Class data
	private static final int FIRST_ACTION = 0; 
	private static final int NEXT_ACTION = 1;
	private static final int PREV_ACTION = 2;
	private static final int GOTO_ACTION = 4;
	private static final int DATE_ACTION = 5;
	
	// The filter values within the step combo box.
	private static final String[] transValues = {
		Messages.TRANSACTION_10,
		Messages.TRANSACTION_20,
		Messages.TRANSACTION_50,
		Messages.TRANSACTION_100,
		Messages.EVERYTHING
	};

	// The title for this view
	private static final String VIEW_TITLE = Messages.ELEMENT_HISTORY;
	
	// The history command object
	private IHistoryRefreshCommand command;
	
	// Contributions for the local toolbar
	private static final String STEP_FILTER_CONTRIBUTION = "step_filter";
	private static final String USER_FILTER_CONTRIBUTION = "user_filter";
	private static final String DATE_FILTER_CONTRIBUTION = "date_filter";
	
	public MivaRexHistoryPage(final Object resource) {
	
		// Set the current object
		setInput(resource);
		// The listener holds this page, so it must be removed in dispose.
		MivaRexTeamSubscriber.getInstance().addListener(listener);
	}
	
	@Override
	public void dispose() {

		// Remove mivarex listener
		MivaRexTeamSubscriber.getInstance().removeListener(listener);
		dialogShell.dispose();
		// Removing the listener here stops change events from refreshing a disposed page.
		super.dispose();
	}
	
	/*
	 * Initialise the Hisotry Tab.
	 * 
	 * @see org.eclipse.team.ui.history.HistoryPage#inputSet()
	 */
	@Override
	public boolean inputSet() {

		log.debug("Setting history resources");
		
		// Initialise the required values for the step filter.
		this.step = Long.MAX_VALUE;
		this.to = "1";
		// Start a fresh listing: newest first, down to transaction 1, with no transaction seen
		// yet.
		this.from = "highest";
		this.maxTranNum = 0;
		curAction = FIRST_ACTION;
		
		Object resource = getInput();	
		if (resource instanceof IResource) {
			// Update the status before reading the binary or folder flags.
			ResourcesManager rManager = ResourcesManager.getInstance();
			// The status is read right after the update request, which is asynchronous.
			rManager.updateResourcesStatusAsynchronously(new IResource[] {(IResource)resource},Depth.ZERO);
			
			StatusData sData = rManager.getResourceStatus((IResource)resource);
			this.resourceEID = sData.getElementId();
			
			// Determine whether the selected resource is either a binary or folder
			this.binaryOrFolder = sData.isBinaryFile() || sData.isDirectory();
			
			// The table viewers *may* be null (if the inputSet method is called before createControl).
			if (transactionTableViewer != null) {
				transactionTableViewer.setInput(null);   
			}
			
			// Clear the commentsText field when switching between files.
			if (commentsText != null) {
				commentsText.setText(""); 
			}
			
			if (historyTableViewer != null) {
				// Returns true only when the controls already exist. Before createControl the page
				// reports that the input is not yet shown.
				return true;
			}
		}
		
		// The input object is not set.
		return false;
	}
	
	@Override
	public void createControl(Composite parent) {
		
		// The sashed form which is used to split up the pane. (top is history,  bottom is comments).
		 historyForm = new SashForm(parent, SWT.VERTICAL);
		 historyForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		 
		 // Create the history table.
		HistoryTableProvider historyTableProvider  = new HistoryTableProvider();
		historyTableProvider.createTable(historyForm);
		historyTableViewer = historyTableProvider.getHistoryTableViewer();
		historyTable = historyTableViewer.getTable();   
		historyTable.addListener(SWT.Selection, new SelectionListener());
		
		// Create the side form which encapsulates the transaction modified files and the comments
		SashForm transactionForm  = new SashForm(historyForm, SWT.HORIZONTAL);
		TransactionTableProvider transactionTableProvider = new TransactionTableProvider();
		transactionTableProvider.createTable(transactionForm);
		transactionTableViewer = transactionTableProvider.getTransactionTableViewer();
		transactionTable = transactionTableViewer.getTable();
		
		// Transaction comments text component
		commentsText = new Text(transactionForm, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
		commentsText.setEditable(false);
		
		// White background for the comments
		commentsText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// The sashed form which is used to split up the pane. (top is history,  bottom is comments)
		historyForm.setWeights(new int[] {65,35});
		
		// Needs the history page site's toolbar, and creates the step, user and goto controls that
		// getHistoryData and updateToolBar read.
		createToolbarActions();
		// The double-click hooks read the action fields only when a click happens, so they can be
		// attached before makeActions creates those actions.
		hookDoubleClickActionOnHistoryTable();
		hookDoubleClickActionOnTransactionTable();
		// Actions must exist before the context menus use them. The sorters need the tables
		// created above.
		makeActions();
		setHistoryTableSorter();
		setTransactionTableSorter();
		createContextMenuForHistoryTable();
		createContextMenuForTransactionTable();
	}
	

	/**
	 *  
	 * Creates the local toolbar actions.
	 */
	private void createToolbarActions() {

		// Goto Transaction
		gotoAction = new Action() {
			public void run() {
				from = gotoText.getText();
				// An empty goto box means start from the newest transaction.
				if (from.equals("")) {
					from = "highest";
				}
				to = "1";
				curAction = GOTO_ACTION;
				maxTranNum = 0;
				getHistoryData();
			}
		};
		gotoAction.setImageDescriptor(ResourceUtilities.getImageDescriptor("icons/right.png", EclipsePlugin.getDefault().getBundle()));
		gotoAction.setToolTipText(Messages.GOTO);
		
		// Create the goto textbox for the history view
		ControlContribution gotoItem = new ControlContribution(Messages.GOTO) {
			protected Control createControl(Composite parent) {
				gotoText = new Text(parent, SWT.BORDER);
				gotoText.addListener(SWT.Verify, new Listener() {
					public void handleEvent(Event e) {
						// The text that was typed
						String string = e.text;
						
						// Only digits are accepted
						char [] chars = new char [string.length()];
						// Rejects the whole inserted text if any character is not a digit. For
						// example, typing or pasting "12a" inserts nothing. Deletions carry empty
						// text and pass.
						string.getChars(0, chars.length, chars, 0);
						for (int i=0; i<chars.length; i++) {
							// if the current character is not a digit
							if (('0' > chars [i] || chars [i] > '9')){
							
								// the event must not be fired
								e.doit = false;
								return;
							}
						}
					}
				});
				
				gotoText.addKeyListener(new KeyListener() {

					@Override
					public void keyPressed(KeyEvent e) {
						// Was the enter key pressed?
						if (e.character == SWT.CR) {
							from = gotoText.getText();
							if (from.equals("")) {
								from = "highest";
							}
							to = "1";
							curAction = GOTO_ACTION;
							maxTranNum = 0;
							getHistoryData();
						}
						
					}

					@Override
					public void keyReleased(KeyEvent e) {
						// not used.
					}
					
				});
				return gotoText;
			}
		};
		
		// First Transaction
		firstAction = new Action() {
			public void run() {
    			from = "highest";
				to = "1";
				curAction = FIRST_ACTION;
    			getHistoryData();
			}
		};
		firstAction.setImageDescriptor(ResourceUtilities.getImageDescriptor("icons/first.png", EclipsePlugin.getDefault().getBundle()));
		firstAction.setToolTipText(Messages.FIRST);

		// Next Transaction
		nextAction = new Action() {
			public void run() {
    			// Moves one page towards older transactions: the new start is one below the lowest
    			// number now shown, and the listing runs down to transaction 1. For example, with
    			// rows 120..111 on screen, from becomes "110" and to becomes "1". This needs to to
    			// hold a plain transaction number, which updateToFromValues supplies after each
    			// paged load.
    			from = String.valueOf(Long.parseLong(to)-1);
				to = "1";
				curAction = NEXT_ACTION;
    			getHistoryData();
			}
		};
		nextAction.setImageDescriptor(ResourceUtilities.getImageDescriptor("icons/next.png", EclipsePlugin.getDefault().getBundle()));
		nextAction.setToolTipText(Messages.NEXT);
		
		// Prev Transaction
		previousAction = new Action() {
			public void run() {
				to = "highest";
				// Moves one page towards newer transactions. The listing starts one above the
				// highest number now shown and runs up to "highest". For example, with rows
				// 110..101 on screen, from becomes "111" and to becomes "highest". getHistoryData
				// keeps this to only while curAction is PREV_ACTION.
				from = String.valueOf(Long.parseLong(from)+1);
				curAction = PREV_ACTION;
    			getHistoryData();
			}
		};
		previousAction.setImageDescriptor(ResourceUtilities.getImageDescriptor("icons/prev.png", EclipsePlugin.getDefault().getBundle()));
		previousAction.setToolTipText(Messages.PREVIOUS);

		// Date Range Action
		dateAction = new Action() {
			public void run() {
				// Refresh the history for the new date range.
				dialog.setBlockOnOpen(true);
				dialog.open();
				if (dialog.getReturnCode() == Window.OK) {
					// If the step combobox's last value is not custom add *custom* to the list to indicate a custom range of transactions.
					if (!stepComboBox.getItem(stepComboBox.getItemCount() - 1).equals(Messages.CUSTOM)) {
						// The custom entry is appended only once and always sits at the end of the
						// list. This is why the check looks at the last item only.
						stepComboBox.add(Messages.CUSTOM);
					}
					stepComboBox.select(stepComboBox.getItemCount() - 1);
					curAction = DATE_ACTION;
				}
				
				// Refreshing depends on the dialog's own flag rather than on OK alone.
				if (dialog.isNeedRefresh()) {
					getHistoryData();
				}
			}
		};
		dateAction.setImageDescriptor(ResourceUtilities.getImageDescriptor("icons/clock.png", EclipsePlugin.getDefault().getBundle()));
		dateAction.setToolTipText(Messages.SET_DATE_INTERVAL);
		
		// Create the pull-down combobox for the transactions step
		ControlContribution item = new ControlContribution(Messages.STEP) {
			protected Control createControl(Composite parent) {
				stepComboBox = new Combo(parent, SWT.READ_ONLY);
				stepComboBox.setItems(transValues);
				stepComboBox.select(0);
				stepComboBox.addListener(SWT.Selection, new StepTransactionListener());
				return stepComboBox;
			}
		};
		
		// Create the pull-down combobox for the Users
		ControlContribution users = new ControlContribution(Messages.USERS) {
			protected Control createControl(Composite parent) {
				userComboBox = new Combo(parent, SWT.READ_ONLY);
				userComboBox.setItems(new String[]{Messages.FOR_ALL_USERS});
				userComboBox.select(0);
				userComboBox.addListener(SWT.Selection, new UserTransactionListener());
				return userComboBox;
			}
		};
		
		// Connect the actions and controls to this page toolbar
		IToolBarManager manager = getHistoryPageSite().getToolBarManager();
		manager.add(new Separator(STEP_FILTER_CONTRIBUTION));
		manager.appendToGroup(STEP_FILTER_CONTRIBUTION, gotoAction);
		manager.appendToGroup(STEP_FILTER_CONTRIBUTION, gotoItem);

		manager.add(new Separator(USER_FILTER_CONTRIBUTION));
		manager.appendToGroup(STEP_FILTER_CONTRIBUTION, firstAction);
		manager.appendToGroup(STEP_FILTER_CONTRIBUTION, previousAction);
		manager.appendToGroup(STEP_FILTER_CONTRIBUTION, nextAction);
		manager.appendToGroup(STEP_FILTER_CONTRIBUTION, item);
		
		manager.add(new Separator(USER_FILTER_CONTRIBUTION));
		manager.appendToGroup(USER_FILTER_CONTRIBUTION, users);
		
		manager.add(new Separator(DATE_FILTER_CONTRIBUTION));
		manager.appendToGroup(DATE_FILTER_CONTRIBUTION, dateAction);
		manager.update(false);
		
	}
	
	private void hookDoubleClickActionOnTransactionTable() {
		((StructuredViewer) transactionTableViewer).addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickTransactionAction.run();
			}
		});
	}
	
	private void hookDoubleClickActionOnHistoryTable() {
		((StructuredViewer) historyTableViewer).addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickHistoryAction.run();
			}
		});
	}
		
	private void makeActions() {
		
		// Diff Against Other versions
		diffAgainstVersion = new DiffAgainstPrevVersionHistoryAction(this);
		diffAgainstVersion.setText(Messages.OTHER_VERSION);
		diffAgainstVersion.setToolTipText(Messages.ANY_VERSION);
		
		// Diff Against File on Workspace
		diffFileOnWSpaceAction = new DiffAgainstWorkSpaceAction(this);
		diffFileOnWSpaceAction.setText(Messages.FILE_WORKSPACE);
		diffFileOnWSpaceAction.setToolTipText(Messages.FILE_WORKSPACE);
		
		// Diff Against PreviousTransaction
		diffAgainstPreviousTransaction = new DiffAgainstPrevTransactionHistoryAction(this);
		diffAgainstPreviousTransaction.setText(Messages.PREVIOUS_TRANSACTION);
		diffAgainstPreviousTransaction.setToolTipText(Messages.PREVIOUS_TRANSACTION);
		
		// Open Version
		historyVersionOpen = new OpenHistoryAction(this);
		historyVersionOpen.setText(Messages.OPEN);
		historyVersionOpen.setToolTipText(Messages.OPEN);
		
		// Open Transaction Version
		transactionVersionOpen = new OpenVersionAction(this);
		transactionVersionOpen.setText(Messages.OPEN);
		transactionVersionOpen.setToolTipText(Messages.OPEN);

		// Export history Version
		exportHistoryVersionAction = new ExportHistoryAction(this);
		exportHistoryVersionAction.setText(Messages.EXPORT);
		exportHistoryVersionAction.setToolTipText(Messages.EXPORT);
		
		// Export transaction Version
		exportTransactionVersionAction = new ExportVersionAction(this);
		exportTransactionVersionAction.setText(Messages.EXPORT);
		exportTransactionVersionAction.setToolTipText(Messages.EXPORT); 

		// History Double Click View Version
		doubleClickHistoryAction = new OpenHistoryAction(this);

		// Transaction  Double Click View Version
		doubleClickTransactionAction = new OpenVersionAction(this);
		
		// Show properties of element
		properties = new ShowPropertiesAction(this);
		properties.setText(Messages.PROPERTIES);
		properties.setToolTipText(Messages.PROPERTIES);
		
		// Merge from
		mergefromAction = new MergeFromAction(this);
		mergefromAction.setText(Messages.MERGE_FROM);
		mergefromAction.setToolTipText(Messages.MERGE_FROM); 
		
		Bundle bundle = EclipsePlugin.getDefault().getBundle();
		this.setActionImage(mergefromAction, bundle, "icons/merge.png");
		
		// Patch from
		patchFromAction = new PatchFromAction(this);
		patchFromAction.setText(Messages.PATCH_FROM);
		patchFromAction.setToolTipText(Messages.PATCH_FROM); 
		this.setActionImage(patchFromAction, bundle, "icons/patch.png");
		
	}
	
	private void setActionImage(Action action, Bundle bundle, String imagePath) {
		try {
            Path iconPath = new Path(imagePath);
            // Any failure to load the icon leaves the action without an image. The menu entry
            // still works.
            InputStream stream = FileLocator.openStream(bundle, iconPath, false);
            ImageData image;
            try {
                image = new ImageData(stream);
            } finally {
                stream.close();
            }
 
            action.setImageDescriptor(ImageDescriptor.createFromImageData(image));
        }
        catch (Exception e) {
            // fail silently
        }
    }

	// Creates the context menu for the history table.
	private void createContextMenuForHistoryTable() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is rebuilt each time it opens, so the enablement below always reflects the
		// current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenuForHistoryTable(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(historyTable);
		historyTable.setMenu(menu);
	}
	
	// Context menu for the history table.
	private void fillContextMenuForHistoryTable(IMenuManager manager) {

		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		
		// Binary Files and folder should not allow textual diffs.
		Object resource = getInput();	
		if (resource instanceof IResource) {
			MenuManager diffMenu = new MenuManager(Messages.DIFF_AGAINST);
			
			// +++ Begin Conext Menu Rules
			int selectionCount = historyTable.getSelectionCount();
			if(selectionCount == 0){
				// Disable all actions
				diffAgainstVersion.setEnabled(false);
				historyVersionOpen.setEnabled(false);
				exportHistoryVersionAction.setEnabled(false);
				
				mergefromAction.setEnabled(false);
				patchFromAction.setEnabled(false);
				diffFileOnWSpaceAction.setEnabled(false);
			} else if(selectionCount == 1){
				// only open one version.
				diffAgainstVersion.setEnabled(false);
				historyVersionOpen.setEnabled(true);
				exportHistoryVersionAction.setEnabled(true);

				mergefromAction.setEnabled(true);
				patchFromAction.setEnabled(true);
				diffFileOnWSpaceAction.setEnabled(true);
			} else if(selectionCount == 2){
				// Two versions can be compared only as text, so this action is disabled for binary
				// files and folders.
				diffAgainstVersion.setEnabled(!binaryOrFolder);
				historyVersionOpen.setEnabled(false);
				exportHistoryVersionAction.setEnabled(false);

				mergefromAction.setEnabled(false);
				patchFromAction.setEnabled(false);
				diffFileOnWSpaceAction.setEnabled(false);
			} else if(selectionCount > 2){
				diffAgainstVersion.setEnabled(false);
				historyVersionOpen.setEnabled(false);
				exportHistoryVersionAction.setEnabled(false);
				
				mergefromAction.setEnabled(false);
				patchFromAction.setEnabled(false);
				diffFileOnWSpaceAction.setEnabled(false);
			}
			diffMenu.add(diffAgainstVersion);
			diffMenu.add(diffFileOnWSpaceAction);
			manager.add(historyVersionOpen);
			manager.add(exportHistoryVersionAction);
			manager.add(mergefromAction);
			manager.add(patchFromAction);
			manager.add(diffMenu);
	
			manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		}
	}
	
	// Creates the context menu for the transaction table.
	private void createContextMenuForTransactionTable() {
		MenuManager menuMgr = new MenuManager("#TransactionTablePopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenuForTransactionTable(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(transactionTable);
		transactionTable.setMenu(menu);
	}
	
	// Context menu for the transaction table.
	private void fillContextMenuForTransactionTable(IMenuManager manager) {

		Object resource = getInput();	
		if (resource instanceof IResource) {
			MenuManager diffMenu = new MenuManager(Messages.DIFF_AGAINST);
			
			// +++ Begin Conext Menu Rules
			int selectionCount = transactionTable.getSelectionCount();
			if(selectionCount == 0){
				// Disable all actions
				transactionVersionOpen.setEnabled(false);
				exportTransactionVersionAction.setEnabled(false);
				diffAgainstPreviousTransaction.setEnabled(false);
				properties.setEnabled(false);
				
			} else if(selectionCount == 1){
				// only open one version.
				TableItem[] tableItem = transactionTable.getSelection();
				// Column 0 holds the element path. It is matched against the paths of the versions
				// in selectedTransactionData.
				String elementPath = tableItem[0].getText(0);
				TransactionVersion  selectedVersionData = this.getSelectedVersionData(elementPath);
				
				// getDirectory is a nullable Boolean. Null counts as a file, and the null check
				// avoids unboxing a null.
				if (selectedVersionData.getDirectory() != null && selectedVersionData.getDirectory() == true) {
					transactionVersionOpen.setEnabled(false);
					exportTransactionVersionAction.setEnabled(false);
					diffAgainstPreviousTransaction.setEnabled(false);
					properties.setEnabled(false);
				} else {
					transactionVersionOpen.setEnabled(true);
					exportTransactionVersionAction.setEnabled(true);
					diffAgainstPreviousTransaction.setEnabled(true);
					properties.setEnabled(true);
				}
				
			} else if(selectionCount == 2){
				transactionVersionOpen.setEnabled(false);
				exportTransactionVersionAction.setEnabled(false);
				diffAgainstPreviousTransaction.setEnabled(false);
				properties.setEnabled(false);
			} else if(selectionCount > 2){
				this.transactionVersionOpen.setEnabled(false);
				this.exportTransactionVersionAction.setEnabled(false);
				this.diffAgainstPreviousTransaction.setEnabled(false);
				this.properties.setEnabled(false);
			}
			diffMenu.add(diffAgainstPreviousTransaction);
			manager.add(transactionVersionOpen);
			manager.add(exportTransactionVersionAction);
			manager.add(diffMenu);
			manager.add(properties);
	
			manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		}
	}
	
	// Set the history table sorter which handles sort of number columns.
	private void setHistoryTableSorter() {
		HistoryViewSorter historyViewSorter  = new HistoryViewSorter(historyTableViewer, historyTable.getColumns(), HistoryTableSorter.createHistoryTableSorter());
		((StructuredViewer) historyTableViewer).setSorter(historyViewSorter);
	}

	// Set the transaction table sorter which handles sort of number columns.
	private void setTransactionTableSorter() {
		TransactionViewSorter<TransactionVersion> transactionViewSorter  = new TransactionViewSorter<TransactionVersion>(transactionTableViewer, transactionTable.getColumns(), TransactionTableSorter.createTransactionTableSorter());
		((StructuredViewer) transactionTableViewer).setSorter(transactionViewSorter);
	}
	
	// Populate the "history" for this selected resource
	private void getHistoryData() {
		// The list is cleared before any early return, so getTransactions() is empty whenever no
		// history could be loaded.
		transactions.clear();
		if (command == null) {
			return;
		}
		
		// Assume that the filter values have been updated.
		this.needsRefresh = false;
		
		final Object resource = getInput();
		if (resource == null) {
			return;
		}
		
		if (resource instanceof IResource) {
			IResource selectedResource = (IResource)resource;
			
			// We only want to work with mivarexProvider projects!
			RepositoryProvider rProvider = RepositoryProvider.getProvider(selectedResource.getProject());
			if (!(rProvider instanceof MivaRexProvider)) {
				return;
			}
			
			// Set default transaction step
			step = 10;

			// Set the defaults of to and from
			if (curAction != PREV_ACTION) {
				// Every action except previous lists downwards to transaction 1. Previous sets to
				// to "highest" and must keep it here.
				to = "1";
			} 
			
			// determine the current transaction step to apply.
			if (stepComboBox != null) {
				// When the combo exists, its selection replaces the default step of 10. The step
				// listeners set Long.MAX_VALUE, but that value is always overwritten on this path.
				int index = stepComboBox.getSelectionIndex();
				String selection = stepComboBox.getItem(index);
				
				if( transValues[0].equals(selection) ){
					step = 10;
				} else if (transValues[1].equals(selection)) {
					step = 20;
				} else if (transValues[2].equals(selection)) {
					step = 50;
				} else if (transValues[3].equals(selection)) {
					step = 100;
				} else if (transValues[4].equals(selection)) {
					step = Long.MAX_VALUE;
				} else if (Messages.CUSTOM.equals(selection)) {
					// A custom range uses the dialog's dates as bounds: the second date is the
					// start (from) and the first is the end (to). The goto number is cleared
					// because it does not apply to a date range.
					from = dialog.getSecondDateString();
					to = dialog.getFirstDateString();
					step = Long.MAX_VALUE;
					if (gotoText != null) { gotoText.setText(""); }
				}
			}
			
			// determine the current user to apply.
			if (userComboBox != null) {
				user = userComboBox.getItem(userComboBox.getSelectionIndex());
			}
			
			// The "all users" entry becomes an empty user, which the command treats as no user
			// filter.
			if (Messages.FOR_ALL_USERS.equals(user)) {
				user = "";
			}
			
			String comment = "";
			// Determine if there is specified comment value
			if (commentFilter != null) {
				// A comment filter is applied only while its checkbox is ticked; otherwise an
				// empty comment is passed.
				if (commentFilter.getSelection()) {
					comment = commentsFilterText.getText();
				}
			}
			
			if(command != null) {
				// refresh replaces the list object, so callers that kept the previous list from
				// getTransactions() no longer see current data.
				transactions = command.refresh(step, user, from, to, comment);
				hasNextFromHighest = command.getHasNext();
			}
			
			// Update the table views with new data
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// The viewer must be updated on the UI thread. syncExec runs directly when
					// already there.
					historyTableViewer.setInput(transactions);
				}
			});
			
			// Update the local toolbar
			updateToolBar();
		}
	}
	
	// This method updates the state of the local toolbar.
	private void updateToolBar() {
		// Disable the button and activate it when necessary
		firstAction.setEnabled(false);
		previousAction.setEnabled(false);
		nextAction.setEnabled(false);
		
		// Update the to and from data
		updateToFromValues();
		
		String stepValue = transValues[0]; 
		if (stepComboBox != null) {
			// determine the current transaction step to apply.
			int index = stepComboBox.getSelectionIndex();
			stepValue = stepComboBox.getItem(index);
		}
		
		// First Button
		if(transValues[0].equals(stepValue) || transValues[1].equals(stepValue)) {
			// only activate if the *from* value is NOT *highest*
			if (!from.equals("highest")) {
				firstAction.setEnabled(true);
			}
		}
		
		// Update current maxTranNum
		if(transactions.size() != 0){
			// The user can sort the table by any column, so the largest number is taken from the
			// transactions themselves.
			long bigTranNum = 0;
			for (Transaction t : transactions) {
				bigTranNum = Math.max(bigTranNum, t.getId());
			}
		    // maxTranNum is the largest transaction number seen since the last reset. If this
		    // page's top is below it, newer pages exist. For example, the first page 200..191 sets
		    // it to 200; the next page 190..181 has a top of 190 < 200, so previous is enabled.
		    maxTranNum = Math.max(maxTranNum, bigTranNum);
		    
		    if(bigTranNum < maxTranNum){
		    	previousAction.setEnabled(true);
		    }else{
			    // Back on the newest page, from goes back to "highest" so that the first button,
			    // which depends on it, is disabled again.
			    if(bigTranNum == maxTranNum){
			    	// set from to highest if the highest transaction is shown
			    	from =  "highest";
		    	}
		    	previousAction.setEnabled(false);
		    }
		} else {
			// An empty page after rows were seen, such as paging next past the oldest transaction,
			// still enables previous so the user can get back.
			if (maxTranNum != 0) {
				previousAction.setEnabled(true);
			}
		}

		// Activate 'first' button when <from> is not set to highest.
		if (from.equals("highest")) {
			firstAction.setEnabled(false);
		} else {
			firstAction.setEnabled(true);
		}
		
		if( step == Long.MAX_VALUE) {
			// -- Everything is set
			nextAction.setEnabled(false);
			// Long.MAX_VALUE means the whole history or a custom range is shown, so paging makes
			// no sense. This overrides the earlier enablement.
			previousAction.setEnabled(false);
			firstAction.setEnabled(false);
		}else if (hasNextFromHighest) { 
			// The command reports more transactions beyond this page, so next is offered whatever
			// action produced the page.
			nextAction.setEnabled(true); 
		} else if (curAction == PREV_ACTION) { 
			nextAction.setEnabled(true); 
		} else if (curAction == NEXT_ACTION) { 
			nextAction.setEnabled(false);
		} else if (curAction == FIRST_ACTION) { 
			nextAction.setEnabled(false);
		}
		
		if (stepComboBox != null) {
		
			// determine the current transaction step to apply.
			int index = stepComboBox.getSelectionIndex();
			stepValue = stepComboBox.getItem(index);
			
			// Disable buttons if *custom* date range
			if (Messages.CUSTOM.equals(stepValue)) {
				// This runs last so a custom date range always ends with navigation and goto
				// disabled, whatever the checks above decided.
				firstAction.setEnabled(false);
				previousAction.setEnabled(false);
				nextAction.setEnabled(false);
				gotoAction.setEnabled(false);
				gotoText.setEnabled(false);
			} else {
				gotoAction.setEnabled(true);
				gotoText.setEnabled(true);
			}
		}
	}
	
	/**
	 * update the to,from values based on step and from hisroty table.
	 */
	private void updateToFromValues() {
		// The full listing ("everything" or a custom range) does not page, so from and to keep the
		// values they had on entry.
		if (step != Long.MAX_VALUE && !transactions.isEmpty()) {
			// The user can sort the table by any column, so the newest and oldest transaction
			// numbers are taken from the transactions themselves.
			long lowest = Long.MAX_VALUE, highest = Long.MIN_VALUE;
			for (Transaction t : transactions) {
				lowest = Math.min(lowest, t.getId());
				highest = Math.max(highest, t.getId());
			}
			to = String.valueOf(lowest);
			from = String.valueOf(highest);
		}
	}
	
	@Override
	public Control getControl() {
		return historyForm;
	}
	
	/*
	 * Set the focus.
	 * 
	 * @see org.eclipse.team.ui.history.HistoryPage#setFocus()
	 */
	@Override
	public void setFocus() {
		// Determine if a refresh is needed on setting the focus
		if (needsRefresh) {
			refresh();
		}
	}
	
	@Override
	public String getDescription() {
		return null;
	}

	/*
	 * The name of the tab
	 * (non-Javadoc)
	 * @see org.eclipse.team.ui.history.HistoryPage#getName()
	 */
	@Override
	public String getName() {
		// Returns null for input that is not a resource.
		Object resource = getInput();
		if (resource instanceof IResource) {
			IResource res = (IResource)resource;
			return (resource == null) ? VIEW_TITLE : VIEW_TITLE + res.getName();
		} else {
			return null;
		}
	}
	
	@Override
	public boolean isValidInput(Object object) {
		
		// Only resources in projects shared with MivaRexProvider get this page.
		if ( object instanceof IResource) {
			IResource resource = (IResource)object;
			RepositoryProvider rProvider = RepositoryProvider.getProvider(resource.getProject());
			
			// We only want to work with mivarexProvider projects!
			if (rProvider instanceof MivaRexProvider) {
				return true;
			}
		}
		
		return false;
	}
	
	/*
	 * This method is called when a new resource is selected.
	 * 0: Update (centralise) the filtration values of this tab.
	 * 1. Refresh the hisotry of the selected resource.
	 * 2. Clear both transaction table and transaction tab comment view.
	 *  
	 * @see org.eclipse.team.ui.history.HistoryPage#refresh()
	 */
	@Override
	public void refresh() {
		// Reset the from and to values
		setFromTransactionNumber();
		
		Object resource = getInput();
		if (resource instanceof IResource) {
			
			// clear the data in the existing transaction table.
			if (transactionTableViewer != null) {
				transactionTableViewer.setInput(null);   
			}
			
			// Clear the comments field of the selected resource.
			if (commentsText != null) {
				commentsText.setText(""); 
			}
			
			// Update the history table
			getHistoryData();
		}
	}
	
	/*
	 * @see Object#getAdapter(Class) We don't have any type adapters
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	
	private class SelectionListener implements Listener {
		public void handleEvent(Event event) {
			if (historyTable.getSelectionCount() == 1) {
				Object selectedResource = getInput();
				if (selectedResource instanceof IResource) {
					IResource resource = (IResource)selectedResource;
					int index = historyTable.getSelectionIndex();
					TableItem item = historyTable.getItem(index);
					// Column 0 is the transaction number. Reselecting the same transaction skips
					// the server round trip.
					String tranNum = item.getText(0);
					
					// Don't perform this operation if the selected transaction is the same as the previously selected item.
					if (selectedTransactionData == null ||
							!tranNum.equals(String.valueOf(selectedTransactionData.getId()))) {
						
						// Load the versions of the selected transaction.
						List<Transaction> transData = new ArrayList<Transaction>();
						WorkspaceFullInfo wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());
						ElementProcess elemProcess = new ElementProcess();
						int status = elemProcess.histTransaction(wInfo.getPath().getPath(), wInfo.getDepot(), "", tranNum, true, transData);
						// Expects histTransaction to have added at least one transaction to
						// transData.
						Transaction tData = transData.get(0);
						selectedTransactionData = tData;
						// Display the comments for this particular transaction
						String comment = tData.getComment();
						commentsText.setText(StringUtils.defaultString(comment));
						 
						final List<TransactionVersion> versions = new ArrayList<TransactionVersion>(tData.getVersions());
						// The version table is filled only on a zero status. The comment and
						// selectedTransactionData are updated either way.
						if (status == 0) {
							// Update the table view with new data
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									transactionTableViewer.setInput(versions);
								}
							});
						}
					}
				}
			} else {
				// Zero or several selected rows have no single transaction, so the comment and the
				// version table are emptied.
				commentsText.setText("");
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						transactionTableViewer.setInput(new ArrayList<TransactionVersion>());
					}
				});
			}
		}
	}

	private class StepTransactionListener implements Listener {
		public void handleEvent(Event event) {
			// reset the filter values.
			maxTranNum = 0;
			// A new step size restarts the listing, so the page history in maxTranNum is
			// discarded.
			step = Long.MAX_VALUE;
			to = "1";
			from = "highest";
			curAction = FIRST_ACTION;
			
			// Determine if a goto text value has been specified, then use this rather than the *from* value.
			setFromTransactionNumber();
			
			// Update history table with new transaction step size.
			getHistoryData();
		}
	}

	private class UserTransactionListener implements Listener {
		public void handleEvent(Event event) {
			// A new user filter restarts the listing in the same way as a step change.
			maxTranNum = 0;
			step = Long.MAX_VALUE;
			to = "1";
			from = "highest";
			curAction = FIRST_ACTION;
			
			// Determine if a goto text value has been specified, then use this rather than the *from* value.
			setFromTransactionNumber();
			
			// Update history table with new user
			getHistoryData();
		}
	}
	
	public List<Transaction> getTransactions(){
		return transactions;
	}
	
	public Table getHistoryTable() {
		return historyTable;
	}
	
	public void setHistoryTable(Table historyTable) {
		this.historyTable = historyTable;
	}
	
	public Table getTransactionTable() {
		return transactionTable;
	}
	
	public void setTransactionTable(Table transactionTable) {
		this.transactionTable = transactionTable;
	}
	
	public Transaction getSelectedTransactionData() {
		return selectedTransactionData;
	}
	
	public TransactionVersion getSelectedVersionData(String elementPath) {
		// Requires a selected transaction. Returns null when no version has the given path.
		List<TransactionVersion> versions = selectedTransactionData.getVersions();
		for (Iterator iterator = versions.iterator(); iterator.hasNext();) {
			TransactionVersion data = (TransactionVersion) iterator.next();
			if (elementPath.equals(data.getPath())) {
				return data;
			}
		}
		return null;
	}
	
	public String getResourceEID() {
		return resourceEID;
	}

	/**
	 * Passes the history backend to this page and loads the history.
	 * @param command the history command
	 */
	public void setCommand(IHistoryRefreshCommand command) {
		this.command = command;
		// Loads the history as soon as a command is set. Before that, getHistoryData returns
		// without loading.
		getHistoryData();
	}
	
	/**
	 * Replaces the entries of the user filter and selects the first one.
	 * @param users the user names
	 */
	public void setUsers(String[] users) {
		// Only usable after createControl has built the user combo.
		userComboBox.setItems(users);
		userComboBox.select(0);
	}
	
	/**
	 * Reset the filter values to its defaults.
	 */
	public void setToDefault() {
		// Defaults
		step = Long.MAX_VALUE;
		// curAction and the user filter are left as they are.
		to = "1";
		from = "highest";
		if (gotoText != null) {
			gotoText.setText("");
		}
		maxTranNum = 0;
		if (stepComboBox != null) {
			stepComboBox.select(0);
		}
	}
	
	/**
	 * Set the FROM transaction number based on the Go to transaction number text box.
	 * If this text box is blank then the FROM value is left unchanged.
	 */
	private void setFromTransactionNumber() {
		if (gotoText != null) {
			// A non-empty goto number takes priority over the current from on refresh and on
			// filter changes.
			if (!gotoText.getText().equals("")) {
				from = gotoText.getText();
			}
		}
	}

	final ISubscriberChangeListener listener = new MySubscriberChangeListener(this);

	static final class MySubscriberChangeListener implements ISubscriberChangeListener {
		
		final MivaRexHistoryPage histPage;
		
		public MySubscriberChangeListener(MivaRexHistoryPage mivaRexHistoryPage){
			this.histPage = mivaRexHistoryPage;
		}

		@Override
		public void subscriberResourceChanged(ISubscriberChangeEvent[] deltas) {
			// Assumes the page input is an IResource.
			IResource historyResource = (IResource) histPage.getInput();
			for (final ISubscriberChangeEvent event : deltas) {
				// Only update when the deltaResource is related to the history resource!
				final IResource res = event.getResource();
				if (historyResource.getProject().equals(res.getProject())) {
				
					// Check if the update of a file or directory
					if (res.equals(historyResource)) {
						// refresh
						getDisplay().asyncExec(new Runnable() {
							// Refreshes through asyncExec so the change event is not blocked on
							// the UI thread.
							public void run() {
								histPage.refresh();
							}
						});
						// One refresh covers the whole batch, so the remaining deltas are not
						// examined.
						return; 
					}
					
					// Update input only when the element ID matches the history resource
					ResourcesManager rManager = ResourcesManager.getInstance();
					StatusData resourceStatus = rManager.getResourceStatus(res, false);
					if (StringUtils.isNotEmpty(resourceStatus.getElementId())){
						if (resourceStatus.getElementId().equals(histPage.getResourceEID())) {
							// Update the model on the display thread
							ResourcesManager.getDisplay().syncExec(new Runnable() {
								public void run() {
									histPage.setInput(res);
								}
							});
						}
					}
				}
			}
		}
		
		private Display getDisplay() {
			Display current = Display.getCurrent();
			// Display.getCurrent() is null off the UI thread, so the default display is used
			// instead.
			if (current == null) {
				current = Display.getDefault();
			}
			return current;
		}
		
	};
	
}
