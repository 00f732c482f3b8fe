/*
 * Asks for a comment in a modal dialog, offers earlier comments from CommentsManager for reuse,
 * and can also collect an element type and a lock type as advanced options. createDialogArea
 * builds the comment text, the history combo and a toggle button. The first toggle builds the
 * advanced group; later toggles only hide or show it and resize the shell. On OK, buttonPressed
 * stores the text, hands it to the comment history and adds the chosen types to advanceOptions
 * only when the advanced controls exist and their checkbox is ticked. Callers read getComment and
 * getAdvanceOptions once the dialog has closed.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.utils.StringUtilities;
import com.mivarex.commons.commands.response.xml.MivarexType;
import com.mivarex.commons.commands.response.xml.ElementType;
import com.mivarex.commons.commands.response.xml.LockType;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.comments.CommentsManager;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class KeepCommentDialog extends Dialog
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * The dialog message to display to the user
     */
    private String dialogMessage;

    /**
     * These paths are relative to the plugin bundle; the constructor loads the toggle button icons
     * from them through ResourceUtilities.
     */
    private static final String SHOW_ADVANCE_IMAGE_PATH = "icons/next.png";
    private static final String HIDE_ADVANCE_IMAGE_PATH = "icons/prev.png";

    /**
     * These are static, so the images are created once and shared by all instances.
     */
    private static Image showAdvanceImage = null;
    private static Image hideAdvanceImage = null;

    /**
     * Parent of every advanced control. It stays null until the advanced section is first shown,
     * and afterwards it is only hidden, never rebuilt.
     */
    private Group mainGroup;

    /**
     * Read-only list of earlier comments, each flattened to one line; its indices match the
     * history list.
     */
    private Combo previousCommentsCombo;
    private String dialogTitle;
    private Text text;
    /**
     * Set only by OK, so it stays null when the dialog is cancelled.
     */
    private String comment;
    private Button advanceButton;
    /**
     * These advanced controls stay null until the section is first shown, which is why
     * buttonPressed checks chooseFileType and chooseLockType for null before reading the radio
     * buttons.
     */
    private Button chooseFileType;
    private Button chooseLockType;
    private Button textType;
    private Button ptextType;
    private Button binaryType;
    private Button enableLock;
    private Button disableLock;
    /**
     * Description labels under the two lock radio buttons; they are enabled and disabled together
     * with those buttons.
     */
    private Label l1;
    private Label l2;

    /**
     * Flag to store wheter to show the advance menu
     */
    private boolean showAdvance = false;

    /**
     * Flag to store this time, since we are using Dynamic controls to create
     * the advance Widgets. We initialize them only once.
     */
    private boolean initializeAdvanceControls = true;

    /**
     * Set containing all the list of advance options that the user selected in the dialog
     */
    private Set<MivarexType> advanceOptions = new HashSet<MivarexType>();

    /**
     * Original Dialog Size that is used to resize the dialog based on the advance
     * menu widget initialization
     */
    private Point defaultDialogSize = null;

    /**
     * Message shown above the comment text when the two-argument constructor is used.
     */
    protected static final String DEFAULT_MESSAGE = Messages.ENTER_COMMENT;

    /**
     * @param parentShell
     * @param dialogTitle
     */
    public KeepCommentDialog(Shell parentShell, String dialogTitle ) {
        this(parentShell, dialogTitle,  DEFAULT_MESSAGE );
    }

    /**
     * @param parentShell
     * @param dialogTitle
     * @param dialogMessage
     */
    public KeepCommentDialog(Shell parentShell, String dialogTitle,
        String dialogMessage) {
        super(parentShell);

        // Each shared image is created only when none exists yet or the previous one has been
        // disposed, so later dialogs reuse it.
        if (showAdvanceImage == null || showAdvanceImage.isDisposed()) {
            ImageDescriptor imageDesc = ResourceUtilities.getImageDescriptor(
                                         SHOW_ADVANCE_IMAGE_PATH, EclipsePlugin.getDefault().getBundle());
            showAdvanceImage = imageDesc.createImage();
        }

        if (hideAdvanceImage == null || hideAdvanceImage.isDisposed()) {
            ImageDescriptor imageDesc = ResourceUtilities.getImageDescriptor(
                                         HIDE_ADVANCE_IMAGE_PATH, EclipsePlugin.getDefault().getBundle());
            hideAdvanceImage = imageDesc.createImage();
        }

        setShellStyle(getShellStyle());
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        // Only OK records anything; Cancel leaves comment and advanceOptions as they were.
        if ( buttonId == OK )
        {
            comment = text.getText();
            // Hands the text to the shared CommentsManager, whose history list is what
            // initializeMinDialogArea offers in the combo.
            CommentsManager.getInstance().addComment(comment);

            // The null check covers a dialog whose advanced section was never opened. Radio
            // buttons in one group exclude each other, so at most one element type is added.
            if (chooseFileType != null && chooseFileType.getSelection())
            {
                // Add all the these types into the advance options
                if (textType.getSelection())
                    advanceOptions.add(ElementType.TEXT);

                if (ptextType.getSelection())
                    advanceOptions.add(ElementType.PTEXT);

                if (binaryType.getSelection())
                    advanceOptions.add(ElementType.BINARY);
            }

            // The same rule applies to the lock type, so at most one of SERIAL and PARALLEL is
            // added.
            if (chooseLockType != null && chooseLockType.getSelection())
            {
                // Add all the lock options into the advance options
                if (enableLock.getSelection())
                    advanceOptions.add(LockType.SERIAL);

                if (disableLock.getSelection())
                    advanceOptions.add(LockType.PARALLEL);
            }
        }

        // The base class handles both buttons by setting the return code and closing the dialog.
        super.buttonPressed(buttonId);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if ( dialogTitle != null ) {
            shell.setText(dialogTitle);
        }
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
        final Composite composite = (Composite) super.createDialogArea(parent);

        // The comment controls are created first, so the toggle button comes after them, and the
        // advanced group, created later, comes after the button.
        initializeMinDialogArea(composite);

        // END alignment pushes the toggle button to the right edge of the dialog area.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalAlignment = GridData.END;
        gridData.horizontalSpan = 1;

        advanceButton = new Button(composite, SWT.PUSH);
        advanceButton.setLayoutData(gridData);
        // The section toggles on mouse release and on release of Space or Enter while the button
        // has focus, so one action toggles it only once.
        advanceButton.addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent e)
            {
                showHideAdvance(composite);
            }

            public void mouseDown(MouseEvent e)
            {
                // Not used
            }

            public void mouseDoubleClick(MouseEvent e)
            {
                // Not used
            }
        });
        advanceButton.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e)
            {
                if (e.character == ' ' || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
                    showHideAdvance(composite);
            }

            public void keyPressed(KeyEvent e)
            {
                // Not used
            }
        });
        // The first label is the literal "Advanced"; after a toggle, the label comes from
        // Messages.
        advanceButton.setText("Advanced");
        advanceButton.setImage(showAdvanceImage);

        return composite;
    }

    /**
     * used to show and hide the advance menu based on the showAdvance
     * flag. Please keep in mind that the controls are will be populated
     * only once during the first time intialization, and then after each
     * call, we will show/hide
     *
     * @param composite
     */
    private void showHideAdvance(Composite composite)
    {
        // The flag flips first, so successive calls alternate between showing and hiding.
        showAdvance = !showAdvance;

        if (showAdvance)
        {
            advanceButton.setText(Messages.KEEP_DIALOG_BASIC_BUTTON);
            advanceButton.setImage(hideAdvanceImage);

            // Building the controls only once keeps the user's choices when the section is hidden
            // and shown again.
            if (initializeAdvanceControls)
            {
                initializeDialogArea(composite);
                initializeAdvanceControls = false;
            }
            else
                mainGroup.setVisible(true);

            // The size before growing is recorded so that hiding can restore it; then the height
            // is forced to 550 pixels and the width is kept.
            defaultDialogSize = composite.getShell().getSize();
            composite.getShell().setSize(defaultDialogSize.x, 550);
        }
        else
        {
            advanceButton.setText(Messages.KEEP_DIALOG_ADVANCE_BUTTON);
            advanceButton.setImage(showAdvanceImage);

            // The group is only hidden, so its selections remain, and buttonPressed still reads
            // them if a checkbox is ticked.
            mainGroup.setVisible(false);

            // Restores the size recorded when the section was last shown. The 380-pixel height
            // applies only when no size was recorded, and the field is cleared afterwards.
            Point size = new Point(defaultDialogSize.x, 380);
            if (defaultDialogSize != null)
                size = defaultDialogSize;

            composite.getShell().setSize(size);
            defaultDialogSize = null;
        }
    }

    public String getComment()
    {
        return comment;
    }

    /**
     * Attach the selection listeners for the dialog controls
     */
    private void initializeListeners()
    {
        // Ticking the checkbox enables the three type buttons and unticking disables them. Their
        // selection stays, but buttonPressed ignores it while the checkbox is clear.
        chooseFileType.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e)
            {
                boolean isSelected = chooseFileType.getSelection();

                textType.setEnabled(isSelected);
                ptextType.setEnabled(isSelected);
                binaryType.setEnabled(isSelected);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Not used
            }
        });

        // Works the same way for the lock buttons and their two description labels.
        chooseLockType.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e)
            {
                boolean isSelected = chooseLockType.getSelection();

                enableLock.setEnabled(isSelected);
                disableLock.setEnabled(isSelected);
                l1.setEnabled(isSelected);
                l2.setEnabled(isSelected);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Not used
            }
        });
    }

    /**
     * Creates and initialized the controls for the minimal dialog window
     *
     * @param composite
     */
    private void initializeMinDialogArea(Composite composite)
    {
        CommentsManager commentsManager = CommentsManager.getInstance();
        // The list is raw, so its elements are read through toString.
        List commentHistoryList = commentsManager.getCommentHistoryList();

        Label commentLabel = new Label(composite, SWT.WRAP);
        commentLabel.setText(dialogMessage);

        text = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 150;
        gridData.widthHint  = 350;
        text.setLayoutData(gridData);

        // With a non-empty history, the text is prefilled with the first entry and fully selected,
        // so typing replaces it while pressing OK alone reuses it.
        if ( !commentHistoryList.isEmpty() ) {
            text.setFocus();
            text.setText(commentHistoryList.get(0).toString());
            text.selectAll();
        }

        Label previousCommentsLabel = new Label(composite, SWT.WRAP);
        previousCommentsLabel.setText(Messages.CHOOSE_COMMENT);
        GridData gridData2 = new GridData();
        gridData2.verticalIndent = 8;
        previousCommentsLabel.setLayoutData(gridData2);

        // Read-only, so the user can only pick an entry and never type one.
        previousCommentsCombo = new Combo( composite, SWT.READ_ONLY );
        previousCommentsCombo.setVisibleItemCount(20);

        GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
        gridData3.widthHint = 350;
        previousCommentsCombo.setLayoutData(gridData3);

        // Entries are added in history order and flattened for display, so combo index i
        // corresponds to history entry i.
        for ( int i = 0; i < commentHistoryList.size(); ++i ) {
            previousCommentsCombo.add( StringUtilities.flattenTextInLine( commentHistoryList.get(i).toString() ) );
        }

        previousCommentsCombo.addSelectionListener(  new SelectionListener() {
            public void widgetSelected( SelectionEvent e ) {
                int selectedIndex = previousCommentsCombo.getSelectionIndex();

                // The check rejects the index -1 that means nothing is selected; the full,
                // unflattened comment is copied into the text.
                if ( selectedIndex >= 0 && selectedIndex < commentHistoryList.size() ) {
                    text.setText( commentHistoryList.get(selectedIndex).toString() );
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Not used
            }
        });
    }

    /**
     * initializes the control for the advance menu
     *
     * @param composite
     */
    private void initializeDialogArea(Composite composite)
    {
        // Main Composite Layout
        GridData gridDataForLocks = new GridData();
        gridDataForLocks.horizontalAlignment = GridData.FILL;
        gridDataForLocks.grabExcessHorizontalSpace = true;

        GridLayout gridLayout = new GridLayout();
        // With two equal columns, the two checkboxes fill the first row and the two option groups
        // fill the second, so each group sits under its checkbox.
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = true;

        mainGroup = new Group(composite, SWT.NONE);
        mainGroup.setLayout(gridLayout);
        mainGroup.setLayoutData(gridDataForLocks);

        //Layout for the right and left group
        RowLayout groupLyoutMain = new RowLayout();
        groupLyoutMain.wrap = true;
        groupLyoutMain.pack = true;
        groupLyoutMain.justify = false;

        //Layout for the buttons in the groups
        GridLayout groupLyout = new GridLayout();
        // This one GridLayout instance serves both option groups and stacks their children in a
        // single column.
        groupLyout.numColumns = 1;
        groupLyout.makeColumnsEqualWidth = true;

        chooseFileType = new Button(mainGroup, SWT.CHECK);
        chooseFileType.setText(Messages.KEEP_DIALOG_FILE_TYPE);

        chooseLockType = new Button(mainGroup, SWT.CHECK);
        chooseLockType.setText(Messages.KEEP_DIALOG_LOCK_TYPE);

        //Group for choisong the file type
        Group chooseFileTypeGroup = new Group(mainGroup,SWT.SHADOW_ETCHED_IN);
        chooseFileTypeGroup.setText(Messages.KEEP_DIALOG_FILE_TYPE);
        chooseFileTypeGroup.setLayout(groupLyout);

        // Text is the default element type and SERIAL the default lock type; every option stays
        // disabled until its checkbox is ticked.
        textType = new Button(chooseFileTypeGroup, SWT.RADIO);
        textType.setText(Messages.KEEP_DIALOG_TEXT);
        textType.setSelection(true);
        textType.setEnabled(false);
        textType.setSelection(true);

        ptextType = new Button(chooseFileTypeGroup,SWT.RADIO);
        ptextType.setText(Messages.KEEP_DIALOG_PTEXT);
        ptextType.setEnabled(false);

        binaryType = new Button(chooseFileTypeGroup,SWT.RADIO);
        binaryType.setText(Messages.KEEP_DIALOG_BINARY);
        binaryType.setEnabled(false);

        // The empty label adds one more row to the file type group.
        Label L = new Label(chooseFileTypeGroup,SWT.WRAP);
        L.setText("");

        //Group for choosing the lock type
        Group chooseLockTypeGroup = new Group(mainGroup,SWT.SHADOW_IN);
        chooseLockTypeGroup.setText(Messages.KEEP_DIALOG_LOCK_TYPE);
        chooseLockTypeGroup.setLayout(groupLyout);

        enableLock = new Button(chooseLockTypeGroup, SWT.RADIO);
        enableLock.setText(Messages.KEEP_DIALOG_ENABLE_FL);
        enableLock.setSelection(true);
        enableLock.setEnabled(false);

        l1 = new Label(chooseLockTypeGroup,SWT.WRAP);
        l1.setText(Messages.KEEP_DIALOG_DESC_ENABLE_FL);
        l1.setEnabled(false);

        disableLock = new Button(chooseLockTypeGroup, SWT.RADIO);
        disableLock.setText(Messages.KEEP_DIALOG_DISABLE_FL);
        disableLock.setEnabled(false);

        l2 = new Label(chooseLockTypeGroup,SWT.WRAP);
        l2.setText(Messages.KEEP_DIALOG_DESC_DISABLE_FL);
        l2.setEnabled(false);

        // Add all the listeners for the advance options
        initializeListeners();

    }

    /**
     * Returns the set of advance options the user selected in the dialog:
     * the element type of the files and the lock type.
     *
     * @return
     */
    public Set<MivarexType> getAdvanceOptions()
    {
        // Returns the dialog's own set, which is filled only when OK is pressed.
        return advanceOptions;
    }
}
