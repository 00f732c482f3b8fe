/*
 * Enumerates the two lock kinds, serial and parallel, each pairing its name in element data with a
 * localized display name, plus UNKNOWN for anything else. ElementSyncInfo writes getMivarexName to
 * its stream and reads it back through parseFromMivarexName.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.Messages;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum LockType implements MivarexType, Serializable {

    SERIAL("serial", Messages.Serial()),
    PARALLEL("parallel", Messages.Parallel()),
    UNKNOWN(null, null);

    private String _mivarexName;
    private String _displayName;
    private static final Logger _sLogger = LoggerFactory.getLogger(LockType.class);

    private LockType(String mivarexName, String displayName) {
        _mivarexName = mivarexName;
        _displayName = displayName;
    }

    /**
     * Case-sensitive exact match; a miss or null input logs a warning and returns UNKNOWN rather
     * than failing.
     */
    public static LockType parseFromMivarexName(String s) {
        for (LockType type : values()) {
            if ((type._mivarexName != null) && type._mivarexName.equals(s)) {
                return type;
            }
        }
        _sLogger.warn("Unknown element name \"" + s + "\"");
        return UNKNOWN;
    }

    @Override
    public String getMivarexName() {
        return _mivarexName;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }
}
