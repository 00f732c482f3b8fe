package com.mivarex.commons.commands.status.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithFormatOutputOption;

/**
 * In the event that a status command requires absolute pathnames or relative pathnames a relevant enumeration should
 * be set.
 */
enum StatusDirFormatOption implements CommandArgumentsWithFormatOutputOption.FormatOption {
    /**
     *  Use absolute pathnames in directory listings.
     */
    ABSOLUTE_PATHNAMES('a'),
    /**
     *  Use relative pathnames in directory listings.
     */
    RELATIVE_PATHNAMES('r');

    /**
     * The format name.
     */
    protected char _formatName;

    /**
     * The format option is always set with a {@code formatName}.
     *
     * @param formatName The format name.
     */
    StatusDirFormatOption(char formatName) {
        _formatName = formatName;
    }

    @Override
    public char getFormat() {
        // This letter is handed to the format option handling. StatusCommandArguments keeps only
        // one dir option, so setting another one replaces it.
        return _formatName;
    }
}
