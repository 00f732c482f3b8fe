/*
 * Builds the first page of the import wizard: a one-column layout holding a "Select server" group
 * with a read-only server combo, then an indented label and a read-only workspace combo.
 * createControl lays out the widgets through initializeAll, then fills the server and workspace
 * combos, installs the top-level control and leaves the page incomplete. The page name, title and
 * description come from Messages. IMPORT_FROM_MIVAREX serves as both name and title.
 */
package com.mivarex.ide.eclipse.wizards;

import com.mivarex.ide.eclipse.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This class is for the first import wizard page.
 * 
 * 
 */
public class ImportFirstPage extends MivarexWizardFirstPage {
	/**
	 * 
	 */
	public ImportFirstPage() {
		super(Messages.IMPORT_FROM_MIVAREX);
		this.setTitle(Messages.IMPORT_FROM_MIVAREX);
		this.setDescription(Messages.IMPORT_WORKSPACE_MSG);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.wizard.WizardPage#createControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// A single column stacks the server group, the label and the workspace combo vertically.
		Composite topLevel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		topLevel.setLayout(gridLayout);
		this.initializeAll(topLevel);
		// The combos are filled only after initializeAll has created them.
		this.populateMivarexServers();
		this.populateWorkspacesCombo();
		setControl(topLevel);
		// The page starts incomplete, so the wizard cannot advance until a selection marks it
		// complete.
		this.setPageComplete(false);
	}

	/**
	 * This method will initialize various widgets used in this wizard page and
	 * set their properties.
	 */
	@Override
	void initializeAll(Composite topLevel) {
		// Fills and grabs the extra horizontal space but not the vertical space.
		GridData gridData = new GridData(SWT.FILL,
				0, true, false);
		gridData.verticalIndent = 2;
		GridLayout gridLayout = null;
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = false;
		serversComboGroup = new Group(topLevel, SWT.SHADOW_IN);
		serversComboGroup.setLayout(gridLayout);
		GridData serverGridData = new GridData(GridData.FILL_HORIZONTAL);
		serversComboGroup.setLayoutData(serverGridData);
		serversComboGroup.setText("Select server");
		// READ_ONLY limits the server choice to the listed entries, with no typed text.
		serversCombo = new Combo(serversComboGroup, SWT.READ_ONLY | SWT.BORDER);
		serversCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serversCombo.setBackground(topLevel.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		gridData = new GridData(SWT.FILL,
				0, true, false);
		gridData.verticalIndent = 5;

		// Label creation
		gridData = new GridData(SWT.FILL,
				0, true, false);
		gridData.horizontalIndent = 12;
		gridData.verticalIndent = 5;
		this.typeLabel = new Label(topLevel, SWT.TOP);
		this.typeLabel.setLayoutData(gridData);
		this.typeLabel.setText(Messages.SELECT_WORKSPACE_TO_USE);

		// Workspace selection combo
		this.workspacesCombo = new Combo(topLevel, SWT.READ_ONLY);
		// The combo gets its own layout data with the label's 12-pixel horizontal and
		// 5-pixel vertical indent, so it lines up under the label.
		GridData comboGridData = new GridData(SWT.FILL,
				0, true, false);
		comboGridData.horizontalIndent = 12;
		comboGridData.verticalIndent = 5;
		this.workspacesCombo.setLayoutData(comboGridData);
		this.workspacesCombo.setBackground(topLevel.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		// Both calls run after serversCombo and workspacesCombo have been assigned.
		this.createProjectListener();
		this.setExistingWorkspaceGroup(true);
	}
}
