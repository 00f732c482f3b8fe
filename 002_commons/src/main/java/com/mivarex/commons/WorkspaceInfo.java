package com.mivarex.commons;

import java.io.File;

/** Information about the current workspace, as well as the MivaRex server to which the workspace's client is connected.
 */
public interface WorkspaceInfo {

    /**
     * @return Name of the active workspace or reference tree
     */
    public String getTreeName();

    /**
     * @return File path of the active workspace or reference tree
     */
    public File getPath();

    /**
     * @return Name of the active depot.
     */
    public String getDepot();

    /**
     * @return MivaRex transaction ID corresponding to the current contents of the workspace.
     */
    public String getBasisVersion();

    /**
     * @return the local machine time
     */
    String getClientTime();

    /**
     * @return the server time
     */
    String getServerTime();

    /**
     * @return the client version
     */
    String getClientVersion();

    /**
     * @return the server version
     */
    String getServerVersion();

    /**
     * @return the client user name
     */
    String getUserName();

    /**
     * @return the MivaRex server port
     */
    String getPort();

    /**
     * @return the MivaRex server short host name.
     */
    String getServerName();

    /**
     * @return the MivaRex server host name.
     */
    String getHost();

    /**
     * @return the client MivaRex path
     */
    String getMivarexPath();

    /**
     * @return the server encoding
     */
    String getServerEncoding();
}
