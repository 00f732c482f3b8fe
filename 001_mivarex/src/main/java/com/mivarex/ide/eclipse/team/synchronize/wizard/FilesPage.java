/*
 * A wizard page that lists status entries in a checkable table and records which of them the user
 * ticks, grouped by project. createControl builds the table, fills it from the given collection
 * and adds Select All and Deselect All buttons. setSelectedResources must run after createControl:
 * it rebuilds the per-project map from the checked rows. getSelectedResources and
 * getSelectedResourceCount then read that map, and subclasses copy it into their wizard through
 * saveSelection.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.views.MivaRexViewSorter;
import com.mivarex.ide.eclipse.views.FiltersViewProvider;
import com.mivarex.ide.eclipse.views.FiltersViewSorter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public abstract class FilesPage extends WizardPage {

	protected IProject[] projects;
	private Collection resourcesToDisplay;
	/**
	 * Maps each project's location string to a Vector of the checked StatusData rows; the entries
	 * exist only after setSelectedResources has run.
	 */
	private Hashtable selectedResources = new Hashtable();

	private Table table;
	private TableViewer tableViewer;
	
	/**
	 * Parallel to columnLayouts by index, so both arrays must keep the same length and order; the
	 * first column is left untitled.
	 */
	private static final String[] columnNames = { "", "Location", "Status", "Version", "Element ID" };
	private static final ColumnLayoutData[] columnLayouts = { 
		new ColumnPixelData(40, true), 
		new ColumnWeightData(400, 100), 
		new ColumnWeightData(125), 
		new ColumnWeightData(100),
		new ColumnWeightData(75)
	};

	
	/**
	 * Constructor
	 * 
	 * @param projects
	 * @param id
	 */
	public FilesPage(IProject[] projects, Collection resourcesToDisplay, String id, String title, String description) {
		super(id);
		setTitle(title);
		setDescription(description);
		this.projects = projects;
		this.resourcesToDisplay = resourcesToDisplay;
	}

	/**
	 * Create the control
	 */
	public void createControl(Composite parent) {
//		 Create the composite root
		Composite composite = new Composite(parent, SWT.NONE);
		// Sets a floor on the whole wizard shell's size, not just this page's composite.
		getShell().setMinimumSize(400, 300);
		
		// Create the grid layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);
		

		// SWT.CHECK gives each row the checkbox that setSelectedResources reads; MULTI and
		// FULL_SELECTION let several whole rows be highlighted.
		table = new Table(composite, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL| SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.heightHint = 300;
		data.widthHint = 500;
		table.setLayoutData(data);
		
	    TableLayout tableLayout = new TableLayout();
	    table.setLayout(tableLayout);
		
	    // Column i takes its title from columnNames[i] and its width rule from columnLayouts[i],
	    // so a fixed 40-pixel first column is followed by weighted ones.
	    for (int i = 0; i < columnNames.length; i++) {
            tableLayout.addColumnData(columnLayouts[i]);
            TableColumn tableColumn = new TableColumn(table, SWT.NONE, i);
            tableColumn.setText(columnNames[i]);
            tableColumn.setResizable(columnLayouts[i].resizable);
            tableColumn.setMoveable(true);
        }
	    
	    tableViewer= new TableViewer(table);
	    FiltersViewProvider tableViewProvider= new FiltersViewProvider(true);
	    tableViewer.setContentProvider(ArrayContentProvider.getInstance());
	    tableViewer.setLabelProvider(tableViewProvider);
		
	    // ArrayContentProvider turns each element of the collection into one row, and that element
	    // becomes the row's data, later cast to StatusData.
	    tableViewer.setInput(resourcesToDisplay);
	    FiltersViewSorter tableViewSorter = null;
	    /*Column sorter*/
	    MivaRexViewSorter.createTableSorter(tableViewer, tableViewSorter);
	    
		
		// The select and deselect buttons
		RowLayout rowLayout = new RowLayout();
		rowLayout.spacing = 8;
		
		Composite selectButtonComposite = new Composite(composite, SWT.NONE);
		selectButtonComposite.setLayout(rowLayout);
		data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		selectButtonComposite.setLayoutData(data);
		
		Composite operationButtonComposite = new Composite(composite, SWT.NONE);
		operationButtonComposite.setLayout(rowLayout);
		data = new GridData(SWT.END, SWT.CENTER, false, false);
		operationButtonComposite.setLayoutData(data);
		
		Button selectAllbutton = new Button(selectButtonComposite, SWT.PUSH);
		selectAllbutton.setText("Select All");
		org.eclipse.swt.widgets.Listener selectAllListener = new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event e) {
				TableItem[] items = table.getItems();
				
				// loop through each and get the status and check status text
				int cnt = 0;
				// Scans only until the first row whose status is "(member)". For statuses
				// [modified, (member), (member)], row 0 is skipped, row 1 triggers a single dialog
				// and the loop breaks.
				while (cnt < items.length) {
					StatusData status = (StatusData) items[cnt].getData();
					if (! status.getStatus().equals("(member)")) {
						cnt++;
						continue;
					}
					boolean proceed = MessageHandler.showUserYesNoDialog("Some of the files have (member) status. Do you want to proceed with selecting all of them?", "Select All", 
						"Warning");
					// Declining leaves every checkbox as it was; accepting, or having no
					// "(member)" rows, falls through to checking all rows.
					if (!proceed)
						return;
					break;
				}
				
				for (int cnt1 = 0; cnt1 < items.length; cnt1++) {
					items[cnt1].setChecked(true);
				}
			}
		};
		selectAllbutton.addListener(SWT.Selection, selectAllListener);
		
		Button deSelectAllbutton = new Button(selectButtonComposite, SWT.PUSH);
		deSelectAllbutton.setText("Deselect All");
		org.eclipse.swt.widgets.Listener deSelectAllListener = new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event e) {
				TableItem[] items = table.getItems();
				for (int cnt = 0; cnt < items.length; cnt++) {
					items[cnt].setChecked(false);
				}
			}
		};
		deSelectAllbutton.addListener(SWT.Selection, deSelectAllListener);
		
//		 Setting the root control
		setControl(composite);
	}
	
	/**
	 * Save the user selection whenever the operator hits the next/finish button
	 * 
	 */
	protected abstract void saveSelection();
	
	/**
	 * Returns null until setSelectedResources has created the project's entry.
	 */
	protected Collection getSelectedResources(IProject project) {
		String projectPath = project.getLocation().toString();
		return (Collection) selectedResources.get(projectPath);
	}
	
	/**
	 * Sums the selection sizes of all projects; setSelectedResources must have run first, because
	 * a project without an entry makes the size call fail.
	 */
	public int getSelectedResourceCount() {
		int resourceCnt = 0;
		for (int projCnt = 0; projCnt < projects.length; projCnt++) {
			String projPath = projects[projCnt].getLocation().toString();
			Collection resources = (Collection) selectedResources.get(projPath);
			resourceCnt += resources.size();
		}
		return resourceCnt;
	}
	
	/**
	 * Overriding the method <code>IWizardPage.isPageComplete</code> 
	 */
	public boolean isPageComplete() {
		// The page always reports itself complete, so an empty selection never blocks the wizard.
		return true;
	}
	
    /*
     * Overriding the method <code>IWizardPage.canFlipToNextPage</code> 
     */
    public boolean canFlipToNextPage() {
        // Pages are compared by name. With pages named [A, B], this returns false on B and true on
        // A.
        IWizardPage []pages =  getWizard().getPages();
        return !this.getName().equals(pages[pages.length -1].getName());
    }
	
	/**
	 * Keep track of what the user chooses to process
	 * 
	 */
	protected void setSelectedResources() {
		
		// setup the selectedResource struct for each project by creating an entry in the hash 
		//     for each project
		for (int projCnt = 0; projCnt < projects.length; projCnt++) {
			String projectPath = projects[projCnt].getLocation().toString();
			// A fresh Vector replaces any earlier entry, so calling this again rebuilds the
			// selection instead of adding to it.
			selectedResources.put(projectPath, new Vector());
		}
		
		TableItem[] items = table.getItems();
		for (int itemCnt = 0; itemCnt < items.length; itemCnt++) {
			if (items[itemCnt].getChecked()) {
				StatusData status = (StatusData) items[itemCnt].getData();

				IResource resource = status.getResource();
				// Rows are grouped by their resource's project location; each checked row's
				// project must be in projects, or the lookup yields null.
				String prjPath = resource.getProject().getLocation().toString();
				Collection projectResources = (Collection) selectedResources.get(prjPath);
				projectResources.add(status);
			}
		}
	}
	
	abstract protected String getPageTitle();
	
}
