package com.mivarex.commons.commands.show;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.commons.commands.show.impl.ShowCommandImpl;
import com.mivarex.commons.commands.show.impl.ShowType;

/**
 * <p><code>ShowCommandBuilder</code> builds different show command</p>
 *
 */
public class ShowCommandBuilder extends AbstractBuilder{

	private static ShowCommandBuilder _instance = null;
	
	/**
	 * Singleton get of builder
	 * @return builder
	 */
	public static synchronized ShowCommandBuilder getInstance(){
		// Lazy singleton; synchronization keeps concurrent first calls from creating two builders.
		if (null == _instance) {
			_instance = new ShowCommandBuilder();
		}
		return _instance;
	}
	
	/**
	 * Disallow direct object instantiation
	 */
	ShowCommandBuilder(){}
	
	/**
	 * Returns show users command
	 * @return show users command
	 */
	public ShowCommand newShowUsersCommand(){
		// Users, triggers and groups use the default element handling, so their results arrive
		// through consume(ShowElement).
		return new ShowCommandImpl(getProcessExecutor(), ShowType.USERS);
	}

	/**
	 * Returns show triggers command
	 * @return show triggers command
	 */
	public ShowCommand newShowTriggersCommand(){
		return new ShowCommandImpl(getProcessExecutor(), ShowType.TRIGGERS);
	}

	/**
	 * Returns show groups command
	 * @return show groups command
	 */
	public ShowCommand newShowGroupsCommand(){
		return new ShowCommandImpl(getProcessExecutor(), ShowType.GROUPS);
	}

	/**
	 * Returns show workspaces command
	 * @return show workspaces command
	 */
	public ShowCommand newShowWSCommand(){
		// Workspace elements go to the WSShowElement overload. Anything else falls back to the
		// generic handling in ShowCommandImpl.
		return new ShowCommandImpl(getProcessExecutor(), ShowType.WSPACES){
			@Override
			protected void  elementReceived(Object element, ShowResultConsumer resultConsumer){
				if (element instanceof WSShowElement) {
					resultConsumer.consume(((WSShowElement)element));
					return;
				}
				super.elementReceived(element, resultConsumer);
			}
		};
	}

	/**
	 * Returns show streams command
	 * @return show streams command
	 */
	public ShowCommand newShowStreamsCommand(){
		// Stream elements go to consume(Stream). The return after consuming keeps the element from
		// also reaching the generic handler.
		return new ShowCommandImpl(getProcessExecutor(), ShowType.STREAMS){
			@Override
			protected void  elementReceived(Object element, ShowResultConsumer resultConsumer){
				if (element instanceof Stream) {
					resultConsumer.consume(((Stream)element));
					return;
				}
				super.elementReceived(element, resultConsumer);
			}
		};
	}

	/**
	 * Returns show depots command
	 * @return show depots command
	 */
	public ShowCommand newShowDepotCommand() {
		// Depot elements go to consume(DepotElement), matching ShowType.DEPOTS, whose JAXB classes
		// hold only DepotElement.
		return new ShowCommandImpl(getProcessExecutor(), ShowType.DEPOTS){
			@Override
			protected void  elementReceived(Object element, ShowResultConsumer resultConsumer){
				if (element instanceof DepotElement) {
					resultConsumer.consume(((DepotElement)element));
					return;
				}
				super.elementReceived(element, resultConsumer);
			}
		};
	}
}
