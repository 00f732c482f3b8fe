/*
 * Workspace node that, once given a WSShowElement and if it is not a root, resolves a stream name
 * and builds a two-line tooltip. The lookup goes from the workspace storage path to a login
 * session, then to the depot's streams in CacheManager. Like StreamModel, it keeps its own child
 * list behind the overridden getElements, and its equals and hashCode compare the parent by name.
 */
package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.common.CacheManager;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

public class WorkspaceModel extends AbstractTreeViewerElement {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    private boolean isRoot = false;

    private List<IStubElement> elements;
    
    /**
     * Null until setMivarexObject runs on a non-root node with a WSShowElement. getStreamName
     * returns this value.
     */
    private String streamName = null;
    
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     */
    public WorkspaceModel(String name, AbstractTreeViewerElement parent) {
        super(name, parent);
    }
    
    
    /**
     * Constructor
     * @param name name
     * @param parent parent element
     * @param isRoot - is Root
     */
    public WorkspaceModel(String name, AbstractTreeViewerElement parent, boolean isRoot) {
        this(name, parent);
        this.isRoot = isRoot;
    }

    public void setElements(List<IStubElement> elements) {
        this.elements = elements;
    }

    public List<IStubElement> getElements() {
        return this.elements;
    }
    
    @Override
    public boolean isRoot() {
        return this.isRoot;
    }
    
    public void setMivarexObject(Object mivarexObject) {
        super.setMivarexObject(mivarexObject);
        
        // Root nodes, and objects that are not a WSShowElement, are still stored by the super
        // call, but the method then returns with no tooltip and no change to the stream name.
        if (this.isRoot || !(this.getMivarexObject() instanceof WSShowElement)) {
            return;
        }
        
        
        WSShowElement wsElement = (WSShowElement)this.getMivarexObject();
        
        CacheManager cacheMgr = CacheManager.getInstance();
        // The session is found by the workspace storage path and is passed, with the depot, to
        // CacheManager, which supplies that depot's streams.
        Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(wsElement.getStorage());
        List<Stream> streams = cacheMgr.getStreamsByDepot(session, wsElement.getDepot());
        
        // Starts as the workspace's own stream value and is replaced by the basis of any stream
        // whose number equals it. With several matches the last one in the list wins, and with
        // none the raw value stays.
        streamName = wsElement.getStream();
        
        for(Stream s : streams) {
            if (s.getStreamNumber().equals(wsElement.getStream())){
                streamName = s.getBasis();
            } 
        }
        

        // The tooltip has a stream line ending in a newline, then a location line that shows the
        // storage path.
        StringBuffer tooltip = new StringBuffer();
        tooltip.append(Messages.STREAM + ": ").append(streamName).append("\n");
        tooltip.append(Messages.LOCATION + ": ").append(wsElement.getStorage());

        this.toolTipText = tooltip.toString();
              
    }
    
    public boolean equals(Object o) {
        if(this == o ) {
            return true;
        }
        
        if ( o == null || getClass() != o.getClass() ){
            return false;
        }
        
        WorkspaceModel other = (WorkspaceModel)o;
        
        // Same early check as StreamModel: false when either name equals the other's parent name.
        // Both nodes need a parent here.
        if(other.getParent().getName().equals(this.getName()) || this.getParent().getName().equals(other.getName())) {
            return false;
        }
        
        EqualsBuilder builder = new EqualsBuilder();
        // Parents are compared by name only, and children by their text; children are left out of
        // hashCode so equal nodes still hash equal.
        builder.append(this.getName(), other.getName())
               .append(this.isRoot(), other.isRoot())
               .append(this.getChildrenElements().toString(), other.getChildrenElements().toString())
               .append(this.getParent().getName(), other.getParent().getName())
               .append(this.getFullPath(), other.getFullPath())
        ;
        
        return builder.isEquals();
    }
    
    /**
     * Leaves out the children, which equals also compares, so equal workspaces hash equal. Reading
     * the parent name needs a parent.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.getName())
               .append(this.isRoot())
               .append(this.getParent().getName())
               .append(this.getFullPath());
        
        return builder.toHashCode();
    }
    
    public String getStreamName(){
        return this.streamName;
    }
   
}
