/*
 * Opens the web UI's annotate view for the first selected resource in a browser editor inside
 * Eclipse. It takes the base web UI address, the project's depot and tree name, and the resource's
 * element path and version, builds a browse URL from them, and opens it on the UI thread. A
 * missing base address, a malformed URL or a failure to create the browser is reported to the user
 * as a message. runAction returns 0 on every path.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipseMessageHandler;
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

public class AnnotateAction extends BaseAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public AnnotateAction(String title) {
		super(title);
	}

	@Override
	public synchronized int runAction(IProgressMonitor monitor) {
		// Only the first selected resource is used; an empty selection throws
		// IndexOutOfBoundsException here.
		IResource resource = getSelectedResources().get(0);
		IProject selectedProjects = null;
		if (resource != null) {
			selectedProjects = resource.getProject();
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { this.getText() }));
		ResourcesManager rManager = ResourcesManager.getInstance();
		StatusData statusData = rManager.getResourceStatus(resource);
		WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedProjects);
		// Checked before the URL is built, so a null base address shows an error and ends the
		// action.
		String webUIUrl = getWUIUrl();
		if (webUIUrl == null) {
			EclipseMessageHandler messageHandler = new EclipseMessageHandler();
			messageHandler.displayErrorMessage(Messages.WUI_URL_NOT_FOUND, true);
			return 0;
		}
		// URLEncoder turns spaces in the depot into '+', and these are replaced by "%20" so the
		// value works as a path segment: depot "My Depot" becomes "My%20Depot". Tree name and
		// element path are appended unencoded, giving
		// base/browse/depot/tree/path?&v=version&view=annotate&embedded=yes.
		final String annotateURL = new StringBuilder(webUIUrl).append("/browse/").append(URLEncoder.encode(workspaceInformation.getDepot()).replace("+", "%20")).append("/").append(workspaceInformation.getTreeName()).append("/")
				.append(statusData.getElemPathForURL()).append("?&v=").append(statusData.getVersionForURL()).append("&view=annotate&embedded=yes").toString();
		// The browser is created on the display thread, and runAction waits for it before
		// reporting the finish.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					int style = IWorkbenchBrowserSupport.AS_EDITOR;
					// AS_EDITOR opens the page in the editor area; the tab tooltip shows the file
					// name.
					IWebBrowser browser = WorkbenchBrowserSupport.getInstance().createBrowser(style, null, Messages.ANNOTATE,
							EclipsePlugin.getString(Messages.FILE_LABEL, new String[] { statusData.getResource().getName() }));
					browser.openURL(new URL(annotateURL));
				} catch (MalformedURLException e) {
					log.error(e.getMessage(), e);
					String errorMessage = new StringBuilder(Messages.MIVAREX_ERROR_MSG_1).append(AnnotateAction.this.getText()).toString();
					MessageHandler.showErrorMessage(errorMessage);
					MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_LABEL, new String[] { errorMessage }));
				} catch (PartInitException e) {
					String errorMessage = new StringBuilder(Messages.MIVAREX_ERROR_MSG_1).append(AnnotateAction.this.getText()).toString();
					MessageHandler.showErrorMessage(errorMessage);
					MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_LABEL, new String[] { errorMessage }));
				}
			}
		});
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { this.getText() }));
		return 0;
	}

	/**
	 * Enabled when a selection list exists and the resource has a status, is not external and
	 * exists. The resource argument is not read.
	 */
	public boolean isValidForAction(StatusData statusData, IResource resource) {
		ArrayList<?> list = getSelectedResources();
		if (list == null) {
			return false;
		}
		if ((statusData.hasAnyStatus() && !statusData.isExternal() && !statusData.isNotExists())) {
			return true;
		}
		return false;
	}

}
