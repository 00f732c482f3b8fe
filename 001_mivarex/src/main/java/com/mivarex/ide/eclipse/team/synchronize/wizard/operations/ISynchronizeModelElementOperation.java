package com.mivarex.ide.eclipse.team.synchronize.wizard.operations;

import com.mivarex.ide.eclipse.team.synchronize.ISynchronizeElementFilter;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This interface is responsible for actions to be performed on selected synchronize model elements from synchronize view.
 *
 */
public interface ISynchronizeModelElementOperation {
	public String getId();
	
	public String getTitle();
	
	public String getDescription();
	
	public ImageDescriptor getImageDescriptor();
	
	/**
	 * Filter that picks which synchronize model elements this operation accepts, given each
	 * element and its status.
	 */
	public ISynchronizeElementFilter getFilter();
	
	/**
	 * Perform the operation described by this instance on the passed resources.
	 * @param selection
	 * @param comment
	 * @param monitor
	 */
	public void performOperation(IResource[] selection, String comment, IProgressMonitor monitor) throws Exception;
}
