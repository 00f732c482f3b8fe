/*
 * Compare node for one history entry of a workspace resource. Its contents come from the first
 * version of that entry. A CatProcess writes that version into the folder that holds the resource,
 * and the node then reads it back as a file stream. The displayed name is the resource's own name.
 */
package com.mivarex.ide.eclipse.diff;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ResourceRevisionNode extends ResourceEditionNode {

	private IResource resource;
	private Transaction entry;
	private String path = null;
	/**
	 * Counts fetch attempts. Once it is 1, a failed fetch that left path null is not retried, and
	 * getContents keeps returning null.
	 */
	private int invocationFlag = 0;
		
	public ResourceRevisionNode(IResource resource, Transaction entry, MivaRexHistoryPage historyPage) {
		super(resource);
		this.entry = entry;
		this.resource = resource;
	}	
	
	public Transaction getLogEntry() {
		return entry;
	}
	
	public InputStream getContents() throws CoreException {
		// Fetch the revision into the resource's directory only once.
		if(path== null && invocationFlag == 0){
			TransactionVersion versionaData = this.entry.getVersions().get(0);
			String version = versionaData.getVirtualVersion().getValue();
			CatProcess process = new CatProcess();
			
			String loc = this.resource.getLocation().toString();
			// Cuts the file name off the location, e.g. /ws/proj/a.txt gives /ws/proj, the
			// directory the revision is written into.
			loc = loc.substring(0, loc.lastIndexOf("/"));
			path = process.catFileInDirectory(resource.getName(), loc, version);
			invocationFlag++;
		}
		if(path== null)
			return null;
		
		FileInputStream fis = null;
		try {
			// Each call opens a fresh stream on the fetched file, and the caller owns closing it.
			// If the file is gone, the trace is printed and null is returned.
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}
	
	public String getName() {
		return resource.getName();
	}
}
