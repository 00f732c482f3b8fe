/*
 * Callback that receives each parsed WIP element, plus the error callbacks inherited from
 * ErrorConsumer.
 */
package com.mivarex.commons.commands.wip;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.WIPElement;

public interface WIPResultConsumer extends ErrorConsumer {
	void consumeElement(WIPElement element);
}
