package com.mivarex.commons.commands.show.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;
import com.mivarex.commons.commands.show.MatchType;

import java.util.ArrayList;
import java.util.List;

/**
 *  <code>ShowCommandArguments</code> holds all possible arguments for show command
 * 
 */
public final class ShowCommandArguments extends CommandArgumentsWithXmlOutputOption {
	
	//show parameters
	private String _groupName;
	private ShowType _type;
	private String _depot;
	private boolean _showAll;
	private String _streamNamePattern;
	private MatchType _matchType;
	
	@Override
	protected List<String> getCommandlineParamArrayWithFormatOutputOption() {
		// Options are emitted in a fixed order, with the show type last. Example: showAll, depot
		// "d1" and STREAMS give "-a -p d1 streams".
		List<String> res = new ArrayList<String>();
		
		// This is the only boolean option; false emits nothing.
		if (_showAll) {
			res.add("-a");
		}
		if (null != _groupName){
			res.add("-g");
			res.add(_groupName);
		}
		if (null != _depot){
			res.add("-p");
			res.add(_depot);
		}
		if (null != _matchType){
			// The match type is joined to the flag as one token, e.g. START gives "-ms", and it
			// precedes "-s" and its pattern.
			res.add("-m" + _matchType.getValue());
		}
		if (null != _streamNamePattern){
			res.add("-s");
			res.add(_streamNamePattern);
		}
		// A null type emits no type argument.
		if (null != _type){
			res.add(_type.getShowType());
		}
		return res;
	}

	/**
	 * Sets group name to show
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		this._groupName = groupName;
	}

	/**
	 * Sets type of show output (users, groups, ...)
	 * @param type
	 */
	public void setShowType(ShowType type) {
		_type = type;
	}
	
	/**
	 * @return type of show output
	 */
	public ShowType getShowType() {
		return _type;
	}

	/**
	 * Sets depot if multiple depot is supported
	 * @param depot
	 */
	public void setDepot(String depot) {
		this._depot = depot;
	}
	
	/**
	 * Sets whether to show all items (-a)
	 * @param showAll
	 */
	public void setShowAll(boolean showAll) {
		_showAll = showAll;
	}

	/**
	 * Sets the match type option used to find stream content
	 * @param matchType to find stream
	 */
	public void setMatchStreamOption(MatchType matchType) {
		_matchType = matchType;
	}

	/**
	 * Sets the stream name after "-s" attribute
	 * @param streamOption
	 */
	public void setStreamOption(String streamOption) {
		_streamNamePattern = streamOption;
	}

}
