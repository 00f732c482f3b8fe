package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.dialogs.DialogUIHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A page of the MivaRex checkout wizard. In this page user
 * specifies the project name, the location on the hard disk and the project
 * type. It is possible for user to specify if an eclipse project will be
 * created from the current pull or he wants to use an existing one.
 * 
 */
public abstract class CheckoutAsPage extends WizardPage {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/*
	 * A Text Control for CHECKOUT AS/MIVAREX LOCATION field.
	 */
	protected Text projectLocationText;

	/*
	 * Flag that shows if the user has said that he wants to configure the
	 * project with new wizard. True if he has. False means that he has selected
	 * to use an existing project type.
	 */
	protected boolean configuredWithNewWizard = false;

	/**
	 * Checkout ad multiple projects group
	 */
	private Group projectsPrefixGroup;

	/**
	 * Checkout as single project composite
	 */
	private Composite projectNameComposite;
	
	/**
	 * Constructor for the class
	 * 
	 * @param title
	 *            The title for the wizard page.
	 */
	public CheckoutAsPage(String title) {
		super(title);

		setTitle(Messages.CHECKOUT_AS_PAGE_TITLE);
		setDescription(Messages.CHECKOUT_AS_PAGE_DESCRIPTION);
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
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalIndent = 10;

		// Checkout as label
		createCheckoutAsLabelControls(topLevel);

		// project name & naming part
		createProjectNameControls(topLevel);

		// project location
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		DialogUIHelper.createLabelControl(topLevel, null, ""); //$NON-NLS-1$
		DialogUIHelper.createLabelControl(topLevel, null,
				Messages.PROJECT_LOCATION_LABEL);
		// text
		projectLocationText = DialogUIHelper.createTextControl(topLevel,
				gridData);
		// The location is shown read only. Its text is filled from outside through
		// getProjectLocationText, and subclasses read it from there.
		projectLocationText.setEnabled(false);
		topLevel.pack();
		setControl(topLevel);
		// The page counts as complete from the start. Subclasses narrow this through their
		// listeners.
		setPageComplete(true);
	}

	/**
	 * Create a project naming part in UI
	 * @param composite
	 */
	protected abstract void createProjectNameControls(Composite composite);
	
	/**
	 * Create a checkout AS part in UI
	 * @param composite
	 */
	protected abstract void createCheckoutAsLabelControls(Composite composite);

	/**
	 * Returns the checkout as label
	 * @return
	 */
	protected abstract Label getCheckoutAsLabelControls();

	/**
	 * true shows the single-project name composite and hides the prefix group; false does the
	 * reverse.
	 */
	public void disableProjectsPrefix(boolean value) {
		projectsPrefixGroup.setVisible(!value);
		projectNameComposite.setVisible(value);
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		IWizardPage originalPreviousWizardPage = super.getPreviousPage();
		return originalPreviousWizardPage;
	}

	/**
	 * @return Returns the configuredWithNewWizard.
	 */
	public boolean isConfiguredWithNewWizard() {
		return configuredWithNewWizard;
	}

	/**
	 * @param configuredWithNewWizard
	 *            The configuredWithNewWizard to set.
	 */
	public void setConfiguredWithNewWizard(boolean configuredWithNewWizard) {
		this.configuredWithNewWizard = configuredWithNewWizard;
	}

	/**
	 * @return the projectLocationText
	 */
	public Text getProjectLocationText() {
		return projectLocationText;
	}

	/**
	 * @param projectLocationText the projectLocationText to set
	 */
	public void setProjectLocationText(Text projectLocationText) {
		this.projectLocationText = projectLocationText;
	}

}
