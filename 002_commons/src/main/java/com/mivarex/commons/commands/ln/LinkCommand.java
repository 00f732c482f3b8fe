package com.mivarex.commons.commands.ln;

import com.mivarex.commons.commands.Command;

/**
 * Fluent builder for the ln command. Every setter returns this command so that calls chain.
 */
public interface LinkCommand extends Command<LinkResultConsumer> {

    /**
     * @param symbolicLink - If true then create a symbolic links rather than an MivaRex links (-s)
     */
    LinkCommand setSymbolicLink(boolean symbolicLink);

    /**
     * @param path - Used with symbolic links only. This is the location to create the symbolic link.
     */
    LinkCommand setPath(String path);

    /**
     * A non-null value is sent right after the -i option.
     */
    LinkCommand setListAllLinkElements(String listAllLinkElements);

    LinkCommand setComment(String comment);

    /**
     * @param elementPath path to this directory/file
     */
    LinkCommand setElementPath(String elementPath);

    /**
     * @param linkPath path to the link
     */
    LinkCommand setLinkPath(String linkPath);
}
