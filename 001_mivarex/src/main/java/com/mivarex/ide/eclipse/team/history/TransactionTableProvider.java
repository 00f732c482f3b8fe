/*
 * Builds the seven-column, multi-select transaction table and connects it to its providers.
 * createTable must run before getTransactionTableViewer returns anything but null. It creates one
 * movable column per entry of columnNames, sized by the matching weight in columnLayouts. It then
 * hands the row input to ArrayContentProvider and the cell text to TransactionViewProvider. The
 * public index constants name the column positions that TransactionViewProvider switches on.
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

public class TransactionTableProvider {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private TableViewer transactionTableViewer = null;
	
	/**
	 * Each constant must equal the position of its title in columnNames, because the columns are
	 * created in array order.
	 */
	public static final int ELEMENT_PATH_INDEX = 0;
	public static final int VIRTUAL_VERSION_COLUMN_INDEX = 1;
	public static final int REAL_VERSION_COLUMN_INDEX = 2;
	public static final int ANCESTOR_COLUMN_INDEX = 3;
	public static final int MERGE_COLUMN_INDEX = 4;
	public static final int PATCH_COLUMN_INDEX = 5;
	public static final int ISSUES_COLUMN_INDEX = 6;

	private final static String columnNames[] = { 
			Messages.ELEMENT_PATH_COLUMN, // 0
			Messages.VIR_VER_COLUMN, // 1
			Messages.REAL_VER_COLUMN, // 2
			Messages.ANCESTOR_COLUMN, // 3
			Messages.MERGE, // 4
			Messages.PATCH_COLUMN, // 5
			Messages.ISSUES_COLUMN, //6
			};

	/**
	 * Weights share the table width in proportion: 125 + 6 × 70 = 545, so the path column gets
	 * about 23% and each other column about 13%. Keep this array at least as long as columnNames,
	 * because that array drives the loop that indexes this one.
	 */
	private final static ColumnLayoutData columnLayouts[] = {
			new ColumnWeightData(125), // 0
			new ColumnWeightData(70), // 1
			new ColumnWeightData(70), // 2
			new ColumnWeightData(70), // 3
			new ColumnWeightData(70), // 4
			new ColumnWeightData(70), // 5
			new ColumnWeightData(70), // 6
	};
	
	public TransactionTableProvider() {
		super();
	}

	public TableViewer getTransactionTableViewer() {
		return this.transactionTableViewer;
	}
	
	public void createTable(Composite parent) {
		transactionTableViewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		
		Table transactionTable = this.transactionTableViewer.getTable();
		TableLayout tableLayout = new TableLayout();
		transactionTable.setLayout(tableLayout);
		TableColumn tableColumn = null;

		for (int i = 0; i < columnNames.length; i++) {
			tableLayout.addColumnData(columnLayouts[i]);
			// Passing i as the insert index places each column at its array position, so the
			// titles, weights and index constants all line up.
			tableColumn = new TableColumn(transactionTable, SWT.NONE, i);
			tableColumn.setText(columnNames[i]);
			tableColumn.setResizable(columnLayouts[i].resizable);
			tableColumn.setMoveable(true);
		}

		transactionTable.setHeaderVisible(true);
		transactionTable.setLinesVisible(true);

		// create the viewer providers.
		TransactionViewProvider transactionViewProvider = new TransactionViewProvider();

		// ArrayContentProvider turns an array or collection input into one row per element, and
		// the label provider then receives each element as a row.
		this.transactionTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		this.transactionTableViewer.setLabelProvider(transactionViewProvider);

	}

}
