/*
 * Turns the raw text printed by the info command into a workspace record by searching it for
 * labelled "Name: value" lines. Each attribute is looked up on its own across the full text, so
 * the order of lines in the output does not matter. The raw text itself is also stored on the
 * record.
 */
package com.mivarex.commons.commands.info.impl;

import com.mivarex.commons.WorkspaceFullInfo;

import java.io.IOException;

public class InfoOutputParser {

    public WorkspaceFullInfo getWorkspaceInfo(String output) throws IOException {
        final WorkspaceInfoImpl ws = new WorkspaceInfoImpl();
        ws.setInfo(output);

        final String wsPath = extractInfoAttribute("Top", output);
        ws.setWorkspacePath(wsPath);
        final String depot = extractInfoAttribute("Depot", output);
        ws.setDepot(depot);
        final String wsRef = extractInfoAttribute("Workspace/ref", output);
        ws.setWorkspaceRef(wsRef);
        final String basisVersion = extractInfoAttribute("Basis", output);
        ws.setBasisVersion(basisVersion);
        final String clientTime = extractInfoAttribute("Client time", output);
        ws.setClientTime(clientTime);
        final String serverTime = extractInfoAttribute("Server time", output);
        ws.setServerTime(serverTime);
        final String host = extractInfoAttribute("Host", output);
        ws.setHost(host);
        final String serverName = extractInfoAttribute("Server name", output);
        ws.setServerName(serverName);
        final String port = extractInfoAttribute("Port", output);
        ws.setPort(port);
        final String principal = extractInfoAttribute("Principal", output);
        ws.setUserName(principal);
        final String mivaRexPath = extractInfoAttribute("MIVAREX_BIN", output);
        ws.setMivaRexPath(mivaRexPath);

        // only set when present in the output:
        final String serverVersion = extractInfoAttribute("server_ver", output);
        if (null != serverVersion) {
            ws.setServerVersion(serverVersion);
        }
        final String clientVersion = extractInfoAttribute("client_ver", output);
        if (null != clientVersion) {
            ws.setClientVersion(clientVersion);
        }

        final String serverEncoding = extractInfoAttribute("DB Encoding", output);
        if (null != serverEncoding) {
            ws.setServerEncoding(serverEncoding);
        }

        return ws;
    }

    private String extractInfoAttribute(String attrName, String str) {
        // Returns null when the label followed by a colon never appears; otherwise the first
        // occurrence is used.
        if (str.indexOf(attrName + ":") == -1) {
            return null;
        }

        final int attrIndex = str.indexOf(attrName + ":") + (attrName + ":").length();
        // Takes the later of the two line-break searches: with CRLF endings the bare newline sits
        // one past the CR, so the CR ends up inside the value and trim strips it; if neither is
        // found, the value runs to the end of the text.
        final int indexOf = Math.max(str.indexOf("\r\n", attrIndex), str.indexOf("\n", attrIndex));
        // For example, with "Port: 1234\n" the substring is " 1234", which trims to "1234".
        final String attrValue = str.substring(attrIndex, indexOf != -1 ? indexOf : str.length());
        return attrValue.trim();
    }

}
