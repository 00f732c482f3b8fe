package com.mivarex.ide.eclipse.data;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ISynchronizer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Status data is stored as Java-serialized bytes in the Eclipse workspace synchronizer. A resource
 * whose parent is a folder inside a project goes through that folder's FolderStatusData record;
 * any other resource has its own entry.
 */
public class FileStatusData {

    private static Logger log = EclipsePlugin.getLogManager().getLogger(FileStatusData.class.toString());;

    private FileStatusData() {
        super();
    }

    /**
     * Retrieves the status data stored in the local mivarex info cache.  If
     * there is no status data then null is returned.
     *
     * @param resource the resource from which we want to retrieve the status data
     * @return the status data (or null if there is no such data)
     **/
    private static StatusData getSingleFileStatusData(IResource resource) {
        ISynchronizer synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();
        try {
            byte[] syncInfo = synchronizer.getSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, resource);
            // No stored bytes means no status; this is not an error.
            if (syncInfo == null) {
                return null;
            }
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(syncInfo);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream);
            StatusData statusData = (StatusData) objectInputStream.readObject();
            // Ties the deserialized object to the resource it was looked up for.
            statusData.setResource(resource);
            return statusData;
        } catch (CoreException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        return null;
    }

    /**
     * Stores the status data into the mivarex info cache specified by the resource metadata param.
     *
     * @param resource the resource that we want to store the status data against
     * @param statusData the status data that we wish to store
     **/
    private static void setSingleFileSyncInfo(IResource resource, StatusData statusData) {
        ISynchronizer synchronizer = ResourcesPlugin.getWorkspace().getSynchronizer();
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
            objectOutputStream.writeObject(statusData);
            synchronizer.setSyncInfo(ResourcesManager.MIVAREX_RESOURCE_DATA, resource, byteOutputStream.toByteArray());
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            EclipsePlugin.getDefault().getLog().log(new Status(Status.ERROR, "com.mivarex.eclipse.core", 1, e.getMessage(), null));
        } catch (CoreException e) {
            // A failure whose message says the resource does not exist is dropped without logging;
            // any other failure is logged to both logs.
            if (e.getMessage().indexOf("does not exist") == -1) {
                log.error(e.getMessage(), e);
                EclipsePlugin.getDefault().getLog().log(e.getStatus());
            }
        }
    }

    /**
     * Projects, the workspace root and a null parent fail this check, so their children are stored
     * individually.
     */
    private static boolean validParent(IResource parentResource) {
        if (parentResource == null || parentResource.getType() != IResource.FOLDER || parentResource.getProject() == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the status data for the given resource or null if there is no status data
     *
     * @param resource the resource from which we want the status data
     * @return the status data (or null if no status data exists)
     **/
    public static StatusData getFileStatusData(IResource resource) {
        if (resource == null) {
            return null;
        }
        IResource parentResource = resource.getParent();
        if (! validParent(parentResource)) {
            return getSingleFileStatusData(resource);
        }
        FolderStatusData fsd = FolderStatusData.getFolder(parentResource);
        return fsd.getChildStatusData(resource);
    }

    /**
     * Stores the status data against the resource.
     *
     * @param resource the resource that we want to store the status data against
     * @param statusData the status data that we wish to store
     **/
    public static void setFileSyncInfo(IResource resource, StatusData statusData) {
        if (resource == null) {
            return;
        }
        IResource parentResource = resource.getParent();
        if (! validParent(parentResource)) {
            setSingleFileSyncInfo(resource, statusData);
            return;
        }
        FolderStatusData fsd = FolderStatusData.getFolder(parentResource);
        fsd.addChildStatusData(resource, statusData);
        // The folder record is written back after every child update so that the change reaches
        // the synchronizer.
        fsd.setFolderSyncInfo();
    }
}
