/*
 * Runs the defunct command and collects its entire output before handing it on. The setters store
 * the comment, the element paths and the doubleAt flag in the shared DefunctCommandArguments
 * through getArgs(). getInputStreamProcessor wraps the base processor: when a result consumer is
 * present it buffers the stream into one string for consumeOutput, and without a consumer the base
 * processor reads the stream.
 */
package com.mivarex.commons.commands.defunct.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.defunct.DefunctCommand;
import com.mivarex.commons.commands.defunct.DefunctResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefunctCommandImpl extends
		AbstractCommand<DefunctCommandArguments, DefunctResultConsumer>
		implements DefunctCommand {

	private static final Logger _sLogger = LoggerFactory.getLogger(DefunctCommandImpl.class);

	public DefunctCommandImpl(ProcessExecutor executor) {
		super(executor, new DefunctCommandArguments(), "defunct");
	}

	@Override
	public DefunctCommand setComment(String comment) {
		getArgs().setComment(comment);
		return this;
	}

	@Override
	public DefunctCommand setElementsToDefunct(String[] elementPaths) {
		getArgs().setElements(elementPaths);
		return this;
	}

	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<DefunctResultConsumer>> getInputStreamProcessor(
			final InputStream in, OutputStream out) {
		final GenericProcessor<CommandProcess, ProcessorCallback<DefunctResultConsumer>> defaultProcessor = super
				.getInputStreamProcessor(in, out);
		return new GenericProcessor<CommandProcess, ProcessorCallback<DefunctResultConsumer>>() {
			
			@Override
			public void process(CommandProcess p,
					ProcessorCallback<DefunctResultConsumer> c)
					throws Exception {
				final DefunctResultConsumer resultConsumer = c
						.getResultConsumer();
				if (null == resultConsumer) {
					defaultProcessor.process(p, c);
					return;
				}

				StringBuilder builder = new StringBuilder();
				// Decodes with the platform default charset.
				InputStreamReader streamReader = new InputStreamReader(in);

				try {
					// Reads in chunks of up to 1024 chars; 2,500 chars of output need at least
					// three reads (1024 + 1024 + 452) before the single consumeOutput call.
					char[] buf = new char[1024];
					int amount;
					// An interrupt stops reading early and the part read so far is still
					// delivered; an empty stream delivers an empty string.
					while ((!Thread.currentThread().isInterrupted())
							&& (amount = streamReader.read(buf)) != -1) {
						builder.append(buf, 0, amount);
					}

					resultConsumer.consumeOutput(builder.toString());
				} catch (IOException e) {
					// On IOException the consumer gets no output at all, only the fired exception.
					c.fireException(e);
				}
			}
		};

	}

	@Override
	public DefunctCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}


}
