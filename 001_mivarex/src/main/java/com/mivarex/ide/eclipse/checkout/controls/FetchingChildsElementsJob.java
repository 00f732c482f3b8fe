package com.mivarex.ide.eclipse.checkout.controls;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.checkout.beans.AbstractTreeViewerElement;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * base class for fetching childs elements job's
 * 
 * 
 */
public abstract class FetchingChildsElementsJob extends Job {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/**
	 * FetchingChildsListener reads this element after the job is done, to remove the loading stub
	 * from it, so it must be set before the job finishes.
	 */
	private AbstractTreeViewerElement parentElement;
	/**
	 * The listener uses this viewer on the display thread to drop the stub and refresh the parent.
	 */
	private TreeViewer repositoryTreeViewer;

	/**
	 * default constructor for fetching childs elements job's
	 * 
	 * @param name
	 *          job name
	 * @param repositoryTreeViewer
	 * @param parentElement
	 */
	public FetchingChildsElementsJob(String name, TreeViewer repositoryTreeViewer, AbstractTreeViewerElement parentElement) {
		super(name);
		this.repositoryTreeViewer = repositoryTreeViewer;
		this.parentElement = parentElement;
	}

	/**
	 * schedules the job unless a job with the same name is already running
	 */
	public void start() {
		IJobManager manager = Job.getJobManager();
		// manager.find(null) lists every job the job manager knows about. Names are compared
		// without case. Only a job in the RUNNING state blocks this one, so a same-named job that
		// is still waiting or sleeping does not stop a second schedule.
		for (Job job : manager.find(null)) {
			if (job.getName().equalsIgnoreCase(getName()) && job.getState() == Job.RUNNING) {
				return;
			}
		}
		this.schedule();
	}

	/**
	 * setting parent element for populating
	 * 
	 * @param parentElement
	 */
	public void setParentElement(AbstractTreeViewerElement parentElement) {
		this.parentElement = parentElement;
	}

	/**
	 * getting parent element for populating purposes
	 * 
	 * @return parent element
	 */
	public AbstractTreeViewerElement getParentElement() {
		return parentElement;
	}

	/**
	 * setting repository tree browser viewer
	 * 
	 * @param repositoryTreeViewer
	 */
	public void setRepositoryTreeViewer(TreeViewer repositoryTreeViewer) {
		this.repositoryTreeViewer = repositoryTreeViewer;
	}

	/**
	 * getting repository tree browser viewer
	 * 
	 * @return - TreeViewer element for repository tree browser
	 */
	public TreeViewer getRepositoryTreeViewer() {
		return repositoryTreeViewer;
	}

}
