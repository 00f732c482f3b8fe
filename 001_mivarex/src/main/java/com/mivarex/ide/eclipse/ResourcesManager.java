/*
 * Keeps version-control status for Eclipse resources in a single shared instance and refreshes
 * that status through MivaRexTeamSubscriber, then repaints the decorator icons. Stored status for
 * files and folders goes through FileStatusData and FolderStatusData. For any other resource it is
 * serialized into the workspace ISynchronizer under one partner key. Writes to the store and icon
 * repaints are first held in two in-memory batches, which are emptied once they pass 500 entries
 * or when a flush is called. Setting a status works out a dirty flag and carries changes to that
 * flag up through the parent containers. Statuses that match no project resource are kept in a map
 * keyed by absolute path, and known link entries map link-target paths to local paths. A job
 * listener records scheduled build and status-update jobs, so callers can ask whether any are
 * still pending.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.common.CacheManager;
import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.ide.eclipse.data.FileStatusData;
import com.mivarex.ide.eclipse.data.FolderStatusData;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamParticipant;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ISynchronizer;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.team.ui.synchronize.ISynchronizeParticipant;
import org.eclipse.team.ui.synchronize.ISynchronizeParticipantReference;

public class ResourcesManager
{
	private static Logger log = EclipsePlugin.getLogManager().getLogger(ResourcesManager.class.toString());

    /**
     * Partner key in the workspace ISynchronizer. Serialized StatusData for non-file, non-folder
     * resources is stored under it, and every synchronizer read, flush and clear in this class
     * uses it.
     */
    public final static QualifiedName MIVAREX_RESOURCE_DATA = new QualifiedName("com.mivarex.ide.eclipse", "ResourceData");

    /**
     * Taken from the workspace when the instance is built and used by setSyncInfo for its writes.
     * Other methods fetch the synchronizer from ResourcesPlugin each time.
     */
    ISynchronizer synchronizer;

    /**
     * Created eagerly when the class loads, so the job-change listener is registered as soon as
     * the class is first touched.
     */
    private static ResourcesManager resourcesManager = new ResourcesManager();

    /**
     * Prefixes are tested against the lowercased job name with startsWith, so a job named
     * "Building workspace" or "Refresh X" matches. Because the job name is lowercased before the
     * test, a prefix only matches if it has no uppercase letters.
     */
    public static final String WORKSPACE_BUILD_JOB_NAME = "building workspace";
    public static final String PROJECT_BUILD_JOB_NAME = "build project";
    public static final String PROJECT_CLEARING_JOB_NAME = "cleaning selected projects";
    public static final String CLEARING_RESULT_JOB_NAME = "clear results";
    public static final String REFRESH_JOB_NAME = "refresh";

    /**
     * Jobs that have been scheduled but are not yet done and whose names match one of the five
     * prefixes above. The listener adds and removes them from job-manager threads, and
     * buildJobsExist reads the size. Vector synchronizes each call.
     */
    private final Vector<Job> buildJobs = new Vector<Job>();
    /**
     * Scheduled status-update jobs, found by the Messages.UPDATING_STATUSES name prefix, which
     * AsyncResourceStatusJob names also carry. updateJobsExceeded counts them.
     */
    private final Vector<Job> updateJobs = new Vector<Job>();
    private final ReentrantLock updateJobsCounterLock = new ReentrantLock();
    /**
     * Suffix for the names of update jobs. It is only changed under updateJobsCounterLock and
     * cycles 1..999 then 0: when it is at 999, adding 1 gives 1000, and 1000 % 1000 gives 0.
     */
    private int updateJobsCounter = 0;
    /**
     * Shared limit for the icon-repaint batch, for the pending sync-info batch, and for the
     * logging interval in setSyncInfo.
     */
    private final int cacheThreshold = 500;
    private int setSyncInfoCounter = 0;
    /**
     * Resources waiting for a decorator repaint. It is guarded by the instance monitor. Because it
     * is a set, the same resource queued twice is repainted once.
     */
    private HashSet<Object> resourceCache = new HashSet<Object>();
    /**
     * Statuses queued for setSyncInfo but not yet written, guarded by the instance monitor.
     * getResourceDataFromCache does not read this map, so updateDirty looks here first to see a
     * parent's newest, still unwritten status.
     */
    private HashMap<IResource, StatusData> resourceSyncInfoCache = new HashMap<IResource, StatusData>();
    /**
     * Records one link entry. key is the workspace path joined with the link's target location,
     * and location is the workspace path joined with the element's own location. For workspace
     * "/ws", target "lib" and location "src/lib", this gives key "/ws/lib" and location
     * "/ws/src/lib". searchElinks rewrites paths that begin with key so that they begin with
     * location.
     */
    private class ElinkDetails {
        String key;
        String location;
        String wspacePath;
        public ElinkDetails(WorkspaceFullInfo wsi, StatusData statusData) {
            this.wspacePath = wsi.getPath().getPath();
            IPath newPath  = new Path(wspacePath);
            this.key = newPath.append(statusData.getElementSyncInfo().getTargetLocation()).toString();
            this.location = newPath.append(statusData.getElementSyncInfo().getLocation()).toString();
        }
        public String getKey() {
            return key;
        }
        public String getLocation() {
            return location;
        }
        /**
         * Used in the log line written when addELink stores a new entry.
         */
        public String toString() {
            return getKey() + ":" + wspacePath + ":" + getLocation();
        }
    }
    
    public interface ResourceStatusNotificationCallback {
    	public void received( StatusData status, IResource resource );
    } 

    /**
     * Link entries keyed by ElinkDetails.key. Writes and snapshots happen under elinkLock.
     * addELink keeps only the first entry for each key.
     */
    private HashMap<String, ElinkDetails> knownElinks = new HashMap<String, ElinkDetails>();

    /**
     * Private, so the only instance is the static one. The listener is registered with the global
     * job manager, so it sees jobs from every plugin, not only jobs this class schedules.
     */
    private ResourcesManager()
    {
        synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();

        WorkspaceJob.getJobManager().addJobChangeListener(new IJobChangeListener() {
            public void aboutToRun(IJobChangeEvent event) {
            }

            // Drops a finished job from the list that tracked it. A job whose name matches but
            // which was never recorded as scheduled is left alone by the contains checks.
            public void done(IJobChangeEvent event) {
                Job j = event.getJob();
                if ((j.getName().toLowerCase().startsWith(ResourcesManager.WORKSPACE_BUILD_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.PROJECT_BUILD_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.PROJECT_CLEARING_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.CLEARING_RESULT_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.REFRESH_JOB_NAME))
                        && buildJobs.contains(event.getJob())) {
                    buildJobs.remove(event.getJob());
                }

                if (j.getName().toLowerCase().startsWith(Messages.UPDATING_STATUSES) && updateJobs.contains(event.getJob())) {
                    updateJobs.remove(event.getJob());
                }
            }

            public void awake(IJobChangeEvent event) {
            }

            public void running(IJobChangeEvent event) {
            }

            // Records a job when it is scheduled. The contains checks keep a job from being listed
            // twice if it is scheduled again before it finishes.
            public void scheduled(IJobChangeEvent event) {
                Job j = event.getJob();
                if ((j.getName().toLowerCase().startsWith(ResourcesManager.WORKSPACE_BUILD_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.PROJECT_BUILD_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.PROJECT_CLEARING_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.CLEARING_RESULT_JOB_NAME)
                        || j.getName().toLowerCase().startsWith(ResourcesManager.REFRESH_JOB_NAME))
                        && !buildJobs.contains(event.getJob())) {
                    buildJobs.add(event.getJob());
                }

                if (j.getName().toLowerCase().startsWith(Messages.UPDATING_STATUSES) && !updateJobs.contains(event.getJob())) {
                    updateJobs.add(event.getJob());
                }
            }

            public void sleeping(IJobChangeEvent event) {
            }
        });

    }

    public static ResourcesManager getInstance()
    {
        return resourcesManager;
    }
    
    /**
     * Reads the cache only. On a miss it returns an empty StatusData(null) instead of null, so
     * callers can always dereference the result.
     */
    public StatusData getResourceStatus( final IResource element )
    {
    	return getResourceStatus(element, true);
    }

    /**
     * Returns an empty StatusData(null) for a null element, for an element with no project (the
     * workspace root), or for one with no local file-system location. A cached status is returned
     * as is. On a miss with useCacheOnly false, the parent container is refreshed at depth ONE and
     * the cache is read again. A project is not refreshed, so a missing project status comes back
     * empty.
     */
    public StatusData getResourceStatus( final IResource element, boolean useCacheOnly )
    {
        if (element == null)
        {
            return new StatusData(null);
        }

        IProject project = element.getProject();
        if (project == null || element.getLocation() == null)
        {
            return new StatusData(null);
        }

        StatusData resourceData = getResourceDataFromCache(element);
        if (resourceData != null)
        {
            return resourceData;
        }
        
        if( useCacheOnly )
        {
        	return new StatusData(null);        	
        }
        
        /*
         * Updates the entire parent container to obtain the status of this element.
         */
        
        if( element.getType() != IResource.PROJECT )
        {
        	IContainer parent = element.getParent();
        	// Runs synchronously through updateResourcesStatus, which calls the subscriber's
        	// refreshLocations. So a call with useCacheOnly false carries the same non-UI-thread
        	// rule as that method.
        	updateResourcesStatus(new IResource[] { parent }, new NullProgressMonitor(), Depth.ONE );
        }

        // Calls the cache-only overload, so at most one refresh happens. If the refresh stored
        // nothing for the element, an empty StatusData is returned.
        return getResourceStatus( element);
    }

    /**
     * Extracts the resource object from the elements of the various views.
     */
    public IResource getResourceObject(Object obj)
    {
        // The known view element types are tried first. The fallback needs a non-null obj, because
        // it calls obj.getClass().
        IResource resource = null;

        if (obj instanceof IResource)
        {
            resource = (IResource) obj;
        }
        else
        {
            if (obj instanceof ISynchronizeModelElement)
            {
                resource = ((ISynchronizeModelElement) obj).getResource();
            }
            else if (obj instanceof IJavaProject)
            {
                resource = ((IJavaProject) obj).getProject();
            }
            else if (obj instanceof StatusData)
            {
                resource = ((StatusData) obj).getResource();
            }
            else if (obj instanceof ICompilationUnit)
            {
                resource = ((ICompilationUnit) obj).getResource();
            }
            else if (obj instanceof IPackageFragmentRoot)
            {
                resource = ((IPackageFragmentRoot) obj).getResource();
            }
            else if (obj instanceof IPackageFragment)
            {
                resource = ((IPackageFragment) obj).getResource();
            }
            else if (obj instanceof IPackageFragment)
            {
                resource = ((IPackageFragment) obj).getResource();
            }

        }
        if (resource == null)
        {
            Class clazz = obj.getClass();
            if (clazz != null)
            {
                try
                {
                    // getMethod finds only public no-argument getResource methods, inherited ones
                    // included. Any reflection failure is swallowed, and a return value that is
                    // not an IResource is ignored, leaving the result null.
                    Method m = clazz.getMethod("getResource", (Class<?>[]) null);
                    Object returnVal = m.invoke(obj, (Object[]) null);
                    if (returnVal instanceof IResource)
                    {
                        resource = (IResource) returnVal;
                    }
                }
                catch (Exception e)
                {
                    // ignore since in most cases there is no getResource method
                }
            }
        }

        return resource;
    }

    public void clearAllResourcesStatusCache()
    {
    	// The local path map is cleared under its own lock before the synchronizer partner is
    	// reset. Statuses still pending in resourceSyncInfoCache are not dropped here and are
    	// written by a later flush.
    	localStatusLock.lock();
    	try
        {
            localStatusData.clear();
        }
        finally
        {
        	localStatusLock.unlock();
        }
    	
        // Removing the partner discards all sync info stored under MIVAREX_RESOURCE_DATA. It is
        // added back at once because the synchronizer rejects setSyncInfo for a partner that is
        // not registered.
        ISynchronizer synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();
        synchronizer.remove(MIVAREX_RESOURCE_DATA);
        synchronizer.add(MIVAREX_RESOURCE_DATA);
    }

    /**
     * Removes the workspace information kept for the project's location, then flushes every status
     * stored under the partner for the whole project tree. A null project does nothing.
     */
    public void clearProject(IProject project, boolean removeProjectInfo)
    {
        if (project == null ) {
            return;
        }

        WorkspaceInfoManager.getInstance().removeWorkspaceInformation(project.getLocation(), removeProjectInfo);
        removeAllElementsForProjectCache(project);
    }

    // clears statuses cached for resource(s).
    public void removeElementFromCache(IResource element)
    {
        if (element == null)
        {
            return;
        }

        ISynchronizer synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();
        try
        {

            byte [] syncInfo = synchronizer.getSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA,element);
            if (syncInfo != null)
            {
                synchronizer.setSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, element, null);
            }
        }
        catch (CoreException e)
        {
            throw new IllegalStateException(e);
        }

    }

	/**
	 * depth is an IResource.DEPTH_* value. The visitor runs only on resources that have data under
	 * the partner. It collects those with no file extension, mostly containers. After the flush,
	 * these are refreshed synchronously at ALL_FOLDER_LEVEL, so fresh status is fetched in the
	 * calling thread.
	 */
	public void removeElementFromCache(IResource element, int depth)
    {
        try
        {
            ISynchronizer synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();

            final List<IResource> resources= new ArrayList<IResource>();

            IResourceVisitor visitor = new IResourceVisitor()
            {
                public boolean visit(IResource resource) throws CoreException
                {
                    String fileExtension = resource.getFileExtension();
                    // Both a null extension and an empty one count as having no extension.
                    if (fileExtension == null || StringUtils.isEmpty(fileExtension))
                    {
                        resources.add(resource);
                    }
                    return true;
                }

            };
            // The visit has to come before flushSyncInfo. After the flush no partner data remains,
            // and the visitor would find nothing to collect.
            synchronizer.accept(ResourcesManager.MIVAREX_RESOURCE_DATA, element, visitor, depth);
            synchronizer.flushSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, element, depth);
           
            updateResourcesStatus(resources.toArray(new IResource[resources.size()]), new NullProgressMonitor(),Depth.ALL_FOLDER_LEVEL);
            
           

        }
        catch (CoreException e)
        {
            throw new IllegalStateException(e);

        }

    }

    /**
     * Removes partner data for the project and everything under it. Workspace information and the
     * local path map are left untouched.
     */
    private void removeAllElementsForProjectCache(IProject project)
    {
        try
        {
            ISynchronizer synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();

            synchronizer.flushSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, project, IResource.DEPTH_INFINITE);

        }
        catch (CoreException e)
        {
            throw new IllegalStateException(e);

        }

    }

    //
    // reloading, updating, refreshing, etc

    public void updateResourcesStatusAsynchronously(IResource[] resources, final Depth depth)
    {
    	updateResourcesStatusAsynchronously(resources, depth, null);
    }

    /**
     * The counter update and the job's name share one lock, so two concurrent callers cannot get
     * the same suffix. The name starts with Messages.UPDATING_STATUSES, which is how the job
     * listener puts it into updateJobs. The optional listener is attached before schedule() so it
     * receives every event.
     */
    public void updateResourcesStatusAsynchronously(IResource[] resources, final Depth depth, JobChangeAdapter jobListener)
    {
        updateJobsCounterLock.lock();
        updateJobsCounter += 1;
        updateJobsCounter %= 1000;
        String jobName = Messages.UPDATING_STATUSES + " " + updateJobsCounter;

        AsyncResourceStatusJob job = new AsyncResourceStatusJob(jobName, resources, depth);

        updateJobsCounterLock.unlock();

        if (jobListener != null) {
        	job.addJobChangeListener(jobListener);
        }
        
        job.schedule();

    }

    /**
     * This method should be called from non-ui thread, because it calls MivaRexTeamSubscriber.getInstance().refreshLocations()
     */
     public void updateResourcesStatus(IResource[] resources, IProgressMonitor monitor, Depth depth)
     {    	
    	 updateResourcesStatus(resources, null, monitor, depth);
     }
     
    /**
     * The subscriber is first told which projects the resources belong to, then refreshes the
     * given resources and locations, then the decorators repaint. A TeamException is printed, and
     * the repaint is skipped because it comes after the call that threw.
     */
    public void updateResourcesStatus(IResource[] resources, String[] locations, IProgressMonitor monitor, Depth depth)
    {
        try
        {
            EclipsePlugin.logInfo("Refreshing... started");
    		MivaRexTeamSubscriber.getInstance().setSelectedProjects( getSelectedProjects(resources) );
            MivaRexTeamSubscriber.getInstance().refreshLocations(resources,locations, depth.getValue(), monitor);
            refreshDecoratorIcons(resources);
            EclipsePlugin.logInfo("Refreshing... completed");
        }
        catch (TeamException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Same order as the overload above, but it uses the subscriber's refresh with a progress flag
     * and takes no location list.
     */
    public void updateResourcesStatus(final IResource[] resources, final IProgressMonitor monitor, final Depth depth, final boolean showProgress)
    {
        try
        {           
            MivaRexTeamSubscriber.getInstance().setSelectedProjects( getSelectedProjects(resources) );
            MivaRexTeamSubscriber.getInstance().refresh(resources, depth.getValue(), monitor ,showProgress);
            refreshDecoratorIcons(resources);
        }
        catch (TeamException e)
        {
            e.printStackTrace();
        }



    }

    /**
     * Repaints right away. If no decorator instance is available, nothing happens.
     */
    public void refreshDecoratorIcons(Object resources[])
    {
        MivaRexElementDecorator aDecorator = MivaRexElementDecorator.getMivaRexElementDecorator();
        if (aDecorator != null)
        {
            aDecorator.refresh(resources);
        }
    }

    /**
     * Batches repaints. When the pending count plus the incoming count goes above 500, the
     * incoming resources are added and the whole batch is repainted and cleared. Otherwise they
     * are only queued. Example: 499 pending plus 2 incoming is 501, so up to 501 resources are
     * repainted. 498 plus 2 is 500, so they are only queued.
     */
    private void refreshDecoratorIconCache(Object[] resources)
    {
        synchronized (this)
        {
           if (resourceCache.size() + resources.length > cacheThreshold) {
        	   
               for (Object resource: resources) {
                   resourceCache.add(resource);
               }
            	
        	   refreshDecoratorIcons(resourceCache.toArray(new Object[resourceCache.size()]));
               resourceCache.clear();
           }else{
               for (Object resource: resources) {
                    resourceCache.add(resource);
                }
           }
        }
    }

    /**
     * Repaints whatever is still queued. Without a flush, the last resources queued by
     * setStatusData wait until a later call crosses the threshold.
     */
    public void flushDecoratorIconCache()
    {
        synchronized (this)
        {
        	refreshDecoratorIcons(resourceCache.toArray(new Object[resourceCache.size()]));
            resourceCache.clear();
        }
    }

    /**
     * Asks the decorator to repaint everything. Any exception is logged at debug level and not
     * rethrown.
     */
    public void refreshAllDecoratorIcons()
    {
        ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();

        try
        {
            MivaRexElementDecorator aDecorator = MivaRexElementDecorator.getMivaRexElementDecorator();
            if (aDecorator != null){
                aDecorator.refreshAll();
            }
        }
        catch (Exception e)
        {
        	log.debug( e.getMessage(), e );
        }

    }

    public void refreshProjectTree(IProject project)
    {
        refreshProjectTree(project, new NullProgressMonitor());
    }

    /**
     * Brings the Eclipse resource tree of the whole project in line with the file system. It does
     * not touch the status store. A CoreException is only printed.
     */
    public void refreshProjectTree(IProject project, IProgressMonitor monitor)
    {
        try
        {
            project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * A project is kept when its repository provider matches the given provider id. Collecting
     * into a HashSet means the returned array order is not the workspace order.
     */
    public static IProject[] getAllProjectsUnderMivaRex()
    {
        HashSet<IProject> mivarexProjects = new HashSet<IProject>();
        IWorkspace root = ResourcesPlugin.getWorkspace();
        IResource[] projects = root.getRoot().getProjects();

        for (int i = 0; i < projects.length; i++)
        {
            IProject project = (IProject) projects[i];

            RepositoryProvider provider = RepositoryProvider.getProvider(project, "com.mivarex.ide.eclipse.MivaRexProvider");
            if (provider != null)
            {
                mivarexProjects.add(project);
            }

        }

        return mivarexProjects.toArray(new IProject[mivarexProjects.size()]);
    }

    /**
     * Order of work: each project's workspace info and stored statuses are cleared first, then all
     * decorators repaint, then the project's views are cleared, and the subscriber is told last. A
     * null or empty array does nothing.
     */
    public void disableProjects(IProject[] projects, IProgressMonitor monitor, boolean removeProjectInfo)
    {

        if (projects == null || projects.length == 0)
        {
            return;
        }

        for (IProject project : projects)
        {
            clearProject(project, removeProjectInfo);
            EclipsePlugin.logInfo("ResourcesManager..disableProjects...project locations..."+project.getLocation());
        }

        refreshAllDecoratorIcons();

        for (IProject project : projects)
        {
            EclipsePlugin.clearViews(project);
        }

        MivaRexTeamSubscriber.getInstance().notifyProjectsDisabled(projects, 0, monitor);

    }

    public boolean isMivaRexProject(IProject project)
    {
        RepositoryProvider provider = RepositoryProvider.getProvider(project, "com.mivarex.ide.eclipse.MivaRexProvider");
        if (provider == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns true on the first root whose full workspace path is a case-insensitive prefix of the
     * resource's full path, as tested by ResourceUtilities.
     */
    public boolean isDescendantOfRoot(IResource resource, IResource[] roots)
    {
        for (int i = 0; i < roots.length; i++)
        {
            IResource root = roots[i];
            if (ResourceUtilities.isPrefixOfWithIgnoredCase(root.getFullPath(), resource.getFullPath()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the root's local location string with path exactly, case and separators included.
     * Every root must have a local location, because getLocation() is dereferenced. Returns null
     * when nothing matches.
     */
    public IResource getSubscribedRootFromPath(String path, IResource[] roots)
    {
        for (int i = 0; i < roots.length; i++)
        {
            IResource root = roots[i];

            String rootPath = root.getLocation().toString();

            if (rootPath.equals(path))
            {
                return root;
            }
        }
        return null;
    }

    /**
     * Resets every registered MivaRexTeamParticipant. A participant reference that fails to load
     * is skipped, so the others are still reset.
     */
    public void clearSyncView()
    {
        ISynchronizeParticipantReference[] participantRefs = TeamUI.getSynchronizeManager().getSynchronizeParticipants();

        for (int i = 0; i < participantRefs.length; i++)
        {
            ISynchronizeParticipantReference reference = participantRefs[i];
            ISynchronizeParticipant syncParticipant;
            try
            {
                syncParticipant = reference.getParticipant();
            }
            catch (TeamException e)
            {
                continue;
            }

            if (syncParticipant != null && syncParticipant instanceof MivaRexTeamParticipant)
            {
                MivaRexTeamParticipant accParticipant = (MivaRexTeamParticipant) syncParticipant;
                accParticipant.reset();
            }

        }

    }
    
    /**
     * The static lock only covers starting the thread. The loading itself runs unlocked on a
     * daemon thread, which does not keep the JVM alive. A server connection failure shows one
     * error and stops the loop, while a project outside any workspace is skipped. In either case
     * decorators are repainted and all caches are cleared at the end.
     */
    public static synchronized void loadProjectsInBackground( final IProject projects[])
    {
        Thread loader = new Thread()
        {
            public void run()
            {
                ResourcesManager manager = ResourcesManager.getInstance();
                
        		MivaRexTeamSubscriber.getInstance().setSelectedProjects( projects );

                for (IProject project : projects)
                {
                    if (RepositoryProvider.isShared(project))
                    {
                        try
                        {
                            WorkspaceInfoManager.getInstance().getWorkspaceInfo(project, false);
                        }
                        catch (ServerConnectionFailedException e)
                        {
                            MessageHandler.showErrorMessage(e.getMessage());
                            break;
                        }
                        catch (NotInWorkspaceException e)
                        {

                        }
                    }
                    
                }
                manager.refreshAllDecoratorIcons();
                CacheManager.getInstance().clearAllCaches();
            }
        };

        loader.setDaemon(true);
        loader.start();
    }

    /**
     * A project is accessible only when workspace information exists and
     * WorkspaceInformationOperations accepts it as valid.
     */
    public boolean isProjectAccessible(IProject project)
    {
        WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project, true);
        if (wsInfo == null)
        {
            return false;
        }
        if (!WorkspaceInformationOperations.isValid(wsInfo))
        {
            return false;
        }
        return true;
    }

    /**
     * Disabled means a null project, a project with no local location, or one for which no
     * workspace information is found. It does not check whether the information is valid, unlike
     * isProjectAccessible.
     */
    public boolean isDisabled(IProject project)
    {
        if (project == null || project.getLocation() == null)
        {
            return true;
        }
        
        WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project, true);

        if (wsInfo == null )
        {
            return true; 
        }
        
        return false;

    }

    /**
     * The previous stored status is read first, so updateDirty can tell whether the dirty flag
     * changed. The new status is queued, not written. A change to the dirty flag is carried up to
     * the parents. The resource and any parents that changed are queued for repaint. Example: a
     * clean file becomes modified, so it turns dirty, and its folder, the folder's parent and so
     * on up to the project are marked dirty while their flags change.
     */
    public void setStatusData(IResource resource, StatusData statusData)
    {        
        if (resource == null) {
            return;
        }

        if (resource.getProject() == null) {
        	return;
        }

        StatusData prevCachedData = getResourceDataFromCache(resource);

        // statusData must not be null. A status already marked dirty stays dirty, because
        // isOutgoing includes isDirty.
        boolean outgoing = isOutgoing(statusData);
        statusData.setDirty(outgoing);

        if (!outgoing) {
            // A container that is not outgoing itself is dirty only when one of its direct members
            // has a dirty stored status. A file that is not outgoing ends up clean.
            if (resource instanceof IContainer) {
                boolean flag = hasDirtyDescendants((IContainer)resource);
                statusData.setDirty(flag);
            }
        }
        setSyncInfoCache(resource, statusData);
        
        HashSet<IResource> refreshResources = new HashSet<IResource>();

        refreshResources.add(resource);
        boolean wasDirty = (prevCachedData == null) ? false : prevCachedData.isDirty();
        updateDirty(statusData, wasDirty, refreshResources);
        refreshDecoratorIconCache(refreshResources.toArray(new IResource[refreshResources.size()]));
        
        
    }

    /**
     * When more than 500 statuses are pending, all of them plus the new one are written directly
     * and the map is cleared. Otherwise the new one is only queued. Example: at 500 entries the
     * put makes 501. The next call writes those 501 and the new status, 502 writes in all. A later
     * status for the same resource replaces the queued one.
     */
    private void setSyncInfoCache(IResource resource, StatusData statusData) {

    	 synchronized (this) {
         	if ( resourceSyncInfoCache.size() > cacheThreshold){
         		for ( IResource nextResource: resourceSyncInfoCache.keySet()){
         			setSyncInfo(nextResource, resourceSyncInfoCache.get(nextResource));
         		}
         		setSyncInfo(resource, statusData);
     			resourceSyncInfoCache.clear();
         	}else{
         		resourceSyncInfoCache.put(resource, statusData);
         	}
           
         }
	}
    
    /**
     * Writes every pending status and empties the map. Each pending entry must have non-null
     * ElementSyncInfo. The sync views are reset once for each pending entry that is BACKED or
     * IGNORED. updateDirty calls this at each level it climbs, so any change to a dirty flag
     * pushes the whole batch to the store.
     */
    public void flushSyncInfoCache(){
    	 synchronized (this) {
    		 for ( IResource nextResource: resourceSyncInfoCache.keySet()){
    			 StatusData rs=resourceSyncInfoCache.get(nextResource);
    			 if(rs.getElementSyncInfo().getStatuses().contains(ElementStatus.BACKED)||rs.getElementSyncInfo().getStatuses().contains(ElementStatus.IGNORED)){				
    				 clearSyncView();
    				
    			 }
    			 setSyncInfo(nextResource, resourceSyncInfoCache.get(nextResource));
     		 }
    		 resourceSyncInfoCache.clear();
    	 }
    }
    
    /**
     * Files and folders go to FileStatusData and FolderStatusData. Any other resource, such as a
     * project, is Java-serialized into the synchronizer under MIVAREX_RESOURCE_DATA. Every 500th
     * call is logged. When writing fails with IOException, the error is logged and the status is
     * not stored.
     */
    public void setSyncInfo(IResource resource, StatusData statusData)
    {
        setSyncInfoCounter += 1;
        
        if ( setSyncInfoCounter % cacheThreshold == 0){
        	EclipsePlugin.logInfo("setSyncInfoCounter:"+ setSyncInfoCounter);
        }
        
        try
        {
            if (resource.getType() == IResource.FILE)
            {
                FileStatusData.setFileSyncInfo(resource, statusData);
            }
            else if (resource.getType() == IResource.FOLDER)
            {
                FolderStatusData.setFolderSyncInfo(resource, statusData);
            }
            else
            {

                // This path is taken only for projects and other types that are not files or
                // folders. StatusData has to be Serializable. If it is not, writeObject throws
                // NotSerializableException, an IOException, which is logged by the catch below.
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream); // for writing

                objectOutputStream.writeObject(statusData);

                synchronizer.setSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, resource, byteOutputStream.toByteArray());
            }
        }
        catch (IOException e)
        {
            EclipsePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null));
        }
        catch (CoreException e)
        {
        	//A core exception is thrown when trying to set status for a resource that no longer exists.
        	//Such failures are not logged.
        	if(e.getMessage().indexOf("does not exist") == -1 ) {
        		EclipsePlugin.getDefault().getLog().log(e.getStatus());
        	}
        }
    }

    /**
     * Reads only what has been written to the store, never the pending map. For a project, every
     * call deserializes a new object, so changes to the result are not kept until the result is
     * passed back to setStatusData or setSyncInfo. The resource is set on each read. Unreadable
     * bytes give null, as if nothing were stored, while a CoreException or a missing class is
     * rethrown as IllegalStateException.
     */
    public StatusData getResourceDataFromCache(IResource resource)
    {
        if (resource == null) {
            return null;
        }
        if (resource.getType() == IResource.FILE)
        {
            return FileStatusData.getFileStatusData(resource);
        }
        else if (resource.getType() == IResource.FOLDER)
        {
            return FolderStatusData.getFolderStatusData(resource);
        }
        ISynchronizer synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();

        try
        {
            byte[] syncInfo = synchronizer.getSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, resource);

            if (syncInfo == null) {
                return null;
            }

            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(syncInfo);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream); // for reading

            StatusData statusData = (StatusData) objectInputStream.readObject();
            statusData.setResource(resource);

            return statusData;
        }
        catch (CoreException e)
        {
            throw new IllegalStateException(e);
        }
        catch (IOException e)
        {
            return null;
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }

    }

    /**
     * Entries that are not IResource, or that have no project or no local location, are skipped.
     * Each other entry loses its partner data, and its project is collected. The returned set
     * holds each project once.
     */
    public Set<IProject> clearElementStatusCache(Object[] resources) {
	 	HashSet<IProject> projects = new HashSet<IProject>();
	 	for (int findx = 0; findx < resources.length; findx++) {
	 		if (resources[findx] instanceof IResource) {
	 			IResource resource = (IResource)resources[findx];
	 			IProject project = resource.getProject();
				if (project != null && resource.getLocation() != null) {
					projects.add(project);
					removeElementFromCache(resource);
				}
	 		}
	 	}
	 	return projects;
	}

    /**
     * The lookup key comes from the single-argument getAbsolutePath, which does not add a
     * workspace path. location must therefore already be the full path that storeLocalStatus used
     * as the key. The entry is copied and not removed, so the same location can match again for
     * another resource. Returns true only when a stored status with sync info was found.
     */
    public static boolean setResourceStatusDataByLocation( String workspaceDirectoryPath, IResource resource, String location )
	{
    	EclipsePlugin.logInfo("Getting resource("+ resource +") by location:" + location);
    	//check the local one.
    	
    	ResourcesManager rManager = ResourcesManager.getInstance();
    	
    	// Returns early when nothing has been stored locally, before any path work.
    	if (rManager.localStatusData.isEmpty()) {
    		EclipsePlugin.logInfo("Local status data is empty.");
    		return false;
    	}
    	
    	boolean foundStatus = false;
    	
    	String absoluteLocationPath = rManager.getAbsolutePath(location);
    	
    	// do it under local status lock
    	localStatusLock.lock();
    	try
        {
            if (rManager.localStatusData.containsKey(absoluteLocationPath))
            {
                StatusData statusData = rManager.localStatusData.get(absoluteLocationPath);
                
                if (statusData != null && statusData.getElementSyncInfo() != null) {
                	EclipsePlugin.logInfo("Local status found for:" + absoluteLocationPath );	
                	foundStatus = true;
                	//create a new status Object because it gets modified below to fit the local location.
                    StatusData newResourceStatusData = new StatusData();
                    StatusData.copy(newResourceStatusData, statusData);
                    newResourceStatusData.setResource(resource);
                    newResourceStatusData.setLinkChild(true);
                    // setStatusData runs while localStatusLock is held and takes the instance
                    // monitor inside, so the lock order here is localStatusLock first, then the
                    // monitor.
                    rManager.setStatusData( resource, newResourceStatusData );
                }
            }
        }
        finally
        {
        	localStatusLock.unlock();
        }
        
    	if(!foundStatus){
    		EclipsePlugin.logInfo("Local status data didn't match request ("+ location + ").");
    	}
    	
    	return foundStatus;
	}
    
    /**
     * Convenience form that reduces the workspace to its directory path.
     */
    public static IResource[] locateResource(StatusData statusData, IProject project, WorkspaceFullInfo workspace, List<IProject> projects)
	{
	    String workspaceDirectoryPath = workspace.getPath().getPath();
	    return  locateResource(statusData, project, workspaceDirectoryPath, projects, true);
	}
    
    public static IResource[] locateResource(StatusData statusData, IProject project, WorkspaceFullInfo workspace, List<IProject> projects, final boolean storeLocal)
	{
	    String workspaceDirectoryPath = workspace.getPath().getPath();
	    return  locateResource(statusData, project, workspaceDirectoryPath, projects, storeLocal);
	}
    
    public static void storeLocalStatus(StatusData statusData, WorkspaceFullInfo workspace)
    {
        String workspaceDirectoryPath = workspace.getPath().getPath();    	
        storeLocalStatus(statusData, workspaceDirectoryPath);
    } 
    
    
    /**
     * Key is the workspace path joined to the element location with separators normalized. A later
     * status for the same location replaces the earlier one. A status with no sync info is not
     * stored.
     */
    private static void storeLocalStatus(StatusData statusData, String workspaceDirectoryPath)
    {

        ElementSyncInfo elementSyncInfo = statusData.getElementSyncInfo();

        if (elementSyncInfo == null) {
            return;
        }
        
        String absolutePath = getInstance().getAbsolutePath(workspaceDirectoryPath, elementSyncInfo.getLocation());
        localStatusLock.lock();
        try
        {
        	EclipsePlugin.logInfo("Locally storing: " + absolutePath);
        	getInstance().localStatusData.put( absolutePath, statusData );        	
        }
        finally
        {
        	localStatusLock.unlock();
        }       
    }

	/**
	 * Returns null when the status has no sync info. Otherwise the path is first matched inside
	 * the given project. If that fails, the status is saved in the local map and the link entries
	 * are tried for the project. Only when that succeeds are the other projects also searched
	 * through the links. The status is bound to the first resource found. An empty array means no
	 * match at all.
	 */
	private static IResource[] locateResource(StatusData statusData, IProject project, String workspaceDirectoryPath, List<IProject> projects, final boolean storeLocal )
    {
        ElementSyncInfo elementSyncInfo = statusData.getElementSyncInfo();

        if (elementSyncInfo == null) {
            return null;
        }

        List<IResource> resources= new ArrayList<IResource>();
        String absolutePath = getInstance().getAbsolutePath(workspaceDirectoryPath, elementSyncInfo.getLocation());
        
        IResource resource = locateResourceForProject(absolutePath, project, statusData.isDirectory());
        
        if (resource != null){
        	
        	resources.add(resource);
        	statusData.setResource(resource);
        }
        else {
        	//Save the current data so it can be restored/accessed later when needed.
        	storeLocalStatus(statusData, workspaceDirectoryPath );
        	
        	resource = getInstance().searchElinks(statusData, project, workspaceDirectoryPath);
        	
        	if( resource != null ) {
        		//Got a resource from elinks data add it to the
        		//first spot in the list.
        		resources.add(resource);
        		statusData.setResource(resource);

        		for( IProject current : projects )
        		{
        			// The given project was already searched above, so it is skipped.
        			if(current != project)
	                {
	                	resource = getInstance().searchElinks(statusData, current, workspaceDirectoryPath);                       
	                    if (resource != null){
	                    	resources.add(resource);
	                    }
	                }
        		}
        	}
        }
        return resources.toArray(new IResource[resources.size()]);
    }

    public static IResource locateResourceForProject(StatusData statusData, IProject project, WorkspaceFullInfo workspace)
    {
        String workspaceDirectoryPath = workspace.getPath().getPath();
        return locateResourceForProject(statusData, project, workspaceDirectoryPath);
    }

    /**
     * Builds the absolute path from the workspace path and the element location, then matches it
     * against the project without consulting the link entries.
     */
    public static IResource locateResourceForProject(StatusData statusData, IProject project, String workspaceDirectoryPath)
    {
        ElementSyncInfo elementSyncInfo = statusData.getElementSyncInfo();

        if (elementSyncInfo == null) {
            return null;
        }

        String absolutePath = getInstance().getAbsolutePath(workspaceDirectoryPath, elementSyncInfo.getLocation());
        IResource resource = locateResourceForProject(absolutePath, project, statusData.isDirectory());
        return resource;
    }

    /**
     * Matches only when the project location is a case-insensitive prefix of the path. The
     * project's segments are then stripped and the remainder is looked up. If no existing member
     * is found, a handle for a folder or file, chosen by isDirectory, is returned and may not
     * exist. Example: project at "/ws/app" and path "/ws/app/src/A.java" give relative path
     * "src/A.java". A path outside the project gives null.
     */
    public static IResource locateResourceForProject(String resourceAbsolutePath, IProject project, boolean isDirectory)
    {
        IPath resourceLocation = new Path(resourceAbsolutePath);

        IPath projectLocation = project.getLocation();

        IResource resource = null;

        if (ResourceUtilities.isPrefixOfWithIgnoredCase(projectLocation, resourceLocation))
        {
            IPath relativePath = resourceLocation.removeFirstSegments(projectLocation.segmentCount());
            resource = project.findMember(relativePath);

            if (resource == null)
            {
                if (isDirectory)
                {
                    resource = project.getFolder(relativePath);
                }
                else
                {
                    resource = project.getFile(relativePath);
                }
            }
        }

        return resource;

    }
    
    /**
     * Only projects among the subscriber's roots that lie under the workspace path are tried.
     * Because a handle is returned for any path inside a project, the first project containing the
     * path wins, even when the resource does not exist there.
     */
    public static IResource locateResourceInWorkspace(String resourceAbsolutePath, WorkspaceInfo workspaceInfo, boolean isDirectory )
    {
    	    	
    	IResource resource = null;
    	
    	ArrayList<IProject> projects=ResourcesManager.getMivaRexProjectsInWorkspace( workspaceInfo.getPath().getPath());

		for(IProject project : projects)
		{		    	
			if( (  resource = locateResourceForProject( resourceAbsolutePath, project, isDirectory )) != null ){
				break;
			}
		}
		
		return resource;
    }
 
    /**
     * More generic status update for not sync-ed resources
     * */
    public StatusData updateStatusDataForElementWithId(String elementId, WorkspaceFullInfo wsInfo, IProgressMonitor monitor){
    	ArrayList<StatusData> statuses = new ArrayList<StatusData>();
    	String elLocation = (new CatProcess()).getFileNameInWorkspace(elementId, wsInfo.getPath().getPath());
    	
    	if(elLocation == null){
			return null;
		}    	
    	    	
		StatusCommand cmd = StatusCommandBuilder.getInstance().newCommand().forElements(new String[] { elLocation });
    	MivaRexTeamSubscriber.getInstance().findElementStatusUsingCommand(cmd, wsInfo, statuses, monitor, false );
    	EclipsePlugin.logInfo("Resource Manager statuses updateStatusDataForElementWithId:" + statuses);
    	if(statuses.isEmpty()) return null;
    	return statuses.get(0); 	
    }

    /**
     * More generic status update for not sync-ed resources. With mapped resources.
     * */
    public List<StatusData> updateStatusDataForElementsWithId(Map<WorkspaceFullInfo, List<String>> elemetsIdByWs, IProgressMonitor monitor){
    	List<StatusData> statuses = new ArrayList<StatusData>();
    	List<String> elementslocation;
    	WorkspaceFullInfo key;
    	List<String> elementIds;
    	String elelentLocation;
    	
    	StatusCommand cmd;
    	Iterator<WorkspaceFullInfo> it = elemetsIdByWs.keySet().iterator();
        
    	while (it.hasNext()) { //For each workspace
            	
    		elementslocation = new ArrayList<String>();
    		key = it.next();
        	elementIds = elemetsIdByWs.get(key);
    		
        	if(elementIds.size()>0){
        		for (String elId : elementIds) {
        			elelentLocation = (new CatProcess()).getFileNameInWorkspace(elId, key.getPath().getPath());
        			if(elelentLocation == null){
        				continue;
        			}
        			elementslocation.add(elelentLocation);	
				}
        		cmd = StatusCommandBuilder.getInstance().newCommand().forElements(elementslocation.toArray(new String[elementslocation.size()]));
				MivaRexTeamSubscriber.getInstance().findElementStatusUsingCommand(cmd, key, statuses, monitor, true );
				EclipsePlugin.logInfo("Resource Manager statuses updateStatusDataForElementsWithId12:" + statuses);
        	}
        		
        }

    	if(statuses.isEmpty()) return null;
    	return statuses; 	
    }
    
    
    public static ArrayList<IProject> getMivaRexProjectsInWorkspace( String wsPath )
	{
		return getMivaRexProjectsInWorkspace( new Path( wsPath ));
	}

    /**
     * Roots that are not projects are ignored. A project is kept when the workspace path is a
     * case-insensitive prefix of its location.
     */
    public static ArrayList<IProject> getMivaRexProjectsInWorkspace( IPath wsPath )
    {
        ArrayList<IProject> mivarexProjectsInWorkspace;
        IResource[] roots = MivaRexTeamSubscriber.getInstance().roots();

        mivarexProjectsInWorkspace = new ArrayList<IProject>(roots.length);
        for(IResource resource : roots)
        {
            if(resource instanceof IProject)
            {
                IProject project = (IProject) resource;
                if( ! ResourceUtilities.isPrefixOfWithIgnoredCase(wsPath, project.getLocation()))
                {
                    continue;
                }
                mivarexProjectsInWorkspace.add(project);
            }

        }
        return mivarexProjectsInWorkspace;
    }

    /**
     * Stops for a null resource, or when the resource is gone or a phantom and the status is not
     * flagged as not-existing. It also stops when the dirty flag is unchanged. Otherwise the
     * resource is queued for repaint and its parent's flag is recomputed. A dirty child makes the
     * parent dirty. A clean child leaves it dirty only if another member is dirty. The climb stops
     * below the workspace root or at a parent with no status.
     */
    private synchronized void updateDirty( StatusData statusData, boolean wasDirty, Collection<IResource> refreshResourcesRef )
    {
        IResource resource = statusData.getResource();

        if (resource == null || 
            (!statusData.isNotExists() && (!resource.exists() || resource.isPhantom())))
        {
            return;
        }

        
        if( wasDirty == statusData.isDirty() )
        {
            return;
        }

        refreshResourcesRef.add(resource);

        IContainer parent = resource.getParent();
        if (parent == null || parent instanceof IWorkspaceRoot)
        {
            return;
        }

        // The pending map comes first, because a parent changed earlier in this climb may not be
        // written yet.
        StatusData parentData = resourceSyncInfoCache.containsKey(parent) ? resourceSyncInfoCache.get(parent) : getResourceDataFromCache(parent);
        if (parentData == null) return;
        boolean parentWasDirty = parentData.isDirty();

        if (statusData.isDirty())
        {
        	parentData.setDirty(true);
        }
        else
        {
            // The child itself is skipped, because its stored status may still be the old one
            // while the new one waits in the pending map.
            boolean flag = hasDirtyDescendantsWithoutExistResource(parent, statusData);
            parentData.setDirty(flag);
        }
        
        setSyncInfoCache(parent, parentData);
        refreshDecoratorIconCache(new Object[] { parent });        
        // The climb continues with the parent's flag from before the change. It stops at the first
        // ancestor whose flag stays the same.
        updateDirty(parentData, parentWasDirty, refreshResourcesRef);
        flushSyncInfoCache();        	
    	
    }    
    
    /**
     * Acts only when the deleted status was outgoing and the resource has a stored status. The
     * dirty flag is cleared, then setStatusData runs in a background job. That job works the flag
     * out again from isOutgoing and the members that remain, and carries any change up to the
     * parents.
     */
    public void updateDirtyForDeletedResource( final IResource resource, StatusData deleted ) {
    	
    	if(resource == null || resource instanceof IWorkspaceRoot) {
    		return;    	
    	}
    	
    	if (deleted == null || !isOutgoing(deleted)) {
    		return;
    	}
    	
    	final StatusData status = getResourceDataFromCache(resource);
    	if (status == null) {
    		return;        	        	
    	}
    	
    	status.setDirty(false);
    	
    	new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				setStatusData(resource, status);
				return Status.OK_STATUS;
			}
		}.schedule();
    		
    }

    /**
     * External elements count as outgoing only when they are not ignored. Any of the other flags
     * is enough on its own.
     */
    public boolean isOutgoing( StatusData data ) {
    	
    	return 
			data.isDirty() ||
			(data.isExternal() && !data.isIgnored()) ||	
			data.isOverlap() ||
			data.isModified() ||
			data.isMember() ||
			data.isUnderlap();
    }
    
    public boolean isIncoming( StatusData data ) { 	
		return data.isStale();
    }

    /**
     * Checks only the direct members, using their stored statuses. Pending statuses are not seen.
     * A missing container, or a failure to list members, gives false.
     */
    private boolean hasDirtyDescendants(IContainer container)
    {
        if (!container.exists()) {
            return false;
        }
        try
        {
            for (IResource member : container.members())
            {
                StatusData statusData = getResourceDataFromCache(member);
                if (statusData != null && statusData.isDirty())
                {
                    return true;
                }
            }
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check as hasDirtyDescendants, except the child's own entry is skipped. childStatusData
     * must carry a non-null resource, which updateDirty has already made sure of.
     */
    private boolean hasDirtyDescendantsWithoutExistResource(IContainer container, StatusData childStatusData)
    {
        if (!container.exists()) {
            return false;
        }

        try
        {
            IResource resource = childStatusData.getResource();

            for (IResource member : container.members())
            {

                if (resource.equals(member))
                {
                    continue;
                }

                StatusData statusData = getResourceDataFromCache(member);
                if (statusData != null && statusData.isDirty())
                {
                    return true;
                }
            }
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null info gives an empty location, so the result is the workspace path followed by "/".
     */
    public String getAbsolutePath(String wsPath, ElementSyncInfo info)
    {
        String location = info == null ? "" : info.getLocation();
        return getAbsolutePath(wsPath, location);
    }

	/**
	 * One leading "\.\" is stripped first, then one leading ".\". For example "\.\.\x" becomes
	 * ".\x" and then "x". Only the platform separator is turned into '/'. On Windows, workspace
	 * "C:\ws" and location ".\src\A.java" give "C:/ws/src/A.java". Where the separator is '/',
	 * backslashes are left as they are.
	 */
	public String getAbsolutePath(String wsPath, String location) {
		if (location == null) {
            location = "";
        }else{
        	location = removePrefix(location, "\\.\\");
        	location = removePrefix(location, ".\\");
        }
        return (wsPath + '/' + location).replace(File.separatorChar, '/');
	}

	/**
	 * Same normalization without a workspace prefix. Its result is compared against keys built by
	 * the two-argument form.
	 */
	public String getAbsolutePath(String location) {
		if (location == null) {
            location = "";
        }else{
        	location = removePrefix(location, "\\.\\");
        	location = removePrefix(location, ".\\");
        }

        return location.replace(File.separatorChar, '/');
	}

    /**
     * Strips the prefix at most once. A null string comes back as null.
     */
    private String removePrefix(String string, String prefix) {
		if (string != null && string.startsWith(prefix)) {
        	string = string.substring(prefix.length());
		}
		return string;
	}

    /**
     * These locks are static, but the data they guard lives in the single instance.
     * localStatusLock guards localStatusData and elinkLock guards knownElinks.
     */
    private static ReentrantLock loginLock = new ReentrantLock();
    private static ReentrantLock localStatusLock = new ReentrantLock();
    private static ReentrantLock elinkLock = new ReentrantLock();

    /**
     * Runs the task on the caller's thread while holding the lock. The lock is reentrant, so a
     * nested call from the same thread does not block. An exception from the task propagates after
     * the unlock.
     */
    public static void performWithLoginLock( Runnable runnable)
    {
        loginLock.lock();
        try
        {
            runnable.run();
        }
        finally
        {
            loginLock.unlock();
        }

    }

    /**
     * On the UI thread this is that thread's display. Any other thread gets the default display.
     */
    public static Display getDisplay()
    {
        Display display = Display.getCurrent();
        if (display == null)
        {
            display = Display.getDefault();
        }

        return display;
    }

    /**
     * Statuses that matched no project resource, keyed by normalized absolute path. Written by
     * storeLocalStatus, read by setResourceStatusDataByLocation, and emptied by
     * clearAllResourcesStatusCache, all under localStatusLock.
     */
    private final Map<String, StatusData> localStatusData = new HashMap<String, StatusData>();

    /**
     * Gives the distinct projects of the non-null resources, in the order they are first seen. The
     * array itself must not be null.
     */
    private IProject[] getSelectedProjects(IResource[] resources)
    {
    	List<IProject> projects=new ArrayList<IProject>();

	 	for(IResource r : resources)
		{
			if(r!=null){
					if(r.getProject()!=null && !projects.contains(r.getProject()))
					{
						projects.add(r.getProject());
					}
				}
		}
	 	return projects.toArray(new IProject[projects.size()]);
    }

    public boolean buildJobsExist() {
        if (buildJobs.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * True only when two or more update jobs are tracked, so a single pending update does not
     * count.
     */
    public boolean updateJobsExceeded() {
        if (updateJobs.size() > 1) {
            return true;
        }

        return false;
    }



    /**
     * With no projects given, every workspace project is scanned. For each member with a stored
     * status, its ElementSyncInfo must be non-null. BACKED entries, or all entries when clearAll
     * is set, are removed. Folders are removed only when clean. For a file whose parent has no
     * stored status, a dirty directory status is written straight to the store for the parent,
     * with no batching and no climb, and the file's entry is kept. Otherwise the file's entry is
     * removed.
     */
    public static void clearCache(boolean clearAll, IProject... projects)
    {
    	IProject[] containers = null;
    	
    	if(projects == null || projects.length == 0) {
    		
    		IWorkspace eWorkspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot wRoot = eWorkspace.getRoot();
            containers = wRoot.getProjects();
    	}
    	else {
    		containers = projects;
    	}
    	
    	for( IProject p : containers )
        {
    		List<IResource> resources = ResourceUtilities.getAllMembers(p);
    		for( IResource r : resources )
    		{            		            		
    			StatusData s = ResourcesManager.getInstance().getResourceDataFromCache(r);
    			if(s==null) continue;
    				
					if(s.getElementSyncInfo().getStatuses().contains(ElementStatus.BACKED)|| clearAll )
					{
						
						ResourcesManager.getInstance().removeElementFromCache(r);
					}else	
					if(r.getType()==IResource.FOLDER)
					{
						if(!s.isDirty() )
						{
							ResourcesManager.getInstance().removeElementFromCache(r);
						}
					}else{
						IResource parentFolder=r.getParent();
						StatusData parentStatus=ResourcesManager.getInstance().getResourceDataFromCache(parentFolder);
						if(parentStatus==null)
						{
							ElementSyncInfo el=new ElementSyncInfo();
							el.setDir(true);
							StatusData status=new StatusData(el);
							status.setDirty(true);
							status.setResource(parentFolder);
							ResourcesManager.getInstance().setSyncInfo(parentFolder, status);
						}else{
							ResourcesManager.getInstance().removeElementFromCache(r);
						}
					}
					
					
					
			}
    	}
    }

   
	/**
	 * The link entries are copied under elinkLock, and the copy is searched with no lock held. The
	 * first key that is a string prefix of the absolute path is swapped for that entry's location.
	 * HashMap order decides which key is found first. For example, key "/ws/lib" and location
	 * "/ws/src/lib" turn "/ws/lib/a.c" into "/ws/src/lib/a.c". With no matching key, the plain
	 * project lookup runs on the unchanged path.
	 */
	private IResource searchElinks(StatusData statusData,
			IProject project, String workspaceDirectoryPath) {
		
		if( knownElinks.isEmpty() ) return null;
		
		Map<String, ElinkDetails> localElinks = new HashMap<String, ElinkDetails>();
		
		elinkLock.lock();		
		try{
			localElinks.putAll( knownElinks );
		}finally{
			elinkLock.unlock();
		}
		
		
    	ElementSyncInfo elementSyncInfo = statusData.getElementSyncInfo();

    	if (elementSyncInfo == null) {
    		return null;
    	}
    	
    	String absolutePath = getInstance().getAbsolutePath(workspaceDirectoryPath, elementSyncInfo.getLocation());
    	
    	for( String detailsLocation : localElinks.keySet() )	{
    		
    		if( absolutePath.startsWith( detailsLocation ) ) {
    			
    			ElinkDetails elink = localElinks.get( detailsLocation );
    			absolutePath = absolutePath.substring( detailsLocation.length() );
    			absolutePath = elink.getLocation() + absolutePath;
    			break;
    		}
    	}

    	IResource resource = locateResourceForProject(absolutePath, project, statusData.isDirectory());
    	return resource;        
        
	}

	/**
	 * The instance monitor and elinkLock are both held while the entry is built and stored.
	 * Returns true only when the key is new. For a known key the first entry stays and false is
	 * returned.
	 */
	public synchronized boolean addELink(WorkspaceFullInfo wsi, StatusData elinkStatusData) {
		
		// get the elink status associated with the link target
		// put them in a dictionary with (key = elink.target & value = elink.local)

		boolean returnValue = false;
		
		elinkLock.lock();
		try
		{
		
			ElinkDetails details = new ElinkDetails( wsi, elinkStatusData );		
			if( !knownElinks.containsKey( details.getKey() ) ) {
				
				EclipsePlugin.logInfo("Storing elink:" + details);
				
				returnValue = true;
				knownElinks.put(details.getKey(), details);			
			}
		}
		finally
		{
			elinkLock.unlock();
		}

		return returnValue;
	}
}
