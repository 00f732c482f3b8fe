package com.mivarex.commons.commands.setpref;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;

/**
 * <p>Adapter class for <code>SetprefResultConsumer</code> interface</p>
 * 
 */
public class SetprefResultConsumerAdapter
	extends ErrorConsumerAdapter
	implements SetprefResultConsumer {

	/**
	 * No setpref-specific callbacks are added; all error handling comes from ErrorConsumerAdapter.
	 */
	public SetprefResultConsumerAdapter(){}
	
	/**
	 * Constructor
	 * @param errorConsumer
	 * 		  Link to another error consumer (child)
	 */
	public SetprefResultConsumerAdapter(final ErrorConsumer errorConsumer){
		super(errorConsumer);
	}
	
}
