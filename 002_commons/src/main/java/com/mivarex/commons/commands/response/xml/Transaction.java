/*
 * Describes one recorded transaction bound to a transaction XML tag. The id, type, time and user
 * are attributes, the comment is a child element, and versions and moves are repeated child
 * elements. Type and time pass through the named adapters when converted to and from attribute
 * text. Versions keep document order in a list. Moves sit in a HashSet, so a duplicate move is
 * kept once and iteration order is not guaranteed. equals and hashCode use every field, including
 * both collections.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.commands.response.xml.adapter.ElementDateAdapter;
import com.mivarex.commons.commands.response.xml.adapter.TransactionKindValueAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "transaction")
@XmlType
public class Transaction implements Serializable {

    /** Serialization Constant. */
    private static final long serialVersionUID = 0;

    /** The internal id for the transaction. */
    private long _id;

    /** The kind of transaction performed. */
    private TransactionKind _type;

    /** Time when the transaction was performed. */
    private Date _time;

    /** User id of the person who did this. */
    private String _user;

    /** Description of the transaction. */
    private String _comment;

    /** List of versions involved in the transaction. */
    private List<TransactionVersion> _versions = new ArrayList<TransactionVersion>();

    /** List of moved elements involved in the transaction. */
    private Set<Moved> _moves = new HashSet<Moved>();

    /**
     * Bound as a child element and not an attribute, so comment text can hold characters that are
     * awkward in attribute values.
     */
    @XmlElement(name = "comment")
    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    /**
     * Each version child becomes one list entry, and order is kept.
     */
    @XmlElements(@XmlElement(name = "version"))
    public List<TransactionVersion> getVersions() {
        return _versions;
    }

    public void setVersions(List<TransactionVersion> _versions) {
        this._versions = _versions;
    }

    /**
     * Moves that are equal by Moved's equals and hashCode collapse into one entry, and the set
     * does not keep document order.
     */
    @XmlElements(@XmlElement(name = "move"))
    public Set<Moved> getMoves() {
        return _moves;
    }

    public void setMoves(Set<Moved> moves) {
        _moves = moves;
    }

    /**
     * A primitive long, so a missing id attribute reads as 0.
     */
    @XmlAttribute(name = "id")
    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    /**
     * The adapter turns the attribute text into a TransactionKind and back again; how unknown text
     * is handled is up to that adapter.
     */
    @XmlAttribute(name = "type")
    @XmlJavaTypeAdapter(TransactionKindValueAdapter.class)
    public TransactionKind getType() {
        return _type;
    }

    public void setType(TransactionKind type) {
        _type = type;
    }

    /**
     * The attribute text is parsed into a Date by ElementDateAdapter, which also formats it on
     * write.
     */
    @XmlAttribute(name = "time")
    @XmlJavaTypeAdapter(ElementDateAdapter.class)
    public Date getTime() {
        return _time;
    }

    public void setTime(Date time) {
        _time = time;
    }

    @XmlAttribute(name = "user")
    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        _user = user;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the full versions list and moves set, so the output grows with the size of the
        // transaction.
        return new ToStringBuilder(this).append("id", _id).append("type", _type).append("time", _time)
                .append("user", _user).append("comment", _comment).append("versions", _versions).append("moves", _moves)
                .toString();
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

        Transaction other = (Transaction) o;
        // The versions list compares in order, while the moves set compares by content regardless
        // of order.
        return new EqualsBuilder().append(_id, other._id).append(_type, other._type).append(_time, other._time)
                .append(_user, other._user).append(_comment, other._comment).append(_versions, other._versions)
                .append(_moves, other._moves).isEquals();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashing the collections means that changing versions or moves after the object is put in
        // a hash-based collection changes its hash.
        return new HashCodeBuilder().append(_id).append(_type).append(_time).append(_user).append(_comment)
                .append(_versions).append(_moves).toHashCode();
    }
}
