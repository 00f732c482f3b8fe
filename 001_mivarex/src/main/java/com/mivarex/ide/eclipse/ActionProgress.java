/*
 * Wraps a MivaRexAction so it can run under a JFace progress runner. The runner's monitor is
 * handed to the action, then marked done.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.actions.MivaRexAction;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ActionProgress implements IRunnableWithProgress {
	/** Logger to use for logging messages. */
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	protected MivaRexAction mivarexAction = null;
    
	public ActionProgress(MivaRexAction mivarexAction) {
		this.mivarexAction = mivarexAction;
	}
    
	/** Perform the action to be run. */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		mivarexAction.processAction(monitor);
		// This is reached only when processAction returns normally. If the action throws, the
		// monitor is not marked done here.
		monitor.done();
	}
	
}
