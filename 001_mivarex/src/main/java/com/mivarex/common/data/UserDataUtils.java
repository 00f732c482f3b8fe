/*
 * Caches the depot's users by name and by number, and its groups by number, in static tables
 * filled on first lookup through SecurityProcess. The number lookups record the session they are
 * given, and each fill uses the most recently recorded one, so a name lookup made before any
 * number lookup queries with a null session. Once filled, the tables are not refreshed, even if a
 * later call passes a different session.
 */
package com.mivarex.common.data;

import com.mivarex.common.process.SecurityProcess;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class UserDataUtils
{

	// static data used to cache information for users and groups
	protected static Hashtable<String, ShowElement> usersByName = new Hashtable<String, ShowElement>();
	protected static Hashtable<String, ShowElement> usersByNumber = new Hashtable<String, ShowElement>();
	protected static Hashtable<String, ShowElement> groupsByNumber = new Hashtable<String, ShowElement>();

	private static Session _session = null;
	private static Logger log = EclipsePlugin.getLogManager().getLogger(UserDataUtils.class.toString());


	public static ShowElement getUserDataByUserName(String userName)
	{
		return getUserByName().get(userName);
	}


	public static ShowElement getUserDataByUserNumber(Session session, String userNumber)
	{
		_session = session;
		return getUserByNumber().get(userNumber);
	}


	public static ShowElement getUserDataByGroupNumber(Session session, String groupNumber)
	{
		_session = session;
		return getGroupByNumber().get(groupNumber);
	}

	//--------------------------------------------------------------------------
	// Access method for user / group data
	//--------------------------------------------------------------------------
	protected static void getUsersFromDepot()
	{
		log.debug("Started");

		// Skips the query only when both tables hold entries; a depot that returns no users is
		// queried again on every lookup.
		if (!usersByName.isEmpty() && !usersByNumber.isEmpty())
		{
			return;
		}

		SecurityProcess securityProcess = new SecurityProcess();
		List<ShowElement> showUsers = securityProcess.runShowUsers(_session);

		// save the user information
		usersByName.clear();
		usersByNumber.clear();
		for (ShowElement user : showUsers)
		{
			usersByName.put(user.getName(), user);
			usersByNumber.put(user.getNumber(), user);
		}

		log.debug("Ended");
	}


	protected static Hashtable<String, ShowElement> getUserByName()
	{
		getUsersFromDepot();
		return usersByName;
	}


	protected static Hashtable<String, ShowElement> getUserByNumber()
	{
		getUsersFromDepot();
		return usersByNumber;
	}


	protected static void getGroupsFromDepot()
	{
		// Same rule as for users: an empty group list means the depot is asked again on each
		// lookup.
		if (!groupsByNumber.isEmpty())
		{
			return;
		}

		SecurityProcess securityProcess = new SecurityProcess();
		List<ShowElement> groups = securityProcess.getGroups(_session, false);

		groupsByNumber.clear();
		for (ShowElement group : groups)
		{
			groupsByNumber.put(group.getNumber(), group);
		}
	}


	protected static List<ShowElement> getGroups()
	{
		getGroupsFromDepot();
		// A copy, so callers can change it without touching the cache.
		return new ArrayList<ShowElement>(groupsByNumber.values());
	}


	protected static Hashtable<String, ShowElement> getGroupByNumber()
	{
		getGroupsFromDepot();
		return groupsByNumber;
	}

}
