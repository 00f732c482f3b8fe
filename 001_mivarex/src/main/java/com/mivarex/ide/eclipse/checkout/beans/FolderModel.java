/*
 * Folder node that overrides nothing, so its children, path, equality and hashing come from the
 * base node, and isRoot always returns false.
 */
package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

public class FolderModel extends AbstractTreeViewerElement {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
   
    
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     */
    public FolderModel(String name, AbstractTreeViewerElement parent) {
        super(name, parent);
    }
    
}
