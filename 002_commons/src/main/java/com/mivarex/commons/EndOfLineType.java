package com.mivarex.commons;

/** Valid values for End of Line when doing an update of the workspace.
 */
public enum EndOfLineType {
    /** Default */
    DEFAULT("d"),
    /** Unix */
    UNIX("u"),
    /** Windows */
    WINDOWS("w");

    /**
     * Fixed per constant ("d", "u" or "w") and set only once, by the constructor.
     */
    private String _eol;

    /** Create EndOfLineType
     * @param eol specified EndOfLine indicator
     */
    EndOfLineType(String eol) {
        _eol = eol;
    }

    /** Used to get the specific EOL String.
     * @return specific EOL string
     */
    public String getEndOfLineType() {
        return _eol;
    }
}
