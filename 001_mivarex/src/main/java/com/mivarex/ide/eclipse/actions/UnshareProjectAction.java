/*
 * Removes the repository mapping from the selected projects once the user confirms. runAction
 * wraps the whole job in a Runnable that asks a Yes/No question and then unmaps, disables and
 * reports each project. It runs that Runnable on the display thread with syncExec, so the caller
 * waits until the job is done. checkEnablement enables the action only for a non-empty structured
 * selection in which every element adapts to a project resource.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

/**
 * Action for unshare opearation
 */
public class UnshareProjectAction extends BaseAction {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger( getClass()
			.toString() );

	/**
	 * constructor
	 * 
	 * @param title -
	 *            action title
	 */
	public UnshareProjectAction(String title) {
		super( title );
	}

	/* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.actions.BaseAction#runAction()
	 */
	public int runAction() {
		final IProject[] projects = getProjects();
		// With no projects selected it returns 0 without showing any dialog.
		if ( projects.length == 0 ) {
			return 0;
		}

		Runnable runnable = new Runnable() {
			public void run() {
				// A temporary Shell parents the dialog and is disposed as soon as open returns,
				// before any project is touched.
				Shell shell = new Shell();
				MessageBox box = new MessageBox( shell, SWT.ICON_QUESTION
						| SWT.YES | SWT.NO );
				// With one project the message names it; with several it uses a general message.
				if ( projects.length == 1 ) {
					box.setMessage( EclipsePlugin
							.getString( Messages.UNSHARE_WARNING,
									new String[] { projects[0].getName() } ) );
				} else {
					box.setMessage( Messages.UNSHARE_SELECTED_PROJECT );
				}
				box.setText( EclipsePlugin.getString( Messages.MIVAREX_TITLE,
						new String[] { getText() } ) );
				int confimation = box.open();
				shell.dispose();
				if ( confimation == SWT.YES ) {					
					MessageHandler.showSuccessMessage( EclipsePlugin.getString(
							Messages.STARTED, new String[] { getText() } ) );
					// Projects are handled one by one, so a TeamException on one shows an error
					// and the loop goes on to the rest.
					for (IProject project : projects) {
						try {
							RepositoryProvider.unmap( project );
							// Disabling runs only after unmap succeeds; if unmap throws, this
							// project is not disabled.
							ResourcesManager.getInstance().disableProjects( new IProject[] { project },
									new NullProgressMonitor(), false );
							MessageHandler.showSuccessMessage( EclipsePlugin.getString(
									Messages.UNSHARED_PROJECT, new String[] { project.getName() } ) );
						}
						catch ( TeamException e ) {
							MessageHandler.showErrorMessage( EclipsePlugin.getString(
									Messages.PROJECT_NOT_ASSOCIATED, new String[] { project.getName() } ) );
						}
					}
					// The cache is cleared for every selected project, including those whose unmap
					// failed.
					ResourcesManager.clearCache( true, projects );
					MessageHandler.showSuccessMessage( EclipsePlugin.getString(
							Messages.FINISHED, new String[] { getText() } ) );
				}
			}
		};

		// syncExec blocks until the dialog and all the work finish; the result is 0 whether the
		// user said yes or no.
		ResourcesManager.getDisplay().syncExec( runnable );
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.actions.BaseAction#isValidForAction(com.mivarex.ide.eclipse.data.StatusData, org.eclipse.core.resources.IResource)
	 */
	protected boolean isValidForAction(StatusData data, IResource resource) {
		// Every resource passes here; the projects-only rule is enforced in checkEnablement.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.actions.BaseAction#checkEnablement(org.eclipse.jface.viewers.ISelection)
	 */
	public void checkEnablement(ISelection selection) {
		boolean enabled = true;
		IProject[] projects = getProjects();

		// The action needs a non-null, structured, non-empty selection and at least one project.
		enabled = selection != null
					&& selection instanceof IStructuredSelection && !selection.isEmpty() && projects.length > 0;

		if ( !enabled ) {
			setEnabled( enabled );
			return;
		}

		ArrayList<?> resourceList = getSelectedResources();	

		for ( int findx = 0; findx < resourceList.size(); findx++ ) {
			// The loop adapts each selected element to IResource and stops at the first one that
			// is not a project, such as a file or folder, which disables the action.
			IResource res = Platform.getAdapterManager().getAdapter( 
					resourceList.get( findx ), IResource.class );

			int type = res.getType();

			if ( type != IResource.PROJECT ) {
				enabled = false;
				break;
			}

		}
		setEnabled( enabled );
	}	
}
