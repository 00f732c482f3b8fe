/*
 * Lists the kinds of transaction, each paired with a lowercase text label that getTransactionKind
 * returns.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

public enum TransactionKind implements Serializable {

    DISPATCH ("dispatch"),
    ADD ("add"),
    PROMOTE ("promote"),
    KEEP ("keep"),
    MOVE ("move"),
    DEFUNCT ("defunct"),
    CO ("co"),
    COMPRESS ("compress"),
    DEFCOMP ("defcomp"),
    MKSTREAM ("mkstream"),
    PURGE ("purge"),
    STREAM ("stream"),
    UNARCHIVE ("unarchive"),
    EACL ("eacl"),
    UNDEFUNCT ("undefunct");

    public String _transKind;

    private TransactionKind(final String transKind) {
        _transKind = transKind;
    }

    /**
     * Returns the label given to the constant, such as "mkstream" for MKSTREAM.
     */
    public String getTransactionKind() {
        return _transKind;
    }
}
