package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

public class StubElementModel extends AbstractTreeViewerElement {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    /**
     * Label used as the name of every placeholder node; the field is not final, so changing it
     * renames stubs made later.
     */
    public static String STAB_ELEMENT = "Pending...";
    
    
    /**
     * Constructor
     * @param parent parent element
     */
    public StubElementModel(AbstractTreeViewerElement parent) {
        super(STAB_ELEMENT, parent);
    }
    
}
