package com.mivarex.commons.commands.anc;

/**
 * Each value holds the single-letter anc option it maps to.
 */
public enum AncType {

	/**
	 * --direct--
	 * The closest ancestor across a purely linear history. 
	 * If the element is the direct descendant of a promotion, that’s the ancestor
	 * 
	 */
	DIRECT(null),
	
	/**
	 * --common--
	 * The version that an element and its parent element 
	 * share as their most recent common ancestor. 
	 * This ancestor is the direct descendant of a promotion
	 * 
	 */
	COMMON('c'),
	
	/**
	 * --basis--
	 * The common ancestor of an element when it is considered 
	 * with all previous occupants of its slot, not just the 
	 * element’s current occupant (the selected element)
	 * 
	 */
	BASIS('j'),
	
	/**
	 * --altbasis--
	 * The common ancestor based instead on previous occupants 
	 * higher in the namespace. When the element was moved away, 
	 * this ancestor may be the same as or different from the 
	 * common ancestor.
	 * 
	 */
	ALT_BASIS('J'),
	
	/**
	 * --prev-occupant--
	 * The immediate prior occupant version
	 * 
	 */
	PREV_OCCUPANT('1');
	
	/**
	 * Null only for DIRECT, which is the default and needs no option.
	 */
	private final Character value;
	
	private AncType(Character aValue){
		value = aValue;
	}
	
	/**
	 * May return null. Callers prefix the letter with "-", so COMMON gives "-c".
	 */
	public Character getMivaRexValue(){
		return value;
	}
}
