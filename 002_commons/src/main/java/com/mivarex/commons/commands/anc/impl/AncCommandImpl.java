/*
 * Implements the ancestor query. The setters write into AncCommandArguments, and the constructor
 * turns on XML output because the response is parsed as XML. The replaced stream processor runs
 * the process output through a SAX log processor with AncSAXHandler and hands each AncElement it
 * receives to the caller's result consumer. Both XML stream errors and other exceptions go to the
 * callback's fireException instead of being thrown.
 */
package com.mivarex.commons.commands.anc.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.anc.AncCommand;
import com.mivarex.commons.commands.anc.AncCommandResultConsumer;
import com.mivarex.commons.commands.anc.AncType;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.AncElement;
import com.mivarex.commons.commands.response.xml.AncSAXHandler;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.commons.commands.response.xml.processing.CommandProgressObserverAdapter;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.SAXLogProcessor;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

public class AncCommandImpl extends AbstractCommand<AncCommandArguments, AncCommandResultConsumer> implements AncCommand {

	public AncCommandImpl(ProcessExecutor executor) {
		super(executor, new AncCommandArguments(), "anc");
		// Set here because the processor below always reads the output as XML.
		getArgs().setResultAsXml(true);
	}

	public AncCommand setVersion(Version version) {
		getArgs().setVersion(version);
		return this;
	}

	@Override
	protected GenericProcessor<CommandProcess, ProcessorCallback<AncCommandResultConsumer>> getInputStreamProcessor(final InputStream in, OutputStream out)
	{
		return new GenericProcessor<CommandProcess, ProcessorCallback<AncCommandResultConsumer>>() {

			@Override
			public void process(CommandProcess p, ProcessorCallback<AncCommandResultConsumer> c)
			{
				// Unlike the add command, there is no fallback to the default processor here; the
				// consumer is used directly for every element.
				final AncCommandResultConsumer resultConsumer = c.getResultConsumer();
				try
				{
					// An empty anonymous adapter acts as the progress observer.
					CommandProgressObserver observer = new CommandProgressObserverAdapter(){};
					new SAXLogProcessor<>(true).process(in,
							new LogProcessorCallbackAdapter(observer, null) {
								// Runs the base handling first, then forwards the element to the
								// consumer.
								public void received(AncElement descr) {
									super.received(descr);
									resultConsumer.consumeAncElement(descr);
								};
							},
							new AncSAXHandler());
				}
				catch (final XMLStreamException e)
				{
					// XML stream errors are reported through the callback
					c.fireException(e);
				}
				catch (Exception e)
				{
					// Any other failure is reported through the callback as well.
					c.fireException(e);
				}				
			
			}
		};

	}	
	
	public AncCommand setDepot(String depot) {
		getArgs().setDepot(depot);
		return this;
	}
	
	/**
	 * Passing DIRECT or null leaves the type switch out of the command line.
	 */
	public AncCommand setAncType(AncType ancType) {
		getArgs().setAncType(ancType);
		return this;
	}

	public AncCommand setElement(String element) {
		getArgs().setElement(element);
		return this;
	}

    public AncCommand setVersionOption(String versionOption)
    {
        getArgs().setVersionOption(versionOption);
        return this;
    }

    public AncCommand setWsDir(String wspaceDir)
    {
        getArgs().setWsDir(wspaceDir);
        return this;
    }

    /**
     * Sets the double-at option on the shared arguments and returns this command for chaining.
     */
    @Override
    public AncCommand setDoubleAt(boolean doubleAt)
    {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

}
