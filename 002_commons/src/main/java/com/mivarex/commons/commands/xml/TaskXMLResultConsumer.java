/*
 * Callback for task progress elements and progress counter elements from an XML run, plus error
 * handling from ErrorConsumer.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.ProgressCounterElement;
import com.mivarex.commons.commands.response.xml.TaskElement;

public interface TaskXMLResultConsumer extends ErrorConsumer {

	void consumeTaskProgress(TaskElement tr);
	void consumeTaskProgressCounter(ProgressCounterElement progressCounter);

}
