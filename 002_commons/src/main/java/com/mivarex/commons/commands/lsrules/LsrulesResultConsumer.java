package com.mivarex.commons.commands.lsrules;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.RuleElement;

import java.util.List;

/**
 * <code>LsrulesResultConsumer</code> processes results of the lsrules.
 */
public interface LsrulesResultConsumer extends ErrorConsumer {
    /**
     * This method is called with the parsed elements of the <code>lsrules</code> command result set
     *
     * @param ruleElements is a list of rules entity to be processed
     */
    void consumeElement(List<RuleElement> ruleElements);
}
