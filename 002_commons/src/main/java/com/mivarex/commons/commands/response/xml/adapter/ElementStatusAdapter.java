/*
 * Converts a string of parenthesised status names such as "(a)(b)" into a list of ElementStatus
 * values and back, and leaves out UNKNOWN when writing.
 */
package com.mivarex.commons.commands.response.xml.adapter;

import com.mivarex.commons.commands.response.xml.ElementStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ElementStatusAdapter extends XmlAdapter< String, List<ElementStatus> > {
	
	@Override
	public List<ElementStatus> unmarshal( final String v ) throws Exception {
		List<ElementStatus> res = new ArrayList<ElementStatus>();
		// Both parentheses are delimiters and are dropped, so "(a)(b)" yields "a" and "b", text
		// outside the brackets also becomes a token, and an empty string gives an empty list.
		StringTokenizer tokens = new StringTokenizer( v, "()", false );
		while ( tokens.hasMoreTokens() ) {
			String token = tokens.nextToken();
			res.add( ElementStatus.parseFromStatusName( token ) );
		}
		return res;
	}

	@Override
	public String marshal( final List<ElementStatus> v ) throws Exception {
		StringBuilder sb = new StringBuilder();
		for ( ElementStatus status : v ) {
			if ( status == ElementStatus.UNKNOWN ) {
				continue;
			}
			sb.append( '(' ).append( status.getStatusName() ).append( ')' );
		}
		return sb.toString();
	}

}
