package com.mivarex.ide.eclipse.diff;

import java.io.InputStream;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

/**
 * Read-only compare node for a workspace resource. Name, type, image and charset come from the
 * resource; subclasses supply the content of another edition of it by overriding getContents.
 */
public class ResourceEditionNode implements IStructureComparator, ITypedElement,
		IStreamContentAccessor, IEncodedStreamContentAccessor {

	private IResource resource;

	/**
	 * Constructs a node for the given resource.
	 * 
	 * @param resource The workspace resource this edition belongs to.
	 */
	public ResourceEditionNode(IResource resource) {
		this.resource = resource;
	}

	/**
	 * There are no children for an edition node.
	 * @see IStructureComparator#getChildren()
	 */
	public Object[] getChildren() {
		return null;
	}

	/**
	 * @see ITypedElement#getName()
	 */
	public String getName() {
		return resource.getName();
	}

	/**
	 * @see ITypedElement#getImage()
	 */
	public Image getImage() {
		return CompareUI.getImage(resource);
	}

	/**
	 * A container is a folder; a file is typed by its extension, "???" when it has none.
	 * @see ITypedElement#getType()
	 */
	public String getType() {
		if (resource.getType() != IResource.FILE)
			return ITypedElement.FOLDER_TYPE;
		String ext = resource.getFileExtension();
		return (ext == null || ext.length() == 0) ? ITypedElement.UNKNOWN_TYPE : ext;
	}

	/**
	 * The contents of the workspace file itself; null for a container or a missing file.
	 * @see IStreamContentAccessor#getContents()
	 */
	public InputStream getContents() throws CoreException {
		if (resource instanceof IFile && resource.exists())
			return ((IFile) resource).getContents();
		return null;
	}

	/**
	 * The charset of the workspace file, so every edition is decoded alike; null for a container.
	 * @see IEncodedStreamContentAccessor#getCharset()
	 */
	public String getCharset() throws CoreException {
		if (resource instanceof IFile)
			return ((IFile) resource).getCharset();
		return null;
	}
}
