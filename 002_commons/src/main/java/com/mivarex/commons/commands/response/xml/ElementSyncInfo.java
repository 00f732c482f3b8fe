/*
 * Holds the sync details of one element. It is bound to XML attributes through JAXB field access
 * and is also written to Java object streams by hand through Externalizable. XmlAccessType.NONE
 * maps only the annotated fields, and adapters turn attribute text into booleans, enum constants,
 * dates, versions and status lists. writeExternal and readExternal must visit the fields in the
 * same order with the same encoding, because the stream carries no field names. Nullable values go
 * out as a presence flag, followed by the value only when it is present.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.adapter.ElementDateAdapter;
import com.mivarex.commons.commands.response.xml.adapter.ElementStatusAdapter;
import com.mivarex.commons.commands.response.xml.adapter.ElementTypeAdapter;
import com.mivarex.commons.commands.response.xml.adapter.LockTypeAdapter;
import com.mivarex.commons.commands.response.xml.adapter.VersionAdapter;
import com.mivarex.commons.commands.response.xml.adapter.YesNoValueAdapter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "element")
@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class ElementSyncInfo implements Externalizable {

    private static final long serialVersionUID = 0;

    @XmlAttribute(name = "id")
    private Long _id;

    @XmlAttribute(name = "location")
    private String _location;

    @XmlAttribute(name = "dir")
    @XmlJavaTypeAdapter(value = YesNoValueAdapter.class)
    private Boolean _dir = false;

    @XmlAttribute(name = "elemType")
    @XmlJavaTypeAdapter(value = ElementTypeAdapter.class)
    private ElementType _elementType;

    @XmlAttribute(name = "modTime")
    @XmlJavaTypeAdapter(value = ElementDateAdapter.class)
    private Date _modTime;

    /**
     * Primitive, so a missing size attribute leaves 0, and the stream always carries it as a plain
     * long with no presence flag.
     */
    @XmlAttribute(name = "size")
    private long _size;

    @XmlAttribute(name = "hierType")
    @XmlJavaTypeAdapter(value = LockTypeAdapter.class)
    private LockType _hierType;

    @XmlAttribute(name = "Virtual")
    @XmlJavaTypeAdapter(value = VersionAdapter.class)
    private Version _virtualVersion;

    @XmlAttribute(name = "Real")
    @XmlJavaTypeAdapter(value = VersionAdapter.class)
    private Version _realVersion;

    @XmlAttribute(name = "namedVersion")
    @XmlJavaTypeAdapter(value = VersionAdapter.class)
    private Version _namedVersion;

    /**
     * The whole list is bound to one attribute, and the adapter converts between that text and the
     * list. It starts empty, and readExternal adds to it on the assumption that it is still empty
     * after the no-arg constructor.
     */
    @XmlAttribute(name = "status")
    @XmlJavaTypeAdapter(value = ElementStatusAdapter.class)
    private List<ElementStatus> _statuses = new ArrayList<>();

    @XmlAttribute(name = "overlapStream")
    private String _overlapStreamName;

    @XmlAttribute(name = "targetLocation")
    private String _targetLocation;

    @XmlAttribute(name = "parentEid")
    private Long _parentEid;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        _location = location;
    }

    public Boolean getDir() {
        return _dir;
    }

    public void setDir(Boolean dir) {
        _dir = dir;
    }

    public ElementType getElementType() {
        return _elementType;
    }

    public void setElementType(ElementType elementType) {
        _elementType = elementType;
    }

    public Date getModTime() {
        return _modTime;
    }

    public void setModTime(Date modTime) {
        _modTime = modTime;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        _size = size;
    }

    public LockType getHierType() {
        return _hierType;
    }

    public void setHierType(LockType hierType) {
        _hierType = hierType;
    }

    public Version getVirtualVersion() {
        return _virtualVersion;
    }

    public void setVirtualVersion(Version virtualVersion) {
        _virtualVersion = virtualVersion;
    }

    public Version getRealVersion() {
        return _realVersion;
    }

    public void setRealVersion(Version realVersion) {
        _realVersion = realVersion;
    }

    public Version getNamedVersion() {
        return _namedVersion;
    }

    public void setNamedVersion(Version namedVersion) {
        _namedVersion = namedVersion;
    }

    public List<ElementStatus> getStatuses() {
        return _statuses;
    }

    public void setStatuses(List<ElementStatus> statuses) {
        _statuses = statuses;
    }

    public String getOverlapStreamName() {
        return _overlapStreamName;
    }

    public void setOverlapStreamName(String overlapStreamName) {
        _overlapStreamName = overlapStreamName;
    }

    public String getTargetLocation() {
        return _targetLocation;
    }

    public void setTargetLocation(String targetLocation) {
        _targetLocation = targetLocation;
    }

    public Long getParentEid() {
        return _parentEid;
    }

    public void setParentEid(Long parentEid) {
        _parentEid = parentEid;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", _id).append("isDirectory", _dir).append("type", _elementType).
                append("size", _size).append("hierType", _hierType).append("location", _location).append("mod time", _modTime).
                append("named version", _namedVersion).append("real version", _realVersion).append("virtual version", _virtualVersion).
                append("statuses", _statuses.toArray()).append("overlapStreamName", _overlapStreamName).append("targetLocation", _targetLocation).
                append("parentEid", _parentEid).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        ElementSyncInfo other = (ElementSyncInfo) o;
        // Statuses are compared as arrays, item by item in order. hashCode appends the same
        // arrays, so equal objects get equal hashes.
        return new EqualsBuilder().append(_id, other._id).append(_dir, other._dir).append(_elementType, other._elementType).append(_size, other._size)
                .append(_hierType, other._hierType).append(_location, other._location).append(_modTime, other._modTime).append(_namedVersion, other._namedVersion)
                .append(_realVersion, other._realVersion).append(_virtualVersion, other._virtualVersion).append(_statuses.toArray(), other._statuses.toArray())
                .append(_overlapStreamName, other._overlapStreamName).append(_targetLocation, other._targetLocation).append(_parentEid, other._parentEid)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_id).append(_dir).append(_elementType).append(_size).append(_hierType).append(_location).append(_modTime)
                .append(_namedVersion).append(_realVersion).append(_virtualVersion).append(_statuses.toArray()).append(_overlapStreamName).append(_targetLocation)
                .append(_parentEid).toHashCode();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {

        // Stream layout: id, dir, element type name, size, lock type name, location, mod time in
        // milliseconds, then named, real and virtual versions, then status count and names,
        // overlap stream, target location and parent id. readExternal reads the same sequence, so
        // reordering either side alone misreads every later field.
        safeWrite(out, _id);

        out.writeBoolean(_dir);

        // Enums are stored as their name text, not their ordinal, and read back through
        // parseFromMivarexName, so reordering the constants leaves the stream unchanged. A name
        // unknown at read time becomes UNKNOWN.
        safeWrite(out, null == _elementType ? null : _elementType.getMivarexName());

        out.writeLong(_size);
        safeWrite(out, null == _hierType ? null : _hierType.getMivarexName());
        safeWrite(out, _location);
        // The date is reduced to epoch milliseconds and rebuilt with new Date on read; a null date
        // writes only a false flag.
        safeWrite(out, _modTime == null ? null : _modTime.getTime());
        safeWrite(out, _namedVersion);
        safeWrite(out, _realVersion);
        safeWrite(out, _virtualVersion);
        
        // Statuses use a count prefix instead of a presence flag, with each name then written
        // through writeUTF.
        out.writeInt(_statuses.size());
        for (ElementStatus status : _statuses) {
            out.writeUTF(status.getStatusName());
        }
        safeWrite(out, _overlapStreamName);
        safeWrite(out, _targetLocation);
        safeWrite(out, _parentEid);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        _id = safeReadLong(in);
        // Read directly without a flag, matching the plain writeBoolean in writeExternal.
        _dir = in.readBoolean();

        String elementTypeString = safeReadString(in);   
        _elementType = elementTypeString == null ? null : ElementType.parseFromMivarexName(elementTypeString);
        _size = in.readLong();

        // Reuses the local variable for the lock type name, the second flagged string in the
        // stream.
        elementTypeString = safeReadString(in);   
        _hierType = elementTypeString == null ? null : LockType.parseFromMivarexName(elementTypeString);
        _location = safeReadString(in);
        Long time = safeReadLong(in);
        _modTime = null == time ? null : new Date(time);
        _namedVersion = safeReadVersion(in);
        _realVersion = safeReadVersion(in);
        _virtualVersion = safeReadVersion(in);
        int statusLength = in.readInt();
        for (int i = 0; i < statusLength; i++) {
            // Appends to the list created at construction; unknown names become UNKNOWN with a
            // logged warning.
            _statuses.add(ElementStatus.parseFromStatusName(in.readUTF()));
        }
        _overlapStreamName = safeReadString(in);
        _targetLocation = safeReadString(in);
        _parentEid = safeReadLong(in);
    }

    /**
     * Each flagged write puts a boolean first, true when a value follows. For example, a null id
     * writes just false, while 42 writes true and then the long 42. The matching safeRead methods
     * read that flag and return null when it is false.
     */
    private void safeWrite(ObjectOutput out, Long value) throws IOException {
        boolean stringIsNotNull = null != value;

        out.writeBoolean(stringIsNotNull);
        if (stringIsNotNull) {
            out.writeLong(value);
        }
    }

    private void safeWrite(ObjectOutput out, String string) throws IOException {
        boolean stringIsNotNull = null != string;

        out.writeBoolean(stringIsNotNull);
        if (stringIsNotNull) {
            out.writeUTF(string);
        }
    }

    private void safeWrite(ObjectOutput out, Version version) throws IOException {
        boolean versionIsNotNull = null != version;

        out.writeBoolean(versionIsNotNull);
        if (versionIsNotNull) {
            // Only the version's text value is written; safeReadVersion rebuilds it through the
            // Version string constructor.
            out.writeUTF(version.getValue());
        }
    }

    private Version safeReadVersion(ObjectInput in) throws IOException {
        return in.readBoolean() ? new Version(in.readUTF()) : null;
    }

    private Long safeReadLong(ObjectInput in) throws IOException {
        return in.readBoolean() ? in.readLong() : null;
    }

    private String safeReadString(ObjectInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
