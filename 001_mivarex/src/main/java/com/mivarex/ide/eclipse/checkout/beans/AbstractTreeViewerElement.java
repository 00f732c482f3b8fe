package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

/**
 * Base tree node. Identity rests on the name and the chain of ancestors, and any node may have no
 * parent.
 */
public abstract class AbstractTreeViewerElement implements IStubElement {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    private String name = null;
    
    private Object mivarexObject = null;
    
    protected String toolTipText = null;
    
    private AbstractTreeViewerElement parent = null;
    
    private List<IStubElement> elements;
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     */
    public AbstractTreeViewerElement(String name, AbstractTreeViewerElement parent) {
        this.name = name;
        this.parent = parent;
    }
    
    /**
     * The name of Element
     * @return name of Element
     */
    public String getName() {
        return this.name;
    }
    
    
    /**
     * The parent Element
     * @return parent Element
     */
    public AbstractTreeViewerElement getParent(){
        return this.parent;
    }
    
    /**
     * Check has Element Childrens
     * @return true if Element has Childrens
     */
    public boolean hasChildrenElements() {
        // A null element list counts the same as an empty one.
        return this.getElements() == null ? false : this.getElements().size() > 0;
    }
    
    /**
     * Get Childrens of Element
     * @return  list of childrens
     */
    public List<IStubElement> getChildrenElements() {
        // Returns the stored list itself, so changes to it change this node; when no list is set,
        // a new empty list is returned each call.
        if (this.getElements() != null) {
            return this.getElements();
        }
        
        return new ArrayList<IStubElement>();
    }
    
    /**
     * Is Element a root Element
     * @return true if Element a root, Otherwise - false.
     */
    public boolean isRoot() {
        return false;
    }
    
    /**
     * The getToolTipText method returns a string to use as the tooltip.  If this method returns null, you cannot use the tooltip.
     * @return the text to use as a tooltip.
     */
    public String getToolTipText(){
        return this.toolTipText;
    }
    
    /**
     * adds an Mivarex object from the response
     * @param mivarexObject mivarexObject
     */
    public void setMivarexObject(Object mivarexObject) {
        this.mivarexObject = mivarexObject;
    }

    /**
     * Get Mivarex Object
     * @return  Mivarex Object
     */
    public Object getMivarexObject(){
        return this.mivarexObject;
    }
    
    /**
     * Get Depot Element
     * @return  Depot Element
     */
    public DepotsModel getDepot(){
        // Any node holding a DepotElement must be a DepotsModel for this cast to hold. Otherwise
        // the search walks up the parents and yields null if none holds one.
        if (this.mivarexObject != null && this.mivarexObject instanceof DepotElement) {
            return (DepotsModel)this;
        }
        
        if (this.getParent() != null)  {
            return this.getParent().getDepot();
        }
        
        return null;
    }
    
    
    public AbstractTreeViewerElement getRootParentElement() {
        // Nearest workspace or stream node, counting this one; null when the path to the top has
        // neither.
        if(this instanceof WorkspaceModel || this instanceof StreamModel) {
            return this;
        }
        
        if (this.getParent() != null) {
            return this.getParent().getRootParentElement();
        }
        
        return null;
    }
    
    /**
     * Path built from the names of this element and its ancestors.
     */
    public String getFullPath() {
        // The top node gives separator plus name. For example, top "D", child "S" and child "f"
        // give "/D/S/f" with a "/" separator.
        if (this.getParent() == null) {
            return File.separator + this.getName(); 
        }
        
        
        return this.getParent().getFullPath() + File.separator + this.getName();
        
    }
    
    /**
     * {@inheritDoc} 
     */
    public String toString(){
        return this.name;
    }
    
    public boolean equals(Object o) {
        
        if(this == o ) {
            return true;
        }
        
        if ( o == null || getClass() != o.getClass() ){
            return false;
        }
        
        AbstractTreeViewerElement other = (AbstractTreeViewerElement)o;
        
        // Parents are compared through their own equals, so the comparison recurses up the tree.
        // Children are compared here by their text but left out of hashCode, which keeps equal
        // nodes hashing equal.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.getName(), other.getName())
               .append(this.getParent(), other.getParent())
               .append(this.getRootAncestor(), other.getRootAncestor())
               .append(this.getFullPath(), other.getFullPath())
               .append(this.getChildrenElements().toString(), other.getChildrenElements().toString());
        
        return builder.isEquals();
    }
    
    public int hashCode() {
        // Children are left out so the hash does not shift when child lists are loaded or
        // replaced.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.getName())
               .append(this.getParent())
               .append(this.getRootAncestor())
               .append(this.getFullPath());
        
        return builder.toHashCode();
    }

    private AbstractTreeViewerElement getRootAncestor() {
        AbstractTreeViewerElement root = this.getRootParentElement();
        return root == this ? null : root;
    }


    public List<IStubElement> getElements() {
        return elements;
    }


    public void setElements(List<IStubElement> elements) {
        this.elements = elements;
    }
    
    
    
}
