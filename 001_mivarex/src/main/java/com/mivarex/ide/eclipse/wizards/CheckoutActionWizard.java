/*
 * Builds the four-page wizard for checking out from the server and logs in before choosing its
 * starting page. addPages adds the checkout, create-new, new-project-parameters and project-type
 * pages, each marked incomplete, and sets isCreateUpdateWSSuccessful to true. getStartingPage
 * skips login when validLogin is already set. Otherwise a login status of 0 records the login,
 * reloads workspace info and returns the checkout page, and any other status shows the
 * authentication message and returns null.
 */
package com.mivarex.ide.eclipse.wizards;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.operations.ElementOperations;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This class is an mivarex action wizard for "check out from server".
 * 
 * 
 */
public class CheckoutActionWizard extends MivarexActionWizard {
	public CheckoutActionWizard() {
		super();
	}

	/**
	 * To add the project to sync view.
	 * 
	 * @param addProjectToSyncView
	 */
	public CheckoutActionWizard(boolean addProjectToSyncView) {
		// Chaining to the no-argument constructor runs the base setup first, so the sync-view flag
		// is stored last.
		this();
		this.addProjectToSyncView = addProjectToSyncView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		CheckoutPage firstPage = new CheckoutPage();
		// An incomplete page keeps JFace's Next and Finish buttons disabled until the page marks
		// itself complete.
		firstPage.setPageComplete(false);
		this.addPage(firstPage);
		CreateNewPage secondPage = new CreateNewPage();
		secondPage.setPageComplete(false);
		this.addPage(secondPage);
		NewProjectParametersPage thirdPage = new NewProjectParametersPage();
		thirdPage.setPageComplete(false);
		this.addPage(thirdPage);
		ProjectTypePage forthPage = new ProjectTypePage();
		forthPage.setPageComplete(false);
		this.addPage(forthPage);
		isCreateUpdateWSSuccessful = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mivarex.ide.eclipse.wizards.MivarexActionWizard#getStartingPage()
	 */
	@Override
	public IWizardPage getStartingPage() {
		if (this.validLogin) {
			return this.getPage(CheckoutPage.CHECKOUT_PAGE);
		}
		int commandStatus = -1;
		ElementOperations elemOperations = new ElementOperations();
		// Login
		commandStatus = elemOperations.login(this.getShell(), false,
				new NullProgressMonitor());
		// Only status 0 counts as success. The initial -1 is always overwritten by the login
		// result.
		if (commandStatus == 0) {
			this.isLoginDone = true;
			this.validLogin = true;
			this.wspaceInfo = null;
			this.wspaceInfo = this.getWorkspaceInfo();
			return this.getPage(CheckoutPage.CHECKOUT_PAGE);
		}
		String errorMessage = Messages.FAILED_AUTHENTICATION_MSG;
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.MIVAREX_ERROR_MSG, new String[] { errorMessage }));
		return null;
	}
}
