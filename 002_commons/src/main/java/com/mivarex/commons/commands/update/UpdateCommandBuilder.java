/*
 * Lazily creates one shared builder under the class lock; each newCommand call yields a separate
 * update command, with XML output enabled, using the builder's process executor.
 */
package com.mivarex.commons.commands.update;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.update.impl.UpdateCommandImpl;

public class UpdateCommandBuilder extends AbstractBuilder {

    private static UpdateCommandBuilder _instance;

    public static synchronized UpdateCommandBuilder getInstance() {
        if(null == _instance){
            _instance = new UpdateCommandBuilder();
        }
        return _instance;
    }

    UpdateCommandBuilder() {}

    public UpdateCommand newCommand() {
        return new UpdateCommandImpl(getProcessExecutor());
    }

}
