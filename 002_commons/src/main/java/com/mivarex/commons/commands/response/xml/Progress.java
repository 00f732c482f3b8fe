/*
 * Carries one progress report bound to a progress XML tag: a phase title, an increment and a
 * number as attributes, plus repeated checkpoint and element children. The JAXB annotations sit on
 * the getters, so each getter and setter pair is one bound property. Both lists start empty, so
 * getters return a list and not null unless a setter is handed null.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "progress")
@XmlType
public class Progress implements Serializable {

    /** Serialization Constant. */
    private static final long serialVersionUID = 0;

    private String _phaseTitle;
    /**
     * Defaults of 1 and 0 stay in place when the matching attribute is absent from the XML.
     */
    private long _increment = 1;
    private long _number = 0;

    /**
     * The list starts at capacity zero, which costs little when a report carries no checkpoints.
     */
    private List<Checkpoint> _checkpoints = new ArrayList<Checkpoint>(0);

    /** Element sync information. */
    private List<ElementSyncInfo> _elements = new ArrayList<ElementSyncInfo>(0);

    @XmlAttribute(name = "phase")
    public String getPhaseTitle() {
        return _phaseTitle;
    }

    public void setPhaseTitle(String phaseTitle) {
        _phaseTitle = phaseTitle;
    }

    @XmlAttribute(name = "increment")
    public long getIncrement() {
        return _increment;
    }

    public void setIncrement(long increment) {
        _increment = increment;
    }

    @XmlAttribute(name = "number")
    public long getNumber() {
        return _number;
    }

    public void setNumber(long number) {
        _number = number;
    }

    /**
     * Each checkpoint child element becomes one entry, in document order.
     */
    @XmlElements(@XmlElement(name = "checkpoint"))
    public List<Checkpoint> getCheckpoints() {
        return _checkpoints;
    }

    public void setCheckpoints(List<Checkpoint> checkpoints) {
        _checkpoints = checkpoints;
    }

    /**
     * Each element child becomes one ElementSyncInfo entry, in document order.
     */
    @XmlElements(@XmlElement(name = "element"))
    public List<ElementSyncInfo> getElements() {
        return _elements;
    }

    public void setElements(List<ElementSyncInfo> elements) {
        _elements = elements;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The element list is not part of the text form, so a long list of entries does not flood
        // log output.
        return new ToStringBuilder(this).append("phase", _phaseTitle).append("increment", _increment)
                .append("number", _number).append("checkpoints", _checkpoints).toString();
    }
}
