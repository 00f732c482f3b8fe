package com.mivarex.commons.commands.logout;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * This class listen to the callback of the <code>logout</code> command execution result.
 */
public interface LogoutCommandResultConsumer extends ErrorConsumer {
}
