/*
 * Chainable name command configured by element ID, version and depot; results arrive as
 * NameElement objects at a NameResultConsumer.
 */
package com.mivarex.commons.commands.name;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.response.xml.Version;

public interface NameCommand extends Command<NameResultConsumer> {

    NameCommand setElementID(Long elementId);

    NameCommand setVersion(Version version);

    NameCommand setDepot(String depot);
}
