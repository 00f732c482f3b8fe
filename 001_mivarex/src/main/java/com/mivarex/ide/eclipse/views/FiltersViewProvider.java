/*
 * Supplies the cells of the filters table. For each StatusData row it returns an icon in the image
 * column only, and text for the location, status, version and element-id columns. It also picks
 * the row colours from the row's sync info. The location column shows one of two things: an
 * absolute path built from the project's workspace directory and the sync info, or the sync-info
 * location itself. When there is no sync info it falls back to the resource's file-system
 * location.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class FiltersViewProvider extends MivaRexAbstractViewProvider {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    /**
     * Set once at construction and never changed; it picks which location branch getColumnText
     * takes for every row.
     */
    private boolean displayAbsolutePath = false;	//don't use absolute path, if not specified
    
    public FiltersViewProvider(boolean displayAbsolutePath) {
  	  this.displayAbsolutePath = displayAbsolutePath;
    }
	
	
	/**
	 * The icon comes from the inherited workbench image lookup on the row's resource. Every other
	 * column gets null, so only one column shows an icon.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
        return columnIndex == MivaRexFiltersView.IMAGE_COLUMN_INDEX ? getImage(((StatusData) element).getResource()) : null;
	}


	public String getColumnText(Object element, int index) {
        // The empty string is what non-StatusData elements, unhandled columns, and status or
        // version cells without sync info display.
        String result = ""; //$NON-NLS-1$
        if (!(element instanceof StatusData))
            return result;

        StatusData statusData = (StatusData)element;
        ElementSyncInfo elementSyncInfo = statusData.getElementSyncInfo();

        switch (index) {       	
            case MivaRexFiltersView.LOCATION_COLUMN_INDEX:
            	if (displayAbsolutePath){
            		IResource resource = statusData.getResource();
            		// The workspace record is found by the resource's project, so this branch
            		// needs a resource whose project WorkspaceInfoManager knows.
            		WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject()); 
            		String wspaceDir = workspaceInformation.getPath().getPath();
            		result = ResourcesManager.getInstance().getAbsolutePath(wspaceDir, elementSyncInfo);
                }
            	else {
                    // Without sync info the cell shows the OS-style form of the resource's local
                    // location.
                    if (elementSyncInfo == null) {
                        result = statusData.getResource().getLocation().toOSString();
                    } else {
                        result = elementSyncInfo.getLocation();
                    }
            	}
                break;
            case MivaRexFiltersView.STATUS_COLUMN_INDEX:
                if (elementSyncInfo == null)
                    return result;

                // Concatenating onto the empty result turns the display status into the cell
                // string.
                result += statusData.getDisplayStatus();
                break;
            case MivaRexFiltersView.VERSION_COLUMN_INDEX:
                if (elementSyncInfo == null)
                    return result;

                Version version = elementSyncInfo.getNamedVersion();
                // A row with sync info but no named version keeps an empty version cell.
                if (version != null)
                    result = version.getValue();
                break;
            case MivaRexFiltersView.ELEMENT_ID_COLUMN_INDEX:
            	// Read from the row itself, so this column fills in even when there is no sync
            	// info.
            	result = statusData.getElementId();
                break;
        }

        return result;
	}

    public Color getBackground(Object elementObject)
    {
      StatusData status = (StatusData)elementObject;

      // The access-denied test ignores case and runs before the overlap check. A row that is both
      // denied and overlapping is painted black, not yellow.
      if (status.getElementSyncInfo() != null
          && status.getElementSyncInfo().getLocation().equalsIgnoreCase(Messages.ACCESS_DENIED))
        return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
      else if (status.isOverlap())
      	return Display.getDefault().getSystemColor(SWT.COLOR_YELLOW);
      else
        return super.getBackground(elementObject);
    }

    public Color getForeground(Object elementObject)
    {
      StatusData status = (StatusData)elementObject;

      // Uses the same access-denied test as getBackground, so the text turns white exactly on the
      // rows painted black.
      if (status.getElementSyncInfo() != null
          && status.getElementSyncInfo().getLocation().equalsIgnoreCase(Messages.ACCESS_DENIED))
        return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
      else
        return super.getForeground(elementObject);
    }

}
