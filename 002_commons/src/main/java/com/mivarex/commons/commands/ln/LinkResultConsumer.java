package com.mivarex.commons.commands.ln;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

/**
 * The text processor in LinkCommandImpl calls only consumeLocation, passing the whole output. It
 * calls no other callback here.
 */
public interface LinkResultConsumer extends ErrorConsumer {

    /**
     * Results of a symbolic link.
     * @param output
     */
    void consumeElement(Object output);

    /**
     * The full path to the link.
     * @param fileLocation
     */
    void consumeLocation(String fileLocation);

    /**
     * Results from the command compiled into a {@link com.mivarex.commons.commands.response.xml.ElementSyncInfo} bean.
     * @param output
     */
    void consumeElement(ElementSyncInfo output);

    /**
     * The transaction id of the command
     * @param taskId
     */
    void consumeTaskId(String taskId);
}
