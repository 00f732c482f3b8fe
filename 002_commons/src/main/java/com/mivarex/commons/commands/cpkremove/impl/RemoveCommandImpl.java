/*
 * Runs cpkremove through the process executor and turns its output into consumer callbacks. The
 * fluent setters fill the RemoveCommandArguments held by AbstractCommand through getArgs().
 * getInputStreamProcessor wraps the base processor: when a result consumer is present it reads the
 * output line by line, reporting task ids and lines carrying the removal prefix. Without a
 * consumer the base processor handles the stream.
 */
package com.mivarex.commons.commands.cpkremove.impl;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.cpkremove.RemoveCommand;
import com.mivarex.commons.commands.cpkremove.RemoveResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

public class RemoveCommandImpl extends
		AbstractCommand<RemoveCommandArguments, RemoveResultConsumer> implements
		RemoveCommand {

	/**
	 * Lines starting with this text go to elementAdded with the prefix cut off.
	 */
	private final String _prefix = "remove files from change package ";

	public RemoveCommandImpl(ProcessExecutor executor) {
		// The arguments object is created here and reached later through getArgs(), so every
		// setter on this command edits the same instance.
		super(executor, new RemoveCommandArguments(), "cpkremove");		
	}

	public RemoveCommand showProgress() {
		getArgs().setShowProgress(true);
		return this;
	}

	public RemoveCommand setElementsToAdd(String[] elements) {
		getArgs().setElements(elements);
		return this;
	}

	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<RemoveResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		
		final GenericProcessor<CommandProcess, ProcessorCallback<RemoveResultConsumer>> defaultProcessor =
				super.getInputStreamProcessor(in, out);
		
		return new GenericProcessor<CommandProcess, ProcessorCallback<RemoveResultConsumer>>() {
			
			@Override
			public void process(CommandProcess p,
					ProcessorCallback<RemoveResultConsumer> c)
					throws Exception {
				final RemoveResultConsumer resultConsumer = c.getResultConsumer();
				if (null == resultConsumer){
					defaultProcessor.process(p, c);
					return;
				}

				// Reads until end of stream or until the thread is interrupted; lines matching
				// neither prefix are skipped. Example: the line "taskid: 42" calls taskId("42").
				LineNumberReader reader = new LineNumberReader(
						new InputStreamReader(in));
				String line;
				final String taskIdPrefix = "taskid: ";

				try {
					while (!Thread.currentThread().isInterrupted()
							&& (null != (line = reader.readLine()))) {
						// The task-id check runs first, so a line starting with "taskid: " never
						// reaches elementAdded.
						if (line.startsWith(taskIdPrefix)) {
							resultConsumer.taskId(line
									.substring(taskIdPrefix.length()));
						} else if (line.startsWith(_prefix)) {
							resultConsumer.elementAdded(line.substring(_prefix
									.length()));
						}
					}
				} catch (IOException e) {
					// Only IOException is routed to the callback; other exceptions propagate out
					// of process.
					c.fireException(e);
				}				
			}
		};

	}

	@Override
	public boolean isKillable() {
		return true;
	}

	@Override
	public Command<RemoveResultConsumer> setDoubleAt(boolean doubleAt) {
		return null;
	}

	@Override
	public RemoveCommand forIssues(String... issues) {
		// Duplicates collapse in the HashSet, so forIssues("12", "12", "7") stores two issues; a
		// later call replaces the earlier set.
		getArgs().setIssues(new HashSet<String>(Arrays.asList(issues)));
		return this;
	}

}
