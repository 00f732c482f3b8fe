/*
 * MergeInfoImpl calls mergeForElementRequired once per element parsed from the XML output.
 */
package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

public interface MergeInfoResultConsumer extends ErrorConsumer {
    void mergeForElementRequired(ElementSyncInfo element);
}
