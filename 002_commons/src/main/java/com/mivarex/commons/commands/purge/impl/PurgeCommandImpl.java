/*
 * Builds and runs a "purge" command whose chainable setters store options in a
 * PurgeCommandArguments for the command line. With a result consumer present, the process output
 * is read line by line and turned into moved and purged callbacks; otherwise the base class's
 * default processing handles it.
 */
package com.mivarex.commons.commands.purge.impl;

import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.purge.PurgeCommand;
import com.mivarex.commons.commands.purge.PurgeResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurgeCommandImpl 
		extends AbstractCommand<PurgeCommandArguments, PurgeResultConsumer> 
		implements PurgeCommand {
	/**
	 * Must match the whole line; for Moving "a" to "b" - ok, group 1 is a and group 2 is b.
	 */
	private static Pattern _movedPattern=Pattern.compile("Moving \"(.*)\" to \"(.*)\" - ok");
	/**
	 * Also matches the whole line; the bracketed part is skipped, so Content (x) of "a/b" - ok
	 * yields group 1 a/b.
	 */
	private static Pattern _processedPattern=Pattern.compile("Content \\(.*\\) of \"(.*)\" - ok");
	
	public PurgeCommandImpl(ProcessExecutor executor) {
		super(executor, new PurgeCommandArguments(), "purge");
	}

	public PurgeCommand setComment(String comment) {
		getArgs().setComment(comment);
		return this;
	}

	public PurgeCommand forElements(String...elements) {
		getArgs().setElements(elements);
		return this;
	}

	public PurgeCommand forIssues(String... issues) {
		getArgs().setIssues(issues);
		return this;
	}

	public PurgeCommand forStream(String stream) {
		getArgs().setStream(stream);
		return this;
	}

	public PurgeCommand forElementWithId(long id) {
		getArgs().setElementId(id);
		return this;
	}

	/**
	 * The workspace must not be null, since its path is read here and later passed as the -L
	 * option.
	 */
	public PurgeCommand setWorkspace(WorkspaceInfo workspaceInfo) {
		getArgs().setWorkspacePath(workspaceInfo.getPath());
		return this;
	}

	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<PurgeResultConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream out) {
		// Taken up front so it can handle the output unchanged when no result consumer is set.
		final GenericProcessor<CommandProcess, ProcessorCallback<PurgeResultConsumer>> defaultProcessor=super.getInputStreamProcessor(in, out);
		return new GenericProcessor<CommandProcess, ProcessorCallback<PurgeResultConsumer>>() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.mivarex.commons.commands.impl.GenericProcessor#process(java
			 * .lang.Object, java.lang.Object)
			 */
			public void process(CommandProcess p, ProcessorCallback<PurgeResultConsumer> c)
					throws Exception {
				PurgeResultConsumer resultConsumer = c.getResultConsumer();
				if (null == resultConsumer) {
					defaultProcessor.process(p, c);
					return;
				}
				LineNumberReader streamReader = new LineNumberReader(new InputStreamReader(in));
				try {
					String line;
					while (null != (line=streamReader.readLine())) {
						Matcher m=_movedPattern.matcher(line);
						if (m.matches()) {
							String source=m.group(1);
							String dest=m.group(2);
							resultConsumer.moved(source, dest);
						}
						// Each line is tested against both patterns separately, so every match
						// raises its own callback, and lines matching neither are ignored.
						m=_processedPattern.matcher(line);
						if (m.matches()) {
							String file=m.group(1);
							resultConsumer.purged(file);
						}
					}
				} catch (IOException e) {
					// Only read failures go through the callback; an exception thrown by the
					// consumer leaves process, which is declared to throw Exception.
					c.fireException(e);
				}
			}
		};
	}

	public PurgeCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}

}
