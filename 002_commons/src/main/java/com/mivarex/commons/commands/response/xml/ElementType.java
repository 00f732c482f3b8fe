/*
 * Enumerates element kinds, pairing each name used in element data with a localized display name
 * from Messages, and exposes both through MivarexType. ElementSyncInfo writes getMivarexName to
 * its stream and maps it back to a constant with parseFromMivarexName.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.Messages;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ElementType implements MivarexType, Serializable {

    TEXT("text", Messages.Text()),
    PTEXT("ptext", Messages.PText()),
    BINARY("binary", Messages.Binary()),
    DIR("dir", Messages.Dir()),
    SLINK("slink", Messages.Slink()),
    ELINK("elink", Messages.Elink()),

    /**
     * Fallback for unrecognised names; its null name keeps it out of matching.
     */
    UNKNOWN(null, null);

    private String _mivarexName;
    private String _displayName;
    private static final Logger _sLogger = LoggerFactory.getLogger(ElementType.class);

    private ElementType(String mivarexName, String displayName) {
        _mivarexName = mivarexName;
        _displayName = displayName;
    }

    /**
     * Exact, case-sensitive scan; no match, or null input, logs a warning and yields UNKNOWN.
     */
    public static ElementType parseFromMivarexName(String s) {
        for (ElementType type : values()) {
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
