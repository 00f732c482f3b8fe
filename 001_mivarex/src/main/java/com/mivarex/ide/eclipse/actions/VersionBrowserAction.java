/*
 * Opens the first selected resource in an embedded web version browser. It reads the resource's
 * status and its project's workspace information, then builds a browse URL on the web UI base
 * address. It opens that URL in an editor-style workbench browser on the display thread. A missing
 * base URL raises an exception, while URL parsing and browser creation errors are only reported
 * through MessageHandler. isValidForAction accepts resources that have a status, are not external
 * and exist.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.WorkbenchBrowserSupport;

/**
 * Action for version browsing
 */
public class VersionBrowserAction extends BaseAction {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger( getClass()
			.toString() );

	/**
	 * constructor
	 * 
	 * @param title -
	 *            action label
	 */
	public VersionBrowserAction(String title) {
		super( title );
	}

	/* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.actions.BaseAction#runAction()
	 */
	public synchronized int runAction(IProgressMonitor monitor) throws Exception {

		// Only the first selected resource is used; the rest of the selection is ignored.
		IResource resource = getSelectedResources().get( 0 );
		IProject selectedProject = null;

		// If the resource is null, the project stays null and is passed to getWorkspaceInfo as it
		// is.
		if (resource != null)
			selectedProject = resource.getProject();

		MessageHandler.showSuccessMessage( EclipsePlugin.getString(
				Messages.COMMAND_STARTED, new String[] { getText() } ) );

		ResourcesManager rManager = ResourcesManager.getInstance();

		final StatusData statusData = rManager.getResourceStatus( resource );
		WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo( selectedProject );

		final String webUIUrl = getWUIUrl();
		// With no base URL the error is shown and an exception thrown; the start message has
		// already appeared, but no finish message follows.
		if ( webUIUrl == null ) {
			MessageHandler.showErrorMessage( Messages.WUI_URL_NOT_FOUND );
			throw new Exception( Messages.WUI_URL_NOT_FOUND );
		}

		// The URL takes the form base + "/browse/" + depot + "/" + tree name + "/" + element path,
		// with query eid, v, filter=20, view=vb and embedded=yes. URLEncoder turns spaces into
		// "+", which is replaced by "%20" for a path segment, so "My Depot" becomes "My%20Depot".
		// The tree name is added without encoding.
		final String vbURL = webUIUrl + "/browse/" + URLEncoder.encode( workspaceInformation.getDepot() ).replace( "+", "%20" ) + "/"
			+ workspaceInformation.getTreeName() + "/"
			+ statusData.getElemPathForURL() + "?eid=" + statusData.getElementId() + "&v="
			+ statusData.getVersionForURL() + "&filter=20&view=vb&embedded=yes";

		// syncExec waits, so the finish message comes after the browser opens or the error is
		// reported.
		Display.getDefault().syncExec( new Runnable() {
			public void run() {
				try {
					int style = IWorkbenchBrowserSupport.AS_EDITOR;
					// The browser tab uses the version browser title, with the file name as its
					// tooltip.
					IWebBrowser browser = WorkbenchBrowserSupport.getInstance().createBrowser(
							style, null, Messages.VERSION_BROWSER,
							EclipsePlugin.getString( Messages.FILE_LABEL, 
									new String[] { statusData.getResource().getName() }));
					browser.openURL( new URL( vbURL ) );
				}
				catch ( MalformedURLException e ) {
					log.error( e.getMessage(), e );
					String errorMessage = EclipsePlugin.getString( Messages.MIVAREX_ERROR_MSG_1,
							new String[] { getText() } );
					MessageHandler.showErrorMessage( errorMessage );
				}
				catch ( PartInitException e ) {
					// A PartInitException is not logged; its message is shown as an error and also
					// echoed under the error label.
					String errorMessage = EclipsePlugin.getString( Messages.MIVAREX_ERROR_MSG_1,
							new String[] { getText() } );
					MessageHandler.showErrorMessage( errorMessage );
					MessageHandler.showSuccessMessage( 
							EclipsePlugin.getString( Messages.MIVAREX_ERROR_LABEL, new String[ ]{ errorMessage } ) );
				}
			}
		} );

		MessageHandler.showSuccessMessage( EclipsePlugin.getString(
				Messages.COMMAND_FINISHED, new String[] { getText() } ) );
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.actions.BaseAction#isValidForAction(com.mivarex.ide.eclipse.data.StatusData, org.eclipse.core.resources.IResource)
	 */
	public boolean isValidForAction(StatusData data, IResource resource) {	
		ArrayList<?> list = getSelectedResources();

		// A null selection list rejects the resource.
		if(list == null)
			return false;

		// The resource must have some status, not be external, and exist.
		if (!data.hasAnyStatus() || data.isExternal() || data.isNotExists())
			return false;

		return true;
	}
}
