/*
 * Walks each workspace change delta and logs, for every resource it visits, the delta kind and its
 * flags, then a readable name for the flag value. resourceChanged builds an anonymous visitor and
 * hands it to the root delta, which calls visit for each resource depth-first. visit prunes
 * ignored resources and projects the team subscriber does not supervise, and passes the flags to
 * defineDeltaFlag for a second log line. Only the logger is shared, and no resource is changed.
 */
package com.mivarex.ide.eclipse.resource.listener;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;

/**
 * Workspace listener that only logs deltas for MivaRex-supervised projects; it never modifies
 * resources.
 */
public class MivarexResourceChangeListener implements IResourceChangeListener {
  private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
  public void resourceChanged(IResourceChangeEvent event)
  {
    // define a visitor
     IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
     // Returning false stops the walk below this resource; returning true lets the delta visit its
     // children next.
     public boolean visit(IResourceDelta delta) {
       IResource r = delta.getResource();
       int kind = delta.getKind();
       int flags = delta.getFlags();
       // Resources that Team reports as ignored are skipped with their whole subtree, so their
       // children are never logged.
       if ( Team.isIgnoredHint(r) ) {  // Do nothing
         return false; 
       }
       // The root delta's resource is the workspace root, not an IProject, so this check applies
       // one level down. An unsupervised project, or one whose supervision check throws
       // TeamException, drops every file beneath it.
       if ( r instanceof IProject ) {
         try {
           // if a Project is not Mivarex-supervised, ignore it
           if (!MivaRexTeamSubscriber.getInstance().isSupervised(r)) {
             return false;
           }
         } catch (TeamException e) {
           return false;
         }
       }
       // Kinds other than the six listed fall through the switch with nothing logged, but their
       // children are still visited.
       switch (kind) {
         case IResourceDelta.ADDED:
           log.info("r=["+r+"], added flag=["+flags+"]");
           defineDeltaFlag( flags );
           break;
          case IResourceDelta.REMOVED:
           log.info("r=["+r+"], removed flag=["+flags+"]");
           defineDeltaFlag( flags );
           break;
           
          case IResourceDelta.CHANGED:
            log.info("r=["+r+"], changed flag=["+flags+"]");
            defineDeltaFlag( flags );
            break;
            
            case IResourceDelta.MOVED_FROM:
              log.info("r=["+r+"], move from flag=["+flags+"]");
              defineDeltaFlag( flags );
              break;
              
            case IResourceDelta.MOVED_TO:
              log.info("r=["+r+"], move to flag=["+flags+"]");
              defineDeltaFlag( flags );
              break;

              case IResourceDelta.SYNC:
                log.info("r=["+r+"], sync flag=["+flags+"]");
                defineDeltaFlag( flags );
                break;
                
       }
       return true; // visit children too
     }
    };
    IResourceDelta rootDelta = event.getDelta();
    try {
      // accept drives the traversal; a CoreException thrown during it ends the walk and is
      // dropped.
      rootDelta.accept(visitor);
    } catch (CoreException e) {
      // ignored
    }
  }
  /**
   * Logs a readable description of a known resource delta flag.
   * @param flag the delta flag
   */
  private void defineDeltaFlag( int flag ) {
    // The whole flags value is matched against single constants, so a value with several bits set,
    // such as CONTENT together with MARKERS, hits no case and logs nothing.
    switch (flag) {
      case IResourceDelta.CONTENT:
        log.info("flag=["+flag+"] \n");
        break;
      case IResourceDelta.MARKERS:
        log.info("flag=["+flag+"]markes \n");
        break;
      case IResourceDelta.SYNC:
        log.info("flag=["+flag+"] sync\n");
        break;
      case IResourceDelta.ENCODING:
        log.info("flag=["+flag+"] encoding\n");
        break;
      case IResourceDelta.DESCRIPTION:
        log.info("flag=["+flag+"] description\n");
        break;
      case IResourceDelta.MOVED_FROM:
        log.info("flag=["+flag+"] moved from\n");
        break;
      case IResourceDelta.MOVED_TO:
        log.info("flag=["+flag+"] moved to\n");
        break;
      case IResourceDelta.COPIED_FROM:
        log.info("flag=["+flag+"] copied from\n");
        break;
      case IResourceDelta.OPEN:
        log.info("flag=["+flag+"] open\n");
        break;
      case IResourceDelta.TYPE:
        log.info("flag=["+flag+"] type\n");
        break;
      case IResourceDelta.REPLACED:
        log.info("flag=["+flag+"] replaced\n");
        break;
    } 

  }
}
