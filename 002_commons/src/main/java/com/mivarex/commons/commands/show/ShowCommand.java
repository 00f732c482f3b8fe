package com.mivarex.commons.commands.show;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;

/**
 * <p>Show command provides operations with MivaRex backend</p>
 * 
 * <p>MivaRex Equivalent: <code>mivarex show</code></p>
 *
 */
public interface ShowCommand extends Command<ShowResultConsumer>{

	/**
	 * <p>Show activated and deactivated items. By default, shows only items that have been activated. For example, 
	 * shows streams that haven't been deactivated</p> 
	 * 
	 * @param include
	 * @return
	 */
	ShowCommand includeDeactivated(boolean include);

	/**
	 * <p>Show a single group.</p> 
	 * <p>MivaRex Equivalent: <code>mivarex show</code> <i>-g groupName</i></p>
	 * 
	 * @param groupName 
	 * @return
	 */
	ShowCommand setGroupName(String groupName);

	/**
	 * <p>Show a single depot.</p> 
	 * <p>MivaRex Equivalent: <code>mivarex show</code> <i> -p</i><br>
	 * 
	 * @param depot
	 * @return
	 */
	ShowCommand setDepot(String depot);
	
	/**
	 * <p>Show all items.</p> 
	 * <p>MivaRex Equivalent: <code>mivarex show</code> <i> -a</i><br>
	 * 
	 * @param showAll
	 * @return
	 */
	ShowCommand showAll(boolean showAll);

	/**
	 * <p>Include the default group when displaying the group membership of a stream, or 
	 * when displaying the groups to which a user belongs.</p>
	 * 
	 * <p>MivaRex Equivalent: <code>mivarex show</code> <i> -g </i></p> 
	 * 
	 * @param includeDefaultGroup
	 * @return
	 */
	ShowCommand includeDefaultGroup(boolean includeDefaultGroup);

	/**
	 * <p>Show a single stream, or multiple streams whose names contain a specific string, 
	 * that match the pattern that you specify by <i>matchType</i> property</p>
	 * 
	 * <p>MivaRex Equivalent: <code>mivarex show</code> <i> -m {matchType} -s </i></p> 
	 * 
	 * @param streamNamePattern
	 * @param matchType
	 * @return
	 */
	ShowCommand setStreamOption(String streamNamePattern, MatchType matchType);
	
	/**
	 * @param progressObserver
	 */
	void setProgressObserver( CommandProgressObserver progressObserver);
}
