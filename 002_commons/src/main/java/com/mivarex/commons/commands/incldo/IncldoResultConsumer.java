package com.mivarex.commons.commands.incldo;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;

/**
 * A consumer for results from the incldo command.
 */
public interface IncldoResultConsumer extends ErrorConsumer{

    /**
     * This just works with String for now
     * @param stream the file location that was modified
     */
	public void consumeElement(Object stream);
    
    /**
     * This just works with String for now
     * @param fileLocation the file location that was modified
     */
    public void consumeLocation(String fileLocation);

	/**
	 * Overloads consumeElement(Object). An argument statically typed ElementSyncInfo selects this
	 * method, and any other static type selects the Object form.
	 */
	public void consumeElement(ElementSyncInfo stream);
	
	/**
	 *  Task id of added to task [numbers] - [id]
	 * @param taskID the task id
	 */
	public void consumeTaskId(String taskID);

	
}
