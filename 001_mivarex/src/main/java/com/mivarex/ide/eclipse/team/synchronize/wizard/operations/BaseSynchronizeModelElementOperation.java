package com.mivarex.ide.eclipse.team.synchronize.wizard.operations;

import com.mivarex.common.Constants;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class implements common behaviour of model element operations 
 *
 */
public abstract class BaseSynchronizeModelElementOperation implements ISynchronizeModelElementOperation {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private ImageDescriptor imageDescriptor;
	private String title;
	private String id;
	private String description;

	public BaseSynchronizeModelElementOperation(String id, String title, String description, ImageDescriptor imageDescriptor) {
		this.description = description;
		this.id = id;
		this.imageDescriptor = imageDescriptor;
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Keeps the input order and returns an empty list when no element belongs to the project.
	 */
	protected static Collection<IResource> getProjectResources(Collection<IResource> elements, IProject project) {
		ArrayList<IResource> res = new ArrayList<IResource>(0);
		for (Iterator<IResource> iterator = elements.iterator(); iterator.hasNext();) {
			IResource element = iterator.next();
			if (element.getProject().equals(project)) {
				res.add(element);
			}
		}
		return res;
	}
	
	
	/**
	 * Performs the command chosen by the user on the passed resources.
	 * 	Resources are grouped by workspace, and the selected command is
	 * executed on the resources of each workspace
	 * @see com.mivarex.ide.eclipse.team.synchronize.wizard.operations.ISynchronizeModelElementOperation#performOperation(org.eclipse.core.resources.IResource[], java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void performOperation(IResource[] selection, String comment, IProgressMonitor monitor) throws Exception {
		// An empty selection does nothing, not even a status refresh.
		if (selection.length == 0)
			return;
		HashMap<WorkspaceFullInfo, List<IResource>> resourcesByWorkspace = MivaRexTeamSubscriber.getInstance().groupByWorkspace(selection);
		int status = IStatus.OK;
		for (Map.Entry<WorkspaceFullInfo, List<IResource>> entry : resourcesByWorkspace.entrySet()) {
			WorkspaceFullInfo wsInfo = entry.getKey();
			List<IResource> wsResources = entry.getValue();
			IResource[] resourceArray = wsResources.toArray(new IResource[wsResources.size()]);
			// perform operation on this ws resources
			status = performOperation(resourceArray, wsInfo, comment, monitor);
			if (status != IStatus.OK)
				throw new Exception(EclipsePlugin.getString(Messages.OPERATION_FAILED, new String[] {getTitle()}));
			else
				ResourcesManager.getInstance().updateResourcesStatus(resourceArray, monitor, Depth.ZERO);
		}
	}

	/**
	 * Runs the operation on resources of one workspace. Return IStatus.OK on success; any other
	 * value makes the caller throw.
	 */
	protected abstract int performOperation(IResource[] resources, WorkspaceFullInfo workspaceInfo,
			String comment, IProgressMonitor monitor) throws Exception;
	
	/**
	 * Removes duplicate resources from the list.
	 * Two resource objects can reference the same file location; only the first one found is kept.
	 * <br>Comparison with the resource paths ignores the case 
	 * @param selectedResources
	 */
	protected List<IResource> removeResourcesWithEqualsPath(List<IResource> selectedResources) {
		List<IResource> resultResources = new ArrayList<IResource>();
		List<String> resultlocations = new ArrayList<String>();

		String[] paths = ResourceUtilities.getResourcePaths(selectedResources);

		for (String resourcePath : paths) {
			for (IResource r : selectedResources) {
				String path = r.getLocation().toOSString();
				if (resourcePath.toLowerCase().equals(path.toLowerCase())) {
					// Paths differing only in case are one file on Windows alone.
					String key = Constants.IS_WINDOWS_OS ? path.toLowerCase() : path;
					if (!resultlocations.contains(key)) {
						resultResources.add(r);
						resultlocations.add(key);
					}
				}
			}
		}
		return resultResources;
	}
}
