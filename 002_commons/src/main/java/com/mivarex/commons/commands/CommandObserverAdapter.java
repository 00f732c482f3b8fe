package com.mivarex.commons.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Simple adaptor for the CommandObserver interface. Writes all CommandObserver actions to debug logs.
 */
public class CommandObserverAdapter extends ErrorConsumerAdapter implements CommandObserver {

    private Logger _logger = LoggerFactory.getLogger(getClass());
    /**
     * Set only by the CommandObserver constructor. With the other constructors it stays null, and
     * invoked and finished then only log.
     */
    private CommandObserver _delegate;

    /** Constructor that writes all CommandObserver actions to debug logs
     */
    public CommandObserverAdapter() {
        super();
    }

    /** Constructor that passes MivaRex error elements to the provided error consumer
     * @param delegate the instance of an error consumer to use
     */
    public CommandObserverAdapter(ErrorConsumer delegate) {
        super(delegate);
    }

    /** Constructor that passes MivaRex error elements and command events to the provided command observer
     * @param delegate the instance of a command observer to use
     */
    public CommandObserverAdapter(CommandObserver delegate) {
        // The overload is chosen by static type. A CommandObserver held in an ErrorConsumer
        // variable goes to the other constructor and receives no invoked or finished events.
        super(delegate);
        _delegate = delegate;
    }

    /**
     * @see com.mivarex.commons.commands.CommandObserver#invoked(com.mivarex.commons.commands.Session)
     */
    public void invoked(Session session){
        _logger.debug("Command invoked");

        // Null when built by either constructor that takes no CommandObserver.
        if (null != _delegate) {
            _delegate.invoked(session);
        }
    }

    /**
     * @see com.mivarex.commons.commands.CommandObserver#finished(int)
     */
    public void finished(int exitCode){
        _logger.debug("Command finished with exist code: " + exitCode );

        if (null != _delegate) {
            _delegate.finished(exitCode);
        }
    }
}
