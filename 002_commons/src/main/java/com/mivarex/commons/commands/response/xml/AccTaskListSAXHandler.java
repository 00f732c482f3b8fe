package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a task listing in which each task tag holds the text children task_id, status, starttime
 * and seconds_on_server, plus any number of progress_counter tags. Text is collected in the
 * inherited message buffer and copied into the current TaskElement when the matching end tag
 * arrives; the buffer is reset after every end tag. The callback gets each progress counter as
 * soon as its tag opens, and the finished TaskElement when its task tag closes. The base progress,
 * element and message handling is never reached.
 */
public class AccTaskListSAXHandler extends AccSAXHandler {

    public static final String TASK_ELEMENT_NAME = "task";

    public static final String TASK_ID_ELEMENT_NAME = "task_id";

    public static final String STATUS_ELEMENT_NAME = "status";

    public static final String STARTTIME_ELEMENT_NAME = "starttime";

    public static final String SECONDS_ON_SERVER_ELEMENT_NAME = "seconds_on_server";

    public static final String PROGRESS_COUNTER_ELEMENT_NAME = "progress_counter";

    public static final String COUNTER_ELEMENT_NAME = "counter";

    public static final String COUNT_ELEMENT_NAME = "count";

    public static final String MAX_COUNT_ELEMENT_NAME = "max_count";

    /**
     * Non-null only between a task start tag and its end tag. The child handlers dereference it,
     * so those tags must sit inside a task.
     */
    private TaskElement taskElement = null;

    public AccTaskListSAXHandler() {
    }

    public AccTaskListSAXHandler(Thread currentThread, LogProcessor processor, LogProcessorCallback callback) {
        super(currentThread, processor, callback);
    }

    /**
     * Notify a handler has find the start of an element.
     *
     * @param name       tag without namespace part (for <ns:test/> the name will be "test").
     * @param attributes attributes of tag.
     */
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        checkInterrupt();
        if (name.equalsIgnoreCase(TASK_ELEMENT_NAME)) {
            taskElement = new TaskElement();
            return;
        }
        // These text-only children need no work at the start tag; their values are taken at the
        // end tag.
        if (name.equalsIgnoreCase(TASK_ID_ELEMENT_NAME)) {
            return;
        }
        if (name.equalsIgnoreCase(STATUS_ELEMENT_NAME)) {
            return;
        }
        if (name.equalsIgnoreCase(STARTTIME_ELEMENT_NAME)) {
            return;
        }
        if (name.equalsIgnoreCase(SECONDS_ON_SERVER_ELEMENT_NAME)) {
            return;

        }
        if (name.equalsIgnoreCase(PROGRESS_COUNTER_ELEMENT_NAME)) {
            ProgressCounterElement p = new ProgressCounterElement();
            // A missing attribute counts as 0, while a present but non-numeric one makes
            // Integer.valueOf throw NumberFormatException. For example, counter="3" with no count
            // attribute gives counter 3 and count 0.
            p.setCounter(attributes.getValue(COUNTER_ELEMENT_NAME) == null
                    ? 0
                    : Integer.valueOf(attributes.getValue(COUNTER_ELEMENT_NAME)));
            p.setCount(attributes.getValue(COUNT_ELEMENT_NAME) == null
                    ? 0
                    : Integer.valueOf(attributes.getValue(COUNT_ELEMENT_NAME)));
            p.setMaxCount(attributes.getValue(MAX_COUNT_ELEMENT_NAME) == null
                    ? 0
                    : Integer.valueOf(attributes.getValue(MAX_COUNT_ELEMENT_NAME)));
            // The counter is reported before it is added to the task, so the callback sees it
            // while the task is still incomplete.
            callback.taskProgress(p);
            taskElement.getProgressCounters().add(p);
            return;

        }
    }

    /**
     * @param name tag without namespace part (for <ns:test/> the name will be "test").
     */
    public void endElement(String uri, String localName, String name) throws SAXException {
        checkInterrupt();
        if (name.equalsIgnoreCase(TASK_ELEMENT_NAME)) {
            callback.taskProgress(taskElement);
            taskElement = null;
            // Resetting here means text inside the next task does not start with leftovers from
            // this one.
            message = new StringBuffer();
            return;
        }
        if (name.equalsIgnoreCase(TASK_ID_ELEMENT_NAME)) {
            // The stored value is all text appended since the previous end tag, untrimmed, so any
            // whitespace before the opening tag is included.
            taskElement.setTaskId(message.toString());
            message = new StringBuffer();
            return;
        }
        if (name.equalsIgnoreCase(STATUS_ELEMENT_NAME)) {
            taskElement.setStatus(message.toString());
            message = new StringBuffer();
            return;
        }
        if (name.equalsIgnoreCase(STARTTIME_ELEMENT_NAME)) {
            taskElement.setStarttime(message.toString());
            message = new StringBuffer();
            return;
        }
        if (name.equalsIgnoreCase(SECONDS_ON_SERVER_ELEMENT_NAME)) {
            taskElement.setSecondsOnServer(message.toString());
            message = new StringBuffer();
            return;
        }
        // Any other end tag, such as progress_counter, simply discards the collected text.
        message = new StringBuffer();
    }

    /**
     * Receive notification of character data inside an element.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Unlike the base class, text is appended regardless of context and without an interrupt
        // check, so whitespace between tags also lands in the buffer.
        message.append(new String(ch, start, length));
    }
}
