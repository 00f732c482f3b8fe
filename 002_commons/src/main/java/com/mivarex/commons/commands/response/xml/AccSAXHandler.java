package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.processing.LogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns progress, checkpoint, element and message tags into objects and hands each to the
 * processor as it arrives. Every event first checks for interruption, so a cancelled thread stops
 * the parse. Tag names compare ignoring case.
 */
public class AccSAXHandler extends DefaultHandler {

    /**
     * This element is the root element for every answer from server.
     */
    public static final String AC_RESPONSE_ELEMENT_NAME = "acResponse";

    /**
     * This element contain progress message from server.
     */
    public static final String PROGRESS_ELEMENT_NAME = "progress";

    /**
     * Attribute "phase" for element "progress".
     */
    public static final String PHASE_ELEMENT_NAME = "phase";

    /**
     * Attribute "number" for element "progress".
     */
    public static final String NUMBER_ELEMENT_NAME = "number";

    /**
     * Attribute "increment" for element "progress".
     */
    public static final String INCREMENT_ELEMENT_NAME = "increment";

    /**
     * Element name for checkpoint (between progress information).
     */
    public static final String CHECKPOINT_ELEMENT_NAME = "checkpoint";

    /**
     * Element "element".
     */
    public static final String ELEMENT_NAME = "element";

    /**
     * Element attribute "location" inside "element" element.
     */
    public static final String LOCATION_VALUE = "location";

    /**
     * Element "message".
     */
    public static final String MESSAGE_ELEMENT_NAME = "message";

    /**
     * Indicate if this is the error message.
     */
    public static final String ERROR_STRING_VALUE = "error";

    /**
     * True value in *.xml.
     */
    public static final String TRUE_STRING_VALUE = "true";

    /**
     * Element attribute task ID.
     */
    public static final String TASK_ID_VALUE = "TaskId";

    /**
     * Element attribute dir.
     */
    public static final String DIR_VALUE = "dir";

    /**
     * Element attribute id.
     */
    public static final String ID_VALUE = "id";

    /**
     * Element attribute element type.
     */
    public static final String ELEMENT_TYPE_VALUE = "elemType";

    /**
     * Element attribute modTime.
     */
    public static final String MOD_TIME_VALUE = "modTime";

    /**
     * Element attribute hierType.
     */
    public static final String HIER_TYPE_VALUE = "hierType";

    /**
     * Element attribute Virtual.
     */
    public static final String VIRTUAL_VALUE = "Virtual";

    /**
     * Element attribute namedVersion.
     */
    public static final String NAMED_VERSION_VALUE = "namedVersion";

    /**
     * Element attribute Real.
     */
    public static final String REAL_VALUE = "Real";

    /**
     * Element attribute status.
     */
    public static final String STATUS_VALUE = "status";

    /**
     * Element attribute size.
     */
    public static final String SIZE_VALUE = "size";

    /**
     * Element attribute overlapStream.
     */
    public static final String OVERLAP_STREAM_VALUE = "overlapStream";

    /**
     * Element attribute targetLocation.
     */
    public static final String TARGET_LOCATION_VALUE = "targetLocation";

    /**
     * Element attribute parentEid.
     */
    public static final String PARENT_ELEM_VALUE = "parentEid";

    /**
     * Current working thread.
     */
    protected Thread currentThread = null;

    /**
     * Current processor which handle updated progress information.
     */
    protected LogProcessor processor = null;

    /**
     * Current callback which was called for updated information about progress.
     */
    protected LogProcessorCallback callback = null;

    /**
     * Current active progress.
     */
    private Progress currentProgress = null;

    /**
     * Current active message.
     */
    private Message currentMessage = null;

    /**
     * Current message
     */
    protected StringBuffer message = new StringBuffer();

    /**
     * Indicate if this message is error.
     */
    private boolean isErrorMessage = false;

    /**
     * Indicate if running task is finished.
     */
    private boolean isFinished = false;

    /**
     * Leaves thread, processor and callback null. They must be set through the setters before
     * parsing, since every event dereferences currentThread.
     */
    public AccSAXHandler() {
    }

    public AccSAXHandler(Thread currentThread, LogProcessor processor, LogProcessorCallback callback) {
        this.currentThread = currentThread;
        this.processor = processor;
        this.callback = callback;
    }

    /**
     * Notify parser started parsing document.
     */
    public void startDocument() throws SAXException {
        checkInterrupt();
    }

    /**
     * Notify a handler has find the start of an element.
     *
     * @param name       tag without namespace part (for <ns:test/> the name will be "test").
     * @param attributes attributes of tag.
     */
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        checkInterrupt();
        if (name.equalsIgnoreCase(AC_RESPONSE_ELEMENT_NAME)) {
            // The task id is reported as a raw string as soon as the root opens, before any child.
            if ((attributes != null) && (attributes.getValue(TASK_ID_VALUE) != null)) {
                callback.taskIdReceived(attributes.getValue(TASK_ID_VALUE));
            }
            return;
        }
        if (name.equalsIgnoreCase(PROGRESS_ELEMENT_NAME)) {
            String progressPhaseTitle = attributes.getValue(PHASE_ELEMENT_NAME);
            // A matching phase updates the current Progress in place; a different phase starts a
            // new one. The end of each progress tag clears currentProgress, so reuse only happens
            // when a progress tag opens before the previous one closes.
            if ((currentProgress == null) || (!currentProgress.getPhaseTitle().equals(progressPhaseTitle))) {
                currentProgress = new Progress();
                currentProgress.setPhaseTitle(progressPhaseTitle);
            }
            // number and increment are optional; when absent, the earlier value is kept.
            // Non-numeric text throws NumberFormatException.
            if (attributes.getValue(NUMBER_ELEMENT_NAME) != null) {
                currentProgress.setNumber(Long.parseLong(attributes.getValue(NUMBER_ELEMENT_NAME)));
            }
            if (attributes.getValue(INCREMENT_ELEMENT_NAME) != null) {
                currentProgress.setIncrement(Long.parseLong(attributes.getValue(INCREMENT_ELEMENT_NAME)));
            }
            return;
        }
        if (name.equalsIgnoreCase(CHECKPOINT_ELEMENT_NAME)) {
            Checkpoint checkpoint = new Checkpoint();
            // A checkpoint outside any progress is still reported, with a null progress.
            if (currentProgress != null) {
                currentProgress.getCheckpoints().add(checkpoint);
            }
            processor.notifyCheckpointReceived(currentProgress, checkpoint, callback);
            return;
        }
        if (name.equalsIgnoreCase(ELEMENT_NAME)) {
            ElementSyncInfo element = new ElementSyncInfo();
            element.setLocation(attributes.getValue(LOCATION_VALUE));
            if (attributes.getValue(DIR_VALUE) != null) {
                String value = attributes.getValue(DIR_VALUE);
                element.setDir(value.equalsIgnoreCase("yes") ? true : false);
            }
            if (attributes.getValue(ID_VALUE) != null) {
                element.setId(Long.parseLong(attributes.getValue(ID_VALUE)));
            }
            if (attributes.getValue(ELEMENT_TYPE_VALUE) != null) {
                element.setElementType(ElementType.parseFromMivarexName(attributes.getValue(ELEMENT_TYPE_VALUE)));
            }
            if (attributes.getValue(MOD_TIME_VALUE) != null) {
                // modTime is in seconds and Date takes milliseconds, e.g. 1300000000 s becomes
                // 1300000000000 ms. The multiplication is done in long.
                element.setModTime(new Date(Long.parseLong(attributes.getValue(MOD_TIME_VALUE)) * 1000));
            }
            if (attributes.getValue(HIER_TYPE_VALUE) != null) {
                element.setHierType(LockType.parseFromMivarexName(attributes.getValue(HIER_TYPE_VALUE)));
            }
            if (attributes.getValue(VIRTUAL_VALUE) != null) {
                element.setVirtualVersion(new Version(attributes.getValue(VIRTUAL_VALUE)));
            }
            if (attributes.getValue(NAMED_VERSION_VALUE) != null) {
                element.setNamedVersion(new Version(attributes.getValue(NAMED_VERSION_VALUE)));
            }
            if (attributes.getValue(REAL_VALUE) != null) {
                element.setRealVersion(new Version(attributes.getValue(REAL_VALUE)));
            }
            if (attributes.getValue(STATUS_VALUE) != null) {
                String statuses = attributes.getValue(STATUS_VALUE);
                // For example, "(modified)(kept)" splits on "(" into "modified)" and "kept)", and
                // each token loses its last character. StringTokenizer skips empty tokens.
                StringTokenizer st = new StringTokenizer(statuses, "(");
                List<ElementStatus> elementStatuses = new ArrayList<ElementStatus>();
                while (st.hasMoreElements()) {
                    String r = (String) st.nextElement();
                    ElementStatus status = ElementStatus.parseFromStatusName(r.substring(0, r.length() - 1));
                    elementStatuses.add(status);
                }
                element.setStatuses(elementStatuses);
            }
            if (attributes.getValue(SIZE_VALUE) != null) {
                element.setSize(Long.parseLong(attributes.getValue(SIZE_VALUE)));
            }
            if (attributes.getValue(OVERLAP_STREAM_VALUE) != null) {
                element.setOverlapStreamName(attributes.getValue(OVERLAP_STREAM_VALUE));
            }
            if (attributes.getValue(TARGET_LOCATION_VALUE) != null) {
                element.setTargetLocation(attributes.getValue(TARGET_LOCATION_VALUE));
            }
            if (attributes.getValue(PARENT_ELEM_VALUE) != null) {
                element.setParentEid(Long.parseLong(attributes.getValue(PARENT_ELEM_VALUE)));
            }
            // Each element is reported at its start tag. Nothing is kept, so its end tag is
            // ignored.
            processor.notifyCallback(callback, element);
            return;
        }
        if (name.equalsIgnoreCase(MESSAGE_ELEMENT_NAME)) {
            currentMessage = new Message();
            // The error flag is true only when the error attribute equals "true" in any case; when
            // absent, it is false.
            isErrorMessage = attributes.getValue(ERROR_STRING_VALUE) == null ? false
                    : attributes.getValue(ERROR_STRING_VALUE).equalsIgnoreCase(TRUE_STRING_VALUE);
            currentMessage.setError(isErrorMessage);
        }
    }

    /**
     * @param name tag without namespace part (for <ns:test/> the name will be "test").
     */
    public void endElement(String uri, String localName, String name) throws SAXException {
        checkInterrupt();
        if (name.equalsIgnoreCase(PROGRESS_ELEMENT_NAME)) {
            processor.notifyCallback(callback, currentProgress);
            currentProgress = null;
        } else if (name.equalsIgnoreCase(MESSAGE_ELEMENT_NAME)) {
            // The flag is written again from the field, which holds the value from this message's
            // start tag unless another message opened in between.
            currentMessage.setError(isErrorMessage);
            currentMessage.setValue(message.toString());
            processor.notifyCallback(callback, currentMessage);
            // The buffer is reset only after a message, which is the only place characters() fills
            // it.
            message = new StringBuffer();
            currentMessage = null;
        }
    }

    /**
     * Receive notification of character data inside an element.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        checkInterrupt();
        // Text outside a message is dropped.
        if (currentMessage != null) {
            message.append(new String(ch, start, length));
        }
    }

    /**
     * Check if current thread was interrupted.
     *
     * @throws SAXException
     */
    public void checkInterrupt() throws SAXException {
        // isInterrupted does not clear the thread's flag, so every later event throws too until
        // the parse unwinds.
        if (currentThread.isInterrupted() && !isFinished) {
            throw new SAXException("Parser interrupted");
        }
    }

    public void setCurrentThread(Thread currentThread) {
        this.currentThread = currentThread;
    }

    public void setProcessor(LogProcessor processor) {
        this.processor = processor;
    }

    public void setCallback(LogProcessorCallback callback) {
        this.callback = callback;
    }
}
