/*
 * Static factory methods build the SWT and JFace widgets used by the checkout pages: combos,
 * groups, labels, text fields, buttons, a repository tree viewer and a checkbox table of projects.
 * The larger builders call the small ones, such as createDefaultGroup, createComboBox and
 * createButtonControl, so horizontal fill and border styles are set in one place. The Add button
 * next to the server combo ties these widgets to the checkout flow. It opens the server edit
 * dialog, reloads the combo from the stored servers, and asks the wizard helper to re-initialize
 * the repository of the given main page when the selection changed. The project table shows
 * ProjectsModel elements, with one label provider per column.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.ProjectsModel;
import com.mivarex.ide.eclipse.checkout.controls.MultipleProjectChechBoxColumn;
import com.mivarex.ide.eclipse.checkout.controls.RepositoryTreeViewerLabelWithTooltipProvider;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutMainPage;
import com.mivarex.ide.eclipse.data.ServersData;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class DialogUIHelper {

	private static Logger log = EclipsePlugin.getLogManager().getLogger(DialogUIHelper.class.toString());

	/**
	 * Create a standard combo box
	 */
	public static Combo createComboBox(Composite parent) {
		// Read-only style lets the user pick only items added by code, and FILL_HORIZONTAL
		// stretches the combo across its grid cell.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		combo.setLayoutData(gridData);
		return combo;
	}

	/**
	 * Create a combo box inside a default group
	 * 
	 * @param parent
	 *            The parent composite
	 * @param groupTitle
	 *            The title of the group
	 */
	public static Combo createComboBoxInBorger(Composite parent, GridLayout gridLayout, String groupTitle, final CheckoutMainPage mainPage) {
		// The outer two-column composite hosts the group. The same GridLayout object is then given
		// to the group, so the combo and the Add button sit side by side inside it.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		Group group = createDefaultGroup(composite, groupTitle);
		group.setLayoutData(gridData);

		if (layout != null) {
			group.setLayout(layout);
		}
		final Combo combo = createComboBox(group);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// No GridData is passed, so the button keeps its natural size beside the stretched combo.
		Button addServer = createButtonControl(group, SWT.PUSH, null, Messages.ADD_SERVER);
		addServer.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current selection is captured before the list is rebuilt, because removeAll
				// below discards it.
				String currentSelectedServer = null;
				int index = combo.getSelectionIndex();
				if (index >= 0) {
					currentSelectedServer = combo.getItem(index);
				}
				
				// The string returned here is the server that the loop below selects in the
				// rebuilt combo.
				String server = LoginDialog.showServerEditDialog(parent.getShell(),combo);
				combo.removeAll();
				int i=0;
				// Items are rebuilt from the stored servers, and the one whose info matches the
				// returned server, ignoring case, is selected. The counter i tracks the index of
				// the item just added, so select receives its position.
				for (ServersData.Server server2 : SecurityUtils.getServers()) {
					String s =  server2.getServerInfo();
					combo.add(s);
					if (server.equalsIgnoreCase(s)) {
						combo.select(i);
					}
					i++;
				}
				
				// Re-initialization runs when nothing was selected before, or when the previous
				// selection is not exactly the returned server. If the user keeps the same server,
				// the repository is left alone.
				if ((currentSelectedServer == null) || (!currentSelectedServer.equals(server))) {
					//the server has been changed. We need to initialize the repository according to the new server
					MivaRexCheckoutWizardHelper.initializeRepositoryAccordingToSelectedServer(mainPage);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return combo;
	}

	/**
	 * Create a default group
	 * 
	 * @param composite
	 *            The parent composite
	 * @param title
	 *            The title of the group
	 * @return The group created
	 */
	public static Group createDefaultGroup(Composite composite, String title) {
		Group group = new Group(composite, SWT.SHADOW_IN);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gridData);
		// A null title becomes an empty string, so the group shows no caption.
		group.setText(title == null ? "" : title);
		return group;
	}

	/**
	 * Create the MivaRex repository tree viewer
	 * 
	 * @param parent
	 *            The parent composite
	 * @param layout
	 *            The layout
	 */
	public static TreeViewer createRepositoryTreeViewer(Composite parent, GridLayout layout) {
		GridData gridData = new GridData(GridData.FILL_BOTH);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		// Multiple selection is allowed, with both scrollbars. The composite uses the caller's
		// layout.
		TreeViewer treeViewer = new TreeViewer(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.getTree().setLayoutData(gridData);

		// Tooltip support must be enabled on the viewer before the label provider's tooltips can
		// appear. NO_RECREATE is the tooltip style passed in.
		ColumnViewerToolTipSupport.enableFor(treeViewer, ToolTip.NO_RECREATE);
		treeViewer.setLabelProvider(new RepositoryTreeViewerLabelWithTooltipProvider());
		// A fresh GridData replaces the one set above, because SWT layout data objects should not
		// be shared between two controls.
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		// No content provider is set here, so callers must supply one before giving the viewer an
		// input.
		return treeViewer;
	}

	/**
	 * Create Text control
	 */
	public static Text createTextControl(Composite parent, GridData layoutData) {
		// The text field is single-line with a border. Layout data is applied only when given,
		// otherwise the parent layout's defaults apply.
		Text timeLockText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		if (layoutData != null) {
			timeLockText.setLayoutData(layoutData);
		}
		return timeLockText;
	}

	/**
	 * Create a label control
	 * 
	 * @param parent
	 *            The parent composite
	 * @param gridData
	 *            The grid data (if needed)
	 * @param labelName
	 *            The label name
	 */
	public static Label createLabelControl(Composite parent, GridData gridData, String labelName) {
		// A null name leaves the label text empty.
		Label label = new Label(parent, SWT.TOP);
		if (labelName != null) {
			label.setText(labelName);
		}
		if (gridData != null) {
			label.setLayoutData(gridData);
		}
		return label;
	}

	public static Button createButtonControl(Composite parent, int style, GridData gridData, String label) {
		// The label must not be null, since SWT rejects null button text.
		Button button = new Button(parent, style);
		button.setText(label);
		if (gridData != null) {
			button.setLayoutData(gridData);
		}
		return button;
	}

	public static TableViewer createTableForMultipleProjects(Composite parent) {
		// SWT.CHECK gives each row a checkbox. ArrayContentProvider takes an array or collection
		// as input, and every element must be a ProjectsModel because each label provider below
		// casts to it.
		TableViewer tableViewer = new TableViewer(parent, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		
		TableColumnLayout layout = new TableColumnLayout();
		// TableColumnLayout replaces the parent's layout, so the parent should hold only this
		// table. Column widths come from the weights registered in createColumn.
		parent.setLayout(layout);

		// This column shows no text. Each refresh copies isSelected into the row's checkbox, and
		// the editing support handles the user's toggles.
		TableViewerColumn checkTableViewerColumn = createColumn(tableViewer, layout, new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				TableItem item = (TableItem)cell.getItem();
				item.setChecked(((ProjectsModel)cell.getElement()).isSelected());
			}
		}, 0, "");
		
		checkTableViewerColumn.setEditingSupport(new MultipleProjectChechBoxColumn(tableViewer));

		
		// lets declare the name column
		createColumn(tableViewer, layout, new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				cell.setText(((ProjectsModel) cell.getElement()).getName());
			}
		}, 1, "Project Name");

		// lets declare the path column
		createColumn(tableViewer, layout, new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				cell.setText(((ProjectsModel) cell.getElement()).getPath());
			}
		}, 2, "Project Path");

		// lets declare the type column
		createColumn(tableViewer, layout, new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				cell.setText(((ProjectsModel) cell.getElement()).getType());
			}
		}, 1, "Project Type");
		// The weights 0, 1, 2 and 1 give the path column twice the share of the name or type
		// column. The check column has weight 0 and relies on its 20-pixel minimum.
		return tableViewer;
	}
	
	/**
	 * Adds a viewer column and registers its weight with the layout, with a 20-pixel minimum and
	 * user resizing. The viewer column is returned so the caller can attach editing support.
	 */
	private static TableViewerColumn createColumn(TableViewer tableViewer, TableColumnLayout layout, CellLabelProvider cellLabelProvider, int weight, String title) {
		TableViewerColumn tblclmnFirst1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn = tblclmnFirst1.getColumn();
		tblclmnFirst1.setLabelProvider(cellLabelProvider);
		layout.setColumnData(tableColumn, new ColumnWeightData(weight, 20, true));
		tableColumn.setText(title);
		return tblclmnFirst1;
	}
}
