/*
 * A diff between two explicitly chosen versions, set as the first-stream (-v) and second-stream
 * (-V) versions. Either may be left unset.
 */
package com.mivarex.commons.commands.diff.impl;

import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.Version;

public class DiffCommandForSpecificVersionsImpl
        extends AbstractDiffCommand
{
    public DiffCommandForSpecificVersionsImpl specifyFirstStreamVersion(final Version version) {
            // Emitted as -v followed by the version's value; null omits it.
            getArgs().setFirstStreamVersion(version);
            return this;
    }

    public DiffCommandForSpecificVersionsImpl specifySecondStreamVersion(final Version version) {
            // Emitted as -V followed by the version's value.
            getArgs().setSecondStreamVersion(version);
            return this;
    }

    public DiffCommandForSpecificVersionsImpl(final ProcessExecutor executor) {
            super(executor);
    }
}
