package com.mivarex.commons.commands.incldo;

import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

/**
 * Simple {@link IncldoResultConsumer} implementation.   
 */
public class IncldoResultConsumerAdapter extends ErrorConsumerAdapter implements IncldoResultConsumer {
	/**
	 * Does nothing.
	 */
	public void consumeElement(Object stream){}

	/**
	 * Does nothing.
	 */
	public void consumeElement(ElementSyncInfo stream){}

    /**
     * Does nothing.
     */
    public void consumeLocation(String fileLocation){}
    
    /**
     * Does nothing.
     */
    public void consumeTaskId(String taskID){}

    /**
     * Passes the error on to the base adapter.
     */
    @Override
    public void consumeError(SessionException e){
        super.consumeError(e);
    }
}
