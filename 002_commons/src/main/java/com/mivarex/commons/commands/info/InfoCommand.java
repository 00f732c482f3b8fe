/*
 * An info command whose only extra option asks for the server and client versions.
 */
package com.mivarex.commons.commands.info;

import com.mivarex.commons.commands.Command;

public interface InfoCommand extends Command<InfoCommandResultConsumer> {

	InfoCommand showServerClientVersion();

}
