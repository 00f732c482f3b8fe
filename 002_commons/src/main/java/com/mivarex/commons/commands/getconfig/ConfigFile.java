/*
 * Maps each kind of configuration the getconfig command can fetch to the file name sent after the
 * -r option.
 */
package com.mivarex.commons.commands.getconfig;

public enum ConfigFile {
	SETTINGS("settings.xml"), 
	SCHEMA("schema.xml"), 
	LAYOUT("layout.xml"), 
	SUBTAB_LIST("lists.xml"), 
	RELATION_TYPES("relation_types.xml"), 
	LOGIC("logic.xml"), 
	CUSTOM_ACTIONS("custom_actions.xml"), 
	CHANGE_PAKAGE_FIELDS("cpk_fields.xml"),
	CHANGE_PAKAGE_PROMOTE("cpk_promote_queries.xml"), 
	QUERY("query.xml"),
	PUBLIC_QUERY("publicQuery.xml"),
	WORKFLOW("workflow.xml"),
	WORKFLOW_LINKS("workflowlinks.xml");
	
	/**
	 * File name returned by getConfigFile, fixed by the constructor for each constant.
	 */
	private String _configFile;

	ConfigFile(String configFile) {
		_configFile = configFile;
	}

	public String getConfigFile(){
		return _configFile;
	}
}
