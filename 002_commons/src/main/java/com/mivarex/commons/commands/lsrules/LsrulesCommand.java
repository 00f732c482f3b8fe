package com.mivarex.commons.commands.lsrules;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ProgressObservable;

/**
 * This interface describe the <code>lsrules</code> functionality API. Output of the command can be processed in stream
 * manner. That is why interface contains Observable interface declaration.
 */
public interface LsrulesCommand extends Command<LsrulesResultConsumer>, ProgressObservable {
    /**
     * A null or empty stream leaves the "-s" option out.
     */
    LsrulesCommand setStream(String stream);
    /**
     * True adds the "-d" option.
     */
    LsrulesCommand setDisplayRulesForStreamOrWsOnly(boolean displayRulesForStreamOrWsOnly);
}
