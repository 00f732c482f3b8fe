package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

/**
 * Repository node: the nameless root of the checkout tree and the Depots node under it, whose
 * children are the depots of the server.
 */
public class RepositoryModel extends AbstractTreeViewerElement {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    

    /**
     * Constructor
     * @param name name
     * @param parent parent element
     */
    public RepositoryModel(String name, AbstractTreeViewerElement parent) {
        super(name, parent);
    }
    
}
