/*
 * Receives include results: elements in two forms, location text and task ids, with errors
 * arriving through the inherited error callback.
 */
package com.mivarex.commons.commands.include;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

public interface IncludeResultConsumer extends ErrorConsumer {

    void consumeElement(Object output);

    void consumeLocation(String string);

    void consumeElement(ElementSyncInfo elementSyncInfo);

    void consumeTaskId(String taskId);

}
