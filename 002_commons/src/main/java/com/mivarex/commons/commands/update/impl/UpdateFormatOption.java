/*
 * Format options for the update command, each carrying the single character handed to the
 * format-output argument support; PREVIEW_OPTION is the only one, using c.
 */
package com.mivarex.commons.commands.update.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithFormatOutputOption;

/**
 * Enum for format options for update command.
 */

enum UpdateFormatOption implements CommandArgumentsWithFormatOutputOption.FormatOption {

    PREVIEW_OPTION('c');


    private char _formatName;

    UpdateFormatOption(char formatName) {
        _formatName = formatName;
    }

    public char getFormat() {
        return _formatName;
    }
}
