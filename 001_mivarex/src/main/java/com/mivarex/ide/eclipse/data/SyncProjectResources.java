/*
 * Sorts the synchronize participant's sync entries for one project into categorized lists of
 * StatusData for the Synchronize view. The constructor first scans the participant's sync set and
 * fills the lists, then loads the project's workspace information from ResourcesManager. Each
 * accepted status goes into exactly one category list and also into allResourcesList. The getters
 * hand out the live lists, which stay null when the sync set was empty.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.common.data.WorkspaceInformation;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamParticipant;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.synchronize.SyncInfo;
import org.eclipse.team.core.synchronize.SyncInfoSet;

/**
 * For storing data required for the Synchronize View
 * like categorizing different MivaRex modes.
 * 
 */
public class SyncProjectResources {

    IProject project;

    /**
     * Created only when the sync set has at least one entry; otherwise each stays null.
     */
    private Vector externalList, modifiedList, overlapList, defaultList, missingList;
    
    private WorkspaceInformation workspaceInformation;
    
    private MivaRexTeamParticipant participant;
    private Vector allResourcesList;	//containing all lists - external, modified.
    
    /**
     * The participant must already hold its sync set, because the scan runs here and is not
     * repeated.
     */
    public SyncProjectResources( IProject project, MivaRexTeamParticipant participant ) {
        this.project = project;
        this.participant = participant;
        setVariousResources();
        setWorkspaceInformation();
    }

    private void setWorkspaceInformation() {
		ResourcesManager rManager = ResourcesManager.getInstance();
		workspaceInformation = rManager.getProjectProperties(project);
	}

	private void setVariousResources() {
    	
		
		SyncInfoSet infos = participant.getSyncInfoSet();
		// Returning early leaves every list null, which isSyncProjectResourcesEmpty treats as
		// empty.
		if(infos.size() <=0 ){
			return;
		}
		final ResourcesManager rManager = ResourcesManager.getInstance();
		
		externalList = new Vector();
		modifiedList = new Vector();
		overlapList = new Vector();
		defaultList = new Vector();		
		missingList = new Vector();
		allResourcesList = new Vector();
		
		Iterator iter = infos.iterator();
		
		while ( iter.hasNext()) {
			SyncInfo info = (SyncInfo)iter.next();
			IResource file = info.getLocal();
			
			
			// Entries from other projects are skipped by comparing project names, since the
			// participant's set can span several projects.
			if(file == null || !file.getProject().getName().equals(project.getName())) {
				continue;
			}
		
			if(Team.isIgnoredHint(file)){		
				continue;			
			}
			StatusData status = rManager.getResourceStatus(file);

			// Checks the real file system through the resource's location, not the workspace view
			// of the resource.
			File fileObj = new File(file.getLocation().toString());
			if(!fileObj.exists()){
				// For a file gone from disk with no cached status, the status is fetched again for
				// that single element from its parent directory.
				if(!status.hasAnyStatus() ){
					ElementProcess process = new ElementProcess();
					List sData = new ArrayList();
					process.statusElements( fileObj.getParent(),
				            ResourceUtilities.getElementListFile(new IResource[]{file}), 
				            statusDataClass == null 
				            ? (statusDataClass = classForName( "com.mivarex.ide.eclipse.data.StatusData" )) 
				            : statusDataClass,	            	            
				            sData );
					// Only the first returned entry is used; it is also stored in the project's
					// element table under the file's location string.
					if(!sData.isEmpty()){
						status = (StatusData)sData.get(0);
						//set into the project
						Hashtable hash = rManager.getProjectElements(file.getProject());
						hash.put(file.getLocation().toString(), status);
					}
				}
			}
						
			// A status with no mapped resource whose file is also absent is resolved against this
			// project from its own data, if it carries any status.
			if(status.getResource() == null){
				if(!file.exists() ){
					if(status.hasAnyStatus()){
						//If the resource is not mapped and the file doesn't physically exist, the MivaRex status is used to locate the resource
						status.locateResourceForProject( project );
					}
				}
			}
						
			// The branch order sets precedence: overlap, then missing, modified, member, external.
			// A status matching several flags lands only in the first.
			if(status.isOverlap()) {
		        overlapList.add(status);
				allResourcesList.add(status);
			} 
			else if(status.isMissing()){			
				missingList.add(status);
				allResourcesList.add(status);
			} 
			else if(status.isModified()) {
				// A modified entry that does not allow keep is dropped, not passed on to the later
				// branches.
				if(status.allowKeep()){
					modifiedList.add( status );
					allResourcesList.add(status);
				}
			}
			else if(status.isMember()) {
		        if(status.allowPromote()){
		        	defaultList.add(status);
		        	allResourcesList.add(status);
		        }
			}
		    else if(status.isExternal()) {
		    	if(status.allowAddToDepot()){
		    		externalList.add( status );
		    		allResourcesList.add(status);
		    	}
			}
		    
		    
		}
	}
    
    /**
	 * @return Returns true if this SyncProjectResources is empty
	 */
	public boolean isSyncProjectResourcesEmpty(){
		// A null list, left when the sync set was empty, counts as empty.
		if(allResourcesList == null || allResourcesList.isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * @return the list of all StatusData entries for the given workspace
	 */
	public Vector getAllResourcesList(){
		return allResourcesList;
	}
	/**
	 * @return Returns the collection of external resources.
	 */
	public Collection getExternalList(){
		return externalList;
	}
	
	/**
	 * @return Returns the collection of modified resources.
	 */
	public Collection getModifiedList() {
	    return modifiedList;
	}
	
	/**
	 * @return Returns the collection of overlapped resources.
	 */
	public Collection getOverlapList(){
		return overlapList;	    
	}

	/**
	 * @return the defaultList
	 */
	public Vector getDefaultList() {
		return defaultList;
	}
	
	/**
	 * Get the project
	 * @return the project
	 */
	public IProject getProject(){
		return project;
	}
	
	public WorkspaceInformation getWorkspaceInformation(){
    	return workspaceInformation;
    }
	
	public Collection getMissingList() {
		return missingList;
	}

	
	/**
	 * Looked up on first use in setVariousResources and then reused; a missing class surfaces as
	 * NoClassDefFoundError instead of a checked exception.
	 */
	static Class statusDataClass; 
	static Class classForName(String className){
	    try{
	        return Class.forName(className);
	    } catch (ClassNotFoundException t){
	        throw new NoClassDefFoundError(t.getMessage());
	    }
	}
}
