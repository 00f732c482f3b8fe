/*
 * Shows the history of one selected element in the Team History view and gives the view a command
 * that loads transactions. runAction gets the user list from the server, then, on the display
 * thread, opens the history page, resets it, fills the user filter and installs a
 * HistoryRefreshCommand. The command looks up the element id on first use, has ElementProcess
 * parse the history for the workspace and depot, and records whether another page exists.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.process.RunProcess;
import com.mivarex.common.process.SecurityProcess;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.ide.eclipse.MivaRexProvider;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;
import com.mivarex.ide.eclipse.team.history.IHistoryRefreshCommand;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.ui.TeamUI;

/**
 * Implements action for showing history of selected element in the History view.
 * 
 * 
 */
public class HistoryAction extends BaseAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());

	/**
	 * 
	 * @param text
	 *            Name of action
	 */
	public HistoryAction(String text) {
		super(text);
		setAsBackgroundJob(true);
	}

	public int runAction(final IProgressMonitor progressMonitor) throws Exception {
		
		IProject[] projects = getProjects();
		// Exactly one project must be selected, or it returns 0 without messages; a completed run
		// returns 1.
		if (projects.length != 1) {
			return 0;
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_STARTED, new String[] { getText() }));
		
		final IResource resource = getResources(getSelectedResources(), projects[0]).get(0);
		MivaRexTeamSubscriber.getInstance().setSelectedProjects(projects);
		
		WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[0]);
		Session session = LoginSessionManager.getInstance().getSession(wsInfo);
		// Users are fetched before syncExec, so the server call stays off the display thread.
		final String[] users = getUsers(session);
		
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// invoke history view from Team plugin
				MivaRexHistoryPage historyPage = (MivaRexHistoryPage) TeamUI
						.getHistoryView().showHistoryFor(resource);
				historyPage.setToDefault();
				historyPage.setUsers(users);
				historyPage.setCommand(new HistoryRefreshCommand(resource));
			}
		});
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_FINISHED, new String[] { getText() }));
		
		return 1;
	}

	/**
	 * Returns users for which history will be shown including a 'for all users'
	 * user
	 * 
	 * @return User names
	 */
	public static String[] getUsers(Session session) {

		// get users from server
		SecurityProcess process = new SecurityProcess();
		List<ShowElement> userNames = process.getUsers(true, session);

		// The array has one slot more than the server's users: index 0 holds the for-all entry and
		// the rest hold the names in natural String order. For example, users bob and amy give
		// [for-all entry, amy, bob].
		String[] usersValues = new String[userNames.size() + 1];

		usersValues[0] = Messages.FOR_ALL_USERS;

		// user names sorted by name
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < userNames.size(); i++) {
			names.add(userNames.get(i).getName());
		}

		Collections.sort(names);

		// fill user names
		Iterator<String> it = names.iterator();
		int i = 0;
		while (it.hasNext()) {
			i++;
			usersValues[i] = it.next();
		}
		return usersValues;
	}

	protected boolean isValidForAction(StatusData statusData, IResource resource) {
		IProject[] projects = getProjects();
		ArrayList<?> list = getSelectedResources();
		// Requires exactly one project and one selected resource, whose status data has some
		// status, is not external and is not marked as not existing.
		if (list == null || projects.length != 1 || list.size() != 1) {
			return false;
		}
		if(statusData == null || !statusData.hasAnyStatus() || statusData.isExternal() || statusData.isNotExists()) {
			return false;
		}

		return true;
	}

	protected class HistoryRefreshCommand implements IHistoryRefreshCommand {

		private IResource resource;

		/**
		 * Element id, filled in lazily; while it is empty, updateResource retries the lookup on
		 * every refresh.
		 */
		private String resourceEID = "";
		
		/**
		 * Set by the last refresh when more transactions exist beyond the requested page; false
		 * before any refresh.
		 */
		private boolean _hasNext;

		public HistoryRefreshCommand(IResource resource) {
			this.resource = resource;
		}

		public List<Transaction> refresh(long step, String user, String from,
				String to, String comment) {
			
			// Long.MAX_VALUE requests the whole history, otherwise only
			// 'step' transactions are requested
			List<Transaction> transactions = new ArrayList<Transaction>();
			// The inner status code is dropped, so callers see a failure only as an empty list.
			refresh(transactions, step, user, from, to, comment);
			return transactions;
		}

		/**
		 * Returns -1 when there is no resource or the project is not MivaRex-managed. For invalid
		 * workspace data it returns -100005 or -2, depending on whether the user login is valid.
		 * Otherwise it returns the parseHistFile status, and any non-zero status empties the list.
		 */
		private int refresh(List<Transaction> transactions, final long step, String user, String from,
				String to, String comment) {
			updateResource();
			// Reset first, so every early return reports no further page.
			_hasNext = false;
			int processStatus = -1;
			if (resource == null) {
				return processStatus;
			}

			if (resource instanceof IResource) {
				IResource selectedResource = resource;

				RepositoryProvider rProvider = RepositoryProvider
						.getProvider(selectedResource.getProject());
				if (!(rProvider instanceof MivaRexProvider)) {
					return processStatus;
				}

				IProject project = selectedResource.getProject();
				WorkspaceFullInfo wsiData = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
				if (!WorkspaceInformationOperations.isValid(wsiData)) { 
					// user is overwritten only to choose the error code; no history is queried.
					user = wsiData.getUserName();
					if(SecurityUtils.isValidLogin(user)) {
						return RunProcess.ERR_NOT_AUTHENTICATED;
					} else {
						return -2;
					}
				}

				WorkspaceFullInfo wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(
						selectedResource.getProject());
				ElementProcess process = new ElementProcess();
				if (step != Long.MAX_VALUE) {
					// one extra transaction is requested to find out whether more exist
					processStatus = process.parseHistFile(wInfo.getPath().getPath(), wInfo.getDepot(), "",
							resourceEID, user, from, to, String.valueOf(step + 1), comment, true,
							transactions);
					// For example, step 50 asks for 51; if 51 arrive, the one at index 50 is
					// removed, 50 remain and _hasNext becomes true. Fewer than 51 means this is
					// the last page.
					if(transactions.size() == (step + 1)) {
						transactions.remove(transactions.get((int)step));
						_hasNext = true;
					}
				}else {
					// The full request passes the resource's workspace path and an empty count,
					// while the paged one passes an empty path and a count.
					processStatus = process.parseHistFile(wInfo.getPath().getPath(), wInfo.getDepot(),
							selectedResource.getFullPath().toString(),
							resourceEID, user, from, to, "", comment, true,
							transactions);
				}				

				// Any non-zero status discards whatever was parsed.
				if (processStatus != 0) {
					transactions.clear();
				}
			}
			
			return processStatus;
		}

		private void updateResource() {
			// If no status data is found, the id stays empty and the lookup repeats on the next
			// refresh.
			if (resourceEID.length() <= 0) {
				ResourcesManager rManager = ResourcesManager.getInstance();
				StatusData sData = rManager.getResourceStatus(resource);
				if (sData != null) {
					resourceEID = sData.getElementId();
				}
			}
		}

		@Override
		public Boolean getHasNext() {
			
			return _hasNext;
		}

	}

}
