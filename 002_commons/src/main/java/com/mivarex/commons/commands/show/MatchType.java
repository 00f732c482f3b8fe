package com.mivarex.commons.commands.show;

/**
 * Enum that encapsulate stream match option (-m)
 */
public enum MatchType {
	/**
	 * Each char is appended to "-m" to form one token, e.g. EXACT gives "-mx".
	 */
	EXACT('x'),
	ANYWHERE('c'),
	END('e'),
	START('s');
	
	private final char value;

	private MatchType(char value){
		this.value = value;
	}
	
	/**
	 * @return value of enum
	 */
	public char getValue() {
		return value;
	}
	
	/**
	 * Reverse lookup by option char; returns null for an unknown char.
	 */
	public static MatchType valueOf(char val){
		for (MatchType elemennt: MatchType.values()) {
			if (elemennt.getValue() == val) {
				return elemennt;
			}
		}
		return null;
	}
	
}
