package com.mivarex.commons;

/**
 * This interface provides a mechanism to return the current value of an instance of T.
 *
 * @param <T>
 *            The type of object to be returned.
 */
public interface Provider<T> {

    /**
     * Returns the current value.
     *
     * @return The current value.
     */
    T get();

}
