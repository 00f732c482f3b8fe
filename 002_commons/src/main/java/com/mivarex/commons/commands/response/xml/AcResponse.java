package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Models the AcResponse root returned for a command. It carries the Command, Directory and TaskId
 * attributes plus three repeated child lists: element, transaction and historyElement. Access type
 * NONE means only the annotated getters are bound, and JAXB fills each one through its matching
 * setter when reading.
 */
@XmlRootElement(name = "AcResponse")
@XmlAccessorType(XmlAccessType.NONE)
public class AcResponse implements Serializable {

    private static final long serialVersionUID = 0L;

    private String _command;

    private String _directory;

    /**
     * This is a primitive, so a response without a TaskId attribute leaves it at 0 rather than
     * null.
     */
    private long _taskId;

    /**
     * A HashSet, so element entries that are equal under ElementSyncInfo's equals collapse into
     * one, and iteration order need not follow document order.
     */
    private Set<ElementSyncInfo> _elements = new HashSet<ElementSyncInfo>();

    /**
     * Unlike the element set, these lists keep document order and duplicates.
     */
    private List<Transaction> _transactions = new ArrayList<Transaction>();

    private List<HistoryElement> _historyElements = new ArrayList<HistoryElement>();

    @XmlAttribute(name = "Command")
    public String getCommand() {
        return _command;
    }

    public void setCommand(String command) {
        _command = command;
    }

    @XmlAttribute(name = "Directory")
    public String getDirectory() {
        return _directory;
    }

    public void setDirectory(String directory) {
        _directory = directory;
    }

    @XmlAttribute(name = "TaskId")
    public long getTaskId() {
        return _taskId;
    }

    public void setTaskId(long taskId) {
        _taskId = taskId;
    }

    /**
     * Each set member is written as its own element tag directly under the root, with no wrapper.
     */
    @XmlElements(value = {@XmlElement(name = "element")})
    public Set<ElementSyncInfo> getElements() {
        return _elements;
    }

    public void setElements(Set<ElementSyncInfo> elements) {
        _elements = elements;
    }

    @XmlElements(value = {@XmlElement(name = "transaction")})
    public List<Transaction> getTransactions() {
        return _transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this._transactions = transactions;
    }

    @XmlElements(value = {@XmlElement(name = "historyElement")})
    public List<HistoryElement> getHistoryElements() {
        return _historyElements;
    }

    public void setHistoryElements(List<HistoryElement> historyElements) {
        _historyElements = historyElements;
    }

}
