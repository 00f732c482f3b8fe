/*
 * Configures the "kill" command with a task id stored in KillCommandArguments, so its arguments
 * become "-t" and the id. Its output processor reads nothing from the process stream and calls
 * nothing on the result consumer.
 */
package com.mivarex.commons.commands.kill.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.kill.KillCommand;
import com.mivarex.commons.commands.kill.KillResultConsumer;

import java.io.InputStream;
import java.io.OutputStream;

public class KillCommandImpl extends AbstractCommand<KillCommandArguments, KillResultConsumer> implements KillCommand{

	public KillCommandImpl(ProcessExecutor executor) {
		super(executor, new KillCommandArguments(), "kill");
	}

	/**
	 * Stores the id for -t; passing null leaves it unset, so no arguments are produced.
	 */
	@Override
	public KillCommand setTaskId(String taskId) {
		getArgs().setTaskId(taskId);
		return this;
	}

	@Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<KillResultConsumer>> getInputStreamProcessor(final InputStream in, final OutputStream out) {
        super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<KillResultConsumer>>() {
        	
            public void process(CommandProcess p, ProcessorCallback<KillResultConsumer> c) throws Exception {

            } 
               
        };
    }

	/**
	 * Leaves the arguments unchanged and only returns this for chaining.
	 */
	@Override
	public KillCommand setDoubleAt(boolean doubleAt) {
		return this;
	}

}
