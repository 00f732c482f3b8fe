/*
 * Contract for handling one output value with a consumer; implementations may throw any exception.
 */
package com.mivarex.commons.commands.impl;

public interface GenericProcessor<O, C>
{
	public void process( O output, C consumer ) throws Exception;
}
