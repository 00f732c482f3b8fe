/*
 * Receives the defunct command's whole output as one string, plus errors.
 */
package com.mivarex.commons.commands.defunct;

import com.mivarex.commons.commands.ErrorConsumer;

public interface DefunctResultConsumer extends ErrorConsumer {

    public void consumeOutput(String output);

}
