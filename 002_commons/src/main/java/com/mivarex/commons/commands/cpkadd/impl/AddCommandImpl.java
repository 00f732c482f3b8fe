/*
 * Runs the add command under the name "cpkadd" and parses its output line by line. Lines starting
 * with "taskid: " pass their remainder to taskId, and lines starting with the added-files prefix
 * pass the rest to elementAdded. The fluent setters fill an AddCommandArguments created in the
 * constructor. Without a result consumer, output goes to the base class's default processor.
 */
package com.mivarex.commons.commands.cpkadd.impl;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.cpkadd.AddCommand;
import com.mivarex.commons.commands.cpkadd.AddResultConsumer;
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

/**
 * Implementation that inserts a list of elements into a change package.
 * 
 *  
 *
 * @see com.mivarex.commons.commands.cpkadd.AddCommand
 */
public class AddCommandImpl extends AbstractCommand<AddCommandArguments, AddResultConsumer> implements AddCommand {
    /**
     * This prefix is matched at the start of each output line and stripped before the remainder is
     * handed to elementAdded.
     */
    private final String  _prefix = "Added files to change package ";

    public AddCommandImpl(ProcessExecutor executor) {
        super(executor, new AddCommandArguments(), "cpkadd");
    }

    public AddCommand showProgress() {
    	getArgs().setShowProgress(true);
    	return this;
    }

    public AddCommand setElementsToAdd(String[] elements) {
        getArgs().setElements(elements);
        return this;
    }
    
    @Override
    protected GenericProcessor<CommandProcess, ProcessorCallback<AddResultConsumer>> getInputStreamProcessor(final InputStream in, OutputStream out) {
    	final GenericProcessor<CommandProcess, ProcessorCallback<AddResultConsumer>> defaultProcessor = super.getInputStreamProcessor(in, out);
    	return new GenericProcessor<CommandProcess, ProcessorCallback<AddResultConsumer>>() {
			@Override
			public void process(CommandProcess t, ProcessorCallback<AddResultConsumer> u) throws Exception {
				AddResultConsumer  resultConsumer = u.getResultConsumer();
                if (null == resultConsumer) {
                    defaultProcessor.process(t, u);
                    return;
                }

					String  line;
					// The reader decodes with the platform default charset; lines matching neither
					// prefix are ignored.
					LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
					try {
						while ((!Thread.currentThread().isInterrupted())
							&& (null != (line = reader.readLine())))
						{
						   // For example, "taskid: 42" passes "42" to taskId.
						   if (line.startsWith("taskid: "))
                          {
                              resultConsumer.taskId(line.substring("taskid: ".length()));
                          }
	                      else if (line.startsWith(_prefix)) {
	                    	  resultConsumer.elementAdded(line.substring(_prefix.length()));	                        
	                      } 
						}
					} 
					catch (IOException e) {
						// Read errors go to the callback's fireException rather than to the
						// consumer's error methods.
						u.fireException(e);
					}
					
			}			
		};
	}

	@Override
	public boolean isKillable() {
		return true;
	}

    public Command<AddResultConsumer> setDoubleAt(boolean doubleAt) {
        return null;
    }

	public AddCommand forIssues(String... issues) {
		// The issues are copied into a HashSet, so duplicates collapse; calling forIssues again
		// replaces the earlier set.
		getArgs().setIssues(new HashSet<String> (Arrays.asList(issues)));
		return this;
	}
}
