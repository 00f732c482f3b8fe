/*
 * Keeps one shared set of login sessions for the plugin, keyed by a "host:port" string, together
 * with the workspace list fetched for each session. loadLoginSessions and both setSession
 * overloads pass sessions to joinWorkspacesWithToken. That method records the session and, when
 * the server reports a logged-in user, runs a show-workspaces process and caches the result.
 * Lookups from a WorkspaceFullInfo try the key first, then fall back to a workspace storage-path
 * prefix or a tree-name match. A separately locked map redirects one session to a replacement,
 * while the other maps are used without locking.
 */
package com.mivarex.ide.eclipse.managers;

import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.impl.SessionImpl;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.ServersData.Server;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@XmlRootElement(name = "sessions")
@XmlType
public final class LoginSessionManager {

	private static Logger log = EclipsePlugin.getLogManager().getLogger(
			LoginSessionManager.class.toString());

	/**
	 * Key is built by calculateKey, e.g. host "srv" and port 1234 give "srv:1234"; a later session
	 * with the same host and port replaces the earlier entry.
	 */
	private Map<String, SessionImpl> _sessions = new HashMap<String, SessionImpl>();
	/**
	 * A session with no entry here counts as not yet joined, so it is retried on its next
	 * registration instead of keeping an empty list.
	 */
	private Map<Session, List<WSShowElement>> _sessionWorkspaces = new HashMap<Session, List<WSShowElement>>();

	private static LoginSessionManager loginSessionManager = new LoginSessionManager();

	private Server defaultServer = null;

	/**
	 * Only storeSessionMapping and getSessionMapping take this lock, and only around
	 * badSessionMap.
	 */
	private static ReentrantLock badSessionLock = new ReentrantLock();
	private Map<Session, Session> badSessionMap = new HashMap<Session, Session>();

	public static LoginSessionManager getInstance() {
		return loginSessionManager;
	}

	/**
	 * Both calculateKey overloads must produce the same "name:port" format, because
	 * setSession(WorkspaceFullInfo, ...) and getSession(WorkspaceFullInfo) key _sessions with this
	 * one while joinWorkspacesWithToken uses the Session one.
	 */
	private String calculateKey(WorkspaceFullInfo wsInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append(wsInfo.getServerName()).append(":").append(wsInfo.getPort());
		return sb.toString();
	}

	private String calculateKey(Session session) {
		StringBuilder sb = new StringBuilder();
		sb.append(session.getHost()).append(":").append(session.getPort());
		return sb.toString();
	}

	public Session findTokenByWorkSpacePath(String path) {
		// Passing a new Throwable makes the log entry carry the caller's stack trace.
		log.info("Checking location...", new Throwable());
		log.debug("path:" + path);

		IPath elementPath = new Path(path);

		// Returns the first session, in HashMap iteration order, that has a workspace whose
		// storage path is a prefix of the given path, so with nested workspaces the chosen session
		// is not fixed.
		Iterator<Session> sessionIterator = _sessionWorkspaces.keySet()
				.iterator();
		while (sessionIterator.hasNext()) {
			Session session = sessionIterator.next();
			List<WSShowElement> workspaces = _sessionWorkspaces.get(session);
			for (WSShowElement ws : workspaces) {
				IPath wsPath = new Path(ws.getStorage());
				// Case-insensitive path prefix test: "C:\WS\proj\A.java" matches storage "c:\ws".
				if (new Path(wsPath.toOSString().toLowerCase()).isPrefixOf(
						new Path(elementPath.toOSString().toLowerCase()))) {
					log.debug("login session found:"
							+ session.getSecurityToken());
					return session;
				}
			}
		}

		return null;
	}

	public Session findTokenByWorkSpace(WorkspaceFullInfo wInformation) {

		log.info("Checking location...", new Throwable());
		log.debug("wInformation:" + wInformation);

		Iterator<Session> sessionIterator = _sessionWorkspaces.keySet()
				.iterator();
		while (sessionIterator.hasNext()) {
			Session session = sessionIterator.next();
			List<WSShowElement> workspaces = _sessionWorkspaces.get(session);
			for (WSShowElement ws : workspaces) {
				// Exact, case-sensitive name match against the tree name, unlike the lower-cased
				// path test in findTokenByWorkSpacePath.
				if (ws.getName().equals(wInformation.getTreeName())) {
					log.debug("login session found:"
							+ session.getSecurityToken());
					return session;
				}
			}
		}

		return null;
	}

	/**
	 * Registers the session by its host and port and, if the session is
	 * logged in and not yet joined, associates it with its workspaces.
	 */
	public void joinWorkspacesWithToken(Session session) {

		// Fail Fast
		if (session == null) {
			return;
		}

		String key = calculateKey(session);
		if (_sessions.containsKey(key)) {
			// If the Session has changed/updated
			if (_sessions.get(key) != (SessionImpl) session) {
				log
						.debug("Found a new session:" + session.toString());
				_sessions.put(key, (SessionImpl) session);
			}
		} else {
			log
					.debug("Found a new session:" + session.toString());
			_sessions.put(key, (SessionImpl) session);
		}

		if (_sessionWorkspaces.containsKey(session)
				&& _sessionWorkspaces.get(session) != null) {
			log.debug("Session already joined to workspaces.");
		} else {
			log
					.debug("Found a session without wspaces, associate it with appropriate wspaces");

			// If this returns null or the user name "(not logged in)", nothing is stored, so the
			// session is probed again on the next call.
			WorkspaceFullInfo wsInfo = WorkspaceInformationOperations
					.getWorkspaceInformation(session, null, true);

			if (wsInfo != null
					&& (!"(not logged in)".equals(wsInfo.getUserName()))) {
				StreamProcess process = new StreamProcess();
				List<WSShowElement> workspaces = process.runShowWorkspaces(
						session, false, false, false);
				if (log.isDebugEnabled()) {
					for (WSShowElement workspace : workspaces) {
						log
								.debug("Session:" + session.toString()
										+ " Workspace:"
										+ workspace.toString());
					}
				}
				// The list is stored as returned, so getSesionWorkspaces hands callers this same
				// list object.
				_sessionWorkspaces.put(session, workspaces);
			}
		}
	}

	// Registers the sessions of all known servers and determines the default
	// server.
	public void loadLoginSessions() {
		log.debug("Started");
		List<Server> servers = SecurityUtils.getServers();
		boolean foundDefaultServer = false;
		for (Server s : servers) {
			if (s.getSession() != null) {
				// Only servers that have a session can become the default here; if several are
				// flagged default, the last one in the list wins.
				if (s.isDefault()) {
					getInstance().setDefaultSeever(s);
					foundDefaultServer = true;
				}
				log.debug("Server:" + s.toString());
				getInstance().setSession(calculateKey(s.getSession()),
						s.getSession());
			} else
				log
						.debug("Server has no session:" + s.toString());
		}
		// The fallback takes the first server even if it has no session, and null when the list is
		// empty.
		if (!foundDefaultServer) {
			log
					.debug("No default server, using top of list");
			getInstance().setDefaultSeever(
					(servers == null || servers.size() == 0) ? null : servers
							.get(0));
		}
		log.debug("Ended");
	}

	public List<WSShowElement> getSesionWorkspaces(Session session) {
		return _sessionWorkspaces.get(session);
	}

	public void clearSessionWorkspaces(Session session) {
		_sessionWorkspaces.remove(session);
	}

	/**
	 * Leaves at most one server flagged default. With def_server null, the first server whose
	 * session reports a logged-in user becomes the default as it is reached. Servers before it are
	 * cleared, and later ones are compared against it. If none qualifies, all flags are cleared
	 * and the stored default is left unchanged.
	 */
	public static void resetDefaultServer(List<Server> servers,
			Server def_server) {
		for (Server s : servers) {
			if (def_server == null) {
				// use an existing Token
				WorkspaceFullInfo wsInfo = null;
				if (s.getSession() != null) {
					wsInfo = WorkspaceInformationOperations
							.getWorkspaceInformation(((s.getSession())), null,
									true);
				}
				if ((wsInfo != null)
						&& (!"(not logged in)".equals(wsInfo.getUserName()))) {
					def_server = s;
				}
			}
			if ((def_server != null) && s.equals(def_server)) {
				s.setDefault(true);
				getInstance().setDefaultSeever(s);
			} else
				s.setDefault(false);
		}
	}

	/**
	 * The server argument is not read; the entry is keyed by the session's own host and port
	 * inside joinWorkspacesWithToken.
	 */
	public void setSession(String server, SessionImpl session) {
		joinWorkspacesWithToken(session);
	}

	/**
	 * Stores under the workspace's server:port key first, then the join adds it under the
	 * session's host:port key too, so one session may sit under two keys.
	 */
	public void setSession(WorkspaceFullInfo wsInfo, SessionImpl session) {
		String key = calculateKey(wsInfo);
		_sessions.put(key, session);
		joinWorkspacesWithToken(session);
	}

	public Server getDefaultServer() {
		return defaultServer;
	}

	public void setDefaultSeever(Server defaultServer) {
		this.defaultServer = defaultServer;
	}

	public List<SessionImpl> getSessions() {
		// Returns a new list, so changes to it do not touch _sessions.
		return new ArrayList<SessionImpl>(_sessions.values());
	}

	public Session getSession(WorkspaceFullInfo wsInfo) {
		String key = calculateKey(wsInfo);
		Session session = _sessions.get(key);
		// If no associated session can be found with the server, then attempt
		// to find a session
		if (session == null) {
			// Used when no session is registered under the workspace's server key: matches the
			// workspace's absolute path against the cached workspace storage paths.
			session = findTokenByWorkSpacePath(wsInfo.getPath()
					.getAbsolutePath());
		}
		return session;
	}

	public Session getSession(String serverInfo) {
		return _sessions.get(serverInfo);
	}

	public void removeSession(String serverInfo) {
		Session session = _sessions.get(serverInfo);
		if (session != null) {
			// Clearing the default here makes getDefaultServer return null until a new default is
			// set.
			if (defaultServer != null && session.equals(defaultServer.getSession())) {
				defaultServer = null;
			}
			_sessionWorkspaces.remove(session);
			_sessions.remove(serverInfo);
		}
	}
	
	/**
	 * Maps a session to the one that should be used instead; getSessionMapping returns null for
	 * any session without a stored mapping.
	 */
	public void storeSessionMapping(Session bad_session, Session good_session){
		
		badSessionLock.lock();
		try {
			badSessionMap.put(bad_session, good_session);
		} finally {
			badSessionLock.unlock();
		}
	}
	
	public Session getSessionMapping(Session possible_session){
		
		badSessionLock.lock();
		Session returnValue = null;
		try {
			if (badSessionMap.containsKey(possible_session))
				returnValue = badSessionMap.get(possible_session);
		} finally {
			badSessionLock.unlock();
		}
		return returnValue;
	}
	
}
