/*
 * Declares five factory methods that each return a DiffCommand; DiffCommandBuilder has methods
 * with the same signatures that preset what is compared.
 */
package com.mivarex.commons.commands.diff;

import com.mivarex.commons.commands.response.xml.Version;

public interface DiffExecutor {
	DiffCommand diffWorkspaceWithVersion(Version version);
    DiffCommand diffAgainstPreviousVersion(Version version);
    DiffCommand diffBackedAndBasisElementsVersion();
    DiffCommand diffWorkspaceElementsAgainstBacked();
    DiffCommand diffTwoVersions(Version version1, Version version2);
}
