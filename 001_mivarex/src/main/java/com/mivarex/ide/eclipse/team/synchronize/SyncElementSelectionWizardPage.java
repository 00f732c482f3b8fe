/*
 * Shows a checkbox tree of synchronize model elements and reports which checked elements pass a
 * given ISynchronizeElementFilter. createControl builds the viewer from the supplied content
 * provider, label provider and input, wraps each filter in a ViewerFilterWrapper and adds the
 * expand/collapse button plus the subclass hooks. getSelectedElements and the filter wrappers look
 * up each element's status through ResourcesManager. hasResourcesMatchFilter walks the content
 * provider tree to test descendants. setFilters, and normally setLabelProvider, must be called
 * before createControl, since createControl and hasResourcesMatchFilters read filters.length.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public abstract class SyncElementSelectionWizardPage extends WizardPage {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString()); 
	private ITreeContentProvider contentProvider;
	/**
	 * Root object given to the viewer, and the starting node for hasResourcesMatchFilters.
	 */
	private final Object input;
	private IBaseLabelProvider labelProvider;
	/**
	 * Stays null until createControl runs; getSelectedElements returns an empty array in that
	 * case.
	 */
	private CheckboxTreeViewer tv;
	private ISynchronizeElementFilter[] filters;
	
	/**
	 * Leaves filters and title unset, so a subclass using this constructor must call setFilters
	 * before createControl.
	 */
	protected SyncElementSelectionWizardPage(ITreeContentProvider contentProvider, Object input, String pageName) {
		super(pageName);
		this.contentProvider = contentProvider;
		this.input = input;
	}
	
	public SyncElementSelectionWizardPage(ITreeContentProvider contentProvider, ISynchronizeElementFilter[] filters, String pageName, String title, Object input) {
		this(contentProvider, input, pageName);
		setFilters(filters);
		setTitle(title);
	}
	
	/**
	 * Sets the list of filters to include this wizard page content. Must be called before the page UI is made visible.
	 * @param filters
	 */
	public void setFilters(ISynchronizeElementFilter[] filters) {
		this.filters = filters;
	}
	
	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}
	
	protected CheckboxTreeViewer getTreeViewer() {
		return tv;
	}
	
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		tv = new CheckboxTreeViewer(composite);
		tv.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		tv.setContentProvider(contentProvider);
		tv.setLabelProvider(labelProvider);
		tv.setInput(input);
		tv.addCheckStateListener(new ICheckStateListener() {
			
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking or unchecking a node applies the same state to its whole subtree, so
				// checking a folder selects everything under it.
				tv.setSubtreeChecked(event.getElement(), event.getChecked());
			}
		});
		// Each filter gets its own ViewerFilter, and JFace shows an element only if every filter
		// accepts it, so several filters narrow the tree together.
		for (int i = 0; i < filters.length; i++) {
			tv.addFilter(new ViewerFilterWrapper(filters[i]));
		}
		tv.expandToLevel(2);
		ViewerSorter sorter = new ViewerSorter() {
			@Override
			public int category(Object element) {
				ISynchronizeModelElement e1 = Platform.getAdapterManager().
					getAdapter(element, ISynchronizeModelElement.class);
				
				// Negating the IResource type constant puts larger types first: a project (4) gets
				// -4, a folder (2) gets -2 and a file (1) gets -1, so projects sort before folders
				// before files. Elements that do not adapt get the default category 0 and sort
				// after all resources.
				return e1 == null ? super.category(element) : -e1.getResource().getType(); 
			}
		};
		tv.setSorter(sorter);
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		GridData data1 = new GridData(SWT.FILL, SWT.NONE, true, false);
		data1.grabExcessHorizontalSpace = true;
		buttonComposite.setLayoutData(data1);
		// Buttons from createButtons and createExtraButtons share the two-column button row, and
		// extra content goes below that row in the outer composite.
		createButtons(buttonComposite);
		createExtraButtons(buttonComposite);	
		createExtraContent(composite);
		setControl(composite);
	}
	
	/**
	 * Use this method to add buttons next to the default buttons (expand/collapse all).
	 * @param composite
	 */
	protected void createExtraButtons(Composite composite) {
	}
	
	/**
	 * Use this method to add additional content to the wizard page. It will be created below the treeviewer and the buttons.
	 * @param composite
	 */
	protected void createExtraContent(Composite composite) {
	}

	protected void createButtons(Composite composite) {
		// Operation buttons
		RowLayout rowLayout = new RowLayout();
		rowLayout.spacing = 8;
		
		Composite operationButtonComposite = new Composite(composite, SWT.NONE);
		operationButtonComposite.setLayout(rowLayout);
		operationButtonComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,false,false));
		
		final Button expandCollapseButton = new Button(operationButtonComposite, SWT.PUSH);
		expandCollapseButton.setText(Messages.EXPAND_ALL);
		
		expandCollapseButton.addListener(SWT.Selection, new Listener() {
			// Tracks only clicks on this button, so expanding or collapsing nodes by hand does not
			// change it; the next click may show the same state again.
			private boolean expanded = false;
			
			public synchronized void handleEvent(Event event) {
				if (expanded) {
					SyncElementSelectionWizardPage.this.getTreeViewer().collapseAll();
					expandCollapseButton.setText(Messages.EXPAND_ALL);
				} else {
					SyncElementSelectionWizardPage.this.getTreeViewer().expandAll();
					expandCollapseButton.setText(Messages.COLLAPSE_ALL);
				}
				expanded = !expanded;

				}
		});
	};
	
	/**
	 * Returns the elements that are checked AND are included in the given filter instance.
	 */
	public ISynchronizeModelElement[] getSelectedElements(ISynchronizeElementFilter filter) {
		if (tv == null)
			return new ISynchronizeModelElement[0];
		final ArrayList<Object> checkedElements = new ArrayList<Object>();
		// Widgets may only be read on the UI thread, so the checked elements are copied there; a
		// caller on another thread blocks until the copy is done.
		ResourcesManager.getDisplay().syncExec(new Runnable() {
			
			public void run() {
				checkedElements.addAll(Arrays.asList(tv.getCheckedElements()));
			}
		});
		ArrayList<ISynchronizeModelElement> elements = new ArrayList<ISynchronizeModelElement>();
		for (Object checkedElement : checkedElements) {
			// Checked elements that do not adapt to ISynchronizeModelElement are skipped.
			ISynchronizeModelElement modelElement = Platform.getAdapterManager().getAdapter(checkedElement, ISynchronizeModelElement.class);
			ResourcesManager rManager = ResourcesManager.getInstance();
			if (modelElement != null) {
				StatusData status = rManager.getResourceStatus(modelElement.getResource());
				// An element with no status, or a status without sync info, is dropped before the
				// filter is asked.
				if (status != null && status.getElementSyncInfo() != null && filter.select(modelElement, status))
					elements.add(modelElement);
			}
		}
		return elements.toArray(new ISynchronizeModelElement[elements.size()]);
	}
		
	public class ViewerFilterWrapper extends ViewerFilter {
		private ISynchronizeElementFilter filter;
		ResourcesManager resourcesManager = ResourcesManager.getInstance();
		
		public ViewerFilterWrapper(ISynchronizeElementFilter filter) {
			this.filter = filter;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			ISynchronizeModelElement modelElement = Platform.getAdapterManager().
				getAdapter(element, ISynchronizeModelElement.class);
			boolean matchesItself = false;
			if (modelElement != null)
				matchesItself = filter.select(modelElement, resourcesManager.getResourceStatus(modelElement.getResource()));
			// Keeps an element if it matches itself or if any descendant matches, so a folder
			// stays visible when only a nested file qualifies. Here the status given to the filter
			// may be null, unlike in getSelectedElements.
			return matchesItself || (contentProvider.hasChildren(element) && hasResourcesMatchFilter(filter, element));
		}
	}

	/**
	 * Returns true as soon as one filter matches some element below input; input itself is not
	 * tested. An empty filter array gives false.
	 */
	public boolean hasResourcesMatchFilters() {
		for (int i = 0; i < filters.length; i++) {
			ISynchronizeElementFilter filter = filters[i];
			if (hasResourcesMatchFilter(filter, input))
				return true;
		}
		return false;
	}

	/**
	 * Depth-first search over the content provider's children that stops at the first match. It
	 * tests only descendants, never the element itself, so a leaf always yields false.
	 */
	private boolean hasResourcesMatchFilter(ISynchronizeElementFilter filter, Object element) {
		if (contentProvider.hasChildren(element)) {
			Object[] childrens = contentProvider.getChildren(element);
			for (int i = 0; i < childrens.length; i++) {
				Object children = childrens[i];
				ISynchronizeModelElement modelElement = Platform.getAdapterManager().getAdapter(children, ISynchronizeModelElement.class);
				if (modelElement != null && filter.select(modelElement, ResourcesManager.getInstance().getResourceStatus(modelElement.getResource())))
					return true;
				else if (hasResourcesMatchFilter(filter, children))
					return true;
			}
			return false;
		}
		return false;
	}
}
