/*
 * Fluent undefunct command whose setters each return the command, so an element id, element names
 * and a comment can be chained.
 */
package com.mivarex.commons.commands.undefunct;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;

/**
 * Interface  for undefunct client command.
 */
public interface UndefunctCommand extends Command<ErrorConsumer> {

    UndefunctCommand setElementId(Long elementId);

    UndefunctCommand forElements(String... elements);

    UndefunctCommand setComment(String comment);

}
