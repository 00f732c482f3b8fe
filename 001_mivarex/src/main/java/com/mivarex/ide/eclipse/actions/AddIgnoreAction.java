/*
 * Adds each selected resource's name as a line to a ".acignore" file in the directory that holds
 * that resource, then refreshes the status of those resources. runAction stops at once when no
 * project is selected, announces the start, removes duplicates from the selection, and passes the
 * result to ignoreFiles. It then refreshes status at depth zero and announces the finish. A write
 * failure for one resource is logged and the loop moves on, so ignoreFiles never reports an error
 * to runAction.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddIgnoreAction extends BaseAction {

	/**
	 * Static, so every instance of this action writes to one logger.
	 */
	private static Logger log = EclipsePlugin.getLogManager().getLogger(AddIgnoreAction.class.toString());

	public AddIgnoreAction(String title) {
		super(title);
		setCancellable(true);
	}

	@Override
	public synchronized int runAction(IProgressMonitor monitor) throws Exception {
		IProject projects[] = getProjects();
		if (projects.length == 0)
			return 0;
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
		// Passing the list through a HashSet keeps a resource selected twice from being written
		// twice in one run, but it loses the selection order.
		List<IResource> allSelectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
		ignoreFiles(projects, allSelectedResources);

		// Only the selected resources are refreshed, not their children, because each one is a
		// single ignore entry.
		ResourcesManager.getInstance().updateResourcesStatus(allSelectedResources.toArray(new IResource[allSelectedResources.size()]), monitor, Depth.ZERO);
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
		return 1;
	}

	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource) {
		// The action is enabled only for resources whose status allows adding to ignore.
		return statusData.allowAddToIgnore();
	}

	/**
	 * Each call appends, so a name that is already in the file is written again. The projects
	 * argument plays no part in choosing the file.
	 */
	public void ignoreFiles(IProject projects[], List<IResource> resources) throws Exception {

		try {

			for (IResource r : resources) {
				try {
					// A resource with no local location gives a NullPointerException here, not an
					// IOException, so the inner catch misses it and the outer catch ends the loop
					// for all remaining resources.
					String strLocation = r.getLocation().toOSString();

					// the .acignore file lives in the directory containing the resource
					File file = new File(new File(strLocation).getParentFile(), ".acignore");
					if (!file.exists()) {
						file.createNewFile();
					}

					// Append mode keeps the entries already in the file.
					Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF8"));

					StringBuilder b = new StringBuilder();

					// Lines always end in CRLF, whatever the platform; a resource named Foo.java
					// adds the line "Foo.java\r\n".
					b.append(r.getName()).append("\r\n");

					try {
						out.append(b);
				
						out.flush();
					} finally {
						out.close();
					}

					log.debug("r.getName():" + r.getName());
				}

				catch (IOException e) {
					log.error(e.getMessage(), e);
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}

	}

}
