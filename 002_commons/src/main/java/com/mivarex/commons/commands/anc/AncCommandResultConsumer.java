/*
 * Receives each ancestor element parsed from an anc run, plus errors.
 */
package com.mivarex.commons.commands.anc;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.AncElement;

public interface AncCommandResultConsumer extends ErrorConsumer {
	
	void consumeAncElement(AncElement ancElement);

}
