/*
 * Gives builders a provider of the MivaRex command name, with a class-wide fallback used when none
 * is set. getProcessExecutor picks whichever applies and builds a ProcessExecutorImpl with that
 * name.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.Provider;

/**
 * Base class for builders.
 * Holds information about the MivaRex command name provider which is needed by some builders.
 *
 */
public abstract class AbstractBuilder {
    private Provider<String> _mivaRexCommandNameProvider;
    /**
     * The fallback is static, so replacing it through setDefaultMivaRexCommandNameProvider affects
     * every builder that has no provider of its own. Its initial provider returns the fixed name
     * "mivarex".
     */
    private static Provider<String> _defaultMivaRexCommandNameProvider =
            new Provider<String>() {
                public String get() {
                    return "mivarex";
                }
            };

    public void setMivaRexCommandNameProvider(Provider<String> mivaRexCommandNameProvider) {
        _mivaRexCommandNameProvider = mivaRexCommandNameProvider;
    }

    public Provider<String> getMivaRexCommandNameProvider() {
        return _mivaRexCommandNameProvider;
    }

    public static void setDefaultMivaRexCommandNameProvider(
            Provider<String> defaultMivaRexCommandNameProvider) {

        _defaultMivaRexCommandNameProvider = defaultMivaRexCommandNameProvider;
    }

    public static Provider<String> getDefaultMivaRexCommandNameProvider() {
        return _defaultMivaRexCommandNameProvider;
    }

    protected ProcessExecutor getProcessExecutor() {
        // The provider is asked on every call, so each executor gets whatever name the provider
        // returns at that moment.
        if(null != _mivaRexCommandNameProvider) return new ProcessExecutorImpl(_mivaRexCommandNameProvider.get());
        else return new ProcessExecutorImpl(_defaultMivaRexCommandNameProvider.get());
    }
}
