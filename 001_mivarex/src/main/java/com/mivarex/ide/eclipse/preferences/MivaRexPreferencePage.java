/*
 * Builds the plug-in's preference page: a field for the MivaRex executable, two groups for
 * choosing, adding, editing and deleting diff and merge tools, checkboxes for the server-side diff
 * ignore options, a refresh checkbox and version labels. createContents first loads the store into
 * fields and into the two tool maps, then builds the controls. Each group subclass shares its map
 * with the page by reference, so group edits land in allDiffTools or allMergeTools. Tool lists are
 * stored as comma-joined "name=path|params" entries, parsed into maps on load and rebuilt from the
 * maps on save. performOk runs the entered executable, and only if that check passes does it write
 * the store, send changed ignore options to each logged-in session and install the executable as
 * the default command name.
 */
package com.mivarex.ide.eclipse.preferences;

import com.mivarex.common.utils.StringUtilities;
import com.mivarex.commons.Provider;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.getpref.GetprefCommand;
import com.mivarex.commons.commands.getpref.GetprefCommandBuilder;
import com.mivarex.commons.commands.getpref.GetprefResultConsumerAdapter;
import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.response.xml.MivaRexPreference;
import com.mivarex.commons.commands.setpref.SetprefBuilder;
import com.mivarex.commons.commands.setpref.SetprefCommand;
import com.mivarex.commons.commands.setpref.SetprefResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.Version;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.dialogs.ManageDiffMergeDialog;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents the MivaRex preference page that is contributed to the Preferences dialog. It holds the
 * MivaRex executable, the diff and merge tools, the diff ignore options and the automated refresh option.
 */
public class MivaRexPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Orders tool names by their first letter ignoring case, and only within the same first letter
     * compares case-sensitively. Both names must be non-empty, because the first character is
     * read.
     */
    private class ToolComparator implements Comparator<String>
    {
        public int compare(String o1, String o2)
        {
            // The single-character strings let equalsIgnoreCase decide whether both names start
            // with the same letter.
            String o1Temp = String.valueOf(o1.charAt(0));
            String o2Temp = String.valueOf(o2.charAt(0));
            if (o1Temp.equalsIgnoreCase(o2Temp))
            {
                // Same first letter: plain compareTo, where upper case sorts first. Example:
                // "Araxis" against "aTool" compares 'A' (65) with 'a' (97), so "Araxis" comes
                // first.
                return o1.compareTo(o2);
            }
            // Different first letters: compareToIgnoreCase, so "Eclipse" sorts before "guiffy"
            // even though 'g' is lower case.
            return o1.compareToIgnoreCase(o2);

        }
    }

    /**
     * Preference description
     */
    public static final String PAGE_DESCRIPTION                           = Messages.PAGE_DESCRIPTION;

    /**
     * The label of the MivaRex executable field
     */
    public static final String MIVAREX_COMMAND_EXECUTABLE_LABEL           = Messages.MIVAREX_COMMAND_EXECUTABLE_LABEL;

    /**
     * Error message to display if we can't execute the specified MivaRex executable
     */
    public static final String MIVAREX_COMMAND_EXECUTABLE_TEST_FAILURE    = Messages.MIVAREX_COMMAND_EXE_TEST_FAILURE;

    /**
     * The name of the preference for the diff viewer
     */
    public static final String DIFF_VIEWER                                = "mivarex.text.label.diff"; //$NON-NLS-1$

    /**
     * Store key for the serialized diff tool list, in the "name=path|params" comma-joined form
     * parsed by parseTools.
     */
    public static final String ALL_DIFF_VIEWERS                           = "mivarex.text.label.all.diff"; //$NON-NLS-1$

    /**
     * The name of the diff viewer field
     */
    protected static final String DIFF_VIEWER_LABEL                       = Messages.SELECT_DIFF_VIEWER;

    /**
     * The name of the preference for the merge viewer
     */
    public static final String MERGE_VIEWER                               = "mivarex.text.label.merge"; //$NON-NLS-1$

    /**
     * Store key for the serialized merge tool list, in the same format as ALL_DIFF_VIEWERS.
     */
    public static final String ALL_MERGE_VIEWER                           = "mivarex.text.label.all.merge"; //$NON-NLS-1$

    /**
     * The name of the merge viewer field
     */
    protected static final String MERGE_VIEWER_LABEL                      = Messages.SELECT_MERGE_VIEWER;

    /**
     * The name of the preference for the automated refresh option
     */
    public static final String REFRESH_OPTION                             = "mivarex.text.label.refresh"; //$NON-NLS-1$

    /**
     * Store key whose default is registered as false in initializeDefaults; this page shows no
     * control for it.
     */
    public static final String SUPPORT_UTF_8                              = "mivarex.text.label.support_utf8"; //$NON-NLS-1$

    /**
     * Store key whose default is registered as false in initializeDefaults; like SUPPORT_UTF_8, it
     * is not edited on this page.
     */
    public static final String SUPPORT_USING_XML_COMMAND                  = "mivarex.text.label.support_using_xml_command"; //$NON-NLS-1$

    /**
     * Name of the built-in tool that setSelectedTool falls back to and whose edit and delete
     * buttons are always disabled; initializeDefaults registers the same literal as the default
     * diff and merge viewer.
     */
    public static final String MIVAREX_DIFF_MERGE_TOOL                    = "MivaRex";

    public static final String ECLIPSE_DIFF_MERGE_TOOL                    = "Eclipse";

    public static final String TKDIFF_DIFF_MERGE_TOOL                     = "TkDiff";

    /**
     * Command part of the TkDiff entry, which is stored before the '|' separator.
     */
    public static final String TKDIFF_DIFF_MERGE_TOOL_PATH                = "tkdiff";

    public static final String TKDIFF_DIFF_TOOL_PARAMS                    = "{backing stream version} {workspace version}";

    /**
     * Evaluates to "-a {common ancestor version} -o {merge results} {backing stream version}
     * {workspace version}"; the brace placeholders are stored literally as part of the tool value.
     */
    public static final String TKDIFF_MERGE_TOOL_PARAMS                   = new StringBuffer().append("-a ").append("{common ancestor version}").append(" -o ").append("{merge results}").append(" ").append("{backing stream version}").append(" ").append("{workspace version}").toString();

    public static final String ARAXIS_DIFF_MERGE_TOOL                    = "Araxis";

    public static final String ARAXIS_DIFF_MERGE_TOOL_PATH                = "compare";

    public static final String ARAXIS_DIFF_TOOL_PARAMS                    = "{backing stream version} {workspace version}";

    /**
     * Evaluates to "/wait /a1 /3 {common ancestor version} {backing stream version} {workspace
     * version} {merge results}".
     */
    public static final String ARAXIS_MERGE_TOOL_PARAMS                   = new StringBuffer().append("/wait /a1 /3 ").append("{common ancestor version}").append(" ").append("{backing stream version}").append(" ").append("{workspace version}").append(" ").append("{merge results}").toString();

    public static final String BEYONDCOMPARE_V1_DIFF_TOOL                 = "BeyondCompare V1";

    public static final String BEYONDCOMPARE_V1_DIFF_TOOL_PATH            = "beyond32";

    public static final String BEYONDCOMPARE_V1_DIFF_TOOL_PARAMS          = "{backing stream version} {workspace version}";

    public static final String BEYONDCOMPARE_V2_DIFF_TOOL                 = "BeyondCompare V2";

    public static final String BEYONDCOMPARE_V2_DIFF_TOOL_PATH            = "BC2";

    public static final String BEYONDCOMPARE_V2_DIFF_TOOL_PARAMS          = "{backing stream version} {workspace version}";

    public static final String GUIFFY_DIFF_MERGE_TOOL                     = "Guiffy";

    public static final String GUIFFY_DIFF_MERGE_TOOL_PATH                = "guiffy";

    public static final String GUIFFY_DIFF_TOOL_PARAMS                    = "{backing stream version} {workspace version}";

    /**
     * Evaluates to "-s {backing stream version} {workspace version} {common ancestor version}
     * {merge results}".
     */
    public static final String GUIFFY_MERGE_TOOL_PARAMS                   = new StringBuffer().append("-s ").append("{backing stream version}").append(" ").append("{workspace version}").append(" ").append("{common ancestor version}").append(" ").append("{merge results}").toString();

    /**
     * Format is "name=path|params" entries joined by ','. Example:
     * "MivaRex=mivarex,Eclipse=eclipse,TkDiff=tkdiff|{backing stream version} {workspace
     * version},...". Names must avoid ',' and '='; paths and parameters must avoid ',' and '|'.
     */
    private static final String DEFAULT_DIFF_TOOLS                        = new StringBuffer().append(MIVAREX_DIFF_MERGE_TOOL).append("=").append("mivarex").append(",").append(ECLIPSE_DIFF_MERGE_TOOL).append("=").append("eclipse").append(",").append(TKDIFF_DIFF_MERGE_TOOL).append("=").append(TKDIFF_DIFF_MERGE_TOOL_PATH).append("|").append(TKDIFF_DIFF_TOOL_PARAMS).append(",").append(ARAXIS_DIFF_MERGE_TOOL).append("=").append(ARAXIS_DIFF_MERGE_TOOL_PATH).append("|").append(ARAXIS_DIFF_TOOL_PARAMS).append(",").append(BEYONDCOMPARE_V1_DIFF_TOOL).append("=").append(BEYONDCOMPARE_V1_DIFF_TOOL_PATH).append("|").append(BEYONDCOMPARE_V1_DIFF_TOOL_PARAMS).append(",").append(BEYONDCOMPARE_V2_DIFF_TOOL).append("=").append(BEYONDCOMPARE_V2_DIFF_TOOL_PATH).append("|").append(BEYONDCOMPARE_V2_DIFF_TOOL_PARAMS).append(",").append(GUIFFY_DIFF_MERGE_TOOL).append("=").append(GUIFFY_DIFF_MERGE_TOOL_PATH).append("|").append(GUIFFY_DIFF_TOOL_PARAMS).toString();

    /**
     * Built like DEFAULT_DIFF_TOOLS, but without the two BeyondCompare entries and with the merge
     * parameter strings, giving five entries: MivaRex, Eclipse, TkDiff, Araxis and Guiffy.
     */
    private static final String DEFAULT_MERGE_TOOLS                       = new StringBuffer().append(MIVAREX_DIFF_MERGE_TOOL).append("=").append("mivarex").append(",").append(ECLIPSE_DIFF_MERGE_TOOL).append("=").append("eclipse").append(",").append(TKDIFF_DIFF_MERGE_TOOL).append("=").append(TKDIFF_DIFF_MERGE_TOOL_PATH).append("|").append(TKDIFF_MERGE_TOOL_PARAMS).append(",").append(ARAXIS_DIFF_MERGE_TOOL).append("=").append(ARAXIS_DIFF_MERGE_TOOL_PATH).append("|").append(ARAXIS_MERGE_TOOL_PARAMS).append(",").append(GUIFFY_DIFF_MERGE_TOOL).append("=").append(GUIFFY_DIFF_MERGE_TOOL_PATH).append("|").append(GUIFFY_MERGE_TOOL_PARAMS).toString();

    public static final String                 MIVAREX_EXEC_DESP          = Messages.MIVAREX_EXEC_DESCRIPTION;

    /**
     * The field for the MivaRex executable command
     */
    private Text                               mivarexExecutableText;

    /**
     * Shows the automated refresh option; savePreferences reads it into enableRefresh and
     * performDefaults resets it.
     */
    private Button                             refreshCheckBox;

    /**
     * Taken from the diff group after it builds its controls; savePreferences reads the selected
     * item from it.
     */
    private Combo                              diffComboBox;

    private Combo                              mergeComboBox;

    /**
     * Edit and delete buttons taken from the two groups, so that performDefaults can disable them
     * after selecting the default tool.
     */
    private Button                             diffEditButton;

    private Button                             mergeEditButton;

    private Button                             diffDeleteButton;

    private Button                             mergeDeleteButton;

    /**
     * Contains the current value of MivaRex executable to use
     */
    private String                             mivarexExecutable;

    /**
     * Contains the current diff viewer
     */
    private String                             diffTool;

    /**
     * Serialized diff tool list as read from the store; rewritten from allDiffTools whenever the
     * list is saved.
     */
    private String                             diffTools;

    /**
     * Contains the current merge viewer
     */
    private String                             mergeTool;

    /**
     * Serialized merge tool list, kept in step with allMergeTools the same way diffTools follows
     * allDiffTools.
     */
    private String                             mergeTools;

    /**
     * Contains a flag indicating if the automated refresh is enabled
     */
    private boolean                            enableRefresh;

    /**
     * Replaced in loadPreferenceValues and then handed to DiffMivarexGroup, which edits this same
     * map; the empty initial map is used only if the page is never built.
     */
    private Map<String, String>                allDiffTools               = new HashMap<String, String>();

    private Map<String, String>                allMergeTools              = new HashMap<String, String>();

    /**
     * Change flags rather than option values: each is toggled by DiffOptionSelectionListener on
     * every click and cleared once savePreferences has written it into the request.
     */
    private boolean                            diffIgnoreCase;

    private boolean                            diffIgnoreWhitespace;

    private boolean                            diffIgnoreWhitespaceChanges;

    /**
     * Checkboxes whose selection is the option value sent to the server; their initial state comes
     * from the getpref reply in createContents.
     */
    private Button                             diffIgnoreCaseButton;

    private Button                             diffIgnoreWhitespaceButton;

    private Button                             diffIgnoreWhitespaceChangesButton;

    /**
     * Creates an MivaRex preference page and registers the default preference values.
     */
    public MivaRexPreferencePage()
    {
        // PreferencePage's no-argument constructor leaves the store unset until getPreferenceStore
        // calls doGetPreferenceStore.
        super();
        // Registers the defaults on each construction. The default executable is whatever the
        // command-name provider returns at that moment, which updatePlugInPreferences replaces
        // once a non-empty executable is stored.
        initializeDefaults(true);
    }

    /*
     * @see IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    @Override
    public void init(IWorkbench workbench)
    {
    }

    /**
     * @see PreferencePage#createContents(Composite)
     * 
     * @param parent The parent composite from properties dialog
     * 
     * @return The control representing this preference page
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // Must run before the groups are created: it replaces allDiffTools and allMergeTools, and
        // each group keeps the map it receives, so a later call would leave the groups editing the
        // old maps.
        loadPreferenceValues();

        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = false;
        layout.numColumns = 1;
        composite.setLayout(layout);

        Label instructions = new Label(composite, SWT.NONE);
        instructions.setText(PAGE_DESCRIPTION);

        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;

        // Composite for my fields and it's corresponding label.
        Composite compositeMivarex = new Composite(composite, SWT.NULL);
        GridLayout compositGridLayout = new GridLayout();
        compositGridLayout.numColumns = 4;
        compositeMivarex.setLayout(compositGridLayout);
        GridData compositeGridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeMivarex.setLayoutData(compositeGridData);

        Label textLabel = new Label(compositeMivarex, SWT.NULL);
        textLabel.setText(MIVAREX_COMMAND_EXECUTABLE_LABEL);

        // Shares gridData, filled horizontally, so the text field takes the width left over in the
        // four-column row.
        mivarexExecutableText = new Text(compositeMivarex, SWT.BORDER);
        mivarexExecutableText.setLayoutData(gridData);
        mivarexExecutableText.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                // Clears the executable test failure message set by
                // validateMivaRexExecutableFieldValue as soon as the user edits the path.
                setErrorMessage(null);
            }
        });

        Button button = new Button(compositeMivarex, SWT.PUSH);
        button.setText(Messages.BROWSE);
        // The browse button reacts on mouse up and copies the chosen file path into the executable
        // field.
        button.addMouseListener(new FileBrowserMouseListener(composite.getShell()));

        compositeMivarex = new Composite(composite, SWT.NULL);
        compositGridLayout = new GridLayout();
        compositeMivarex.setLayout(compositGridLayout);
        compositeGridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeMivarex.setLayoutData(compositeGridData);
        // The group receives the page's own map, so its adds, edits and deletes change
        // allDiffTools directly and resaveToolsPreference can serialize that same map.
        MivarexGroupControls mivarexGroupControls = new DiffMivarexGroup(this, allDiffTools);
        mivarexGroupControls.createControls(compositeMivarex, new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A stored tool name no longer in the map is replaced by the MivaRex entry, which also
        // sets the edit and delete buttons for the selected tool.
        mivarexGroupControls.setSelectedTool(this.diffTool);
        this.diffComboBox = mivarexGroupControls.getToolsComboBox();
        this.diffEditButton = mivarexGroupControls.getEditButton();
        // deleteButton is read as a field because the group offers a getter only for the edit
        // button.
        this.diffDeleteButton = mivarexGroupControls.deleteButton;

        mivarexGroupControls = new MergeMivarexGroup(this, allMergeTools);
        mivarexGroupControls.createControls(compositeMivarex, new GridData(SWT.FILL, SWT.CENTER, true, false));
        mivarexGroupControls.setSelectedTool(this.mergeTool);
        this.mergeComboBox = mivarexGroupControls.getToolsComboBox();
        this.mergeEditButton = mivarexGroupControls.getEditButton();
        this.mergeDeleteButton = mivarexGroupControls.deleteButton;

        // The ignore options are grouped under the same two-column span as the tool groups inside
        // the one-column compositeMivarex.
        final Group diffToolsGroup = new Group(compositeMivarex, SWT.SHADOW_ETCHED_IN);
        diffToolsGroup.setText(Messages.IGNORE_OPTIONS);
        GridData diffGridData = new GridData();
        diffGridData.horizontalAlignment = GridData.FILL;
        diffGridData.horizontalSpan = 2;
        diffGridData.grabExcessHorizontalSpace = true;
        diffToolsGroup.setLayoutData(diffGridData);
        GridLayout giffGroupLayout = new GridLayout();
        diffToolsGroup.setLayout(giffGroupLayout);
        // One listener serves all three checkboxes and tells them apart by their label text.
        DiffOptionSelectionListener diffOptionSelectionListener = new DiffOptionSelectionListener();
        this.diffIgnoreWhitespaceButton = new Button(diffToolsGroup, SWT.CHECK);
        this.diffIgnoreWhitespaceButton.setText(Messages.IGNORE_WHITESPACE);
        this.diffIgnoreWhitespaceButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.diffIgnoreWhitespaceButton.addSelectionListener(diffOptionSelectionListener);
        this.diffIgnoreWhitespaceChangesButton = new Button(diffToolsGroup, SWT.CHECK);
        this.diffIgnoreWhitespaceChangesButton.setText(Messages.IGNORE_CHANGES_IN_WHITESPACE);
        this.diffIgnoreWhitespaceChangesButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.diffIgnoreWhitespaceChangesButton.addSelectionListener(diffOptionSelectionListener);
        this.diffIgnoreCaseButton = new Button(diffToolsGroup, SWT.CHECK);
        this.diffIgnoreCaseButton.setText(Messages.IGNORE_CASE);
        this.diffIgnoreCaseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.diffIgnoreCaseButton.addSelectionListener(diffOptionSelectionListener);
        try
        {
            // Asks the server for its current diff ignore settings so that the checkboxes start
            // from the server's values.
            GetprefCommand command = GetprefCommandBuilder.getInstance().newCommand();
            NewCommonCommandExecutorContext ctx = null;
            Session session = null;
            // Without a default server the session stays null and is still passed to the executor
            // context.
            if (LoginSessionManager.getInstance().getDefaultServer() != null)
            {
                session = LoginSessionManager.getInstance().getDefaultServer().getSession();
            }
            ctx = NewCommonCommandExecutorContext.getInstance(session);
            // Final holder because the anonymous consumer can only reach final locals; the
            // consumer copies the three flags into it.
            final MivaRexPreference _preference = new MivaRexPreference();
            int status = ctx.exec(new NullProgressMonitor(),
                                                          command,
                                                           new GetprefResultConsumerAdapter()
                                                       {
                                                           public void consumePreference(MivaRexPreference preference)
                                                           {
                                                               _preference.setDiffIgnoreWhitespace(preference.getDiffIgnoreWhitespace());
                                                               _preference.setDiffIgnoreWhitespaceChanges(preference.getDiffIgnoreWhitespaceChanges());
                                                               _preference.setDiffIgnoreCase(preference.getDiffIgnoreCase());
                                                           }
                                                       });
            // Only a zero status applies the reply; any other status leaves all three boxes
            // unchecked.
            if (status == 0)
            {
                // Setting a selection from code sends no selection event in SWT, so the change
                // flags stay false until the user clicks.
                this.diffIgnoreWhitespaceButton.setSelection(_preference.getDiffIgnoreWhitespace());
                this.diffIgnoreWhitespaceChangesButton.setSelection(_preference.getDiffIgnoreWhitespaceChanges());
                this.diffIgnoreCaseButton.setSelection(_preference.getDiffIgnoreCase());
            }
        }
        catch (Exception e)
        {
            // the ignore options keep their unselected state
        }
        // Created in the outer composite after compositeMivarex, so it appears below the tool and
        // option groups.
        refreshCheckBox = new Button(composite, SWT.CHECK);
        refreshCheckBox.setText(Messages.ENABLE_MIVAREX_REFRESH);
        // Shows the three Version strings as labels; nothing here reads them back.
        final Group versionGroup = new Group(compositeMivarex, SWT.SHADOW_ETCHED_IN);
        versionGroup.setText("Version Details");
        GridData versionGridData = new GridData();
        versionGridData.horizontalAlignment = GridData.FILL;
        versionGridData.horizontalSpan = 2;
        versionGridData.grabExcessHorizontalSpace = true;
        versionGroup.setLayoutData(versionGridData);
        GridLayout versionGroupLayout = new GridLayout();
        versionGroup.setLayout(versionGroupLayout);
        Label textAccerevVersn = new Label(versionGroup, SWT.NONE);
        textAccerevVersn.setText(Version.MIVAREX_REL_VERSION);
        Label textAccerevDate = new Label(versionGroup, SWT.NONE);
        textAccerevDate.setText(Version.MIVAREX_REL_DATE);
        Label textAccerevTrans = new Label(versionGroup, SWT.NONE);
        textAccerevTrans.setText(Version.MIVAREX_REL_TRANS);
        // get saved values
        mivarexExecutableText.setText(mivarexExecutable);
        // The saved values are applied only after every control exists.
        refreshCheckBox.setSelection(enableRefresh);
        // Repeats the selection made while the groups were filled; selectItem leaves the current
        // selection alone when the name is not in the combo and does not touch the buttons.
        selectItem(diffComboBox, this.diffTool);
        selectItem(mergeComboBox, this.mergeTool);

        // The outer composite is returned as the page control.
        return composite;
    }

    /*
     * @see PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults()
    {
        // Relies on createContents having run, since the false branch writes to the combos and the
        // refresh checkbox. Only the two selected tools and the refresh option are reset; the
        // executable text and ignore checkboxes keep what is shown. The default MivaRex tool is
        // neither editable nor deletable, hence the disabled edit and delete buttons.
        initializeDefaults(false);
        this.diffEditButton.setEnabled(false);
        this.mergeEditButton.setEnabled(false);
        this.diffDeleteButton.setEnabled(false);
        this.mergeDeleteButton.setEnabled(false);
        super.performDefaults();
    }

    /**
     * Registers the default values in the preference store the first time, otherwise resets the controls to those
     * defaults.
     */
    private void initializeDefaults(boolean firstTime)
    {
        // getPreferenceStore goes through doGetPreferenceStore, so both branches use the plug-in
        // store.
        IPreferenceStore store = getPreferenceStore();
        if (firstTime)
        { // init with default values
            // Key used directly here, in loadPreferenceValues, savePreferences and
            // updatePlugInPreferences; no constant is defined for it.
            store.setDefault("mivarex.command.executable",
                             (AbstractBuilder.getDefaultMivaRexCommandNameProvider().get()));
            // "MivaRex" matches MIVAREX_DIFF_MERGE_TOOL, so the default viewer is always an entry
            // of the default tool lists.
            store.setDefault(MivaRexPreferencePage.DIFF_VIEWER, "MivaRex");
            store.setDefault(MivaRexPreferencePage.ALL_DIFF_VIEWERS, DEFAULT_DIFF_TOOLS);
            store.setDefault(MivaRexPreferencePage.MERGE_VIEWER, "MivaRex");
            store.setDefault(MivaRexPreferencePage.ALL_MERGE_VIEWER, DEFAULT_MERGE_TOOLS);
            // Refresh is on by default; performDefaults reads this default back through
            // getDefaultBoolean.
            store.setDefault(MivaRexPreferencePage.REFRESH_OPTION, true);
            store.setDefault(MivaRexPreferencePage.SUPPORT_UTF_8, false);
            store.setDefault(MivaRexPreferencePage.SUPPORT_USING_XML_COMMAND, false);
        }
        else
        { // init with defaults from store
            // Reads registered defaults, not current values, and selects them in the combos; the
            // store itself is only written later by savePreferences.
            String value = store.getDefaultString(MivaRexPreferencePage.DIFF_VIEWER);
            selectItem(diffComboBox, value);
            value = store.getDefaultString(MivaRexPreferencePage.MERGE_VIEWER);
            selectItem(mergeComboBox, value);
            boolean v = store.getDefaultBoolean(MivaRexPreferencePage.REFRESH_OPTION);
            refreshCheckBox.setSelection(v);
        }
    }

    /**
     * Selects the first item exactly equal to value, with case counting; no match leaves the combo
     * unchanged.
     */
    private void selectItem(Combo combo, String value)
    {
        for (int i = 0; i < combo.getItemCount(); i++)
        {
            String item = combo.getItem(i);
            if (item.equals(value))
            {
                combo.select(i);
                break;
            }
        }
    }

    /**
     * Returns the stored value, or the registered default when the stored value is null or empty;
     * nothing is written to the store.
     */
    private String loadValueOrSetDefaults(String key)
    {
        IPreferenceStore store = getPreferenceStore();
        String value = store.getString(key);
        
        // The value != null test inside the parentheses is already implied by the first condition.
        if(value == null || (value != null && StringUtils.isEmpty(value)) ){
        	value = store.getDefaultString(key);
        }
        
        return value;
    }

    /**
     * Populate current values for controls from preference store.
     */
    private void loadPreferenceValues()
    {
        IPreferenceStore store = getPreferenceStore();

        // Read without the empty-value fallback; the store's own default, registered in the
        // constructor, applies when nothing is stored.
        this.mivarexExecutable = store.getString("mivarex.command.executable");

        // The empty fallback means an empty stored viewer name or list never reaches parseTools.
        this.diffTool = loadValueOrSetDefaults(DIFF_VIEWER);
        this.diffTools = loadValueOrSetDefaults(ALL_DIFF_VIEWERS);
        this.mergeTool = loadValueOrSetDefaults(MERGE_VIEWER);
        this.mergeTools = loadValueOrSetDefaults(ALL_MERGE_VIEWER);

        // Layers the stored list over the defaults, so built-in tools return even if the stored
        // list omits them.
        this.allDiffTools = parseTools(this.diffTools, DEFAULT_DIFF_TOOLS);
        this.allMergeTools = parseTools(this.mergeTools, DEFAULT_MERGE_TOOLS);

        // getBoolean yields the registered default, true, when no value is stored.
        this.enableRefresh = store.getBoolean(REFRESH_OPTION);
    }

    private void saveDiffMergeValues(String key, String value)
    {
        // Writes straight to the store; the group callbacks use this, so tool list changes persist
        // without pressing OK.
        IPreferenceStore store = getPreferenceStore();
        store.setValue(key, value);
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore()
    {
        // The page shares the plug-in's store with updatePlugInPreferences, which reads the same
        // instance statically.
        return EclipsePlugin.getDefault().getPreferenceStore();
    }

    /**
     * @see IPreferencePage#performOk()
     * 
     * @return A flag indicating if the performOk was successfully invoked
     */
    @Override
    public boolean performOk()
    {
        // Read untrimmed here; validation trims it and savePreferences reads and trims the field
        // again.
        this.mivarexExecutable = this.mivarexExecutableText.getText();

        // Runs the executable as an external process; a false result keeps the error message on
        // the page and nothing is saved.
        boolean status = validateMivaRexExecutableFieldValue();

        if (status)
        {
            savePreferences();

            // Only after the store holds the new executable can the command-name provider be
            // replaced with it.
            updatePlugInPreferences();
        }

        return status;
    }

    private void savePreferences()
    {
        IPreferenceStore store = getPreferenceStore();
        // Trimmed again straight from the text field, so surrounding whitespace is never stored.
        mivarexExecutable = this.mivarexExecutableText.getText().trim();
        // When the entered executable equals the registered default, the default is cleared first
        // so that the value differs from it and setValue stores it instead of treating it as the
        // default.
        if (store.getDefaultString("mivarex.command.executable").equals(mivarexExecutable))
        {
            store.setDefault("mivarex.command.executable", "");
        }
        // save
        store.setValue("mivarex.command.executable", mivarexExecutable);

        // Relies on a selected item; a selection index of -1 would make getItem fail, and
        // setSelectedTool's fallback to MivaRex keeps one selected.
        this.diffTool = this.diffComboBox.getItem(this.diffComboBox.getSelectionIndex());
        store.setValue(MivaRexPreferencePage.DIFF_VIEWER, diffTool);

        // Rebuilds the list from the map the group edited, as comma-joined entries in HashMap
        // order with a trailing comma.
        diffTools = parseTools(this.allDiffTools);
        store.setValue(MivaRexPreferencePage.ALL_DIFF_VIEWERS, diffTools);

        this.mergeTool = this.mergeComboBox.getItem(this.mergeComboBox.getSelectionIndex());
        store.setValue(MivaRexPreferencePage.MERGE_VIEWER, mergeTool);

        mergeTools = parseTools(this.allMergeTools);
        store.setValue(MivaRexPreferencePage.ALL_MERGE_VIEWER, mergeTools);

        // The checkbox state is read only here, so toggling it has no effect until OK.
        this.enableRefresh = this.refreshCheckBox.getSelection();
        store.setValue(MivaRexPreferencePage.REFRESH_OPTION, enableRefresh);

        // execute request
        if (this.diffIgnoreWhitespace || this.diffIgnoreWhitespaceChanges || this.diffIgnoreCase)
        {
            // A request is built only when at least one ignore option has been clicked an odd
            // number of times since the page opened or last saved.
            File file = null;
            try
            {
                // The temporary file holds the XML request body that SetprefCommand sends;
                // deleteOnExit removes it when the JVM ends.
                file = File.createTempFile("xmlSetPrefRequest", "xml"); //$NON-NLS-1$ //$NON-NLS-2$
                file.deleteOnExit();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            BufferedWriter writer = null;
            try
            {
                // OutputStreamWriter uses the platform default charset, while the header declares
                // UTF-8; the content written here is ASCII tags and true or false.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AcRequest>"); //$NON-NLS-1$
                if (this.diffIgnoreWhitespace)
                {
                    // Writes the checkbox's current state, not the change flag. Example: Ignore
                    // whitespace starts unchecked and is clicked once, so the flag is true and
                    // "<diffIgnoreWhitespace>true</diffIgnoreWhitespace>" is written.
                    writer.write(new StringBuilder("<diffIgnoreWhitespace>").append(this.diffIgnoreWhitespaceButton.getSelection()).append("</diffIgnoreWhitespace>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    // Clearing the flag means a second OK without further clicks sends nothing for
                    // this option.
                    this.diffIgnoreWhitespace = false;
                }
                if (this.diffIgnoreWhitespaceChanges)
                {
                    writer.write(new StringBuilder("<diffIgnoreWhitespaceChanges>").append(this.diffIgnoreWhitespaceChangesButton.getSelection()).append("</diffIgnoreWhitespaceChanges>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    this.diffIgnoreWhitespaceChanges = false;
                }
                if (this.diffIgnoreCase)
                {
                    writer.write(new StringBuilder("<diffIgnoreCase>").append(this.diffIgnoreCaseButton.getSelection()).append("</diffIgnoreCase>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    this.diffIgnoreCase = false;
                }
                // Options whose flag is false are left out, so the server keeps its value for
                // them.
                writer.write("</AcRequest>"); //$NON-NLS-1$
                writer.flush();
                writer.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // One command object with the request file is reused for every session.
            SetprefCommand command = SetprefBuilder.getInstance().newCommand();
            command.setRequestXmlFile(file);
            NewCommonCommandExecutorContext ctx = null;
            // With no sessions the loop does nothing, yet the flags have already been cleared
            // above.
            for (Session session : LoginSessionManager.getInstance().getSessions())
            {
                ctx = NewCommonCommandExecutorContext.getInstance(session);
                // The consumer is an empty adapter, and the returned status is not read.
                ctx.exec(new NullProgressMonitor(),
                                         command,
                                          new SetprefResultConsumerAdapter()
                                      {
                                      });
            }
        }

    }

    /**
     * Validates the value of the MivaRex executable field.
     * 
     * @return A flag indicating if the value was valid
     */
    private boolean validateMivaRexExecutableFieldValue()
    {
        boolean validStatus = true;

        // The trimmed path is what gets tested, and it is written back only when the test passes.
        String executable = mivarexExecutable.trim();

        // Zero means the process ran, exited with status 0 and printed output starting with
        // "MivaRex".
        final int status = checkMivaRexExecutable(executable);

        if (status != 0)
        {
            setErrorMessage(MIVAREX_COMMAND_EXECUTABLE_TEST_FAILURE);
            validStatus = false;
        }
        else
        {
            mivarexExecutable = executable;
        }

        return validStatus;
    }

    /**
     * Checks a suggested mivarex executable to see if it can be executed
     * 
     * @param executable The executable to run
     * @return 0 if it ran successfully and its output starts with "MivaRex", -1 otherwise
     */
    private static int checkMivaRexExecutable(String executable)
    {
        // The executable is run with no arguments; ProcessBuilder treats the whole string as the
        // program path, so a path with spaces needs no quoting.
        final String[] commandArray = new String[] { executable };
        int status = 0;
        final ProcessBuilder command = new ProcessBuilder().command(commandArray);
        StringBuffer textBuffer = new StringBuffer();
        try
        {
            // Throws IOException when the program cannot be started, for example an empty string
            // or a missing file, and that gives -1.
            final Process proc = command.start();
            try
            {
                // Standard output is read to its end before waitFor, so the child cannot stall on
                // a full output pipe while this thread waits.
                final LineNumberReader lineReader = new LineNumberReader(new InputStreamReader(proc.getInputStream()));
                String inputLine;
                while ((inputLine = lineReader.readLine()) != null)
                {
                    // Each line is cleaned by replaceInvalidCharacters and ends with '\n', so only
                    // the first line's start matters for the prefix test below.
                    textBuffer.append(StringUtilities.replaceInvalidCharacters(inputLine)).append('\n');
                }

                // wait for the process to finish and take its exit status
                status = proc.waitFor();
            }
            finally
            {
                // Closing all three streams releases the process pipes even when reading or
                // waiting throws.
                proc.getInputStream().close();
                proc.getErrorStream().close();
                proc.getOutputStream().close();
            }
        }
        catch (InterruptedException ie)
        {
            status = -1;
        }
        catch (IOException ioe)
        {
            status = -1;
        }
        // Exit code 0 alone is not enough: the output must also begin with "MivaRex". A failed
        // start or an interrupted wait gives -1.
        if (status == 0)
        {
            final String response = textBuffer.toString();

            if (!response.startsWith("MivaRex"))
            {
                status = -1;
            }
        }

        return status;
    }

    /**
     * Parses "name=value,name=value" into a map. The defaults are parsed first and the stored
     * entries laid over them. A stored entry therefore replaces a default of the same name, and
     * built-in tools come back even when absent from the stored string. Example: defaults
     * "MivaRex=mivarex" with tools "Mine=m|x" gives {MivaRex=mivarex, Mine=m|x}.
     */
    public static Map<String, String> parseTools(String tools, String defaultTools)
    {
        // The defaults are parsed first with a null default, which ends the recursion after one
        // level.
        Map<String, String> map = null;
        if (null == defaultTools)
        {
            map = new HashMap<String, String>();
        }
        else
        {
            // Parsed defaults go in first, so a stored entry with the same name replaces the
            // default value when put below.
            map = parseTools(defaultTools, null);
        }
        // String.split drops trailing empty strings, so the trailing comma written by
        // parseTools(Map) yields no empty entry.
        String[] data = tools.split(",");
        for (String tool : data)
        {
            // Each entry must contain '='; an entry with none has no info[1] for the put below.
            String[] info = tool.split("=");
            if (info != null && info.length > 2)
            {
                // More than one '=' splits at the first only. Example: "X=a=b" gives key "X" and
                // value "a=b".
                int index = tool.indexOf("=");
                String key = tool.substring(0, index);
                String value = tool.substring(index + 1);
                map.put(key, value);
            }
            else
            {
                // Exactly one '=': name and value as split. An entry "Name=" splits to one part
                // only, since trailing empty strings are dropped.
                map.put(info[0], info[1]);
            }
        }
        return map;
    }

    private String parseTools(Map<String, String> tools)
    {
        // Inverse of parseTools(String, String), emitting every entry as "key=value," including a
        // final comma; entry order follows the HashMap.
        StringBuffer data = new StringBuffer();
        for (Iterator<String> it = tools.keySet().iterator(); it.hasNext();)
        {
            String key = it.next();
            String value = tools.get(key);
            data.append(key).append("=").append(value).append(",");
        }
        return data.toString();
    }

    /**
     * Splits "path|params" into its two parts. Example: "tkdiff|{backing stream version}
     * {workspace version}" gives ["tkdiff", "{backing stream version} {workspace version}"].
     */
    public static String[] parseToolsValue(String value)
    {
        if (value.contains("|"))
        {
            final String[] result = value.split("\\|");
            // More than one '|' gives three or more parts and returns null; "path|" splits to one
            // part and also returns null.
            return result.length == 2 ? result : null;
        }
        else
        {
            // A value without '|', such as "mivarex", is returned as a one-element array holding
            // only the path.
            return new String[] { value };
        }
    }

    /**
     * Inverse of parseToolsValue: joins path and params with '|', or returns only the path when
     * params are null or empty.
     */
    public static String makeToolsValue(String toolPath, String toolParams)
    {
        if (toolParams == null || StringUtils.isEmpty(toolParams))
        {
            return toolPath;
        }
        else
        {
            // String.valueOf turns a null path into "null" instead of failing.
            return new StringBuilder(String.valueOf(toolPath)).append("|").append(toolParams).toString();
        }
    }

    /**
     * Retrieves the preference values from the preference store and saves them into static fields for use by the appropriate runtime classes.
     */
    public static void updatePlugInPreferences()
    {
        // Static so that it can run outside the page; it reads the plug-in store directly rather
        // than through a page instance.
        IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();

        // Set the command executable name
        final String executableValue = store.getString("mivarex.command.executable");
        // An empty stored executable leaves the current provider in place.
        if (executableValue.length() > 0)
        {
            // The anonymous provider captures the final local, so later store changes take effect
            // only when this method runs again.
            AbstractBuilder.setDefaultMivaRexCommandNameProvider(new Provider<String>()
            {

                public String get()
                {
                    return executableValue;
                }
            });
        }

    }

    /**
     * Holds one tool group's combo and add, edit and delete buttons, and the shared tool map they
     * edit; subclasses supply the title, the dialog, the combo contents, the button rules and how
     * the list is saved.
     */
    private abstract class MivarexGroupControls
    {
        /**
         * Set inside the delete confirmation Runnable because an anonymous class cannot assign a
         * local variable; read right after syncExec returns.
         */
        private boolean             confirmed = false;

        /**
         * Each item in the combo is a key of tools; reloadComboBoxItems rebuilds the items from
         * the map after each change.
         */
        protected Combo             toolsComboBox;

        private Button              addButton;

        protected Button            editButton;

        protected Button            deleteButton;

        public Button getEditButton()
        {
            return this.editButton;
        }

        /**
         * Replaced by the constructor with the page's map, so the initial HashMap is never used.
         */
        private Map<String, String> tools     = new HashMap<String, String>();

        private MivaRexPreferencePage       page;

        /**
         * Stores the map reference without copying it, which is what keeps group edits and the
         * page's map in step.
         */
        public MivarexGroupControls(MivaRexPreferencePage page, Map<String, String> tools)
        {
            this.tools = tools;
            this.page = page;
        }

        /**
         * The order inside matters: initializeTools calls setSelectedTool, which enables or
         * disables the buttons, so the buttons are created first.
         */
        public void createControls(Composite compositeMivarex,
                                                           GridData gridData)
        {
            final Group diffToolsGroup = new Group(compositeMivarex, SWT.SHADOW_ETCHED_IN);
            GridData diffGridData = new GridData();
            diffGridData.horizontalAlignment = GridData.FILL;
            diffGridData.horizontalSpan = 2;
            diffGridData.grabExcessHorizontalSpace = true;
            diffToolsGroup.setLayoutData(diffGridData);
            GridLayout giffGroupLayout = new GridLayout();
            diffToolsGroup.setLayout(giffGroupLayout);

            // The subclass sets the group title, diff or merge.
            this.setGroupName(diffToolsGroup);

            // READ_ONLY keeps the user from typing names that are not in the map.
            this.toolsComboBox = new Combo(diffToolsGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
            toolsComboBox.setLayoutData(gridData);

            Composite compositeButtons = new Composite(diffToolsGroup, SWT.NULL);
            GridLayout compositGridLayout = new GridLayout();
            compositGridLayout.numColumns = 3;
            GridData gridDataButton = new GridData();
            gridDataButton.horizontalAlignment = GridData.END;
            compositeButtons.setLayout(compositGridLayout);
            compositeButtons.setLayoutData(gridDataButton);
            // The three buttons share a three-column row aligned to the end of the group.
            this.addButton = new Button(compositeButtons, SWT.PUSH);
            addButton.setText(Messages.ADD_LABEL);
            this.editButton = new Button(compositeButtons, SWT.PUSH);
            editButton.setText(Messages.EDIT_LABEL);
            this.deleteButton = new Button(compositeButtons, SWT.PUSH);
            deleteButton.setText(Messages.DELETE);
            initializeTools(toolsComboBox);

            // Listeners are attached only after the combo is filled, so the initial selection made
            // in initializeTools sends no event to them.
            initializeListeners(toolsComboBox, addButton, editButton, deleteButton);

        }

        protected void initializeListeners(final Combo toolsCombobox,
                                                               Button addButton,
                                                               Button editButton,
                                                               Button deleteButton)
        {
            // Add and edit react on mouse up rather than selection, so they respond only to mouse
            // clicks.
            addButton.addMouseListener(new MouseListener()
            {

                public void mouseUp(MouseEvent event)
                {
                    // A null item opens an empty dialog for a new tool, with the edit flag set to
                    // true.
                    openAddEditDialog(toolsCombobox, null, true); // add a tool
                }

                public void mouseDown(MouseEvent event)
                {
                }

                public void mouseDoubleClick(MouseEvent event)
                {
                }
            });
            editButton.addMouseListener(new MouseListener()
            {

                public void mouseUp(MouseEvent event)
                {
                    // Assumes a selected item; selection falls back to MivaRex, so one is normally
                    // present.
                    int selectionIndex = toolsCombobox.getSelectionIndex();
                    String selectedItem = toolsCombobox.getItem(selectionIndex);
                    // The edit flag passed is the result of enableDisableButtons. It is true only
                    // for user-added tools and false for MivaRex, Eclipse and the shipped external
                    // tools. The call also refreshes the button states.
                    openAddEditDialog(toolsCombobox,
                                                                 selectedItem,
                                                                  enableDisableButtons(selectedItem)); // edit a tool
                }

                public void mouseDown(MouseEvent event)
                {
                }

                public void mouseDoubleClick(MouseEvent event)
                {
                }
            });
            // Selection only refreshes the button states through setSelectedTool; the page's
            // diffTool or mergeTool changes only on save or delete.
            toolsCombobox.addSelectionListener(new SelectionListener()
            {

                public void widgetDefaultSelected(SelectionEvent event)
                {
                }

                public void widgetSelected(SelectionEvent event)
                {
                    // The source is the combo this listener was added to.
                    Combo comboBox = (Combo) event.getSource();
                    int selectionIndex = comboBox.getSelectionIndex();
                    String selectedItem = comboBox.getItem(selectionIndex);
                    setSelectedTool(selectedItem);
                }
            });
            deleteButton.addMouseListener(new MouseListener()
            {

                public void mouseUp(MouseEvent event)
                {
                    // The combo and the selected name are read before the confirmation, and the
                    // name is captured final for the Runnable.
                    Combo comboBox = getToolsComboBox();
                    int selectionIndex = comboBox.getSelectionIndex();
                    final String selectedItem = comboBox.getItem(selectionIndex);
                    // syncExec waits for the Runnable, so confirmed holds the answer on the next
                    // line.
                    Display.getDefault().syncExec(new Runnable()
                    {

                        public void run()
                        {
                            // openQuestion returns true only when the user agrees; the title and
                            // message are built from the message keys with the tool name filled
                            // in.
                            confirmed = MessageDialog.openQuestion(page.getShell(),
                                                                                                            EclipsePlugin.getString(Messages.CONFIRM, new String[] { Messages.DELETE_TOOL }),
                                                                                                               EclipsePlugin.getString(Messages.DELETE_DIFF_MERGE_CONFIRMATION,
                                                                                                               new String[] { selectedItem }));
                        }
                    });
                    if (confirmed)
                    {
                        // Removing from tools also removes from the page's map, since both are the
                        // same object.
                        tools.remove(selectedItem);
                        toolsComboBox.remove(selectedItem);
                        // Writes the shortened list to the store at once and, if the deleted tool
                        // was the saved viewer, resets the saved viewer to its default.
                        resaveToolsPreference(selectedItem);
                        // try to reloads items to the combobox
                        reloadComboBoxItems();
                        // "" is never a tool name, so setSelectedTool selects the MivaRex entry.
                        setSelectedTool("");
                    }

                }

                public void mouseDown(MouseEvent event)
                {
                }

                public void mouseDoubleClick(MouseEvent event)
                {
                }
            });

        }

        /**
         * Each subclass creates the dialog with its own label and default parameters.
         */
        protected abstract ManageDiffMergeDialog creatMenageDialog(Shell shell);

        private void openAddEditDialog(final Combo toolsComboBox,
                                                                        final String selectedItem,
                                                                        final boolean edit)
        {
            // The whole dialog run, including the map update, happens inside the Runnable, so this
            // method returns only after the dialog has closed.
            ResourcesManager.getDisplay().syncExec(new Runnable()
            {
                public void run()
                {
                    // The dialog starts with subclass defaults, which the stored values below
                    // overwrite when editing.
                    ManageDiffMergeDialog manageDiffMergeDialog = creatMenageDialog(page.getShell());

                    // The dialog is given the live map itself.
                    manageDiffMergeDialog.setAllTools(tools);

                    // True for adding and for tools the user added; false for the shipped tools,
                    // as returned by enableDisableButtons.
                    manageDiffMergeDialog.setEditMode(edit);
                    final String key = selectedItem;
                    if (selectedItem != null)
                    {
                        manageDiffMergeDialog.setToolName(key);
                        // The key is a combo item and every combo item is a map key, so the lookup
                        // finds a value.
                        final String[] toolsData = parseToolsValue(tools.get(key));
                        if (toolsData != null)
                        {
                            manageDiffMergeDialog.setToolPath(toolsData[0]);
                            // A value without '|' gives one part, so the dialog keeps the default
                            // parameters set by the subclass. Example: editing "MivaRex=mivarex"
                            // shows path "mivarex" with those defaults.
                            if (toolsData.length > 1)
                            {
                                manageDiffMergeDialog.setToolParams(toolsData[1]);
                            }
                        }
                        else
                        {
                            // A value that parseToolsValue rejects, such as "a|b|c" or "a|", is
                            // shown whole as the path.
                            manageDiffMergeDialog.setToolPath(tools.get(key));
                        }
                    }
                    // Cancel leaves the map, combo and store untouched.
                    if (manageDiffMergeDialog.open() == Window.OK)
                    {
                        String editKey = manageDiffMergeDialog.getToolName();
                        String editValue = manageDiffMergeDialog.getToolPath();
                        String editParams = manageDiffMergeDialog.getToolParams();
                        // put replaces any entry with the same name, including another existing
                        // tool if the name typed matches it.
                        tools.put(editKey, makeToolsValue(editValue, editParams));
                        // A rename, where the old key is non-null and differs from the new name,
                        // removes the old entry so that the tool is not listed twice.
                        if (key != null && !editKey.equals(key))
                        {
                            tools.remove(key);
                            toolsComboBox.remove(key);
                        }
                        // try to reloads items to the combobox
                        reloadComboBoxItems();
                        setSelectedTool(editKey);
                        // Passes the old name only on a rename, so the saved viewer is reset if it
                        // was the renamed tool; otherwise "" matches no saved viewer and only the
                        // list is rewritten.
                        resaveToolsPreference(key != null && !editKey.equals(key) ? key : "");
                    }

                }
            });

        }

        /**
         * Clears and refills the combo from the map in sorted order, which reselects the page's
         * saved viewer if it is still present.
         */
        private void reloadComboBoxItems()
        {
            this.toolsComboBox.removeAll();
            initializeTools(toolsComboBox);
        }

        public Combo getToolsComboBox()
        {
            return this.toolsComboBox;
        }

        /**
         * A name not in the map, including "", falls back to the MivaRex entry. That entry is
         * always present: defaults are merged in on load, and its delete button is always
         * disabled.
         */
        public void setSelectedTool(String toolName)
        {
            // Names are matched exactly here, but the button rules in enableDisableButtons ignore
            // case.
            if (!this.tools.containsKey(toolName)) toolName = MIVAREX_DIFF_MERGE_TOOL; // default tool
            for (int i = 0; i < this.toolsComboBox.getItemCount(); i++)
            {
                String item = toolsComboBox.getItem(i);
                if (item.equals(toolName))
                {
                    this.toolsComboBox.select(i);
                    break;
                }
            }
            // The buttons follow the name actually selected, which is MivaRex after the fallback.
            enableDisableButtons(toolName);
        }

        /**
         * Sets the group title, diff or merge.
         */
        protected abstract void setGroupName(Group toolGroup);

        /**
         * deletedItem is the name removed from the map, or "" when nothing was removed;
         * implementations write the list to the store right away.
         */
        protected abstract void resaveToolsPreference(String deletedItem);

        /**
         * Fills the given combo from the page's map and selects the page's saved viewer when
         * present.
         */
        protected abstract void initializeTools(Combo tools);

        /**
         * Enables or disables edit and delete for toolName and returns true only when both are
         * enabled.
         */
        protected abstract boolean enableDisableButtons(String toolName);
    }

    /**
     * Diff variant: reads and writes allDiffTools, diffTool and the diff store keys.
     */
    private class DiffMivarexGroup extends MivarexGroupControls
    {
        public DiffMivarexGroup(MivaRexPreferencePage page, Map<String, String> tools)
        {
            super(page, tools);
        }

        @Override
        protected void resaveToolsPreference(String deletedItem)
        {
            // Example: deleting "Mine" while the saved diffTool is "Mine" resets diffTool to the
            // default "MivaRex" and stores that.
            if (deletedItem.equals(diffTool))
            {
                IPreferenceStore store = MivaRexPreferencePage.this.getPreferenceStore();
                diffTool = store.getDefaultString(MivaRexPreferencePage.DIFF_VIEWER);
                saveDiffMergeValues(MivaRexPreferencePage.DIFF_VIEWER, diffTool);
            }
            // Rebuilt from the page's map, which the delete or edit has already changed.
            diffTools = parseTools(MivaRexPreferencePage.this.allDiffTools);
            saveDiffMergeValues(MivaRexPreferencePage.ALL_DIFF_VIEWERS, diffTools);
        }

        @Override
        protected void setGroupName(Group toolGroup)
        {
            toolGroup.setText(Messages.SELECT_DIFF_VIEWER);
        }

        @Override
        protected void initializeTools(Combo tools)
        {
            // Copies the keys so they can be sorted without touching the map.
            List<String> items = new ArrayList<String>(MivaRexPreferencePage.this.allDiffTools.keySet());
            Collections.sort(items, new ToolComparator());
            // The combo is empty when this runs (new, or cleared by removeAll), so the counter
            // equals the combo index of each added key.
            int selectIndex = 0;
            for (String key : items)
            {
                tools.add(key);
                // Compared with the page's saved diffTool, not with whatever the combo showed
                // before a reload.
                if (key.equals(diffTool))
                {
                    tools.select(selectIndex);
                    // Selects and sets the buttons while the list is still being filled; the key
                    // was just added, so setSelectedTool finds it.
                    setSelectedTool(key);
                }
                selectIndex++;
            }
        }

        @Override
        protected ManageDiffMergeDialog creatMenageDialog(Shell shell)
        {
            // The label names the diff command; the TkDiff diff parameters serve as the starting
            // parameters for a new tool.
            ManageDiffMergeDialog manageDiffMergeDialog = new ManageDiffMergeDialog(shell);
            manageDiffMergeDialog.setCommandSpecifiedLabel(EclipsePlugin.getString(Messages.COMMAND_USED_TO_INVOKE,
                                                                                                    new String[] { Messages.DIFF_LABEL }));
            manageDiffMergeDialog.setToolParams(TKDIFF_DIFF_TOOL_PARAMS);// default
            return manageDiffMergeDialog;
        }

        /**
         * Diff rules cover all seven shipped diff tools, including both BeyondCompare entries.
         */
        @Override
        protected boolean enableDisableButtons(String toolName)
        {
            boolean editable = false;
            // Matching ignores case. MivaRex and Eclipse allow neither edit nor delete; the
            // shipped external tools allow edit only; any other name allows both, and only then is
            // true returned.
            if (MIVAREX_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                || ECLIPSE_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase()))
            {
                this.editButton.setEnabled(false);
                this.deleteButton.setEnabled(false);
            }
            else if (ARAXIS_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                     || TKDIFF_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                     || BEYONDCOMPARE_V1_DIFF_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                     || BEYONDCOMPARE_V2_DIFF_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                     || GUIFFY_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase()))
            {
                this.editButton.setEnabled(true);
                this.deleteButton.setEnabled(false);
            }
            else
            {
                editable = true;
                this.editButton.setEnabled(true);
                this.deleteButton.setEnabled(true);
            }
            return editable;
        }
    }

    /**
     * Merge variant: the same workings as DiffMivarexGroup, applied to allMergeTools, mergeTool
     * and the merge store keys.
     */
    private class MergeMivarexGroup extends MivarexGroupControls
    {
        public MergeMivarexGroup(MivaRexPreferencePage page, Map<String, String> tools)
        {
            super(page, tools);
        }

        @Override
        protected void resaveToolsPreference(String deletedItem)
        {
            if (deletedItem.equals(mergeTool))
            {
                IPreferenceStore store = MivaRexPreferencePage.this.getPreferenceStore();
                mergeTool = store.getDefaultString(MivaRexPreferencePage.MERGE_VIEWER);
                saveDiffMergeValues(MivaRexPreferencePage.MERGE_VIEWER, mergeTool);
            }
            mergeTools = parseTools(MivaRexPreferencePage.this.allMergeTools);
            saveDiffMergeValues(MivaRexPreferencePage.ALL_MERGE_VIEWER, mergeTools);
        }

        @Override
        protected void setGroupName(Group toolGroup)
        {
            toolGroup.setText(Messages.SELECT_MERGE_VIEWER);
        }

        @Override
        protected void initializeTools(Combo tools)
        {
            // Sorted with the same comparator, so both combos list tools in the same order.
            List<String> items = new ArrayList<String>(allMergeTools.keySet());
            Collections.sort(items, new ToolComparator());
            int selectIndex = 0;
            for (String key : items)
            {
                tools.add(key);
                if (key.equals(mergeTool))
                {
                    tools.select(selectIndex);
                    setSelectedTool(key);
                }
                selectIndex++;
            }
        }

        @Override
        protected ManageDiffMergeDialog creatMenageDialog(Shell shell)
        {
            ManageDiffMergeDialog manageDiffMergeDialog = new ManageDiffMergeDialog(shell);
            // The starting parameters for a new merge tool differ from every shipped merge
            // parameter string.
            manageDiffMergeDialog.setToolParams("{backing stream version} {common ancestor version} {workspace version}");// default
            manageDiffMergeDialog.setCommandSpecifiedLabel(EclipsePlugin.getString(Messages.COMMAND_USED_TO_INVOKE,
                                                                                                    new String[] { Messages.MERGE }));
            return manageDiffMergeDialog;
        }

        @Override
        protected boolean enableDisableButtons(String toolName)
        {
            boolean editable = false;
            // Same rule as the diff group: matching ignores case, MivaRex and Eclipse get neither
            // edit nor delete.
            if (MIVAREX_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                || ECLIPSE_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase()))
            {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
            else if (ARAXIS_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                     || TKDIFF_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase())
                                     || GUIFFY_DIFF_MERGE_TOOL.toLowerCase().equals(toolName.toLowerCase()))
            {
                // Only Araxis, TkDiff and Guiffy count as shipped merge tools, so a merge tool a
                // user names after BeyondCompare can be edited and deleted.
                editButton.setEnabled(true);
                deleteButton.setEnabled(false);
            }
            else
            {
                editable = true;
                editButton.setEnabled(true);
                deleteButton.setEnabled(true);
            }
            return editable;
        }
    }

    /**
     * Turns each click on an ignore checkbox into a flip of the matching change flag that
     * savePreferences reads.
     */
    private class DiffOptionSelectionListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected(SelectionEvent event)
        {
            Button b = (Button) event.getSource();
            // Matched by label text, so the labels must stay equal to the three message strings
            // set in createContents; a button with any other text changes nothing.
            if (b.getText().equals(Messages.IGNORE_WHITESPACE))
            {
                // Two clicks restore the flag to false, so an option clicked back to its starting
                // state is not sent. Example: Ignore case clicked twice gives true then false.
                diffIgnoreWhitespace = !diffIgnoreWhitespace;
            }
            else if (b.getText().equals(Messages.IGNORE_CHANGES_IN_WHITESPACE))
            {
                diffIgnoreWhitespaceChanges = !diffIgnoreWhitespaceChanges;
            }
            else if (b.getText().equals(Messages.IGNORE_CASE))
            {
                diffIgnoreCase = !diffIgnoreCase;
            }
        }
    }

    public String getDiffTool()
    {
        return diffTool;
    }

    /**
     * Changes only the field; the combo shows it after the next reload, and the store after
     * resaveToolsPreference when the deleted tool matches it.
     */
    public void setDiffTool(String diffTool)
    {
        this.diffTool = diffTool;
    }

    public String getMergeTool()
    {
        return mergeTool;
    }

    public void setMergeTool(String mergeTool)
    {
        this.mergeTool = mergeTool;
    }

    /**
     * Fills the executable field from a file chooser opened on the page's shell.
     */
    public class FileBrowserMouseListener implements MouseListener
    {
        private Shell shell;

        public FileBrowserMouseListener(Shell shell)
        {
            this.shell = shell;
        }

        /**
         * Reacts on mouse up only, like the tool group buttons.
         */
        public void mouseUp(MouseEvent arg0)
        {
            String selected = openFileDialog();
            // the dialog returns null when it is cancelled
            if (selected != null)
            {
                mivarexExecutableText.setText(selected);
            }

        }

        public void mouseDown(MouseEvent event)
        {

        }

        public void mouseDoubleClick(MouseEvent event)
        {

        }

        private String openFileDialog()
        {
            FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
            fileDialog.setText(Messages.BROWSE_FILE);
            // FileDialog.open returns the full path of the chosen file, or null when the dialog is
            // cancelled.
            String selected = fileDialog.open();
            return selected;
        }
    }
}
