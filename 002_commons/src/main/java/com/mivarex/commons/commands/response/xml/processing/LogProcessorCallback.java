/*
 * Receives the objects a LogProcessor produces, with one overload per result type, in addition to
 * the progress notifications of CommandProgressObserver. The overload is picked by the static
 * argument type, which is why processors cast before calling. received(Object) takes whatever
 * matches no narrower type.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.response.xml.ACLElement;
import com.mivarex.commons.commands.response.xml.AncElement;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.HistoryElement;
import com.mivarex.commons.commands.response.xml.ProgressCounterElement;
import com.mivarex.commons.commands.response.xml.TaskElement;
import com.mivarex.commons.commands.response.xml.Transaction;

public interface LogProcessorCallback extends CommandProgressObserver {

    /**
     * When delivered by LogProcessor.notifyCallback, the location has already had a leading "\"
     * added if it began with ".\".
     */
    void received(ElementSyncInfo bo);

    void received(Transaction bo);

    void received(ACLElement bo);

    void received(AncElement bo);

    void received(HistoryElement bo);
    
    void received(DirstructElement bo);

    void received(Object bo);

    void taskIdReceived(String taskId);

    void taskProgress(TaskElement task);

    void taskProgress(ProgressCounterElement progressCounter);
}
