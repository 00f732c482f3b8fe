/*
 * Takes getpref results: preferences through consumePreference, errors through the inherited
 * ErrorConsumer methods.
 */
package com.mivarex.commons.commands.getpref;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.MivaRexPreference;

public interface GetprefResultConsumer extends ErrorConsumer {

	void consumePreference(MivaRexPreference mivaRexPreference);

}
