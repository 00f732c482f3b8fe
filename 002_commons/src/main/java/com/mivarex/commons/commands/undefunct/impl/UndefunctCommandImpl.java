/*
 * Undefunct command whose fluent setters write straight into its own UndefunctCommandArguments,
 * which it passes to the base class with the name undefunct; each setter returns this for
 * chaining.
 */
package com.mivarex.commons.commands.undefunct.impl;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.undefunct.UndefunctCommand;

public class UndefunctCommandImpl extends AbstractCommand<UndefunctCommandArguments, ErrorConsumer> implements UndefunctCommand {


    public UndefunctCommandImpl(ProcessExecutor processExecutor) {
        super(processExecutor, new UndefunctCommandArguments(), "undefunct");
    }

    public UndefunctCommand setDoubleAt(boolean doubleAt) {
        getArgs().setDoubleAt(doubleAt);
        return this;
    }

    public UndefunctCommand forElements(String... elements) {
        getArgs().setElements(elements);
        return this;
    }

    public UndefunctCommand setComment(String comment) {
        getArgs().setComment(comment);
        return this;
    }

    /**
     * An element id set here takes over when the parameters are built: the arguments then emit -e
     * and clear any elements given through forElements.
     */
    public UndefunctCommand setElementId(Long elementId) {
        getArgs().setElementId(elementId);
        return this;
    }


}
