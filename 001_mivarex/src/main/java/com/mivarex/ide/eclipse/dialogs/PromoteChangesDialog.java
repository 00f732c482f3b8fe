package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for listing all pending and external resources to add and keep.  
 * 
 * @see StatusData
 */
public class PromoteChangesDialog extends FileSelectionDialog {

    private Logger log = EclipsePlugin.getLogManager().getLogger(
        this.getClass().toString());

    /**
     * Creates a new Promote Changes dialog.
     *
     * @param parent the parent shell
     * @param title the dialog title
     * @param pendingList the pending resources
     * @param externalList the external resources
     */
    public PromoteChangesDialog(Shell parent, String title,
                                  List<StatusData> pendingList, List<StatusData> externalList) {
        super(parent, title);
        
        // Pending resources are offered to keep and external ones to add.
        this.pendingResources = pendingList;
        this.externalResources = externalList;
        // External resources start unselected.
        selectExternal = false;
    }
    
    public List<StatusData> getChosenResourcesToAdd() {
        // "To add" maps to the chosen external resources.
        return chosenExternalResources;
    }
    
    public List<StatusData> getChosenResourcesToKeep() {
        // "To keep" maps to the chosen modified resources.
        return chosenModifiedResources;
    }
    
    public boolean isSelectExternal() {
    	return selectExternal;
    }

    public void setSelectExternal(boolean selectExternal) {
    	this.selectExternal = selectExternal;
    }   
}
