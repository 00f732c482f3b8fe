/*
 * Reacts to workspace post-change events by walking the event's delta with an
 * EclipsePluginResourceDeltaVisitor, pruning its lists, then scheduling asynchronous status
 * updates through ResourcesManager. Affected resources get a deep update whose finished job
 * re-enables the toolbar, new and changed resources get single-resource updates, and link targets
 * are first refreshed from disk and then updated deeply. Each list is handled on its own, and an
 * empty list schedules nothing.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.operations.ElementOperations;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * The MivaRex Resource Change Listener.
 * 
 */
public class EclipsePluginChangeListener implements IResourceChangeListener
{
   /**
    * Created when the class loads; if the plugin's log manager is not yet configured,
    * getLogManager hands back a fresh manager without properties.
    */
   private static Logger log = EclipsePlugin.getLogManager().getLogger(EclipsePluginChangeListener.class.toString());

   public EclipsePluginChangeListener()
   {
   }
   
   /**
    * Runs for each registered event; other event types return at once, so only POST_CHANGE deltas
    * are collected.
    */
   @SuppressWarnings("unused")
   public void resourceChanged(IResourceChangeEvent event)
   {
      // Only handle post-change events.
      if (event.getType() != IResourceChangeEvent.POST_CHANGE)
      {
         return;
      }
   
      IResourceDelta rootDelta = event.getDelta();
            
      EclipsePluginResourceDeltaVisitor visitor = new EclipsePluginResourceDeltaVisitor();
      
      // If the walk fails, the error is only logged at debug level and whatever the visitor
      // gathered before the failure is still processed below.
      try {
         rootDelta.accept(visitor);
      } catch (CoreException e) {
         //log the exception
         log.debug(e.getMessage(), e);
      }

      
      // Remove any nested resources from changed and/or new resource(s)
      visitor.pruneResources();
      
      // Get the affected resources...
      List<IResource> affectedResources = visitor.getAffectedResources();

      //check if there are referenced resources
      List<IResource> linkResources = visitor.getLinkResources();

      // Get the changed resources... 
      List<IResource> changedResources = visitor.getChangedResources();
      
      // Get the NEW resources...
      List<IResource> newResources = visitor.getNewResources();
      
      // Pruning has removed new and changed entries whose parent is here, so updating these at
      // ALL_FOLDER_LEVEL must also cover those children.
      if (affectedResources.size() > 0) {
         IResource[] affectedResourcesArray = affectedResources.toArray(new IResource[affectedResources.size()]);

         // Only this batch re-enables the MivaRex toolbar when its update job is done.
         JobChangeAdapter jobListener = new JobChangeAdapter() {
          public void done(IJobChangeEvent event) { 
        	  ElementOperations.enableMivaRexToolbar(true,null,null); 
          }
        };    	 
        // log the resources
        if (log.isDebugEnabled()) {
           log.debug("Running on affected resources:");
           for (IResource resource : affectedResourcesArray)
           {
              log.debug("Resource:"+resource);
           }
        }

        ResourcesManager.getInstance().updateResourcesStatusAsynchronously(affectedResourcesArray, Depth.ALL_FOLDER_LEVEL, jobListener);
     }
      
      // Update the new resources...
      if (newResources.size() > 0) {
         IResource[] affectedResourcesArray = newResources.toArray(new IResource[newResources.size()]);

         // log the resources
         if (log.isDebugEnabled()) {
            log.debug("Running on new resources:");
            for (IResource resource : affectedResourcesArray)
            {
               log.debug("Resource:"+resource);
            }
         }

         // Depth.ZERO updates only each listed resource, without its children.
         ResourcesManager.getInstance().updateResourcesStatusAsynchronously(affectedResourcesArray, Depth.ZERO);
      }
      
      // Update the changed resources...
      if (changedResources.size() > 0) {
         IResource[] affectedResourcesArray = changedResources.toArray(new IResource[changedResources.size()]);

         // log the resources
         if (log.isDebugEnabled()) {
            log.debug("Running on changed resources:");
            for (IResource resource : affectedResourcesArray)
            {
               log.debug("Resource:"+resource);
            }
         }

         // Removed resources were also put in the changed list by the visitor, so they are updated
         // here too.
         ResourcesManager.getInstance().updateResourcesStatusAsynchronously(affectedResourcesArray, Depth.ZERO);
      }

      // refresh LINKED resources
      if (linkResources.size() > 0) {
         // Each link target is refreshed from disk before its status update; a failed refresh is
         // ignored and the loop goes on with the next target.
         for (IResource r: linkResources) {
            try {
               r.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor() );
            }
            catch (Exception ex) {
               // Ignore errors
            }
         }

         IResource[] affectedResourcesArray = linkResources.toArray(new IResource[linkResources.size()]);
         // log the resources
         if (log.isDebugEnabled()) {
            log.debug("Running on linked resources:");
            for (IResource resource : affectedResourcesArray)
            {
               log.debug("Resource:"+resource);
             }
         }
         // Link targets may be folders, so they are updated at ALL_FOLDER_LEVEL like the affected
         // resources, but without a job listener.
         ResourcesManager.getInstance().updateResourcesStatusAsynchronously(affectedResourcesArray, Depth.ALL_FOLDER_LEVEL);
      }
   }
}
