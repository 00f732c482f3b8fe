/*
 * Static helpers that turn Eclipse workspace selections into other forms: resource lists, OS path
 * strings, IPath arrays, sets of parent folders and temporary list files. Several selection
 * helpers keep only resources of one project, and some first ask WorkspaceInfoManager for the
 * workspace info and throw NotInWorkspaceException when its path does not exist on disk. Path
 * comparisons lowercase the OS string before comparing, so sortResources, which drops entries
 * nested under another selected entry, matches paths regardless of case. Calls share no state
 * beyond the class logger and the singletons they query.
 */
package com.mivarex.ide.eclipse.util;

import com.mivarex.common.CacheManager;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.osgi.framework.Bundle;

/**
 * Misc utilities for dealing with resources.  
 */
public class ResourceUtilities {
	
	/**
	 * Class-wide logger, written to by getImageDescriptor and collectFolders.
	 */
	private static Logger log=EclipsePlugin.getLogManager().getLogger(ResourceUtilities.class.toString());
	
	
	/**
	 * @param resources object[]
	 * @return a file name that lists the resources that are in the object[].
	 */
	@SuppressWarnings("unchecked")
	public static String getElementListFile(Object[] resources){
		ArrayList rList=new ArrayList();
		for(int findx=0;findx<resources.length;findx++){
			// Entries that are not IResource are skipped without error, so a mixed selection is
			// accepted and the list may be shorter than the input.
			if(resources[findx] instanceof IResource){
				IResource resource=(IResource)resources[findx];
				// getLocation is null for a resource with no local file-system location, and such
				// resources are left out of the list.
				if(resource.getLocation()!=null){
					rList.add(resource.getLocation().toString());
				}
			}
		}
		// Hands the collected locations to FileUtilities to be written as a text temporary file
		// and returns that file's name.
		String filename=FileUtilities.createTemporaryFile(rList,CacheManager.PrintStreamPurpose.PSP_Text);
		return filename;
	}
	
	
	/**
	 * @param locations The locations of some files.
	 * @return a file name that lists the resources that are in the locations[].
	 */
	public static String getElementListFile(String[] locations){
		// Copies the locations unchanged, in order and with duplicates kept, then writes them the
		// same way as the Object[] overload.
		ArrayList<String> rList=new ArrayList<String>();
		for (String location : locations) {
			rList.add(location);

		}
		String filename=FileUtilities.createTemporaryFile(rList,CacheManager.PrintStreamPurpose.PSP_Text);
		return filename;
	}
	
	
	public static ArrayList<IResource> getAllMembers(IContainer container){
		ArrayList<IResource> resourcesToUpdated = new ArrayList<IResource>();
		try {
			IResource[] resources = container.members(); 
			
			// Walks depth-first: each child is added before the contents of that child folder, so
			// a folder always precedes its descendants in the result.
			for (int i=0; i<resources.length; i++){
				resourcesToUpdated.add(resources[i]);
				// Only IFolder children are recursed into; if the container is the workspace root,
				// its projects are listed but not their contents.
				if (resources[i] instanceof IFolder){
					resourcesToUpdated.addAll(getAllMembers((IContainer) resources[i]));
				}
			}
			
		} catch (CoreException e) {
			EclipsePlugin.logError(e); 
		}
		
		return resourcesToUpdated;
	}

	public static ImageDescriptor getImageDescriptor(String relativePath,
			Bundle bundle) {
		Path iconPath = new Path(relativePath);
		ImageData mivarexImage = null;
		log.info(" getImageDescriptor ---");
		InputStream iconStream = null;
		try {
			// The false argument turns off $nl$-style variable substitution, so relativePath is
			// looked up exactly as given inside the bundle.
			iconStream = FileLocator.openStream(bundle, iconPath, false);

			mivarexImage = new ImageData(iconStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally whether or not decoding succeeded; the ImageData
			// constructor has already read it, so nothing uses it afterwards.
			if (iconStream != null) {
				try {
					iconStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ImageDescriptor.createFromImageData(mivarexImage);
	}
	
	
	/**
	 * Keeps only MivaRex projects, each once, in first-seen order; entries that map to no resource
	 * are skipped.
	 */
	public static List<IProject> getSelectedProjects(List<?> resourceList) {
		List<IProject> projects = new ArrayList<IProject>();
		for (int i = 0; i < resourceList.size(); i++) {
			IProject project = null;
			// ResourcesManager maps each selection element to an IResource, and a null result
			// skips the element.
			IResource resource = ResourcesManager.getInstance().getResourceObject(
					resourceList.get(i));
			if (resource != null) {
				project = resource.getProject();

				if (project != null
						&& ResourcesManager.getInstance().isMivaRexProject(
								project)) {
					// contains uses IProject equality, so a project reached through several
					// selected files is added once, at its first occurrence.
					if (!projects.contains(project)) {
						projects.add(project);
					}
				}
			}
		}
		return projects;
	}
	
	/**
	 * Applies no ordering: the list is pruned in place so that no remaining resource lies inside
	 * another, comparing locations case-insensitively, and the same mutable list is returned.
	 * Example [/p/a, /p/a/b.txt, /p]: /p/a removes /p/a/b.txt, then /p is a prefix of /p/a, so
	 * /p/a goes and index 0 is revisited, leaving [/p]. Resources with a null location never match
	 * and stay.
	 */
	public static List<IResource> sortResources(List<IResource> projectSelectedResources) {
		for (int i = 0; i < projectSelectedResources.size(); i++) {
			for (int j = i + 1; j < projectSelectedResources.size(); j++) {
				IResource resource = projectSelectedResources.get(i);
				IResource anotherResource = projectSelectedResources.get(j);
				if (isPrefixOfWithIgnoredCase(resource.getLocation(),
						anotherResource.getLocation())) {
					projectSelectedResources.remove(j);
					// Stepping j back makes the element that shifted into slot j the next one
					// compared; identical locations take this branch, so duplicates collapse to
					// the earlier one.
					j--;
				} else if (isPrefixOfWithIgnoredCase(anotherResource
						.getLocation(), resource.getLocation())) {
					projectSelectedResources.remove(i);
					// revisit the element that moved into position i
					i--;
					// The inner scan must restart because element i has changed; the i-- above and
					// the outer increment land on the same index.
					break;
				}
			}
		}		
				
		return projectSelectedResources;

	}
	
	
	/**
	 * @param selectedResources
	 *            a list of all resources selected by the user
	 * @param project
	 *            a project for which resources should be found
	 * @return the list of resources which belong to the specified project
	 * @throws RuntimeException
	 *             if workspace is corrupted
	 */
	public static List<IResource> getResources(
			List<IResource> selectedResources, IProject project) {

		List<IResource> res = new ArrayList<IResource>();
		// Workspace info depends only on the project, so the existence check runs once before
		// filtering and throws even when the selection is empty.
		WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
		if (!wsfi.getPath().exists()) {
			throw new NotInWorkspaceException(Messages.INVALID_WORKSPACE_PATH);
		}
		for (IResource resource : selectedResources) {
			// Resources of other projects are dropped, and input order is kept.
			if (resource.getProject().equals(project)) {
				res.add(resource);
			}
		}
		return res;
	}
	
	/**
	 * Adds each resource to the set already held in groupByWS for its workspace; no key is
	 * created, so the caller must fill in the keys beforehand or those resources are silently
	 * skipped.
	 */
	public static void groupResourcesByWorkspaces(
			List<IResource> selectedResources,
			Map<WorkspaceFullInfo, Set<IResource>> groupByWS) {
		for (IResource r : selectedResources) {
			// The workspace is resolved from each resource's own OS location; a missing workspace
			// path stops the loop, and resources added before that stay in the map.
			WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance()
					.getWorkspaceInfo(r.getLocation().toOSString(), true);
			if (!wsfi.getPath().exists()) {
				throw new NotInWorkspaceException(Messages.INVALID_WORKSPACE_PATH);
			}

			// Matching depends on WorkspaceFullInfo equals and hashCode agreeing with the keys the
			// caller put in.
			if (groupByWS.containsKey(wsfi)) {
				groupByWS.get(wsfi).add(r);
			}
		}
	}

	public static IResource[] getResourcesAsArray(
			List<IResource> selectedResources, IProject project) { 
		// Same project filter and workspace check as getResources, returned as an array.
		List<IResource> res = getResources(selectedResources, project);
		return res.toArray(new IResource[res.size()]);
	}
	
	public static IResource[] getResourcesAsArray(
			List<IResource> selectedResources) { 
				
		return selectedResources.toArray(new IResource[selectedResources.size()]);
	}
	
	/**
	 * @param selectedResources
	 *            a list of all resources selected by the user
	 * @param project
	 *            a project for which resources should be found
	 * @return the paths of resources which belong to the specified project
	 * @throws RuntimeException
	 *             if workspace is corrupted
	 */
	public static String[] getResourcePaths(
			List<IResource> selectedResources, IProject project) throws Exception { 
		
		ArrayList<String> resourcesPathsAL = new ArrayList<String>();
		// Same check as getResources; matching resources are returned as OS-specific location
		// strings in input order.
		WorkspaceFullInfo wsfi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
		if (!wsfi.getPath().exists()) {
			throw new NotInWorkspaceException(Messages.INVALID_WORKSPACE_PATH);
		}
		for (IResource resource : selectedResources) {
			if (resource.getProject().equals(project)) {
				resourcesPathsAL.add(resource.getLocation().toOSString());
			}
		}		
		return resourcesPathsAL.toArray(new String[resourcesPathsAL.size()]);
	}

	/**
	 * Each IPath becomes its OS string at the same index, with one log line per conversion; an
	 * empty array gives an empty result.
	 */
	public static String[] pathToLocations(IPath[] resources) {
		String[] res = new String[resources.length];
		for (int i = 0; i < res.length; i++) {
			EclipsePlugin.logInfo("Getting location(" + resources[i].toOSString() + ") for resource(" + resources[i] + ")");
			res[i] = resources[i].toOSString();
		}
		return res;
	}
	
	public static String[] getResourcePaths(Collection<IResource> resources) {

		ArrayList<String> res = new ArrayList<String>();

		for (IResource resource : resources) {
			res.add(resource.getLocation().toOSString());
		}

		return res.toArray(new String[res.size()]);
	}
	
	public static ArrayList<String> getResourcePathsAsArrayList(Collection<IResource> resources) {

		ArrayList<String> resultResourcesPathsArrayList = new ArrayList<String>();

		for (IResource resource : resources) {
			resultResourcesPathsArrayList.add(resource.getLocation()
					.toOSString());
		}

		return resultResourcesPathsArrayList;
	}
	
	/**
	 * Result order follows the iteration order of the set the caller passes, so it is unordered
	 * for a HashSet such as the one toUniquePaths returns.
	 */
	public static String[] getResourcePaths(Set<IPath> resources) {

		ArrayList<String> res = new ArrayList<String>();

		for (IPath resource : resources) {
			res.add(resource.toOSString());
		}

		return res.toArray(new String[res.size()]);
	}
	
	/**
	 * Returns the raw IPath locations; a resource without a local location contributes a null
	 * entry.
	 */
	public static IPath[] getResourcePaths2(Collection<IResource> resources) {

		ArrayList<IPath> res = new ArrayList<IPath>();

		for (IResource resource : resources) {
			res.add(resource.getLocation());
		}

		return res.toArray(new IPath[res.size()]);
	}
	
	public static String[] getResourcePaths(IResource[] resources) {
		String[] resPaths = new String[resources.length];
		for (int i = 0; i < resources.length; i++) {
			IResource res = resources[i];
			resPaths[i] = res.getLocation().toOSString();
		}

		return resPaths;
	}
	
	

	/**
	 * Extracts each StatusData resource in order; null resources are kept, unlike in
	 * removeDeniedElements.
	 */
	public static List<IResource> getResources(List<StatusData> sDataList) {
		List<IResource> res = new ArrayList<IResource>();
		for (StatusData sData : sDataList) {
			res.add(sData.getResource());
		}
		return res;
	}
	
	
	/**
	 * True when the first path is a prefix of the second after both are lowercased, e.g. /Proj is
	 * a prefix of /proj/src/a.txt. isPrefixOf compares whole segments, so /p/ab is not a prefix of
	 * /p/abc. A path counts as a prefix of itself, and null on either side gives false.
	 */
	public static boolean isPrefixOfWithIgnoredCase(IPath resource,
			IPath prefix) {

		if (resource == null || prefix == null) {
			return false;
		}
		IPath resourcePath = new Path(resource.toOSString().toLowerCase());
		IPath prefixPath = new Path(prefix.toOSString().toLowerCase());
		if (resourcePath.isPrefixOf(prefixPath)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same lowercasing, but the whole paths must match, e.g. /P/A equals /p/a; null on either side
	 * gives false.
	 */
	public static boolean equalsIgnoreCase(IPath resource,
			IPath prefix) {

		if (resource == null || prefix == null) {
			return false;
		}
		IPath resourcePath = new Path(resource.toOSString().toLowerCase());
		IPath prefixPath = new Path(prefix.toOSString().toLowerCase());
		if (resourcePath.equals(prefixPath)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * A file contributes its parent unless that parent is the project, a folder contributes
	 * itself, and projects contribute nothing. The set removes duplicates, so [/p/a.txt,
	 * /p/src/b.txt, /p/src] gives {/p/src}.
	 */
	public static Set<IContainer> collectFolders(List<IResource> resources) {
		Set<IContainer> folders = new HashSet<IContainer>();
		log.info(" collectFolders 11---");
		for (IResource r : resources) {
			if ((r.getType() == IResource.FILE)
					&& (r.getParent().getType() != IResource.PROJECT)) {
				folders.add(r.getParent());

			} else if (r.getType() == IResource.FOLDER) {
				folders.add((IContainer) r);
			}
		}
		return folders;
	}

	/**
	 * Array form of the list overload, with the same rules.
	 */
	public static Set<IContainer> collectFolders(IResource[] resources) {
		log.info(" collectFolders 222---");
		Set<IContainer> folders = new HashSet<IContainer>();
		for (IResource r : resources) {
			if ((r.getType() == IResource.FILE)
					&& (r.getParent().getType() != IResource.PROJECT)) {
				folders.add(r.getParent());

			} else if (r.getType() == IResource.FOLDER) {
				folders.add((IContainer) r);
			}
		}
		return folders;
	}
	
	
	
	/**
	 * A helper method to reliably remove anything with a null as the
	 * resource field.
	 * 
	 * @param resources
	 * @return the remaining
	 */
	public static List<StatusData> removeDeniedElements(List<StatusData> resources) {

		List<StatusData> elements = new ArrayList<StatusData>();
		for (StatusData s : resources) {
			if (s.getResource() != null)
				elements.add(s);
		}
		return elements;
	}
	
	/**
	 * Like removeDeniedElements, but entries flagged external are dropped as well; order is kept.
	 */
	public static List<StatusData> removeDeniedAndExternalElements(List<StatusData> resources) {

		List<StatusData> elements = new ArrayList<StatusData>();
		for (StatusData statusData : resources) {
			if (!statusData.isExternal() && statusData.getResource() != null)
				elements.add(statusData);
		}
		return elements;
	}

	public static Set<IPath> toUniquePaths(List<IResource> resources) {
		
		// Duplicates collapse by IPath equality, and a resource without a location adds a null
		// element, which HashSet accepts.
		List<IPath> paths = Arrays.asList(getResourcePaths2(resources));
		Set<IPath> uniquePaths = new HashSet<IPath>(paths);
		return uniquePaths;
	}
	
}
