/*
 * Fluent cat command settings that choose the depot, the version, the element by name or ID, and
 * the stream that receives the file content; only errors reach the consumer.
 */
package com.mivarex.commons.commands.cat;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.Version;

import java.io.OutputStream;

public interface CatCommand extends Command<ErrorConsumer> {

	public CatCommand setOutputWriter(OutputStream writer);

	public CatCommand setDepot(String string);

	public CatCommand setVersion(Version version);

	public CatCommand setElement(String element);

	public CatCommand setElementID(Long eid);

}
