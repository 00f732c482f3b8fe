/*
 * Lazily created shared builder whose creation is synchronized; each newCommand call returns a new
 * checkout command that pairs the builder's process executor with its own fresh
 * CheckoutCommandArguments, so commands share no argument state.
 */
package com.mivarex.commons.commands.checkout;

import com.mivarex.commons.commands.checkout.impl.CheckoutCommandArguments;
import com.mivarex.commons.commands.checkout.impl.CheckoutCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class CheckoutCommandBuilder extends AbstractBuilder {

	private static CheckoutCommandBuilder _instance;
	
	public synchronized static CheckoutCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new CheckoutCommandBuilder();
		}
		
		return _instance;
	}
	
	CheckoutCommandBuilder(){
		super();
	}

	public CheckoutCommand newCommand() {
		return new CheckoutCommandImpl(getProcessExecutor(), new CheckoutCommandArguments());
	}

}
