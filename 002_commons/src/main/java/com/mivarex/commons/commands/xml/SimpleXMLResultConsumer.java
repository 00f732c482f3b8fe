/*
 * Callback for three kinds of parsed elements (transactions, CP elements and XML requests),
 * alongside the error callbacks inherited from ErrorConsumer.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.CPElement;
import com.mivarex.commons.commands.response.xml.CPTransaction;
import com.mivarex.commons.commands.response.xml.XmlRequestElement;

public interface SimpleXMLResultConsumer extends ErrorConsumer {

	void consumeCPTransaction(CPTransaction tr);
	void consumeCPElement(CPElement tr);
	void consumeXmlRequest(XmlRequestElement xmlRequest);

}
