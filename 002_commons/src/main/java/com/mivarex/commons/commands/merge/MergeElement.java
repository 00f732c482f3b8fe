/*
 * Describes one side of a merge as a JAXB-bindable value: an element's id, location, version and
 * parent id. MergeCommandArguments places two of these in MergeConfigFileBean. There id, location
 * and parentId marshal as XML attributes, and version marshals as a nested child element.
 */
package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.response.xml.Version;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MergeElement")
public class MergeElement {
    private Long _id;
    private String _location;
    private Long _parentId;

    private Version _version;

    /**
     * JAXB needs this no-argument constructor to create instances; all fields stay null until they
     * are set.
     */
    public MergeElement() {
    }

    public MergeElement(Long id, String location, Version version, Long parentId) {
        _id = id;
        _location = location;
        _version = version;
        _parentId = parentId;
    }

    @XmlAttribute(name = "id")
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    @XmlAttribute(name = "location")
    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        _location = location;
    }

    @XmlAttribute(name = "parentId")
    public Long getParentId() {
        return _parentId;
    }

    public void setParentId(Long parentId) {
        _parentId = parentId;
    }

    public void setVersion(Version version) {
        _version = version;
    }

    @XmlElement(name = "version")
    public Version getVersion() {
        return _version;
    }
}
