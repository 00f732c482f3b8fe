package com.mivarex.commons.commands.status;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This status command result consumer allows the propagation of status command
 * responses and errors. It also provides an extra logging layer over the delegate
 * result consumer.
 */
public abstract class StatusCommandResultConsumerAdapter extends ErrorConsumerAdapter implements StatusCommandResultConsumer {
    /**
     * Responsible for logging what this result consumer is processing.
     */
    private Logger _logger = LoggerFactory.getLogger(getClass());
    /**
     * Delegate
     */
    private StatusCommandResultConsumer _statusCommandResultConsumer;

    /**
     * Empty constructor
     */
    protected StatusCommandResultConsumerAdapter() {
        // Intentionally Empty
    }

    /**
     * Construct this adapter with an error consumer delegate.
     * @param errorConsumerDelegate the error consumer this adapter is delegating erros to.
     */
    protected StatusCommandResultConsumerAdapter( ErrorConsumer errorConsumerDelegate ) {
        // With this constructor, errors are delegated but statuses are not. Received elements are
        // only logged.
        super( errorConsumerDelegate );
    }

    /**
     * Construct this adapter with a status consumer delegate.
     * @param statusCommandResultConsumer The status command result consumer delegate
     */
    public StatusCommandResultConsumerAdapter(StatusCommandResultConsumer statusCommandResultConsumer) {
        // Statuses are forwarded to this delegate. It is also handed to the error adapter
        // superclass.
        super( statusCommandResultConsumer );
        this._statusCommandResultConsumer = statusCommandResultConsumer;
    }

     /**
     * A status on an element has been found and it is contained in the argument.
     *
     * @param element A status on an element has been found and it is contained in the argument.
     */
    @Override
    public void statusReceived(ElementSyncInfo element) {
        // Every element is logged at debug level, whether or not a delegate is set.
        _logger.debug("Received: "+element);
        // This is null unless the status delegate constructor was used. In that case the element
        // is only logged.
        if( null != _statusCommandResultConsumer ) {
            _statusCommandResultConsumer.statusReceived( element );
        }
    }
}
