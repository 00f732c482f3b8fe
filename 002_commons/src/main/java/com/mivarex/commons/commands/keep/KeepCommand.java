package com.mivarex.commons.commands.keep;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.response.xml.MivarexType;

/**
 * Equivalent to "mivarex keep"
 */
public interface KeepCommand extends Command<KeepResultConsumer> {

    /**
     * Each method returns a KeepCommand so settings can be chained.
     */
    KeepCommand setComment(final String comment);

    KeepCommand keepAllModifiedElements();

    /**
     * Also keeps modified elements that are not in the default group.
     */
    KeepCommand keepModifiedElementsNotInDefGroup();

    /**
     * @param elements the elements to keep
     */
    KeepCommand setElementsToKeep(final String[] elements);

    KeepCommand recursively();

    /**
     * Varargs: a call with no types passes an empty array.
     */
    KeepCommand limitToElementTypes(MivarexType... types);

    KeepCommand showProgress();
}
