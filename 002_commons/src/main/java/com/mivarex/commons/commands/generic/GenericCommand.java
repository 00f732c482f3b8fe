/*
 * Describes a command run by name with raw arguments, whose standard output and error can be
 * copied into writers.
 */
package com.mivarex.commons.commands.generic;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;

import java.io.Writer;

public interface GenericCommand extends Command<ErrorConsumer> {

	GenericCommand setArguments(String[] arguments);

	GenericCommand setCommandOutputWriter(Writer writer);

	GenericCommand setCommandErrorWriter(Writer writer);

}
