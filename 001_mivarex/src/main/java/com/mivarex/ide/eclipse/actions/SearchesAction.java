/*
 * Opens the MivaRex filters view on the UI thread and asks it to show the filter for the current
 * project and a search id that each subclass supplies. runAction returns the view's status, 0 if
 * no view opened, or -1 after reporting an error. The action always counts as valid, is not a
 * workspace action, and runs as a progress action.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.MessageHandler;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.views.MivaRexFiltersView;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class SearchesAction extends MivaRexAction
{

	private MivaRexFiltersView filtersView;

	public SearchesAction() {
		super();
	}

	public int runAction(IAction action)
	{
		int processStatus = 0;

		try
		{

			// syncExec blocks until the runnable has finished, so filtersView is already assigned
			// before the null check below reads it.
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					try
					{
						filtersView = (MivaRexFiltersView)
									  PlatformUI.getWorkbench()
									  .getActiveWorkbenchWindow().getActivePage()
									  .showView("com.mivarex.ide.eclipse.views.MivaRexFiltersView");
					}
					catch (PartInitException e)
					{
						// view could not be opened
					}
				}} );

			// The field remains null if showView threw PartInitException on the first run, so the
			// status stays 0.
			if (filtersView != null)
			{
				processStatus = filtersView.showFilter(project, getSearchId());
			}
		}
		catch (Exception e)
		{
			String errorMessage = new StringBuffer().
								  append("\nAn error occurred within the MivaRex command \"").
								  append(getTitle()).append("\"").toString();

			MessageHandler.showErrorMessage(errorMessage);
			MessageHandler.showSuccessMessage("\n\n---- MivaRex Error Message: " + errorMessage);
			// -1 tells the caller that the command failed, unlike 0, which means no view was
			// shown.
			processStatus = -1;
		}

		return processStatus;
	}

	protected boolean isValidForAction(StatusData statusData)
	{
		return true;
	}

	protected boolean isWorkspaceAction()
	{
		return false;
	}

	protected boolean isProgressAction()
	{
		return true;
	}

	// abstract methods to get what action is being performed
	protected abstract int getSearchId();

}
