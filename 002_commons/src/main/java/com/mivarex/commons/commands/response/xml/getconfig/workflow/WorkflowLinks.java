package com.mivarex.commons.commands.response.xml.getconfig.workflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access every instance field is bound, and propOrder must list each one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"project"})
@XmlRootElement(name = "workflowLinks")
public class WorkflowLinks
{

    // required=true does not force a value on unmarshalling, so the list may still be absent.
    @XmlElement(required = true)
    protected List<Project> project;

    /**
     * Gets the value of the project property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the project property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProject().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Project }
     */
    public List<Project> getProject() {
        // Created on first access, so callers never get null, and an added item goes straight into
        // the marshalled output.
        if (project == null) {
            project = new ArrayList<Project>();
        }
        return this.project;
    }

}
