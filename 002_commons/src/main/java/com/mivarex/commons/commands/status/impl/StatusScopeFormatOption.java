package com.mivarex.commons.commands.status.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithFormatOutputOption;

/**
 * Specify the element type involved in the result such as Directories or Files.
 */
enum StatusScopeFormatOption implements CommandArgumentsWithFormatOutputOption.FormatOption {

    /**
     * If set display the files.
     */
    DISPLAY_FILES('f'),
    /**
     * If set display the directories.
     */
    DISPLAY_DIRS('d');

    /**
     * The format name.
     */
    protected char _formatName;

    /**
     * The format option is always set with a {@code formatName}.
     *
     * @param formatName The format name.
     */
    StatusScopeFormatOption(char formatName) {
        _formatName = formatName;
    }

    @Override
    public char getFormat() {
        // StatusCommandArguments keeps only one scope option, so setting a new one replaces the
        // previous letter.
        return _formatName;
    }
}
