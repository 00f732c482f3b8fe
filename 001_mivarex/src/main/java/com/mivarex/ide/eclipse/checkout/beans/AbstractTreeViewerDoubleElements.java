/*
 * Tree node that keeps a second child list beside the inherited one and reports both as its
 * children. hasChildrenElements is true when either list is non-empty, and getChildrenElements
 * merges them, so a viewer that reads children sees one combined sequence.
 */
package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractTreeViewerDoubleElements extends AbstractTreeViewerElement{
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString()); 
    
    private List<IStubElement> secondElements = null;

    
    public AbstractTreeViewerDoubleElements(String name, AbstractTreeViewerElement parent) {
        super(name, parent);
    }
    
    
    public List<IStubElement> getSecondElements(){
        return this.secondElements;
    }

    public void setSecondElements(List<IStubElement> elements) {
        this.secondElements = elements;
    }


    @Override
    public boolean hasChildrenElements() {
        return (getElements() != null && getElements().size() > 0) || (getSecondElements() != null && getSecondElements().size() > 0);
        
    }

    @Override
    public List<IStubElement> getChildrenElements() {
        
        // A fresh list is built on each call. Entries from the first list come before those from
        // the second, a null list is skipped, and two null lists give an empty result.
        List<IStubElement> childrens = new ArrayList<IStubElement>();
        
        if (getElements() != null) {
            childrens.addAll(getElements()) ;
        }
      
        if (getSecondElements() != null) {
            childrens.addAll(getSecondElements()) ;
        }
        
        return childrens;
    }

    

}
