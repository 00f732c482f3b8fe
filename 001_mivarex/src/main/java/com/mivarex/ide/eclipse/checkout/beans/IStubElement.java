/*
 * Contract shared by tree nodes: name, parent, an attached Mivarex object, the owning depot, the
 * full path and the root parent element.
 */
package com.mivarex.ide.eclipse.checkout.beans;

public interface IStubElement {

    public String getName();

    public AbstractTreeViewerElement getParent();
    
    public Object getMivarexObject();

    public void setMivarexObject(Object mivarexObject);
        
    public DepotsModel getDepot();
    
    public String getFullPath();
    
    public AbstractTreeViewerElement getRootParentElement();

}
