package com.mivarex.commons.commands.synctime;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;

/**
 * Interface for the synctime client command.
 */

public interface SynctimeCommand extends Command<ErrorConsumer> {}
