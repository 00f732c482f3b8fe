package com.mivarex.commons;

/** Interface that contain information for 'sub-workspaces' that is additional data relative to the basic Workspace data.
 *
 */
public interface WorkspaceFullInfo extends WorkspaceInfo {

    /**
     * @return Name of the active depot.
     */
    public String getDepot();

    /**
     * @return MivaRex transaction ID corresponding to the current contents of the workspace.
     */
    public String getBasisVersion();

    /**
     * Information about the current workspace, as well as the MivaRex server to which the workspace's client is connected.
     * @return information about the workspace
     */
    public String getInfo();
}
