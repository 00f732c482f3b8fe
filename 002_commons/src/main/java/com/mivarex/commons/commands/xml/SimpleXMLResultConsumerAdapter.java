/*
 * Do-nothing base, so subclasses override only the callbacks they need.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.CPElement;
import com.mivarex.commons.commands.response.xml.CPTransaction;
import com.mivarex.commons.commands.response.xml.XmlRequestElement;

public class SimpleXMLResultConsumerAdapter extends ErrorConsumerAdapter implements SimpleXMLResultConsumer {

	public SimpleXMLResultConsumerAdapter() { }
	
	public SimpleXMLResultConsumerAdapter(ErrorConsumer errorConsumer) {
		super(errorConsumer);
	}

	@Override
	public void consumeCPElement(CPElement changes) {
	}

	@Override
	public void consumeXmlRequest(XmlRequestElement changes) {
		
	}

	@Override
	public void consumeCPTransaction(CPTransaction tr) {
	}

	/**
	 * Unlike the other adapters here, this empty body does not call super. The superclass's
	 * consumeError therefore never runs unless a subclass overrides this method.
	 */
	@Override
	public void consumeError(final SessionException e) {
	}
}
