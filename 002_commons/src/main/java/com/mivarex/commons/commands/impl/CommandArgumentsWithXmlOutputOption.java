/*
 * Turns XML output on or off by adding or removing one format option whose character is 'x'.
 */
package com.mivarex.commons.commands.impl;

/**
 * Command arguments that specifies output as XML converted.
 *
 */
public abstract class CommandArgumentsWithXmlOutputOption extends CommandArgumentsWithFormatOutputOption {

    /**
     * Shared by all instances, so removeFormat finds the same object that addFormat stored.
     */
    private static final FormatOption option = new FormatOption() {
        public char getFormat() {
            return 'x';
        }
    };

    public final void setResultAsXml(boolean resultAsXml) {
        if (resultAsXml)
            addFormat(option);
        else
            removeFormat(option);
    }

    public boolean isResultAsXml() {
        return hasFormat(option);
    }
}
