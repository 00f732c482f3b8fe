/*
 * Stream node whose root flag and kind flags come from constructor arguments and from the Stream
 * object attached later. setMivarexObject reads the stream's type and time to raise the snapshot,
 * time-basis or pass-through flag, and builds the tooltip for non-root nodes. It keeps its own
 * child list, which the inherited child methods reach through the overridden getElements. equals
 * and hashCode compare parents by name rather than as whole nodes.
 */
package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

public class StreamModel extends AbstractTreeViewerElement {
    
    /**
     * These flags only go from false to true. The constructors set them and setMivarexObject can
     * raise them, but nothing clears them.
     */
    private boolean isRoot = false;
    
    private boolean isSnapshot = false;
    
    private boolean isTimeBasis = false;
    
    private boolean isPathThrought = false;
    
    /**
     * Separate from the base class list. The base hasChildrenElements and getChildrenElements call
     * the overridden getElements, so they see this one.
     */
    private List<IStubElement> elements;
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     */
    public StreamModel(String name, AbstractTreeViewerElement parent) {
        super(name, parent);
    }
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     * @param isRoot - is Root
     */
    public StreamModel(String name, AbstractTreeViewerElement parent, boolean isRoot) {
        super(name, parent);
        this.isRoot = isRoot;
    }
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     * @param isRoot - is Root
     * @param isSnapshot - is Snapshot
     */
    public StreamModel(String name, AbstractTreeViewerElement parent, boolean isRoot, boolean isSnapshot) {
        super(name, parent);
        this.isRoot = isRoot;
        this.isSnapshot = isSnapshot;
    }
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     * @param isRoot - is Root
     * @param isSnapshot - is Snapshot
     * @param isPathThrought - is pass-through
     */
    public StreamModel(String name, AbstractTreeViewerElement parent, boolean isRoot, boolean isSnapshot, boolean isPathThrought) {
        super(name, parent);
        this.isRoot = isRoot;
        this.isSnapshot = isSnapshot;
        this.isPathThrought = isPathThrought;
    }


    public List<IStubElement> getElements() {
        return elements;
    }

    public void setElements(List<IStubElement> elements) {
        this.elements = elements;
    }
    
    /**
     * The super call stores the object first, so the checks below read it back through
     * getMivarexObject. An object that is not a Stream leaves the flags and tooltip unchanged.
     */
    public void setMivarexObject(Object mivarexObject) {
        super.setMivarexObject(mivarexObject);
        
        if (this.getMivarexObject() instanceof Stream) {
            Stream streamElement = (Stream)this.getMivarexObject();
            
            // At most one branch fires per call. A normal stream without a time, or any other type
            // string, raises no flag.
            if ("snapshot".equals(streamElement.getType())){
                this.isSnapshot = true;
            } else if ("normal".equals(streamElement.getType()) && streamElement.getTime() != null) {
                this.isTimeBasis = true;
            } else if ("passthrough".equals(streamElement.getType())) {
                this.isPathThrought = true;
            }
            
            // Root nodes get no tooltip, so toolTipText keeps its earlier value, which is null by
            // default.
            if (!this.isRoot) {
                StringBuffer tooltip = new StringBuffer();
                
                tooltip.append(Messages.TYPE).append(streamElement.getType());
                if (streamElement.getTime()!=null) {
                    // The time string is parsed as seconds and scaled to milliseconds for Date, so
                    // "60" becomes 60000 ms, one minute after the epoch.
                    Date date = new Date(Long.parseLong(streamElement.getTime())*1000);
                    tooltip.append("\n").append(Messages.TIME_COLUMN + ": ").append(date);
                }
    
                this.toolTipText = tooltip.toString();
            }
        }
    }

    @Override
    public boolean isRoot() {
        return isRoot;
    }

    public boolean isSnapshot(){
        return this.isSnapshot;
    }
    
    public boolean isTimeBasis() {
        return isTimeBasis;
    }
    
    public boolean isPathThrought() {
        return isPathThrought;
    }
    
    public boolean equals(Object o) {
        if(this == o ) {
            return true;
        }
        
        if ( o == null || getClass() != o.getClass() ){
            return false;
        }
        
        StreamModel other = (StreamModel)o;
        
        // Returns false when either node's name equals the other node's parent name, for example a
        // stream named main against a stream whose parent is named main. Both nodes need a parent
        // for this check.
        if(other.getParent().getName().equals(this.getName()) || this.getParent().getName().equals(other.getName())) {
            return false;
        }
        
        // The child lists are compared through their toString, which lists names in order. A null
        // child list and an empty one both give [] and so match.
        EqualsBuilder builder = new EqualsBuilder();
        // Parents are compared by name only, unlike the base equals, which compares whole parent
        // nodes. Children are compared by their text.
        builder.append(this.getName(), other.getName())
        .append(this.isRoot(), other.isRoot())
        .append(this.getChildrenElements().toString(), other.getChildrenElements().toString())
        .append(this.getParent().getName(), other.getParent().getName())
        .append(this.getFullPath(), other.getFullPath())
        ;
        
        return builder.isEquals();
    }
    
    /**
     * Uses every field that equals compares except the children, so nodes that are equal under
     * equals also share a hash code.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.getName())
               .append(this.isRoot())
               .append(this.getParent().getName())
               .append(this.getFullPath());
        
        return builder.toHashCode();
    }
}
