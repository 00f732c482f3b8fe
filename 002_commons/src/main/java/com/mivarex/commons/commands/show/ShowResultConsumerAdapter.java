package com.mivarex.commons.commands.show;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;

/**
 * Every element callback is a no-op, so a subclass overrides only the element types it expects.
 */
public class ShowResultConsumerAdapter extends ErrorConsumerAdapter implements ShowResultConsumer{
	
	public ShowResultConsumerAdapter(){}
	
	public ShowResultConsumerAdapter(ErrorConsumer errorConsumer){
		super(errorConsumer);
	}
	
	@Override
	public void consume(ShowElement user) {}

	@Override
	public void consume(WSShowElement element) {}

	@Override
	public void consume(Stream stream) {}
	
	@Override
	public void consume(DepotElement element) {}

	/**
	 * Errors are passed on to the inherited error handling unless a subclass overrides this method.
	 */
	@Override
	public void consumeError(SessionException error) {
		super.consumeError(error);
	}
}
