/*
 * Helpers for actions that open a file store in a workbench editor. getEditorId picks the editor,
 * getContentType supplies the content type that this choice uses, and getEditorInput builds the
 * input to open. getContentType and getEditorInput return null when their lookup fails instead of
 * passing the exception on.
 */
package com.mivarex.ide.eclipse.team.history.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

public class AbstractOpenAction extends Action {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	protected String getEditorId(IFileStore file) {
		IWorkbenchWindow fWindow = EclipsePlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbench workbench = fWindow.getWorkbench();
		IEditorRegistry editorRegistry = workbench.getEditorRegistry();
		// Lookup order: the registry's default editor for the name and content type, then the
		// system in-place editor, then the system external editor. When none is found, the default
		// text editor id is returned.
		IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(
				file.getName(), getContentType(file));
		if (descriptor == null
				&& editorRegistry.isSystemInPlaceEditorAvailable(file.getName())) {
			descriptor = editorRegistry
					.findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
		}
		if (descriptor == null
				&& editorRegistry.isSystemExternalEditorAvailable(file.getName())) {
			descriptor = editorRegistry
					.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
		}

		return descriptor != null ? descriptor.getId()
				: "org.eclipse.ui.DefaultTextEditor";

	}

	protected IContentType getContentType(IFileStore fileStore) {
		IContentType icontenttype = null;
		if (fileStore == null) {
			return null;
		}
		InputStream stream = null;
		try {
			// Reading the stream lets the content type manager use the file's bytes as well as its
			// name. A CoreException or IOException leaves the result null.
			stream = fileStore.openInputStream(EFS.NONE, null);
			icontenttype = Platform.getContentTypeManager()
					.findContentTypeFor(stream, fileStore.getName());
		} catch (CoreException e) {
		} catch (IOException e) {
		}
		// Closing happens outside the first try, so the stream is released even when the lookup
		// threw.
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
		return icontenttype;
	}

	@SuppressWarnings("unchecked")
	protected IEditorInput getEditorInput(IFileStore fileStore) {

		Class editorInputClass = null;
		Class[] parmTypes = new Class[] { IFileStore.class };
		// This is kind of a hack.
		
		try {
			// Loads the input class by name, trying JavaFileEditorInput first and
			// FileStoreEditorInput second. If neither loads, the method returns null.
			editorInputClass =  Class.forName("org.eclipse.ui.internal.editors.text.JavaFileEditorInput");
		} catch (ClassNotFoundException e1) 
		{	
			
			try {
				editorInputClass = Class.forName("org.eclipse.ui.ide.FileStoreEditorInput");
			} catch (ClassNotFoundException e2) {

					return null;
			}
		}
		
		try {

			
			if(editorInputClass==null)
				return null;
			
			// Both candidates are expected to take a single IFileStore. A missing constructor, a
			// failed instantiation or an access error returns null, and only
			// InstantiationException prints a stack trace.
			Constructor editorInputConstructor = editorInputClass
						.getDeclaredConstructor(parmTypes);

			Object[] args = new Object[] { fileStore };
			return (IEditorInput) editorInputConstructor.newInstance(args);
		
		} catch (NoSuchMethodException e) {
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		}
		
		return null;
		
	}

}
