package com.mivarex.commons.commands.response.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * One task entry of a task list, filled by AccTaskListSAXHandler from the child texts of a task
 * tag. The values are kept as read, untrimmed.
 */
public class TaskElement {

    private String _taskId;

    private String _status;

    private String _starttime;

    private String _secondsOnServer;

    /**
     * Created with the object and never replaced, so the handler can add to it while parsing.
     */
    private final List<ProgressCounterElement> _progressCounters = new ArrayList<ProgressCounterElement>();

    public void setTaskId(String taskId) {
        _taskId = taskId;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public void setStarttime(String starttime) {
        _starttime = starttime;
    }

    public void setSecondsOnServer(String secondsOnServer) {
        _secondsOnServer = secondsOnServer;
    }

    /**
     * Returns the live list, in document order.
     */
    public List<ProgressCounterElement> getProgressCounters() {
        return _progressCounters;
    }
}
