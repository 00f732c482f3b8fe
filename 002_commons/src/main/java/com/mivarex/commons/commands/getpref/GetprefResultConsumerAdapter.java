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
	 * This empty override replaces the inherited consumeError, so a subclass must override it to
	 * see errors.
	 */
	@Override
	public void consumeError(SessionException e) {
	}
}
