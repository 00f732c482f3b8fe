/*
 * Supplies the positional source and destination paths to the BasicCommandArguments base and
 * raises CommandError when either one is unset.
 */
package com.mivarex.commons.commands.move.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.BasicCommandArguments;

import java.util.ArrayList;
import java.util.List;

public final class MoveCommandArguments extends BasicCommandArguments {

    private String _sourceElementDirectoryPath;
    private String _destinationElementDirectorypath;

    public void setSourceElementDirectoryPath(String sourceElementDirectoryPath) {
        _sourceElementDirectoryPath = sourceElementDirectoryPath;
    }

    public void setDestinationElementDirectorypath(
            String destinationElementDirectorypath) {
        _destinationElementDirectorypath = destinationElementDirectorypath;
    }

    @Override
    protected List<String> getCommandlineParams() {
        // The source is checked first, so with neither path set the error names the source; a
        // successful result is always source then destination, for example [a/dir, b/dir].
        List<String> res = new ArrayList<String>();
        if (null != _sourceElementDirectoryPath) {
            res.add(_sourceElementDirectoryPath);

            if (null != _destinationElementDirectorypath) {
                res.add(_destinationElementDirectorypath);
                return res;
            }

            // Reached only when the source is set but the destination is null.
            throw new CommandError(
                    "Destination argument is not specified for 'mivarex move'");
        }

        throw new CommandError(
                "Source argument is not specified for 'mivarex move'");
    }
}
