/*
 * Runs a status search over the selected containers as a background job and opens the hits in the
 * status view. runWithProgress builds a SearchRefreshCommand over a copy of the selection. That
 * command asks its Searcher, by default DefaultSearcher, to group the resources by workspace and
 * run one status command per workspace. DefaultSearchActionStatusCommandBuilder builds each
 * command from the element states given at construction. The refresh command flattens the
 * per-workspace results into one list, creating placeholder SearchFile or SearchFolder resources
 * for hits that have no workspace resource, and both the list and the command are handed to the
 * view.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.search.MivaRexStatusViewFactory;
import com.mivarex.ide.eclipse.team.search.IFilterRefreshCommand;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

/**
 * Action that runs an MivaRex status search over the selected containers as a background job, then
 * shows the hits in the MivaRex status view.
 */
public class SearchActionExecute extends BaseAction
{
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/**
	 * Enabled only when every selected resource is a container. A single file or other
	 * non-container disables the action without consulting the base class. An empty selection
	 * skips the loop and leaves the decision to BaseAction.
	 */
	@Override
	public void checkEnablement(ISelection selection)
	{
		ArrayList<IResource> res = getSelectedResources();
		for (IResource r : res)
		{
			if (r instanceof IContainer == false)
			{
				setEnabled(false);
				return;
			}
		}

		super.checkEnablement(selection);
	}

	// specifies where to perform selected action when this resources is selected on MivaRex view
	// if true action will be applyed for the whole workspaces whithot selecting All Children items
	protected boolean entireWorkspaceOnly = false;

	/**
	 * Label used by bindViewDescription; the selected paths are appended to it in the view
	 * description.
	 */
	private final String filterName;
	/**
	 * Runs the actual search; every SearchRefreshCommand this action creates shares this instance.
	 */
	private final Searcher searcher;

	/**
	 * Convenience form for a search limited to a single element state.
	 */
	public SearchActionExecute(ElementState elementState, String actionName, String filterName)
	{
		this(new ElementState[] {elementState}, actionName, filterName);
	}

	/**
	 * The default builder limits its status commands to elements in any of the given states.
	 */
	public SearchActionExecute(ElementState[] elementStates, String actionName, String filterName)
	{
		this(
			actionName,
			filterName,
			new DefaultSearcher(new DefaultSearchActionStatusCommandBuilder(elementStates)));
	}
	/**
	 * Same as the three-argument form, except that the searcher also receives filterName.
	 */
	public SearchActionExecute(ElementState[] elementStates, String actionName, String filterName,
	                           boolean isGetDenied)
	{
		this(
			actionName,
			filterName, new DefaultSearcher(new DefaultSearchActionStatusCommandBuilder(elementStates), filterName));
	}

	/**
	 * Builds status commands for one workspace. The element states given at construction become
	 * the state limit of createStatusCommand and of the recursive project-root command. With the
	 * no-argument constructor, elementStates stays null.
	 */
	protected static class DefaultSearchActionStatusCommandBuilder implements SearchActionStatusCommandBuilder
	{
		private ElementState[] elementStates = null;

		public DefaultSearchActionStatusCommandBuilder()
		{

		}

		public DefaultSearchActionStatusCommandBuilder(ElementState[] elementStates)
		{
			this.elementStates = elementStates;
		}

		/**
		 * Builds a command with no state limit and narrows it to elements only when exactly one
		 * path is given. Null, empty or multiple paths leave it unfiltered.
		 */
		public StatusCommand createNoLimitStatusCommandForOneElement(
			WorkspaceFullInfo wsi, String[] resourcePathsForFilteringResult)
		{
			StatusCommand statusCmd	= StatusCommandBuilder.getInstance().newCommand();

			statusCmd.setWsDir(wsi.getPath().getPath());

			// NB: This command status purpose is to retrive information for children only.
			// And there is no need to retrieve information for entire workspace for
			// this purpose.
			// To restrict this command only for a single element, we have to
			// add "filter element path" for this command.

			if ((resourcePathsForFilteringResult != null) && (resourcePathsForFilteringResult.length == 1))
			{
				statusCmd.forElements(resourcePathsForFilteringResult);
			}

			return statusCmd;
		}

		/**
		 * The paths decide the scope. Two or more paths give a recursive command over those
		 * elements. One path gives the same, unless it equals the workspace root compared
		 * case-insensitively; then no element list or recursive flag is set. Null or empty sets
		 * neither. Example: workspace C:/ws with the single path c:/WS gets no element list.
		 */
		public StatusCommand createStatusCommand(WorkspaceFullInfo wsi, String[] selectedResources)
		{
			StatusCommand statusCmd = StatusCommandBuilder.getInstance().newCommand().
				limitToElementsInState(elementStates);

			statusCmd.setWsDir(wsi.getPath().getPath());

			if (selectedResources != null)
			{
				if (selectedResources.length > 1)
				{
					statusCmd.setRecursive(true);
					statusCmd.forElements(selectedResources);
				}
				else if (selectedResources.length == 1)
				{
					IPath wsPath = new Path(wsi.getPath().getPath());
					IPath elementPath = new Path(selectedResources[0]);
					if (!ResourceUtilities.equalsIgnoreCase(wsPath, elementPath))
					{
						statusCmd.setRecursive(true);
						statusCmd.forElements(selectedResources);
					}
				}
			}

			return statusCmd;
		}

		/**
		 * Unlike createStatusCommand, any non-null path array, even a single workspace-root path,
		 * produces a recursive command over those elements.
		 */
		public StatusCommand createRecursiveStatusSearchCommandOnProjectRootFolder(WorkspaceFullInfo wsi, String[] selectedResources)
		{
			StatusCommand statusCmd = StatusCommandBuilder.getInstance().newCommand().
				limitToElementsInState(elementStates);

			statusCmd.setWsDir(wsi.getPath().getPath());

			if (selectedResources != null)
			{
				statusCmd.setRecursive(true);
				statusCmd.forElements(selectedResources);
			}

			return statusCmd;
		}
	};

	/**
	 * Every other constructor ends here. The flags set below request a dialog and background-job
	 * execution from BaseAction, which is why runWithProgress reaches the UI through
	 * Display.syncExec.
	 */
	public SearchActionExecute(String text, String filterName, Searcher searcher)
	{
		super(text);
		this.filterName = filterName;
		this.searcher = searcher;
		setShowInDialog(true);
		setAsBackgroundJob(true);
	}

	/**
	 * With no projects behind the selection, it does nothing and posts no messages. Otherwise
	 * runWithProgress is wrapped in started and finished messages. The return value is 0 on every
	 * path.
	 */
	public int runAction(IProgressMonitor monitor)
	{
		IProject[] projects = getProjects();
		if (projects.length == 0)
		{
			return 0;
		}

		MessageHandler.showSuccessMessage(
			EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] {getText()}));

		runWithProgress(monitor);

		MessageHandler.showSuccessMessage(
			EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] {getText()}));

		return 0;
	}

	public void runWithProgress(IProgressMonitor monitor)
	{
		monitor.setTaskName(getText());

		// The selection is copied, so the refresh command holds its own list and returns that list
		// from getSelectedResources.
		final SearchRefreshCommand command = new SearchRefreshCommand(
			new ArrayList<IResource>(getSelectedResources()),
			searcher, entireWorkspaceOnly);
		// The search runs on the calling thread; refresh does not read its null first argument.
		final ArrayList<StatusData> searchResults =
			command.refresh(null, monitor);

		final String viewDescription = bindViewDescription();

		// The view is opened on the UI thread; syncExec blocks this job until the view is shown or
		// the error is reported.
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
				try
				{
					MivaRexStatusViewFactory.getInstance().showStatusFor(
						searchResults,
						command,
						viewDescription);
				}
				catch (PartInitException e)
				{
					// If the view fails to open, the error is shown and also posted as a status
					// message, and the search results are not displayed.
					String errorMessage = EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG_1, new String[] {getText()});
					MessageHandler.showErrorMessage(errorMessage);
					MessageHandler.showSuccessMessage(
							EclipsePlugin.getString(Messages.MIVAREX_ERROR_LABEL, new String[] {errorMessage}));
				}
			}});
	}

	/**
	 * Example: filter name Modified with /p/src and /p/doc selected gives "Modified (/p/src,
	 * /p/doc)". A null or empty selection gives just the filter name.
	 */
	public String bindViewDescription()
	{
		final ArrayList<IResource> resources = getSelectedResources();
		if (resources == null || resources.size() <= 0)
		{
			return filterName;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < resources.size(); i++)
		{
			final IResource resource = resources.get(i);
			if (i > 0)
			{
				buffer.append(", ");
			}
			buffer.append(resource.getFullPath());
		}
		return NLS.bind("{0} ({1})", new String[] {filterName, buffer.toString()});
	}

	/**
	 * Every status entry passes, so nothing is filtered out at this level.
	 */
	@Override
	protected boolean isValidForAction(StatusData statusData, IResource resource)
	{
		return true;
	}

	/**
	 * Default Searcher: drops resources outside MivaRex projects, groups the rest by workspace and
	 * runs one status command per workspace.
	 */
	public static class DefaultSearcher implements Searcher
	{
		String filterName = null;

		SearchActionStatusCommandBuilder statusCommandBuilder;

		public DefaultSearcher(SearchActionStatusCommandBuilder statusCommandBuilder)
		{
			this(statusCommandBuilder, null);
		}

		public DefaultSearcher(SearchActionStatusCommandBuilder statusCommandBuilder, String filterName)
		{
			this.statusCommandBuilder = statusCommandBuilder;
			this.filterName = filterName;
		}

		/**
		 * Returns an empty list for an invalid workspace. It also returns an empty list when the
		 * command ends with a non-zero status, so partial output collected by the subscriber is
		 * dropped. Timestamp optimization on turns the modified-elements search optimization off,
		 * and the reverse.
		 */
		private ArrayList<StatusData> performSearch(
			WorkspaceFullInfo wsiData, String[] selectedResources, boolean isTimestampOptimization,
				IProgressMonitor monitor)
		{
			ArrayList<StatusData> resultVector = new ArrayList<StatusData>();
			if (!WorkspaceInformationOperations.isValid(wsiData))
			{
				return resultVector;
			}

			final List<StatusData> statusCollection = new ArrayList<StatusData>();

			final StatusCommand cmd;
			cmd = statusCommandBuilder.createStatusCommand(wsiData, selectedResources);

			cmd.setModifiedElementsSearchOptimization(!isTimestampOptimization);

			cmd.showProgress();

			// An empty adapter: progress events are accepted and ignored.
			cmd.setProgressObserver(new CommandProgressObserverAdapter()
			{
			});
			// Results collect in statusCollection and are copied out only when the returned status
			// is 0.
			int commandStatus = MivaRexTeamSubscriber.getInstance().findElementStatusUsingCommand(
				cmd, wsiData, statusCollection, monitor, true);

			if (commandStatus == 0)
			{
				resultVector.addAll(statusCollection);
			}
			return resultVector;
		}

		/**
		 * Resources outside MivaRex projects are dropped before grouping. One status command runs
		 * per workspace, and results are keyed by workspace. With entireWorkspace, the workspace
		 * root is searched instead of the selection.
		 */
		public Map<WorkspaceFullInfo, ? extends Iterable<StatusData>> search(
			IResource[] selectedElements, boolean entireWorkspace, boolean timestampOptimization,
			IProgressMonitor monitor)
		{
			List<IResource> prepeareddResources = new ArrayList<IResource>();
			for (IResource r : selectedElements)
			{
				if (!ResourcesManager.getInstance().isMivaRexProject(r.getProject())) continue;

				prepeareddResources.add(r);
			}

			selectedElements = prepeareddResources.toArray(new IResource[prepeareddResources.size()]);

			final Map<WorkspaceFullInfo, List<StatusData>> results = new HashMap<WorkspaceFullInfo, List<StatusData>>();

			// Each workspace becomes one entry, and the loop below runs one search per entry.
			final HashMap<WorkspaceFullInfo, List<IResource>> groupedByWorkspace =
				MivaRexTeamSubscriber.getInstance().groupByWorkspace(selectedElements);
			Iterator<Entry<WorkspaceFullInfo, List<IResource>>> iterator = groupedByWorkspace.entrySet().iterator();
			while (iterator.hasNext())
			{
				List<StatusData> resultElements = new ArrayList<StatusData>();
				final Entry<WorkspaceFullInfo, List<IResource>> entry = iterator.next();
				// The subscriber singleton's selected projects are replaced before each
				// workspace's search. After search returns, it holds only the projects of the last
				// workspace processed.
				MivaRexTeamSubscriber.getInstance().setSelectedProjects(getSelectedProjects(entry.getValue()));

				final WorkspaceFullInfo wsi = entry.getKey();
				final String[] resourcePaths;
				// The workspace root is passed as the only element. createStatusCommand treats
				// that as no element filter, so the whole workspace is searched.
				if (entireWorkspace)
				{
					resourcePaths = new String[]{
						wsi.getPath().getPath()
					};
				}
				else
				{
					resourcePaths =
						ResourceUtilities.getResourcePaths((Collection) entry.getValue());
				}
				final ArrayList<StatusData> searchResults = performSearch(
					wsi,
					resourcePaths, timestampOptimization, monitor);
				resultElements.addAll(searchResults);

				// A workspace with no hits still gets an entry holding an empty list.
				results.put(wsi, resultElements);
			}
			return results;
		}

		/**
		 * Distinct MivaRex projects of the given resources, in first-seen order.
		 */
		@SuppressWarnings("unchecked")
		private IProject[] getSelectedProjects(List<IResource> value)
		{
			List projects = new ArrayList();
			for (IResource r : value)
			{
				if (!ResourcesManager.getInstance().isMivaRexProject(r.getProject())) continue;

				if (!projects.contains(r.getProject()))
				{
					projects.add(r.getProject());
				}
			}

			return (IProject[])projects.toArray(new IProject[projects.size()]);
		}
	}

	/**
	 * Reusable search: it keeps the selection and the search options so the same search can run
	 * again. It converts the per-workspace results into one list of StatusData.
	 * entireWorkspaceOnly is fixed at construction, while entireWorkspace and the timestamp flag
	 * can change between refreshes.
	 */
	public static final class SearchRefreshCommand implements IFilterRefreshCommand
	{
		private final List<IResource> selectedResources;
		private final Searcher searcher;
		private boolean entireWorkspace;
		private boolean entireWorkspaceOnly;
		/**
		 * Defaults to true, which makes DefaultSearcher switch the modified-elements search
		 * optimization off.
		 */
		private boolean isTimestampOptimization = true;

		public SearchRefreshCommand(List<IResource> selectedResources, Searcher searcher, boolean entireWorkspaceOnly)
		{
			this.selectedResources = selectedResources;
			this.searcher = searcher;
			this.entireWorkspaceOnly = entireWorkspaceOnly;
			entireWorkspace = entireWorkspaceOnly;
		}

		/**
		 * Non-denied entries keep their order within each workspace, and denied entries are
		 * appended at the end. An entry with no resource becomes a placeholder resource in
		 * whole-workspace mode and is otherwise dropped with a warning.
		 */
		public ArrayList<StatusData> refresh(ArrayList<StatusData> res, IProgressMonitor monitor)
		{
			IResource[] selectedResArray = selectedResources.toArray(
				new IResource[selectedResources.size()]);
			final Map<WorkspaceFullInfo, ? extends Iterable<StatusData>> searchRes =
				searcher.search(selectedResArray, entireWorkspace, isTimestampOptimization, monitor);

			final ArrayList<StatusData> allStatuses = new ArrayList<StatusData>();
			final Map<String, StatusData> deniedElements = new HashMap<String, StatusData>();
			for (Iterator<? extends Entry<WorkspaceFullInfo, ? extends Iterable<StatusData>>> it = searchRes.entrySet().iterator(); it.hasNext();)
			{
				final Entry<WorkspaceFullInfo, ? extends Iterable<StatusData>> entry =
					(Entry<WorkspaceFullInfo, ? extends Iterable<StatusData>>)it.next();
				final WorkspaceFullInfo wsi = entry.getKey();
				for (StatusData statusData : entry.getValue())
				{
					// Denied entries are keyed by display status. Of several denied entries with
					// the same display status only the last survives, and their final order
					// follows the hash map.
					if (statusData.isDeny())
					{
						deniedElements.put(statusData.getDisplayStatus(), statusData);
						continue;
					}

					IResource resource = statusData.getResource();
					if (resource != null)
					{
						allStatuses.add(statusData);
                	}
            		else if (entireWorkspace)
            		{
		            	final List<IProject> projects =
		            		ResourcesManager.getMivaRexProjectsInWorkspace(wsi.getPath().getPath());
		            	if (projects.isEmpty())
		            	{
		            		// A workspace with no MivaRex projects aborts the whole refresh, not
		            		// just this element.
		            		throw new IllegalStateException(Messages.NO_PROJECTS_IN_WORKSPACE);
		            	}

		            	// Synthetic resources are always placed under the first MivaRex project
		            	// found for the workspace.
		            	final IProject project = projects.get(0);
						final String workspaceDirectoryPath = wsi.getPath().getPath();
						// The element's absolute path under the workspace directory becomes the
						// placeholder's location. The same path appended to the first project's
						// full path becomes its workspace path.
						final IPath path = new Path(
							ResourcesManager.getInstance().getAbsolutePath(
								workspaceDirectoryPath,
								statusData.getElementSyncInfo()));
						final IWorkspace workspace = project.getWorkspace();
						final SearchResource searchResource;
						// Directory hits get a folder placeholder and all other hits a file
						// placeholder.
						if (statusData.isDirectory())
						{
							searchResource = new SearchFolder(
								project.getFullPath().append(path),
								path,
								workspace);
						}
						else
						{
							searchResource = new SearchFile(
								project.getFullPath().append(path),
								path,
								workspace);
						}
						// Linked both ways: the placeholder returns this StatusData from
						// getStatusData, and the StatusData returns the placeholder. The entry is
						// then flagged as not located for a project.
						searchResource.setStatusData(statusData);
						statusData.setResource(searchResource);
						statusData.setResourceLocatedForProject(false);
						allStatuses.add(statusData);
					}
					else
					{
						// Outside whole-workspace mode, an entry without a resource is reported by
						// location and left out of the results.
						MessageHandler.showSuccessMessage(EclipsePlugin.getString(
							Messages.SEARCH_ACTION_WARNING, new String[]{
							statusData.getElementSyncInfo().getLocation()}));
					}
				}
			}
			allStatuses.addAll(deniedElements.values());
			return allStatuses;
		}

		public boolean getEntireWorkspace()
		{
			return entireWorkspace;
		}

		public boolean isEntireWorkspaceOnly()
		{
			return entireWorkspaceOnly;
		}

		/**
		 * Changes the scope of the next refresh only; entireWorkspaceOnly keeps its constructor
		 * value.
		 */
		public void setEntireWorkspace(boolean entireWorkspace)
		{
			this.entireWorkspace = entireWorkspace;
		}

		public boolean isTimestampOptimization()
		{
			return isTimestampOptimization;
		}
		public void setTimestampOptimization(boolean timestampOprimization)
		{
			this.isTimestampOptimization = timestampOprimization;
		}

		/**
		 * Returns the held list itself, which is the copy made in runWithProgress.
		 */
		public List<IResource> getSelectedResources()
		{
			return selectedResources;
		}
	}
}
