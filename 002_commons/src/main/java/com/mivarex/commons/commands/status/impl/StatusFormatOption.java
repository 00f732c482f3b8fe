package com.mivarex.commons.commands.status.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithFormatOutputOption;

/**
 * This enumeration deals with the different formatting options that can be passed if the -fx option is not used to
 * bring back an XML file.
 */
public enum StatusFormatOption implements CommandArgumentsWithFormatOutputOption.FormatOption {
    /**  Specify list of locations only. */
    DISPLAY_LOCATIONS_ONLY('l'),
    /**  Display each line in the result on a separate line. */
    SPLIT('n'),
    /**  Display reference information for symbolic links. */
    DISPLAY_LINK_TARGET('v'),
    /**  Display element IDs in the result table. */
    DISPLAY_ELEMENT_ID('e'),
    /**  Display element kind in the result table. */
    DISPLAY_ELEMENT_KIND('k'),
    /**  Specify directory element only. */
    DISPLAY_ONLY_DIRECTORY_ELEMENT('d');

    /**
     * The format name.
     */
    private char _formatName;

    /**
     * The format option is always set with a character.
     *
     * @param formatName The format name.
     */
    StatusFormatOption(char formatName) {
        _formatName = formatName;
    }

    @Override
    public char getFormat() {
        // Any number of these options can be combined. They are held in a set, so each letter is
        // added at most once and in no fixed order.
        return _formatName;
    }
}
