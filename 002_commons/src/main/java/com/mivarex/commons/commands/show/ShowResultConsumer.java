package com.mivarex.commons.commands.show;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;

/**
 * <p><code>ShowResultConsumer</code> defines an interface for consuming show command's output and error</p>
 * 
 * <p> Software Internal Use Only. API can be changed without support.</p>
 *
 */
public interface ShowResultConsumer extends ErrorConsumer{
	
	/**
	 * Consumes any show element that can't be consumed with specific method
	 * @param element
	 */
	void consume(ShowElement element);

	/**
	 * 
	 * Method is called by callback to consume the single workspace result
	 * @param element
	 */	
	void consume(WSShowElement element);
	
	/**
	 * Consume stream information
	 * @param stream informaition
	 */
	void consume(Stream stream);

	/**
	 * Consume depot information
	 * @param element depot informaition
	 */
	void consume(DepotElement element);
	
}
