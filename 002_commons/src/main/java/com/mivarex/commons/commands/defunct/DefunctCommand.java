/*
 * Fluent options for the defunct command: a comment and element paths, each returning the command.
 */
package com.mivarex.commons.commands.defunct;

import com.mivarex.commons.commands.Command;

public interface DefunctCommand extends Command<DefunctResultConsumer>{

	public DefunctCommand setComment(String comment);

	public DefunctCommand setElementsToDefunct(String[] elementPaths);
}
