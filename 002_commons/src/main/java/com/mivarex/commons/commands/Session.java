package com.mivarex.commons.commands;

/**
 * An MivaRex session.
 */
public interface Session {

/**
 * Get the host to connect to.
 */
public String getHost();
/**
 * Get the port to contact on the server.
 */
public int getPort();
/**
 * Return the current user that this login represents
 */
public String getUserID();
/**
 * Set the security token.
 */
public void setSecurityToken(String token);
/**
 * Get the security token or null if none found/used
 */
public String getSecurityToken();
}
