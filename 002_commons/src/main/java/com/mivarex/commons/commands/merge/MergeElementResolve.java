/*
 * Choice for resolving an element conflict; getOptionValue supplies the integer written as
 * mergeConfigElementValue.
 */
package com.mivarex.commons.commands.merge;

public enum  MergeElementResolve {
    TO_LOCAL(3),
    TO_REMOTE(2),
    TO_ANCESTOR(1);

    private int _optionValue;

    MergeElementResolve(int optionValue) {
        _optionValue = optionValue;
    }

    public int getOptionValue() {
        return _optionValue;
    }
}
