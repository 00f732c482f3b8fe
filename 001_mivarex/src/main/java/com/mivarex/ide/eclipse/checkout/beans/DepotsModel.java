/*
 * Depot node with two child lists. The inherited getDepot casts a node to this type when that
 * node's Mivarex object is a DepotElement.
 */
package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

public class DepotsModel extends AbstractTreeViewerDoubleElements{
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    

    /**
     * Constructor
     * @param name name
     * @param parent parent element
     */
    public DepotsModel(String name, AbstractTreeViewerElement parent) {
        super(name, parent);
    }
    
}
