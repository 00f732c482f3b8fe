/*
 * Declares a chainable add command; each setter returns the command, so comment, progress, element
 * list, external elements, type filter and recursion can be set in one expression.
 */
package com.mivarex.commons.commands.add;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.response.xml.ElementType;

public interface AddCommand extends Command<AddResultConsumer> {

	public AddCommand setComment(String string);
	
	public AddCommand showProgress();
	
	public AddCommand setElementsToAdd(String[] elements);
	
	public AddCommand addAllExternalElements();
	
	/**
	 * In the implementation, each call replaces the previous type filter rather than adding to it.
	 */
	public AddCommand limitToElementTypes(ElementType... elementTypes);
	
	public AddCommand recursively();
	
}
