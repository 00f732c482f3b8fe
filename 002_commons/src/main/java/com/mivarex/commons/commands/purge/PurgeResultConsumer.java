/*
 * Gets a callback per file reported moved or purged, besides error handling.
 */
package com.mivarex.commons.commands.purge;

import com.mivarex.commons.commands.ErrorConsumer;

public interface PurgeResultConsumer extends ErrorConsumer {
	void moved(String oldName, String newName);
	
	void purged(String file);
}
