/*
 * Marker combining the issue callbacks with ErrorConsumer; it adds no methods.
 */
package com.mivarex.commons.commands.xml;

import com.mivarex.commons.commands.ErrorConsumer;

public interface XMLResultConsumer extends IssueXMLResultConsumer, ErrorConsumer {
}
