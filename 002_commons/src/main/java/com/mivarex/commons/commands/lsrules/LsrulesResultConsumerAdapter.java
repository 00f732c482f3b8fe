package com.mivarex.commons.commands.lsrules;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.response.xml.RuleElement;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an adapter to <code>LsrulesResultConsumer</code> which provides some basic functionality to
 * consume result in case when the user is not interested in the whole functionality of
 * <code>LsrulesResultConsumer</code>
 */
public abstract class LsrulesResultConsumerAdapter extends ErrorConsumerAdapter implements LsrulesResultConsumer {
    private static final Logger _sLogger = LoggerFactory.getLogger(LsrulesResultConsumerAdapter.class);

    /**
     * Only set by the constructor that takes a result consumer; otherwise it stays null.
     */
    private LsrulesResultConsumer _lsrulesResultConsumer;

    public LsrulesResultConsumerAdapter() {
    }

    public LsrulesResultConsumerAdapter(ErrorConsumer delegate) {
        super(delegate);
    }

    public LsrulesResultConsumerAdapter(LsrulesResultConsumer resultConsumer) {
        this._lsrulesResultConsumer = resultConsumer;
    }

    /**
     * Elements are always logged. They are forwarded only when a result consumer was given at
     * construction.
     */
    public void consumeElement(List<RuleElement> listOfRules) {
        _sLogger.debug("List of rule Elements received: " + listOfRules);
        if (null != _lsrulesResultConsumer) {
            _lsrulesResultConsumer.consumeElement(listOfRules);
        }
    }

    /**
     * Both error overloads log at debug level and forward to the result consumer if one was given,
     * otherwise to the base adapter.
     */
    public void consumeError(String errorMessage) {
        _sLogger.debug(errorMessage);
        if (null != _lsrulesResultConsumer) {
            _lsrulesResultConsumer.consumeError(errorMessage);
        } else {
            super.consumeError(errorMessage);
        }
    }

    public void consumeError(Exception e) {
        _sLogger.debug(e.getLocalizedMessage());
        if (null != _lsrulesResultConsumer) {
            _lsrulesResultConsumer.consumeError(e);
        } else {
            super.consumeError(e);
        }
    }
}
