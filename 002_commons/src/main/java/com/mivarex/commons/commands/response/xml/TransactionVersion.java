/*
 * Holds one version record for a path as a JAXB bean rooted at a version element. Every value is
 * an XML attribute except the issue numbers, which are repeated issueNum child elements. The
 * mapping comes from the annotations on the public getters. Version-typed attributes pass through
 * VersionAdapter, the element type through ElementTypeAdapter and the directory flag through
 * YesNoValueAdapter. toString, equals and hashCode all walk the same twenty fields, so value
 * equality covers the whole record.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.adapter.ElementTypeAdapter;
import com.mivarex.commons.commands.response.xml.adapter.VersionAdapter;
import com.mivarex.commons.commands.response.xml.adapter.YesNoValueAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "version")
@XmlType
public class TransactionVersion implements Serializable {

    private static final long serialVersionUID = 0L;

    private String _path;
    private Long _eid;
    private Version _virtualVersion;
    private Version _realVersion;
    private Version _ancestor;
    private Version _ancestorNamedVersion;
    private Version _revertedFrom;
    private Version _revertedFromNamedVersion;
    private String _revertBasisStream;
    private String _revertBasisVer;
    private String _revertBasisNamedStream;
    private Version _virtualNamedVersion;
    private Version _realNamedVersion;
    private Version _mergedAgainst;
    private Version _mergedAgainstNamedVersion;
    private Version _patchedFromVersion;
    private Version _patchedFromNameVersion;
    private ElementType _elemType;
    private Boolean _dir;
    /**
     * Starts as an empty list rather than null, so a record with no issueNum children still hands
     * back a usable list. When the getter returns a non-null list, JAXB adds unmarshalled entries
     * to it, so two issueNum children leave two strings here.
     */
    private List<String> _issueNumVector = new ArrayList<String>();

    /**
     * Each string is written as its own issueNum element, in list order. The list itself is
     * returned, so a caller that changes it changes this record and its equality and hash.
     */
    @XmlElement(name = "issueNum")
    public List<String> getIssueNumVector() {
        return _issueNumVector;
    }

    /**
     * Replaces the list reference outright. Passing null makes getIssueNumVector return null until
     * another list is set.
     */
    public void setIssueNumVector(List<String> vector) {
        _issueNumVector = vector;
    }

    @XmlAttribute(name = "path")
    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    /**
     * A Long rather than a long, so an eid attribute that is absent stays null instead of becoming
     * zero.
     */
    @XmlAttribute(name = "eid")
    public Long getEid() {
        return _eid;
    }

    public void setEid(Long eid) {
        _eid = eid;
    }

    /**
     * Three spellings meet here: the XML name is patchedFromNamedVersion, the Java property is
     * patchedFromName and the field is _patchedFromNameVersion. Code that matches by name on
     * either side must use the right one.
     */
    @XmlAttribute(name = "patchedFromNamedVersion")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getPatchedFromName() {
        return _patchedFromNameVersion;
    }

    public void setPatchedFromName(Version patchedFromName) {
        _patchedFromNameVersion = patchedFromName;
    }

    /**
     * Attribute names mix snake_case, as here, with camelCase for the named-version twins. Each
     * name must match the incoming XML exactly, or the value stays null.
     */
    @XmlAttribute(name = "patched_from")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getPatchedFrom() {
        return _patchedFromVersion;
    }

    public void setPatchedFrom(Version patchedFrom) {
        _patchedFromVersion = patchedFrom;
    }

    @XmlAttribute(name = "virtual")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getVirtualVersion() {
        return _virtualVersion;
    }

    public void setVirtualVersion(Version virtualVersion) {
        _virtualVersion = virtualVersion;
    }

    @XmlAttribute(name = "real")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getRealVersion() {
        return _realVersion;
    }

    public void setRealVersion(Version realVersion) {
        _realVersion = realVersion;
    }

    @XmlAttribute(name = "virtualNamedVersion")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getVirtualNamedVersion() {
        return _virtualNamedVersion;
    }

    public void setVirtualNamedVersion(Version virtualNamedVersion) {
        _virtualNamedVersion = virtualNamedVersion;
    }

    @XmlAttribute(name = "realNamedVersion")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getRealNamedVersion() {
        return _realNamedVersion;
    }

    public void setRealNamedVersion(Version realNamedVersion) {
        _realNamedVersion = realNamedVersion;
    }

    /**
     * The elem_type text is turned into an ElementType by ElementTypeAdapter on the way in and
     * back into text on the way out.
     */
    @XmlAttribute(name = "elem_type")
    @XmlJavaTypeAdapter(ElementTypeAdapter.class)
    public ElementType getElemType() {
        return _elemType;
    }

    public void setElemType(ElementType elemType) {
        _elemType = elemType;
    }

    /**
     * Bound as the dir attribute through the getter named getDirectory. setDir is the public
     * setter for callers, and setDirectory below assigns the same field under the name that
     * matches this getter.
     */
    @XmlAttribute(name = "dir")
    @XmlJavaTypeAdapter(YesNoValueAdapter.class)
    public Boolean getDirectory() {
        return _dir;
    }

    public void setDir(Boolean dir) {
        _dir = dir;
    }

    private void setDirectory(Boolean dir) {
        _dir = dir;
    }

    @XmlAttribute(name = "merged_against")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getMergedAgainst() {
        return _mergedAgainst;
    }

    public void setMergedAgainst(Version mergedAgainst) {
        _mergedAgainst = mergedAgainst;
    }

    @XmlAttribute(name = "mergedAgainstNamedVersion")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getMergedAgainstNamedVersion() {
        return _mergedAgainstNamedVersion;
    }

    public void setMergedAgainstNamedVersion(Version mergedAgainstNamedVersion) {
        _mergedAgainstNamedVersion = mergedAgainstNamedVersion;
    }

    @XmlAttribute(name = "ancestor")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getAncestor() {
        return _ancestor;
    }

    public void setAncestor(Version ancestor) {
        _ancestor = ancestor;
    }

    @XmlAttribute(name = "ancestorNamedVersion")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getAncestorNamedVersion() {
        return _ancestorNamedVersion;
    }

    public void setAncestorNamedVersion(Version ancestorNamedVersion) {
        _ancestorNamedVersion = ancestorNamedVersion;
    }

    @XmlAttribute(name = "reverted_from")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getRevertedFrom() {
        return _revertedFrom;
    }

    public void setRevertedFrom(Version revertedFrom) {
        _revertedFrom = revertedFrom;
    }

    @XmlAttribute(name = "revertedFromNamedVersion")
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public Version getRevertedFromNamedVersion() {
        return _revertedFromNamedVersion;
    }

    public void setRevertedFromNamedVersion(Version revertedFromNamedVersion) {
        _revertedFromNamedVersion = revertedFromNamedVersion;
    }

    /**
     * The three revert-basis values are plain strings, not Version objects, so they skip
     * VersionAdapter and are kept exactly as read.
     */
    @XmlAttribute(name = "revert_basis_stream")
    public String getRevertBasisStream() {
        return _revertBasisStream;
    }

    public void setRevertBasisStream(String revertBasisStream) {
        _revertBasisStream = revertBasisStream;
    }

    @XmlAttribute(name = "revert_basis_ver")
    public String getRevertBasisVer() {
        return _revertBasisVer;
    }

    public void setRevertBasisVer(String revertBasisVer) {
        _revertBasisVer = revertBasisVer;
    }

    @XmlAttribute(name = "revertBasisNamedStream")
    public String getRevertBasisNamedStream() {
        return _revertBasisNamedStream;
    }

    public void setRevertBasisNamedStream(String revertBasisNamedStream) {
        _revertBasisNamedStream = revertBasisNamedStream;
    }

    /**
     * Uses ToStringBuilder's default style, which prints the class name, identity hash and
     * label=value pairs. The labels are display names and do not always match the XML attribute
     * names.
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("path", _path)
            .append("eid", _eid)
            .append("virtual", _virtualVersion)
            .append("real", _realVersion)
            .append("virtualNamedVersion", _virtualNamedVersion)
            .append("realNamedVersion", _realNamedVersion)
            .append("mergedAgainst", _mergedAgainst)
            .append("mergedAgainstNamedVersion", _mergedAgainstNamedVersion)
            .append("ancestor", _ancestor)
            .append("ancestorNamedVersion", _ancestorNamedVersion)
            .append("revertedFrom", _revertedFrom)
            .append("revertedFromNamedVersion", _revertedFromNamedVersion)
            .append("revertBasisStream", _revertBasisStream)
            .append("revertBasisNamedStream", _revertBasisNamedStream)
            .append("revertBasisVer", _revertBasisVer)
            .append("Type", _elemType)
            .append("Is directory", _dir)
            .append("Issue Num Vector", _issueNumVector)
            .append("Patched From Version", _patchedFromVersion)
            .append("Patched From Name Version", _patchedFromNameVersion)
        .toString();
    }

    /**
     * The getClass comparison means a subclass instance never equals a TransactionVersion.
     * EqualsBuilder compares each pair null-safely, so two nulls match. The issue lists compare
     * through List.equals: same strings in the same order.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        final TransactionVersion that = (TransactionVersion) o;

        return new EqualsBuilder()
            .append(_path, that._path)
            .append(_eid, that._eid)
            .append(_virtualVersion, that._virtualVersion)
            .append(_realVersion, that._realVersion)
            .append(_virtualNamedVersion, that._virtualNamedVersion)
            .append(_realNamedVersion, that._realNamedVersion)
            .append(_mergedAgainst, that._mergedAgainst)
            .append(_mergedAgainstNamedVersion, that._mergedAgainstNamedVersion)
            .append(_ancestor, that._ancestor)
            .append(_ancestorNamedVersion, that._ancestorNamedVersion)
            .append(_revertedFrom, that._revertedFrom)
            .append(_revertedFromNamedVersion, that._revertedFromNamedVersion)
            .append(_revertBasisStream, that._revertBasisStream)
            .append(_revertBasisNamedStream, that._revertBasisNamedStream)
            .append(_revertBasisVer, that._revertBasisVer)
            .append(_elemType, that._elemType)
            .append(_dir, that._dir)
            .append(_issueNumVector, that._issueNumVector)
            .append(_patchedFromVersion, that._patchedFromVersion)
            .append(_patchedFromNameVersion, that._patchedFromNameVersion)
        .isEquals();
    }

    /**
     * Appends the same twenty fields that equals compares, so equal records hash alike. A field
     * added to one of toString, equals or hashCode needs adding to the other two.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_path)
            .append(_eid)
            .append(_virtualVersion)
            .append(_realVersion)
            .append(_virtualNamedVersion)
            .append(_realNamedVersion)
            .append(_mergedAgainst)
            .append(_mergedAgainstNamedVersion)
            .append(_ancestor)
            .append(_ancestorNamedVersion)
            .append(_revertedFrom)
            .append(_revertedFromNamedVersion)
            .append(_revertBasisStream)
            .append(_revertBasisNamedStream)
            .append(_revertBasisVer)
            .append(_elemType)
            .append(_dir)
            .append(_issueNumVector)
            .append(_patchedFromVersion)
            .append(_patchedFromNameVersion)
        .toHashCode();
    }
}
