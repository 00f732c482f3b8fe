package com.mivarex.commons.commands.name;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.NameElement;

/**
 * Callback for the name command, receiving NameElement results in addition to errors.
 */
public interface NameResultConsumer extends ErrorConsumer {

    void consumeNameElement(NameElement nameElement);
}
