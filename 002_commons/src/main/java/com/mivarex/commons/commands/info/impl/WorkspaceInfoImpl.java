/*
 * Mutable value object holding the workspace details parsed from info output, exposed through the
 * WorkspaceFullInfo getters. The parser fills it through the setters, and some getters read fields
 * under other names: the tree name is the workspace ref and the user name is the principal.
 * toString, equals and hashCode all cover the same fourteen fields and leave out the raw info
 * text, so records built from different raw output but with identical parsed values are equal.
 */
package com.mivarex.commons.commands.info.impl;

import com.mivarex.commons.WorkspaceFullInfo;

import java.io.File;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class WorkspaceInfoImpl implements WorkspaceFullInfo {

    /**
     * Every field is a string or null; null means the setter was never called or the parser passed
     * null for a missing label.
     */
    private String _workspacePath;
    private String _depot;
    private String _workspaceRef;
    private String _basisVersion;
    private String _clientTime;
    private String _serverTime;
    private String _clientVersion;
    private String _serverVersion;
    private String _principal;
    private String _port;
    private String _serverName;
    private String _host;
    private String _mivaRexPath;
    private String _serverEncoding;
    /**
     * Whole output text, returned unchanged by getInfo.
     */
    private String _info;

    public void setWorkspacePath(String workspacePath) {
        _workspacePath = workspacePath;
    }

    public void setDepot(String depot) {
        _depot = depot;
    }

    public void setWorkspaceRef(String workspaceRef) {
        _workspaceRef = workspaceRef;
    }

    public void setBasisVersion(String basisVersion) {
        _basisVersion = basisVersion;
    }

    public void setClientTime(String clientTime) {
        _clientTime = clientTime;
    }

    public void setServerTime(String serverTime) {
        _serverTime = serverTime;
    }

    public void setClientVersion(String clientVersion) {
        _clientVersion = clientVersion;
    }

    public void setServerVersion(String serverVersion) {
        _serverVersion = serverVersion;
    }

    /**
     * Stores into _principal, which getUserName returns; the parser passes the Principal attribute
     * here.
     */
    public void setUserName(String principal) {
        _principal = principal;
    }

    public void setPort(String port) {
        _port = port;
    }

    public void setServerName(String serverName) {
        _serverName = serverName;
    }

    public void setHost(String host) {
        _host = host;
    }

    public void setMivaRexPath(String mivaRexPath) {
        _mivaRexPath = mivaRexPath;
    }

    public void setInfo(String info) {
        _info = info;
    }

    @Override
    public String getServerEncoding() {
        return _serverEncoding;
    }

    public void setServerEncoding(String serverEncoding) {
        _serverEncoding = serverEncoding;
    }

    /**
     * The tree name is the Workspace/ref attribute from the info output.
     */
    @Override
    public String getTreeName() {
        return _workspaceRef;
    }

    /**
     * Builds a new File on each call; if the workspace path was never set, the File constructor
     * rejects the null path with a NullPointerException.
     */
    @Override
    public File getPath() {
        return new File(_workspacePath);
    }

    @Override
    public String getDepot() {
        return _depot;
    }

    @Override
    public String getBasisVersion() {
        return _basisVersion;
    }

    @Override
    public String getClientTime() {
        return _clientTime;
    }

    @Override
    public String getServerTime() {
        return _serverTime;
    }

    @Override
    public String getClientVersion() {
        return _clientVersion;
    }

    @Override
    public String getServerVersion() {
        return _serverVersion;
    }

    @Override
    public String getUserName() {
        return _principal;
    }

    @Override
    public String getPort() {
        return _port;
    }

    @Override
    public String getServerName() {
        return _serverName;
    }

    @Override
    public String getHost() {
        return _host;
    }

    @Override
    public String getMivarexPath() {
        return _mivaRexPath;
    }

    @Override
    public String getInfo() {
        return _info;
    }

    /**
     * Uses Commons Lang ToStringBuilder to print each field as name=value; the names drop the
     * underscore prefix, and the user name appears as principal.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("workspacePath", _workspacePath)
                .append("depot", _depot)
                .append("workspaceRef", _workspaceRef)
                .append("basisVersion", _basisVersion)
                .append("clientTime", _clientTime)
                .append("serverTime", _serverTime)
                .append("clientVersion", _clientVersion)
                .append("serverVersion", _serverVersion)
                .append("principal", _principal)
                .append("port", _port)
                .append("serverName", _serverName)
                .append("host", _host)
                .append("mivaRexPath", _mivaRexPath)
                .append("serverEncoding", _serverEncoding)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing runtime classes instead of using instanceof means a subclass instance never
        // equals a WorkspaceInfoImpl, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WorkspaceInfoImpl other = (WorkspaceInfoImpl) o;

        // Each pair is compared with null-safe equals, and all fourteen must match.
        return new EqualsBuilder()
                .append(_workspacePath, other._workspacePath)
                .append(_depot, other._depot)
                .append(_workspaceRef, other._workspaceRef)
                .append(_basisVersion, other._basisVersion)
                .append(_clientTime, other._clientTime)
                .append(_serverTime, other._serverTime)
                .append(_clientVersion, other._clientVersion)
                .append(_serverVersion, other._serverVersion)
                .append(_principal, other._principal)
                .append(_port, other._port)
                .append(_serverName, other._serverName)
                .append(_host, other._host)
                .append(_mivaRexPath, other._mivaRexPath)
                .append(_serverEncoding, other._serverEncoding)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal records produce equal hash
        // codes.
        return new HashCodeBuilder()
                .append(_workspacePath)
                .append(_depot)
                .append(_workspaceRef)
                .append(_basisVersion)
                .append(_clientTime)
                .append(_serverTime)
                .append(_clientVersion)
                .append(_serverVersion)
                .append(_principal)
                .append(_port)
                .append(_serverName)
                .append(_host)
                .append(_mivaRexPath)
                .append(_serverEncoding)
                .toHashCode();
    }
}
