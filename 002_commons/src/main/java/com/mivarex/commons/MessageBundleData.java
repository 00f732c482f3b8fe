package com.mivarex.commons;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Handles the reading of the message data from property files.
 */
public class MessageBundleData {

    /**
     * Loaded once, when the class initializes, for the default locale. If the "Messages" bundle is
     * missing, class initialization fails, and so does every lookup.
     */
    private static ResourceBundle messagesBundle = ResourceBundle.getBundle("Messages", Locale.getDefault());

    /**
     * @param messageID Index into the message file
     * @return Message string as stored, with no replacement parameters applied
     */
    public static String getMessage(String messageID) {
        // For an unknown ID, getString throws MissingResourceException rather than returning null.
        return messagesBundle.getString(messageID);
    }

    /**
     * @param messageID Index into the message file
     * @param messageParams Replacement parameters in Java form
     * @return Message string with the replacement parameters filled in
     */
    public static String getMessage(String messageID, String[] messageParams) {
        // MessageFormat treats braces and single quotes in the stored text as syntax. For example,
        // "{0} of {1}" with {"2","5"} gives "2 of 5".
        return MessageFormat.format(getMessage(messageID), messageParams);
    }
}
