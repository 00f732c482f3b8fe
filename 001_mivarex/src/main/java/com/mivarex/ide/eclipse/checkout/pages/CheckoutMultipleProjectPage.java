package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.checkout.beans.ProjectsModel;
import com.mivarex.ide.eclipse.dialogs.DialogUIHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Last page of the checkout wizard when several elements are selected. It lists the Eclipse
 * projects to create, one checkable row per ProjectsModel; the checkout-as page fills the table,
 * and Finish creates the projects of the checked rows.
 */
public class CheckoutMultipleProjectPage extends WizardPage {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/*
	 * The table of projects to create.
	 */
	private TableViewer projectsTable = null;

	/**
	 * Constructor for the class
	 * 
	 * @param pageName
	 *            The name of the wizard page.
	 */
	public CheckoutMultipleProjectPage(String pageName) {
		super(pageName);

		setTitle(Messages.CHECKOUT_PROJECTS_PAGE_TITLE);
		setDescription(Messages.CHECKOUT_PROJECTS_PAGE_DESCRIPTION);
		// The page is complete only once the checkout-as page has filled the table.
		setPageComplete(false);
	}

	/*
	 * Builds the UI elements for the page.
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.
	 * widgets.Composite)
	 */
	public void createControl(Composite composite) {
		Composite topLevel = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		topLevel.setLayout(gridLayout);

		// The table helper replaces the layout of its parent, so the table gets a composite of
		// its own.
		Composite tableComposite = new Composite(topLevel, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		projectsTable = DialogUIHelper.createTableForMultipleProjects(tableComposite);

		// A click on a row's check box changes only the widget; the model follows it here, so a
		// later refresh of the table keeps the choice.
		projectsTable.getTable().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK && event.item != null
						&& event.item.getData() instanceof ProjectsModel) {
					TableItem item = (TableItem) event.item;
					((ProjectsModel) item.getData()).setSelected(item.getChecked());
				}
			}
		});

		setControl(topLevel);
	}

	/**
	 * The table of projects; its input is a list of ProjectsModel.
	 * 
	 * @return the projects table viewer
	 */
	public TableViewer getProjectsTable() {
		return projectsTable;
	}
}
