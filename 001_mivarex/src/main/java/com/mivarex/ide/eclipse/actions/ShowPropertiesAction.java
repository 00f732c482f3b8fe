/*
 * Shows the version-control properties of one selected resource in an information dialog, running
 * as a background job. runAction posts start and finish messages and, when something is selected,
 * switches to the UI thread with a temporary Shell to call showMivarexPropertiesFor on the first
 * selected resource. That method reads the cached StatusData from ResourcesManager and refreshes
 * it once for a project whose sync info is missing. It then builds the message from localized
 * templates, loads the dialog icon from the plugin bundle and opens a MessageDialog.
 * isValidForAction limits the action to a single selected resource.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.ElementType;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * Background action that shows the MivaRex properties of one selected resource in an information
 * dialog. It is not shown in the action's own dialog.
 */
public class ShowPropertiesAction extends BaseAction {

    private static final String dialogIconPath = "icons/accli16.gif";
    private Logger log = EclipsePlugin.getLogManager().getLogger(
            this.getClass().toString());

    /**
     * Runs as a background job without its own dialog, so the only visible output is the
     * properties dialog and the status messages.
     */
    public ShowPropertiesAction(String title) {
        super(title);
        setShowInDialog(false);
        setAsBackgroundJob(true);
    }

    @Override
    public synchronized int runAction(IProgressMonitor monitor) {
        // Check currently selected projects
        IProject[] projects = getProjects();
        // When no project is selected, nothing is shown and OK is returned.
        if (projects.length == 0)
            return IStatus.OK;

        MessageHandler
                .showSuccessMessage(EclipsePlugin.getString(
                        Messages.COMMAND_STARTED, new String[] { getText() }));

        // SWT widgets may only be created on the UI thread, so the work goes through syncExec.
        // That call blocks this background job until the dialog is closed; only the first selected
        // resource is shown.
        if (getSelectedResources() != null && getSelectedResources().size() > 0) {
            Display display = Display.getDefault();
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    // The Shell exists only to parent the dialog and is disposed in finally, even
                    // if building or showing the properties throws.
                    Shell shell = new Shell();
                    try {
                        ShowPropertiesAction.showMivarexPropertiesFor(getSelectedResources().get(0), shell);
                    } finally {
                        shell.dispose();
                    }
                }
            });
        }

        MessageHandler.showSuccessMessage(EclipsePlugin.getString(
                Messages.COMMAND_FINISHED, new String[] { getText() }));
        return IStatus.OK;
    }

    @Override
    public boolean isValidForAction(StatusData statusData, IResource selectedResource) {

        // Zero or several selected resources disable the action.
        if (getSelectedResources() == null || getSelectedResources().size() != 1) {
            return false;
        }
        // A project whose location equals the workspace path from WorkspaceInfoManager, ignoring
        // case (so C:\Ws and c:\ws match), is excluded; other resources are accepted.
        if (selectedResource instanceof IProject) {
            WorkspaceFullInfo wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo((IProject) selectedResource);
            if (wInfo.getPath().toString().toLowerCase().equals(selectedResource.getLocation().toOSString().toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * When called from the UI thread, as runAction does, the syncExec at the end runs its runnable
     * at once, so the dialog opens and the icon is disposed before this method returns.
     */
    public static void showMivarexPropertiesFor(IResource resource, Shell shell) {
        ResourcesManager resourcesManager = ResourcesManager.getInstance();
        StatusData data = resourcesManager.getResourceStatus(resource);

        ElementSyncInfo elementSyncInfo = data.getElementSyncInfo();
        // Missing sync info is refreshed only for projects, one level deep, and then re-read; for
        // other resources, or if the refresh still yields nothing, the method returns without
        // showing anything.
        if (elementSyncInfo == null) {
            if (resource.getType() == IResource.PROJECT) {
                resourcesManager.updateResourcesStatus(new IResource[]{resource}, new NullProgressMonitor(), Depth.ONE);
                data = resourcesManager.getResourceStatus(resource);
                if (data != null) {
                    elementSyncInfo = data.getElementSyncInfo();
                }
            }

            if (data == null || elementSyncInfo == null) {
                return;
            }
        }
        // Each field has its own localized template; an absent type, id or version is passed as an
        // empty string, so the field still appears with no value.
        String pathName = EclipsePlugin.getString(Messages.PATH_NAME, new String[]{elementSyncInfo.getLocation()});

        ElementType elType = elementSyncInfo.getElementType();
        String elementType = EclipsePlugin.getString(Messages.ELEMENT_TYPE, new String[]{elType == null ? "" : elType.getDisplayName()});

        Long elId = elementSyncInfo.getId();
        String elementID = EclipsePlugin.getString(Messages.ELEMENT_ID_1, new String[]{elId == null ? "" : elId.toString()});

        Version namedVersion = elementSyncInfo.getNamedVersion();
        String version = EclipsePlugin.getString(Messages.VERSION, new String[]{namedVersion == null ? "" : namedVersion.getValue()});

        String status = EclipsePlugin.getString(Messages.STATUS_1, new String[]{data.getDisplayStatus()});

        String targetLink = null;
        if (data.getElementSyncInfo() != null && data.getElementSyncInfo().getTargetLocation() != null
                && !StringUtils.isEmpty(data.getElementSyncInfo().getTargetLocation())) {
            String targetLocation = data.getElementSyncInfo().getTargetLocation();
            if (targetLocation != null) {
                // A relative target gets one extra leading separator of the same kind, e.g.
                // "./src/A.java" becomes "/./src/A.java" and ".\src\A.java" becomes
                // "\.\src\A.java".
                if (targetLocation.startsWith(".\\")) {
                    targetLocation = "\\" + targetLocation;
                } else if (targetLocation.startsWith("./")) {
                    targetLocation = "/" + targetLocation;
                }

            }
           targetLink = EclipsePlugin.getString(Messages.TARGET_PATHNAME, new String[]{targetLocation});
        }

        // Parts are joined with no separator, so any breaks between fields come from the
        // templates; the message itself starts with a newline.
        final String fullMessage = "\n" + pathName + elementType + elementID + version + status + (targetLink == null ? "" : targetLink);
        Bundle bundle = EclipsePlugin.getDefault().getBundle();
        Path path = new Path(dialogIconPath);
        InputStream inputStream = null;
        try {
            inputStream = FileLocator.openStream(bundle, path, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The icon is read fully into ImageData, so the stream can be closed before the Image is
        // created on the shell's display.
        ImageData mivarexImage = new ImageData(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Image img = new Image(shell.getDisplay(), mivarexImage);

        shell.getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                MessageDialog dialog =
                        new MessageDialog(shell, Messages.PROPERTIES, img, fullMessage,
                                MessageDialog.INFORMATION, new String[] { Messages.OK }, 1);
                dialog.open();
                // open blocks until the user closes the dialog, so the icon is disposed only once
                // it is no longer shown.
                img.dispose();
            }
        });

    }

}
