/*
 * Shows a wizard page with a checkable table of StatusData entries from the shared resource
 * collection. The page plays one of two roles, chosen by its name: the first page lists non-member
 * entries and offers keep or revert, and the second lists overlap entries and offers merge or
 * revert. Each action groups the checked rows by project and runs the matching operation. Rows
 * that succeed are removed from both pages' viewers, their status is refreshed through
 * ResourcesManager, and the container buttons are updated. createControl must run on a page before
 * its completion or next-page checks, because those read the table it builds.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import com.mivarex.common.MessageHandler;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.MergeOperations;
import com.mivarex.ide.eclipse.views.MivaRexViewSorter;
import com.mivarex.ide.eclipse.views.FiltersViewProvider;
import com.mivarex.ide.eclipse.views.FiltersViewSorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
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

public class UpdateAllWizardPage extends WizardPage {
	/**
	 * Collection of StatusData entries handed to both pages; each page filters it separately in
	 * createControl, so one entry can show on both pages.
	 */
	private Collection updateWizardResources;
	
	private Button keepButton;
	private Button populateButton;
	
	private Button mergeButton;
	private Button purgeButton;
	
	private Table table;
	private TableViewer tableViewer;
	/**
	 * Header texts, paired by index with columnLayouts; the loop in createControl takes its count
	 * from this array and indexes columnLayouts with it, so both arrays must keep the same length.
	 */
	private static final String[] columnNames = new String[] {"", "Location", "Status", "Version", "Element ID"};
	/**
	 * The first column is a fixed 40-pixel resizable column; the Location column gets weight 400
	 * with a 100-pixel minimum, and the rest share the width by weight.
	 */
	private static final ColumnLayoutData[] columnLayouts = {
		new ColumnPixelData(40, true),
		new ColumnWeightData(400, 100),
		new ColumnWeightData(125),
		new ColumnWeightData(100),
		new ColumnWeightData(75)
	};
	
	/**
	 * Page names that pick each page's role; every comparison uses ==, so a page only takes a role
	 * when it is built with these exact constant objects.
	 */
	public static final String UPDATE_WIZARD_FIRST_PAGE = "Update Wizard First Page";
	public static final String UPDATE_WIZARD_SECOND_PAGE = "Update Wizard Second Page";
	
	/**
	 * Sets the title and description from the page name; any other name leaves both unset and
	 * later builds a page with no action buttons.
	 */
	public UpdateAllWizardPage(String pageName, Collection updateWizardResources) {
		super(pageName);
		this.updateWizardResources = updateWizardResources;
		if (getName() == UPDATE_WIZARD_FIRST_PAGE) {
			setTitle("Keep / Revert modified files");
			setDescription("All the modifications need to be resolved in order to proceed with an Update. Overlap files can be merged on the next page.");
		} else if (getName() == UPDATE_WIZARD_SECOND_PAGE) {
			setTitle("Merge / Revert overlap files");
			setDescription("Only non-member overlaps need to be resolved in order to proceed with an Update.");
		}
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = true;
		composite.setLayout(gridLayout);
		// SWT.CHECK gives each row a check box, and the checked state is what getSelectedElements
		// reads to choose rows for an action.
		table = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.V_SCROLL  | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		data.horizontalSpan = 2;
		data.heightHint = 300;
		data.widthHint = 500;
		table.setLayoutData(data);
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		// Each column gets its layout data before it is created, so the TableLayout spreads the
		// widths in column order.
		for (int i = 0; i < columnNames.length; i++) {
			tableLayout.addColumnData(columnLayouts[i]);
			TableColumn tableColumn = new TableColumn(table, SWT.NONE, i);
			tableColumn.setText(columnNames[i]);
			tableColumn.setResizable(columnLayouts[i].resizable);
			tableColumn.setMoveable(true);
		}
		tableViewer = new TableViewer(table);
		FiltersViewProvider tableViewProvider = new FiltersViewProvider(true);
		tableViewer.setContentProvider(tableViewProvider);
		tableViewer.setLabelProvider(tableViewProvider);
		// The set drops duplicates and keeps the collection order; the first page takes entries
		// that are not members, and the second takes overlap entries.
		LinkedHashSet pageResources = new LinkedHashSet();
		for (Iterator iter = updateWizardResources.iterator(); iter.hasNext();) {
			StatusData statusData = (StatusData)iter.next();
			if ((getName() == UPDATE_WIZARD_FIRST_PAGE) && !statusData.isMember()) {
				pageResources.add(statusData);
			}
			if ((getName() == UPDATE_WIZARD_SECOND_PAGE) && statusData.isOverlap()) {
				pageResources.add(statusData);
			}
		}
		tableViewer.setInput(new ArrayList(pageResources));
		FiltersViewSorter filtersViewSorter = null;
		MivaRexViewSorter.createTableSorter(tableViewer, filtersViewSorter);
		// Runs after setInput so the rows exist; every row starts checked, so an action covers all
		// listed entries unless the user unchecks some.
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].setChecked(true);
		}
		
		RowLayout rowLayout = new RowLayout();
		rowLayout.spacing = 8;
		
		// Left cell of the two-column grid holds Select All and Deselect All; the right cell,
		// aligned to the end, holds the page's action buttons.
		Composite selectButtonComposite = new Composite(composite, SWT.NONE);
		selectButtonComposite.setLayout(rowLayout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace = false;
		data.grabExcessVerticalSpace = false;
		selectButtonComposite.setLayoutData(data);
		
		Composite operationButtonComposite = new Composite(composite, SWT.NONE);
		operationButtonComposite.setLayout(rowLayout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace = false;
		data.grabExcessVerticalSpace = false;
		operationButtonComposite.setLayoutData(data);
		
		Button selectAllButton = new Button(selectButtonComposite, SWT.PUSH);
		selectAllButton.setText("Select All");
		selectAllButton.addListener(SWT.Selection, new SelectAllListener());
		
		Button deselectAllButton = new Button(selectButtonComposite, SWT.PUSH);
		deselectAllButton.setText("Deselect All");
		deselectAllButton.addListener(SWT.Selection, new DeselectAllListener());
		
		// Only one pair of action buttons is made, so the button fields for the other page stay
		// null.
		if (getName() == UPDATE_WIZARD_FIRST_PAGE) {
			keepButton = new Button(operationButtonComposite, SWT.PUSH);
			keepButton.setText("Keep Changes");
			keepButton.addListener(SWT.Selection, new KeepListener());
			
			populateButton = new Button(operationButtonComposite, SWT.PUSH);
			populateButton.setText("Revert Changes");
			populateButton.addListener(SWT.Selection, new PopulateListener());
		} else if (getName() == UPDATE_WIZARD_SECOND_PAGE) {
			mergeButton = new Button(operationButtonComposite, SWT.PUSH);
			mergeButton.setText("Merge Changes");
			mergeButton.addListener(SWT.Selection, new MergeListener());
			
			purgeButton = new Button(operationButtonComposite, SWT.PUSH);
			purgeButton.setText("Revert Changes");
			purgeButton.addListener(SWT.Selection, new PurgeListener());
		}
		
		setControl(composite);
		// Sets a minimum size of 400 by 300 on the wizard shell.
		getShell().setMinimumSize(400, 300);
	}
	
	/**
	 * Gets the comment text from MessageHandler, keyed by the page title; a null result makes the
	 * keep action stop before it does anything.
	 */
	private String getCommentPath() {
		return MessageHandler.getComment(getTitle());
	}
	
	/**
	 * The page is incomplete while any row is both modified and not a member; for example, a row
	 * with isModified true and isMember false returns false. An empty table returns true.
	 */
	public boolean isPageComplete() {
		TableItem[] tableItems = table.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			StatusData statusData = (StatusData)tableItems[i].getData();
			if (statusData.isModified() && !statusData.isMember()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The second page never moves on. The first page moves on only if the second page exists with
	 * at least one row, and every remaining first-page row that is modified is also an overlap. It
	 * reads the second page's tableViewer directly, so that page's control must already exist.
	 */
	public boolean canFlipToNextPage() {
		if (getName() == UPDATE_WIZARD_SECOND_PAGE) {
			return false;
		} else {
			UpdateAllWizardPage secondPage = (UpdateAllWizardPage)getWizard().getPage(UPDATE_WIZARD_SECOND_PAGE);
			if ((secondPage == null) || (secondPage.tableViewer.getElementAt(0) == null)) {
				return false;
			}
			TableItem[] tableItems = table.getItems();
			for (int i = 0; i < tableItems.length; i++) {
				StatusData statusData = (StatusData)tableItems[i].getData();
				if (statusData.isModified() && !statusData.isOverlap()) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Returns a map from each project to the list of its checked StatusData entries, in table
	 * order; the map is empty when nothing is checked. HashMap gives no set order over the
	 * projects.
	 */
	private HashMap getSelectedElements() {
		HashMap selectedElementMap = new HashMap();
		TableItem[] tableItems = table.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			TableItem tableItem = tableItems[i];
			if (tableItem.getChecked()) {
				StatusData statusData = (StatusData)tableItem.getData();
				IProject project = statusData.getResource().getProject();
				if (!selectedElementMap.containsKey(project)) {
					selectedElementMap.put(project, new ArrayList());
				}
				ArrayList selectedArrayList = (ArrayList)selectedElementMap.get(project);
				selectedArrayList.add(statusData);
			}
		}
		return selectedElementMap;
	}
	
	/**
	 * Unchecks every row; it does not change the table contents.
	 */
	private class DeselectAllListener implements Listener {
		public void handleEvent(Event e) {
			TableItem[] items = table.getItems();
			for (int cnt = 0; cnt < items.length; cnt++) {
				items[cnt].setChecked(false);
			}
		}
	}

	/**
	 * Checks every row again, which matches the state createControl sets up.
	 */
	private class SelectAllListener implements Listener {
		public void handleEvent(Event e) {
			TableItem[] items = table.getItems();
			for (int cnt = 0; cnt < items.length; cnt++) {
				items[cnt].setChecked(true);
			}
		}
	}
	
	/**
	 * Keeps the checked entries one project at a time, under the comment from getCommentPath.
	 * After the keep, any entry that now reports an overlap is added to the second page so it can
	 * be merged there.
	 */
	private class KeepListener implements Listener {
		public void handleEvent(Event e) {
			HashMap selectedElements = getSelectedElements();
			int success = -1;
			// An empty map means no row is checked, so the user is told and nothing runs.
			if (selectedElements.isEmpty()) {
				MessageHandler.showErrorMessage("Please select elements you would like to keep.");
				return;
			}
			String commentPath = getCommentPath();
			if (commentPath == null) {
				return;
			}
			MessageHandler.showSuccessMessage("---- MivaRex command started: Keep");
			ArrayList resourcesToRefresh = new ArrayList();
			Iterator iter = selectedElements.keySet().iterator();
			while (iter.hasNext()) {
				IProject project = (IProject)iter.next();
				ArrayList elementsToKeep = (ArrayList)selectedElements.get(project);
				ArrayList resourcesToKeep = new ArrayList();
				for (int i = 0; i < elementsToKeep.size(); i++) {
					resourcesToKeep.add(((StatusData)elementsToKeep.get(i)).getResource());
				}
				// ElementOperations.keep gets every resource of one project in one call, and its
				// int result is checked against 0.
				ElementOperations elemOperations = new ElementOperations();
				success = elemOperations.keep(
						project,
						(IResource[])resourcesToKeep.toArray(new IResource[0]),
						commentPath);
				// Any result other than 0 stops the loop. Projects already handled stay removed
				// and are still refreshed below; later projects are skipped.
				if (success != 0) {
					break;
				} else {
					resourcesToRefresh.addAll(resourcesToKeep);
					// The entry is removed from both pages, because a non-member overlap entry can
					// be listed on each of them.
					UpdateAllWizardPage firstPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_FIRST_PAGE));
					if (firstPage != null) {
						firstPage.tableViewer.remove(elementsToKeep.toArray());
					}
					UpdateAllWizardPage secondPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_SECOND_PAGE));
					if (secondPage != null) {
						secondPage.tableViewer.remove(elementsToKeep.toArray());
					}
				}
			}
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Keep");
			ResourcesManager rManager = ResourcesManager.getInstance();
			// Only resources from successful projects are refreshed, so a failed project keeps its
			// old status.
			rManager.updateResourcesStatus(resourcesToRefresh.toArray());
			UpdateAllWizardPage secondPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_SECOND_PAGE));
			if (secondPage != null) {
				for (int i = 0; i < resourcesToRefresh.size(); i++) {
					// The status is read again after the refresh, so the overlap test sees the
					// state after the keep rather than the row's earlier data.
					StatusData statusData = rManager.getResourceStatus((IResource)resourcesToRefresh.get(i));
					if (statusData.isOverlap()) {
						secondPage.tableViewer.add(statusData);
					}
				}
			}
			// The table contents changed, so the container asks the page again for isPageComplete
			// and canFlipToNextPage.
			getContainer().updateButtons();
		}
	}
	
	/**
	 * Reverts the checked entries through ElementOperations.populate, one project at a time, with
	 * the same stop-on-failure loop and two-page removal as the keep action, but with no comment
	 * prompt.
	 */
	private class PopulateListener implements Listener {
		public void handleEvent(Event e) {
			HashMap selectedElements = getSelectedElements();
			int success = -1;
			if (selectedElements.isEmpty()) {
				MessageHandler.showErrorMessage("Please select elements you would like to revert.");
				return;
			}
			MessageHandler.showSuccessMessage("---- MivaRex command started: Populate");
			ArrayList resourcesToRefresh = new ArrayList();
			Iterator iter = selectedElements.keySet().iterator();
			while (iter.hasNext()) {
				IProject project = (IProject)iter.next();
				ArrayList elementsToRevert = (ArrayList)selectedElements.get(project);
				ArrayList resourcesToRevert = new ArrayList();
				for (int i = 0; i < elementsToRevert.size(); i++) {
					resourcesToRevert.add(((StatusData)elementsToRevert.get(i)).getResource());
				}
				ElementOperations elemOperations = new ElementOperations();
				success = elemOperations.populate(
						project,
						(IResource[])resourcesToRevert.toArray(new IResource[0]),
						false, true);
				if (success != 0) {
					break;
				} else {
					resourcesToRefresh.addAll(resourcesToRevert);
					UpdateAllWizardPage firstPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_FIRST_PAGE));
					if (firstPage != null) {
						firstPage.tableViewer.remove(elementsToRevert.toArray());
					}
					UpdateAllWizardPage secondPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_SECOND_PAGE));
					if (secondPage != null) {
						secondPage.tableViewer.remove(elementsToRevert.toArray());
					}
				}
			}
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Populate");
			ResourcesManager rManager = ResourcesManager.getInstance();
			rManager.updateResourcesStatus(resourcesToRefresh.toArray());
			getContainer().updateButtons();
		}
	}
	
	/**
	 * Second-page revert: runs ElementOperations.purge for each project's checked entries, stops
	 * at the first result other than 0, and refreshes only the projects that succeeded.
	 */
	private class PurgeListener implements Listener {
		public void handleEvent(Event e) {
			HashMap selectedElements = getSelectedElements();
			int success = -1;
			if (selectedElements.isEmpty()) {
				MessageHandler.showErrorMessage("Please select elements you would like to purge.");
				return;
			}
			MessageHandler.showSuccessMessage("---- MivaRex command started: Purge");
			ArrayList resourcesToRefresh = new ArrayList();
			Iterator iter = selectedElements.keySet().iterator();
			while (iter.hasNext()) {
				IProject project = (IProject)iter.next();
				ArrayList elementsToPurge = (ArrayList)selectedElements.get(project);
				ArrayList resourcesToPurge = new ArrayList();
				for (int i = 0; i < elementsToPurge.size(); i++) {
					resourcesToPurge.add(((StatusData)elementsToPurge.get(i)).getResource());
				}
				ElementOperations elemOperations = new ElementOperations();
				success = elemOperations.purge(
						project,
						(IResource[])resourcesToPurge.toArray(new IResource[0]));
				if (success != 0) {
					break;
				} else {
					resourcesToRefresh.addAll(resourcesToPurge);
					UpdateAllWizardPage firstPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_FIRST_PAGE));
					if (firstPage != null) {
						firstPage.tableViewer.remove(elementsToPurge.toArray());
					}
					UpdateAllWizardPage secondPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_SECOND_PAGE));
					if (secondPage != null) {
						secondPage.tableViewer.remove(elementsToPurge.toArray());
					}
				}
			}
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Purge");
			ResourcesManager rManager = ResourcesManager.getInstance();
			rManager.updateResourcesStatus(resourcesToRefresh.toArray());
			getContainer().updateButtons();
		}
	}
	
	/**
	 * Merges one resource at a time rather than one project at a time. When a merge fails, the
	 * user can choose to stop the remaining merges.
	 */
	private class MergeListener implements Listener {
		public void handleEvent(Event e) {
			HashMap selectedElements = getSelectedElements();
			if (selectedElements.isEmpty()) {
				MessageHandler.showErrorMessage("Please select elements you would like to merge.");
				return;
			}
			MessageHandler.showSuccessMessage("---- MivaRex command started: Merge");
			// Asked once before the loop; the answer applies to every selected resource.
			boolean isAutoMerge = MessageDialog.openQuestion(
					getShell(),
					"Merge",
					"Do you want to auto-keep trivial merges?");
			// One MergeOperations instance is built with true and reused for every resource in
			// this action.
			MergeOperations mergeOperations = new MergeOperations(true);
			ArrayList resourcesToRefresh = new ArrayList();
			boolean proceedWithMerge = true;
			Iterator iter = selectedElements.keySet().iterator();
			while (proceedWithMerge && iter.hasNext()) {
				IProject project = (IProject)iter.next();
				ArrayList elementsToMerge = (ArrayList)selectedElements.get(project);
				for (int i = 0; i < elementsToMerge.size(); i++) {
					IResource resourceToMerge = ((StatusData)elementsToMerge.get(i)).getResource();
					int mergeSuccess = 0;
					if (isAutoMerge) { 
						mergeSuccess = mergeOperations.autoMerge(project, resourceToMerge);
					}
					// Interactive merge runs when auto-keep was declined or autoMerge returned a
					// result other than 0; for example, autoMerge returning 1 falls through to
					// merge, and a merge result of 0 then counts as success.
					if (!isAutoMerge || (mergeSuccess != 0)) {
						mergeSuccess = mergeOperations.merge(project, resourceToMerge);
					}
					if (mergeSuccess == 0) {
						resourcesToRefresh.add(resourceToMerge);
						UpdateAllWizardPage firstPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_FIRST_PAGE));
						if (firstPage != null) {
							firstPage.tableViewer.remove(elementsToMerge.get(i));
						}
						UpdateAllWizardPage secondPage = (UpdateAllWizardPage)(getWizard().getPage(UPDATE_WIZARD_SECOND_PAGE));
						if (secondPage != null) {
							secondPage.tableViewer.remove(elementsToMerge.get(i));
						}
					} else {
						// Asks only when work remains, either another project or a later element
						// in this list. For example, with two resources in one project, a failure
						// at index 0 asks, but a failure at the last element of the last project
						// just ends the loop.
						if (iter.hasNext() || (i != elementsToMerge.size()-1)) {
							proceedWithMerge = MessageDialog.openQuestion(
									getShell(),
									"Merge",
									"Do you want to proceed with other merges?");
						}
						// break leaves the element loop, and proceedWithMerge being false also
						// ends the project loop, so no further merges run.
						if (!proceedWithMerge) {
							break;
						}
					}
				}
			}
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Merge");
			ResourcesManager rManager = ResourcesManager.getInstance();
			// Only resources that merged successfully are refreshed before the buttons are updated
			// again.
			rManager.updateResourcesStatus(resourcesToRefresh.toArray());
			getContainer().updateButtons();
		}
	}
}
