package com.mivarex.ide.eclipse.data;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ISynchronizer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Holds the MivaRex status of one folder and its children. The data is stored as a single byte
 * blob in the workspace ISynchronizer under ResourcesManager.MIVAREX_RESOURCE_DATA, and instances
 * are cached in a static map keyed by folder resource.
 */
public class FolderStatusData {

	// [TODO] Rename to something less confusion? Better to make original class set all necessary folder info.


	private static Logger log = EclipsePlugin.getLogManager().getLogger(FolderStatusData.class.toString());
	
	private IResource resource = null;
	private StatusData statusData = null;
	/**
	 * Keyed by the located child resource, so adding the same child again replaces its earlier
	 * entry.
	 */
	private HashMap<IResource, StatusData> childStatusData = new HashMap<IResource, StatusData>();
	//In-memory cache of folder status data, keyed by folder resource.
	
	//TODO possible that this cache will get out of sync with actual stored data in some instances
	//consider the scenario of tagging a folder, then going to disk and chaning the info in the .workbench directory.
	//this data will not be reflected in this cache
	
	private static HashMap<IResource, FolderStatusData> folderStatusData = new HashMap<IResource, FolderStatusData>();
	
	//-- Constructors --//
	
	private FolderStatusData() {
		
	}
	
	public FolderStatusData(IResource theResource, StatusData theData)
	{
		resource = theResource;
		statusData = theData;
	}
	
	//-- Instance Methods --//
	
	/**
	 * Add status data for a child resource.
	 * @param theResource the resource for the child
	 * @param theStatusData the data for this object
	 */
	public void addChildStatusData(IResource theResource, StatusData theStatusData)
	{
		childStatusData.put(theResource, theStatusData);
	}
	
	/**
	 * Get the status data for a child resource.
	 * @param theResource the child resource
	 * @return the data stored for this child resource
	 */
	public StatusData getChildStatusData(IResource theResource)
	{
		return childStatusData.get(theResource);
	}
	
	/**
	 * Returns the raw sync info bytes stored by the workspace synchronizer for the given folder,
	 * or null if none are stored.
	 */
	private static byte[] getFolderStatusDataAsBytes(IResource currentFolder) {
		//	get the synchronizer
		ISynchronizer theSync = ResourcesPlugin.getWorkspace().getSynchronizer();
		byte[] theBytes;
		try {
			//	get the folder sync metadata
			theBytes = theSync.getSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, currentFolder);
			return theBytes;			
		} catch (CoreException e) {
			log.error(e.getMessage(), e);
			// The CoreException is rethrown unchecked, so public callers such as getFolder
			// propagate it instead of getting null.
			throw new IllegalStateException(e);
			
		}
	}
	/**
	 * Returns the first subscriber root that is a project and for which
	 * isPrefixOfWithIgnoredCase(parentPath, location) holds. Roots that are not projects are
	 * skipped, and null is returned when none match.
	 */
	private static IProject lookupProject(IPath parentPath)
	{
		IProject result = null;
		//	we need a project for the current path
	  	IResource[] projectArray = MivaRexTeamSubscriber.getInstance().roots();
	  	//	look for the project with needed data	
	  	for (IResource currentResource: projectArray) 
	  	{
	  		if (!(currentResource instanceof IProject))
	  			continue;
	  		
	  		IProject currentProject = (IProject)currentResource;
	  		IPath theLocation = currentProject.getLocation();
	  		if (ResourceUtilities.isPrefixOfWithIgnoredCase(parentPath, theLocation)) 
	  		{
	  			result = currentProject;
	  			break;
	  		}
	  	}
	  	return result;
	}
	
	/*
	 * This method takes in a FolderStatusData instance for a folder and the serialized sync info
	 * of that folder and its children.
	 * 
	 * The method deserializes the data, sets the folder's status data, locates the resources for the
	 * folder and child status data and registers the instance in the cache.
	 */
	private static void setFolderStatusData(FolderStatusData folderStatusData, byte[] childStatusData) {
		// Null bytes mean nothing is stored for the folder; the instance is left untouched and
		// this method does not cache it.
		if ((folderStatusData == null) || (childStatusData == null)) {
			return;
		}
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(childStatusData);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// The blob layout is an int count, the project location string, the folder StatusData,
			// then count-1 child StatusData objects.
			int statusDataCount = ois.readInt();
			IPath projectLocation = new Path((String) ois.readObject());
			// The project may be null when no root matches; it is passed on as is.
			IProject project = lookupProject(projectLocation);
			
			// Read first object.  It should be for the folder
			folderStatusData.statusData = (StatusData) ois.readObject();
			
			// Look up the workspace info for the project
			WorkspaceFullInfo theInfo  = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project, true);
			
			if (folderStatusData.statusData != null) {
				IResource currentResource = ResourcesManager.locateResourceForProject(folderStatusData.statusData, project, theInfo);
				
				folderStatusData.statusData.setResource(currentResource);
								
			}


			// Starts at 1 because the count includes the folder entry already read above.
			for (int i=1; i<statusDataCount; i++) {
				StatusData statusData = (StatusData) ois.readObject();
				
				IResource currentResource = ResourcesManager.locateResourceForProject(statusData, project, theInfo);
				// Children whose resource cannot be located are dropped, so writing this instance
				// back stores fewer children.
				if (currentResource != null) {
					statusData.setResource(currentResource);
					folderStatusData.addChildStatusData(currentResource, statusData);
				}
			}			
			FolderStatusData.folderStatusData.put(folderStatusData.resource, folderStatusData);
						
		} catch (IOException e) {
			// The partly read data is dropped, so the blob counts as nothing stored, as when no
			// bytes are stored.
			log.error(e.getMessage(), e);
			EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null)); //$NON-NLS-1$
			folderStatusData.statusData = null;
			folderStatusData.childStatusData.clear();
		} catch (ClassNotFoundException e) {
			log.error(e.getMessage(), e);
			// This should not happen at all...
			EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null)); //$NON-NLS-1$
			folderStatusData.statusData = null;
			folderStatusData.childStatusData.clear();
		}
	}

	/**
	 * get a byte array that represents folder state as maintained by the "synchronizer stuff"
	 * @param folderStatusData
	 * @return
	 */
	private static byte[] getFolderStatusData(FolderStatusData folderStatusData) {
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The count includes the folder itself, e.g. 2 children give 3. Readers loop from 1
			// and folderHasChildren tests for > 1.
			oos.writeInt(folderStatusData.childStatusData.size()+1);
			// The write order of count, location and folder data must match every reader of the
			// blob in this class.
			oos.writeObject(folderStatusData.resource.getProject().getLocation().toString());
			oos.writeObject(folderStatusData.statusData);
			if (!folderStatusData.childStatusData.isEmpty()) {
				// Children are written in HashMap order; readers rely only on the count, not the
				// order.
				for (IResource key: folderStatusData.childStatusData.keySet()) {
					oos.writeObject(folderStatusData.childStatusData.get(key));
				}
			}
			return baos.toByteArray();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null)); //$NON-NLS-1$
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null)); //$NON-NLS-1$
		}
		// Null is handed to ISynchronizer.setSyncInfo by the callers, which removes the stored
		// info for the folder.
		return null;   
	}
	
	//-- Public Static Methods --//
	
	/**
	 * 
	 * @param theResource
	 * @return
	 */
	public static FolderStatusData getFolder(IResource theResource)
	{
		// A cache hit never re-reads the synchronizer, so changes stored outside this class are
		// not seen.
		if (folderStatusData.containsKey(theResource)) {
			return folderStatusData.get(theResource);
		}

		byte[] existingData = getFolderStatusDataAsBytes(theResource);
		FolderStatusData result = new FolderStatusData();
		setFolderStatusData(result, existingData);
		// Set after deserializing so the folder StatusData read from the blob also gets this
		// resource.
		result.setResource(theResource);
		// Cached even when nothing was stored, so later calls return this empty instance.
		folderStatusData.put(result.resource, result);
		return result;
	}
	
	/**
	 * 
	 * @param theResource
	 * @return
	 */
	public static boolean folderHasChildren(IResource theResource){
		if ((theResource == null) || (theResource.getType() != IResource.FOLDER)) {
			return false;
		}
		if (folderStatusData.containsKey(theResource)) {
			return !folderStatusData.get(theResource).childStatusData.isEmpty();
		}
		
		byte[] childStatusData = getFolderStatusDataAsBytes(theResource);
		if (childStatusData == null){
			return false;
		}
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(childStatusData);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// Only the count is read, so no StatusData objects are deserialized.
			int statusDataCount = ois.readInt();
			// the count includes the folder itself, so if it is greater than 1
			// folder has children
			if(statusDataCount > 1) {
				return true;
			}			
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null)); //$NON-NLS-1$
		} 		
		return false;  		
	}
	
	/**
	 * 
	 * @param theResource
	 * @return
	 */
	public static StatusData getFolderStatusData(IResource theResource) { 
		// Only folders have status data here. A null resource fails on getType.
		if (theResource.getType() != IResource.FOLDER) {
			return null;
		}
		
		if (folderStatusData.containsKey(theResource)) {
			return folderStatusData.get(theResource).statusData;	}

		byte[] childStatusData = getFolderStatusDataAsBytes(theResource);
		if (childStatusData == null)	{
			return null;
		}
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(childStatusData);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// skip the count and the project location
			ois.readInt();
			ois.readObject();

			StatusData statusData = (StatusData) ois.readObject();
			//we actually also want to set the resource on this status data object
			if (statusData != null) 
				statusData.setResource(theResource);			
			return statusData;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null)); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			log.error(e.getMessage(), e);
			// This should not happen at all...
			EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null)); //$NON-NLS-1$
		} 
		
		return null;
	}
	
	/**
	 * Set the folder sync info using this instance of the FolderStatusData.
	 */
	public void setFolderSyncInfo()	{
		// Bytes are null if serializing failed.
		byte[] bytes = getFolderStatusData(this);

		try {
			//	get the synchronizer
			ISynchronizer theSync = ResourcesPlugin.getWorkspace().getSynchronizer();
			//	store the folder sync metadata
			theSync.setSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, resource, bytes);
		}
		catch (CoreException e) 
		{	
			// A CoreException whose message contains "does not exist" is ignored silently; any
			// other is logged.
			if (e.getMessage().indexOf("does not exist") == -1) //a fact of life that a sync partner does not exist
			{
				log.error(e.getMessage(), e);
				EclipsePlugin.getDefault().getLog().log((e).getStatus());
			}
		}
	}
	
	/**
	 * 
	 * @param theResource
	 * @param theStatusData
	 */
	public static void setFolderSyncInfo(IResource theResource, StatusData theStatusData) {
		if (theResource.getType() != IResource.FOLDER)
			return;

		// There are three paths. A cached instance is updated in place. With no stored bytes, a
		// new blob without children is written. With stored bytes, the children are re-read so
		// they survive the rewrite.
		byte[] result = null;
		if (folderStatusData.containsKey(theResource)) {
			FolderStatusData folderStatusData = FolderStatusData.folderStatusData.get(theResource);
			folderStatusData.statusData = theStatusData;
			result = getFolderStatusData(folderStatusData);
		}
		else {
			result = getFolderStatusDataAsBytes(theResource);
			if (result == null) {
				FolderStatusData folderStatusData = new FolderStatusData(theResource, theStatusData);
				result = getFolderStatusData(folderStatusData);
			}
			else {
				FolderStatusData folderStatusData = new FolderStatusData(theResource, theStatusData);
				// This also puts the new instance into the cache.
				setFolderStatusData(folderStatusData, result);
				// setFolderStatusData replaced statusData with the stored value, so the new value
				// is set back here.
				folderStatusData.statusData = theStatusData;
				folderStatusData.setResource(theResource);
				result = getFolderStatusData(folderStatusData);
			}
		}
		
		try {
			//	get the synchronizer
			ISynchronizer theSync = ResourcesPlugin.getWorkspace().getSynchronizer();
			//	store the folder sync metadata
			theSync.setSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, theResource, result);
		}
		catch (CoreException e) 
		{	
			if (e.getMessage().indexOf("does not exist") == -1) //a fact of life that a sync partner does not exist
			{
				log.error(e.getMessage(), e);
				EclipsePlugin.getDefault().getLog().log((e).getStatus());
			}
		}
	}
	
	/**
	 * Keeps the folder StatusData pointing at the same resource as this instance.
	 */
	protected void setResource(IResource resource) {
		this.resource = resource;
		if (this.statusData != null)
			this.statusData.setResource(resource);
		
	}

}
