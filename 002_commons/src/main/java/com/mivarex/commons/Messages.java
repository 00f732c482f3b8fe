package com.mivarex.commons;

/**
 * Reads error text strings from the property file and provides them to the caller.
 */
public class Messages {
    /**
	 * @return error message text
	 */
	public static String Link() {
        // Each method returns the text stored under a key spelled exactly like the method name.
        // The keys are case-sensitive, so "No_Such_Elem" and "Too_Long" must match the property
        // file character for character. A key absent from the bundle throws
        // MissingResourceException instead of returning null. No replacement parameters are
        // applied, so any braces in the stored text come back unchanged. Renaming a method does
        // not rename its key, and the two must be changed together.
        return MessageBundleData.getMessage("Link");
    }

	/**
	 * @return error message text
	 */
	public static String Corrupted() {
        return MessageBundleData.getMessage("Corrupted");
    }

	/**
	 * @return error message text
	 */
	public static String Busy() {
        return MessageBundleData.getMessage("Busy");
    }

	/**
	 * @return error message text
	 */
	public static String PText() {
        return MessageBundleData.getMessage("PText");
    }

	/**
	 * @return error message text
	 */
	public static String Missing_target() {
        return MessageBundleData.getMessage("Missing_target");
    }

	/**
	 * @return error message text
	 */
	public static String Xlinked() {
        return MessageBundleData.getMessage("Xlinked");
    }

	/**
	 * @return error message text
	 */
	public static String Missing() {
        return MessageBundleData.getMessage("Missing");
    }

	/**
	 * @return error message text
	 */
	public static String External() {
        return MessageBundleData.getMessage("External");
    }

	/**
	 * @return error message text
	 */
	public static String Defunct_target() {
        return MessageBundleData.getMessage("Defunct_target");
    }

	/**
	 * @return error message text
	 */
	public static String Modified() {
        return MessageBundleData.getMessage("Modified");
    }

	/**
	 * @return error message text
	 */
	public static String Defunct() {
        return MessageBundleData.getMessage("Defunct");
    }

	/**
	 * @return error message text
	 */
	public static String Excluded() {
        return MessageBundleData.getMessage("Excluded");
    }

	/**
	 * @return error message text
	 */
	public static String Patch() {
        return MessageBundleData.getMessage("Patch");
    }

	/**
	 * @return error message text
	 */
	public static String Backed() {
        return MessageBundleData.getMessage("Backed");
    }

	/**
	 * @return error message text
	 */
	public static String Unknown() {
        return MessageBundleData.getMessage("Unknown");
    }

	/**
	 * @return error message text
	 */
	public static String Binary() {
        return MessageBundleData.getMessage("Binary");
    }

	/**
	 * @return error message text
	 */
	public static String Slink() {
        return MessageBundleData.getMessage("Slink");
    }

	/**
	 * @return error message text
	 */
	public static String Serial() {
        return MessageBundleData.getMessage("Serial");
    }

	/**
	 * @return error message text
	 */
	public static String Parallel() {
        return MessageBundleData.getMessage("Parallel");
    }

	/**
	 * @return error message text
	 */
	public static String No_Such_Elem() {
        // The key keeps this exact mixed casing and is looked up as written.
        return MessageBundleData.getMessage("No_Such_Elem");
    }

	/**
	 * @return error message text
	 */
	public static String Overlap() {
        return MessageBundleData.getMessage("Overlap");
    }

	/**
	 * @return error message text
	 */
	public static String Ignored() {
        return MessageBundleData.getMessage("Ignored");
    }

	/**
	 * @return error message text
	 */
	public static String Nonexistent_target() {
        return MessageBundleData.getMessage("Nonexistent_target");
    }

	/**
	 * @return error message text
	 */
	public static String Kept() {
        return MessageBundleData.getMessage("Kept");
    }

	/**
	 * @return error message text
	 */
	public static String Twin() {
        return MessageBundleData.getMessage("Twin");
    }

	/**
	 * @return error message text
	 */
	public static String Stale() {
        return MessageBundleData.getMessage("Stale");
    }

	/**
	 * @return error message text
	 */
	public static String Underlap() {
        return MessageBundleData.getMessage("Underlap");
    }

	/**
	 * @return error message text
	 */
	public static String Text() {
        return MessageBundleData.getMessage("Text");
    }

	/**
	 * @return error message text
	 */
	public static String Stranded() {
        return MessageBundleData.getMessage("Stranded");
    }

	/**
	 * @return error message text
	 */
	public static String Elink() {
        return MessageBundleData.getMessage("Elink");
    }

	/**
	 * @return error message text
	 */
	public static String Dir() {
        return MessageBundleData.getMessage("Dir");
    }

	/**
	 * @return error message text
	 */
	public static String Modified_target() {
        return MessageBundleData.getMessage("Modified_target");
    }

	/**
	 * @return error message text
	 */
	public static String Too_Long() {
        // The key keeps this exact mixed casing and is looked up as written.
        return MessageBundleData.getMessage("Too_Long");
    }

	/**
	 * @return error message text
	 */
	public static String Member() {
        return MessageBundleData.getMessage("Member");
    }

}
