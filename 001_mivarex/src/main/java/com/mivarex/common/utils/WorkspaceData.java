/*
 * JAXB model for a .project file that keeps only the name child of the projectDescription root,
 * defaulting to an empty string.
 */
package com.mivarex.common.utils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement( name = "projectDescription" )
@XmlType
public class WorkspaceData
{
	@XmlElement( name = "name", required = true )
	private String _name = "";

	public String getProjectName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}
}
