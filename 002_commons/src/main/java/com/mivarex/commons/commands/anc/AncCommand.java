/*
 * Declares a chainable ancestor-query command; each setter returns the command, so ancestor type,
 * element, version, depot, version option and workspace directory can be chained.
 */
package com.mivarex.commons.commands.anc;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.response.xml.Version;

public interface AncCommand extends Command<AncCommandResultConsumer> {

	public AncCommand setAncType(AncType ancType);

	public AncCommand setElement(String element);
	
	public AncCommand setVersion(Version version);
	
	public AncCommand setDepot(String depot);

	AncCommand setVersionOption(String versionOption);

	AncCommand setWsDir(String wspaceDir);
}
