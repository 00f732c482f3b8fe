/*
 * Holds one issue's field values as strings keyed by field name, with the issue number also stored
 * under "issueNum" so it can be read like any other field.
 */
package com.mivarex.common.data;

import com.mivarex.commons.commands.response.xml.issue.Issue;
import com.mivarex.commons.commands.response.xml.issue.NamedElement;

import java.util.Hashtable;

public class IssueDataUtils
{
	// Instance data 
	protected String			issueNumber = null;
	protected Hashtable<String, String> fields = new Hashtable<String, String>();
	protected String 			issueOwnerField = "";

	// static data
	private static final String issueNumberKey = "issueNum";



	public IssueDataUtils(String issue_Number)
	{
		issueNumber = issue_Number;
		fields.put(issueNumberKey, issue_Number);
	}


	public String getIssueNumber()
	{
		return issueNumber;
	}


	public String getFieldValue(String name)
	{
		if (name == null)
		{
			return null;
		}
		return fields.get(name);
	}


	public void setField(String name, String value)
	{
		// Null names or values are ignored, since the Hashtable would reject them with a
		// NullPointerException.
		if (name != null && value != null)
		{
			fields.put(name, value);
		}
	}


	/**
	 * The live table is returned, not a copy.
	 */
	public Hashtable<String, String> getFields()
	{
		return fields;
	}


	public String getIssueOwnerField()
	{
		return issueOwnerField;
	}


	public void setIssueOwnerField(String value)
	{
		issueOwnerField = value;
	}


	public void setIssue(Issue issue)
	{
		// Elements overwrite existing entries of the same name, including issueNum.
		for (NamedElement element : issue.getFields())
			fields.put(element.getName(), element.getValue());
	}

}
