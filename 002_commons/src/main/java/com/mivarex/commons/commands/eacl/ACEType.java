/*
 * Enumerates the three access types and maps each one to the lowercase name the command uses, with
 * a lookup from that name back to the constant.
 */
package com.mivarex.commons.commands.eacl;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ACE type can be "full", "allow" or "deny".
 * 
 */
public enum ACEType implements Serializable {
    FULL("full"), ALLOW("allow"), DENY("deny");

    private String                    aceType;
    private static final Logger _sLogger = LoggerFactory.getLogger(ACEType.class);

    private ACEType(String aceType) {
        this.aceType = aceType;
    }

    /**
     * Linear search by exact, case-sensitive match. An unknown or null name is logged as a warning
     * and yields null, so callers must check the result.
     */
    public static ACEType parseFromMivarexName(String s) {
        for (ACEType type : values()) {
            if (type.aceType.equals(s)) {
                return type;
            }
        }
        _sLogger.warn("Unknown ACE type \"" + s + "\"");
        return null;
    }

    public String getACEType() {
        return aceType;
    }

}
