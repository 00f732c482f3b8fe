/*
 * Holds the plugin's user-visible text as public static String fields that Eclipse's NLS fills in
 * from a properties bundle. When the class is first initialized, the static block at the end calls
 * NLS.initializeMessages. That call matches each public static non-final field to the properties
 * key of the same name and assigns the text. Callers then read fields such as Messages.OK
 * directly, with no getters and no lookup per call. The text is therefore fixed at class load
 * unless a field is reassigned. Texts with placeholders are stored as raw patterns and filled in
 * where they are used, for example with NLS.bind.
 */
package com.mivarex.ide.eclipse;

import org.eclipse.osgi.util.NLS;

/**
 * Subclassing NLS follows the convention NLS expects, but the binding itself is driven by the
 * Messages.class argument in the static block. That argument tells NLS whose fields to scan by
 * reflection and which class loader to read the bundle through. Nothing from NLS is overridden
 * here, and the class carries only data.
 */
public class Messages extends NLS {
	/**
	 * Resolved through this class's class loader as com/mivarex/ide/eclipse/messages.properties,
	 * with locale-specific variants such as messages_xx.properties picked by NLS for the current
	 * locale. Moving or renaming the properties file means changing this value too, or every field
	 * is left without its text. The NON-NLS marker keeps Eclipse's string externalization tooling
	 * from flagging this literal as a string to translate.
	 */
	private static final String BUNDLE_NAME = "com.mivarex.ide.eclipse.messages"; //$NON-NLS-1$
	
	/**
	 * The private constructor stops instantiation, because every message lives in a static field
	 * and an instance would hold nothing. It also keeps other top-level classes from subclassing
	 * this one, since their constructors could not call it.
	 */
	private Messages() {
	}

	/**
	 * Each field is bound by its exact name, so the properties key must match it character for
	 * character, case included; renaming a field without renaming its key leaves the field
	 * unbound. A field whose key is missing is not left null, because NLS assigns placeholder
	 * text: with no OK key, OK would read "NLS missing message: OK in:
	 * com.mivarex.ide.eclipse.messages". Fields must stay public, static and non-final, because
	 * NLS skips any field lacking those modifiers. That is also why BUNDLE_NAME, being private and
	 * final, is never treated as a key.
	 */
	public static String SNAPSHOTS_LABEL;
	public static String FINISHING_CHECKOUT_CANT_CREATE_NEW_ECL_PROJ;
	public static String FINISHING_CHECKOUT_CREATING_NEW_ECL_PROJS;
	public static String FINISHING_CHECKOUT_CREATING_NEW_WS;
	public static String FINISHING_CHECKOUT_OPERATION_MONITOR;
	public static String MESSAGE_EXPLAINING_WHEN_AR_WS_IS_IN_ECLPS_WS;
	/**
	 * TRANSACTION_50, TRANSACTION_20, TRANSACTION_100 and TRANSACTION_10 are four independent
	 * keys. The number is only part of each name, and NLS neither parses it nor relates these
	 * fields to one another, so each needs its own entry in the bundle.
	 */
	public static String TRANSACTION_50;
	public static String COMPARE_LABEL;
	public static String LOGIN;
	public static String ISSUES_COLUMN;
	public static String RESOLVE_OVERLAP_MESSAGE;
	public static String SEARCH_OVERLAP_ELEMENTS;
	public static String LOGOUT_WARNING_MSG;
	public static String DEFUNCT_PROMOTE_ELEMS;
	public static String MIVAREX_MAPPING_ERROR;
	public static String PROMOTE_WARNING;
	public static String ANCHOR_REQUIRED_WARNING;
	/**
	 * ANCHOR_COLUMN_NAME_3 and ANCHOR_COLUMN_NAME_4 are separate keys whose suffixes carry no
	 * ordering for NLS. Declaration order in this class has no effect on loading either, because
	 * NLS looks fields up by name.
	 */
	public static String ANCHOR_COLUMN_NAME_3;
	public static String SELECT_MERGE_VIEWER;
	public static String MERGED_AGAINST_FILE;
	public static String AGAINST_FILE;
	public static String MERGE_FAILED_MSG;
	/**
	 * MERGE_OPTION_1 to MERGE_OPTION_3 are scattered through the list rather than grouped. This
	 * does not matter, because binding is by name and not by position, so fields can be added or
	 * reordered anywhere above the static block.
	 */
	public static String MERGE_OPTION_3;
	public static String INVALID_ISSUE_MSG;
	public static String SAME_AS_BASIS;
	public static String CANCEL_BUTTON_TITLE;
	/**
	 * VERSION and VERSION1 each read their own key, and NLS does not derive one from the other, so
	 * editing the VERSION text leaves VERSION1 unchanged.
	 */
	public static String VERSION;
	public static String PROMOTE_CANCEL_MESSAGE;
	public static String MIVAREX_EXE_NOT_FOUND_WARNING;
	public static String PROJECT_ALREADY_EXIST;
	public static String ECLIPSE_MERGE;
	public static String COLLAPSE_ALL;
	public static String MERGE_OVERLPPED_FILES;
	/**
	 * VERSION_LABEL, like the other label fields, holds only the text from the bundle. Any
	 * punctuation or trailing space a label needs must be part of the properties value, since
	 * nothing here appends it.
	 */
	public static String VERSION_LABEL;
	public static String VERSION1;
	public static String NONE;
	public static String PROMOTE_ELEMENTS;
	public static String OK;
	public static String UPDATE;
	public static String STREAM_VERSION;
	public static String DEFUNCT_SEARCH_STRING;
	/**
	 * SELECT_SERVER and SELECT_A_SERVER are distinct keys despite their similar names, so changing
	 * the wording of one leaves the other as it is.
	 */
	public static String SELECT_SERVER;
	public static String STREAM_BROWSER;
	public static String SELECT_A_SERVER;
	public static String WEB_UI;
	public static String PROMOTE_MEMBER_ELEMENTS;
	public static String BACKED_VERSION;
	public static String DIRECTORY_DIALOG;
	public static String PATH_NAME;
	public static String SELECT_ALL;
	public static String PAGE_DESCRIPTION;
	public static String INITIAL_CONTENTS;
	public static String PROJECT;
	public static String PORT_VALIDATION_MSG;
	public static String ANCHOR_REQUIRED;
	public static String ACDIFFGUI_EXE_NOT_FOUND_WARNING;
	public static String DEFUNCT_WARNING_MSG;
	public static String PROMOTE_SYNCH_MESSAGE_2;
	public static String ISSUE_LABEL;
	public static String PATH;
	public static String NEW_SERVER_LABEL;
	public static String ELEMENT_PATH_COLUMN;
	public static String FINISHED;
	public static String VIR_VER_COLUMN;
	public static String COMMITALL_COMMAND_STARTED;
	public static String SELECTED_ELEMS_WILL_BE_PROMOTED;
	/**
	 * Generic words such as ERROR, WARNING, OK, YES and NO are each a single value shared across
	 * the JVM, since the fields are static and not final. Assigning a new string to one of them
	 * changes that word for every reader from then on.
	 */
	public static String ERROR;
	public static String COMMAND_STARTED;
	public static String MIVAREX_SEARCH_STATUS;
	public static String STATE_NOT_SET;
	public static String CHECKOUT_PAGE;
	public static String SERVER_NAME_VALIDATION_1;
	public static String PENDING_SEARCH_STRING;
	public static String SELECTED_STATUS_STRING;
	public static String OPERATION_FAILED;
	public static String CREATE_JAVA_PROJECT_MSG;
	public static String UPDATING_STATUSES;
	public static String CS_INCLUDING_CHILD_RB;
	public static String BROWSE;
	public static String PROJECT_NOT_ASSOCIATED;
	public static String NO_ELEMENTS_FOR_KEEP_ADD;
	public static String STRANDED_ELEMENTS_ERROR;
	public static String ENTER_ISSUE_NUMBER;
	public static String SEARCH_MODIFIED_ELEMENTS;
	public static String MIVAREX_WEB_UI;
	public static String TIMESTAMP_OPTIMIZATION;
	public static String MERGE_OPTION_2;
	public static String STALE_STATUS_LABEL;
	public static String MIVAREX_COMMAND_EXECUTABLE_LABEL;
	public static String MISSING_ELEMENTS_SERACH;
	public static String SEARCH_NON_MEMBER_ELEMENTS;
	public static String DEPOT;
	public static String ANCESTOR_LABEL;
	public static String STARTED;
	public static String CREATING_WORKSPACE;
	public static String SELECT_DIRECTORY;
	public static String WARNING;
	public static String MERGE_WARNING_3;
	public static String REPOSITORY_FILE_LABEL;
	public static String YES;
	public static String KEPT_SEARCH_STRING;
	public static String UNDERLAP_SEARCH_STRING;
	public static String FILE_HISTORY_LABEL;
	public static String WIP_GROUP_TITLE;
	public static String MERGE_NAME_MSG_2;
	public static String DATE_INTERVAL;
	/**
	 * EOL, PLATFORM_EOL, UNIX_EOL and USER_WINDOWS_EOL hold whatever text their keys hold in the
	 * bundle. This class does not compute them from the running platform or from
	 * System.lineSeparator().
	 */
	public static String EOL;
	public static String INVALID_USER_NAME;
	public static String SHOW_PROPERTIES;
	public static String REPLACE_MSG;
	public static String DEFUNCT_SEARCH;
	public static String MERGE_WARNING;
	public static String PATCH_WARNING;
	public static String WORKSPACE_WITH_ALREADY_EXISTS;
	public static String IO_ERROR_WRITE;
	public static String MISSING_SEARCH_STRING;
	public static String CHOOSE_COMMENT;
	public static String REVERT_TO;
	public static String DEPOT_NAME_SELECTION;
	public static String SEARCH_REFRESHING;
	public static String CREATE_NEW_PROJECT_WARNING;
	public static String SELECT_ISSUE_MSG;
	public static String PROMOTE;
	public static String SELECT_ALL_BUTTON_TITLE;
	public static String EXCLUSIVE_LOCKING;
	public static String PREPEND;
	public static String NO_PROJECTS_IN_WORKSPACE;
	public static String COMMAND_FINISHED;
	public static String BROWSE_FOLDER;
	public static String FILE_WRITE_ACCESS_MSG;
	public static String BACKED_STATUS_LABEL;
	public static String FILE_ON_DISK;
	public static String UPDATE_COMMAND_STARTED;
	public static String TEAM;
	public static String FILE;
	public static String PROPERTIES;
	public static String PROCESSING;
	public static String ADD_PROMOTE_EXTERNAL_ELEMS;
	public static String NOT_LOGGED_IN;
	public static String FILE_DOESNT_EXIST_MSG;
	/**
	 * Like every field here, IS_RUNNING_STR holds the bundle text unformatted. If a value contains
	 * {0}-style placeholders, showing the field directly without NLS.bind displays the braces
	 * literally.
	 */
	public static String IS_RUNNING_STR;
	public static String SAVE_AS_TEXT_FILE;
	public static String SEARCH_MODIFIED_IN_DEF_GROUP;
	public static String COMMON_ANCESTOR_FILE;
	public static String USER_NAME_VALIDATION_MSG;
	public static String TEXT_DOCUMENT;
	public static String ENTER_VALID_ISSUE_NUMBER;
	public static String MERGE_FROM;
	public static String PATCH_FROM;
	public static String DEFAULT_GROUP_SEARCH;
	public static String LOGIN_NOT_SUCCESSFUL;
	public static String SELECT_PROJECT;
	public static String REPLACE_WITH_MIVAREX_REVISION;
	public static String REAL_VER_COLUMN;
	public static String MIVAREX_MOVE_COMMAND_FINISHED;
	/**
	 * MERGE_WARNING and MERGE_WARNING_1 to MERGE_WARNING_3 are four separate keys, so a
	 * translation must supply each one. A locale file that omits one of them falls back to the
	 * less specific bundle for that key alone, while the keys it does define take precedence.
	 */
	public static String MERGE_WARNING_1;
	public static String DEFAULT_ISSUE;
	public static String ECLIPSE_DIFF;
	public static String SELECT_TEXT_LABEL_POSITION;
	public static String EXPAND_ALL;
	public static String CS_INCLUDING_PARENT_RB;
	public static String SELECT_ISSUE_WARNING;
	public static String SELECTED_RESOURCES_HISTORY;
	public static String USERS;
	public static String PROJECT_TYPE_MSG;
	public static String USER_WINDOWS_EOL;
	public static String MERGE_NAME_MSG_3;
	public static String ANNOTATE;
	public static String PROJECT_LOCATION_WARNING;
	public static String SEARCH_ACTION_WARNING;
	public static String INVALID_ISSUE_NUMBER;
	public static String SYNCHRONIZE_TIME;
	public static String INVALID_DIR_HIERARCHY;
	public static String UPDATE_WORKSPACE;
	public static String UPDATE_WORKSPACE_1;
	public static String SOME_ELEMENTS_ARE_OVERLAP_MODIFIED;
	public static String PROJECT_CREATION_FAILED;
	public static String UNABLE_TO_PURGE;
	public static String KEEP_REVERT_ELEMENTS;
	public static String MERGE_FAILED;
	public static String CHECKOUT_FROM_MIVAREX;
	public static String SHARE_PROJECT_WITH_MIVAREX;
	public static String REFRESH_ALL;
	public static String DEFUNCT_STATUS_WARNING;
	public static String MIVAREX_DIFF;
	public static String MERGE;
	public static String PATCH;
	public static String CREATE_PATCH;
	public static String CREATE_PATCH_CHOOSE_SOURCE;
	public static String CREATE_PATCH_SOURCE;
	public static String MIVAREX_LOGOUT;
	public static String EXTERNAL_SYNCH_WARNING;
	public static String UNSHARE_PROJECT_ACTION;
	public static String OVERWRITE_WARNING;
	public static String INVALID_MIVAREX_WS_PATH;
	public static String UNABLE_TO_UNDEFUNCT;
	public static String UNDEFUNCT;
	public static String MIVAREX_TEAM_SUBSCRIBER;
	public static String PLATFORM_EOL;
	public static String CREATE_PATCH_DESCRIPTION;
	public static String CREATE_SIMPLE_PROJECT_MSG;
	public static String NO;
	public static String REVERT_TO_MOST_RECENT;
	public static String EXTERNAL_SEARCH_STRING;
	public static String GETTING_STATUSES;
	public static String ANCESTOR_COLUMN;
	public static String PIN_PAGE;
	public static String REVERT_WARNING_MSG;
	public static String ACTION_COLUMN;
	public static String NO_BASIS_VERSION_FOR_FILE;
	public static String UPDATE_WORKSPACE_PREVIEW;
	public static String SIMPLE_PROJECT;
	public static String CREATE_PROJECT_NEW_WS;
	public static String PICK_FROM_BASIS_STREAM;
	/**
	 * BROWSER_FOLDER and BROWSE_FOLDER differ by one letter and are separate keys. A bundle entry
	 * under one name does not fill the other, which would instead show the missing-message text.
	 */
	public static String BROWSER_FOLDER;
	public static String ALL_FILES;
	public static String MERGE_CHANGES;
	public static String DIFF_AGAINST_BASIS;
	public static String WORKSPACE_VERSION;
	public static String MERGE_LABEL;
	public static String PATCH_LABEL;
	public static String EDIT_SERVER_LABEL;
	public static String SELECTED_RESOURCES_STATUS;
	public static String CANNOT_RETRIEVE_ANCESTOR;
	public static String BASIS_VERSION;
	public static String SYNC_VIEW_WARNING;
	public static String PREVIOUS_TRANSACTION;
	public static String ADD_SERVER;
	public static String SERVER_LABEL;
	public static String CPK_MERGE_REQUIRED;
	public static String TIME_COLUMN;
	public static String OVERLAPPED_STATUS_LABEL;
	public static String OPEN_WITH;
	public static String IO_ERROR_CLOSE;
	public static String MIVAREX_LABEL;
	public static String UNSHARE_SELECTED_PROJECT;
	public static String DIFF_AGAINST;
	public static String RECURSIVE;
	public static String DISABLED_STRING;
	public static String PROJECT_TYPE_SELECTION;
	public static String UPDATE_COMMAND_FINISHED;
	public static String ISSUE_QUERIES;
	public static String EVERYTHING;
	public static String DEFAULT_GROUP_SEARCH_STRING;
	public static String WARNING_MESSAGE_2;
	public static String UNIX_EOL;
	public static String POT_LABEL;
	/**
	 * DESELCT_ALL is bound under this exact spelling, so the bundle key must be spelled the same
	 * way for the field to receive its text.
	 */
	public static String DESELCT_ALL;
	public static String CREATE_NEW_WORKSPACE_MSG;
	public static String WORKSPACE_INFORMATION;
	public static String MODIFIED_SEARCH_STRING;
	public static String LOGIN_SUCCESSFUL;
	public static String ENTER_COMMENT;
	public static String MIVAREX_COMMAND_EXE_TEST_FAILURE;
	public static String MERGE_PROMOTE_ELEMS;
	public static String CUSTOM;
	public static String MOST_RECENT_VERSION;
	public static String EXTERNAL_ELEMENT_SEARCH;
	public static String ADDRESS_LABEL;
	public static String SELECT_WORKSPACE_MSG;
	public static String SEARCH_STRANDED_ELEMENT;
	public static String LINK_TARGET;
	public static String PROJECT_NAME_ALREADY_EXIST;
	public static String TRANSACTION_100;
	public static String COMMITALL_COMMAND_FINISHED;
	public static String INVALID_PROJECT_NAME;
	public static String REFRESH;
	public static String SYNCHRONIZATION_IN_PROGRESS;
	public static String USER_COLUMN;
	public static String AVAILABLE_MIVAREX_SERVERS;
	public static String ANCHOR_COLUMN_NAME_4;
	public static String UPDATE_INCOMING_CHANGES;
	public static String TO_LABEL;
	public static String MERGE_OPTION_1;
	public static String SPECIFY_TEXT_LABEL_MSG;
	public static String VIRTUAL_VERSION_COLUMN;
	public static String LOGOUT;
	public static String ENABLED_STRING;
	public static String KEEP;
	public static String TRANSACTION_20;
	public static String MERGE_WARNING_MSG;
	public static String NEW_PROJECT_DETAIL;
	public static String NO_WRITE_PERMISSION;
	public static String VERSION_BROWSER;
	public static String WUI_URL_NOT_FOUND;
	public static String ELEMENT_ID;
	/**
	 * ELEMENT_ID, ELEMENT_ID_1 and EID are three unrelated keys to NLS. Any agreement between
	 * their texts is kept only in the properties files.
	 */
	public static String ELEMENT_ID_1;
	public static String POPULATE;
	public static String UNSHARED_PROJECT;
	public static String MEMBER_STATUS_LABEL;
	public static String DIFF_AGAINST_BACKED_VERSION;
	public static String ISSUE_NUM_FOR_TRANS;
	public static String FILE_NOT_FOUND;
	public static String CANT_READ_LAST_USERS;
	public static String CREATE_PATCH_SAVE;
	public static String SERVER_NAME_VALIDATION_2;
	public static String PATH_DOES_NOT_EXIST;
	public static String MERGE_NAME_MSG_1;
	public static String GOTO;
	public static String CURRENT_STREAM_RB;
	public static String DEFUNCT;
	public static String RENAME;
	public static String ERROR_PERFORMING_OPERATION;
	public static String REVERT_TO_BACKED;
	public static String MISSING_SYNCH_WARNING;
	public static String FAILED_AUTHENTICATION_MSG;
	public static String FROM_LABEL;
	public static String NO_FILE_VERSION_MSG;
	public static String CREATE_NEW_WS_NAME;
	public static String KEEP_PROMOTE_ELEMS;
	public static String MODIFIED_SYNCH_WARNING;
	public static String MISSING_STATUS_LABEL;
	public static String BINARY_MERGE_MSG;
	public static String NANE_LABEL;
	public static String STREAM;
	public static String STRANDED_SEARCH_STRING;
	public static String PROJECT_INFO;
	public static String WORKSPACE_NAME;
	public static String EDIT_SERVERS;
	public static String ADD_TO_DEPOT;
	public static String SEARCH_PENDING_ELEMENTS;
	public static String MIVAREX_MERGE;
	public static String REMOVE_SERVER;
	public static String MODIFIED_STATUS_LABEL;
	public static String NEW_ISSUE;
	public static String SEARCH_UNDERLAP_ELEMENTS;
	public static String POPULATE_OPTION;
	public static String COMMIT_ALL_OUTGOING_CHANGES;
	public static String ALL_STREAMS_RB;
	public static String NEXT;
	public static String REFRESH_PAGE;
	public static String INVALID_DIR_PATH;
	public static String KEEP_CHANGES;
	public static String DIFF_AGAINST_FILE_ON_DISK;
	public static String MIVAREX_SEARCHES;
	public static String MODIFIED_IN_DEFAULT_GROUP_SEARCH_STRING;
	public static String MIVAREX_ERROR_MSG;
	/**
	 * Bound to its own key, separate from MIVAREX_ERROR_MSG.
	 */
	public static String MIVAREX_ERROR_MSG_1;
	public static String SET_DATE_INTERVAL;
	public static String JAVA_PROJECT;
	/**
	 * SAVE_AS, SAVEAS and SAVE_AS_TEXT_FILE are looked up separately. The underscore is part of
	 * the key name, so SAVE_AS and SAVEAS never share a bundle entry.
	 */
	public static String SAVE_AS;
	public static String WORKSPACE_INFO;
	public static String SERVER_NAME_EXIST_WARNING;
	public static String PRESENT_FILE_LABEL;
	public static String PASSWORD_LABEL;
	public static String ELEMENT;
	public static String CONFIRM;
	public static String CANT_READ_SAVE_USERS;
	public static String NO_ISSUE_SELECTED;
	public static String STATUS;
	/**
	 * STATUS_1 is its own key, and this class offers no way to choose between STATUS and STATUS_1
	 * at runtime; the reading code selects the field by name.
	 */
	public static String STATUS_1;
	public static String STEP;
	public static String MERGE_WARNING_2;
	public static String TRANSACTION_10;
	public static String INVALID;
	public static String INVALID_ISSUE_SELECTED;
	public static String CHECKED;
	public static String CREATE_PROJECT_EXISTING_WS;
	public static String OVERLAP_SYNCH_WARNING;
	public static String CREATE_BUTTON_TITLE;
	public static String ENABLE_MIVAREX_REFRESH;
	public static String SELECT_DIFF_VIEWER;
	public static String PROJECT_NAME;
	public static String ELEMENT_HISTORY;
	public static String EID;
	public static String MERGE_REVERTE_ELEMENTS;
	public static String OVERWRITE;
	public static String COMMIT_ALL;
	public static String MIVAREX_EXEC_DESCRIPTION;
	public static String LOCATION;
	public static String MIVAREX_SYNCHRONIZE;
	public static String LOCKING_OPTION;
	public static String ENABLE_TEXT_LABEL;
	public static String STREAM_NAME_SELECTION;
	public static String MIVAREX_TITLE;
	public static String REFRESH_PROJECTS;
	public static String CPK_GAP_REQUIRED_WARNING;
	public static String OPEN;
	public static String FILE_VERSION;
	public static String FIRST;
	public static String PROJECT_TYPE_PAGE;
	public static String OTHER_VERSION;
	public static String REVERT_MOST_RECENT_WARNING;
	public static String CHECKOUT_FROM_VERSION_CONTROL;
	public static String PROJECT_TYPE;
	public static String UNSHARE_WARNING;
	public static String UPDATING_WS_INFO;
	public static String MIVAREX_ERROR_LABEL;
	public static String PREVIOUS;
	public static String SELECT_WORKSPACE;
	public static String ADD_EXTERNAL_ELEMENT;
	public static String RECEIVING_DATA_FROM_SERVER;
	public static String USER_NAME_LABEL;
	public static String PIN_THIS_PAGE;
	public static String SAVEAS;
	public static String EXPORT;
	public static String REFRESH_SELECTED_PROJECTS;
	public static String NOT_POSSIBLE_TO_CREATE;
	public static String DEEP_OVERLAP_SEARCH;
	public static String OVERLAP_SEARCH_STRING;
	public static String CANNOT_CAT_FILE;
	public static String WORKSPACE_PATH;
	public static String ELEMENT_TYPE;
	public static String MIVAREX_MOVE_COMMAND_STARTED;
	public static String FILE_LABEL;
	public static String DIFF_AGAINST_MOST_RECENT;
	public static String PURGE;
	public static String ANY_VERSION;
	public static String ANCHOR;
	public static String CANCELLED;
	public static String COMPARE_WITH_REVISION;
	public static String PATCH_COLUMN;
	public static String WORKSPACE_FILE_LABEL;
	public static String NEW_PROJECT_PARAMETER;
	public static String KEEP_MODIFIED_ELEMENTS;
	public static String REPLACE;
	public static String APPEND;
	public static String NON_MEMBER_SEARCH_STRING;
	public static String DEEP_OVERLAP_SEARCH_STRING;
	public static String CREATE_WORKSPACE;
	public static String ADDED_KEPT_ELEM;
	public static String FOR_ALL_USERS;
	public static String UPDATE_OVERLAP_ERROR;
	public static String ELEMENT_PATH;
	public static String WARNING_MESSAGE;
	public static String COMMENT_COLUMN;
	public static String ENTIRE_MIVAREX_WORKSPACE;
	public static String ANCHOR_DIALOG_LABEL;
	public static String POPULATE_WARNING_MSG;
	public static String INVALID_WORKSPACE_PATH;
	public static String SELECT_DEPOT;
	public static String REVERT_CHANGES;
	public static String EXPLANATION;
	public static String LOGIN_TITLE;
	public static String SYNCHRONIZE_ACTION;
	public static String UPDATE_PREVIEW;
	public static String MIVAREX_WS_INFORMATION;
	public static String CREATE_NEW_WORKSPACE;
	public static String OPERATION_IS_INTERRUPTED;
	public static String OPERATION_NOT_SUPPORTED_YET;
	public static String ELEMENTS_PROCESSED;
	public static String TASK_PROGRESS_INFORMATION;
	public static String CANCEL_WARNING_MESSAGE;
	public static String PROCEED;
	public static String INVALID_WORKSPACE_PATH_FOR;
	public static String INCORRECT_DATE_VALUE;
	public static String SEARCH_ELEMENTS;
	public static String PROJECT_SET_SKIP_PROJECT;
	public static String PROJECT_SET_WRONG_SERVER_NAME;
	public static String PROJECT_SET_INCLUDE_ELEMENTS;
	public static String DELETE;
	public static String CREATE_LINK;
	public static String PASTE_LINK;
	/**
	 * The KEEP_DIALOG_ fields share only a name prefix. NLS has no notion of groups, so the prefix
	 * is a naming convention with no effect on loading.
	 */
	public static String KEEP_DIALOG_BASIC_BUTTON;
	public static String KEEP_DIALOG_ADVANCE_BUTTON;
	public static String KEEP_DIALOG_FILE_TYPE;
	public static String KEEP_DIALOG_LOCK_TYPE;
	public static String KEEP_DIALOG_TEXT;
	public static String KEEP_DIALOG_PTEXT;
	public static String KEEP_DIALOG_BINARY;
	public static String KEEP_DIALOG_ENABLE_FL;
	public static String KEEP_DIALOG_DISABLE_FL;
	public static String KEEP_DIALOG_DESC_ENABLE_FL;
	public static String KEEP_DIALOG_DESC_DISABLE_FL;
	public static String CACHING_STATUS_FOR;
	public static String CLEANING_CACHE;
	public static String DECORATING;
	public static String OVERRIDE_PATCH_FILE;
	public static String CAN_NOT_CREATE_PATH_FILE;
	public static String CREATE_PATCH_WRONG_LOCATION;
	public static String CREATE_PATCH_WRONG_FILE_NAME;
	public static String IMPORT_FROM_MIVAREX;
	public static String PROJECT_FROM_MIVAREX;
	public static String SELECT_WORKSPACE_TO_USE;
	public static String IMPORT_WORKSPACE_MSG;
	public static String TARGET_PATHNAME;
	public static String ADD_LABEL;
	public static String EDIT_LABEL;
	public static String ADD_EDIT_TOOL_LABEL;
	public static String PATH_TO_TOOL;
	public static String COMMAND_PARAMETERS;
	public static String DELETE_TOOL;
	public static String TOOL_NAME;
	public static String BROWSE_FILE;
	public static String MERGE_OPTIONS;
	public static String FILE_NAME;
	public static String FILE_TYPE;
	public static String OVERRIDE;
	public static String MERGED;
	public static String USING_YOUR_WORKSPACE_VERSION;
	public static String COMMAND_USED_TO_INVOKE;
	public static String NOT_CONFIGURED_DIFF_MERGE_TOOL;
	public static String REQUIRED_NAME_PATH_FIELD;
	public static String WRONG_NAME_PATH_FIELD;
	public static String DELETE_DIFF_MERGE_CONFIRMATION;
	public static String FOR_PROJECT;
	public static String ACCESS_DENIED;
	public static String WRONG_WUI_URL;
	public static String PROMOTE_RECURSIVELY;
	public static String PROMOTE_KEPT_ELEMENTS;
	public static String MERGE_OVERLAP_ELEMENTS;
	public static String EXTERNAL_ELEMET_TO_PROMOTE;
	public static String PENDING_ELEMET_TO_PROMOTE;
	public static String NO_ELEMENTS_TO_PROMOTE;
	public static String OVERLAP_ON_PROMOTE;
	public static String BINARY_MERGE_STREAM_VERSION;
	public static String BINARY_MERGE_WORKSPACE_VERSION;
	public static String PROMOTE_SELECTED_FOLDER;
	/**
	 * ENABLE_UTF_8_SUPPORT is only the text for that option. The bundle itself is read as a Java
	 * properties stream in ISO-8859-1, so characters outside that set in any value need unicode
	 * escapes.
	 */
	public static String ENABLE_UTF_8_SUPPORT;
	public static String HOW_TO_CHECKOUT_PROJECT;
	public static String CHECKOUT_USING_NEW_WIZARD;
	public static String CHECKOUT_AS_EXISTING_PROJECT;
	public static String NO_PROJECT_FILE;
	public static String PROJECT_NAME_CONTAINS_INVALID_CHARS;
	public static String PROJECT_TO_EXPORT_ONE_BY_ONE;
	public static String SHARE_PROJECT_WIZARD;
	public static String MIVAREX_WS_FROM_EXIST_ECLIPSE_PROJECT;
	public static String SHARE_PROJECT_USING_MIVAREX;
	public static String WRONG_WS_PATH;
	public static String SELECT_DEPOT_AND_STREAM;
	public static String SELECT_DEPOT_AND_STREAM_ON_EXPORT_PAGE;
	public static String ADD_LINK_FOLDER_WARNING;
	public static String DIFF_LABEL;
	public static String SESSION_EXPIERED_OPERATION_FAILES;
	public static String IGNORE_WHITESPACE;
	public static String IGNORE_CHANGES_IN_WHITESPACE;
	public static String IGNORE_CASE;
	public static String IGNORE_OPTIONS;
	public static String DEPOTS;
	public static String CHECKOUT_AS_LABEL1;
	public static String CHECKOUT_AS_LABEL2;
	public static String CHECKOUT_WRONG_SELECTION1;
	public static String CHECKOUT_WRONG_SELECTION2;
	public static String PROJECT_NAMING;
	public static String DEFAULT_NAME_LABEL;
	public static String PREVIEW_DEFAULT_NAME;
	public static String ECLIPSE_PROJECT_LABEL;
	public static String DEFINED_TYPE_LABEL;
	public static String CHECKOUT_AS_PAGE_TITLE;
	public static String CHECKOUT_AS_PAGE_DESCRIPTION;
	public static String CHECKOUT_AS_MULTIPLE_PAGE_DESCRIPTION;
	public static String PROJECT_LOCATION_LABEL;
	public static String CHECKOUT_AS_USING_NEW_WIZARD;
	public static String CHECKOUT_AS_USING_PROJECT_SETTINGS;
	public static String WORKSPACE_CONTENTS_LABEL;
	public static String CHECKOUT_FROM_BASIS_STREAM;
	public static String CHECKOUT_ONLY_SELECTED_ELEMENTS;
	public static String CHECKOUT_PROJECTS_PAGE_TITLE;
	public static String CHECKOUT_PROJECTS_PAGE_DESCRIPTION;
	public static String STREAMS_LABEL;
	public static String WORKSPACES_LABEL;
	public static String PROJECTS_LOCATION_ALREADY_USED;
	public static String CHECKOUT_GETTING_CHILDREN;
	public static String TYPE_FILTER_TEXT;
	public static String LOADING_ELEMENTS_FROM;
	public static String WRONG_SELECTION_TO_APPLY_FILTER;
	public static String APPEND_WORKSPACE_NAME_TO_ITS_LOCATION;
	public static String WORKSPACE_WILL_BE_CREATED_AT;
	public static String SKIP_PROJECTS_WITH_USED_NAME;
	public static String WORKSPACE_LOCATION_IS_NOT_VALID;
	public static String TYPE;
	public static String SPECIFY_PPROJECT_NAME;
	public static String USE;
	public static String ACCUWORK_ISSUE_NUMBER;
	public static String ISSUE_NUMBER;
	/**
	 * ISSUE_NUMBER_UPPER_CASE is not produced by upper-casing ISSUE_NUMBER. NLS does no case
	 * conversion, so the bundle must hold both forms.
	 */
	public static String ISSUE_NUMBER_UPPER_CASE;
	public static String ISSUE_DO_NOT_HAVE_TPK;
	public static String ISSUES_NEED_TPK_VALUES_TO_SET;
	public static String ISSUES_CANNOT_BE_CONVERTED_TO_ISSUE_NUMBERS;
	public static String MIVAREX_REL_TRANS;
	public static String MIVAREX_REL_STREAM;
	public static String MIVAREX_REL_VERSION;
	public static String FILE_WORKSPACE;
	public static String SEND_TO_ISSUE;
	public static String REMOVE_FROM_ISSUE;
	public static String KEPT_STATUS_LABEL;
	public static String ADD_TO_IGNORE;
	public static String REMOVE_FROM_IGNORE;
	/**
	 * This is the last field before the static initializer. Field initializers and static blocks
	 * run in textual order, and every message field sits above the block without an initializer,
	 * so nothing reassigns them after NLS runs. A field added below the block with an initializer
	 * would overwrite its loaded text. Loading happens once, on first access to a message field,
	 * under the JVM's class-initialization lock, so every thread that reads a field sees the
	 * loaded text.
	 */
	public static String ISSUE_FILTER_MSG;

	static {
	    // initialize resource bundle
	    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
