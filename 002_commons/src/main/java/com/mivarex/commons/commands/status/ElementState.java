package com.mivarex.commons.commands.status;

/**
 * This enumeration represents the different Element State Codes that are returned by the status and update commands.
 */
public enum ElementState {
    /**
     * Active element state code.
     */
    ACTIVE("d"),
    /**
     * Defuncted element state code.
     */
    DEFUNCTED("D"),
    /**
     * Stranded Element State Code.
     */
    STRANDED("i"),
    /**
     * Kept element state code.
     */
    KEPT("k"),
    /**
     * Modified element state code.
     */
    MODIFIED("m"),
    /**
     * Missing element state code.
     */
    MISSING("M"),
    /**
     * Modified and not in Default Group Element State Code.
     */
    MODIFIED_NOT_IN_DEFAULT_GROUP("n"),
    /**
     * Pending Element State Code.
     */
    PENDING("p"),
    /**
     * Overlap element state code.
     */
    OVERLAP("o"),
    /**
     * Underlap element state code.
     */
    UNDERLAP("U"),
    /**
     * External element state code.
     */
    EXTERNAL("x"),
    /**
     * Excluded Element state code.
     */
    EXCLUDED("X"),
    /**
     * Ignored Element State Code.
     */
    IGNORED("I");

    /**
     * The Mivarex element state code.
     */
    public String _stateCode;

    /**
     * The only constructor for this enum.
     *
     * @param stateCode The mivarex element state code.
     */
    ElementState(String stateCode) {
        _stateCode = stateCode;
    }

    /**
     * Get the element state code.
     *
     * @return Return the state code.
     */
    public String getStateCode() {
        // Status arguments join these codes after a single dash. Example: ACTIVE and MODIFIED give
        // "-dm", or "-md" depending on set order. Each code must therefore stay one case-sensitive
        // character ("d" active and "D" defuncted are different states).
        return _stateCode;
    }
}
