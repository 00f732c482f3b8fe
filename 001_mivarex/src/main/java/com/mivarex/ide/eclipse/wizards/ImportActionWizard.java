/*
 * Runs the import-from-server wizard: the same four-page sequence as checkout, led by an import
 * page, with a login step in getStartingPage and a finish step that creates and opens a workspace
 * project from an existing .project file. canFinish and performFinish both read the static
 * NewProjectParametersPage.canFlipToNextPage flag. While it is false, Finish is enabled and
 * performFinish calls importProject. While it is true, performFinish returns true without
 * importing. importProject is static and works with any Wizard that holds a
 * NewProjectParametersPage under PAGE_NAME.
 */
package com.mivarex.ide.eclipse.wizards;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * This class is mivarex action wizard for "import from server".
 * 
 * 
 * 
 */
public class ImportActionWizard extends MivarexActionWizard {
	/**
	 * 
	 */
	public ImportActionWizard() {
		// Only the window title is set here. The pages are created later in addPages.
		this.setWindowTitle(Messages.IMPORT_FROM_MIVAREX);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		ImportFirstPage firstPage = new ImportFirstPage();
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
		this.isCreateUpdateWSSuccessful = true;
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
			// ImportFirstPage registers itself under IMPORT_FROM_MIVAREX, so this lookup key must
			// stay the same as that page name.
			return this.getPage(Messages.IMPORT_FROM_MIVAREX);
		}
		int commandStatus = -1;
		ElementOperations elemOperations = new ElementOperations();
		// Login
		commandStatus = elemOperations.login(this.getShell(), false,
				new NullProgressMonitor());
		// On status 0 the workspace info is cleared and fetched again, so the import page opens
		// with fresh data.
		if (commandStatus == 0) {
			this.isLoginDone = true;
			this.wspaceInfo = null;
			this.wspaceInfo = this.getWorkspaceInfo();
			return this.getPage(Messages.IMPORT_FROM_MIVAREX);
		}
		String errorMessage = Messages.FAILED_AUTHENTICATION_MSG;
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.MIVAREX_ERROR_MSG, new String[] { errorMessage }));
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	@Override
	public boolean canFinish() {
		// Inverts the static flag. When canFlipToNextPage is false, Finish is enabled, and when it
		// is true it is disabled.
		if (!NewProjectParametersPage.canFlipToNextPage) {
			return true;
		}
		return false;
	}

	/**
	 * This method is to import project.
	 * 
	 * @param wizard
	 * @return
	 */
	public static boolean importProject(Wizard wizard) {
		// The cast requires that the page registered under PAGE_NAME is a
		// NewProjectParametersPage. Any other page type throws ClassCastException.
		NewProjectParametersPage presentPage = (NewProjectParametersPage) wizard
				.getPage(NewProjectParametersPage.PAGE_NAME);
		String enteredProjectPath = presentPage.getProjectPath();
		String projectName = presentPage.getProjectName();
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);
		// A workspace project with the same name stops the import with an error before anything is
		// created.
		if (project.exists()) {
			String errorMessage = EclipsePlugin.getString(
					Messages.PROJECT_NAME_ALREADY_EXIST,
					new String[] { projectName });
			MessageHandler.showErrorMessage(errorMessage);
			return false;
		}
		try {
			String projectFileName = ".project";
			// Appends a separator only when one is missing. With separator "/", "/ws/app" becomes
			// "/ws/app/.project" and "/ws/app/" becomes "/ws/app/.project".
			IProjectDescription projectDescription = ResourcesPlugin
					.getWorkspace().loadProjectDescription(
							new Path(enteredProjectPath
									+ (enteredProjectPath
											.endsWith(File.separator) ? ""
											: File.separator)
									+ projectFileName));
			// If no description is loaded, nothing is created and the method still returns true.
			if (projectDescription != null) {
				project.create(projectDescription, new NullProgressMonitor());
				// Opening with BACKGROUND_REFRESH, mapping the project and refreshing the tree all
				// happen only when the newly created project is not already open.
				if (!project.isOpen()) {
					project.open(IResource.BACKGROUND_REFRESH,
							new NullProgressMonitor());
					MivarexActionWizard.mapProjectToMivaRex(project);
					ResourcesManager rManager = ResourcesManager.getInstance();
					rManager.refreshProjectTree(project);
				}
			}
		} catch (CoreException e) {
			// A CoreException is reported and the method returns false, so the wizard stays open.
			e.printStackTrace();
			MessageHandler.showErrorMessage(EclipsePlugin.getString(
					Messages.MIVAREX_ERROR_MSG, new String[] { e.getMessage() }));
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// While the flag is true the wizard closes without importing. Otherwise a failed import
		// returns false and keeps the wizard open.
		if (NewProjectParametersPage.canFlipToNextPage) {
			return true;
		}
		if (!importProject(this)) {
			return false;
		}
		return true;
	}
}
