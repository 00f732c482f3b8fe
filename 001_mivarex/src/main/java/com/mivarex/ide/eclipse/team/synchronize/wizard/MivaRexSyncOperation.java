package com.mivarex.ide.eclipse.team.synchronize.wizard;

import com.mivarex.ide.eclipse.data.SyncProjectResources;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamParticipant;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;
import org.eclipse.team.ui.synchronize.SynchronizeModelOperation;

/**
 This class provides the basis for all synchronize view operations that are run.
 The generic process is as follows:
 First all the participant resources are gathered.  Second the sync resources are
 put into a hashtable to pass off to the wizard or iterate over.
 */
public class MivaRexSyncOperation extends SynchronizeModelOperation {

	protected Hashtable projectResources = new Hashtable();
	protected IProject[] projects;
	protected IResource[] roots;

	protected MivaRexSyncOperation(ISynchronizePageConfiguration configuration, IDiffElement[] elements) {
		super(configuration, elements);
	}

	/**
	 * Returning true lets the operation run as a background job instead of on the UI thread. That
	 * is why subclasses open dialogs through the Display.
	 */
	protected boolean canRunAsJob() {
		return true;
	}

	/**
	 * When there is no participant, this returns early and leaves projects null and
	 * projectResources empty. Otherwise projects has one entry per root, with repeats when roots
	 * share a project.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		MivaRexTeamSubscriber subscriber = MivaRexTeamSubscriber.getInstance();
		MivaRexTeamParticipant mivarexParticipant = subscriber.getMivaRexParticipant();
		if (mivarexParticipant == null) {
			return;
		}

		roots = mivarexParticipant.getResources();
		projects = new IProject[roots.length];

		for (int resourceCnt=0; resourceCnt<roots.length; resourceCnt++) {
			projects[resourceCnt] = roots[resourceCnt].getProject();
		}

		for (int rootCnt=0; rootCnt<roots.length; rootCnt++) {

			IResource resource = roots[rootCnt];

			SyncProjectResources projectContents =
				new SyncProjectResources(resource.getProject(), mivarexParticipant);

			// Projects with no sync resources or an invalid workspace are left out of
			// projectResources, but they stay in projects.
			if (projectContents != null && 
					projectContents.isSyncProjectResourcesEmpty() == false &&
					projectContents.getWorkspaceInformation().isValid()) {

				// Entries are keyed by the root location string, so roots with the same location
				// overwrite each other.
				projectResources.put(resource.getLocation().toString(), projectContents);
			}
		}
	}

}
