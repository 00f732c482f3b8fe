package com.mivarex.commons.commands.getpref;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.MivaRexPreference;

/**
 * Adapter class for {@link GetprefResultConsumer}
 */
public class GetprefResultConsumerAdapter extends ErrorConsumerAdapter implements GetprefResultConsumer {

	/**
	 * The preference callback is a no-op; subclasses override what they need.
	 */
	public GetprefResultConsumerAdapter() {

	}

	public GetprefResultConsumerAdapter(ErrorConsumer errorConsumer) {
		super(errorConsumer);
	}
	
	@Override
	public void consumePreference(MivaRexPreference preference) {
	}

	/**
	 * Passes errors on to the inherited consumeError, which hands them to the error consumer.
	 */
	@Override
	public void consumeError(SessionException e) {
		super.consumeError(e);
	}
}
