/*
 * Fluent configuration for a diff command: every method returns the command, so the elements, the
 * diff tool options and the workspace directory can be chained before running it through Command.
 */
package com.mivarex.commons.commands.diff;

import com.mivarex.commons.commands.Command;

import java.util.Set;

public interface DiffCommand extends Command<DiffCommandResultConsumer> {
	public DiffCommand diffElements(Set<String> element);
    public DiffCommand useGraphicalToolToDiff();
    public DiffCommand addDiffUtilityArguments(String ...arguments);
    public DiffCommand ignoreBlankLines();
    public DiffCommand ignoreWhiteSpaces();
    public DiffCommand useContextDiff();
    public DiffCommand ignoreUpperCaseLowerCase();
    public DiffCommand setWsDir(String wsDir);
    public DiffCommand setDiffVersionInBackingStream(boolean diffVersion);
}
