/*
 * Builds an incldo command on the given process executor with XML output switched on from the
 * start. Each setter stores its value in the shared argument object and returns the command, so
 * calls can be chained.
 */
package com.mivarex.commons.commands.incldo.impl;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.incldo.IncldoCommand;

public class IncldoCommandImpl extends AbstractCommand<IncldoCommandArguments, ErrorConsumer> implements IncldoCommand {

	public IncldoCommandImpl(ProcessExecutor executor) {
		super(executor, new IncldoCommandArguments(), "incldo");
		getArgs().setResultAsXml(true);
	}

	public IncldoCommand setStream(String stream) {
		getArgs().setStream(stream);
		return this;
	}

	public IncldoCommand setDirectoryElement(String element) {
		getArgs().setDirectoryElement(element);
		return this;
	}

	public IncldoCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}

}
