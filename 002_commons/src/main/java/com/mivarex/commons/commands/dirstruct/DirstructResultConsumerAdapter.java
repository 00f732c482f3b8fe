/*
 * No-op dirstruct consumer, so subclasses override only elementReceived; error methods come from
 * ErrorConsumerAdapter.
 */
package com.mivarex.commons.commands.dirstruct;

import com.mivarex.commons.commands.ErrorConsumerAdapter;

/**
 * <br><br><b>Dirstruct Command Result Consumer Adapter</b><br><br>
 */
public class DirstructResultConsumerAdapter
        extends ErrorConsumerAdapter
        implements DirstructCommandResultConsumer {

	/**
	 * Ignores every element unless overridden.
	 */
	@Override
	public void elementReceived(DirstructElement element) {
	}

}
