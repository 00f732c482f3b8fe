package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.dialogs.DialogUIHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Checkout-as page for a single element. The user either configures a new project through the new
 * project wizard or reuses the settings of an existing .project file.
 */
public class CheckoutAsSingleSelectionPage extends CheckoutAsPage {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/**
	 * Static, so every instance of this page shares the creation state used by the other wizard
	 * pages.
	 */
	private static final SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();
	
	/*
	 * A text control for PROJECT NAME field.
	 */
	private Text projectNameText;

	/*
	 * UI Elements
	 */
	private Button newProjectWizardOption;
	private Button useExistingProjectTypeOption;

	private Label checkoutAsLabel;

	/*
	 * Parsed eclipse project description
	 */
	private IProjectDescription projectDescription = null;

	/**
	 * Temporary project name. When user select the wizard project type we store
	 * the project name before the first selecting in order to restore it when
	 * you go back to CheckoutAsPage to select the specify project type.
	 */
	private String temporaryProjectName = null;

	public CheckoutAsSingleSelectionPage(String title) {
		super(title);
	}

	@Override
	protected void createProjectNameControls(Composite composite) {
		
		// New project wizard option
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalIndent = 10;
		newProjectWizardOption = DialogUIHelper.createButtonControl(composite,
				SWT.RADIO, gridData, Messages.CHECKOUT_AS_USING_NEW_WIZARD);

		newProjectWizardOption.addSelectionListener(new UseNewWizardOptionListener());
		// Use exiting project type option
		useExistingProjectTypeOption = DialogUIHelper.createButtonControl(
				composite, SWT.RADIO, gridData,
				Messages.CHECKOUT_AS_USING_PROJECT_SETTINGS);
		useExistingProjectTypeOption.addSelectionListener(new UserExistingProjectOptionListener());

		// Project name
		DialogUIHelper.createLabelControl(composite, null,
				""); //$NON-NLS-1$
		DialogUIHelper.createLabelControl(composite, null,
				Messages.PROJECT_NAME + ":"); //$NON-NLS-1$
		// text
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		projectNameText = DialogUIHelper.createTextControl(composite, gridData);

		// Project name listener.
		projectNameListener();

	}

	@Override
	protected void createCheckoutAsLabelControls(Composite composite) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;

		checkoutAsLabel = DialogUIHelper.createLabelControl(composite, gridData, "");
		
	}
	
	
	@Override
	protected Label getCheckoutAsLabelControls(){
		return checkoutAsLabel;
	}
	
	public Text getProjectNameText() {
		return projectNameText;
	}

	/**
	 * Next is enabled only in new-wizard mode without an error message. The existing-settings mode
	 * ends on this page.
	 */
	public boolean canFlipToNextPage() {
		if (getMessageType() == IMessageProvider.ERROR) {
			return false;
		}
		if (configuredWithNewWizard) {
			return true;
		}
		return false;
	}

	@Override
	public IWizardPage getNextPage() {
		// The blank check trims, but the name checked for use and the name stored below are the
		// text as typed.
		if (this.projectNameText.getText().trim().equals("")) {
			MessageHandler
					.showErrorMessage(Messages.SPECIFY_PPROJECT_NAME);
			return null;
		} else if (MivaRexCheckoutWizardHelper.isPrjNameOrPrjLocationUsed(this.projectNameText.getText(),getProjectLocationText().getText())) {
			return null;
		}

		if (getMessageType() == IMessageProvider.ERROR) {
			return null;
		}

		IWizardPage nextPage = null;
		// Outside new-wizard mode there is no following page.
		if (configuredWithNewWizard) {
			createHelper.setProjectName(this.projectNameText.getText());
			nextPage = getWizard().getPage("checkout_project_type_selection_page");
		}

		return nextPage;
	}

	/*
	 * Inner Classes
	 */
	/**
	 * Listener for the new wizard button.
	 */
	private class UseNewWizardOptionListener implements SelectionListener {

		public void widgetSelected(SelectionEvent e) {
			selectNewProjectWizardOptionIfSelected();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

	/**
	 * Listener for the use exiting project type button.
	 */
	private class UserExistingProjectOptionListener implements
			SelectionListener {

		public void widgetSelected(SelectionEvent e) {
			selectUseExistingProjectTypeOptionIfSelected();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

	/**
	 * Set up listener for the Project name field
	 */
	private void projectNameListener() {

		ModifyListener listen = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				modifyProjectName();
			}
		};

		projectNameText.addModifyListener(listen);
	}

	/**
	 * Validation of the project name
	 * 
	 * @param inStr
	 * @return the invalid char
	 */
	public static Character containsInvalidChars(String inStr) {
		// Returns the first forbidden character in scan order, e.g. ':' for "a:b/c", or null when
		// none is found. An empty string gives null, and null input is not accepted.
		for (int i = 0; i < inStr.length(); i++) {
			char c = inStr.charAt(i);
			if (c == '*' || c == '<' || c == '>' || c == '"' || c == '?'
					|| c == ':' || c == '\\' || c == '/' || c == '|') {
				return c;
			}
		}

		return null;
	}

	/**
	 * Getter for the newProjectWizardOption field.
	 * 
	 * @return Returns the newProjectWizardOption.
	 */
	public Button getNewProjectWizardOption() {
		return newProjectWizardOption;
	}

	/**
	 * Getter for the useExistingProjectTypeOption field.
	 * 
	 * @return Returns the useExistingProjectTypeOption.
	 */
	public Button getUseExistingProjectTypeOption() {
		return useExistingProjectTypeOption;
	}

	/**
	 * Getter for the projectDescription field.
	 * 
	 * @return Returns the projectDescription.
	 */
	public IProjectDescription getProjectDescription() {
		return projectDescription;
	}

	/**
	 * Setter for the projectDescription field.
	 * 
	 * @param projectDescription
	 *            The projectDescription to set.
	 */
	public void setProjectDescription(IProjectDescription projectDescription) {
		this.projectDescription = projectDescription;
	}

	/*
	 * Utility methods.
	 */
	/**
	 * When modify project name do some validations and set can finish to true or false.
	 */
	private void modifyProjectName() {
		String presentProjectName = this.projectNameText.getText().trim();
		Character ch = containsInvalidChars(presentProjectName);
		
		// An empty name leaves message and state unchanged here; getNextPage reports it when Next
		// is pressed.
		if (presentProjectName.equals("") || ch != null) {
			// project name is missing or it contains invalid chars.
			if (ch != null) {
				// output message
				String errorMessage = EclipsePlugin
						.getString(
								Messages.PROJECT_NAME_CONTAINS_INVALID_CHARS,
								new String[] { String.valueOf(ch),
										presentProjectName });

				// Show the invalid chars as an error. Finish should be disabled.
				setMessage(errorMessage, IMessageProvider.ERROR);
				createHelper.setCanFinish(false);
				setPageComplete(false);
			}
		} else {
			// project name is ok.
			if (useExistingProjectTypeOption.getSelection()
					&& projectDescription == null) {
				// none eclipse project can be loaded from dir, therefore use
				// new wizard option should be selected
				setMessage(Messages.NO_PROJECT_FILE,
						IMessageProvider.WARNING);
				createHelper.setCanFinish(false);
			} else {
				setMessage(Messages.CHECKOUT_AS_PAGE_DESCRIPTION);
				setPageComplete(false);

				// Put the valid project name in singleton class.
				createHelper.setProjectName(presentProjectName);
			}
		}
	}

	/**
	 * If new wizard option is selected then to some adjustments.
	 */
	public void selectNewProjectWizardOptionIfSelected() {
		if (newProjectWizardOption.getSelection()) {

			// Store the project name.
			if (projectNameText.isEnabled()) {
				temporaryProjectName = projectNameText.getText().equals("") ? null
						: projectNameText.getText();
			}
			
			configuredWithNewWizard = true;

			// Show message
			setMessage(Messages.CREATE_NEW_PROJECT_WARNING);
			projectNameText.setEnabled(true);

			// On first selection put the project name from the path that is
			// selected before the wizard is invoked.
			if (createHelper.getProjectName() == null) {
				IPath p = new Path(projectLocationText.getText());
				String lastSegment = p.lastSegment();
				if (lastSegment != null) {
					projectNameText.setText(lastSegment);
					createHelper.setProjectName(lastSegment);
				} else {
					projectNameText.setText("");
					createHelper.setProjectName(null);
				}
			} else {
				// Restores the name saved before switching to the existing-settings option.
				if (temporaryProjectName != null) {
					projectNameText.setText(temporaryProjectName);
				}
				createHelper.setProjectName(projectNameText.getText());
			}

			// New-wizard mode never finishes from this page; Finish is left to the following
			// pages.
			createHelper.setCanFinish(false);
			setPageComplete(true);
		}
	}

	/**
	 * If use existing project type option is selected then do some adjustments.
	 */
	public void selectUseExistingProjectTypeOptionIfSelected() {
		if (useExistingProjectTypeOption.getSelection()) {

			// Store the project name.
			if (projectNameText.isEnabled()) {
				temporaryProjectName = projectNameText.getText().equals("") ? null
						: projectNameText.getText();
			}

			// Without a description the existing-settings option falls back to new-wizard
			// behaviour, so Next stays possible.
			if (projectDescription == null) {
				setMessage(Messages.NO_PROJECT_FILE,
						IMessageProvider.WARNING);

				// On first selection put the project name from the path that is
				// selected before the wizard is invoked.
				if (createHelper.getProjectName() == null) {
					IPath p = new Path(projectLocationText.getText());
					String lastSegment = p.lastSegment();
					createHelper.setProjectName(lastSegment);
					projectNameText.setText(lastSegment == null ? "" : lastSegment);
				}

				configuredWithNewWizard = true;
				createHelper.setCanFinish(false);
				// enable next and finish buttons
				setPageComplete(true);
			} else {
				// With a description the name is locked to its name and Finish is allowed, while
				// canFlipToNextPage disables Next.
				configuredWithNewWizard = false;

				// Enable the next button and set message to info.
				setMessage(Messages.CHECKOUT_AS_USING_PROJECT_SETTINGS);
				projectNameText.setText(projectDescription.getName());
				createHelper.setProjectName(projectDescription.getName());
				projectNameText.setEnabled(false);
				createHelper.setCanFinish(true);
				// enable next and finish buttons
				setPageComplete(true);
			}

		}

	}

	/**
	 * When user press Back button then enable the General, With new wizard and
	 * From existing project type option buttons. Select the corresponding
	 * option.
	 */
	public void update() {
		// With no name stored yet, the radio choice follows whether a description exists.
		// Otherwise the current choice is kept unless the new-wizard option is disabled and a
		// description exists.
		if (createHelper.getProjectName() == null) {
			if (projectDescription == null) {
				newProjectWizardOption.setSelection(true);
				useExistingProjectTypeOption.setSelection(false);
			} else {
				newProjectWizardOption.setSelection(false);
				useExistingProjectTypeOption.setSelection(true);
			}
		} else {
			if (newProjectWizardOption.isEnabled()
					|| projectDescription == null) {
				// Do nothing
			} else {
				newProjectWizardOption.setSelection(false);
				useExistingProjectTypeOption.setSelection(true);
			}

		}

		if (!newProjectWizardOption.isEnabled()) {
			newProjectWizardOption.setEnabled(true);
		}
		if (!useExistingProjectTypeOption.isEnabled()) {
			useExistingProjectTypeOption.setEnabled(true);
		}

		// Both handlers are called, but each acts only when its own button is selected, so only
		// the current choice is applied.
		selectNewProjectWizardOptionIfSelected();
		selectUseExistingProjectTypeOptionIfSelected();

	}

	/**
	 * Getter for the temporaryProjectName field.
	 * @return the temporaryProjectName
	 */
	public String getTemporaryProjectName() {
		return temporaryProjectName;
	}

	/**
	 * Setter for the temporaryProjectName field.
	 * @param temporaryProjectName the temporaryProjectName to set
	 */
	public void setTemporaryProjectName(String temporaryProjectName) {
		this.temporaryProjectName = temporaryProjectName;
	}

}
