/*
 * Builds the history table: a multi-select, full-row TableViewer with six labelled, movable
 * columns whose widths come from weighted layout data, an array content provider, and a
 * HistoryViewProvider for labels. createTable must run before getHistoryTableViewer returns
 * anything other than null.
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * History table provider class
 */
public class HistoryTableProvider {
  private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	private TableViewer historyTableViewer = null;
	private Table historyTable = null;
	/**
	 * These indexes are the column positions created in createTable and follow the order of
	 * columnNames and columnLayouts.
	 */
	public static final int TRANSACTION_COLUMN_INDEX = 0;
	public static final int ACTION_COLUMN_INDEX = 1;
	public static final int TIME_COLUMN_INDEX = 2;
	public static final int VERSION_COLUMN_INDEX = 3;
	public static final int USER_COLUMN_INDEX = 4;
	public static final int COMMENT_COLUMN_INDEX = 5;
	
	// Column names and layout data
	private static final String[] columnNames = new String [] 
        {"#",Messages.ACTION_COLUMN, Messages.TIME_COLUMN, 
            Messages.VIRTUAL_VERSION_COLUMN, Messages.USER_COLUMN, Messages.COMMENT_COLUMN};
	/**
	 * Must have the same length as columnNames, since createTable indexes both with the same
	 * counter. The weights total 840, so the comment column gets 400/840, about 48 percent of the
	 * free width, with a 100-pixel minimum.
	 */
	private static final ColumnLayoutData[] columnLayouts = new ColumnLayoutData[] {
		new ColumnWeightData(50),
		new ColumnWeightData(70),
		new ColumnWeightData(150),
		new ColumnWeightData(100),
		new ColumnWeightData(70),
		new ColumnWeightData(400, 100)
	};
	
	// Constructor
	public HistoryTableProvider() {
	}
	
	public TableViewer getHistoryTableViewer() {
	    return historyTableViewer;
	}
	
	/**
	 * Create a table viewer using specified parent
	 * @param parent the Composite of the parent
	 */
	public void createTable(Composite parent) {
		historyTableViewer = new TableViewer(parent, 
     			        		            SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		historyTable = historyTableViewer.getTable();
		
		// Create the layout 
		TableLayout tableLayout = new TableLayout();
		historyTable.setLayout(tableLayout);
		
		// Create columns for the table
		for(int i = 0; i < columnNames.length; i++) {
			// Each column's layout data is added to the TableLayout in the same order the column
			// is created, so entry i sizes column i.
			tableLayout.addColumnData(columnLayouts[i]);
			TableColumn tableColumn = new TableColumn(historyTable, SWT.NONE, i);
			tableColumn.setText(columnNames[i]);
			tableColumn.setResizable(columnLayouts[i].resizable);
			tableColumn.setMoveable(true);
		}
		
		historyTable.setHeaderVisible(true);
		historyTable.setLinesVisible(true);
		
	  // Create view provider
		HistoryViewProvider historyViewProvider = new HistoryViewProvider();
	  // Set content and label providers
		historyTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// ArrayContentProvider lets the viewer take an array or collection as input, with each
		// element becoming one row labelled by this provider.
		historyTableViewer.setLabelProvider(historyViewProvider);
	}
	
	
}
