/*
 * A diff that compares one chosen version, passed as the first-stream version (-v). The comparison
 * can be switched to the basis version (-j) or the backing-stream version (-b). The version can be
 * null, in which case no -v is emitted.
 */
package com.mivarex.commons.commands.diff.impl;

import com.mivarex.commons.commands.diff.DiffCommandResultConsumer;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.response.xml.Version;

public class DiffCommandForBasePrevVersionImpl
        extends AbstractDiffCommand
{
    public DiffCommandForBasePrevVersionImpl(final ProcessExecutor executor, final DiffCommandResultConsumer consumer) {
        // Delegates with a null version, so no -v option is produced unless one is set later.
        this(null, executor);
    }

    public DiffCommandForBasePrevVersionImpl(final Version version, final ProcessExecutor executor) {
        super(executor);
        setParticularVersionToBeCompared(version);
    }

    public DiffCommandForBasePrevVersionImpl setParticularVersionToBeCompared(final Version version) {
        getArgs().setFirstStreamVersion(version);
        return this;
    }

    /**
     * Adds -j to the command line.
     */
    public DiffCommandForBasePrevVersionImpl diffAgainstBasisVersion() {
        getArgs().setDiffAgainstBasisVersion(true);
        return this;
    }


    /**
     * Same effect as setDiffVersionInBackingStream(true): adds -b.
     */
    public DiffCommandForBasePrevVersionImpl diffAgainstBackedVersion() {
        getArgs().setDiffVersionInBackingStream(true);
        return this;
    }
}
