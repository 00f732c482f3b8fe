package com.mivarex.commons.commands.remove.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.remove.RemoveCommand;
import com.mivarex.commons.commands.remove.RemoveCommandResultConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class RemoveCommandImpl extends AbstractCommand<RemoveCommandArguments, RemoveCommandResultConsumer>
		implements RemoveCommand {
	
	private String noWorkspaceError = "No workspace exists";

	/**
	 * Lets the caller supply a pre-filled arguments object.
	 */
	public RemoveCommandImpl(ProcessExecutor executor, RemoveCommandArguments args) {
		super(executor, args, "remove");
	}

	public RemoveCommandImpl(ProcessExecutor processExecutor) {
		super(processExecutor, new RemoveCommandArguments(), "remove");
	}

	public RemoveCommand setWorkspace(String wsName) {
		getArgs().setWorkspacePath(wsName);
		return this;
	}

	public String getWorkspace() {
		return getArgs().getWorkspaceName();
	}

	/**
	 * Reads the whole output and passes it to the result consumer; output
	 * starting with the no-workspace message is reported as an error.
	 * 
	 * @param in the input stream of the result data
	 * @param out the output stream that can be used to send data back to a
	 *            process via stdin
	 * @return the processor for the output
	 */
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<RemoveCommandResultConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream out) {
		
		final GenericProcessor<CommandProcess, ProcessorCallback<RemoveCommandResultConsumer>> defaultProcessor = super
				.getInputStreamProcessor(in, out);
		return new GenericProcessor<CommandProcess, ProcessorCallback<RemoveCommandResultConsumer>>() {

			public void process(CommandProcess p, ProcessorCallback<RemoveCommandResultConsumer> c)
					throws Exception {
				
				RemoveCommandResultConsumer resultConsumer = c
						.getResultConsumer();
				if (null == resultConsumer) {
					defaultProcessor.process(p, c);
					return;
				}
				StringBuilder builder = new StringBuilder();
				InputStreamReader streamReader = new InputStreamReader(in);
				try {
					// The output is buffered in 1024-char chunks until the end of the stream; an
					// interrupt stops reading early and the partial text is still handled.
					char[] buf = new char[1024];
					int amount = 0;
					while (!Thread.currentThread().isInterrupted() && -1 != (amount = streamReader.read(buf))) {
						builder.append(buf, 0, amount);
					}
					String res = builder.toString();
					// A case-sensitive check on the start of the whole output only; on a match,
					// consume is not called.
					if(res.startsWith(
							noWorkspaceError)){
						resultConsumer.consumeError(res);
						return;
					}
					resultConsumer.consume(res);
				} catch (IOException e) {
					// Read failures go to the consumer and are not rethrown.
					resultConsumer.consumeError(e);
				}
			}
		};
	}

	 public RemoveCommand setDoubleAt(boolean doubleAt) {
		return this;
	 }
}
