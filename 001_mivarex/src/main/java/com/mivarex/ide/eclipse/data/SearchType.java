/*
 * Pairs a title with a raw collection of child values, both fixed at construction;
 * getChildrenValues hands back that same collection, not a copy.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.Collection;

import org.apache.log4j.Logger;

public class SearchType {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	private String title;
	private Collection children;
	
	public SearchType(String title, Collection children) {
		this.title = title;
		this.children = children;
	}
	
	public String getTitle() {
		return title;
	}

	public Collection getChildrenValues() {
		return children;
	}
}
