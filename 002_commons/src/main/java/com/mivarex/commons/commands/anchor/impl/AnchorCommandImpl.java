/*
 * Anchor command whose setters write into its AnchorCommandArguments and return this for chaining,
 * and which runs under the name "anchor" through the shared AbstractCommand machinery. It replaces
 * the output processor. When the callback has a result consumer, the process's whole output is
 * read as text and delivered in one consumeOutput call. Otherwise the inherited processor handles
 * the stream.
 */
package com.mivarex.commons.commands.anchor.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.anchor.AnchorCommand;
import com.mivarex.commons.commands.anchor.AnchorResultConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AnchorCommandImpl extends AbstractCommand<AnchorCommandArguments, AnchorResultConsumer> implements
		AnchorCommand {

	public AnchorCommandImpl(ProcessExecutor executor) {
		super(executor, new AnchorCommandArguments(), "anchor");
	}


	@Override
	public AnchorCommand setComment(String comment) {
		getArgs().setComment(comment);
		return this;
	}

	@Override
	public AnchorCommand forElements(String ... args) {
		getArgs().setElements(args);
		return this;
	}

	@Override
	public AnchorCommand setAutoComfirm(boolean value) {
		getArgs().setAutoConfirm(value);
		return this;
	}

	
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<AnchorResultConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream out) {
		// The inherited processor is built up front so that the no-consumer case can fall back to
		// it unchanged.
		final GenericProcessor<CommandProcess, ProcessorCallback<AnchorResultConsumer>> defaultProcessor = super
				.getInputStreamProcessor(in, out);

		return new GenericProcessor<CommandProcess, ProcessorCallback<AnchorResultConsumer>>() {

			@Override
			public void process(CommandProcess p, ProcessorCallback<AnchorResultConsumer> c) throws Exception {
				AnchorResultConsumer resultConsumer = c.getResultConsumer();
				
				if (null == resultConsumer) {
					defaultProcessor.process(p, c);
					return;
				}
				
				StringBuilder builder = new StringBuilder();
				// Decodes bytes with the platform default charset, since no charset is given.
				InputStreamReader streamReader = new InputStreamReader(in);
				try {
					
					char buf[] = new char[1024]; 
					int amount;
					// Stops early if the thread is interrupted; whatever was read so far is still
					// passed to consumeOutput, so a consumer may see partial output.
					while (!Thread.currentThread().isInterrupted() && (amount = streamReader.read(buf)) != -1) {
						builder.append(buf, 0, amount);
					}
					
					resultConsumer.consumeOutput(builder.toString());
				} catch (IOException e) {
					// A read failure goes to reportError, and consumeOutput is not called.
					resultConsumer.reportError(e);
				}
			}
		};
	}


	@Override
	public AnchorCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}
}
