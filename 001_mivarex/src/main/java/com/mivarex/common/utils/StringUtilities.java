package com.mivarex.common.utils;

import org.apache.commons.lang.StringUtils;

/**
 * String utilities
 *
 */
public class StringUtilities {

	/** Stands in for a character that cannot be shown. */
	private static final char REPLACEMENT_CHARACTER = '?';

	/**
	 * Replaces the characters that cannot be shown in a message or a label: control characters
	 * other than tab, line feed and carriage return, and the non-characters U+FFFE and U+FFFF.
	 * Each one becomes a '?'. For example, "a\u0000b" gives "a?b".
	 * 
	 * @param text	the text, may be null
	 * 
	 * @return the text with those characters replaced, or null for null
	 */
	public static String replaceInvalidCharacters(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (isInvalidCharacter(c)) {
				// The copy is made only once an invalid character is found.
				if (result == null) {
					result = new StringBuilder(text);
				}
				result.setCharAt(i, REPLACEMENT_CHARACTER);
			}
		}
		return (result == null) ? text : result.toString();
	}

	/**
	 * Whether a character cannot be shown.
	 */
	private static boolean isInvalidCharacter(char c) {
		if (c == '\t' || c == '\n' || c == '\r') {
			return false;
		}
		return Character.isISOControl(c) || c == '\uFFFE' || c == '\uFFFF';
	}

	/**
	 * Flattens a text to one line: every line break ("\r\n", "\r" or "\n") becomes one space.
	 * For example, "fix\r\nbug" gives "fix bug".
	 * 
	 * @param text	the text, may be null
	 * 
	 * @return the text on one line, or null for null
	 */
	public static String flattenTextInLine(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
	}

	/**
	 * Decodes the first len bytes of a buffer with the platform default charset.
	 * 
	 * @param buf	the bytes read
	 * @param len	how many of them to decode
	 * 
	 * @return the decoded text
	 */
	public static String getString(byte[] buf, int len) {
		return new String(buf, 0, len);
	}

	/**
	 * Replaces every occurrence of a token with a replacement. The token is taken literally, not
	 * as a regular expression. For example, ("at CUR_DATE", "CUR_DATE", "1700000000") gives
	 * "at 1700000000".
	 * 
	 * @param text	the text, may be null
	 * @param token	the text to replace
	 * @param repl	the replacement
	 * 
	 * @return the text with every token replaced, or null for null
	 */
	public static String replaceAll(String text, String token, String repl) {
		return StringUtils.replace(text, token, repl);
	}
}
