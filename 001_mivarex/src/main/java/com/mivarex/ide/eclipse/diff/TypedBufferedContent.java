/*
 * Editable compare node over a workspace file. It reads the file's current contents, and when the
 * compare viewer hands back edited bytes it writes them to the file inside a modal progress
 * dialog, creating the file if it does not exist. After the write, content-change listeners are
 * told so the viewer picks up the new state. A failed write shows an error dialog instead.
 */
package com.mivarex.ide.eclipse.diff;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Editable compare node that writes its content back to the workspace file.
 */
public class TypedBufferedContent extends ResourceNode {

	public TypedBufferedContent(IResource resource) {
		super(resource);
		addContentChangeListener(new IContentChangeListener() {
			public void contentChanged(IContentChangeNotifier source) {
				// Content changes need no handling here.
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.compare.ResourceNode#createStream()
	 */
	protected InputStream createStream() throws CoreException {
		// A missing resource yields null rather than an exception. An existing one is cast to
		// IFile, so a folder here would fail.
		if (getResource().exists())
			return ((IFile) getResource()).getContents();
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.compare.ResourceNode#discardBuffer()
	 */
	public void discardBuffer() {
		super.discardBuffer();
	}

	protected IStructureComparator createChild(IResource child) {
		return super.createChild(child);
	}

	public IResource getResource() {
		IResource resource = super.getResource();
		return resource;
	}

	public void setContent(final byte[] contents) {

		// A null buffer is saved as an empty file, e.g. fully cleared text writes zero bytes.
		byte[] newContent;
		if (contents == null)
			newContent = new byte[0];
		else
			newContent = contents;

		final InputStream is = new ByteArrayInputStream(newContent);

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					IResource resource = getResource();
					// Resources that are not files are skipped without error, and listeners are
					// still notified afterwards.
					if (resource instanceof IFile) {
						IFile file = (IFile) resource;
						if (is != null) {
							// force false makes create or setContents fail when the file is out of
							// sync with the file system. keepHistory true stores the previous
							// contents in local history.
							if (!file.exists())
								file.create(is, false, monitor);
							else
								file.setContents(is, false, true, monitor);
						} else {
							file.delete(false, true, monitor);
						}
					}
				} catch (CoreException e) {
					// Wrapping lets the CoreException leave run, which declares only these two
					// exceptions. It is unwrapped below for the error dialog.
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// Runs on the UI thread without cancel. Failures are reported to the user.
			new ProgressMonitorDialog(null).run(false, false, runnable);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Throwable cause = e.getTargetException() != null ? e.getTargetException() : e;
			// String.valueOf turns a null message into the text "null" instead of throwing.
			MessageDialog.openError(null, "Save Failed", String.valueOf(cause.getMessage()));
			return;
		} catch (InterruptedException e) {
		}

		// Listeners are notified only when the write succeeded.
		fireContentChanged();
	}

	public ITypedElement replace(ITypedElement child, ITypedElement other) {
		// Always returns null and changes nothing in this node.
		return null;
	}

	/**
	 * Lets callers notify listeners without writing any content.
	 */
	public void fireChange() {
		fireContentChanged();
	}
}
