/*
 * Lists the element statuses that appear in status text, pairing each name used in that text with
 * a localized display name from Messages. parseFromStatusName maps a raw name back to its
 * constant. DirstructSAXHandler uses it when splitting status attributes, and ElementSyncInfo uses
 * it when reading statuses from a stream.
 */
package com.mivarex.commons.commands.response.xml;

import com.mivarex.commons.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ElementStatus {

    BACKED("backed", Messages.Backed()),
    BINARY("binary", Messages.Binary()),
    CORRUPTED("corrupted", Messages.Corrupted()),
    DEFUNCT("defunct", Messages.Defunct()),
    DEFUNCT_TARGET("defunct-target", Messages.Defunct_target()),
    ELINK("elink", Messages.Elink()),
    EXCLUDED("excluded", Messages.Excluded()),
    EXTERNAL("external", Messages.External()),
    KEPT("kept", Messages.Kept()),
    LINK("link", Messages.Link()),
    MEMBER("member", Messages.Member()),
    MISSING("missing", Messages.Missing()),
    MISSING_TARGET("missing-target", Messages.Missing_target()),
    MODIFIED("modified", Messages.Modified()),
    MODIFIED_TARGET("modified-target", Messages.Modified_target()),
    NONEXISTENT_TARGET("nonexistent-target", Messages.Nonexistent_target()),
    OVERLAP("overlap", Messages.Overlap()),
    UNDERLAP("underlap", Messages.Underlap()),
    SLINK("slink", Messages.Slink()),
    STALE("stale", Messages.Stale()),
    STRANDED("stranded", Messages.Stranded()),
    TWIN("twin", Messages.Twin()),
    TEXT("text", Messages.Text()),
    XLINKED("xlinked", Messages.Xlinked()),
    /**
     * This name contains spaces; DirstructSAXHandler splits only on parentheses, so it stays
     * whole.
     */
    NO_SUCH_ELEMENT("no such elem", Messages.No_Such_Elem()),
    IGNORED("ignored", Messages.Ignored()),
    
    
    /**
     * Catch-all for unlisted names; its null names make parsing skip it, so it is reached only as
     * the fallback.
     */
    UNKNOWN(null, null);

    private String _statusName;
    private String _displayStatusName;
    private static final Logger _sLogger = LoggerFactory.getLogger(ElementStatus.class);

    private ElementStatus(String statusName, String displayStatusName) {
        _statusName = statusName;
        _displayStatusName = displayStatusName;
    }

    /**
     * Linear scan with exact, case-sensitive matching, so Backed or a name with surrounding spaces
     * is not recognised. A miss, including null input, logs a warning and returns UNKNOWN instead
     * of throwing.
     */
    public static ElementStatus parseFromStatusName(String s) {
        for (ElementStatus type : values()) {
            if ((type._statusName != null) && type._statusName.equals(s)) {
                return type;
            }
        }
        _sLogger.warn("Unknown element status \"" + s + "\"");
        return UNKNOWN;
    }

    public String getStatusName() {
        return _statusName;
    }
    
    public String getDisplayStatusName() {
        return _displayStatusName;
    }
}
