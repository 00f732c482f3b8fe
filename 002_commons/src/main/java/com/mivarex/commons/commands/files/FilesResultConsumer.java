/*
 * Receives each parsed element sync record from a files command, and errors through ErrorConsumer.
 */
package com.mivarex.commons.commands.files;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

public interface FilesResultConsumer extends ErrorConsumer {

   public void consumeElement(ElementSyncInfo element);

}
