/*
 * Holds the attributes of one stream as they appear on a stream XML tag. Access type NONE binds
 * only the eleven annotated fields, and each field is mapped to an attribute of the same name.
 * Stream numbers and times stay as raw strings and are never parsed. equals, hashCode and toString
 * cover ten of the fields but leave out time. Two streams that differ only in time are therefore
 * equal and hash alike.
 */
package com.mivarex.commons.commands.response.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "stream")
@XmlAccessorType(XmlAccessType.NONE)
public class Stream {

    /**
     * With no explicit name, the XML attribute is named after the field, so renaming a field
     * changes the document format.
     */
    @XmlAttribute
    private String name;

    @XmlAttribute
    private String basis;

    /**
     * Kept as text, like streamNumber, so no numeric check happens on read.
     */
    @XmlAttribute
    private String basisStreamNumber;

    @XmlAttribute
    private String depotName;

    @XmlAttribute
    private String streamNumber;

    /**
     * The attribute name is isDynamic, taken from the field. The accessors are isDynamic and
     * setDynamic.
     */
    @XmlAttribute
    private boolean isDynamic;

    @XmlAttribute
    private String type;

    /**
     * Bound to XML, but outside equals, hashCode and toString.
     */
    @XmlAttribute
    private String time;

    /**
     * Stored as given; no date parsing or time zone handling happens here.
     */
    @XmlAttribute
    private String startTime;

    @XmlAttribute
    private boolean hasDefaultGroup;

    /**
     * The explicit name matches the field name, so the result is the same attribute name the
     * default would give.
     */
    @XmlAttribute(name = "workflowProject")
    private boolean workflowProject;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBasis() {
        return basis;
    }

    public void setBasis(String basis) {
        this.basis = basis;
    }

    public String getBasisStreamNumber() {
        return basisStreamNumber;
    }

    public void setBasisStreamNumber(String basisStreamNumber) {
        this.basisStreamNumber = basisStreamNumber;
    }

    public String getDepotName() {
        return depotName;
    }

    public void setDepotName(String depotName) {
        this.depotName = depotName;
    }

    public String getStreamNumber() {
        return streamNumber;
    }

    public void setStreamNumber(String streamNumber) {
        this.streamNumber = streamNumber;
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public void setDynamic(boolean isDynamic) {
        this.isDynamic = isDynamic;
    }

    public boolean isWorkflowProject() {
        return workflowProject;
    }

    public void setWorkflowProject(boolean workflowProject) {
        this.workflowProject = workflowProject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * The getter name doubles the prefix because the field itself starts with has.
     */
    public boolean isHasDefaultGroup() {
        return hasDefaultGroup;
    }

    public void setHasDefaultGroup(boolean hasDefaultGroup) {
        this.hasDefaultGroup = hasDefaultGroup;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints workflowProject under the label isWorkflowProject and does not print time.
        return new ToStringBuilder(this).append("name", name).append("basis", basis)
                .append("basisStreamNumber", basisStreamNumber).append("depotName", depotName)
                .append("streamNumber", streamNumber).append("isDynamic", isDynamic)
                .append("isWorkflowProject", workflowProject).append("type", type).append("startTime", startTime)
                .append("hasDefaultGroup", hasDefaultGroup).toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Stream other = (Stream) o;
        // Compares the ten fields other than time. String fields compare null-safely, and the
        // three booleans compare by value.
        return new EqualsBuilder().append(name, other.name).append(basis, other.basis)
                .append(basisStreamNumber, other.basisStreamNumber).append(depotName, other.depotName)
                .append(streamNumber, other.streamNumber).append(isDynamic, other.isDynamic)
                .append(workflowProject, other.workflowProject).append(type, other.type)
                .append(startTime, other.startTime).append(hasDefaultGroup, other.hasDefaultGroup).isEquals();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, so leaving time out here keeps the hashing
        // consistent with equality.
        return new HashCodeBuilder().append(name).append(basis).append(basisStreamNumber).append(depotName)
                .append(streamNumber).append(isDynamic).append(workflowProject).append(type).append(startTime)
                .append(hasDefaultGroup).toHashCode();
    }

    /**
     * Changing time has no effect on equality or hashing, so it is safe to set on an object
     * already held in a hash set.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
