/*
 * Choice for resolving namespaces; getOptionValue supplies the integer written as
 * resolveNamespaceValue.
 */
package com.mivarex.commons.commands.merge;

public enum NamespaceResolve {
    TO_LOCAL(3),
    TO_REMOTE(2),
    TO_ANCESTOR(1);
    
    private int _optionValue;

    NamespaceResolve(int optionValue) {
        _optionValue = optionValue;
    }

    public int getOptionValue() {
        return _optionValue;
    }
}
