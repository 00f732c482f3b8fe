/*
 * Logout command type; its results reach only an error consumer.
 */
package com.mivarex.commons.commands.logout;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;

public interface LogoutCommand extends Command<ErrorConsumer> {
}
