/*
 * Supplies Eclipse's synchronize framework with MivaRex status through a lazily created singleton
 * subscriber. A refresh groups the requested resources by MivaRex workspace and picks one or more
 * stat strategies from the depth. It then runs status or files commands whose results flow into
 * MyStatusCommandResultConsumer, which maps each returned element to Eclipse resources, writes
 * changed statuses into the ResourcesManager cache and fires subscriber change events. getSyncInfo
 * runs no command: it reads that cache and wraps the entry in a MivaRexTeamSyncInfo, skipping
 * output folder content. State shared between calls is the output folder map filled by roots(),
 * the ignoreResources list rebuilt on each refresh and read by a runnable posted to the display
 * thread, and progress flags that are cleared after each status update.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.files.FilesCommand;
import com.mivarex.commons.commands.files.FilesCommandBuilder;
import com.mivarex.commons.commands.files.FilesResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.commons.commands.status.StatusCommandResultConsumer;
import com.mivarex.commons.commands.status.StatusCommandResultConsumerAdapter;
import com.mivarex.ide.eclipse.MivaRexProvider;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.core.subscribers.ISubscriberChangeEvent;
import org.eclipse.team.core.subscribers.Subscriber;
import org.eclipse.team.core.subscribers.SubscriberChangeEvent;
import org.eclipse.team.core.synchronize.SyncInfo;
import org.eclipse.team.core.synchronize.SyncInfoTree;
import org.eclipse.team.core.variants.IResourceVariant;
import org.eclipse.team.core.variants.IResourceVariantComparator;
import org.eclipse.team.internal.core.Policy;
import org.eclipse.team.internal.ui.synchronize.SynchronizeView;
import org.eclipse.team.ui.synchronize.ISynchronizeParticipant;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Singleton team subscriber backed by MivaRex status. A refresh runs status or files commands per
 * workspace and fills the ResourcesManager cache, and getSyncInfo only reads that cache.
 */
public class MivaRexTeamSubscriber extends Subscriber {

	private static Logger log = EclipsePlugin.getLogManager().getLogger(
			MivaRexTeamSubscriber.class.toString());
	/**
	 * One runnable instance is reused and posted to the display thread after every refresh.
	 */
	private final Runnable UPDATE_PARTICIPANT_RUNNABLE = new UpdateParticipantGhostResourcesRunnable();

	/**
	 * Shared by every sync info created here and also returned by getResourceComparator.
	 */
	private MivaRexTeamComparator comparator;
	/**
	 * Last SynchronizeView found by getMivaRexParticipant; it is kept when no view page can be
	 * found later.
	 */
	private SynchronizeView synchronizeView;
	/**
	 * Created on the first getInstance call and used as the source of every change event fired in
	 * this class.
	 */
	private static MivaRexTeamSubscriber mivaRexTeamSubscriber;
	/**
	 * Maps a project to its absolute output folder. roots() fills it, and each refresh replaces it
	 * with an empty map; createSyncInfoForResource computes the path itself when a project has no
	 * entry.
	 */
	private Map<IProject, IPath> outputFolders = new HashMap<IProject, IPath>();
	// flag for changing behavior of mivarex command (negated into the modified elements search optimization)
	private boolean timestampOprimization = true;
	/**
	 * Null or empty means every MivaRex root.
	 */
	private IProject[] selectedProjects = null;
	/**
	 * Resources reported as NO_SUCH_ELEMENT during the current refresh. Cleared when a status
	 * update starts and read afterwards by the ghost runnable.
	 */
	private List<IResource> ignoreResources = new ArrayList<IResource>();
	// show progress line in dialog.
	private boolean showProgressInDialog = false;
	/**
	 * When set, checkpoint counts appear as subtasks during status commands; like
	 * showProgressInDialog it is cleared once a status update finishes.
	 */
	private boolean showCheckPoints = false;

	/**
	 * Return the singleton of the class MivaRexTeamSubscriber
	 *
	 * @return MivaRexTeamSubscriber
	 */
	public static synchronized MivaRexTeamSubscriber getInstance() {
		// Lazy creation under the class lock, so concurrent first calls still share one
		// subscriber.
		if (mivaRexTeamSubscriber == null) {
			mivaRexTeamSubscriber = new MivaRexTeamSubscriber();
		}
		return mivaRexTeamSubscriber;
	}

	/**
	 * Constructor for MivaRexTeamSubscriber
	 */
	private MivaRexTeamSubscriber() {
		comparator = new MivaRexTeamComparator();
	}

	/**
	 * Method getName
	 *
	 * @return String
	 *
	 * @see org.eclipse.team.core.subscribers.Subscriber#getName()
	 */
	public String getName() {
		return Messages.MIVAREX_TEAM_SUBSCRIBER;
	}

	/**
	 * Method isSupervised. Used by the synchronize framework to define resources which should be managed by this
	 * subscriber.
	 *
	 * @param resource
	 * @return boolean
	 *
	 * @see org.eclipse.team.core.subscribers.Subscriber#isSupervised(IResource resource)
	 *
	 * @throws TeamException
	 */
	public boolean isSupervised(IResource resource) throws TeamException {
		// Only projects mapped to the MivaRex provider id count. Ignored resources are never
		// supervised, and a linked resource needs a valid workspace from the cached info.
		RepositoryProvider provider = RepositoryProvider.getProvider(resource.getProject(),
				"com.mivarex.ide.eclipse.MivaRexProvider");
		// The provider lookup goes through the resource's project, so every resource of a project
		// without the MivaRex provider is rejected here.
		if (provider == null) {
			return false;
		}
		if (Team.isIgnoredHint(resource)) {
			return false;
		}
		if (resource.isLinked()) {
			// safeGetWsProperties asks for cached info only and turns any lookup failure into null
			// before the validity check.
			if (!WorkspaceInformationOperations.isValid(safeGetWsProperties(resource, true))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps each LocatedResource to its effective path, keeping input order; an explicit location
	 * wins over the resource's own.
	 */
	public static IPath[] getResourcePaths2(Collection<LocatedResource> locatedResources) {
		ArrayList<IPath> res = new ArrayList<IPath>();
		for (LocatedResource locatedResource : locatedResources) {
			res.add(locatedResource.getLocation());
		}
		return res.toArray(new IPath[res.size()]);
	}

	/**
	 * Builds the tracking set for the self-with-parents depth. Each parent path is located in each
	 * project, and the on-disk children of that parent that map to a resource are added. Being a
	 * set, a child reached through two projects or two parents appears once; parents that locate
	 * to nothing are skipped.
	 */
	private static Set<IResource> getChildResources(Collection<IProject> projects, Collection<IPath> parents) {
		Set<IResource> returnValue = new HashSet<IResource>();
		for (IProject project : projects) {
			for (IPath parent : parents) {
				IResource parentResource = ResourcesManager.locateResourceForProject(parent.toString(), project, true);
				if (parentResource != null) {
					List<IResource> children = getChildResources(parentResource);
					if ((children != null) && (!children.isEmpty())) {
						returnValue.addAll(children);
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Lists the folder on disk rather than its workspace members, so entries the workspace doesn't
	 * know yet are returned whenever ResourcesManager can locate them. Returns null, not an empty
	 * list, when the resource has no location, is not a directory or cannot be listed.
	 */
	private static List<IResource> getChildResources(IResource parentResource) {

		IPath parent = parentResource.getLocation();
		if (parent == null)
			return null;

		File parentFile = parent.toFile();

		if (!parentFile.isDirectory())
			return null;

		String parentFilePath = parentFile.getAbsolutePath();

		String[] children = parentFile.list();
		if (children == null)
			return null;
		List<IResource> childResourceList = new ArrayList<IResource>();

		IPath path;
		IResource childResource;
		for (String child : children) {
			// Each child path is built from the absolute parent path, e.g. /ws/a plus x gives
			// /ws/a/x, and is located only within the parent's project.
			path = new Path(parentFilePath);
			path = path.append(child);
			childResource = ResourcesManager.locateResourceForProject(path.toString(), parentResource.getProject(),
					true);

			if (childResource != null) {
				childResourceList.add(childResource);
			}
		}

		return childResourceList;
	}

	/**
	 * Stats the directory entries of one elink folder, without recursion and with a fresh
	 * consumer, so their statuses enter the cache. Nothing runs when the folder has no location,
	 * is not a directory, or has no entries that map to resources. It is called only when addELink
	 * reports that the elink entry was newly added.
	 */
	private void updateElinkChildren(IProgressMonitor subMonForStrategy, WorkspaceFullInfo wsi,
			Collection<IProject> projectRoots, MyStatusCommandResultConsumer.Elink elink) {

		IResource resource = elink.getElinkResource();

		IPath parent = resource.getLocation();
		if (parent == null)
			return;

		File parentFile = parent.toFile();

		if (!parentFile.isDirectory())
			return;

		String parentFilePath = parentFile.getAbsolutePath();

		String[] children = parentFile.list();
		if (children == null)
			return;

		List<IResource> childResourceList = new ArrayList<IResource>();
		List<IPath> childPathList = new ArrayList<IPath>();

		IPath path;
		IResource childResource;
		for (String child : children) {
			path = new Path(parentFilePath);
			path = path.append(child);
			childResource = ResourcesManager.locateResourceForProject(path.toString(), resource.getProject(), true);

			if (childResource != null) {
				childResourceList.add(childResource);
				childPathList.add(path);
			}
		}

		if (childResourceList.isEmpty())
			return;

		StatStrategy quickStrategy = new SelfStatStrategy();

		MyStatusCommandResultConsumer consumer = new MyStatusCommandResultConsumer(subMonForStrategy, wsi, projectRoots);

		// The consumer also serves as progress observer; the command status returned here is not
		// checked.
		quickStrategy.perform(childPathList.toArray(new IPath[childPathList.size()]), consumer, subMonForStrategy, wsi,
				consumer);

	}

	/**
	 * Recovery used when tracked children were not all returned. The ancestor folders are stated
	 * first so that elink folders among them are recognised; if none turns up, nothing more
	 * happens. Otherwise each elink is registered with ResourcesManager and the still-missing
	 * children are stated again.
	 */
	private void updateMissingChildren(IProgressMonitor subMonForStrategy, WorkspaceFullInfo wsi,
			Collection<IProject> projectRoots, Collection<IPath> wsParentResources, Set<IResource> childResources) {
		StatStrategy quickStrategy = new SelfStatStrategy();

		MyStatusCommandResultConsumer consumer1 = new MyStatusCommandResultConsumer(subMonForStrategy, wsi, projectRoots);

		quickStrategy.perform(wsParentResources.toArray(new IPath[wsParentResources.size()]), consumer1,
				subMonForStrategy, wsi, consumer1);

		if (consumer1.elinkDirs.isEmpty())
			return;

		// store the elink resources
		for (MyStatusCommandResultConsumer.Elink elink : consumer1.elinkDirs) {
			String elinkLocation = elink.getElinkResource().getLocation().toString();
			log.debug("Storing elink:" + elinkLocation);
			ResourcesManager.getInstance().addELink(wsi, elink.getElinkStatusData());
		}

		// retry pulling out the resources we wanted in the first place
		Collection<IPath> wsResources2 = new ArrayList<IPath>();
		// childResources now holds only the children not yet received, since the earlier consumer
		// removed each resource it matched.
		for (IResource childResource : childResources) {
			wsResources2.add(childResource.getLocation());
		}

		StatStrategy quickStrategy2 = new SelfStatStrategy();

		MyStatusCommandResultConsumer consumer2 = new MyStatusCommandResultConsumer(subMonForStrategy, wsi, projectRoots);

		quickStrategy2.perform(wsResources2.toArray(new IPath[wsResources2.size()]), consumer2, subMonForStrategy, wsi,
				consumer2);
	}

	/**
	 * Core of a refresh. Resources are grouped per workspace, each workspace gets 100 monitor
	 * units split evenly over its strategies, and each strategy runs with its own consumer.
	 * Workspace, connection and system path failures disable the workspace and abort with a
	 * TeamException. Any other exception is logged and shown, and the next strategy runs.
	 */
	private void updateResourceStatuses(IResource[] resources, String[] locations, int depth, boolean confirmToLogin,
			IProgressMonitor monitor) throws TeamException {
		// Rebuilt per refresh; the consumers add NO_SUCH_ELEMENT resources to it.
		ignoreResources.clear();
		HashMap<WorkspaceFullInfo, List<LocatedResource>> projectMap = groupBothByWorkspace(resources, locations);

		// Example: resources from two valid workspaces give a task of 200 units.
		monitor.beginTask(null, 100 * projectMap.size());

		for (Map.Entry<WorkspaceFullInfo, List<LocatedResource>> entry : projectMap.entrySet()) {
			IProgressMonitor wsMon = Policy.subMonitorFor(monitor, 100);
			WorkspaceFullInfo wsi = entry.getKey();
			// An invalid workspace only consumes its share of progress.
			if (!WorkspaceInformationOperations.isValid(wsi)) {
				wsMon.worked(100);
				continue;
			}
			// Projects mapped to this workspace; the consumer searches them to turn returned
			// elements into resources.
			Collection<IProject> projectRoots = ResourcesManager.getMivaRexProjectsInWorkspace(wsi.getPath().getPath());
			IPath[] resourcePaths = getResourcePaths2(entry.getValue());
			Collection<IPath> wsResources = new ArrayList<IPath>(Arrays.asList(resourcePaths));
			List<StatStrategy> strategies = new ArrayList<StatStrategy>(2);
			Set<IResource> childResources = null;
			log.debug("depth........." + depth);
			// Depth zero stats the resources alone, one adds a files listing, and infinite runs a
			// recursive stat limited to EXTERNAL elements and then an unfiltered one. The custom
			// depth 4 lists the immediate parent folders and tracks their children, and 5 lists
			// the given folders; any other value throws.
			switch (depth) {
			case IResource.DEPTH_ZERO:
				strategies.add(new SelfStatStrategy());
				break;
			case IResource.DEPTH_ONE:
				strategies.add(new SelfStatStrategy());
				strategies.add(new DirectoryFilesStrategy());
				break;
			case IResource.DEPTH_INFINITE:
				strategies.add(new RecursiveStatStrategy(ElementState.EXTERNAL));
				strategies.add(new RecursiveStatStrategy());
				break;
			case 4: // self with parents
				strategies.add(new DirectoryFilesStrategy());
				// The requested paths are replaced by their parents, e.g. /ws/a/x and /ws/a/y
				// become one /ws/a, and the parents' children are recorded so missing ones can be
				// detected.
				wsResources = collectParents(wsi, wsResources);
				childResources = getChildResources(projectRoots, wsResources);
				break;
			case 5: // folder children
				strategies.add(new DirectoryFilesStrategy());
				break;
			default:
				throw new IllegalArgumentException("Illegal depth specified.");
			}

			wsMon.beginTask(null, strategies.size() * 100);
			for (StatStrategy strategy : strategies) {
				int cmdStatus = -1;
				IProgressMonitor subMonForStrategy = Policy.subMonitorFor(wsMon, 100);
				try {
					IPath[] fileSet = wsResources.toArray(new IPath[wsResources.size()]);
					MyStatusCommandResultConsumer consumer = new MyStatusCommandResultConsumer(subMonForStrategy, wsi,
							projectRoots);
					// Only depth 4 passes a non-null set. For the other depths null makes
					// isResourcesFound true, so the recovery below never runs for them.
					consumer.setTrackingResources(childResources);
					cmdStatus = strategy.perform(fileSet, consumer, subMonForStrategy, wsi, consumer);
					ResourcesManager.getInstance().flushSyncInfoCache();
					ResourcesManager.getInstance().flushDecoratorIconCache();

					// The command succeeded but tracked children are still missing. If every
					// returned resource was an elink folder, each newly added elink has its
					// children stated; otherwise elinks are searched in all parent segments and
					// the missing children are tried again.
					if (cmdStatus == 0 && !consumer.isResourcesFound()) {
						log.debug("The query didn't return status for all children mapped to an eclipse resource.");
						if (consumer.isOnlyElinks()) {
							log.debug("Look for elinks in parent else block ");
							for (MyStatusCommandResultConsumer.Elink elink : consumer.elinkDirs) {
								String elinkLocation = elink.getElinkResource().getLocation().toString();
								log.debug("Including elink children in stat for resource:" + elinkLocation);
								// Include elink children
								if (ResourcesManager.getInstance().addELink(wsi, elink.getElinkStatusData())) {
									// new entry added so pull out the children
									updateElinkChildren(subMonForStrategy, wsi, projectRoots, elink);
								}
							}
						} else {
							log.debug("Look for elinks in parent segments, then stat children.");
							Collection<IPath> wsParentResources = collectAllParents(wsi, wsResources);
							updateMissingChildren(subMonForStrategy, wsi, projectRoots, wsParentResources, childResources);
						}
					}
				} catch (OperationCanceledException e) {
					// Cancellation passes through untouched, so the whole refresh stops.
					throw e;
				} catch (NotInWorkspaceException e) {
					WorkspaceInfoManager.getInstance().disableWorkspace(wsi.getPath().getPath());
					throw new TeamException(e.getMessage(), e);
				} catch (ServerConnectionFailedException e) {
					WorkspaceInfoManager.getInstance().disableWorkspace(wsi.getPath().getPath());
					throw new TeamException(e.getMessage(), e);
				} catch (NotInSystemPathException e) {
					WorkspaceInfoManager.getInstance().disableWorkspace(wsi.getPath().getPath());
					throw new TeamException(e.getMessage(), e);
				} catch (Exception e) {
					// log the exception and continue with the next strategy
					EclipsePlugin.logWarn(e);
					MessageHandler.showErrorMessage(e.getMessage());
					continue;
				} finally {
					// Runs on every path, including the continue above, so each strategy's 100
					// units are always closed.
					subMonForStrategy.done();
				}
				// Cancellation is also checked between strategies, not only inside the command
				// callbacks.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				// cmdStatus stays -1 when a strategy threw a handled exception, but the continue
				// skips this check, so such a failure does not stop later strategies.
				if (cmdStatus != 0) {
					break;
				}
			}
			wsMon.done();
		}

		monitor.done();

		// The dialog and checkpoint flags last for one status update only.
		showProgressInDialog=false;
		showCheckPoints=false;

	}

	/**
	 * Immediate parents only, without duplicates: /ws/a/x and /ws/a/y give one /ws/a. The workspace
	 * root stays itself: the folder above it is in no workspace.
	 */
	private Set<IPath> collectParents(WorkspaceFullInfo wsi, Collection<IPath> resources) {
		// Depth is compared by the segment count of the workspace's absolute path.
		int rootSegments = new Path(wsi.getPath().getAbsolutePath()).segmentCount();
		Set<IPath> res = new HashSet<IPath>(resources.size());
		for (IPath resource : resources) {
			res.add(resource.segmentCount() > rootSegments ? resource.removeLastSegments(1) : resource);
		}
		return res;
	}

	/**
	 * Collects every ancestor strictly between a resource and the workspace root, leaving out the
	 * resource itself. With root /ws, /ws/a/b/x gives /ws/a/b and /ws/a, while a direct child of
	 * the root gives nothing.
	 */
	private Set<IPath> collectAllParents(WorkspaceFullInfo wsi, Collection<IPath> resources) {

		IPath wspacePath = new Path(wsi.getPath().getAbsolutePath());
		Set<IPath> res = new HashSet<IPath>(resources.size());
		for (IPath resource : resources) {
			IPath currentResource = resource.removeLastSegments(1);
			while (currentResource.segmentCount() > wspacePath.segmentCount()) {
				res.add(currentResource);
				currentResource = currentResource.removeLastSegments(1);
			}
		}
		return res;
	}

	/**
	 * @param cmd
	 * @param wsi
	 * @param statusDataRef
	 * @param monitor
	 * @param isSearch
	 */
	public int findElementStatusUsingCommand(StatusCommand cmd, WorkspaceFullInfo wsi,
			final List<StatusData> statusDataRef, final IProgressMonitor monitor, boolean isSearch) {
		// Runs a prepared status command outside a refresh. Each analyzed StatusData,
		// access-denied ones included, is also appended to statusDataRef. The task id buffer
		// reaches the executor only for searches.
		final List<IProject> roots = ResourcesManager.getMivaRexProjectsInWorkspace(wsi.getPath().getPath());
		final StringBuffer taskID = new StringBuffer();
		MyStatusCommandResultConsumer resultConsumer = new MyStatusCommandResultConsumer(monitor, wsi, roots) {
			@Override
			protected void statusDataAnalyzed(StatusData data) {
				super.statusDataAnalyzed(data);
				statusDataRef.add(data);
			}@Override
			public void taskIdRecieved(String taskId) {
				taskID.append(taskId);
			}

			@Override
			public void checkpointReceived(List<Checkpoint> checkpoints) {
				// Shows the checkpoint count times 100, e.g. three checkpoints give 300.
				monitor.subTask(EclipsePlugin.getString(Messages.ELEMENTS_PROCESSED, new String[] { String
						.valueOf(checkpoints.size() * 100) }));

			}
		};

		NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(wsi);
		// The executor's command status is returned unchanged.
		int commandStatus = executor.exec(monitor, null, cmd, resultConsumer, true, isSearch ? taskID : null);
		return commandStatus;
	}

	/**
	 * ghosts resources are not visible to the synchronizationView
	 *
	 *
	 */
	private final class UpdateParticipantGhostResourcesRunnable implements Runnable {
		/**
		 * Runs on the display thread after a refresh. A resource shown in the participant whose
		 * cache entry is absent or NO_SUCH_ELEMENT is removed from the view with ROOT_REMOVED.
		 * This happens only when it lies under a resource this refresh reported as
		 * NO_SUCH_ELEMENT, and one match is enough.
		 */
		public void run() {
			MivaRexTeamParticipant currentParticipant = getMivaRexParticipant();
			if (currentParticipant != null) {
				SyncInfoTree syncInfoSet = currentParticipant.getSyncInfoSet();
				for (IResource resource : syncInfoSet.getResources()) {
					ResourcesManager resourcesManager = ResourcesManager.getInstance();
					StatusData cached = resourcesManager.getResourceStatus(resource);
					if (cached == null
							|| cached.getElementSyncInfo().getStatuses().contains(ElementStatus.NO_SUCH_ELEMENT)) {
						for (IResource r : ignoreResources) {
							// the external or backed resources are not recognized in the folder;
							// the folder color is changed in status because of this workaround
							if (ResourceUtilities.isPrefixOfWithIgnoredCase(r.getLocation(), resource.getLocation())) {
								try {
									fireTeamResourceChange(new ISubscriberChangeEvent[] { new SubscriberChangeEvent(
											mivaRexTeamSubscriber, ISubscriberChangeEvent.ROOT_REMOVED, resource) });
								} catch (Exception e) {
									// We may be in UI thread and the fireTeamResourceChange may be
									// still executing
									// so we suppress any errors here.
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pairs a resource with the optional location string given to refreshLocations.
	 */
	class LocatedResource {
		IResource resource;
		String location;

		public LocatedResource(IResource newResource, String newLocation) {
			resource = newResource;
			location = newLocation;
		}

		/**
		 * Falls back to the resource's own location whenever the string is absent or cannot be
		 * turned into a URI or a path.
		 */
		public IPath getLocation() {
			if (location == null) {
				// no explicit location given, use the resource's own
				return resource.getLocation();
			} else {
				URI uri = URIUtil.toURI(location);
				if (uri == null) {
					return resource.getLocation();
				}
				IPath path = URIUtil.toPath(uri);
				if (path == null) {
					return resource.getLocation();
				}
				return path;
			}
		}
	}

	/**
	 * Private helper class to process the status output, implementation doing an update of each
	 * resource processed
	 *
	 */
	private class MyStatusCommandResultConsumer extends StatusCommandResultConsumerAdapter implements
			CommandProgressObserver {
		private final IProgressMonitor monitor;
		private final WorkspaceFullInfo wsi;
		private final List<IProject> roots;
		private final ResourcesManager manager;
		/**
		 * Index into roots where the last match was found; the next lookup starts there.
		 */
		private int lastRootIdx = 0;
		/**
		 * Cleared as soon as one processed resource is not an elink folder.
		 */
		private boolean onlyElinks = true;
		/**
		 * Resources still expected in the output; each matched resource is removed. Null means
		 * nothing is tracked.
		 */
		private Set<IResource> trackingResources;
		/**
		 * Elink folders seen by this consumer, for the caller's recovery step.
		 */
		private final Set<Elink> elinkDirs;

		private MyStatusCommandResultConsumer(IProgressMonitor monitor, WorkspaceFullInfo wsi, Collection<IProject> roots) {
			this.monitor = monitor;
			this.wsi = wsi;
			// Copied into a list so it can be indexed by the rotating search.
			this.roots = new ArrayList<IProject>(roots);
			manager = ResourcesManager.getInstance();
			elinkDirs = new HashSet<MyStatusCommandResultConsumer.Elink>();
			trackingResources = new HashSet<IResource>();

		}
		
			/**
			 * Searches the projects in a rotating order that starts at the last project that
			 * matched. Example with three roots and lastRootIdx 1: it tries 1, 2 and then 0, and a
			 * match at 2 sets lastRootIdx to 2. With no match the index is reset to 0, the status
			 * is stored as a local status, and null is returned.
			 */
			private IResource[] locateResourceInProjects(final StatusData statusData, WorkspaceFullInfo wsi) {
			int modifier = 0;
			int appliedModifier = 0;
			IResource[] res = null;
			do {
				appliedModifier = lastRootIdx + modifier;
				if (roots.size() > 0) {
					appliedModifier = appliedModifier % roots.size();
				}
				IProject project = roots.get(appliedModifier);
				res = ResourcesManager.locateResource(statusData, project, wsi, roots, false);
				if (res != null && res.length>0) {
					lastRootIdx += modifier;
					return res;
				}
				modifier++;
			} while (modifier < roots.size());
			lastRootIdx = 0;
			// process resource which is not found in our projects
			// this could be the resources which physically located in other projects, but whose
			// status are concerned with MivaRex
			ResourcesManager.storeLocalStatus(statusData, wsi);
			return null;
		}

		/**
		 * Binds one located resource to the element and returns whether an event is needed. A null
		 * or ignored resource is skipped and gives false. The copy added to statuses carries this
		 * resource, but statusData's resource is overwritten on each call, so after several
		 * matches it points at the last one.
		 */
		private boolean processResource(List<StatusData> statuses, StatusData statusData,
				ElementSyncInfo syncInfo, IResource res) {
			boolean needSendEvent = false;
			if (res != null) {
				if (!Team.isIgnoredHint(res)) {
					StatusData resourceStatusData = new StatusData(syncInfo);

					resourceStatusData.setResource(res);
					statuses.add(resourceStatusData);
					statusData.setResource(res);

					// Elink folders are collected; any other resource clears onlyElinks.
					if (statusData.isELinkDir()) {
						elinkDirs.add(new Elink(res, statusData));
					} else {
						onlyElinks = false;
					}

					try {
						StatusData cachedStatusData = manager.getResourceDataFromCache(res);
						// The cache is written only when there is no entry, the status differs, or
						// the entry belongs to another resource.
						if (cachedStatusData == null
								|| !cachedStatusData.getStatus().equals(resourceStatusData.getStatus())
								|| (cachedStatusData.getResource() != null && !cachedStatusData.getResource().equals(
										res))) {
							needSendEvent = true;
							// A resource that was cached as missing changes state, so each
							// ancestor folder up to the project gets SYNC_CHANGED; a folder's sync
							// info depends on containMissing over its descendants.
							if (cachedStatusData != null && cachedStatusData.isMissing()) {
								IResource r = res.getParent();
								while (r.getType() != IResource.PROJECT) {
									SubscriberChangeEvent event = new SubscriberChangeEvent(mivaRexTeamSubscriber,
											ISubscriberChangeEvent.SYNC_CHANGED, r);
									fireTeamResourceChange(new ISubscriberChangeEvent[] { event });
									r = r.getParent();
								}
							}
							// The cache stores statusData itself, not the per-resource copy.
							manager.setStatusData(res, statusData);
						}
						if (!needSendEvent
								|| !resourceStatusData.getElementSyncInfo().getStatuses().contains(ElementStatus.BACKED)
								|| resourceStatusData.getElementSyncInfo().getStatuses().contains(ElementStatus.BACKED)
								&& resourceStatusData.getElementSyncInfo().getStatuses()
										.contains(ElementStatus.STALE)) {
							needSendEvent = true;
						}
					} catch (Exception e) {
						// Cache failures are logged as warnings, and the resource still counts as
						// processed.
						EclipsePlugin.getDefault().getLog().log(
								new Status(Status.WARNING, "com.mivarex.eclipse.core", Status.OK, e.getMessage(), e));
					}
					// Recorded for the ghost runnable, which removes such resources from the
					// synchronize view.
					if (statusData.getElementSyncInfo().getStatuses().contains(ElementStatus.NO_SUCH_ELEMENT)) {
						ignoreResources.add(res);
					}
					return needSendEvent;
				}
			}
			return needSendEvent;
		}

		/**
		 * Updates the cached status of the resources matching the received element and fires the
		 * sync change events.
		 *
		 * @param syncInfo
		 */
		public void statusReceived(ElementSyncInfo syncInfo) {
			// Every element passes through here: from status commands, and from files commands via
			// DirectoryFilesStrategy. Exceptions are logged as warnings, so one bad element does
			// not end the command.
			try {
				super.statusReceived(syncInfo);
				StatusData statusData = new StatusData(syncInfo);
				// An access-denied element gets the deny flag and goes to statusDataAnalyzed, but
				// it is never mapped to a resource or cached.
				if (statusData.getElementSyncInfo().getLocation().equalsIgnoreCase(Messages.ACCESS_DENIED)) {
					statusData.setDeny(true);
					statusDataAnalyzed(statusData);
					return;
				}
				final List<StatusData> statuses = new ArrayList<StatusData>();
				// Only directories update the subtask text.
				if (statusData.isDirectory()) {
					monitor.subTask(EclipsePlugin.getString(Messages.PROCESSING, new String[] { statusData
							.getElementSyncInfo().getLocation() }));
				}
				boolean needSendEvent = false;
				IResource[] resources = locateResourceInProjects(statusData, wsi);
				if (resources != null ) {
					
					for (IResource resource : resources) {
						needSendEvent |= processResource(statuses, statusData, syncInfo, resource);
						// Matched resources leave the tracking set; what remains afterwards is
						// what isResourcesFound reports as missing.
						if (trackingResources != null){
							if (trackingResources.contains(resource)){
								trackingResources.remove(resource);
							}
						}
					}
				}

				// Events go out only when some resource changed. For a resource in a selected
				// project one event fires, and statusData becomes that copy for
				// statusDataAnalyzed.
				if (needSendEvent) {
					for (StatusData s : statuses) {
						boolean isUpdated = false;
						IProject statusDataPrj = s.getResource().getProject();

						if (selectedProjects != null && selectedProjects.length > 0) {
							for (IProject p : selectedProjects) {
								if (statusDataPrj.equals(p)) {
									analyzeStatusDataChange(s);
									isUpdated = true;
									statusData = s;
									break;
								}
							}
						}
						if (!isUpdated) {
							IResource[] projects = null;
							// With no selection, every MivaRex root counts.
							if (selectedProjects == null || selectedProjects.length == 0) {
								// Calling roots() here also refills outputFolders as a side
								// effect.
								projects = roots();
							} else {
								projects = selectedProjects;
							}
							// At most one event fires: it goes out as soon as one listed project's
							// location does not contain the resource.
							for (IResource p : projects) {
								if (!ResourceUtilities.isPrefixOfWithIgnoredCase(p.getProject().getLocation(), s
										.getResource().getLocation())) {
									analyzeStatusDataChange(s);
									break;
								}
							}

							// For non-project resources, the participant's existing resources
							// whose projects are outside the list are checked too. The first one
							// whose project contains the resource triggers one more event.
							if (s.getResource().getType() != IResource.PROJECT) {
								if (getMivaRexParticipant() != null) {
									MivaRexTeamParticipant a = getMivaRexParticipant();
									List<IResource> resProjects = Arrays.asList(projects);
									for (IResource p : a.getResources()) {
										if (p.exists() && !resProjects.contains(p.getProject())) {
											if (ResourceUtilities.isPrefixOfWithIgnoredCase(
													p.getProject().getLocation(), s.getResource().getLocation())) {
												analyzeStatusDataChange(s);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				// Called once per element after cache and events are handled.
				statusDataAnalyzed(statusData);

			} catch (Exception e) {
				EclipsePlugin.getDefault().getLog().log(
						new Status(Status.WARNING, "com.mivarex.eclipse.core", Status.OK, e.getMessage(), e));
			}
		}

		/**
		 * Empty here; findElementStatusUsingCommand overrides it to collect results.
		 */
		protected void statusDataAnalyzed(StatusData statusData) {

		}

		private void analyzeStatusDataChange(final StatusData newStatusData) {
			IResource resource = newStatusData.getResource();
			SubscriberChangeEvent event = null;
			// NO_SUCH_ELEMENT becomes ROOT_REMOVED, a phantom resource becomes ROOT_ADDED, and
			// anything else becomes SYNC_CHANGED.
			if (newStatusData.isInStatus(ElementStatus.NO_SUCH_ELEMENT)) {
				event = new SubscriberChangeEvent(mivaRexTeamSubscriber, ISubscriberChangeEvent.ROOT_REMOVED, resource);
			} else {
				if (resource.isPhantom()) {
					event = new SubscriberChangeEvent(mivaRexTeamSubscriber, ISubscriberChangeEvent.ROOT_ADDED,
							resource);
				} else {
					event = new SubscriberChangeEvent(mivaRexTeamSubscriber, ISubscriberChangeEvent.SYNC_CHANGED,
							resource);
				}
			}
			if (event != null) {
				fireTeamResourceChange(new ISubscriberChangeEvent[] { event });
			}

		}

		/**
		 * Method received
		 *
		 * @param msg
		 */
		public void received(Message msg) {
			// just ignore
		}

		/**
		 * Method taskIdRecieved
		 *
		 * @param taskId
		 *
		 * @see com.mivarex.commons.commands.status.StatusCommandResultConsumer#taskIdRecieved(String)
		 */
		public void taskIdRecieved(String taskId) {
		}

		/**
		 * Method checkpointReceived
		 *
		 * @param checkpoint
		 * @param progress
		 */
		public void checkpointReceived(Checkpoint checkpoint, Progress progress) {
			// Each checkpoint advances the monitor by one unit of the total set in
			// progressComplete.
			monitor.worked(1);
		}

		public void incrementProgress(String title) {
			monitor.worked(1);
		}

		public void checkpointReceived(List<Checkpoint> checkpoint) {
			// just ignore
		}

		public void progressComplete(Progress progress) {
			String phaseTitle = progress.getPhaseTitle();

			if ("results".equals(phaseTitle)) {
				// the "results" phase title is not shown
				phaseTitle = null;
			}

			// Restarts the monitor with the phase's item count as total, so later checkpoints and
			// increments count against it; the count is cast to int.
			monitor.beginTask(phaseTitle, (int) progress.getNumber());
		}

		public boolean isResourcesFound() {
			// True when nothing is tracked or every tracked resource was received.
			if ((trackingResources != null) && !trackingResources.isEmpty()) {
				return false;
			}

			return true;
		}

		public void setTrackingResources(Set<IResource> trackingResources) {
			this.trackingResources = trackingResources;
		}

		public boolean isOnlyElinks() {
			// True only if at least one elink folder was seen and no other resource was processed,
			// so no results at all give false.
			return onlyElinks && !elinkDirs.isEmpty();
		}

		/**
		 * An elink folder resource with the status that identified it, handed to addELink and
		 * updateElinkChildren.
		 */
		private class Elink {
			IResource elinkResource;
			StatusData elinkStatusData;

			Elink(IResource elinkResource, StatusData elinkStatusData) {
				this.elinkResource = elinkResource;
				this.elinkStatusData = elinkStatusData;
			}

			public IResource getElinkResource() {
				return elinkResource;
			}

			public StatusData getElinkStatusData() {
				return elinkStatusData;
			}
		}

	}

	/**
	 * Builds and runs one status command over the given paths, with a null or empty state list
	 * leaving it unfiltered. The wrapper checks for cancellation after every element, so
	 * cancelling aborts the command with OperationCanceledException.
	 */
	private int performStat(boolean recursively, IPath[] resources, WorkspaceFullInfo wsi, ElementState[] states,
			final StatusCommandResultConsumer consumer, final IProgressMonitor monitor,
			final CommandProgressObserver progressObserver) {
		StatusCommand cmd = StatusCommandBuilder.getInstance().newCommand();
		if (states != null && states.length > 0) {
			cmd.limitToElementsInState(states);
		}
		// Negated: with timestampOprimization true, its initial value, the search optimization is
		// switched off.
		cmd.setModifiedElementsSearchOptimization(!timestampOprimization);
		cmd.forElements(ResourceUtilities.pathToLocations(resources));
		cmd.setRecursive(recursively);
		cmd.setProgressObserver(progressObserver);
		final StringBuffer taskID = new StringBuffer();
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsi);
		// The dialog title and the task id buffer are passed only when showProgressInDialog is
		// set.
		return context.exec(monitor, showProgressInDialog ? Messages.SEARCH_ELEMENTS : null, cmd,
				new StatusCommandResultConsumerAdapter(consumer) {
					public void statusReceived(ElementSyncInfo element) {
						super.statusReceived(element);
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
					}

					@Override
					public void taskIdRecieved(String taskId) {
						taskID.append(taskId);
					}

					@Override
					
					public void checkpointReceived(List<Checkpoint> checkpoints) {
						// Checkpoint text appears only when one of the flags is set; the count
						// shown is the number of checkpoints times 100.
						if (showCheckPoints || showProgressInDialog) {
							monitor.subTask(EclipsePlugin.getString(Messages.ELEMENTS_PROCESSED,
									new String[] { String.valueOf(checkpoints.size() * 100) }));
						}
					}
				}, true, showProgressInDialog ? taskID : null);
	}

	/**
	 * Groups the given resources by their MivaRex workspace.
	 *
	 * @param resources
	 * @return HashMap
	 */
	public HashMap<WorkspaceFullInfo, List<IResource>> groupByWorkspace(IResource[] resources) {

		// Resources of disabled projects are dropped without an event. Resources in inaccessible
		// projects, or without valid cached workspace info, are dropped with a ROOT_REMOVED event
		// so the view forgets them. Input order is kept within each list.
		ResourcesManager rManager = ResourcesManager.getInstance();

		HashMap<WorkspaceFullInfo, List<IResource>> resourceMap = new HashMap<WorkspaceFullInfo, List<IResource>>();
		for (IResource resource : resources) {
			IProject project = resource.getProject();
			if (rManager.isDisabled(project)) {
				continue;
			}
			if (!rManager.isProjectAccessible(project)) {
				fireTeamResourceChange(new ISubscriberChangeEvent[] { new SubscriberChangeEvent(mivaRexTeamSubscriber,
						ISubscriberChangeEvent.ROOT_REMOVED, resource) });
				continue;
			}
			WorkspaceFullInfo wsi = safeGetWsProperties(resource, true);

			if (!WorkspaceInformationOperations.isValid(wsi)) {
				fireTeamResourceChange(new ISubscriberChangeEvent[] { new SubscriberChangeEvent(mivaRexTeamSubscriber,
						ISubscriberChangeEvent.ROOT_REMOVED, resource) });
				continue;
			}
			if (!resourceMap.containsKey(wsi)) {
				resourceMap.put(wsi, new ArrayList<IResource>());
			}
			resourceMap.get(wsi).add(resource);
		}

		return resourceMap;
	}

	public HashMap<WorkspaceFullInfo, List<LocatedResource>> groupBothByWorkspace(IResource[] resources,
			String[] locations) {

		// Same grouping as groupByWorkspace, but each resource keeps its location string. When
		// locations is not null it must be at least as long as resources, since entries are read
		// by the same index.
		ResourcesManager rManager = ResourcesManager.getInstance();

		HashMap<WorkspaceFullInfo, List<LocatedResource>> resourceMap = new HashMap<WorkspaceFullInfo, List<LocatedResource>>();
		for (int i = 0; i < resources.length; i++) {
			IResource resource = resources[i];
			String location = null;
			if (locations != null) {
				location = locations[i];
			}
			IProject project = resource.getProject();
			if (rManager.isDisabled(project)) {
				continue;
			}
			if (!rManager.isProjectAccessible(project)) {
				fireTeamResourceChange(new ISubscriberChangeEvent[] { new SubscriberChangeEvent(mivaRexTeamSubscriber,
						ISubscriberChangeEvent.ROOT_REMOVED, resource) });
				continue;
			}
			WorkspaceFullInfo wsi = safeGetWsProperties(resource, true);

			if (!WorkspaceInformationOperations.isValid(wsi)) {
				fireTeamResourceChange(new ISubscriberChangeEvent[] { new SubscriberChangeEvent(mivaRexTeamSubscriber,
						ISubscriberChangeEvent.ROOT_REMOVED, resource) });
				continue;
			}
			if (!resourceMap.containsKey(wsi)) {
				resourceMap.put(wsi, new ArrayList<LocatedResource>());
			}
			resourceMap.get(wsi).add(new LocatedResource(resource, location));
		}

		return resourceMap;
	}

	private WorkspaceFullInfo safeGetWsProperties(IResource res, boolean useCacheOnly) {
		try {
			// Any failure, including a resource without a location, gives null instead of an
			// exception.
			return WorkspaceInfoManager.getInstance().getWorkspaceInfo(res.getLocation().toOSString(), useCacheOnly);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Method members
	 *
	 * @param resource
	 * @return IResource[]
	 *
	 * @see org.eclipse.team.core.subscribers.Subscriber#members(IResource resource)
	 *
	 * @throws TeamException
	 */
	public IResource[] members(IResource resource) throws TeamException {
		try {
			// Files, and containers whose members cannot be read, yield an empty array; phantom
			// members are left out.
			return resource instanceof IContainer ? ((IContainer) resource).members(false) : new IResource[0];
		} catch (CoreException e) {
			return new IResource[0];
		}
	}

	/**
	 * Method roots
	 *
	 * @return IResource[]
	 *
	 * @see org.eclipse.team.core.subscribers.Subscriber#roots()
	 */
	public IResource[] roots() {
		// Keeps only shared, accessible projects with an MivaRex provider. As a side effect, each
		// one's absolute output folder is stored for createSyncInfoForResource.
		IResource[] prjs = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList<IResource> projects = new ArrayList<IResource>();

		ResourcesManager rManager = ResourcesManager.getInstance();

		for (int i = 0; i < prjs.length; i++) {
			if (RepositoryProvider.isShared((IProject) prjs[i])) {
				MivaRexProvider provider = MivaRexProvider.getProvider(prjs[i]);
				if (provider != null && rManager.isProjectAccessible((IProject) prjs[i])) {

					projects.add(prjs[i]);

					// The output path is relative to the project, e.g. bin, and is appended to the
					// project location, giving /p/bin for a project at /p.
					IPath outputPath = getOutputFolderPath(prjs[i]);
					IPath projectPath = prjs[i].getLocation();
					IPath fullOutputPath = projectPath.append(outputPath);
					outputFolders.put(prjs[i].getProject(), fullOutputPath);

				}
			}
		}
		IResource[] res = new IResource[projects.size()];
		return projects.toArray(res);
	}

	/**
	 * Method getSyncInfo
	 *
	 * @param resource
	 * @return SyncInfo
	 *
	 * @see org.eclipse.team.core.subscribers.Subscriber#getSyncInfo(IResource resource)
	 *
	 * @throws TeamException
	 */
	public SyncInfo getSyncInfo(IResource resource) throws TeamException {
		// Only cached status is read, so a resource gives null until a refresh has stored its
		// status. Disabled projects and unsupervised resources also give null.
		if (resource == null) {
			return null;
		}
		ResourcesManager rManager = ResourcesManager.getInstance();
		if (rManager.isDisabled(resource.getProject())) {
			return null;
		}

		if (!isSupervised(resource)) {
			return null;
		}

		ResourcesManager resourcesManager = ResourcesManager.getInstance();
		StatusData data = resourcesManager.getResourceStatus(resource);
		if (data != null && data.getElementSyncInfo() != null) {
			return createSyncInfoForResource(resource, data);
		}
		return null;
	}

	/**
	 * @param resource
	 * @param statusData
	 * @throws TeamException
	 */
	private SyncInfo createSyncInfoForResource(IResource resource, StatusData statusData) throws TeamException {
		// Output folder content is hidden. With a stored path, a resource at or under the
		// project's output folder gets no sync info unless that folder is the project itself;
		// project /p with output /p/bin hides /p/bin and /p/bin/A.class. Without a stored path the
		// folder is computed, and its content is hidden only when the status also holds EXTERNAL.
		IPath outputPath = outputFolders.get(resource.getProject());

		if (outputPath == null) {
			outputPath = getOutputFolderPath(resource);
			boolean isOutput = isOutputFolder(resource, outputPath);
			if (!ResourceUtilities.equalsIgnoreCase(resource.getProject().getLocation(), outputPath) && isOutput
					&& statusData.getElementSyncInfo().getStatuses().contains(ElementStatus.EXTERNAL)) {
				return null;
			}
		} else if (!ResourceUtilities.equalsIgnoreCase(resource.getProject().getLocation(), outputPath)
				&& (ResourceUtilities.equalsIgnoreCase(resource.getLocation(), outputPath) || ResourceUtilities
						.isPrefixOfWithIgnoredCase(outputPath, resource.getLocation()))) {
			return null;
		}
		IResourceVariant baseVariant = null;
		IResourceVariant remoteVariant = null;
		// Only files get base and remote variants; folders and projects carry null variants.
		if (resource.getType() == IResource.FILE) {
			remoteVariant = new MivaRexTeamResourceVariant(resource, false);
			baseVariant = new MivaRexTeamResourceVariant(resource, true);
		}

		// Closed or disabled projects yield no sync info.
		if (resource.getType() == IResource.PROJECT) {
			if (!((IProject) resource).isOpen()) {
				return null;
			}
			if (ResourcesManager.getInstance().isDisabled((IProject) resource)) {
				return null;
			}
		}
		SyncInfo info = null;
		// for folders, tell the sync info whether a missing resource lies below
		if (resource.getType() == IResource.FOLDER) {
			info = new MivaRexTeamSyncInfo(resource, statusData, baseVariant, remoteVariant, comparator,
					containMissing(resource));
		} else {
			info = new MivaRexTeamSyncInfo(resource, statusData, baseVariant, remoteVariant, comparator);
		}

		// SyncInfo.init computes the sync kind from the variants and comparator, so it runs before
		// the info is returned.
		info.init();
		return info;
	}

	/**
	 * Depth-first search of members, phantoms included, for any descendant cached as missing; a
	 * subfolder's contents are searched before its own entry is checked. A read failure counts as
	 * nothing missing.
	 */
	private boolean containMissing(IResource resource) {
		try {
			IResource[] resources = ((IContainer) resource).members(true);
			for (IResource r : resources) {
				if (r.getType() == IResource.FOLDER) {
					boolean status = containMissing(r);
					if (status) {
						return true;
					}
				}
				StatusData statusData = ResourcesManager.getInstance().getResourceDataFromCache(r);
				if (statusData != null && statusData.isMissing()) {
					return true;
				}
			}
		} catch (CoreException e) {

		}

		return false;
	}

	/**
	 * Method refresh
	 *
	 * @param resources
	 * @param depth
	 * @param monitor
	 *
	 * @see org.eclipse.team.core.subscribers.Subscriber#refresh(IResource[] resources, int depth, IProgressMonitor
	 *      monitor)
	 *
	 * @throws TeamException
	 */
	public void refresh(IResource[] resources, int depth, IProgressMonitor monitor) throws TeamException {
		// A plain refresh uses the progress flags as they currently stand.
		refreshLocations(resources, null, depth, monitor);
	}

	public void refresh(IResource[] resources, int depth, IProgressMonitor monitor, boolean showProgressInDialog)
			throws TeamException {
		// The flag stays set only until this refresh's status update finishes.
		this.showProgressInDialog = showProgressInDialog;
		refreshLocations(resources, null, depth, monitor);
	}

	public void refreshLocations(IResource[] resources, String[] locations, int depth, IProgressMonitor monitor)
			throws TeamException {

		// Runs the status update, then drops the output folder map so roots() rebuilds it. Finally
		// the ghost runnable is posted to the display thread, where it reads the ignoreResources
		// collected in this refresh.
		monitor.beginTask(Messages.SYNCHRONIZATION_IN_PROGRESS, IProgressMonitor.UNKNOWN);
		if (log.isDebugEnabled()) {
			log.debug("@@@Running refresh on resources (with depth:" + depthToString(depth) + "):");
			for (IResource resource : resources) {
				log.debug("Resource:" + resource);
			}
		}

		updateResourceStatuses(resources, locations, depth, true, monitor);
		outputFolders = new HashMap<IProject, IPath>();
		ResourcesManager.getDisplay().asyncExec(UPDATE_PARTICIPANT_RUNNABLE);
		monitor.done();
	}

	/**
	 * Log labels for the depths, including the custom 4 and 5; any other value reads Unknown.
	 */
	private static String depthToString(int depth) {
		String returnValue = "Unknown";
		switch (depth) {
		case IResource.DEPTH_ONE:
			returnValue = "One(self,children)";
			break;
		case IResource.DEPTH_INFINITE:
			returnValue = "Infinite(recursive and external)";
			break;
		case 4:
			returnValue = "Self(parents of resources)";
			break;
		case IResource.DEPTH_ZERO:
			returnValue = "Zero(self only)";
			break;
		case 5:
			returnValue = "Folder(children)";
			break;
		}
		return returnValue;
	}

	/**
	 * @see org.eclipse.team.core.subscribers.Subscriber#getResourceComparator()
	 */
	public IResourceVariantComparator getResourceComparator() {
		return comparator;
	}

	public MivaRexTeamParticipant getMivaRexParticipant() {
		// Returns the MivaRex participant shown in the synchronize view, or null when no view is
		// known or it shows another participant.
		MivaRexTeamParticipant currentParticipant = null;

		IWorkbenchPage page = EclipsePlugin.getViewPage("org.eclipse.team.sync.views.SynchronizeView");
		if (page != null) {
			// The view is kept in a field, so a view found earlier is still used when no page is
			// found now.
			synchronizeView = (SynchronizeView) page.findView("org.eclipse.team.sync.views.SynchronizeView");
		}
		if (synchronizeView != null) {
			ISynchronizeParticipant cp = synchronizeView.getParticipant();
			if (cp instanceof MivaRexTeamParticipant) {
				currentParticipant = (MivaRexTeamParticipant) cp;
			}
		}

		return currentParticipant;
	}

	public void notifyProjectsDisabled(IProject[] projects, int depthZero, IProgressMonitor monitor) {
		// Fires ROOT_REMOVED for each project so the synchronize view drops it.
		for (final IProject project : projects) {
			fireTeamResourceChange(new ISubscriberChangeEvent[] { new SubscriberChangeEvent(mivaRexTeamSubscriber,
					ISubscriberChangeEvent.ROOT_REMOVED, project) });
		}
	}

	public boolean isTimestampOprimization() {
		return timestampOprimization;
	}

	public void setTimestampOprimization(boolean timestampOprimization) {

		this.timestampOprimization = timestampOprimization;
	}

	public IProject[] getSelectedProjects() {
		return selectedProjects;
	}

	public void setSelectedProjects(IProject[] selectedProjects) {
		this.selectedProjects = selectedProjects;
	}

	public void setShowCheckPoints(boolean showCheckPoints) {
		this.showCheckPoints = showCheckPoints;
	}

	/**
	 * Returns IPath of project OutPutFolder.
	 *
	 * @param resource
	 * @return
	 */
	public static IPath getOutputFolderPath(IResource resource) {
		IProject project = resource.getProject();
		IJavaProject javaProject = JavaCore.create(project);

		IPath outputPath = null;
		// Any failure while reading the Java output location gives null.
		try {
			// Value of output path is returned like '/mytestproject/bin', first slash means
			// project path in workspace location.
			// method removeFirstSegment remove first slash and project name.
			outputPath = javaProject.getOutputLocation().removeFirstSegments(1);
		} catch (Exception e) {
			outputPath = null;
		}
		return outputPath;

	}

	/**
	 * Method check if the resource is outputFolder.
	 *
	 * @param resource
	 * @return true if resource is outputFolder.
	 */
	public static boolean isOutputFolder(IResource resource, IPath outputPath) {

		// A null output path means the resource is never output. Example: project /p with output
		// bin gives /p/bin, so /p/bin and everything under it counts as output.
		if (outputPath == null) {
			return false;
		} else {
			IProject project = resource.getProject();

			IPath projectPath = project.getLocation();

			IPath fullOutputPath = projectPath.append(outputPath);

			if (ResourceUtilities.equalsIgnoreCase(resource.getLocation(), fullOutputPath)
					|| ResourceUtilities.isPrefixOfWithIgnoredCase(fullOutputPath, resource.getLocation())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs one command for a set of paths and returns its status; in updateResourceStatuses any
	 * value other than 0 stops the remaining strategies.
	 */
	private interface StatStrategy {
		public int perform(IPath[] resources, StatusCommandResultConsumer callback, IProgressMonitor subMonForStrategy,
				WorkspaceFullInfo wsi, CommandProgressObserver progressObserver);
	}

	/**
	 * Recursive status command, limited to the given element states when any are passed.
	 */
	private class RecursiveStatStrategy implements StatStrategy {

		private final ElementState[] states;

		public RecursiveStatStrategy(ElementState... states) {
			this.states = states;
		}

		public int perform(IPath[] resources, StatusCommandResultConsumer callback, IProgressMonitor subMonForStrategy,
				WorkspaceFullInfo wsi, CommandProgressObserver progressObserver) {
			return performStat(true, resources, wsi, states, callback, subMonForStrategy, progressObserver);
		}
	}

	/**
	 * Non-recursive status command with no state filter.
	 */
	private class SelfStatStrategy implements StatStrategy {

		public int perform(IPath[] resources, StatusCommandResultConsumer callback, IProgressMonitor subMonForStrategy,
				WorkspaceFullInfo wsi, CommandProgressObserver progressObserver) {
			return performStat(false, resources, wsi, new ElementState[0], callback, subMonForStrategy, progressObserver);
		}
	}

	/**
	 * Runs a files command instead of a status command and forwards each element to the consumer's
	 * statusReceived, so listed elements are cached and announced the same way as statuses.
	 */
	private class DirectoryFilesStrategy implements StatStrategy {

		@Override
		public int perform(IPath[] resources, final StatusCommandResultConsumer callback, final IProgressMonitor monitor,
				WorkspaceFullInfo wsi, CommandProgressObserver progressObserver) {
			FilesCommand cmd = FilesCommandBuilder.getInstance().newCommand();
			cmd.setProgressObserver(progressObserver);

			if (log.isDebugEnabled()) {
				// Only inputs above 500 paths are logged.
				if (resources != null && resources.length > 500) {
					log.debug("Performing files command with resource.length:"+resources.length);
				}
			}
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsi);
			return context.exec(monitor, cmd.forElements(ResourceUtilities.pathToLocations(resources)),
					new FilesResultConsumerAdapter(callback) {

						@Override
						public void consumeElement(ElementSyncInfo element) {
							callback.statusReceived(element);
							// Cancellation is checked after each element, aborting the files
							// command.
							if (monitor.isCanceled()) {
								throw new OperationCanceledException();
							}
						}

					});
		}
	}
}
