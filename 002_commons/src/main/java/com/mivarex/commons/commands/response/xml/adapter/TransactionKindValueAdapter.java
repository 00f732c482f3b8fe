/*
 * Reads a TransactionKind by comparing the text, ignoring case, with getTransactionKind of each
 * entry of values(), and writes that same string back.
 */
package com.mivarex.commons.commands.response.xml.adapter;

import com.mivarex.commons.commands.response.xml.TransactionKind;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class TransactionKindValueAdapter extends XmlAdapter< String, TransactionKind > {

	@Override
	public TransactionKind unmarshal( final String v ) throws Exception {
		for ( TransactionKind kind : TransactionKind.values() ) {
			if ( kind.getTransactionKind().equalsIgnoreCase( v ) ) {
				return kind;
			}
		}
		// Text that matches no kind unmarshals to null rather than throwing.
		return null;
	}

	@Override
	public String marshal( final TransactionKind v ) throws Exception {
		final String value = v.getTransactionKind();
		return value;
	}

}
