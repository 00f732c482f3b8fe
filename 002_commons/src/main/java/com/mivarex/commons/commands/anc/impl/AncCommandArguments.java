/*
 * Collects the options of an ancestor query and turns them into command-line arguments; the XML
 * output switch comes from the base class. The ancestor type defaults to DIRECT, which adds no
 * switch, and every other field is emitted only when it is set.
 */
package com.mivarex.commons.commands.anc.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.anc.AncType;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;
import com.mivarex.commons.commands.response.xml.Version;

import java.util.ArrayList;
import java.util.List;

public class AncCommandArguments extends CommandArgumentsWithXmlOutputOption {

	private AncType _ancType = AncType.DIRECT;
	private Version _version;
	private String _depot;
	private String element;
	private String _versionOption;
	private String _wspaceDir;

	public void setVersion(Version version) {
		_version = version;
	}

	public void setDepot(String depot) {
		this._depot = depot;
	}	
	
	public void setAncType(AncType ancType){
		_ancType = ancType;
	}

	/**
	 * Arguments come in this order: type switch, -p depot, -L directory, -v version, the raw
	 * version option, then the element last. For example, COMMON with depot d and element e gives
	 * [-c, -p, d, e].
	 */
	@Override
	protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
		List<String> res = new ArrayList<String>();
		// DIRECT's value is null, so skipping it avoids emitting "-null"; a null type is treated
		// the same as DIRECT.
		if(_ancType != null && !_ancType.equals(AncType.DIRECT)){
			res.add("-" + _ancType.getMivaRexValue());
		}
		if (null != _depot) {
			res.add("-p");
			res.add(_depot);
		}

		if (null != _wspaceDir) {
			res.add("-L");
			res.add(_wspaceDir);
		}
		
		if(null != _version) {
			res.add("-v");
			res.add(_version.getValue());
		}
		
		// Added as one argument exactly as given, with no switch in front of it.
		if (null != _versionOption) {
			res.add(_versionOption);
		}
		
		if(element != null){
			res.add(element);
		}
		return res;
	}

	public void setElement(String element) {
		this.element = element;
	}

    public void setVersionOption(String versionOption)
    {
        this._versionOption = versionOption;
    }

    public void setWsDir(String wspaceDir)
    {
        this._wspaceDir = wspaceDir;
    }

}
