/*
 * Builds and runs the name command, collecting its options through chained setters that write into
 * a NameCommandArguments and return this. XML output is requested at construction so the stream
 * processor can parse the output. When the callback supplies a result consumer, each NameElement
 * found in the output is handed to it; otherwise the inherited processor handles the stream.
 */
package com.mivarex.commons.commands.name.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.name.NameCommand;
import com.mivarex.commons.commands.name.NameResultConsumer;
import com.mivarex.commons.commands.response.xml.NameElement;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.response.xml.processing.NameLogProcessor;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

public class NameCommandImpl extends AbstractCommand<NameCommandArguments, NameResultConsumer> implements NameCommand {

    public NameCommandImpl(ProcessExecutor executor) {
        super(executor, new NameCommandArguments(), "name");
        // XML output is switched on here because the processor below parses the command's output
        // stream as XML.
        getArgs().setResultAsXml(true);
    }

    public NameCommand setElementID(Long eid) {
        getArgs().setElementID(eid);
        return this;
    }

	public NameCommand setVersion(Version version){
		getArgs().setVersion(version);
		return this;
	}

	@Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<NameResultConsumer>> getInputStreamProcessor(
            final InputStream in, final OutputStream out) {
        // The inherited processor is kept as the fallback for callbacks that return no result
        // consumer.
        final GenericProcessor<CommandProcess, ProcessorCallback<NameResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
        return new GenericProcessor<CommandProcess, ProcessorCallback<NameResultConsumer>>() {
            public void process(CommandProcess o, final ProcessorCallback<NameResultConsumer> c) throws Exception {
                final NameResultConsumer resultConsumer = c.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(o, c);
                    return;
                }
                try {
                    NameLogProcessor nameLogProcessor = new NameLogProcessor();
                    // Parses the command's output stream; the adapter ignores every received
                    // object that is not a NameElement.
                    nameLogProcessor.process(in, new LogProcessorCallbackAdapter() {
                        @Override
                        public void received(Object element) {
                            if (element instanceof NameElement)
                                resultConsumer.consumeNameElement((NameElement) element);
                        }
                    });
                } catch (XMLStreamException e) {
					// XML parse failures go through the base class's parse-error path for a
					// successful run, while any other failure is passed to the callback's
					// fireException.
					fireParseErrorOfSuccessfulRun(in, o, c, e);
                } catch (Exception e) {
                	c.fireException(e);
                }
            }
        };
    }

	@Override
    public NameCommand setDepot(String depot) {
        getArgs().setDepot(depot);
        return this;
    }

	@Override
	public NameCommand setDoubleAt(boolean doubleAt) {
		getArgs().setDoubleAt(doubleAt);
		return this;
	}
}
