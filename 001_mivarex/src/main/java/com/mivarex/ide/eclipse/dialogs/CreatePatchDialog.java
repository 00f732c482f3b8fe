/*
 * Shows a resizable dialog where the user picks a patch file location and checks workspace
 * resources in a tree built from the given status entries, then runs diff commands for the checked
 * ones and writes their combined output to that file. The constructor's status list is sorted in
 * place and turned into a checkbox tree of path segments under one project root. Checking an item
 * cascades to its descendants and, when checking, to its ancestors, and the Create button is
 * enabled only while at least one leaf path is checked. On Create, finish validates the location,
 * asks before overwriting, maps checked leaf paths back to element locations by status, and closes
 * the dialog only if every step succeeds. Two flags shared by the text field and the browse button
 * record whether an overwrite was already confirmed.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.diff.DiffCommand;
import com.mivarex.commons.commands.diff.DiffCommandBuilder;
import com.mivarex.commons.commands.diff.DiffResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.ide.eclipse.MivaRexElementDecorator;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.OverlayImageIcon;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.internal.ui.TeamUIPlugin;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to select patch description 
 */
public class CreatePatchDialog extends Dialog {

    /**
     * Keyed by Class.toString, which yields "class " followed by the full class name rather than
     * the bare name.
     */
    private static Logger log = EclipsePlugin.getLogManager().getLogger(CreatePatchDialog.class.toString());
    private static final String FILE_SEPARATOR_PROPERTY = "file.separator"; //$NON-NLS-1$
    public static final String CREATE_PATCH = Messages.CREATE_PATCH; //$NON-NLS-1$

    /**
     * Passed to the save dialog as its filter patterns; the first entry, which shows every file,
     * is the initial filter.
     */
    private static final String[] DEFAULT_FILE_PATCH_EXTENSION = {"*.*", "*.txt"};  //$NON-NLS-1$  //$NON-NLS-2$
    /**
     * Proposed in the save dialog each time it opens, including each reopening after the user
     * declines an overwrite.
     */
    private static final String DEFAULT_FILE_PATCH_NAME = "ac_patch.txt"; //$NON-NLS-1$
    
    /**
     * Placed before every segment when checked tree items are joined into paths, so each collected
     * path starts with it, e.g. /P/src/B.java where the separator is a slash.
     */
    private final String fileSeparator = System.getProperty(FILE_SEPARATOR_PROPERTY);
    private Text filePath;
    private Button fileBrowse;
    /**
     * Replaced by the constructor argument. The tree is built from it, it is sorted in place so
     * the caller sees the new order, and finish takes the project of its first element, which is
     * the deepest resource after sorting.
     */
    private List<StatusData> selectedResource = new ArrayList<StatusData>();
    private Tree tree;
    /**
     * These are not the standard OK and Cancel IDs, so buttonPressed has to handle both
     * explicitly.
     */
    private static final int CREATE_BUTTON_ID = 1001;
    private static final int CANCEL_BUTTON_ID = 1002;
    private Button createPatchButton = null;
	/**
	 * True once the user has agreed in the browse flow to overwrite an existing file; finish then
	 * skips its own overwrite question.
	 */
	private boolean checkedToOverrideFile = false;
	/**
	 * Set when the browse dialog confirms an overwrite and never reset here, so from then on any
	 * edit of the path field clears the confirmation.
	 */
	private boolean filledByBrowerDialog = false;
	
    /**
     * Constructor 
     * @param parent 
     */
    public CreatePatchDialog(Shell parent, List<StatusData> selectedResource) {
        super(parent);
        this.selectedResource = selectedResource;
        // Adds resizing to the default dialog style; the tree's grab settings let it take up the
        // extra space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.CREATE_PATCH);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createPatchButton = createButton(parent, CREATE_BUTTON_ID, Messages.CREATE_BUTTON_TITLE, false);
        createButton(parent, CANCEL_BUTTON_ID, Messages.CANCEL_BUTTON_TITLE, false);
        // Stays disabled until a tree click or Select All leaves at least one item checked.
        createPatchButton.setEnabled(false);
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout compositGridLayout = new GridLayout();
        compositGridLayout.numColumns = 2;
        composite.setLayout(compositGridLayout);
        GridData gridData = null;
        
        //init label description
        GridData gridDataLabel = new GridData();
        gridDataLabel.horizontalSpan = 2;
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.CREATE_PATCH_DESCRIPTION);
        label.setLayoutData(gridDataLabel);
        
        /**
         * filePath section
         */
        //file path composite        
        Composite compositeFilePath = new Composite(composite, SWT.NONE);
        compositGridLayout = new GridLayout();
        compositGridLayout.numColumns = 2;
        compositeFilePath.setLayout(compositGridLayout);
        GridData compositeGridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeFilePath.setLayoutData(compositeGridData);
        
        //file path label
        Label textLabel = new Label(compositeFilePath, SWT.NONE);
        textLabel.setText(new StringBuilder(String.valueOf(Messages.LOCATION)).append(":").toString());
        
        //file path text field
        GridData gridDataText = new GridData();
        gridDataText.horizontalAlignment = GridData.FILL;
        gridDataText.grabExcessHorizontalSpace = true;
        filePath = new Text(compositeFilePath,SWT.BORDER);
        filePath.setLayoutData(gridDataText);
		// Typing a new path after a browse-confirmed overwrite withdraws that confirmation, so
		// finish asks again about the typed file. setText from the browse listener also fires
		// this, which is why that listener restores the flag afterwards.
		filePath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (filledByBrowerDialog) {
					checkedToOverrideFile = false;
				}
			}
		});
                
        //browser button 
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        fileBrowse = new Button(composite, SWT.PUSH);
        fileBrowse.setText(Messages.BROWSE);
        fileBrowse.setLayoutData(gridData);
        // The dialog's shell becomes the parent of the save dialog opened by this listener.
        fileBrowse.addMouseListener(new FileBrowserMouseListener(composite.getShell())); 
                
        /**
         * Tree section 
         */                
        new Label(composite, SWT.NONE);
        
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        //Label source description
        Label sourceLabelDesc = new Label(composite, SWT.NONE);
        sourceLabelDesc.setText(Messages.CREATE_PATCH_CHOOSE_SOURCE);
        sourceLabelDesc.setLayoutData(gridData);

        //Label source changed elements
        Label sourceLabel = new Label(composite, SWT.NONE);
        sourceLabel.setText(Messages.CREATE_PATCH_SOURCE);
        sourceLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        // tree section
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        // Size hints give the tree a 250 by 250 pixel starting size; with both grab flags it grows
        // when the dialog is resized.
        gridData.heightHint = 250;
        gridData.widthHint = 250;
        gridData.horizontalSpan = 2;
        
        //create tree        
        tree = new Tree(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.CHECK);
        tree.setLayoutData(gridData);
        tree.setHeaderVisible(true);
        // Check propagation and the Create button state are both driven from mouse-up on the tree,
        // not from selection events.
        tree.addMouseListener(new TreeMouseListener());
        // Builds the items before the getItemCount check below, which disables Select All and
        // Deselect All for an empty list.
        fillTree(tree, this.selectedResource);
        
        // select / deselect buttons
        Composite compositeButtons = new Composite(composite, SWT.NONE);
        RowLayout layoutButtons = new RowLayout();
        // With pack off, RowLayout gives all its buttons the same size.
        layoutButtons.pack = false;
        compositeButtons.setLayout(layoutButtons);
                
        Button selectAll = new Button(compositeButtons, SWT.PUSH);
        selectAll.setText(Messages.SELECT_ALL_BUTTON_TITLE);
        // Both buttons share one listener class; the flag passed in chooses between checking and
        // unchecking the whole tree.
        selectAll.addMouseListener(new SelectAllMouseListener(true));
                
        Button deselectAll = new Button(compositeButtons, SWT.PUSH);
        deselectAll.setText(Messages.DESELCT_ALL);
        deselectAll.addMouseListener(new SelectAllMouseListener(false));

        if (tree.getItemCount() == 0) {
            deselectAll.setEnabled(false);
            selectAll.setEnabled(false);
        }
        
        composite.pack();
        return composite;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {
        // The dialog closes only when finish succeeds; on any validation or write error it stays
        // open with the user's path and checks intact.
        if (buttonId == CREATE_BUTTON_ID) {
            if (finish()) {
                close();
                super.buttonPressed(buttonId);
            }
        } else if (buttonId == CANCEL_BUTTON_ID) {
            // Cancel records CANCEL as the return code before closing; the Create branch sets no
            // return code here.
            setReturnCode(CANCEL);
            close();
            super.buttonPressed(buttonId);
        }
    }
    
    /**
     * Fill the tree 
     * @param tree 
     */
    private void fillTree(Tree tree, List<StatusData> resources) {
        
        //sorted by path segments amount in descending order
        prepareResources(resources);
        
        // Starts from the tree's top item, which is null for a fresh tree, so the first resource
        // creates the single root named after its first path segment, the project. Every resource
        // is then merged into the branch under that root. An empty list leaves the tree without
        // items.
        TreeItem rootItem = tree.getTopItem();
        for (StatusData r : resources) {            
            String[] segments = r.getResource().getFullPath().segments();
            if (rootItem == null) {
                rootItem = new TreeItem(tree, SWT.NONE);
                rootItem.setText(segments[0]);
                Image projectImg = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT"); //$NON-NLS-1$
                rootItem.setImage(projectImg);
            }
            // Uses the top item instead of rootItem; both refer to the single root once it exists.
            fillBranch(tree.getTopItem(), segments, r);
        }
    }
    
    /**
     * Fill the branch of the tree
     * @param item 
     * @param segments
     * @return 
     */
    private TreeItem fillBranch (TreeItem item, String[] segments, StatusData statusData) {
        // Walks the path segments against item, nulling each one already represented so later
        // lookups skip it. Example: the first resource /P/src/a/B.java gives [P, src, a, B.java];
        // P matches the root and is nulled, and because the root has no children yet, src, a and
        // B.java are created as a nested chain and the method returns. When item already has
        // children, getChildNode places and nulls all remaining segments, so later passes of this
        // loop see only nulls and change nothing. The array passed in is modified, and the return
        // value is always null.
        for (int i = 0; i < segments.length; i++) {
            if (item.getText().equals(segments[i])) {
                //it means the item already exist in tree branches
                segments[i] = null;
            } else {
                //it means there are no children for parent
                if (item.getItemCount() == 0) {
                    TreeItem subItem = null;
                    for (int j = i; j < segments.length; j++) {
                        // Each new item becomes the parent of the next, so segments i through the
                        // end form one nested chain.
                        subItem = new TreeItem (subItem == null ? item : subItem, SWT.NONE);
                        subItem.setText(segments[j]);
                        setItemIcon(subItem, statusData);
                    }
                    return null;
                }                    
                getChildNode(item, item.getItems(), segments, statusData);
            }
        }
        return null;
    }
    
    /**
     * Create a new branch in tree structure by string segments items
     * @param parent 
     * @param segments
     */
    private void addNewBranch(TreeItem item, String[] segments ,StatusData statusData) {
        // Creates items for the non-null segments, starting below item and nesting each under the
        // item created just before it. A name already present among the current parent's children
        // is not created again, and the next segment is then looked up under that same parent.
        // Continuing the example, /P/src/C.java arrives as [null, null, C.java] with item src, so
        // only C.java is added under src.
        TreeItem subItem = null;
        for (int i = 0; i < segments.length; i++) {
            if (segments[i] != null) {
                TreeItem currentItem = (subItem == null ? item : subItem);
                if (!isItemExist(currentItem.getItems(), segments[i])) {
                    subItem = new TreeItem(currentItem, SWT.NONE);
                    subItem.setText(segments[i]);
                    setItemIcon(subItem, statusData);
                }
            }
        }        
    }
    
    /**
     * Check if item with this name exist or not 
     * @param items
     * @param node 
     * @return
     */
    private boolean isItemExist (TreeItem[] items, String node) {
        // Compares display text exactly, so names that differ only in case count as different
        // items.
        for (TreeItem item : items) {
            if (item.getText().equals(node)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Find the branch of the tree item 
     * @param root
     * @param items
     * @param segments 
     */
    private void getChildNode(TreeItem root, TreeItem[] items, String[] segments, StatusData statusData) {
        // Descends from root along existing children. The first child whose text equals any
        // remaining segment is taken, that segment is nulled, and the search repeats under that
        // child. When no child matches, the rest is added by addNewBranch and every segment is
        // nulled, which tells fillBranch the path is fully placed. Example: for [null, src,
        // C.java] under root P, child src matches index 1 and is nulled; under src the only child
        // is a, so nothing matches and C.java is added below src.
        TreeItem currentBranch = null;
        
        int currentIndex = -1;
        for (TreeItem item : items ) {
            int existBranch = isChildOfParent(segments, item.getText());
            if (existBranch != -1) {
                currentIndex = existBranch;
                currentBranch = item;
                break;
            }
        }
        //it means one of the item was not in the same branch
        if (currentIndex == -1 || currentBranch == null) {
            addNewBranch(root, segments, statusData);
            for (int i = 0; i < segments.length; i++) {
                if (segments[i] != null) {
                    segments[i] = null;
                }
            }
            return;
        }        
        segments[currentIndex] = null;
        getChildNode(currentBranch, currentBranch.getItems(), segments, statusData);
    }
    
    /**
     * Find the index of the string in its segments array
     * @param segments array of child items
     * @param child 
     * @return
     */
    private int isChildOfParent(String[] segments, String child) {
        // Searches all remaining segments, not just the next one, and skips nulled entries;
        // returns the first matching index, or -1.
        for (int i = 0; i < segments.length; i++) {
            if (segments[i] != null && segments[i].equals(child)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Sort the list of selectedResources 
     * @param selectedResources
     */
    private void prepareResources(List<StatusData> selectedResources) {
        // Sorts in place, so selectedResource itself is reordered: deepest path first, then by the
        // rules in compare.
        Collections.sort(selectedResources, new Comparator<StatusData>() {
            
            /**
             * Compare tree resource arrays in order to sort it
             * @param o1
             * @param o2
             * @return 
             */
            
            public int compare(StatusData o1, StatusData o2) {
                IResource r1 = o1.getResource();
                IResource r2 = o2.getResource();
                                
                // Example: /P/src/a/B.java has four segments and /P/src/C.java has three, so the
                // first sorts ahead of the second.
                if (r1.getFullPath().segments().length > r2.getFullPath().segments().length) {
                    return -1;
                } else if (r1.getFullPath().segments().length < r2.getFullPath().segments().length) {
                    return 1;
                } else if (r1.getFullPath().segments().length == r2.getFullPath().segments().length) {                    
                    // At equal depth, resources are ordered by type first, so files come before
                    // folders; two files or two folders are then ordered by name, ignoring case.
                    if (r1.getType() != r2.getType()) {
                        return r1.getType() - r2.getType();
                    }
                    if (r1.getType() == IResource.FILE && r2.getType() == IResource.FILE) {
                        return r1.getName().compareToIgnoreCase(r2.getName());
                    } else if (r1.getType() == IResource.FOLDER && r2.getType() == IResource.FOLDER) {
                        return r1.getName().compareToIgnoreCase(r2.getName());
                    }
                }
                // Also reached when the types match but are neither both files nor both folders,
                // such as two projects; these compare as equal, and the stable sort keeps their
                // relative order.
                return 0;
            }
        });
   
    }

    /**
     * Set icons for tree items 
     * @param item 
     * @param status 
     */
    private void setItemIcon (TreeItem item, StatusData status) {
        // Picks a base icon and an overlay for a newly created tree item from the resource whose
        // path produced it, then composes them into a new Image. Folder resources get the folder
        // icon with the dirty overlay. For a file resource, items for segments before its last one
        // get the same folder look; only the item matching the last segment gets the file icon and
        // the decorator's status image. Other resource types leave both images null.
        Image img = null;
        ImageData statusImg = null;
        log.info(" calling  setItemIcon method ...1"); //$NON-NLS-1$
        MivaRexElementDecorator decorator = MivaRexElementDecorator.getMivaRexElementDecorator();
        if (status.getResource().getType() == IResource.FOLDER) {
            log.debug(" calling  setItemIcon method ...2"); //$NON-NLS-1$
            img = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"); //$NON-NLS-1$
            statusImg = TeamUIPlugin.getImageDescriptor("ovr/dirty_ov.gif").getImageData(); //$NON-NLS-1$
        } else if (status.getResource().getType() == IResource.FILE) {
            log.debug(" calling  setItemIcon method ...3"); //$NON-NLS-1$
            String[] segments = status.getResource().getFullPath().segments();
            // Finds the item's name among the resource's path segments; for /P/src/B.java the item
            // src gives 1 and B.java gives 2, which equals length minus one and marks the file
            // item.
            int index = isChildOfParent(segments, item.getText());
            if (index == segments.length - 1) {
                img = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FILE"); //$NON-NLS-1$
                statusImg = decorator.getStatusImage(status);
            } else {
                statusImg = TeamUIPlugin.getImageDescriptor("ovr/dirty_ov.gif").getImageData(); //$NON-NLS-1$
                img = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"); //$NON-NLS-1$
            }
        }
        log.debug(" calling  setItemIcon method ...4 "); //$NON-NLS-1$
        OverlayImageIcon overlayIcon = new OverlayImageIcon(img, statusImg, true);
        // The composed image is a new SWT resource tied to this item; the dispose listener frees
        // it when the item is disposed, because SWT images are not released automatically.
        final org.eclipse.swt.graphics.Image image = overlayIcon.createImage();
        item.setImage(image);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
    }

    /**
     * Select or deselect the item, its children and (when selecting) its parents 
     * @param item 
     * @param needCheck boolean state
     */
    private void selectDeselectItems(TreeItem item, boolean needCheck) {
        // Applies needCheck to item and, recursively, to all its descendants, then checks every
        // ancestor when needCheck is true. Unchecking leaves ancestors checked, so a folder can
        // stay checked with no checked children; such a folder adds no path in
        // retriveCheckedItems, which collects only leaves. A null item is ignored.
        if (item == null) {
            return;
        }
        item.setChecked(needCheck);
        if (item.getItemCount() != 0) {
            for (TreeItem child : item.getItems()) {
                selectDeselectItems(child, needCheck);
            }
        }
        // Called at every level of the recursion, so ancestors are set again once per descendant
        // with the same result.
        selectAllParent(item, needCheck);
    }
    
    /**
     * Select the parent items 
     * @param item 
     * @param needCheck boolean state
     */
    private void selectAllParent (TreeItem item, boolean needCheck) {
        // Moves up one level per call and stops at the root; with needCheck false nothing changes.
        TreeItem parent = item.getParentItem();
        if (parent != null && needCheck) {
            parent.setChecked(needCheck);
            selectAllParent(parent, needCheck);
        }
    }
    
    /**
     * Retrieve all the checked items from the patch tree 
     * @return 
     */
    public List<String> getCheckedItems() {
        // Reads from the top item, the single project root. A missing root or one without children
        // yields an empty list, which disables the Create button.
        List<String> checkedItems = new ArrayList<String>();
        TreeItem item = tree.getTopItem();
        if (item == null || item.getItemCount() == 0) {
            return checkedItems;
        }
        retriveCheckedItems(item, "", checkedItems); //$NON-NLS-1$
        return checkedItems;
    }
    /**
     * Parse the tree to find out all selected elements
     * @param item
     * @param path element location
     * @param checkedItems 
     * @return
     */
    
    private String retriveCheckedItems(TreeItem item, String path, List<String> checkedItems) {
        // Returns the name of a checked leaf to its parent, and the parent adds its own path plus
        // the separator plus that name to checkedItems. Folders return null after recording their
        // leaves. An unchecked item returns null without visiting its children, so its checked
        // descendants are skipped. Example with a slash separator: root P, src and B.java all
        // checked yields /P/src/B.java.
        if (item == null || !item.getChecked()) {
            return null;
        }
        
        if (item.getItemCount() != 0) {  
            // Extends path with this item's name; root keeps that prefix so it can be restored
            // after each leaf is appended.
            String root = path = new StringBuilder(path).append(fileSeparator).append(item.getText()).toString(); 
            for (TreeItem childItem : item.getItems()) {
                String itemName = retriveCheckedItems(childItem, path, checkedItems);
                if (itemName != null) {
                    path = new StringBuilder(path).append(fileSeparator).append(itemName).toString();
                    checkedItems.add(path);
                    // Resets path so the next child's name is appended to the folder prefix rather
                    // than to the previous leaf's path.
                    path = root;
                }
            }
            return null;
        } else {
            if (item.getChecked()) {
                String itemName = item.getText();
                return itemName;
            }
        }
        return null;
    }
    
    /**
     * Listener on tree events 
     *  
     */
    private class TreeMouseListener implements MouseListener {
        
        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent event) {
            // Takes the item under the pointer and propagates the check state it has at mouse-up
            // to its subtree and, if checked, to its ancestors. Afterwards the Create button is
            // enabled exactly when at least one leaf path is checked, whether or not an item was
            // hit.
            Object obj = event.getSource();
            Tree tree = null;
            if (obj instanceof Tree) {
                tree = (Tree) obj;
            }
            if (tree != null) {
                TreeItem item = tree.getItem(new Point(event.x, event.y));
                if (item != null) { 
                    selectDeselectItems(item, item.getChecked());
                }
            }
            List<String> selectedItems = getCheckedItems();
            if (selectedItems.size() != 0) {
                createPatchButton.setEnabled(true);
            } else {
                createPatchButton.setEnabled(false);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDown(MouseEvent event) {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDoubleClick(MouseEvent event) {
        }

    }

    /**
     * It is a listener on select/deselect button 
     *
     */
    public class SelectAllMouseListener implements MouseListener {

        /**
         * True for the Select All button and false for Deselect All.
         */
        private boolean state = false; 
        
        public SelectAllMouseListener(boolean state) {
            this.state = state;
        }
        
        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent event) {
            //first child item of tree
            if (tree.getItemCount() != 0) {
                // Starts from the first top-level item, the project root, so the whole tree is
                // covered.
                selectDeselectItems(tree.getItem(0), state);
            }
            // Re-evaluated from the tree, so Deselect All disables Create, and Select All enables
            // it only if the tree contains a leaf path.
            createPatchButton.setEnabled(getCheckedItems().size() != 0);
            
        }
        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
         */        
        public void mouseDown(MouseEvent event) {
        }
        
        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */        
        public void mouseDoubleClick(MouseEvent event) {
        }
         
    }

    /**
     * It is a browser listener 
     */
    public class FileBrowserMouseListener implements MouseListener {

        /**
         * Parent shell for the save dialog and its overwrite question.
         */
        private Shell shell;

        public FileBrowserMouseListener(Shell shell) {
            this.shell = shell;
        }
        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent event) {
            // setText fires the path field's modify listener, which clears the overwrite
            // confirmation once filledByBrowerDialog is set. The flag is saved before and restored
            // after so the confirmation just given in openFileDialog survives. A cancelled dialog
            // leaves the field and both flags untouched.
            String selected = openFileDialog();
            if (selected != null) {
                boolean confirmed = checkedToOverrideFile;
                filePath.setText(selected);
                checkedToOverrideFile = confirmed;
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDown(MouseEvent event) {}

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDoubleClick(MouseEvent event) {}
        
        
        
        /**
         * Opens a save dialog and, for a readable existing file, asks whether to overwrite it.
         * Declining reopens the dialog recursively until the user accepts a file, picks one that
         * cannot be read, or cancels. Accepting marks the choice as confirmed so finish does not
         * ask again. A path that cannot be read, such as a new file, is returned without changing
         * either flag.
         */
        private String openFileDialog() {
            FileDialog fileDialog  = new FileDialog(shell, SWT.SAVE);
            fileDialog.setText(Messages.CREATE_PATCH_SAVE);
            fileDialog.setFileName(DEFAULT_FILE_PATCH_NAME);
            fileDialog.setFilterExtensions(DEFAULT_FILE_PATCH_EXTENSION);
            String selected = fileDialog.open();
            // dialog was cancelled
            if (selected == null) {
                return null;
            }
            File file = new File(selected);
            if (file.canRead()) {
            	String message = EclipsePlugin.getString(Messages.OVERRIDE_PATCH_FILE, new String[] { selected });
            	if (!MessageHandler.showUserYesNoDialog(message, Messages.CREATE_PATCH_SAVE, "Warning")) { //$NON-NLS-1$
					return openFileDialog();
            	}
            	filledByBrowerDialog = true;
            	checkedToOverrideFile = true;
            }
            return selected; 
        }
    }
    
    /**
     * Retrieve the patch file location 
     * @return patch file path
     */
    public String getFilePath() {
        // Reports an empty field as null, which finish treats as a missing location;
        // StringUtils.isEmpty also returns true for null.
        if (filePath.getText() == null || StringUtils.isEmpty(filePath.getText())) {
            return null; 
        }
        return filePath.getText();
    }
    
    /**
     * Execute the diff command for all selected elements, then put the patch description in the patch file
     * @return
     */
    private boolean finish() {
    	// Validates the target file first; a missing path or a directory path shows an error and
    	// returns false, which keeps the dialog open. Diffs are then gathered in two groups after
    	// a header naming the project of the first sorted resource: kept elements get one command
    	// run each, and modified or overlapping elements share one run. Each output block is
    	// prefixed by an Index line and a rule line. The text is written to the file, replacing
    	// earlier contents, and true is returned only after a successful write.
    	File patchFile = null;
		try {
			if (getFilePath() == null) {
				String message = EclipsePlugin.getString(Messages.CAN_NOT_CREATE_PATH_FILE, new String[] { Messages.CREATE_PATCH_WRONG_LOCATION });
				MessageHandler.showErrorMessage(message);
				return false;
			}
			patchFile = new File(getFilePath());
			if (patchFile.isDirectory()) {
				String message = EclipsePlugin.getString(Messages.CAN_NOT_CREATE_PATH_FILE, new String[] { Messages.CREATE_PATCH_WRONG_FILE_NAME });
				MessageHandler.showErrorMessage(message);
				return false;
			}
			// An overwrite already confirmed through browsing skips the question; createNewFile
			// creates only a missing file and leaves an existing one, contents included, as it is.
			if (checkedToOverrideFile) {
				patchFile.createNewFile();
			} else if (patchFile.canRead()) {
				patchFile.exists();
				// Without that confirmation, an existing readable file needs a yes before it is
				// overwritten; a file that does not exist yet is created later by the writer.
				String message = EclipsePlugin.getString(Messages.OVERRIDE_PATCH_FILE, new String[] { patchFile.getPath() });
				if (!MessageHandler.showUserYesNoDialog(message, Messages.CREATE_PATCH_SAVE, "Warning")) { //$NON-NLS-1$
					return false;
				} else {
					patchFile.createNewFile();
				}
			}
		} catch (Exception e) {
			// Any exception from the file checks or creation is shown with its message, and the
			// dialog stays open.
			MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.CAN_NOT_CREATE_PATH_FILE, new String[] { e.getMessage() }));
			return false;
		}
        List<String> selectedItems = getCheckedItems();

        // Uses the project of the first entry of selectedResource, which after prepareResources is
        // the deepest resource; every diff below runs in this one project's context.
        NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(selectedResource.get(0).getResource().getProject());
        
        DiffCommand cmd = DiffCommandBuilder.getInstance().newCommand();
        
        final StringBuffer outputDiff = new StringBuffer();
        
        // The header comes before all Index blocks, so the written content always starts with
        // these two lines.
        outputDiff.append("### Eclipse MivaRex Patch 1.0\n");
        outputDiff.append("#P " + selectedResource.get(0).getResource().getProject().getName() + "\n");
        
        //for kept elements
        Set<String> elementsKept = getElements(selectedItems, new HashSet<String>(), ElementStatus.KEPT);            
        // Kept elements are gathered first and passed in as the exclusion set, so an element that
        // is kept and also modified or overlapping is diffed only once, in the per-element loop.
        Set<String> elements = getElements(selectedItems, elementsKept, ElementStatus.MODIFIED, ElementStatus.OVERLAP);                
        
        // Checked paths whose resources have none of these statuses produce no elements, and the
        // method returns here before anything is written.
        if (elementsKept.size() == 0 && elements.size() == 0) {
            MessageHandler.showErrorMessage("Please check some elements");
            return false;
        }
        
        // Each kept element runs on its own: the shared command gets a one-element set, and the
        // executor is fetched again for the same project. Blocks are appended in set iteration
        // order, which HashSet leaves unspecified.
        for (String el : elementsKept) {
            Set<String> e = new HashSet<String>();
            e.add(el);
            cmd.diffElements(e);            
            executor = NewCommonCommandExecutorContext.getInstance(selectedResource.get(0).getResource().getProject());
            executor.exec(new NullProgressMonitor(), (Command) cmd, new DiffResultConsumerAdapter() {
                public void consumeOutput(final String output, String element) {
                    outputDiff.append("Index: " + element + "\n");
                    outputDiff.append("===================================================================\n");
                    outputDiff.append(output);
                    outputDiff.append("\n");
                    
                }
            });
        }
        // The options set here go onto the same command object after the kept loop has finished,
        // so they apply to this combined run and not to the kept runs before it.
        if (elements.size() != 0) {            
            WorkspaceFullInfo wsi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(selectedResource.get(0).getResource().getProject());
            
            cmd.diffElements(elements);        
            // The workspace directory comes from the workspace info of the same project that the
            // executor uses.
            cmd.setWsDir(wsi.getPath().getPath());
            cmd.setDiffVersionInBackingStream(true);
            cmd.useContextDiff();
            
            executor.exec(new NullProgressMonitor(), (Command) cmd, new DiffResultConsumerAdapter() {
                public void consumeOutput(final String output, String element) {
                    outputDiff.append("Index: " + element  + "\n");
                    outputDiff.append("===================================================================\n");
                    outputDiff.append(output);
                    outputDiff.append("\n");
                }
            });            
        }
        BufferedWriter writer = null;
        try {
        	// FileWriter replaces any existing content; the writer is created only after all
        	// command runs, so the file receives the whole accumulated text in one write.
        	writer = new BufferedWriter(new FileWriter(patchFile));
			writer.write(outputDiff.toString());
			writer.flush();
			writer.close();	
        } catch (Exception ex) {
            MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.CAN_NOT_CREATE_PATH_FILE, new String[] { ex.getMessage() }));
            return false;
        } finally {
            // Closes again when write or flush failed before the close above; closing an already
            // closed writer has no effect, and close errors are ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception closeEx) {
                }
            }
        }
        return true;
    }
    /**
     * Retrieve all selected elements according to particular states 
     * @param paths to be checked
     * @param alreadyIncluded elements 
     * @param states of element to be checked
     * @return
     */
    private Set<String> getElements(List<String> paths, Set<String> alreadyIncluded, ElementStatus... states) {
        // Collects element locations, not tree paths. A selected status entry whose full path
        // starts with a checked path qualifies if any of its statuses is among states and its
        // location is not in alreadyIncluded. Because checked paths are leaves, a match is usually
        // the resource itself; for example, /P/src/B.java matches only that file's entry. A null
        // states array instead accepts every matching entry regardless of status, and duplicates
        // collapse in the returned set.
        Set<String> elements = new HashSet<String>();
        for (String p : paths) {
            for (StatusData s : selectedResource) {                
                // Parsed inside the inner loop, once per pair, although the result depends only on
                // p.
                IPath path = new Path(p);     
                if (path.isPrefixOf(s.getResource().getFullPath())) {
                    if (states == null) {
                        if (!alreadyIncluded.contains(s.getElementSyncInfo().getLocation())) {
                            elements.add(s.getElementSyncInfo().getLocation());
                        }
                        continue;
                    }
                    for (ElementStatus state : states) {
                        if (s.getElementSyncInfo().getStatuses().contains(state) 
                                && !alreadyIncluded.contains(s.getElementSyncInfo().getLocation())) {
                            elements.add(s.getElementSyncInfo().getLocation());
                            // One matching status is enough; break stops testing the remaining
                            // states.
                            break;
                        }
                    }
                }
            }
        }
        return elements;
    }
}
