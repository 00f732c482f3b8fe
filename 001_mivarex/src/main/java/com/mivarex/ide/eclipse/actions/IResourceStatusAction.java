/*
 * Declares refreshing against a workbench part and supplying a title.
 */
package com.mivarex.ide.eclipse.actions;

import org.eclipse.ui.IWorkbenchPart;

public interface IResourceStatusAction {

	public abstract void refresh(IWorkbenchPart part);

	public abstract String getTitle();

}
