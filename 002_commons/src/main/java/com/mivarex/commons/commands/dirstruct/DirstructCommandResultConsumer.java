/*
 * Receives dirstruct results one element at a time; error callbacks come from ErrorConsumer.
 */
package com.mivarex.commons.commands.dirstruct;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * <br><br><b>Dirstruct Command Result Consumer Interface</b><br><br>
 */
public interface DirstructCommandResultConsumer
        extends ErrorConsumer
{
    void elementReceived(DirstructElement element);

}
