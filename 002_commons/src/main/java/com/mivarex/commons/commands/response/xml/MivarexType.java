package com.mivarex.commons.commands.response.xml;

/**
 * Interfaces to represent Mivarex's Command Structures. Used for classes that
 * represent Mivarex options to allow a distinction between their Mivarex Names
 * (the names Mivarex uses to represent them in xml, etc.) and their Display
 * Names (the display names that we use within the UI).
 */
public interface MivarexType {

	/**
	 * Get Mivarex's name for the item.
	 * @return Mivarex's name.
	 */
	String getMivarexName();
	
	/**
	 * Get our display name for the item (this will be visible for users)
	 * @return display name of the item.
	 */
	String getDisplayName();
}
