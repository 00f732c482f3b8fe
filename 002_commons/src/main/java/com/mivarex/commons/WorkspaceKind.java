package com.mivarex.commons;

/** Valid values for the Kind of the workspace. */
public enum WorkspaceKind {
    /** Default */
    DEFAULT ("-kd"),
    /** Exclusive Locking */
    EXCLUDIVE_LOCK ("-ke"),
    /** Anchor */
    ANCHOR_REQURIED ("-ka");

    /**
     * The command-line flag for this kind, for example "-ke" for EXCLUDIVE_LOCK. It is set once
     * per constant.
     */
    private String _kind;

    /** Create WorkspaceKind
     * @param kind specified kind of workspace
     */
    WorkspaceKind(String kind) {
        _kind = kind;
    }

    /** Used to get the specific WorkspaceKind String.
     * @return specific workspace Kind string
     */
    public String getWorkspaceKind() {
    return _kind;
    }
}
