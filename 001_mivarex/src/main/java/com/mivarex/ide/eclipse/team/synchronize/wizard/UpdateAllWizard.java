/*
 * Wizard for updating incoming changes that shows one or two UpdateAllWizardPage instances over
 * the same resource list. addPages adds a first page only when at least one StatusData entry is
 * not a member, and always adds a second page after it. Finishing is allowed whenever the page
 * currently shown reports itself complete.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import com.mivarex.ide.eclipse.data.StatusData;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

public class UpdateAllWizard extends Wizard {
    
    private List updateWizardResources;
    private IProject[] projects;

    public UpdateAllWizard(IProject[] projects, List updateWizardResources) {
        this.projects = projects;
        this.updateWizardResources= updateWizardResources;
        setNeedsProgressMonitor(true);
        setWindowTitle("Update All Incoming Changes");
    }
    
	public void addPages() {
	    //Checking files selected for member status
	    Iterator iter= updateWizardResources.iterator();
	    // Stops at the first non-member entry, so the first page is added at most once. If every
	    // entry is a member, or the list is empty, only the second page appears.
	    while(iter.hasNext()) {
	        StatusData statusData=(StatusData)iter.next();
	        if(!statusData.isMember()) {
	            addPage(new UpdateAllWizardPage("Update Wizard First Page",updateWizardResources));
	            break;
	        }
	    }
	    addPage(new UpdateAllWizardPage("Update Wizard Second Page",updateWizardResources));
	}
	
    public boolean performFinish() {
        return true;
    }

    public boolean canFinish() {
        // The decision is left to the page currently displayed, so it changes as the user moves
        // between pages.
        return (getContainer().getCurrentPage()).isPageComplete();
    }
}
