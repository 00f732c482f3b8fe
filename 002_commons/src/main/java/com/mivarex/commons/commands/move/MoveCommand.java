/*
 * Chainable move command taking a comment plus source and destination element directory paths;
 * results go to a MoveResultConsumer.
 */
package com.mivarex.commons.commands.move;

import com.mivarex.commons.commands.Command;

public interface MoveCommand extends Command<MoveResultConsumer> {

    MoveCommand setComment(String comment);

    MoveCommand setSourceElementDirToMove(String elementDirPath);

    MoveCommand setDestinationElementDirToMove(String elementDirPath);
}
