/*
 * Cat command that copies the process's output stream byte by byte into a caller-chosen
 * OutputStream and flushes it at the end, instead of parsing any result. Setters store their
 * values in CatCommandArguments and return this for chaining.
 */
package com.mivarex.commons.commands.cat.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.cat.CatCommand;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CatCommandImpl extends AbstractCommand<CatCommandArguments, ErrorConsumer> implements CatCommand {

	/**
	 * Defaults to System.out, so output is printed unless setOutputWriter supplies another stream;
	 * the stream is flushed but not closed.
	 */
	private OutputStream _writer = System.out;

	public CatCommandImpl(ProcessExecutor executor) {
		super(executor, new CatCommandArguments(), "cat");
	}
	
	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>> getInputStreamProcessor(
			final InputStream in, final OutputStream out) {
		return new GenericProcessor<CommandProcess, ProcessorCallback<ErrorConsumer>>() {

			public void process(CommandProcess p, ProcessorCallback<ErrorConsumer> c) throws Exception {
				try {
					int amountRead;
					while ((amountRead = in.read()) != -1) {
						_writer.write(amountRead);
					}
					_writer.flush();
				} catch (IOException e) {
					// A read or write failure is routed to the callback's fireException rather
					// than thrown from process.
					c.fireException(e);
				}
			}
		};
	}


	/**
	 * The processor reads this field when it copies, so set it before running the command.
	 */
	public CatCommand setOutputWriter(OutputStream writer) {
		_writer = writer;
		return this;
	}

	public CatCommand setDepot(String depot) {
		getArgs().setDepot(depot);
		return this;
	}

	public CatCommand setElement(String element) {
		getArgs().setElement(element);
		return this;
	}

	public CatCommand setElementID(Long eid) {
		getArgs().setElementID(eid);
		return this;
	}

	public CatCommand setVersion(Version version) {
		getArgs().setVersion(version);
		return this;
	}

	@Override
	public CatCommand setDoubleAt(boolean doubleAt) {
		/* Do nothing */
		return this;
	}
}
