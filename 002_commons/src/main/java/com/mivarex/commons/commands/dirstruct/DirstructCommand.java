/*
 * Fluent dirstruct command options, each setter returning the command for chaining. Results arrive
 * at a DirstructCommandResultConsumer.
 */
package com.mivarex.commons.commands.dirstruct;

import com.mivarex.commons.commands.Command;

/**
 * <br><br><b>Dirstruct Command Interface</b><br><br>
 */
public interface DirstructCommand extends Command<DirstructCommandResultConsumer> {
    DirstructCommand setStream(String stream);

    DirstructCommand setElement(String element);

    DirstructCommand setExcludeElement(boolean excludeElement);

    DirstructCommand setWsDir(String wsDir);
}
