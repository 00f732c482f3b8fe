/*
 * Builds the data for an issue-selection dialog by running a query file from the project settings
 * as an issue XML command and turning each returned issue into an IssueDataUtils row keyed by its
 * issueNum field. getSelectIssueData returns early unless change packages or client dispatch
 * promote is enabled. It then fills a SelectIssueData with columns, rows, the current user number,
 * the owner-field label, users and groups, all fetched through the workspace's login session.
 * getIssueData decides which settings supply the query and may run a date-substituted query path,
 * which it deletes once the issues have been read.
 */
package com.mivarex.ide.eclipse.operations;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.IssueDataUtils;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.issue.Issue;
import com.mivarex.commons.commands.response.xml.issue.NamedElement;
import com.mivarex.commons.commands.xml.IssueXMLResultConsumer;
import com.mivarex.commons.commands.xml.XMLCommand;
import com.mivarex.commons.commands.xml.XMLCommandBuilder;
import com.mivarex.commons.commands.xml.XMLResultConsumerAdapter;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.ChangePackageData;
import com.mivarex.ide.eclipse.data.ClientDispatchPromoteData;
import com.mivarex.ide.eclipse.data.SelectIssueData;
import com.mivarex.ide.eclipse.data.utils.ProjectDataUtils;
import com.mivarex.ide.eclipse.data.utils.UserDataUtils;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IssueDataOperations {

	/**
	 * 
	 * @param workspaceInformation
	 * @return null for non select dialog
	 */
	public static SelectIssueData getSelectIssueData(WorkspaceFullInfo workspaceInformation){
		// A null result tells the caller that no issue dialog is needed, because neither change
		// packages nor client dispatch promote is enabled.
		if (!WorkspaceInformationOperations.isIssueNumberRequired(workspaceInformation)) return null;
		Session session = LoginSessionManager.getInstance().getSession(workspaceInformation);
		
		SelectIssueData selectIssueData = new SelectIssueData(workspaceInformation);
		ChangePackageData changePackageData = ProjectDataUtils.getProjectData(workspaceInformation).getChangePackageData();
		//set data
		selectIssueData.setColumnData(WorkspaceInformationOperations.getColumnNames(workspaceInformation));
		final ClientDispatchPromoteData clientDispatchPromoteData = ProjectDataUtils.getProjectData(workspaceInformation).getClientDispatchPromoteData();
		// The rows come from running the configured query against the server with the same session
		// used for the users and groups below.
		selectIssueData.setTableData(getIssueData(session, changePackageData, clientDispatchPromoteData));
		selectIssueData.setUserNumber(ProjectDataUtils.getProjectData(workspaceInformation).getUser().getNumber());
		selectIssueData.setIssueOwnerFieldLabel(session, changePackageData.getIssueOwnerFieldId());
		selectIssueData.setUsers(UserDataUtils.getUserByNumber(session).values());
		selectIssueData.setGroups(UserDataUtils.getGroups(session));
		return selectIssueData;
	}
	
	private static List<IssueDataUtils> getIssueData(final Session session, final ChangePackageData changePackageData, final ClientDispatchPromoteData clientDispatchPromoteData) {
		// When both features are disabled this returns an empty list, not null, so callers can
		// iterate the result without a check.
		if (!changePackageData.isEnabled() && !clientDispatchPromoteData.isEnabled()) return new ArrayList<IssueDataUtils>();
		String queryPath = changePackageData.getAccuWorkIssueQueryPath();
		boolean replaceDate = changePackageData.getQueryContainsCurrentDate();
		
		// Change package settings take precedence, and the client dispatch promote query is used
		// only when change packages are disabled; the owner field id on the extraction call is
		// still read from the change package data.
		if(!changePackageData.isEnabled()) {
			queryPath = clientDispatchPromoteData.getAccuWorkIssueQueryPath();
			replaceDate = clientDispatchPromoteData.getQueryContainsCurrentDate();
		}
				
		if ( queryPath == null ) return new ArrayList<IssueDataUtils>();
		// The path returned by replaceCurrentDate is the one that is queried, and the file at that
		// path is deleted after extraction.
		if(replaceDate) queryPath = FileUtilities.replaceCurrentDate(queryPath, CacheManager.PrintStreamPurpose.PSP_XML);
		List<IssueDataUtils> issueData = extractIssueData(session, queryPath, changePackageData.getIssueOwnerFieldId());
		if ( replaceDate && queryPath != null ) {
			File queryFile = new File( queryPath );
			queryFile.delete();
		}
		return issueData;
	}
	
	/**
	 * for each (Issue, queryPath) -- get the information about the file (issueNum, issueAttribute)
	 * @param queryPath
	 * @param issueOwnerFieldId
	 * @return
	 */
	@Deprecated
	protected static List<IssueDataUtils> extractIssueData(final String queryPath, final String issueOwnerFieldId){
		// Delegates with a null session.
		return extractIssueData(null, queryPath, issueOwnerFieldId);
	}

	/**
	 * for each (Issue, queryPath) -- get the information about the file (issueNum, issueAttribute)
	 * @param session
	 * @param queryPath
	 * @param issueOwnerFieldId
	 * @return
	 */
	protected static List<IssueDataUtils> extractIssueData(final Session session, final String queryPath, final String issueOwnerFieldId){
		XMLCommand<IssueXMLResultConsumer> fileRuntimeIssueTypeCommand = XMLCommandBuilder.getInstance().newIssueTypeCommand();
		fileRuntimeIssueTypeCommand.setFileLocation(queryPath);

		final NewCommonCommandExecutorContext instance = NewCommonCommandExecutorContext.getInstance(session);
		final List<Issue> issues = new ArrayList<Issue>();
		// The anonymous consumer appends each parsed Issue to the list in the order it is
		// delivered, and the list is read right after exec returns.
		instance.exec(null, fileRuntimeIssueTypeCommand, new XMLResultConsumerAdapter() {
			@Override
			public void consumeIssue(Issue issue) {
				super.consumeIssue(issue);
				issues.add(issue);
			}
		});
		
		List<IssueDataUtils> issuesList = new ArrayList<IssueDataUtils>();
		
		if ( issues.size() < 0 ) return issuesList;	// no issue data to return.
		
		// return all issue data
		
		
		for (Issue issue : issues){
			// If the issue has no field named issueNum, the row is still created, with a null
			// number.
			String issueNum  = getIssueNum(issue);
			IssueDataUtils iData = new IssueDataUtils(issueNum);
			issuesList.add(iData);
			
			// The owner is set only when an owner field id is configured and some field of the
			// issue carries that numeric fid.
			if(issueOwnerFieldId != null) {
			String issueOwner = getIssueOwner(issue, issueOwnerFieldId);
			if(issueOwner != null)
				iData.setIssueOwnerField(issueOwner);
			}
			// Every field is also copied into the row by name, so the dialog's column data can be
			// looked up per issue.
			addContents(iData, issue);
		}

		return issuesList;
	}
	
	private static String getIssueNum(Issue issue) {
		for (NamedElement element : issue.getFields()) {
			// The match is case-sensitive, and the first field named exactly issueNum wins.
			if (element.getName().equals("issueNum")) {
				return element.getValue();
			}
		}
		return null;
	}

	private static void addContents(IssueDataUtils data, Issue issue) {
		for (NamedElement element : issue.getFields()) {
			data.setField(element.getName(), element.getValue());
		}
	}

	private static String getIssueOwner(Issue issue, String issueOwnerFieldId){
		// The id must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException otherwise. For example, "5" returns the value of the first field
		// whose fid is 5.
		int id = Integer.parseInt(issueOwnerFieldId);
		for (NamedElement element : issue.getFields()) {
			if (element.getFid().intValue() == id) {
				return element.getValue();
			}
		}
		return null; //no data
	}
}
