/*
 * Turns each incoming issue into an IssueHistory that carries the modifying user's name and the
 * modification date, then hands it to the subclass. User names come from a static id-to-name map
 * shared by all instances. The first lookup fills that map by running the show-users command and
 * waiting for it to finish.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.PreparedCommand;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.issue.Issue;
import com.mivarex.commons.commands.response.xml.issue.IssueHistory;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumer;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class IssueHistoryXMLResultConsumer implements IssueXMLResultConsumer {

	private static Map<String, String> users;
	
	/**
	 * Final, so subclasses receive issues only through consumeIssueHistory. The time string is
	 * read as epoch milliseconds; a null or non-numeric value throws NumberFormatException.
	 */
	public final void consumeIssue(Issue issue) {
		IssueHistory issueHistory = new IssueHistory(issue);
		// Set issue modified date and user.
		issueHistory.setMivaRexUser(getUserById(issue.getUser()));
		issueHistory.setDateModified(new Date(Long.parseLong(issue.getTime())));

		consumeIssueHistory(issueHistory);
	}
	
	/**
	 * Package-private, so implementations must live in this package.
	 */
	abstract void consumeIssueHistory(IssueHistory issueHistory);

	public String getUserById(String id) {
		if (null == users) initUsers();
		// Still null if loading failed; the next lookup then tries again.
		if (null == users) return null;
		if (users.containsKey(id)) return users.get(id);
		return null;
	}

	private void initUsers() {
		final Map<String, String> loaded = new HashMap<String, String>();
		ShowCommand command = ShowCommandBuilder.getInstance().newShowUsersCommand();
		try {
			PreparedCommand<ShowResultConsumer> preparedCmd = command.prepare();
			CommandProcess process = preparedCmd.run(null, new ShowResultConsumerAdapter() {
				@Override
				public void consume(ShowElement showElement) {
					super.consume(showElement);
					loaded.put(showElement.getNumber(), showElement.getName());
				}
			});
			process.waitFor();
			// Published only after the process ends, so a failed load leaves the map null instead
			// of partly filled.
			users = loaded;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
	}
}
