package com.mivarex.commons.commands.hist;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.HistoryElement;
import com.mivarex.commons.commands.response.xml.Transaction;

/**
 * Empty default result callbacks; subclasses override only the ones they need.
 */
public class HistResultConsumerAdapter extends ErrorConsumerAdapter implements HistResultConsumer
{
    public HistResultConsumerAdapter()
    {
    }

    public HistResultConsumerAdapter( ErrorConsumer delegate )
    {
        super( delegate );
    }

    public void consumeTransaction( Transaction transaction )
    {
    }

    public void consumeHistoryElement( HistoryElement element )
    {
    }
    
    /**
     * SessionException errors are passed on to the inherited error handling unless a subclass
     * overrides this.
     */
    public void consumeError( SessionException e )
    {
        super.consumeError( e );
    }
}
