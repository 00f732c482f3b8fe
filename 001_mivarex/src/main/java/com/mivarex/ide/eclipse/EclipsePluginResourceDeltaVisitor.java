package com.mivarex.ide.eclipse;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.data.FolderStatusData;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;

/**
 * IResourceDeltaVisitor implementation for collecting changed IResources.
 * 
 */
public class EclipsePluginResourceDeltaVisitor implements IResourceDeltaVisitor {
   private static Logger log = EclipsePlugin.getLogManager().getLogger(EclipsePluginResourceDeltaVisitor.class.toString());

   /**
    * These are folders updated at full depth: added folders together with their parents, and the
    * parents of added files whose folder has no cached children.
    */
   final List<IResource> affectedResources;
   
   /**
    * These resources are updated alone: removed resources, parents of files added by a move, and
    * changed resources whose flags pass processChangedResources.
    */
   final List<IResource> changedResources;
   
   /**
    * Link targets found among changed resources go here. Duplicates are skipped using equals only,
    * and an entry may be null when no target was located.
    */
   final List<IResource> linkResources;
   
   /**
    * Added files whose parent folder already has cached children go here.
    */
   final List<IResource> newResources;
   
   public EclipsePluginResourceDeltaVisitor()
   {
      super();
      affectedResources = new ArrayList<IResource>();
      changedResources = new ArrayList<IResource>();
      linkResources = new ArrayList<IResource>();
      newResources = new ArrayList<IResource>();
   }
   
   /*
    * We may get notified of our output folder (e.g. bin), which we don't care
    * about. Checks whether the resource is the Java output folder or lies inside it.
    */
   private boolean resourceIsOutput(IResource res) {

	   // Any failure leaves the answer false, so the resource is treated as not output.
	   try {

		   IProject project = res.getProject();
		   IPath projectPath = project.getLocation();

		   // Ask Eclipse for the output location.
		   IJavaProject javaProject = JavaCore.create(project);
		   
		   // Get the project path and output path... 
		   IPath outputPath = null;
		   try {
			   // The output location is workspace-relative, for example /proj/bin. Dropping the
			   // first segment gives bin, and appending that to the project location gives, say,
			   // C:/ws/proj/bin. For a non-Java project this throws and outputPath stays null.
			   outputPath = javaProject.getOutputLocation();
			   outputPath = outputPath.removeFirstSegments(1);
			   outputPath = projectPath.append(outputPath);
		   }
		   catch (JavaModelException ex){
			   // Ignore the error.
		   }
		   
		   // When the output folder is the project itself, nothing counts as output. Otherwise
		   // every resource in the project would be skipped.
		   if (ResourceUtilities.equalsIgnoreCase(res.getProject().getLocation(), outputPath)) {
			   return false;
		   }
		   
		   //check if the resource passed in belongs or is the output folder
		   if ((ResourceUtilities.equalsIgnoreCase(res.getLocation(), outputPath) ||
			   ResourceUtilities.isPrefixOfWithIgnoredCase(outputPath, res.getLocation()) )) {
			      // Both the output folder and everything beneath it match, compared ignoring
			      // case.
			      return true;
		   }
	   }
	   catch(Exception ex) {
		   //log the exception
		   log.debug(ex.getMessage(), ex);
	   }
		//not an output folder
		return false;
   }
   
   /**
    * flags is compared as a whole. A delta with MARKERS together with CONTENT does not equal
    * MARKERS, so it is kept.
    */
   private void processChangedResources(int flags, IResource res, List<IResource> resources)
   {
      // Skip marker-only, sync-only and empty changes, and resources already queued.
      if (flags != IResourceDelta.MARKERS && 
          flags != IResourceDelta.NO_CHANGE &&
          flags != IResourceDelta.SYNC &&
          !checkIfCollectionContainsPath(resources, res))
      {
         StatusData status = ResourcesManager.getInstance().getResourceDataFromCache(res);
		 //only add it to the list if its not an external file
         if(status == null || !(status.isExternal())) {
            // External elements are kept out of the list, but the link check below still runs for
            // them.
            resources.add(res);
         }
         if((status != null) && (status.isLinkFile())) {
        	 IResource targetResource = getLinkTargetResource(res);
        	 if (targetResource != null && !linkResources.contains(targetResource)) {
        		linkResources.add(targetResource);
        	 }
         }         
      }
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse
    * .core.resources.IResourceDelta)
    */
   public boolean visit(IResourceDelta delta) throws CoreException {
      IResource res = delta.getResource();
      int kind = delta.getKind();
      int flags = delta.getFlags();
         
      // Returning false skips the whole subtree of an ignored resource.
      if (Team.isIgnoredHint(res)) {
    	  return false;
      }
      
      // IWorkspaceRoot, traverse children
      if (res instanceof IWorkspaceRoot) {
         return true;
      }
      
      //check if the project is supervised by MivaRex.
      else if(res instanceof IProject) {
         try {
            if (!MivaRexTeamSubscriber.getInstance().isSupervised(res)) {
               // Unsupervised projects, and projects whose check fails, are skipped with all their
               // contents.
               return false;
            }
         }
         catch(TeamException e) {
            return false;
         }
         
         // Do not process an added project with a description change
         if(kind == IResourceDelta.ADDED && (flags & IResourceDelta.DESCRIPTION) > 0 ) {
            // An added project whose delta also carries a description change is skipped along with
            // its children.
            return false;
         }

         // A project that was opened or closed: refresh its workspace information
         if(kind == IResourceDelta.CHANGED && (flags & IResourceDelta.OPEN) > 0) 
        	 try {
        		 // update the WorkspaceAccess Manager
        		 WorkspaceInfoManager.getInstance().updateWorkspaceInformation((IProject)res);
        	 }
        	 catch (Exception ex) {
        		 //show the error message
        		 log.debug(ex.getMessage(), ex);
        			MessageHandler.showErrorMessage(ex.getMessage());
        	 }
      }
      else {
         // Do not add output folders to the tree...
         if (resourceIsOutput(res)) {
            // Returning true rather than false means the children are still visited and each is
            // tested the same way.
            return true;
         }      
         switch(kind) {
            case IResourceDelta.ADDED:
               {
            	  // A linked folder whose location is a valid MivaRex workspace raises a warning,
            	  // and its contents are not visited.
            	  if(res.getType() == IResource.FOLDER && res.isLinked()) {
                     Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(res.getLocation().toOSString());
                     WorkspaceFullInfo wsfi = WorkspaceInformationOperations.getWorkspaceInformation(session, res.getLocation().toOSString(), true);
                     if (WorkspaceInformationOperations.isValid(wsfi)) {
                        MessageHandler.showWarningMessage(Messages.ADD_LINK_FOLDER_WARNING);
                        return false;	
                     }
            	  }
            	  // Only an exact MOVED_FROM flag with no other bits queues the file's parent as
            	  // changed.
            	  if (flags == IResourceDelta.MOVED_FROM && res.getType() == IResource.FILE) {
            		  if (!changedResources.contains(res.getParent())) {
            			  changedResources.add(res.getParent());
            		  }
            	  }
                  // For files: if the parent folder already has children in the cache,
                  // handle the file on its own; otherwise update the parent.
            	  if (res.getType() == IResource.FILE)
            	  {
            		  // A folder with cached children only needs this file's status. Otherwise the
            		  // parent is listed in full.
            		  if (FolderStatusData.folderHasChildren(res.getParent()))
            		  {
            			  newResources.add(res);
            		  }
            		  else
            		  {
            			  if (!checkIfCollectionContainsPath(affectedResources, res.getParent()))
            			  {
            				  affectedResources.add(res.getParent());
            			  }
            		  }
            	  }
            	  else
            	  {
                      // An added folder is queued together with its parent, unless its path is
                      // already present.
                      if (!checkIfCollectionContainsPath(affectedResources, res))
                      {
                         if (!checkIfCollectionContainsPath(affectedResources, res.getParent()))
                         {
                            affectedResources.add(res.getParent());
                         }
                         affectedResources.add(res);
                      }
            	  }
               }
               break;
            case IResourceDelta.REMOVED:
               {
                  // Removed resources are deduplicated with equals only, not by the
                  // case-insensitive path check.
                  if (!changedResources.contains(res)){
                     changedResources.add(res);
                  }
               }
               break;
            case IResourceDelta.CHANGED:
               {
                  processChangedResources(flags, res, changedResources);
               }
               break;
         }
      }
   
      return true;
   }
   
   /**
    * Matching is by equals first, then by location ignoring case, so /A/b.txt and /a/B.txt count
    * as the same resource.
    */
   private static boolean checkIfCollectionContainsPath(Collection<IResource> resources, IResource resource)
   {
      if (resources.contains(resource) == true)
      {
         return true;
      }
      for(IResource r: resources){
         // If paths are equal the comparison is case insensitive so 
         // return on the first match
         if (ResourceUtilities.equalsIgnoreCase(r.getLocation(), resource.getLocation()) == true){
            return true;
         }
      }
      
      return false;
   }
	   
   /**
    * Returns the target resource that a link points to or NULL if it could not be found
    * 
    * @param linkResource linkResource
    * @return returns target resource for a linked elements or NULL
    * if target resource is not found
    */
	public static IResource getLinkTargetResource(IResource linkResource) {
		
		   // Get the User/Workspace information.
		   WorkspaceFullInfo wsFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(linkResource.getProject(), false);
		    
		   if(wsFullInfo == null) {
			   return null;
		   }
		   
		   String wsPath = ""; 

		   String targetElementLocation = "";
		   //get workspace path and find folder/file in WS & use it to display
		   wsPath = wsFullInfo.getPath().getAbsolutePath();

		   StatusData status = ResourcesManager.getInstance().getResourceDataFromCache(linkResource);
		   	  
		   String targetLocation =  status.getElementSyncInfo().getTargetLocation();
		   if(targetLocation == null) {
			   return null;
		   }
		   if(targetLocation != null) {
			   // Only one leading prefix is stripped, so "./src/x" becomes "src/x" before it is
			   // joined to the workspace path.
			   if ( targetLocation.startsWith(".\\")) {
				   targetLocation = targetLocation.replaceFirst( "\\.\\\\", "" );
			        }
			        else if (targetLocation.startsWith("./")) {
			           targetLocation = targetLocation.replaceFirst( "\\.\\/", "" );

			        }
			        else if (targetLocation.startsWith("\\.\\")) {
			           targetLocation = targetLocation.replaceFirst( "\\\\\\.\\\\", "" );
			        }
			        else if (targetLocation.startsWith("/./")) {
			           targetLocation = targetLocation.replaceFirst( "\\/\\.\\/", "" );
			        }
		   }
		   
		   log.debug(" getLinkTargetResource .....");
		   log.info(" getLinkTargetResource .....");

		   
		        //construct the element path

			   targetElementLocation = wsPath + File.separator + targetLocation;

		   //find the resource in workspace
		   IResource targetElementResource = ResourcesManager.locateResourceInWorkspace(targetElementLocation,wsFullInfo,linkResource.getType()==IResource.FOLDER);
		   
         return targetElementResource;
		
	}
   
   /**
    * Prunes 'childResources' by removing any resources whose parent is found in
    * parentResources.
    * 
    * @param childResources  the resources to prune.
    * @param parentResources the parent resources.
    */
   private static void pruneResources(List<IResource> childResources, List<IResource> parentResources) {
      // The list is copied first because the original is cleared and refilled below.
      List<IResource> existingChildResources = new ArrayList<IResource>();
      existingChildResources.addAll(childResources);
      // Clear and add back ones whose parent is not in the parent list. 
      childResources.clear();
      // Only the direct parent is checked, so a grandchild of an affected folder is kept.
      for(IResource resource : existingChildResources) {
         // Keep only resources whose parent is not already queued.
         if (checkIfCollectionContainsPath(parentResources, resource.getParent()) == false){
            childResources.add(resource);
         }
      }
   }
   
   /**
    * Prunes the new and changed resources whose parents are already affected.
    */
   public void pruneResources() {
      // Both passes prune against affectedResources, which is itself never pruned.
      pruneResources(newResources, affectedResources);
      
      pruneResources(changedResources, affectedResources);
   }

   public List<IResource> getAffectedResources() {
      return affectedResources;
   }

   public List<IResource> getChangedResources() {
      return changedResources;
   }

   /**
    * @return returns list of the resources that contain a link
    */
   public List<IResource> getLinkResources() {
      return linkResources;
   }

   public List<IResource> getNewResources() {
      return newResources;
   }
}
