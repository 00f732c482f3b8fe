package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This classes basic function is to be sure a content file exists from start to finish. It's
 * fundamental limitation is the use of <code>FileInputStream</code> which is needed in many cases to
 * cover Mivarex
 */
public class MivarexStorage implements IStorage
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());

	private String contentFilePath;

	/**
	 * MivarexStorage requires a path to a file in the local filesystem containing the <code>IStorage</code>
	 * 's contents.
	 */
	public MivarexStorage(String contentFilePath)
	{
		this.contentFilePath = contentFilePath;
	}

	public InputStream getContents() throws CoreException
	{
		FileInputStream inputStream = null;

		try
		{
			// Each call opens a new stream, which the caller must close.
			inputStream = new FileInputStream(contentFilePath);
		}
		catch (FileNotFoundException e)
		{
			// a missing content file yields an error status
			log.error("Content file cannot be opened: " + contentFilePath, e);
			throw new CoreException(new Status(IStatus.ERROR, MivarexStorage.class.getName(), IStatus.ERROR,
				"Content file cannot be opened: " + contentFilePath, e));
		}

		return inputStream;
	}

	public IPath getFullPath()
	{
		// The content is not backed by a workspace path, so no path or name is given.
		return null;
	}

	public String getName()
	{
		return null;
	}

	public boolean isReadOnly()
	{
		return true;
	}

	public Object getAdapter(Class adapter)
	{
		return null;
	}
}
