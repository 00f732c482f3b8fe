/*
 * Collects getconfig options and turns them into command-line arguments in a fixed order: -p
 * depot, -u user, -s for site slice, -r config file name.
 */
package com.mivarex.commons.commands.getconfig.impl;

import com.mivarex.commons.commands.getconfig.ConfigFile;
import com.mivarex.commons.commands.impl.CommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class GetconfigCommandArguments implements CommandArguments {

	private String _depot;
	private String _userName;
	private boolean _siteSlice;
	private ConfigFile _file;
	
	@Override
	public String[] getCommandlineParamArray() {
		// Null fields and a false site slice add nothing, so with no setter called the array is
		// empty; depot d with SCHEMA gives -p d -r schema.xml.
		List<String> res = new ArrayList<>();
		if (null != _depot) {
			res.add("-p");
			res.add(_depot);
		}
		if (null != _userName) {
			res.add("-u");
			res.add(_userName);
		}
		if (_siteSlice) {
			res.add("-s");
		}
		if (null != _file) {
			res.add("-r");
			res.add(_file.getConfigFile());
		}
		return res.toArray(new String[res.size()]);
	}

	public void setConfigFile(ConfigFile file) {
		_file = file;
	}

	public void setDepot(String depot) {
		_depot = depot;
	}

	public void setUserName(String userName) {
		_userName = userName;

	}

	public void setSiteSlice(boolean siteSlice) {
		_siteSlice = siteSlice;
	}
}
