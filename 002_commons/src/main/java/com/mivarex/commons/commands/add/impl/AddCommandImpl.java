/*
 * Implements the add command on top of AbstractCommand: the chainable setters write into an
 * AddCommandArguments instance, and "add" is passed to the base class as the command name. When a
 * result consumer is present, the process output is read line by line. Lines starting with the
 * task-id prefix or the added-element prefix go to the consumer with the prefix removed, and all
 * other lines are ignored. When no consumer is present, output handling falls back to the base
 * class's processor.
 */
package com.mivarex.commons.commands.add.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.add.AddCommand;
import com.mivarex.commons.commands.add.AddResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.ElementType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;

public class AddCommandImpl extends AbstractCommand<AddCommandArguments, AddResultConsumer> implements AddCommand {
	
	/**
	 * Prefix removed from each added-element output line; only the remainder is passed to
	 * elementAdded.
	 */
	private final String _prefix = "Added and kept element ";

	public AddCommandImpl(ProcessExecutor executor) {
		super(executor, new AddCommandArguments(), "add");
	}

	public AddCommand setComment(String comment) {
		getArgs().setComment(comment);
		return this;
	}

	public AddCommand showProgress() {
		getArgs().setShowProgress(true);
		return this;
	}

	public AddCommand setElementsToAdd(String[] elements) {
		getArgs().setElements(elements);
		return this;
	}

	public AddCommand addAllExternalElements() {
		getArgs().setAddAllExternalElements(true);
		return this;
	}

	/**
	 * Clears the set before adding, so each call replaces the filter; calling with no types
	 * empties it and drops the -E switch.
	 */
	public AddCommand limitToElementTypes(ElementType...elementTypes) {
		Set<ElementType> type = getArgs().getElementTypes();
		type.clear();
		type.addAll(Arrays.asList(elementTypes));
		return this;
	}

	@Override
	public AddCommand recursively() {
		getArgs().setRecursive(true);
		return this;
	}

    @Override
    public AddCommand setDoubleAt(boolean doubleAt)
    {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

    @Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<AddResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		// Captured before the wrapper is built so that it can be used when no result consumer is
		// set.
		final GenericProcessor<CommandProcess, ProcessorCallback<AddResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);

		return new GenericProcessor<CommandProcess, ProcessorCallback<AddResultConsumer>>() {

			@Override
			public void process(CommandProcess p, ProcessorCallback<AddResultConsumer> c) throws Exception {
				AddResultConsumer resultConsumer = c.getResultConsumer();
				if (null == resultConsumer) {
					defaultProcessor.process(p, c);
					return;
				}
				
				LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
				try {
					String line;
					// Stops at end of stream or when the reading thread is interrupted. For
					// example, the line "taskid: 42" results in taskId("42").
					while (!Thread.currentThread().isInterrupted() && null != (line = reader.readLine())) {
						if (line.startsWith("taskid: ")){
							resultConsumer.taskId(line.substring("taskid: ".length()));
						} else if (line.startsWith(_prefix)) {
							resultConsumer.elementAdded(line.substring(_prefix.length()));
						}
					}
				} catch (IOException e) {
					// A read failure goes to the callback instead of propagating, and it ends the
					// loop.
					c.fireException(e);
				}
			}
		};
	}

	/**
	 * Reports that a running add process may be killed.
	 */
	@Override
	public boolean isKillable() {
		return true;
	}
}
