/*
 * Defines static constants: literal characters and strings, platform values read from system
 * properties when the class loads, numeric search ids paired with labels taken from Messages, HTML
 * and XML escape sequences with a table for escaping text, authentication method names, and type
 * names paired with numeric ids.
 */
package com.mivarex.common;

import com.mivarex.ide.eclipse.Messages;

import java.io.File;

/**
 * Static constants for MivaRex.
 */
public class Constants 
{
    // Strings
    public static final String EMPTY_STRING = "";
    public static final String SPACE_STRING = " ";
    public static final char SPACE_CHARACTER = ' ';
    public static final String EQUALS_STRING = "=";
    public static final String DOUBLE_QUOTE_STRING = "\"";
    public static final char RETURN_CHARACTER = '\r';
    public static final char SLASH_CHARACTER = '/';
    public static final char BACKSLASH_CHARACTER = '\\';
    public static final char TAB_CHARACTER = '\t';
    public static final char LESS_THAN_CHARACTER = '<';
    public static final char MORE_THAN_CHARACTER = '>';
    public static final char AMPERSAND_CHARACTER = '&';
    
    public static final String FALSE_STRING = "false";
    public static final String ENABLED_STRING = Messages.ENABLED_STRING;
    public static final String DISABLED_STRING = Messages.DISABLED_STRING;
    public static final String WINDOWS_STRING = "Windows";
    /**
     * This is a boxed Long made with new, so it is its own instance. Compare it with equals,
     * because == against another Long holding 0 can be false.
     */
    public static final Long ZERO_LONG = new Long (0);
    
    // Common constants
    public static final String STREAM_VERSION_SEPARATOR = "/";
    /**
     * This stays '/' on every platform, unlike the prefixes below, which use File.separator.
     */
    public static final char COMMON_PATH_SEPARATOR = '/';
    /**
     * This prefix is "./" on Unix-like systems and ".\" on Windows, and the three-character form
     * adds one more separator in front, such as "/./".
     */
    public static final String TWO_CHARACTER_RELATIVE_PATH_PREFIX = "." + File.separator;
    public static final String THREE_CHARACTER_RELATIVE_PATH_PREFIX = File.separator + TWO_CHARACTER_RELATIVE_PATH_PREFIX;
    public static final char NEW_LINE_CHARACTER = '\n';
    public static final String NEW_LINE_STRING = "\n";
    public static final String TAB_STRING = "\t";
    public static final int READ_BUFFER_SIZE = 1024;
    public static final String TEMPORARY_FILE_PREFIX = "tmp";
    /**
     * This is evaluated once at class load. An os.name such as "Windows 10" gives true.
     */
    public static final boolean IS_WINDOWS_OS = System.getProperty("os.name").startsWith("Windows");
    /**
     * This is the platform line ending, for example "\r\n" on Windows, while NEW_LINE_STRING is
     * always "\n".
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    // Search constants
    public static final int ALL_SEARCH_ID = 9;
    /**
     * Unlike the other search ids, this one is paired with a command-line option rather than a
     * display label.
     */
    public static final String ALL_SEARCH_OPTION = "-a";
    
    public static final int EXTERNAL_SEARCH_ID = 0;
    public static final String EXTERNAL_SEARCH_STRING = Messages.EXTERNAL_SEARCH_STRING;
    
    public static final int PENDING_SEARCH_ID = 1;
    public static final String PENDING_SEARCH_STRING = Messages.PENDING_SEARCH_STRING;
    
    public static final int MODIFIED_SEARCH_ID = 2;
    public static final String MODIFIED_SEARCH_STRING = Messages.MODIFIED_SEARCH_STRING;
    
    public static final int KEPT_SEARCH_ID = 3;
    public static final String KEPT_SEARCH_STRING = Messages.KEPT_SEARCH_STRING;
    
    public static final int NON_MEMBER_SEARCH_ID = 4;
    public static final String NON_MEMBER_SEARCH_STRING = Messages.NON_MEMBER_SEARCH_STRING;
    
    public static final int DEFAULT_GROUP_SEARCH_ID = 5;
    public static final String DEFAULT_GROUP_SEARCH_STRING = Messages.DEFAULT_GROUP_SEARCH_STRING;
    
    public static final int OVERLAP_SEARCH_ID = 6;
    public static final String OVERLAP_SEARCH_STRING = Messages.OVERLAP_SEARCH_STRING;
    
    public static final int MODIFIED_IN_DEFAULT_GROUP_SEARCH_ID = 7;
    public static final String MODIFIED_IN_DEFAULT_GROUP_SEARCH_STRING = Messages.MODIFIED_IN_DEFAULT_GROUP_SEARCH_STRING;
    
    public static final int DEFUNCT_SEARCH_ID = 8;
    public static final String DEFUNCT_SEARCH_STRING = Messages.DEFUNCT_SEARCH_STRING;
    
    /**
     * No constant here takes ids 11 or 12. After 10 the numbering resumes at 13.
     */
    public static final int SELECTED_STATUS_ID = 10;
    public static final String SELECTED_STATUS_STRING = Messages.SELECTED_STATUS_STRING;
    
    public static final int DEEP_OVERLAP_SEARCH_ID = 13;
    public static final String DEEP_OVERLAP_SEARCH_STRING = Messages.DEEP_OVERLAP_SEARCH_STRING;
    
    public static final int STRANDED_SEARCH_ID = 14;
    public static final String STRANDED_SEARCH_STRING = Messages.STRANDED_SEARCH_STRING;
    
    public static final int MISSING_SEARCH_ID = 15;
    public static final String MISSING_SEARCH_STRING = Messages.MISSING_SEARCH_STRING;
    
    public static final int UNDERLAP_SEARCH_ID = 16;
    public static final String UNDERLAP_SEARCH_STRING = Messages.UNDERLAP_SEARCH_STRING;
    
    // Common sequences
    public static final String QUOTED_NEW_LINE = "<br>";
    public static final String QUOTED_SPACE = "&nbsp;";
    public static final String OPEN_START_TAG = "<";
    public static final String CLOSE_START_TAG = ">";
    public static final String OPEN_END_TAG = "</";
    /**
     * This is the same ">" as CLOSE_START_TAG. For example, OPEN_END_TAG + "name" + CLOSE_END_TAG
     * builds "</name>".
     */
    public static final String CLOSE_END_TAG = ">";
    public static final String AMPERSAND_STRING = "&";
    public static final String LESS_THAN_STRING = "<";
    public static final String GREATER_THAN_STRING = ">";
    public static final String APOSTROPHE_STRING = "'";
    public static final String QUOTED_AMPERSAND = "&amp;";
    public static final String QUOTED_LESS_THAN = "&lt;";
    public static final String QUOTED_GREATER_THAN = "&gt;";
    public static final String QUOTED_APOSTROPHE = "&apos;";
    public static final String QUOTED_DOUBLE_QUOTE = "&quot;";    
    
    // Characters and their escaped forms
    public static final int NUM_QUOTED_CHARACTERS = 5;
    public static final int SINGLE_CHARACTER_INDEX = 0;
    public static final int QUOTED_CHARACTER_INDEX = 1;
    /**
     * Column 0 holds the raw character and column 1 its entity. Ampersand is the first row
     * because, if rows are replaced in order, "<" first becomes "&lt;", and a later ampersand pass
     * would turn that into "&amp;lt;".
     */
    public static final String [][] QUOTED_ARRAY = 
    { {AMPERSAND_STRING, QUOTED_AMPERSAND},
      {LESS_THAN_STRING, QUOTED_LESS_THAN},
      {GREATER_THAN_STRING, QUOTED_GREATER_THAN},
      {APOSTROPHE_STRING, QUOTED_APOSTROPHE},
      {DOUBLE_QUOTE_STRING, QUOTED_DOUBLE_QUOTE} };
    
    public static final String CURRENT_USER_ATTRIBUTE = "CUR_USER";
    public static final String CURRENT_DATE_ATTRIBUTE = "CUR_DATE";
    
    /**
     * These are the accepted authentication method names, compared as plain strings.
     */
    public static final String MIVAREX_LOGIN_AUTHMETHOD = "mivarex_login";
    
    public static final String CUSTOM_AUTHMETHOD = "custom";
    
    public static final String TRADITIONAL_AUTHMETHOD = "traditional";
    
    /**
     * Integer.MIN_VALUE is the most negative int. Double.MIN_VALUE, however, is the smallest
     * positive double, about 4.9e-324, so SMALLEST_DOUBLE is greater than zero.
     */
    public static final Integer SMALLEST_INTEGER = new Integer(Integer.MIN_VALUE);
    public static final Double SMALLEST_DOUBLE = new Double(Double.MIN_VALUE);
    
    /**
     * Each type name below pairs with the id of the same prefix: workspace 1, snapshot 2, normal 3
     * and passthrough 4.
     */
    public static final String WSPACE_TYPE = "workspace";
    public static final String SNAPSHOT_TYPE = "snapshot";
    public static final String STREAM_TYPE = "normal";
    public static final String PASS_THROUGH_TYPE = "passthrough";
    public static final int WSPACE_TYPE_ID = 1;
    public static final int SNAPSHOT_TYPE_ID = 2;
    public static final int STREAM_TYPE_ID = 3;
    public static final int PASS_THROUGH_TYPE_ID = 4;    
}
