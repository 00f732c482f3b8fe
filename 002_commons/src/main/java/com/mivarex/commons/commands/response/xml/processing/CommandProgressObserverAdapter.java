/*
 * Gives empty bodies for four CommandProgressObserver methods, so a subclass overrides only the
 * notifications it needs and ignores the rest.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;

public abstract class CommandProgressObserverAdapter implements CommandProgressObserver {

    @Override
    public void checkpointReceived(Checkpoint checkpoint, Progress progress) {}

    @Override
    public void incrementProgress(String message) {}

    @Override
    public void progressComplete(Progress progress) {}

    @Override
    public void received(Message msg) {}

}
