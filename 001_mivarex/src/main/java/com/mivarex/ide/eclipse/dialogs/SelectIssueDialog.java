/*
 * Shows a resizable dialog where the user picks issues from a table, types issue numbers directly,
 * or types "0" for the default issue. getIssueNumber then returns the choice as one
 * space-separated string. The table is filled from SelectIssueData and can be narrowed by an owner
 * combo and by a case-insensitive short-description filter. Each fill rebuilds the shared maps,
 * from issue number to lookup-field value and to short description, that validation, conversion
 * and filtering read. When a lookup field other than issueNum is configured, two radio buttons
 * switch the edit field between issue numbers and lookup values and convert its contents. Pressing
 * OK checks every typed token against the current map and keeps the dialog open on any error.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.data.FieldDataUtils;
import com.mivarex.common.data.IssueDataUtils;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.getconfig.Field;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.SelectIssueData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Simple object to select an issue number from an issue list
 * 
 */
public class SelectIssueDialog extends Dialog
{
	private static Logger log = EclipsePlugin.getLogManager().getLogger(SelectIssueDialog.class.toString());

	/**
	 * Created only when the data names an issue owner field, so getIssueOwner reads it only after
	 * checking that field id.
	 */
	protected Combo comboUserList;
	protected Text issueNumEditField;
	protected Table table;
	protected Button okButton;
	protected Button cancelButton;
	protected Button defaultIssueButton;

	/**
	 * Result read by getIssueNumber: null after Cancel, "0" for the default issue, otherwise issue
	 * numbers joined by single spaces, e.g. "12 15".
	 */
	protected String issueNumber;

	protected SelectIssueData selectIssueData;

	/**
	 * Maps each group or user name shown in the owner combo to its element, so a picked name can
	 * be turned into an owner number; a user with the same name as a group replaces the group's
	 * entry.
	 */
	protected Hashtable<String, ShowElement> users = new Hashtable<String, ShowElement>();

	// Holds on to the issue data displayed for the type selected by the user
	private List<IssueDataUtils> _displayedIssues = new ArrayList<IssueDataUtils>();

	/** setup a Map of AccuWork issue number and third party key */
	private Map<String, String> awIssueTPKMap = new HashMap<String, String>();

	/**
	 * Issue number to short description, rebuilt only by FillIssueTable; the filter field searches
	 * these descriptions, so filtering covers the rows of the current owner choice.
	 */
	HashMap<String, String> hmapIssues = new HashMap<String, String>();

	/**
	 * Reused list of issue numbers whose description matches the filter text; cleared before each
	 * search.
	 */
	private ArrayList<String> arrFilterIssues = new ArrayList<String>();

	/**
	 * Both radio buttons stay null unless a lookup field other than issueNum is configured; the
	 * shared code paths test both for null before reading them.
	 */
	private Button useAccuWorkIssueNumberOption;

	private Button useThirdPKOption;

	/**
	 * Label of the lookup field, used in the radio text, the edit field label and warnings; set
	 * only together with the radio buttons.
	 */
	private String trdPKfieldLabel;

	protected static final String DEFAULT_ISSUE_LABEL = Messages.DEFAULT_ISSUE;
    /**
     * Typing exactly this value, after trimming, picks the default issue and skips all token
     * validation.
     */
    protected static final String DEFAULT_ISSUE_VALUE = "0";
    protected static final String ALL_USERS_ISSUES = "All Users/Groups";
	protected static final String CURRENT_USER_ISSUES = "Current User";

	private Label issueNumberLabel;
	private Label issueFilterLabel;
	protected Text issueFilterField;
	protected Button newIssueButton;
	
	/**
	 * Id for a New Issue button; buttonPressed opens a NewIssueDialog when this id arrives.
	 */
	protected static final int ISSUE_BTN_ID = 111;
	protected static final String ISSUE_BTN_lABEL = "New Issue";
	

	/**
	 * Create a select issue dialog
	 * @param parentShell - parent parentShell
	 */
	public SelectIssueDialog(Shell parentShell, SelectIssueData selectIssueData)
	{
		super(parentShell);
		this.selectIssueData = selectIssueData;
		// Adds SWT.RESIZE to the inherited style so the table can be enlarged along with the
		// window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Returns the selected issue number
	 */
	public String getIssueNumber()
	{
		return issueNumber;
	}
    	
	/* (non-Javadoc)
	 * Method declared on Window.
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		String shellTitle = "Select Issue";
		// The title gains the context info in parentheses when it is non-empty, e.g. context "X"
		// gives "Select Issue (X)".
		String contextInfo = selectIssueData.getContextInfo();
		if (contextInfo != null && !contextInfo.equals(""))
		{
			shellTitle += " (" + contextInfo + ")";
		}
		shell.setText(shellTitle);
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	@SuppressWarnings("unchecked")
	protected void buttonPressed(int buttonId)
	{
		// Window.OK equals IDialogConstants.OK_ID, so this branch handles both the OK button and a
		// double-click on a row. Each validation failure returns before super.buttonPressed, which
		// leaves the dialog open so the entry can be corrected.
		if (buttonId == Window.OK)
		{
			String text = issueNumEditField.getText();
			String strDesc = issueFilterField.getText();
			
			// Reset so that an earlier attempt which failed part-way does not leave numbers
			// behind.
			issueNumber = "";
			// Nothing typed and no filter text: warn and keep the dialog open.
			if (text.trim().length() == 0 && strDesc.trim().length() == 0)
			{
				MessageDialog.openInformation(getShell(), Messages.NO_ISSUE_SELECTED, Messages.SELECT_ISSUE_WARNING);
				return;
			}

			if (!text.trim().equals(DEFAULT_ISSUE_VALUE))
			{
				StringTokenizer st = new StringTokenizer (text, " ");
				// Tokens split on spaces go into a LinkedHashSet, which drops repeats but keeps
				// typing order, so "12 12 15" yields 12 then 15.
				Set<String> enteredIssues = new LinkedHashSet<String>();
				while (st.hasMoreTokens())
				{
					enteredIssues.add(st.nextToken().trim());
				}
				// No rows selected: the typed tokens themselves become the result once checked
				// against awIssueTPKMap, which holds only the issues currently shown in the table.
				if (table.getSelection().length == 0)
				{
					for (String issue : enteredIssues)
					{
						// TPK options
						if (useThirdPKOption != null && useAccuWorkIssueNumberOption != null)
						{
							// use third party key
							if (useThirdPKOption.getSelection())
							{
								// In lookup-value mode a token must be one of the map's values and
								// is replaced by its issue number key; with 12 mapped to ABC-1,
								// typing ABC-1 yields 12.
								if (!awIssueTPKMap.containsValue(issue))
								{
									MessageDialog.openWarning(getShell(),
											EclipsePlugin.getString(Messages.INVALID, new String[] { trdPKfieldLabel }),
											EclipsePlugin.getString(Messages.INVALID_ISSUE_MSG, new String[] { issue, trdPKfieldLabel }));
									return;
								}
								// Linear scan of the map; if several issues share one lookup
								// value, whichever the HashMap yields first is used.
								for (String awIssueNum : awIssueTPKMap.keySet())
								{
									String value = awIssueTPKMap.get(awIssueNum);
									if (StringUtils.equals(value, issue))
									{
										// found it, convert third party ID to
										// AccuWork issue number
										issueNumber += awIssueNum;
										issueNumber += " "; // add space
										break;
									}
								}
							}
							// use AccuWork issue number
							else
							{
								// Issue number mode: the token must be a key of the map, that is
								// an issue shown in the table, and it is kept as typed.
								if (!awIssueTPKMap.containsKey(issue))
								{
									MessageDialog.openWarning(getShell(),
											EclipsePlugin.getString(Messages.INVALID, new String[] { Messages.ISSUE_NUMBER_UPPER_CASE }),
											EclipsePlugin.getString(Messages.INVALID_ISSUE_MSG, new String[] { issue, Messages.ISSUE_NUMBER }));
									return;
								}
								else
								{
									issueNumber += issue; // use AccuWork issue number
									issueNumber += " "; // add space
								}
							}
						}
						// No TPK options, use AccuWork ID
						else
						{
							// Without the radio buttons, tokens are checked against the map keys
							// just as in issue number mode.
							if (!awIssueTPKMap.containsKey(issue))
							{
								MessageDialog.openWarning(getShell(),
										EclipsePlugin.getString(Messages.INVALID, new String[] { Messages.ISSUE_NUMBER_UPPER_CASE }),
										EclipsePlugin.getString(Messages.INVALID_ISSUE_MSG, new String[] { issue, Messages.ISSUE_NUMBER }));
								return;
							}
							else 
							{
								issueNumber += issue; // use AccuWork issue number
								issueNumber += " "; // add space
							}
						} // end TPK options
					}
				}
				else
				{
					// Rows are selected: the typed tokens are still validated by the same rules,
					// but the result below is built from the selected rows rather than from the
					// tokens.
					for (String issue : enteredIssues)
					{
						// TPK options
						if (useThirdPKOption != null && useAccuWorkIssueNumberOption != null)
						{
							// use third party key
							if (useThirdPKOption.getSelection())
							{
								if (!awIssueTPKMap.containsValue(issue))
								{
									MessageDialog.openWarning(getShell(),
											EclipsePlugin.getString(Messages.INVALID, new String[] { trdPKfieldLabel }),
											EclipsePlugin.getString(Messages.INVALID_ISSUE_MSG, new String[] { issue, trdPKfieldLabel }));
									return;
								}
							}
							// use AccuWork issue number
							else
							{
								if (!awIssueTPKMap.containsKey(issue))
								{
									MessageDialog.openWarning(getShell(),
											EclipsePlugin.getString(Messages.INVALID, new String[] { Messages.ISSUE_NUMBER_UPPER_CASE }),
											EclipsePlugin.getString(Messages.INVALID_ISSUE_MSG, new String[] { issue, Messages.ISSUE_NUMBER }));
									return;
								}
							}
						}
						// No TPK options, use AccuWork ID
						else
						{
							if (!awIssueTPKMap.containsKey(issue))
							{
								MessageDialog.openWarning(getShell(),
										EclipsePlugin.getString(Messages.INVALID, new String[] { Messages.ISSUE_NUMBER_UPPER_CASE }),
										EclipsePlugin.getString(Messages.INVALID_ISSUE_MSG, new String[] { issue, Messages.ISSUE_NUMBER }));
								return;
							}
						}
					}
					// build the issue string
					TableItem items[] = table.getSelection();
					for (int i = 0; i < items.length; i++)
					{
						TableItem item = items[i];
						// getText() with no index reads column 0, so the first table column is
						// taken to hold the issue number.
						String issueNum = item.getText();
						issueNumber += issueNum;
						issueNumber += " "; // add space
					}
				}
			}
			else
			{
				// Trimmed text equal to "0" selects the default issue directly.
				issueNumber = DEFAULT_ISSUE_VALUE;
			}
			// Drops the trailing space left after the last appended number.
			issueNumber = issueNumber.trim(); // trim extra space
		}
		else if(buttonId == ISSUE_BTN_ID){			
			// A one-element array lets the anonymous Runnable hand the dialog it creates back to
			// this method.
			final NewIssueDialog[] dialog = new NewIssueDialog[1];
			final Display display = Display.getDefault();
			
			// syncExec runs the Runnable and waits for it to finish, so the return code is read
			// only after open() has returned.
			display.syncExec(new Runnable() {
				

				@Override
				public void run() {					
					dialog[0] = new NewIssueDialog(getShell(), Messages.NEW_ISSUE, Messages.NEW_ISSUE, selectIssueData);
					dialog[0].open();
				}
			});
			
			// An OK result is only logged here.
			if(dialog[0].getReturnCode() == OK)
			{
				log.debug("ok button click....");
			}

			
		}
		else
		{
			// Cancel, or any other id, clears the result so callers can tell that no issue was
			// chosen.
			issueNumber = null;
		}
		
		// For OK_ID and CANCEL_ID the inherited handler closes the dialog with the matching return
		// code; the New Issue id leaves it open.
		super.buttonPressed(buttonId);
	}

    /**
     * Reverse lookup: returns the first key whose value equals issue, in HashMap iteration order,
     * or null when none matches; issue must not be null because equals is called on it.
     */
    private String getKey(Map<String,String> issueTPK,String issue) {    	
        for (String key : issueTPK.keySet()) {
            if (issue.equals(issueTPK.get(key))) {
                return key;
            }
        }
        return null;
    }
	
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK and Cancel buttons by default
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true); 
		// OK starts disabled; the edit field's modify listener enables it once there is text.
		// JFace builds the button bar after createDialogArea, so issueNumEditField already exists
		// here.
		okButton.setEnabled(false);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		issueNumEditField.setFocus();
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent)
	{
		// Builds a two-column grid: label and control pairs each fill one row, while the message
		// label and the table span both columns.
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		Field lookupField = selectIssueData.getLookupField();
		
		// When the lookup field is issueNum itself, or absent, no radio buttons are made and the
		// edit field takes plain issue numbers.
		if (lookupField != null && !"issueNum".equals(lookupField.getName())) {
            // initialize buttons at the beginning so we could use them in the listener
            trdPKfieldLabel = lookupField.getLabel();
            GridData arIssueNumCell = new GridData(GridData.FILL_HORIZONTAL);
            arIssueNumCell.grabExcessHorizontalSpace = false;
            arIssueNumCell.grabExcessVerticalSpace = false;
            arIssueNumCell.horizontalSpan = 1;
            arIssueNumCell.verticalSpan = 1;
    
            GridData trdPKSelectionCell = new GridData(GridData.FILL_HORIZONTAL);
            trdPKSelectionCell.grabExcessHorizontalSpace = false;
            trdPKSelectionCell.grabExcessVerticalSpace = false;
            trdPKSelectionCell.horizontalSpan = 1;
            trdPKSelectionCell.verticalSpan = 1;
    
            useAccuWorkIssueNumberOption = DialogUIHelper.createButtonControl(composite, SWT.RADIO, arIssueNumCell, Messages.USE + " " + Messages.ACCUWORK_ISSUE_NUMBER);
            useThirdPKOption = DialogUIHelper.createButtonControl(composite, SWT.RADIO, trdPKSelectionCell, Messages.USE + " " + trdPKfieldLabel);
            // Issue number mode is the initial choice, which matches the ISSUE_LABEL text given to
            // the edit field label below.
            useAccuWorkIssueNumberOption.setSelection(true);
            // Each listener gets the label to show when its button becomes selected and the label
            // to restore if converting the current entry fails.
            useThirdPKOption.addSelectionListener(new TPKSelectionListener(trdPKfieldLabel + ":", Messages.ISSUE_LABEL));
            useAccuWorkIssueNumberOption.addSelectionListener(new TPKSelectionListener(Messages.ISSUE_LABEL, trdPKfieldLabel + ":"));
        } 
		
		// issue number label & edit
		GridData issueLabelCell = new GridData(GridData.FILL_HORIZONTAL);
		issueLabelCell.grabExcessHorizontalSpace = false;
		issueLabelCell.grabExcessVerticalSpace = false;
		
		GridData issueNumEditCell = new GridData(GridData.FILL_HORIZONTAL);
		issueNumEditCell.grabExcessHorizontalSpace = false;
		issueNumEditCell.grabExcessVerticalSpace = false;
		
		issueNumberLabel = new Label(composite, SWT.NONE);
		issueNumberLabel.setLayoutData(issueLabelCell);
		issueNumEditField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		issueNumEditField.setLayoutData(issueNumEditCell);
		
		issueNumberLabel.setText(Messages.ISSUE_LABEL);
		
		
		// The owner label and combo are added only when the data defines an issue owner field;
		// without it, getIssueOwner returns null and no owner filtering happens.
		if (selectIssueData.getIssueOwnerFieldId() != null)
		{
			GridData gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
			gridData.horizontalAlignment = GridData.FILL;

			Label issueOwnerFieldLabel = new Label (composite, SWT.NONE);
			issueOwnerFieldLabel.setText(selectIssueData.getIssueOwnerFieldLabel() + ":");
			issueOwnerFieldLabel.setLayoutData(gridData);

			comboUserList = new Combo (composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			// Filled and preselected before the first FillIssueTable call, which reads the combo
			// through getIssueOwner; select() fires no selection event, so no refill runs before
			// the table exists.
			FillUserListCombo();
			comboUserList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		}
		
		GridData data = new GridData (GridData.VERTICAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		// Limits the wrapping message label to a width of 300 dialog units.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.horizontalSpan = 2;
		
		// issue filter label and field
		GridData issuFiltereLabelCell = new GridData(GridData.FILL_HORIZONTAL);
		issuFiltereLabelCell.grabExcessHorizontalSpace = false;
		issuFiltereLabelCell.grabExcessVerticalSpace = false;
		
		GridData issueFilterFieldCell = new GridData(GridData.FILL_HORIZONTAL);
		issueFilterFieldCell.grabExcessHorizontalSpace = false;
		issueFilterFieldCell.grabExcessVerticalSpace = false;
		
		issueFilterLabel = new Label(composite, SWT.NONE);
		issueFilterLabel.setText(Messages.ISSUE_FILTER_MSG);
		issueFilterLabel.setFont(parent.getFont());
		issueFilterLabel.setLayoutData(issuFiltereLabelCell);
		issueFilterField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		issueFilterField.setLayoutData(issueFilterFieldCell);
		
		Label label = new Label (composite, SWT.WRAP);
		label.setText(Messages.SELECT_ISSUE_MSG);
		label.setFont(parent.getFont());
		label.setLayoutData(data);
		
		// SWT.MULTI allows several rows to be selected; each selected row becomes one
		// space-separated entry.
		table = new Table (composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// setup columns
		List<Field> columnData = selectIssueData.getColumnData();
		for (int index=0; index < columnData.size(); index++)
		{
			Field fData = columnData.get(index);
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(fData.getColumnName());
			Integer width = fData.getWidth();
			// A missing width gives a zero-width, hidden column.
			column.setWidth(width == null ? 0 : width.intValue());
			// Clicking a header sorts by that column's index, which is the same as its index in
			// getColumnData.
			column.addSelectionListener(new ColumnListener(index));
		}

		// The first fill must come after the columns above exist, because each row's texts are set
		// by column index.
		FillIssueTable();

		// setup table
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.horizontalAlignment = GridData.FILL;
		tableGridData.grabExcessHorizontalSpace = true;
		tableGridData.horizontalSpan = 2;
		// Hints of 500 pixels set the table's preferred size; FILL_BOTH lets it grow with the
		// resizable shell.
		tableGridData.heightHint = 500;
		tableGridData.widthHint = 500;
		table.setLayoutData(tableGridData);
		
		table.addSelectionListener(new SelectionListener ()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) 				
			{
				// Each change of selection rewrites the edit field from the selected rows, using
				// lookup values when that mode is on; the rewrite also fires the modify listener
				// that enables OK.
				String thirdPartyText = getIssueNumberForTheSelection();
				issueNumEditField.setText(thirdPartyText);				
			}
		});
		
		// Double-clicking a row acts like pressing OK.
		table.addMouseListener(new RowListener());
		
		// Initial sort by the first column.
		sortColumn(0);
 		
		// Runs before the modify listener below is attached, so okButton, which is not created
		// yet, is never touched here.
		issueNumEditField.setText("");
		issueNumEditField.selectAll();
		issueNumEditField.setFocus();
		
		issueNumEditField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) 
			{
				// OK is enabled exactly while the edit field holds text; every table refill clears
				// the field and so disables OK again.
				if(StringUtils.isEmpty(issueNumEditField.getText()))
				{
					okButton.setEnabled(false);
				}
				else
				{
					okButton.setEnabled(true);
				}
				
			}
		});	
		
		
		issueFilterField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) 
			{
				// Matches the short description case-insensitively; an empty filter shows every
				// issue of the current owner again.
				if(StringUtils.isEmpty(issueFilterField.getText()))
				{
					// null tells FillFilterIssueTable to show every row of the current owner.
					FillFilterIssueTable(null);
				}
				else
				{
					String strDesc = issueFilterField.getText();
					Iterator iter = hmapIssues.keySet().iterator();					
					arrFilterIssues.clear();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						String val = hmapIssues.get(key);
						// Case-insensitive substring test: the filter "crash" keeps an issue
						// described as "App Crash on start".
						if (val.toLowerCase().contains(strDesc.toLowerCase())) {
							arrFilterIssues.add(key);
						}
					}
					
					// Rebuilds the table with only the matching issue numbers; an empty match list
					// leaves the table empty.
					FillFilterIssueTable(arrFilterIssues);
				}								
			}
		});	
		
		return composite;
	}

	/**
	 * Insertion sort done in place on the table: each out-of-order row is recreated at its new
	 * position, because SWT has no call to move an item. A column index beyond getColumnData
	 * returns without changes.
	 */
	private void sortColumn(int column)
	{
		TableItem [] items = table.getItems ();
		List<Field> columnData = selectIssueData.getColumnData();
		Field fData = null;

		if (columnData.size() > column)
		{
			fData = columnData.get(column);
		}
		else
		{
			// bad column data so bail out
			return;
		}
		
		// Convert the items to be columns to comparable form
		Hashtable comparisonValues = new Hashtable();
		// Comparison values are cached by cell text, so equal texts share one value converted by
		// FieldDataUtils.comparisonValue.
		for (int index=0; index<items.length; ++index)
		{
			Comparable key = items[index].getText(column);
			Comparable value = FieldDataUtils.comparisonValue(fData, key);
			comparisonValues.put(key, value);
		}
		
		// For each row from the second on, the first earlier row with a larger value marks where
		// it is inserted. Example: values 3,1,2 become 1,3,2 after row 1 and 1,2,3 after row 2.
		for (int index=1; index < items.length; index++)
		{
			Comparable value = (Comparable)comparisonValues.get(items[index].getText(column));
			for (int index2=0; index2 < index; index2++)
			{
				Comparable value2 = (Comparable)comparisonValues.get(items[index2].getText(column));
				if (value.compareTo(value2) < 0)
				{
					// move item before index2
					Object data = items [index].getData();
					// Copies each column's text and the data object, which are what the new item
					// is rebuilt from.
					String [] value3 = new String [columnData.size()];
					for (int index3=0; index3 < columnData.size(); index3++)
					{
						value3 [index3] = items [index].getText (index3);
					}
					// The old item is disposed before the new one is inserted at index2, and items
					// is re-read because the later indices have shifted.
					items [index].dispose ();
					TableItem newItem = new TableItem (table, SWT.NONE, index2);
					newItem.setText (value3);
					newItem.setData (data);
					items = table.getItems ();
					break;
				}
			}
		}
		
	}

	private class RowListener extends MouseAdapter
	{
		public void mouseDoubleClick(MouseEvent e)
		{	
			// Double-click handler that reuses the OK path of buttonPressed.
			buttonPressed(Window.OK);
		}
	}

	private class ColumnListener extends SelectionAdapter
	{
		private int column;

		public ColumnListener(int column)
		{
			// Each header gets its own listener bound to a fixed column index.
			this.column = column;
		}

		public void widgetSelected(SelectionEvent e)
		{
			sortColumn(column);
		}
	}

	private class TPKSelectionListener implements SelectionListener
	{
		private String newLabel;
		private String oldLabel;

		public TPKSelectionListener(String newLabel, String oldLabel) 
		{
			this.newLabel = newLabel;
			this.oldLabel = oldLabel;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}

		@Override
		public void widgetSelected(SelectionEvent e) 
		{
			// SWT sends a selection event both to the radio being cleared and to the one being
			// set; only the newly checked one does any work.
			boolean isChecked = ((Button)e.getSource()).getSelection();
			if (isChecked)
			{
				// With no rows selected, the typed tokens are converted. The radios already show
				// the new mode, so the tokens are still in the previous one.
				if (table.getSelection().length == 0)
				{
					String issues = issueNumEditField.getText();
					StringTokenizer st = new StringTokenizer (issues, " ");
					ArrayList<String> enteredIssues = new ArrayList<String>();
					while (st.hasMoreTokens())
					{
						enteredIssues.add(st.nextToken().trim());
					}
					
					ArrayList<String> ignoredIssueList = new ArrayList<String>();
					for (String issue : enteredIssues)
					{
						// entered values are third party keys
						if (useAccuWorkIssueNumberOption.getSelection())
						{
							// Switching to issue numbers: each token must appear as a lookup value
							// in the map.
							if (!awIssueTPKMap.containsValue(issue))
							{
								ignoredIssueList.add(issue);
								continue;
							}
						}
						// entered values are AccuWork issue numbers
						if (useThirdPKOption.getSelection())
						{
							// Switching to lookup values: each token must be an issue number whose
							// map value is non-null.
							if (awIssueTPKMap.get(issue) == null)
							{
								ignoredIssueList.add(issue);
							}
						}
					}
					int ignoredIssueCount = ignoredIssueList.size();
					if (ignoredIssueCount > 0)
					{
						// some entered issues cannot be converted
						StringBuffer b = new StringBuffer();
						// Builds a list such as "\n12, 15\n" for the warning text.
						b.append("\n");
						int i = 0;
						for (String issueNum : ignoredIssueList)
						{
							b.append(issueNum);
							i++;
							if (ignoredIssueCount != i)
							{
								b.append(", ");
							}
						}
						b.append("\n");
						String message = "";
						// The label and the radios go back to the previous mode, so the field's
						// unchanged text still matches the mode shown.
						issueNumberLabel.setText(oldLabel);
						if (useAccuWorkIssueNumberOption.getSelection())
						{
							useAccuWorkIssueNumberOption.setSelection(false);
							useThirdPKOption.setSelection(true);
							message = EclipsePlugin.getString(Messages.ISSUES_CANNOT_BE_CONVERTED_TO_ISSUE_NUMBERS, new String[] {b.toString(), trdPKfieldLabel});
						}
						else if (useThirdPKOption.getSelection())
						{
							useThirdPKOption.setSelection(false);
							useAccuWorkIssueNumberOption.setSelection(true);
							message = EclipsePlugin.getString(Messages.ISSUES_NEED_TPK_VALUES_TO_SET, new String[] {trdPKfieldLabel, b.toString()});
							
						}
						MessageHandler.showWarningMessage(message);
						return;
					}
					// no ignored issues, so convert all from List to AccuWork or vice versa
					issueNumberLabel.setText(newLabel);
					StringBuffer convertedIssueList = new StringBuffer();
					
					if (useAccuWorkIssueNumberOption.getSelection())
					{
						for (String issue : enteredIssues)
						{
							// Maps each lookup value back to the first issue number that holds it,
							// e.g. ABC-1 back to 12.
							for (String awIssueNum : awIssueTPKMap.keySet())
							{
								String value = awIssueTPKMap.get(awIssueNum);
								if (StringUtils.equals(value, issue))
								{
									// found it, convert third party ID to AccuWork issue number and add to list
									convertedIssueList.append(awIssueNum);
									convertedIssueList.append(" "); // add space
									break;
								}
							}
						}
					}
					else if (useThirdPKOption.getSelection())
					{
						for (String issue : enteredIssues)
						{
							// Every token passed the check above, so each get returns a lookup
							// value, e.g. 12 gives ABC-1.
							convertedIssueList.append(awIssueTPKMap.get(issue));
							convertedIssueList.append(" "); // add space	
						}
					}
					// Replacing the text fires the modify listener, so OK follows the new content.
					issueNumEditField.setText(convertedIssueList.toString());
				}
				else // rows on the screen are selected
				{
					// Rows are selected: the field is rebuilt from the selection, as in
					// getIssueNumberForTheSelection, not from the typed text.
					TableItem selectionItems[] = table.getSelection();
					String thirdPartyText = "";
					ArrayList<String> ignoredIssueList = new ArrayList<String>();
					
					for (int i = 0; i < selectionItems.length; i++)									
					{
						if  (i > 0) thirdPartyText +=  " ";
						
						TableItem item = selectionItems[i];
						String issueNum = item.getText();
						
						// TPK options
						if (useThirdPKOption != null && useAccuWorkIssueNumberOption != null)
						{
							// convert issues to third party key
							if (useThirdPKOption.getSelection())
							{
								// Rows without a lookup value cannot be shown in lookup mode and
								// are collected for the warning.
								if (awIssueTPKMap.get(issueNum) == null)
								{
									ignoredIssueList.add(issueNum);
								}
								else
								{
									thirdPartyText += awIssueTPKMap.get(issueNum);	
								}
							}
							// convert selection to AccuWork ID
							else
							{
								thirdPartyText += issueNum;								
							}
						}
						else
						{
							thirdPartyText += issueNum;
						}
					}
					int ignoredIssueCount = ignoredIssueList.size();
					if (ignoredIssueCount > 0)
					{
						// mixed selection of a TPK list
						StringBuffer b = new StringBuffer();
						b.append("\n");
						int i = 0;
						for (String issueNum : ignoredIssueList)
						{
							b.append(issueNum);
							i++;
							if (ignoredIssueCount != i)
							{
								b.append(", ");
							}
						}
						b.append("\n");
						
						String message = EclipsePlugin.getString(Messages.ISSUE_DO_NOT_HAVE_TPK, new String[] {trdPKfieldLabel, b.toString(), Messages.USE + " " + Messages.ACCUWORK_ISSUE_NUMBER} );
						MessageHandler.showWarningMessage(message);
						// After the warning, the label and radios return to the previous mode and
						// the edit field keeps its earlier text.
						issueNumberLabel.setText(oldLabel);
						// revert the option selection
						if (useAccuWorkIssueNumberOption.getSelection())
						{
							useAccuWorkIssueNumberOption.setSelection(false);
							useThirdPKOption.setSelection(true);
						}
						else if (useThirdPKOption.getSelection())
						{
							useThirdPKOption.setSelection(false);
							useAccuWorkIssueNumberOption.setSelection(true);;
						}
						return;
					}
					// only all good items selected in the list
					issueNumberLabel.setText(newLabel);	
					issueNumEditField.setText(thirdPartyText);
				}
			}
		}
	}

	/**
	 * Fills the owner combo with All Users, then Current User when known, then groups, then users,
	 * and refills the table whenever the choice changes.
	 */
	private void FillUserListCombo()
	{
		// 'All Users' entry at top of list
		comboUserList.add(ALL_USERS_ISSUES);
		// An empty user number means the current user is unknown, so no Current User entry exists
		// and index 0 is selected below; otherwise index 1 is Current User because All Users is
		// added first.
		if (!selectIssueData.getUserNumber().equals(""))
		{
			// user number is known, so add 'Current User'
			comboUserList.add(CURRENT_USER_ISSUES);
		}
		
		Iterator itr = selectIssueData.getGroups().iterator();
		while (itr.hasNext())
		{
			ShowElement group = (ShowElement)itr.next();
			comboUserList.add(group.getName());
			// Keyed by display name, which is the text getIssueOwner reads back from the combo.
			users.put(group.getName(), group);
		}
		itr = selectIssueData.getUsers().iterator();
		while (itr.hasNext())
		{
			ShowElement user = (ShowElement)itr.next();
			comboUserList.add(user.getName());
			users.put(user.getName(), user);
		}

		// By default pick 'Current User' IF available otherwise pick 'All Users' entry
		if (!selectIssueData.getUserNumber().equals(""))
			comboUserList.select(1);
		else
			comboUserList.select(0); 
		
		// Both kinds of selection refill the table for the new owner; the refill does not apply
		// the filter field text.
		comboUserList.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent event)
			{
				FillIssueTable();		
			}

			public void widgetSelected(SelectionEvent event)
			{
				FillIssueTable();				
			}
		});
	}
	 
	/**
	 * Rebuilds the table from all issue data that matches the owner choice, and with it the
	 * awIssueTPKMap, hmapIssues and _displayedIssues state that validation, conversion and
	 * filtering read. New maps are created, so entries for issues no longer shown are gone.
	 */
	private void FillIssueTable()
	{
		awIssueTPKMap = new HashMap<String, String>();
		hmapIssues = new HashMap<String, String>();
		// Clearing the edit field drops entries that may refer to rows about to disappear.
		issueNumEditField.setText("");
		_displayedIssues = new ArrayList<IssueDataUtils>();
		List<Field> columnData = selectIssueData.getColumnData();
		table.removeAll();
		// null means no owner filter; otherwise only issues whose owner field equals the returned
		// number are kept.
		String issueOwner = getIssueOwner();
		Iterator itr = selectIssueData.getTableData().iterator();
		// loop through all the data
		while (itr.hasNext())
		{
			IssueDataUtils issueData = (IssueDataUtils)itr.next();
			
			// filter data based on issue owner selection
			if (issueOwner == null || issueOwner.equals(issueData.getIssueOwnerField()))
			{
				_displayedIssues.add(issueData); // add it to the issue cache 
				List<String> rowData = new ArrayList<String>(columnData.size());
				String strShortDesc = issueData.getFieldValue("shortDescription");
				String strIssueNm = issueData.getFieldValue("issueNum");
				// Keyed by issue number, so a later row with the same number overwrites the
				// earlier description.
				hmapIssues.put(strIssueNm, strShortDesc);
				
				for (int cIndex = 0; cIndex < columnData.size(); cIndex++)
				{
					Field fieldData = columnData.get(cIndex);

					String fieldValue = issueData.getFieldValue(fieldData.getName());
					// Map entries are made only while an issueNum column is processed; the key is
					// the issue number and the value is the lookup field's value, or the issue
					// number itself when no lookup field is set.
					if ("issueNum".equals(fieldData.getName())) {
						Field lookupField = selectIssueData.getLookupField();
						String name = "issueNum";
						if (lookupField != null) {
							name = lookupField.getName();
						}
						String thrdPK = issueData.getFieldValue(name);
						awIssueTPKMap.put(fieldValue, thrdPK);
					}
					
					// Missing values become empty cells so that column indices stay aligned.
					if (fieldValue == null)
					{
						rowData.add("");
					}
					else
					{
						// Display text is formatted by FieldDataUtils using the workspace's login
						// session.
						Session session = LoginSessionManager.getInstance().getSession(selectIssueData.getWorkspaceInformation());
						rowData.add(FieldDataUtils.displayValue(session, fieldData, fieldValue));
					}
				}

				// New items are appended at the end, in the order of getTableData.
				TableItem item = new TableItem (table, SWT.NONE);
				for (int cIndex = 0; cIndex < rowData.size(); cIndex++)
				{
					item.setText (cIndex, rowData.get(cIndex));
				}
			}
		}
	} 

	/**
	 * Returns the owner number to filter by, or null for no filtering when there is no owner field
	 * or All Users is picked. Current User gives the stored user number, and any other entry is
	 * resolved through the users map.
	 */
	@SuppressWarnings("unchecked")
	public String getIssueOwner()
	{
		// If no issue owner field then return null (basically turning off filtering for issue owner)
		if (selectIssueData.getIssueOwnerFieldId() == null)
		{
			return null;
		}
				
		String filter = comboUserList.getText();
		
		// 'All Users' selected, so turning off filtering for issue owner
		if (filter.equals(ALL_USERS_ISSUES))
			return null;
		
		// 'Current User' selected so lookup user's number and return it
		if (filter.equals(CURRENT_USER_ISSUES))
			return selectIssueData.getUserNumber();
		
		// Return the number of the selected user or group
		ShowElement userData = users.get(filter);
		return userData.getNumber();
	}

	/**
	 * Builds the edit field text for the selected rows: their issue numbers, or their lookup
	 * values in lookup mode. Rows without a lookup value are left out and listed in a warning, but
	 * the remaining text is still returned.
	 */
	private String getIssueNumberForTheSelection()
	{
		TableItem items[] = table.getSelection();
		String thirdPartyText = "";
		ArrayList<String> ignoredIssueList = new ArrayList<String>();
		for (int i = 0; i < items.length; i++)
		{
			// A space is added before each entry after the first.
			if  (i > 0) thirdPartyText +=  " ";
			
			TableItem item = items[i];
			String issueNum = item.getText();
			// TPK options
			if (useThirdPKOption != null && useAccuWorkIssueNumberOption != null)
			{
				// convert issues to third party key
				if (useThirdPKOption.getSelection())
				{
					if (awIssueTPKMap.get(issueNum) == null)
					{
						ignoredIssueList.add(issueNum);
					}
					else
					{
						thirdPartyText += awIssueTPKMap.get(issueNum);	
					}
				}
				// convert selection to AccuWork ID
				else
				{
					thirdPartyText += issueNum;								
				}
			}
			else
			{
				thirdPartyText += issueNum;
			}
		}
		int ignoredIssueCount = ignoredIssueList.size();
		if (ignoredIssueCount > 0)
		{
			// mixed selection of a TPK list
			StringBuffer b = new StringBuffer();
			b.append("\n");
			int i = 0;
			for (String issueNum : ignoredIssueList)
			{
				b.append(issueNum);
				i++;
				if (ignoredIssueCount != i)
				{
					b.append(", ");
				}
			}
			b.append("\n");
			
			String message = EclipsePlugin.getString(Messages.ISSUE_DO_NOT_HAVE_TPK, new String[] {trdPKfieldLabel, b.toString(), Messages.USE + " " + Messages.ACCUWORK_ISSUE_NUMBER} );
			MessageHandler.showWarningMessage(message);
		}
		return thirdPartyText;
	}
	
	/**
	 * Does the same rebuild as FillIssueTable but keeps only the issue numbers in arrFilterList,
	 * or all of them when it is null. hmapIssues is left as it is, so descriptions are still
	 * searched over the last full fill.
	 */
	private void FillFilterIssueTable(ArrayList arrFilterList)
	{
		// awIssueTPKMap is rebuilt from the visible rows only, so OK validation accepts only
		// issues that pass the filter.
		awIssueTPKMap = new HashMap<String, String>();
		issueNumEditField.setText("");
		_displayedIssues = new ArrayList<IssueDataUtils>();
		List<Field> columnData = selectIssueData.getColumnData();
		table.removeAll();
		String issueOwner = getIssueOwner();
		Iterator itr = selectIssueData.getTableData().iterator();
		// loop through all the data
		while (itr.hasNext())
		{
			IssueDataUtils issueData = (IssueDataUtils)itr.next();
			
			// filter data based on issue owner (user or group) selection
			if (issueOwner == null || issueOwner.equals(issueData.getIssueOwnerField()))
			{
				issueData.getFieldValue("shortDescription");
				String strIssueNm = issueData.getFieldValue("issueNum");
				// contains compares by equals against issue number strings taken from the
				// hmapIssues keys.
				if ((arrFilterList == null) || arrFilterList.contains(strIssueNm))
				{

					_displayedIssues.add(issueData); // add it to the issue cache 
					List<String> rowData = new ArrayList<String>(columnData.size());
					
					for (int cIndex = 0; cIndex < columnData.size(); cIndex++)
					{
						Field fieldData = columnData.get(cIndex);

						String fieldValue = issueData.getFieldValue(fieldData.getName());
						if ("issueNum".equals(fieldData.getName())) {
							Field lookupField = selectIssueData.getLookupField();
							String name = "issueNum";
							if (lookupField != null) {
								name = lookupField.getName();
							}
							String thrdPK = issueData.getFieldValue(name);
							awIssueTPKMap.put(fieldValue, thrdPK);
						}
						if (fieldValue == null)
						{
							rowData.add("");
						}
						else
						{
							Session session = LoginSessionManager.getInstance().getSession(selectIssueData.getWorkspaceInformation());
							rowData.add(FieldDataUtils.displayValue(session, fieldData, fieldValue));
						}
					}

					TableItem item = new TableItem (table, SWT.NONE);
					for (int cIndex = 0; cIndex < rowData.size(); cIndex++)
					{
						item.setText(cIndex, rowData.get(cIndex));
					}
				}
			}
		}
	} 

}
