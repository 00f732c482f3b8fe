/*
 * Wizard page for sharing a project, where the user picks a depot and stream. When the wizard
 * moves on, it fills in the next page, which must be a CreateNewPage. It copies the project name
 * and path that were set on this page into that page's workspace name and path fields. It also
 * locks the page's two workspace-kind options into a fixed state. The setters must be called
 * before getNextPage, or null text is passed on.
 */
package com.mivarex.ide.eclipse.wizards.share;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.wizards.MivarexWizardFirstPage;
import com.mivarex.ide.eclipse.wizards.CreateNewPage;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This class creates page for selecting depot and stream
 * 
 */
public class ChooseStreamPage extends MivarexWizardFirstPage {

    /**
     * The logger is named after Class.toString(), so its name carries the "class " prefix before
     * the fully qualified name.
     */
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Stays null until setProjectName is called; getNextPage copies it into the next page's
     * workspace name field.
     */
    private String projectName;

    private String projectPath;

    public ChooseStreamPage() {
        super(Messages.SHARE_PROJECT_WIZARD);

        setTitle(Messages.SHARE_PROJECT_USING_MIVAREX);
        setDescription(Messages.SELECT_DEPOT_AND_STREAM_ON_EXPORT_PAGE);
        log.debug("Messages.SHARE_PROJECT_WIZARD:" + Messages.SHARE_PROJECT_WIZARD);
    }

    @Override
    public IWizardPage getNextPage() {
        // Casts without a check, so a next page of any other type throws ClassCastException here.
        CreateNewPage originalNextWizard = (CreateNewPage) super.getNextPage();

        // The next page is changed through each control only when its getter returns non-null; a
        // null control is skipped without error.
        if (originalNextWizard.getWorkspaseName() != null) {
            originalNextWizard.getWorkspaseName().setText(getProjectName());
        }
        if (originalNextWizard.getWorkspacePath() != null) {
            originalNextWizard.getWorkspacePath().setText(getProjectPath());
        }
        if (originalNextWizard.getPickAndChoose() != null) {
            // Pick-and-choose is forced on and disabled, and same-as-basis is forced off and
            // disabled, so the user cannot change the workspace kind when sharing.
            originalNextWizard.getPickAndChoose().setSelection(true);
            originalNextWizard.getPickAndChoose().setEnabled(false);
        }
        if (originalNextWizard.getSameAsBasisControl() != null) {
            originalNextWizard.getSameAsBasisControl().setSelection(false);
            originalNextWizard.getSameAsBasisControl().setEnabled(false);
        }
        return originalNextWizard;
    }

    /**
     * @return the projectName
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @param projectName
     *            the projectName to set
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @return the projectPath
     */
    public String getProjectPath() {
        return projectPath;
    }

    /**
     * @param projectPath
     *            the projectPath to set
     */
    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }
}
