/*
 * Gathers what an issue selection needs for one workspace: callers set the user number, table
 * columns and rows, users, groups and context text. setIssueOwnerFieldLabel adds schema details by
 * running a getconfig command for the schema config file of the workspace's depot and reading the
 * returned template. The lookup field id, lookup field, full field list and owner label are filled
 * only by that call, so until it succeeds they read as 0, null, null and the empty string.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.getconfig.ConfigFile;
import com.mivarex.commons.commands.getconfig.GetconfigCommand;
import com.mivarex.commons.commands.getconfig.GetconfigCommandBuilder;
import com.mivarex.commons.commands.getconfig.GetconfigResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.getconfig.Field;
import com.mivarex.commons.commands.response.xml.getconfig.Template;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class SelectIssueData {
	
	private static Logger log = EclipsePlugin.getLogManager().getLogger(SelectIssueData.class.toString());
	
	private WorkspaceFullInfo workspaceInformation;
	private String userNumber;
	private String issueOwnerFieldId; // fid of issue owner field
	private String issueOwnerFieldLabel = "";
	private List<Field> columnData;
	private List tableData;
	private Collection users;	
	private Collection groups;
	private String contextInfo;
	private int lookupFieldId;
	private Field lookupField;
	private List<Field> allFields;
	
	
	public SelectIssueData(WorkspaceFullInfo info) {
		workspaceInformation = info;
	}
	
	
	public String getUserNumber() {
		return userNumber;
	}


	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}


	public String getIssueOwnerFieldId() {
		return issueOwnerFieldId;
	}


	public String getIssueOwnerFieldLabel() {
		return issueOwnerFieldLabel;
	}


	public List<Field> getColumnData() {
		return columnData;
	}


	public void setColumnData(List<Field> columnData) {
		this.columnData = columnData;
	}


	public List getTableData() {
		return tableData;
	}


	public void setTableData(List tableData) {
		this.tableData = tableData;
	}


	public Collection getUsers() {
		return users;
	}


	public void setUsers(Collection users) {
		this.users = users;
	}


	public Collection getGroups() {
		return groups;
	}


	public void setGroups(Collection groups) {
		this.groups = groups;
	}


	public String getContextInfo() {
		return contextInfo;
	}


	public void setContextInfo(String contextInfo) {
		this.contextInfo = contextInfo;
	}


	/**
	 * The owner id is replaced only when issueOwner is non-null, and the label is matched only in
	 * that case, so a null issueOwner keeps the earlier id and label. A match compares the decimal
	 * text of each field's fid: issueOwner "12" matches the field whose fid is 12. If several
	 * fields match, the last one's label wins.
	 */
	public void setIssueOwnerFieldLabel(Session session, String issueOwner) {
		if (issueOwner != null)
			this.issueOwnerFieldId = issueOwner;
		GetconfigCommand command = GetconfigCommandBuilder.getInstance()
		.newCommand().setDepotName(workspaceInformation.getDepot())
		.setConfigFile(ConfigFile.SCHEMA);
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
		// A one-element array lets the anonymous consumer pass the template back, since a captured
		// local cannot be reassigned; the template is read right after exec returns.
		final Template[] templateResult = new Template[1];
		context.exec(null, (Command) command, new GetconfigResultConsumerAdapter() {
			public void consumeTemplate(Template r) {
				super.consumeTemplate(r);
				templateResult[0] = r;
			}
		});
		// With no template, every schema field keeps its earlier value.
		if (templateResult[0] == null)
			return;
		Template template = templateResult[0];
		lookupFieldId = template.getLookupField().getFid();
		List<Field> fields = template.getField();
		this.allFields = template.getField();
		for (Field field : fields) {
			if ((issueOwner != null) && (issueOwner.equals(String.valueOf(field.getFid().intValue()))))
				this.issueOwnerFieldLabel = field.getLabel();
			if (lookupFieldId == field.getFid().intValue())
				lookupField = field;
		}
	}


	public int getLookupFieldId() {
		return lookupFieldId;
	}


	public Field getLookupField() {
		return lookupField;
	}


	public WorkspaceFullInfo getWorkspaceInformation() {
		return workspaceInformation;
	}


	public List<Field> getAllFields(){
		return allFields;
	}
}
