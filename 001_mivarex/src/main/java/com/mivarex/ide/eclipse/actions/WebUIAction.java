package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;

/**
 * Opens the Web UI address given by getWUIUrl, whatever resource is selected.
 */
public class WebUIAction extends WebAction {

    private Logger log = EclipsePlugin.getLogManager().getLogger( getClass().toString() );

    /**
     * constructor
     * @param swtString - String hold action's caption
     */
    public WebUIAction( String swtString ) {
        super( swtString );
    }

    /**
     * Implemented Web action is valid for all resources.
     */
    @Override
    public boolean isValidForAction( StatusData statusData, IResource resource ) {
        // Accepts every resource and status without checking them.
        return true;
    }

    @Override
    public String getWebUrl() {
        return getWUIUrl();
    }

}
