/*
 * Collects the outgoing changes of several projects into one wizard page per category and, on
 * Finish, commits the user's picks project by project. addPages merges each project's
 * SyncProjectResources lists into pages, and each page writes its selection back into one of the
 * five package-visible Hashtables keyed by IProject. performFinish asks for a comment, then, under
 * a busy cursor, runs the defunct, add, keep and merge steps for each project. Each step appends
 * its successes to the shared elementsToPromote list, and one promote of that list ends the
 * project. The list is reset for each project, so the steps must run in this order with promote
 * last.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard;

import com.mivarex.common.MessageHandler;
import com.mivarex.common.data.WorkspaceInformation;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.data.SyncProjectResources;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.MergeOperations;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class CommitAllOutgoingWizard extends Wizard {

	/**
	 * Projects walked at commit time; each one is the key looked up in the selection tables.
	 */
	private IProject[] projects;
	/**
	 * Values are SyncProjectResources read by addPages; the keys are only iterated, and null
	 * values are skipped.
	 */
	private Hashtable allProjectResources;
	private ResourcesManager rManager = ResourcesManager.getInstance();
	/**
	 * Promote batch for the project being committed. It starts from that project's default-group
	 * selection, and each step that succeeds appends to it, so it must be assigned before those
	 * steps run.
	 */
	private Collection elementsToPromote;
	/**
	 * Comment chosen in performFinish before any operation runs, and passed to keep, add and
	 * promote; null means the dialog was cancelled.
	 */
	private String commentPath = null;

	/**
	 * Per-category selections keyed by IProject, filled by the pages' saveSelection; package
	 * visibility lets those pages write here. A project has an entry only when it has at least one
	 * selected element.
	 */
	Hashtable externalSelection = new Hashtable();
	Hashtable modifiedSelection = new Hashtable();
	Hashtable overlapSelection  = new Hashtable();
	Hashtable defaultSelection  = new Hashtable();
	Hashtable defunctSelection  = new Hashtable();

	public CommitAllOutgoingWizard(IProject[] projects, Hashtable allProjectResources) {
		this.projects = projects;
		this.allProjectResources = allProjectResources;

		// Asks the wizard container to provide a progress monitor area.
		setNeedsProgressMonitor(true);
		setWindowTitle("Commit All Outgoing Changes");
	}

	public void addPages() {
		// Collecting all resources together across projects in order to display in the wizard pages.
		// Up to this point, the resources for the project have been grouped in categories such as 
		// modified, add, elements for each project.

		LinkedHashSet externalElems = new LinkedHashSet();
		LinkedHashSet modifiedElems = new LinkedHashSet();
		LinkedHashSet overlapElems  = new LinkedHashSet();
		LinkedHashSet defaultGrpElems  = new LinkedHashSet();
		LinkedHashSet missingElems  = new LinkedHashSet();

		// The sets drop duplicates across projects while keeping the order in which elements are
		// first met, so an element reported by two projects is listed once.
		Iterator iter = allProjectResources.keySet().iterator(); 

		while (iter.hasNext()) {
			SyncProjectResources projectResources = (SyncProjectResources)allProjectResources.get(iter.next());
			if (projectResources == null) continue;

			Collection externalElements = projectResources.getExternalList();
			Collection modifiedElements = projectResources.getModifiedList();
			Collection overlapElements  = projectResources.getOverlapList();
			Collection defaultGrpElements  = projectResources.getDefaultList();
			Collection missingElements  = projectResources.getMissingList();

			// Add up all the external, modified, and overlapped elements from all projects.
			// This is because the wizard is applicable to all projects at the same time.

			if (externalElements != null && !externalElements.isEmpty())
				externalElems.addAll(externalElements);
			if (modifiedElements != null && !modifiedElements.isEmpty())
				modifiedElems.addAll(modifiedElements);
			if (overlapElements != null && !overlapElements.isEmpty())
				overlapElems.addAll(overlapElements);
			if (defaultGrpElements != null && !defaultGrpElements.isEmpty())
				defaultGrpElems.addAll(defaultGrpElements);
			if (missingElements != null && !missingElements.isEmpty())
				missingElems.addAll(missingElements);
		}

		// Only non-empty categories get a page, in the fixed order modified, default group,
		// overlap, external, missing; with no changes at all the wizard has no pages.
		if (modifiedElems.size() > 0)
			addPage(new ModifiedFilesPage(projects, new ArrayList(modifiedElems)));
		if (defaultGrpElems.size() > 0)
			addPage(new DefaultGroupPage(projects, new ArrayList(defaultGrpElems)));
		if (overlapElems.size() > 0)
			addPage(new OverlapFilesPage(projects, new ArrayList(overlapElems)));
		if (externalElems.size() > 0)
			addPage(new ExternalFilesPage(projects, new ArrayList(externalElems)));
		if (missingElems.size() > 0)
			addPage(new MissingFilesPage(projects, new ArrayList(missingElems)));
	}

	/**
	 * Counts table entries, that is projects with a non-empty selection per category, not
	 * elements: two projects with modified picks plus one with default-group picks give 3.
	 * performFinish only tests this against zero.
	 */
	private int getTotalSelectedResources() {
		return externalSelection.size() + modifiedSelection.size() + 
		overlapSelection.size() + defaultSelection.size() + defunctSelection.size();
	}

	/**
	 * Relies on every page being a FilesPage. Each page first gathers its checked resources, and
	 * only pages with at least one pick copy them into the wizard tables, so an unselected
	 * category leaves no entry.
	 */
	private void saveSelectionsOnAllPages() {
		IWizardPage[] pages = getPages();
		for (int pageCnt=0; pageCnt<pages.length; pageCnt++) {
			FilesPage page = (FilesPage)pages[pageCnt];
			page.setSelectedResources();
			if (page.getSelectedResourceCount() > 0)
				page.saveSelection();
		}
	}

	/**
	 * Runs the same pipeline for each project in array order. A failing step only keeps its
	 * elements out of the promote batch; later steps and later projects still run.
	 */
	private void commitAllSelectedElements() {
		for (int projCnt=0; projCnt<projects.length; projCnt++) {
			IProject presentProject = projects[projCnt];

			// Default-group picks need no preparatory command, so they seed the promote batch
			// directly; a project without them starts from an empty list.
			elementsToPromote = (Collection)defaultSelection.get(presentProject);
			if (elementsToPromote == null)
				elementsToPromote = new ArrayList();

			defunctMissingElements(presentProject);
			addExternalElements(presentProject);
			keepModifiedElements(presentProject);
			mergeOverlapElements(presentProject);
			promoteAndRefreshAffectedElements(presentProject); // batch all elements to be promoted
		}
	}

	/**
	 * Returns 0 when nothing is selected or when the defunct command returns 0. On success the
	 * defunct elements join the promote batch, so the removal is promoted with the rest.
	 */
	private int defunctMissingElements(IProject presentProject) {
		List defunctElements = (List)defunctSelection.get(presentProject);

		int success = 0;
		if (defunctElements == null || defunctElements.size() < 0)
			return success;

		MessageHandler.showSuccessMessage("---- MivaRex command started: Defunct");

		// defunct all selected elements
		ElementOperations elemOperations = new ElementOperations();
		IResource[] defunctResources = getResourceArray(defunctElements);
		success = elemOperations.defunct(presentProject, defunctResources); 

		// promote the defunct command
		if (success == 0) {
			elementsToPromote.addAll(defunctElements);
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Defunct");
		} else
			MessageHandler.showSuccessMessage("Defunct operation has failed.");

		return success;
	}

	/**
	 * Promotes the whole batch in one call, using the issue number for this project. A null issue
	 * number means the user cancelled; this is recorded as -1 and nothing is promoted.
	 */
	private int promoteAndRefreshAffectedElements(IProject presentProject) {
		int success = 0;
		if (elementsToPromote == null || elementsToPromote.size() <= 0) 
			return success; 

		MessageHandler.showSuccessMessage("---- MivaRex command started: Promote");

		// promote all elements added to this list
		ElementOperations elemOperations = new ElementOperations();
		IResource[] elementsToPromoteArray = getResourceArray(elementsToPromote);

		String issueNumber = getIssueNumber(presentProject); 
		if (issueNumber != null) {
			success = elemOperations.promote(presentProject, elementsToPromoteArray, 
					issueNumber, commentPath);
		}
		else
			success = -1; // user cancelled

		// refresh only the elements that need updating 
		if (success == 0) {
			// On success only the resources the promote reported as affected get their status
			// refreshed.
			Object[] affectedResources = elemOperations.getAffectedResources().toArray();
			rManager.updateResourcesStatus(affectedResources);
		} else {
			// After a failure or a cancel, every element that was meant to be promoted is
			// refreshed.
			rManager.updateResourcesStatus(elementsToPromoteArray);
		}

		if (success == -1)
			MessageHandler.showSuccessMessage("Promote operation has failed.");
		else
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Promote");

		return success;
	}

	/**
	 * Merges the selected overlapped resources, and each returned resource that still exists joins
	 * the promote batch. An empty merge result counts as total failure and returns -1, while a
	 * partial merge still returns 0.
	 */
	private int mergeOverlapElements(IProject presentProject) {
		int success = 0;

		List overlapElements = (List)overlapSelection.get(presentProject);
		if (overlapElements == null || overlapElements.size() <= 0)
			return success;

		MessageHandler.showSuccessMessage("---- MivaRex command started: Merge Overlapped files");

		// merge overlapped elements
		IResource[] overlapResources = getResourceArray(overlapElements);

		MergeOperations mergeOperations = new MergeOperations(true);
		List mergedElements = mergeOperations.merge(overlapResources);

		if (mergedElements.size() > 0) {
			Iterator iter = mergedElements.iterator();
			while (iter.hasNext()) {
				IResource element = (IResource)iter.next();
				// A merged resource that no longer exists is left out of the promote batch.
				if (element.exists())
					elementsToPromote.add(element);
			}
		} else 
			success = -1;

		if (success == -1)
			MessageHandler.showSuccessMessage("Merge operation has failed for every file.");
		else
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Merge Overlapped files");

		return success;
	}

	/**
	 * Runs keep on the selected modified resources with the chosen comment. On a 0 result they
	 * join the promote batch; otherwise they are left out and only a failure message is shown.
	 */
	private int keepModifiedElements(IProject presentProject) {
		List modifiedElements = (List)modifiedSelection.get(presentProject);
		
		int success = 0;
		if (modifiedElements == null || modifiedElements.size() <= 0) 
			return success; 

		MessageHandler.showSuccessMessage("---- MivaRex command started: Keep");

		// keep all selected modified elements
		IResource[] modifiedResources = getResourceArray(modifiedElements);

		ElementOperations elemOperations = new ElementOperations();
		success = elemOperations.keep(presentProject, modifiedResources, commentPath);

		if (success == 0) { 
			elementsToPromote.addAll(modifiedElements);
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Keep");
		} else
			MessageHandler.showSuccessMessage("Keep operation has failed.");

		return success;
	}

	/**
	 * Adds the selected external resources to the depot with the chosen comment. They are queued
	 * for promotion only when the add returns 0.
	 */
	private int addExternalElements(IProject presentProject) {
		List externalElements = (List)externalSelection.get(presentProject);
		
		int success = 0;
		if (externalElements == null || externalElements.size() <= 0)
			return success;

		MessageHandler.showSuccessMessage("---- MivaRex command started: Add To Depot");

		// add all external elements
		IResource[] addedResources = getResourceArray(externalElements);

		ElementOperations elemOperations = new ElementOperations();
		success = elemOperations.add(presentProject, addedResources, commentPath);

		// promote the add command
		if (success == 0) {
			elementsToPromote.addAll(externalElements);
			MessageHandler.showSuccessMessage("---- MivaRex command finished: Add To Depot");
		} else
			MessageHandler.showSuccessMessage("Add to Depot operation has failed.");

		return success;
	}

	/**
	 * Turns a mix of StatusData and IResource into resources, unwrapping each StatusData to its
	 * resource, and returns null for a null or empty collection. The index advances for every
	 * element, so the array keeps the collection's size and order.
	 */
	private IResource[] getResourceArray(Collection files) {
		if (files == null)
			return null;

		int size = files.size();
		if (size <= 0)
			return null;

		IResource[] resources = new IResource[size];

		int i = 0;
		Iterator iter = files.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof StatusData) {
				StatusData statusData = (StatusData)element;
				resources[i] = statusData.getResource();
			} else if (element instanceof IResource) {
				resources[i] = (IResource)element;
			}
			i++;
		}

		return resources;
	}

	/**
	 * Returns an empty string when the workspace needs no issue number, which lets promote go
	 * ahead. Otherwise it asks the user: a free-text prompt when the workspace lists no issues, or
	 * a pick list of the known issues and their columns when it does.
	 */
	private String getIssueNumber(IProject project) {
		WorkspaceInformation wInfo = rManager.getProjectProperties(project);

		if (wInfo.isIssueNumberRequired() == false)
			return "";

		List issues = wInfo.getIssues();
		if (issues.size() == 0) {
			return MessageHandler.getIssueNumber(
					"Enter the issue number for the transaction (" 
					+ project.getName() + ", " + wInfo.getWorkspaceName()
					+ ")");
		} else {
			List columnData = wInfo.getColumnNames();
			return MessageHandler.getIssueNumber(columnData, 
					issues, project.getName() + ", " + wInfo.getWorkspaceName());
		}
	}

	/**
	 * Asks for the commit comment, using the wizard title as the dialog caption.
	 */
	private String getCommentPath() {
		return MessageHandler.getComment(getWindowTitle());
	}

	/**
	 * Returns false only when nothing was selected, which keeps the wizard open. Every other path
	 * closes it, including a cancelled comment dialog, which commits nothing.
	 */
	public boolean performFinish() {
		// Save selections on all pages
		saveSelectionsOnAllPages();
		if (getTotalSelectedResources() == 0) {
			MessageHandler.showErrorMessage("You need to select at least one element that " 
					+ "you would like to commit.");
			return false;
		}

		// The wizard is hidden before the comment dialog and the commit run, so only those dialogs
		// and the busy cursor stay on screen.
		if (!getShell().isDisposed())
			getShell().setVisible(false);

		commentPath = getCommentPath();
		// user canceled comment dialog
		if (commentPath == null)
			return true;

		try {
			// Get progress service
			IProgressService ps = PlatformUI.getWorkbench().getProgressService();
			// busyCursorWhile blocks until the runnable finishes, and an exception thrown by the
			// commit arrives wrapped in InvocationTargetException, which is reported below.
			ps.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) {
					// The amount of work is unknown, so the monitor shows indeterminate progress.
					pm.beginTask("Running Commit Operation", IProgressMonitor.UNKNOWN);
					commitAllSelectedElements();
					pm.done();
				}
			});
		} catch (InvocationTargetException e) {
			MessageHandler.showErrorMessage("Commit operation has failed: " + e.getTargetException());
		} catch (InterruptedException e) {}

		return true;
	}

	/**
	 * Finish is always enabled, even before later pages are visited; the empty-selection check is
	 * done in performFinish instead.
	 */
	public boolean canFinish() {
		return true;
	}
}
