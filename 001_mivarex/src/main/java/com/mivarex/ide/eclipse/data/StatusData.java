/*
 * Pairs one MivaRex element's sync info with an Eclipse resource and a few local flags. Almost
 * every status query delegates to isInStatus, and the allow* predicates combine those queries into
 * action enablement. Because status checks return false when sync info is absent, an object
 * without sync info enables only populate and revert-to-most-recent. Externalization writes dirty,
 * sync info, virtual and linkChild in that order, and readExternal must read them in the same
 * order. Reading an object back also clears the resource reference.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.ElementType;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Pairs an Eclipse resource with its MivaRex sync info and answers status and action-enablement
 * questions from the status set. Only dirty, sync info, virtual and linkChild survive
 * externalization.
 */
public class StatusData implements IAdaptable, Externalizable {

	/**
	 * Shared by all instances; it logs each non-null sync info that is assigned.
	 */
	private static Logger log = EclipsePlugin.getLogManager().getLogger( StatusData.class.toString() );
	/**
	 * Externalizable serialization checks this number when a stream is read back into this class.
	 */
	private static final long serialVersionUID = 4L;
	
	private IResource resource;
	private ElementSyncInfo elementSyncInfo;
	/**
	 * Starts true, but setResource recomputes it from the resource's nullness and readExternal
	 * forces it to false.
	 */
	private boolean wasResourceLocatedForProject = true;
	private boolean dirty = false;
	private boolean virtual;
	private boolean deny = false;
	private boolean linkChild = false;
	
	public StatusData() {
		// Builds an object with no sync info, so every status query answers false until
		// setElementSyncInfo is called.
		this( null );
	}
	
	public StatusData(ElementSyncInfo elementSyncInfo) {
		if( elementSyncInfo != null )
			log.info( "StatusData parameter constructor" + elementSyncInfo.toString() );
		setElementSyncInfo( elementSyncInfo );
	}
	
	/**
	 * Copies field by field from statusDataSource into statusData, sharing references, so both
	 * objects then point to the same resource and sync info objects.
	 */
	public static void copy( StatusData statusData, StatusData statusDataSource ) {
		statusData.resource = statusDataSource.resource;
		statusData.setElementSyncInfo( statusDataSource.elementSyncInfo );

		// Assigned directly instead of through setResource, so the target keeps the source's flag
		// even when it disagrees with the resource's nullness.
		statusData.wasResourceLocatedForProject = statusDataSource.wasResourceLocatedForProject;
		statusData.dirty = statusDataSource.dirty;
		statusData.virtual = statusDataSource.virtual;
		statusData.deny = statusDataSource.deny;
		statusData.linkChild = statusDataSource.linkChild;
	}
	
	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		// Derives the flag from the argument, for example null gives false.
		// setResourceLocatedForProject can override it afterwards.
		this.wasResourceLocatedForProject = resource != null;
		this.resource = resource;
	}

	public boolean wasResourceLocatedForProject() {
		return wasResourceLocatedForProject;
	}

	public void setResourceLocatedForProject( boolean wasResourceLocatedForProject ) {
		this.wasResourceLocatedForProject = wasResourceLocatedForProject;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// isInstance is false for a null resource, so without a resource the request always falls
		// through to the platform adapter manager.
		if (adapter.isInstance(resource)) {
			return resource;
		}
		// Hands the request to Eclipse's registered adapter factories, which may return null when
		// none applies.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	
	/**
	 * Fields must be read in exactly the order writeExternal wrote them. If reading fails part
	 * way, the fields already read keep their new values and the rest keep their prior values.
	 */
	public void readExternal(ObjectInput in) throws IOException,	ClassNotFoundException {
		try {
			dirty = in.readBoolean();
			elementSyncInfo = (ElementSyncInfo) in.readObject();
			virtual = in.readBoolean();
			linkChild = in.readBoolean();
		} catch(Exception e) {
		}
		// The resource is not part of the stream, so a deserialized object never has one and
		// reports it as not located.
		resource = null;
		wasResourceLocatedForProject = false;
	}

	/**
	 * deny, resource and wasResourceLocatedForProject are not written. Any reordering here must be
	 * mirrored in readExternal.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean( dirty );
		out.writeObject( elementSyncInfo );
		out.writeBoolean( virtual );
		out.writeBoolean( linkChild );
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public void setElementSyncInfo(ElementSyncInfo elementSyncInfo) {
		if( elementSyncInfo != null )
			log.info( "StatusData parameter constructor" + elementSyncInfo.toString() );
		this.elementSyncInfo = elementSyncInfo;
	}
	
	public ElementSyncInfo getElementSyncInfo() {
		return elementSyncInfo;
	}
	
	/**
	 * Unlike setElementSyncInfo, this logs nothing. Afterwards every status and allow* query
	 * behaves as for a fresh object.
	 */
	public void clearSyncInfo(){
		this.elementSyncInfo = null; 
	}
	
	public boolean isOverlap() {
		return isInStatus(ElementStatus.OVERLAP);
	}
	
	public boolean isUnderlap() {
		return isInStatus(ElementStatus.UNDERLAP);
	}
	
	public boolean isStale() {
		return isInStatus(ElementStatus.STALE);
	}
	
	public boolean isModified() {
		return isInStatus(ElementStatus.MODIFIED);
	}

	public boolean isMissing() {
		return isInStatus(ElementStatus.MISSING);
	}

	public boolean isBacked() {
		return isInStatus(ElementStatus.BACKED);
	}

	public boolean isExternal() {
		return isInStatus(ElementStatus.EXTERNAL);
	}
	
	public boolean isMember() {
		return isInStatus(ElementStatus.MEMBER);
	}
	
	public boolean isIgnored() {
		return isInStatus(ElementStatus.IGNORED);
	}
	
	public boolean hasAnyStatus() {
		if(elementSyncInfo != null && !elementSyncInfo.getStatuses().isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean isDirectory() {
		if(elementSyncInfo != null && elementSyncInfo.getDir()) {
			return true;
		}
		return false;
	}

	public boolean isTextFile() {
		// Both TEXT and PTEXT count as text, and the text check is what enables the diff actions.
		if(elementSyncInfo != null && (elementSyncInfo.getElementType() == ElementType.TEXT ||
				elementSyncInfo.getElementType() == ElementType.PTEXT)) {
			return true;
		}
		return false;
	}
	
	public boolean isLinkFile(){
		// True when any one of LINK, SLINK, ELINK or XLINKED is present.
		if(elementSyncInfo != null && (isInStatus(ElementStatus.LINK ) ||isInStatus(ElementStatus.SLINK ) ||
				isInStatus(ElementStatus.ELINK )||isInStatus(ElementStatus.XLINKED ))) {
			return true;
		}
		return false;
	}
	/**
	 * 
	 * @return true if the element is an ELINK and a directory
	 */
	public boolean isELinkDir(){
		if(elementSyncInfo != null && isInStatus(ElementStatus.ELINK ) &&elementSyncInfo.getDir() )
			return true;
		return false;
	}
	
	public boolean isBinaryFile() {
		if(elementSyncInfo != null && elementSyncInfo.getElementType() == ElementType.BINARY) {
			return true;
		}
		return false;
	}
	
	public boolean isNotExists() {
		return isInStatus(ElementStatus.NO_SUCH_ELEMENT);
	}

	/**
	 * Returns null only when there is no sync info, and an empty string when the info carries no
	 * id. For example, id 42 gives "42".
	 */
	public String getElementId() {
		if(elementSyncInfo == null) {
			return null;
		}
		Long id = elementSyncInfo.getId();
		return id == null ? "" : id.toString();
	}

	public String getRealVersion() {
		if(elementSyncInfo == null) {
			return null;
		}
		Version version = elementSyncInfo.getRealVersion();
		// Collapses a missing version and a version with no value into an empty string. null means
		// only that there is no sync info.
		return version == null ? "" : version.getValue() == null ? "" : version.getValue();
	}

	public String getNamedVersion() {
		if(elementSyncInfo == null) {
			return null;
		}
		Version version = elementSyncInfo.getNamedVersion();
		return version == null ? "" : version.getValue() == null ? "" : version.getValue();
	}
	
	/**
	 * Turns forward slashes into backslashes, for example "main/dev" becomes "main\dev". The null
	 * returned without sync info passes through unchanged.
	 */
	public String getVersionForURL() {
		String version = getNamedVersion();
		if( version != null )
			version = version.replace('/', '\\');
		return version;
	}
	
	/**
	 * Returns null with no sync info; otherwise needs a location. Drops a leading "\." or ".\" and
	 * turns backslashes into slashes, so ".\src\a.txt" becomes "src/a.txt".
	 */
	public String getElemPathForURL() {
		if(elementSyncInfo == null) {
			return null;
		}
		String elemPath = getElementSyncInfo().getLocation();
		String path = elemPath;
		if(elemPath.startsWith("\\.") || elemPath.startsWith(".\\")) {
			path = elemPath.substring(2);
		}
		path = path.replace('\\', '/');
		return path;
	}
	
	public boolean isKept() {
		return isInStatus(ElementStatus.KEPT);
	}
	
	public boolean isDefunct() {
		return isInStatus(ElementStatus.DEFUNCT);			
	}
	
	public boolean isStranded() {
		return isInStatus(ElementStatus.STRANDED);		
	}
	
	/**
	 * Every is* status check funnels through here. Missing sync info and an empty status set both
	 * answer false.
	 */
	public boolean isInStatus(ElementStatus elStatus) {
		if(elementSyncInfo != null && !elementSyncInfo.getStatuses().isEmpty()) {
			return elementSyncInfo.getStatuses().contains(elStatus);
		}
		return false;
	}
	
	public boolean isPromoteAllowed() {
		/**
		 * Kept or modified elements may be promoted unless they are in overlap.
		 */ 
		if(!isOverlap() && (isKept() || isModified())) {
			return true;
		}
		return false;
	}

	/**
	 * Same condition as allowAddToIgnore: external elements that are not yet ignored.
	 */
	public boolean allowAddToDepot() {
		if(isExternal() && !isIgnored()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Needs at least one status. For example, a modified text file that is not a member, external,
	 * stale or missing passes, while a directory never does.
	 */
	public boolean allowAnchor() {
		if(!isMember() && 
				!isExternal() &&
				!isDirectory() &&
				hasAnyStatus() && !isStale() &&
				!isNotExists()) {
			return true;
		}
		return false;
	}
	
	public boolean allowDefunct() {
		if(!isDefunct() &&
				!isExternal() &&
				hasAnyStatus() &&
				!isNotExists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The three diff predicates against backed, most recent and basis share this condition: some
	 * difference status plus text or link content.
	 */
	public boolean allowDiffBacked() {
		//differentness
		if(((isModified() || isKept() || isBacked() || isMember()) && 
				//content
				(isTextFile() || isLinkFile()))) {
			return true;
		}
		return false;
	}

	public boolean allowDiffMostRecent() {
		//differentness
		if(((isModified() || isKept() || isMember() || isBacked()) && 
				//content
				(isTextFile() || isLinkFile()))) {
			return true;
		}
		return false;
	}
	
	public boolean allowDiffBasis() {
		//differentness
		if(((isModified() || isKept() || isMember() || isBacked()) && 
				//content
				(isTextFile() || isLinkFile()))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike the other diffs, an external element passes whatever its type, and a missing text or
	 * link file also passes.
	 */
	public boolean allowDiffFileOnDisk() {
		//state validation
		if( (isExternal() || ((isModified() || isKept() || isMember() || isBacked() || isMissing() ) && 
				//content
				(isTextFile() || isLinkFile())))) {
			return true;
		}		
		return false;
	}
	
	public boolean allowKeep() {
		// Modified counts only for non-external elements, whereas an external element counts only
		// if it is a directory. For example, an external modified file is refused unless it is
		// also backed, kept or member.
		if((isModified() && !isExternal()) || isBacked() || isKept() || isMember() || (isExternal() && isDirectory())){
			return true;
		}

		return false;
	}

	public boolean allowAddToIgnore() {
		if(isExternal() && !isIgnored()) {
			return true;
		}
		return false;
	}

	public boolean allowRemoveIgnore() {
		if(isExternal() && isIgnored()) {
			return true;
		}
		return false;
	}
	
	public boolean allowPopulate() {
		if(!isExternal() && !isNotExists()){
			return true;
		}
		return false;
	}
	
	/**
	 * Same test as isPromoteAllowed.
	 */
	public boolean allowPromote() {
		/**
		 * Kept or modified elements may be promoted unless they are in overlap.
		 */ 
		if( !isOverlap() && ( isKept() || isModified() ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Needs keep or promote to be allowed, then refuses overlap and directories. For example, an
	 * external directory passes allowKeep but is refused here at the directory check.
	 */
	public boolean allowKeepAndPromote() {
		if(!allowKeep() && !allowPromote()) {
			return false;
		}
		if(isOverlap()) {
			return false;
		}
		if(isDirectory()) {
			return false;
		}
		return true;
	}
	
	public boolean allowRevertToBacked() {
		if(isMember() || isModified() || isMissing() || isDefunct()){
			return true;
		}
		return false;
	}

	/**
	 * Every test is negative, so an object without sync info returns true.
	 */
	public boolean allowRevertToMostRecent() {
		if( !isExternal() &&
			!isBacked() &&
			!isDirectory() && 
			!isLinkFile() &&
			!isNotExists() ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Emits one parenthesised display name per status, in the status collection's iteration order.
	 * It returns an empty string when there is no sync info or the set is empty.
	 */
	public String getDisplayStatus() {
		StringBuilder stringBuilder = new StringBuilder();
		ElementSyncInfo syncinfo = getElementSyncInfo();
		if(syncinfo == null) {
			return "";
		}
		for(ElementStatus status : syncinfo.getStatuses() ) {
			stringBuilder.append( "(" ).append( status.getDisplayStatusName() ).append( ")" );
		}

		return stringBuilder.toString();
	}

	/**
	 * Same format as getDisplayStatus but uses the statuses' internal names.
	 */
	public String getStatus() {
		StringBuilder stringBuilder = new StringBuilder();
		ElementSyncInfo syncinfo = getElementSyncInfo();
		if(syncinfo == null) {
			return "";
		}
		for(ElementStatus status : syncinfo.getStatuses() ) {
			stringBuilder.append( "(" ).append( status.getStatusName() ).append( ")" );
		}

		return stringBuilder.toString();
	}
	
	/**
	 * A local flag that copy carries over but externalization drops.
	 */
	public boolean isDeny() {
		return deny;
	}

	public void setDeny(boolean deny) {
		this.deny = deny;
	}

	public boolean isLinkChild() {
		return linkChild;
	}

	public void setLinkChild(boolean linkChild) {
		this.linkChild = linkChild;
	}

}
