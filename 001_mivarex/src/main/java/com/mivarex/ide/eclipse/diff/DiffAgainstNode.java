/*
 * Supplies compare contents from a file at a given path while showing the resource's name.
 * getContents opens a new stream on each call and returns null when the path is null or the file
 * is missing.
 */
package com.mivarex.ide.eclipse.diff;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class DiffAgainstNode extends ResourceEditionNode {

	private IResource resource;
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private String filePath;
	
	public DiffAgainstNode(IResource resource, String filePath) {
		super(resource);
		this.resource = resource;
		this.filePath = filePath;
	}
	
	/**
	 * The caller owns and must close each returned stream. A missing file prints its stack trace
	 * and yields null.
	 */
	@Override
	public InputStream getContents() throws CoreException {
		FileInputStream fis = null;
		try {
			if(filePath == null) {
				return null;
			}
			fis = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}

	@Override
	public String getName() {
		return this.resource.getName();
	}
}
