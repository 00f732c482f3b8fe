/*
 * Passes the parse events a log processor reports on to a CommandProgressObserver, so code written
 * against the observer can be driven by log processing. Each forwarding method first checks that
 * an observer is set and otherwise does nothing. Checkpoints, completion and messages are passed
 * through as they are. Transactions, ACL, ancestor, history and sync-info elements are each turned
 * into one incrementProgress call, with a null, a name or a location as the title. Task ids, task
 * progress, generic objects, dirstruct elements and progress counters are ignored.
 */
package com.mivarex.commons.commands.response.xml.processing;

import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.response.xml.ACLElement;
import com.mivarex.commons.commands.response.xml.AncElement;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.HistoryElement;
import com.mivarex.commons.commands.response.xml.Message;
import com.mivarex.commons.commands.response.xml.Progress;
import com.mivarex.commons.commands.response.xml.ProgressCounterElement;
import com.mivarex.commons.commands.response.xml.TaskElement;
import com.mivarex.commons.commands.response.xml.Transaction;

import java.util.ResourceBundle;

/**
 * An adapter class for LogProcessorCallback allowing for easy transitions from a CommandProgressObserver
 * to a LogProcessorCallback implementation.
 *
 * @see LogProcessorCallback
 * @see CommandProgressObserver
 */
public class LogProcessorCallbackAdapter implements LogProcessorCallback {

    /**
     * Receives every forwarded call; while it is null, every method of this adapter returns
     * without effect.
     */
    CommandProgressObserver _observer = null;
    /**
     * Stored only by the two-argument constructor; the default constructor leaves it null.
     */
    ResourceBundle _resourceBundle;

    /**
     * Create a default callback adapter.
     */
    public LogProcessorCallbackAdapter() {
        // An anonymous subclass of the observer adapter, so the null checks pass and calls reach
        // that adapter's own methods.
        this._observer = new CommandProgressObserverAdapter() {};
    }

    /**
     * Create an adapter to wrap the specified observer.
     */
    public LogProcessorCallbackAdapter(CommandProgressObserver progressObserver, ResourceBundle resourceBundle) {
        // May be null, in which case this adapter forwards nothing.
        this._observer = progressObserver;
        this._resourceBundle = resourceBundle;
    }
    
    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#taskIdReceived(java.lang.String)
     */
    public void taskIdReceived(String taskId) {
        
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#taskProgress(com.mivarex.commons.commands.response.xml.TaskElement)
     */
    public void taskProgress(TaskElement task) {
        
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#checkpointReceived(com.mivarex.commons.commands.response.xml.Checkpoint, com.mivarex.commons.commands.response.xml.Progress)
     */
    public void checkpointReceived(Checkpoint checkpoint, Progress progress) {
        // This null check comes before each forward in this class, so an adapter built with a null
        // observer is safe to call.
        if (null != _observer) {
            // The checkpoint and its progress are passed on unchanged.
            _observer.checkpointReceived(checkpoint, progress);
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#incrementProgress(java.lang.String)
     */
    public void incrementProgress(String resultElementTitle) {
        if (null != _observer) {
            // The title goes to the observer as received, including null.
            _observer.incrementProgress(resultElementTitle);
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#progressComplete(com.mivarex.commons.commands.response.xml.Progress)
     */
    public void progressComplete(Progress progress) {
        if (null != _observer) {
            // Signals to the observer that the progress described by this value has finished.
            _observer.progressComplete(progress);
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#received(com.mivarex.commons.commands.response.xml.Message)
     */
    @SuppressWarnings("deprecation")
    public void received(Message msg) {
        if (null != _observer) {
            // Marked to suppress deprecation warnings because of this call on the observer.
            _observer.received(msg);
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#received(com.mivarex.commons.commands.response.xml.Transaction)
     */
    public void received(Transaction transaction) {
        if (null != _observer) {
            // A transaction counts as one progress step with no title.
            _observer.incrementProgress(null);
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#received(com.mivarex.commons.commands.response.xml.ACLElement)
     */
    public void received(ACLElement transaction) {
        if (null != _observer) {
            // Each ACL element counts as one untitled progress step.
            _observer.incrementProgress(null);
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#received(com.mivarex.commons.commands.response.xml.AncElement)
     */
    public void received(AncElement element) {
        if (null != _observer) {
            // Each ancestor element counts as one untitled progress step.
            _observer.incrementProgress(null);
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#received(com.mivarex.commons.commands.response.xml.HistoryElement)
     */
    public void received(HistoryElement element) {
        if (null != _observer) {
            // Uses the element's name as the step title, so the element must not be null when an
            // observer is set.
            _observer.incrementProgress(element.getName());
        }
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#received(java.lang.Object)
     */
    public void received(Object element) {
        
    }

    /* (non-Javadoc)
     * @see com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback#received(com.mivarex.commons.commands.response.xml.ElementSyncInfo)
     */
    public void received(ElementSyncInfo element) {
        if (null != _observer) {
            // Uses the element's location as the step title; as above, a null element fails here
            // when an observer is set.
            _observer.incrementProgress(element.getLocation());
        }
    }

    /**
     * Dirstruct elements produce no progress step.
     */
    public void received(DirstructElement element) {

    }

    /**
     * Progress counters are not forwarded to the observer.
     */
    public void taskProgress(ProgressCounterElement progressCounter) {

    }
}
