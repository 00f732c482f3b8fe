package com.mivarex.commons.commands.eacl;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.ACLElement;

/**
 * Consumes output of 'mivarex eacl' command.
 * 
 */
public interface EaclResultConsumer extends ErrorConsumer {
    /**
     * Gives task id.
     * 
     * @param output
     *            task id
     */
    void taskId(String output);

    /**
     * Consumes parsed data.
     * 
     * @param element
     *            parsed element
     */
    void consumeElement(ACLElement element);

}
