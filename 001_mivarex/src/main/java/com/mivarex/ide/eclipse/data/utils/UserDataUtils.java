/*
 * Keeps static lookup tables of users by name and by number and of groups by number, filled lazily
 * by show-users and show-groups commands. A table is fetched only while it is empty, and every
 * later lookup is answered from memory. The overloads without a Session pass null to
 * NewCommonCommandExecutorContext, while the Session overloads use the given one. Which session is
 * used matters only for the first successful fill.
 */
package com.mivarex.ide.eclipse.data.utils;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Caches user and group data; once loaded, the data is not refreshed.
 */
public class UserDataUtils {
	
	private static Logger log = EclipsePlugin.getLogManager().getLogger(UserDataUtils.class.toString());
	
	/**
	 * Hashtable synchronizes each single call. All three tables are shared by every caller in the
	 * process.
	 */
	protected static Hashtable<String,ShowElement> usersByName = new Hashtable<String,ShowElement>();
	protected static Hashtable<String,ShowElement> usersByNumber = new Hashtable<String,ShowElement>();
	protected static Hashtable<String,ShowElement> groupsByNumber = new Hashtable<String,ShowElement>();
	
	public static ShowElement getUserDataByUserName( String userName ) {
		return getUserByName().get( userName );
	}
	
	public static ShowElement getUserDataByUserNumber( String userNumber ) {
		return getUserByNumber().get( userNumber );
	}
	
	public static ShowElement getUserDataByGroupNumber( String groupNumber ) {
		return getGroupByNumber().get( groupNumber );
	}

	/**
	 * Returns null for an unknown number. Users are loaded with the given session.
	 */
	public static ShowElement getUserDataByUserNumber( Session session, String userNumber ) {
		// The session is used only if the user tables are still empty.
		return getUserByNumber( session ).get( userNumber );
	}

	/**
	 * Returns null for an unknown number. Groups are loaded with the given session.
	 */
	public static ShowElement getUserDataByGroupNumber( Session session, String groupNumber ) {
		// Fills the group table first if it is empty, then looks the number up.
		getGroupsFromDepot( session );
		return groupsByNumber.get( groupNumber );
	}

	/**
	 * Runs without a {@link Session}; use {@link UserDataUtils#getUsersFromDepot(Session)} instead.
	 */
	@Deprecated
	protected static void getUsersFromDepot() {
		getUsersFromDepot( null );
	}

	protected static void getUsersFromDepot( Session session ) {
		// Refetches when either table is empty. If the depot returns no users, both stay empty and
		// each later call queries again. Deactivated users are included.
		if( usersByName.isEmpty() || usersByNumber.isEmpty() ) {
			final List<ShowElement> users = new ArrayList<ShowElement>();
			ShowCommand command = ShowCommandBuilder.getInstance().newShowUsersCommand().includeDeactivated( true );
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance( session );
			context.exec( null, (Command) command, new ShowResultConsumerAdapter() {
				@Override
				public void consume( ShowElement user ) {
					users.add( user );
				}
			} );
			// The tables are cleared only after the command has returned, so an exception from
			// exec leaves them as they were.
			usersByName.clear();
			usersByNumber.clear();
			for( ShowElement user : users ) {
				// Hashtable rejects null keys and values, so each user needs a name and a number.
				// A later user with the same name or number replaces the earlier one.
				usersByName.put( user.getName(), user );
				usersByNumber.put( user.getNumber(), user );
			}
		}
	}

	/**
	 * Loads through the session-less path, passing a null session to the executor context.
	 */
	protected static Hashtable<String,ShowElement> getUserByName() {
		getUsersFromDepot();
		return usersByName;
	}
	
	/**
	 * Runs without a {@link Session}; use {@link UserDataUtils#getUserByNumber(Session)} instead.
	 */
	@Deprecated
	public static Hashtable<String,ShowElement> getUserByNumber() {
		return getUserByNumber( null );
	}

	public static Hashtable<String,ShowElement> getUserByNumber( Session session ) {
		getUsersFromDepot( session );
		return usersByNumber;
	}

	/**
	 * Runs without a {@link Session}; use {@link UserDataUtils#getGroupsFromDepot(Session)} instead.
	 */
	@Deprecated
	protected static void getGroupsFromDepot() {
		getGroupsFromDepot( null );
	}
	
	protected static void getGroupsFromDepot( Session session ) {
		// Fetches groups only while the table is empty, keying each by its number.
		if( groupsByNumber.isEmpty() ) {
			final List<ShowElement> groups = new ArrayList<ShowElement>();
			ShowCommand command = ShowCommandBuilder.getInstance().newShowGroupsCommand();
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance( session );
			context.exec( new NullProgressMonitor(), (Command) command, new ShowResultConsumerAdapter() {
				@Override
				public void consume( ShowElement group ) {
					groups.add( group );
				}
			} );
			groupsByNumber.clear();
			for( ShowElement group : groups )
				groupsByNumber.put( group.getNumber(), group );
		}
	}
	
	/**
	 * Runs without a {@link Session}; use {@link UserDataUtils#getGroups(Session)} instead.
	 */
	@Deprecated
	public static List<ShowElement> getGroups() {
		return getGroups( null );
	}

	public static List<ShowElement> getGroups( Session session ) {
		getGroupsFromDepot( session );
		// Returns a fresh list, so changes by the caller do not touch the cache. The order follows
		// Hashtable iteration and is not defined.
		return new ArrayList<ShowElement>( groupsByNumber.values() );
	}
	
	protected static Hashtable<String,ShowElement> getGroupByNumber() {
		// Like getUserByName, this fills the table without a session.
		getGroupsFromDepot();
		return groupsByNumber;
		
	}
}
