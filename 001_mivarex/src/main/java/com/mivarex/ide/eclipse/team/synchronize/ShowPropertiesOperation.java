/*
 * Opens the MivaRex properties for one resource in the operation's shell, and is kept out of
 * background jobs.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.actions.ShowPropertiesAction;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;
import org.eclipse.team.ui.synchronize.SynchronizeModelOperation;

/**
 * Shows MivaRex properties for the single resource given at construction; the diff elements only
 * go to the superclass.
 */
public class ShowPropertiesOperation extends SynchronizeModelOperation {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	IResource selectedResource;

	protected ShowPropertiesOperation(ISynchronizePageConfiguration configuration, IDiffElement[] elements, IResource selectedRes) {
		super(configuration, elements);
		this.selectedResource = selectedRes;
	}

	/**
	 * Returning false stops the operation from being scheduled as a background job.
	 */
	@Override
	protected boolean canRunAsJob() {
		return false;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		Shell shell = getShell();
		// The progress monitor is not passed on; the properties are shown for the resource stored
		// at construction, in the operation's shell.
		ShowPropertiesAction.showMivarexPropertiesFor(selectedResource, shell);
	}
}
