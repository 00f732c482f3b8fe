/*
 * Holds one project's user element, change package data, client dispatch promote data and settings
 * as plain properties, each set and read on its own.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

public class ProjectData {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/**
	 * Every field stays null until its setter runs, and each getter returns the stored reference
	 * as it is, with no copy and no check.
	 */
	private ShowElement user;
	private ChangePackageData changePackageData;
	private ClientDispatchPromoteData clientDispatchPromoteData;
	private Setting settings;
								
	public Setting getSettings() {
		return settings;
	}

	public void setSettings(Setting settings) {
		this.settings = settings;
	}

	public void setUser(ShowElement user){
		this.user = user;
	}
	
	public ShowElement getUser(){
		return user;
	}

	public void setChangePackageData(ChangePackageData changePackageData) {
		this.changePackageData = changePackageData;
	}

	public ChangePackageData getChangePackageData() {
		return changePackageData;
	}

	public void setClientDispatchPromoteData(
			ClientDispatchPromoteData clientDispatchPromoteData) {
		this.clientDispatchPromoteData = clientDispatchPromoteData;
	}

	public ClientDispatchPromoteData getClientDispatchPromoteData() {
		return clientDispatchPromoteData;
	}	
}
