/*
 * Callback target for hist results: receives each parsed transaction and history element, plus
 * errors through the inherited ErrorConsumer contract.
 */
package com.mivarex.commons.commands.hist;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.HistoryElement;
import com.mivarex.commons.commands.response.xml.Transaction;

public interface HistResultConsumer extends ErrorConsumer
{
    public void consumeTransaction( Transaction transaction );

    public void consumeHistoryElement( HistoryElement element );
}
