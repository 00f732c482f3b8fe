/*
 * Binds an element's history for JAXB: id and name become attributes, and each Transaction becomes
 * one transaction child with no wrapper element. The annotations sit on the fields, and the list
 * starts empty, so getTransactions is non-null until the setter replaces it. Equality and the
 * string form treat the transactions as an ordered array compared entry by entry.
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

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "element")
@XmlType
public class HistoryElement implements Serializable {

    private static final long serialVersionUID = 0;

    @XmlAttribute(name = "id")
    private Long _id;

    @XmlAttribute(name = "name")
    private String _name;

    /**
     * A single XmlElement inside XmlElements maps each list entry directly to a transaction child
     * of this element.
     */
    @XmlElements(@XmlElement(name = "transaction"))
    private List<Transaction> _transactions = new ArrayList<>();

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public List<Transaction> getTransactions() {
        return _transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        _transactions = transactions;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", _id)
                .append("name", _name)
                .append("transactions", _transactions.toArray())
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        HistoryElement other = (HistoryElement) o;
        // Converting both lists to arrays compares them item by item in order, using each
        // Transaction's equals.
        return new EqualsBuilder().
                append(_id, other._id).
                append(_name, other._name).
                append(_transactions.toArray(), other._transactions.toArray()).
                isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the list rather than an array; a list hash still depends only on its items and
        // their order, so objects that are equal under equals hash alike.
        return new HashCodeBuilder().
                append(_id).
                append(_name).
                append(_transactions).
                toHashCode();
    }
}
