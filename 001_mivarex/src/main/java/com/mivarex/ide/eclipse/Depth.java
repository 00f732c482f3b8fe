package com.mivarex.ide.eclipse;

/**
* Depth attribute used to determine how far from the parent we should go,
* which is used to indicate what children should be acted upon in certain
* operations.
 */
public enum Depth {
	/**
	* Immediate children of the parent element.
	*/
	ONE(1),
	/**
	* Only the parent element itself.
	*/
	ZERO(0),
	/**
	* All children of the parent element.
	*/
	INFINITE(2),
	/**
	* Only the current element's level (files, directories, or project/directories)
	*/
	SELF_LEVEL(4),
	/**
	* Current directory level includes file within and all project/folders at
	* same level, but not resources in sub-directories.
	*/
	ALL_FOLDER_LEVEL(5);

	/**
	 * These values are not ordinals: there is no 3, and ONE is declared before ZERO. Compare
	 * depths by getValue(), not ordinal().
	 */
	private int value;

	Depth(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
