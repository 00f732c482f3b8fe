/*
 * A resizable JFace dialog shows up to two checkbox tables of resource statuses, one for pending
 * (modified) resources and one for external resources, so the user can choose which to include.
 * pendingResources and externalResources must be assigned before the dialog opens.
 * createDialogArea builds a table only for a list that is non-null and non-empty. The OK button is
 * enabled only while at least one row in either table is checked. On OK, each checked row is
 * matched back to its StatusData by its project-name and path texts and collected into
 * chosenModifiedResources or chosenExternalResources. Clicking a column header sorts the backing
 * list with MivarexStatusComparator and rebuilds the table rows.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.utils.comparator.MivarexStatusComparator;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FileSelectionDialog extends Dialog {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	private static final String ICON_PATH_NEW = "icons/new.gif";
	private static final String ICON_PATH_FILE = "icons/file.png";

	private String shellTitle;
	/**
	 * These are column indexes in the order createTableForElements creates the columns: element
	 * path, project name, status.
	 */
	int PATH_COLUMN = 0;
	int PROJECT_NAME_COLUMN = 1;
	int STATUS_COLUMN = 2;

	protected String externalTableTitle = Messages.ADD_EXTERNAL_ELEMENT;
	protected String pendingTableTitle = Messages.KEEP_MODIFIED_ELEMENTS;
	
	/**
	 * Sets the initial check state of rows whose status includes EXTERNAL; see fillTableItem.
	 */
	protected boolean selectExternal = true;

	/**
	 * These are the backing lists of the two tables. Header sorting reorders them in place, and
	 * findElement searches them on OK.
	 */
	protected List<StatusData> pendingResources;

	protected List<StatusData> externalResources;
	
	private Table externalTable;
	private Table modifiedTable;

	/**
	 * These lists are filled on OK: chosenModifiedResources from the pending table and
	 * chosenExternalResources from the external table.
	 */
	protected List<StatusData> chosenModifiedResources = new ArrayList<StatusData>();
	protected List<StatusData> chosenExternalResources = new ArrayList<StatusData>();
	protected List<StatusData> chosenOverlapResources = new ArrayList<StatusData>();
	protected List<StatusData> chosenKeptResources = new ArrayList<StatusData>();

	public FileSelectionDialog(Shell parentShell, String shellTitle) {
		super(parentShell);
		this.shellTitle = shellTitle;
		// RESIZE is added to the default style so the tables can grow with the shell.
		setShellStyle(SWT.RESIZE | getShellStyle());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(shellTitle);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, Messages.OK, false).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.CANCEL_BUTTON_TITLE, false);
		// JFace builds the dialog area before the button bar, so both tables already exist here.
		// OK therefore reflects their initial checks, for example it is enabled at once when any
		// row starts checked.
		checkDisableOkButton();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_END);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		// The label is at least as wide as the standard message area, converted from dialog units.
		// A span of 2 makes it take a whole row of the two-column grid.
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		data.horizontalSpan = 2;

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		// The tables get size hints of 500 by 100 pixels, span both columns and grab extra space
		// in both directions.
		gridData.heightHint = 100;
		gridData.widthHint = 500;

		if (pendingResources != null && pendingResources.size() > 0) {
			Label l = new Label(composite, SWT.WRAP);
			l.setText(pendingTableTitle);
			l.setLayoutData(data);

			modifiedTable = new Table(composite, SWT.BORDER|SWT.CHECK | 
		              SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.WRAP);
		    modifiedTable.setLinesVisible(true);
		    modifiedTable.setHeaderVisible(true);
		    createTableForElements(composite, data, gridData, modifiedTable);
		    // The table is filled from a copy, but sortTable receives the original list, so
		    // sorting by header reorders pendingResources itself.
		    fillTable(modifiedTable, new ArrayList<StatusData>(pendingResources), ICON_PATH_FILE);
		    
		    sortTable(modifiedTable, modifiedTable.getColumns(), pendingResources, ICON_PATH_FILE);
		}
		
		if (externalResources != null && externalResources.size() > 0) {
			Label l = new Label(composite, SWT.WRAP);
			l.setText(externalTableTitle);
			// The external section builds its own GridData objects, copying the width and height
			// hints from the pending section's ones.
			GridData labelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			labelData.widthHint = data.widthHint;
			l.setLayoutData(labelData);
			externalTable = new Table(composite, SWT.BORDER|SWT.CHECK | 
		              SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.WRAP);
		    externalTable.setLinesVisible(true);
		    externalTable.setHeaderVisible(true);
		    GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		    tableData.heightHint = gridData.heightHint;
		    tableData.widthHint = gridData.widthHint;
		    createTableForElements(composite, labelData, tableData, externalTable);
		    fillTable(externalTable, externalResources, ICON_PATH_NEW);
		    sortTable(externalTable, externalTable.getColumns(), externalResources, ICON_PATH_NEW);
		}
		
		
		return composite;
	}
	
	private void createTableForElements(Composite composite, GridData data, GridData gridData, final Table table) {
		// The three columns have fixed widths of 200, 100 and 150. Their header texts are also
		// what sortTable compares to pick a comparator.
		String[] columnsName = new String[] {Messages.ELEMENT, Messages.PROJECT, Messages.STATUS};
		int[] columnWidth = new int[] {200, 100, 150};
		
		for( int i = 0; i < columnsName.length; i++) {
   		  TableColumn column = new TableColumn (table, SWT.NONE);
		  column.setText (columnsName[i]);
		  column.setWidth (columnWidth[i]);
		}
		table.setLayoutData(gridData);
		
		// Select All and Deselect All change only this table's rows. They then refresh OK
		// themselves, because calling setChecked from code fires no selection event.
		Button sellectAll = new Button(composite, SWT.PUSH);
		sellectAll.setText(Messages.SELECT_ALL);
		sellectAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < table.getItemCount(); i++) {
					table.getItem(i).setChecked(true);
				}
				checkDisableOkButton();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Button deSellectAll = new Button(composite, SWT.PUSH);
		deSellectAll.setText(Messages.DESELCT_ALL);
		deSellectAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < table.getItemCount(); i++) {
					table.getItem(i).setChecked(false);
				}
				checkDisableOkButton();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Toggling a checkbox in an SWT.CHECK table fires a selection event, so this listener
		// keeps OK in step with the user's clicks.
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkDisableOkButton();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// This empty label takes one grid cell below the two buttons, leaving a gap before any
		// following section.
		new Label(composite, SWT.WRAP);
	}


	@Override
	protected void buttonPressed(int buttonId) {
		// Rows are read back here, while the tables still exist, and before close disposes them.
		// Each checked row is matched to its StatusData by its project-name and path texts.
		if (buttonId == IDialogConstants.OK_ID) {
			if (modifiedTable != null) {
				for (int i = 0; i < modifiedTable.getItemCount(); i++) {
					if (modifiedTable.getItem(i).getChecked()) {
						addElementToResult(modifiedTable.getItem(i).getText(PROJECT_NAME_COLUMN), modifiedTable.getItem(i).getText(PATH_COLUMN), chosenModifiedResources, pendingResources);
					}
				}
			}
			if (externalTable != null) {
				for (int i = 0; i < externalTable.getItemCount(); i++) {
					if (externalTable.getItem(i).getChecked()) {
						addElementToResult(externalTable.getItem(i).getText(PROJECT_NAME_COLUMN), externalTable.getItem(i).getText(PATH_COLUMN), chosenExternalResources, externalResources);
					}
				}
			}
			
			// super.buttonPressed still runs after either branch.
			setReturnCode(OK);
			close();
			
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			setReturnCode(CANCEL);
			close();
		}
		super.buttonPressed(buttonId);
	}	

	/**
	 * This function searches within the list some specific element and adds it to the output list.
	 */
	private void addElementToResult(String projectName, String resPath, List<StatusData> result, List<StatusData> source) {
		// A row with no matching StatusData is skipped without notice.
		StatusData sData = findElement(projectName, resPath, source);

		if(sData != null){
			result.add(sData);
		}
	}

	/**
	 * The function that finds some element within the list
	 * 
	 * @return StatusData
	 */
	private StatusData findElement(String project, String resPath, List<StatusData> sourceElements) {
		// Returns the first entry that matches, and entries with a null resource never match. A
		// project resource matches when its name equals resPath, because fillTableItem shows a
		// project's name in the path column. A file or folder matches when its project-relative
		// path in OS form equals resPath and its project name equals project. For example, the row
		// ("src/A.java", "core") matches a file at that path in project core.
		StatusData sData;
		for (Iterator iterator = sourceElements.iterator(); iterator.hasNext();) {
			sData = (StatusData) iterator.next();
			if (sData.getResource() == null) {
				continue;
			}
			if (sData.getResource().equals(sData.getResource().getProject())) {
				if (sData.getResource().getProject().getName().equals(resPath)) {
					// we did find a project
					return sData;
				}
			}
			if (resPath.equals(sData.getResource().getProjectRelativePath().toOSString())) {
				if (project.equals(sData.getResource().getProject().getName())) {
					// we did find a file or folder
					return sData;
				}
			}
		}
		return null;
	}
	
	private void fillTable(Table table, List<StatusData> resources, String iconPath) {
		table.clearAll();
		// Rows are appended in list order. Removing old rows is left to the caller, as the sort
		// listener does with removeAll.
		for (Iterator iterator = resources.iterator(); iterator.hasNext();) {
			StatusData next = (StatusData) iterator.next();
			fillTableItem(next, table, iconPath);
		}
	}
	
	private void fillTableItem(StatusData sData, Table table, String iconPath) {
		// Entries without a resource get no row, so a table can have fewer rows than its list has
		// entries.
		if (sData.getResource() != null) {
			TableItem item = new TableItem (table, SWT.NONE);
			// Each row creates its own image and disposes it when the row is disposed, so closing
			// the dialog releases every image.
			ImageDescriptor imageDesc = ResourceUtilities.getImageDescriptor(iconPath, EclipsePlugin.getDefault().getBundle());
			final Image image = imageDesc.createImage();
			item.setImage(image);
			item.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event e) {
					image.dispose();
				}
			});
			// A row starts checked unless its status includes EXTERNAL and selectExternal is
			// false.
			if ((sData.getElementSyncInfo().getStatuses().contains(ElementStatus.EXTERNAL) && selectExternal) || !sData.getElementSyncInfo().getStatuses().contains(ElementStatus.EXTERNAL)) {
				item.setChecked(true);
			}
			// A project resource is shown by its name in the path column, and any other resource
			// by its project-relative path in OS form.
			if (sData.getResource().equals(sData.getResource().getProject())) {
				item.setText(PATH_COLUMN, sData.getResource().getProject().getName());
			} else {
				item.setText(PATH_COLUMN, sData.getResource().getProjectRelativePath().toOSString());
			}
			item.setText(PROJECT_NAME_COLUMN, sData.getResource().getProject().getName());
			item.setText(STATUS_COLUMN, sData.getDisplayStatus());
		}
	}

	private void sortTable(Table table, TableColumn[] column, List<StatusData> resources, String iconPath) {
		// Clicking the current sort column flips the direction. Clicking a different column makes
		// it the sort column in ascending order. For example, clicking Project three times gives
		// UP, then DOWN, then UP.
		Listener sortListener = new Listener() {
			public void handleEvent(Event e) {
				// determine new sort column and direction
				TableColumn sortColumn = table.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = table.getSortDirection();
				if (sortColumn == currentColumn) {
					dir = dir == SWT.DOWN ? SWT.UP : SWT.DOWN;
				} else {
					table.setSortColumn(currentColumn);
					dir = SWT.UP;
				}

				// comparator for the column
				String type = null;
				if (currentColumn.getText().equals(Messages.ELEMENT)) {
					type = MivarexStatusComparator.RESOURCE_LOCATION_TYPE;
				} else if (currentColumn.getText().equals(Messages.PROJECT)) {
					type = MivarexStatusComparator.RESOURCE_PROJECT_TYPE;
				} else if (currentColumn.getText().equals(Messages.STATUS)) {
					type = MivarexStatusComparator.STATUS_DATA_TYPE;
				}
				// UP is passed to the comparator as 1 and DOWN as -1.
				Comparator<StatusData> comparator = MivarexStatusComparator.getComparator(type, dir == SWT.UP ? 1 : -1);

				// sort the list
				Collections.sort(resources, comparator);

				// update data displayed in table
				table.setSortDirection(dir);
				table.removeAll();
				fillTable(table, resources, iconPath);
			}
		};

		// Indexes 0 to 2 match the three columns that createTableForElements creates.
		column[0].addListener(SWT.Selection, sortListener);
		column[1].addListener(SWT.Selection, sortListener);
		column[2].addListener(SWT.Selection, sortListener);

		// Only the header indicator is set here, and the rows stay in list order until a header is
		// clicked.
		table.setSortColumn(column[0]);
		table.setSortDirection(SWT.UP);
	}
	
	private void checkDisableOkButton() {
		// getButton finds OK only after createButtonsForButtonBar has created it, so this must not
		// run before that.
		getButton(IDialogConstants.OK_ID).setEnabled(!isSelectionEmpty());
	}

	private boolean isSelectionEmpty() {
		// Returns at the first checked row found in either table. A missing table counts as having
		// no checks, so with no tables OK stays disabled.
		boolean result = true;
		if (modifiedTable != null) {
			for (int i = 0; i < modifiedTable.getItemCount(); i++) {
				if (modifiedTable.getItem(i).getChecked()) {
					result = false;
					return result;
				}
			}
		}
		if (externalTable != null) {
			for (int i = 0; i < externalTable.getItemCount(); i++) {
				if (externalTable.getItem(i).getChecked()) {
					result = false;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * The titles are read in createDialogArea, so these setters take effect only when called
	 * before the dialog opens.
	 */
	public void setExternalTableTitle(String externalTableTitle) {
		this.externalTableTitle = externalTableTitle;
	}

	public void setPendingTableTitle(String pendingTableTitle) {
		this.pendingTableTitle = pendingTableTitle;
	}	
}
