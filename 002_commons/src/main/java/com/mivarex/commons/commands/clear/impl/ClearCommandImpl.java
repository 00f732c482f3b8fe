/*
 * Clear command that runs under the name "clear". Its constructor switches the arguments to XML
 * results, and its fluent setters forward the stream, rule and double-at flag into those arguments
 * and return this.
 */
package com.mivarex.commons.commands.clear.impl;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.clear.ClearCommand;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.ProcessExecutor;

public class ClearCommandImpl extends AbstractCommand<ClearCommandArguments, ErrorConsumer.SilentErrorConsumer> implements ClearCommand {
    public ClearCommandImpl(ProcessExecutor executor, ClearCommandArguments args) {
        super(executor, args, "clear");
        // This is set in the constructor, so XML results are requested before any setter runs.
        getArgs().setResultAsXml(true);
    }

    public ClearCommand setStream(String stream) {
        getArgs().setStream(stream);
        return this;
    }

    public ClearCommand setExistingRuleToBeCleared(String existingRuleToBeCleared) {
        getArgs().setExistingRuleToBeCleared(existingRuleToBeCleared);
        return this;
    }

    public void setProgressObserver(CommandProgressObserver progressObserver) {
        // Progress is not reported for this command.
    }

    /**
     * Unlike the other setters, this returns the base Command type, so chained calls after it lose
     * the ClearCommand methods.
     */
    public Command<ErrorConsumer.SilentErrorConsumer> setDoubleAt(boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }
}
