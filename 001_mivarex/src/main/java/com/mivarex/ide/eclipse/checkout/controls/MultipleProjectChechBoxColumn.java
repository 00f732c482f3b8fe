/*
 * Lets each table row's selected flag be edited through a checkbox. The viewer given to the
 * constructor must be a TableViewer or the cast fails. getValue reads the flag from the row's
 * ProjectsModel, and setValue writes it and refreshes the table.
 */
package com.mivarex.ide.eclipse.checkout.controls;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.checkout.beans.ProjectsModel;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

/**
 * class for multiple selection using tableviewer
 * 
 * 
 */
public class MultipleProjectChechBoxColumn extends EditingSupport {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	private TableViewer tableViewer;

	/**
	 * default constructor
	 * 
	 * @param viewer
	 */
	public MultipleProjectChechBoxColumn(ColumnViewer viewer) {
		super(viewer);
		// The cast throws ClassCastException if a different ColumnViewer is passed in.
		this.tableViewer = (TableViewer) viewer;
	}

	/**
	 * check if can edit
	 */
	@Override
	protected boolean canEdit(Object element) {
		// Every row can be edited.
		return true;
	}

	/**
	 * getting cell editor
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new editor is built for each edit, with no parent composite.
		return new CheckboxCellEditor(null, SWT.CHECK);
	}

	/**
	 * getting current value
	 */
	@Override
	protected Object getValue(Object element) {
		return ((ProjectsModel) element).isSelected();
	}

	/**
	 * stting new value
	 */
	@Override
	protected void setValue(Object element, Object value) {
		((ProjectsModel) element).setSelected((Boolean) value);
		// Refreshing the whole table makes the new check state show at once.
		this.tableViewer.refresh();
	}

}
