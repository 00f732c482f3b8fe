/*
 * Extends the comment dialog with a checkable table that lists the resources handed in through
 * setSelectedResources. Each row holds the resource as its data, the file name, and the folder
 * where the file lives relative to its project's workspace root. setSelectedResources must be
 * called before the dialog area is built, because createDialogArea iterates that list directly.
 * getInFolderLocation looks up the workspace root through WorkspaceInfoManager and turns the
 * resource's absolute location into a "./folder/" style string.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SendToCommentDialog extends CommentDialog {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    private static final String FILE_SEPARATOR_PROPERTY = "file.separator";

    private List<IResource> selectedResources;
    
    private Table fileTable;
    
    /**
     * Column 0 has no cell text; it only carries the row checkbox that SWT.CHECK adds. Names and
     * widths are matched by index with columnWidth.
     */
    private final String[] columnsName = { 
        Messages.SEND_TO_ISSUE, 
        Messages.NANE_LABEL, 
        Messages.ANCHOR_COLUMN_NAME_3 
    };
    
    private final int[] columnWidth = { 60, 200, 150 };

    public SendToCommentDialog(Shell parentShell, String dialogTitle) {
        this(parentShell, dialogTitle, DEFAULT_MESSAGE);
    }
    
    public SendToCommentDialog(Shell parentShell, String dialogTitle, String dialogMessage) {
        super(parentShell, dialogTitle, dialogMessage);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        /* file table */                
        fileTable = new Table(composite, SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI
                | SWT.BORDER | SWT.WRAP);
        
        fileTable.setLinesVisible(true);
        fileTable.setHeaderVisible(true);

        for (int i = 0; i < columnsName.length; i++) {
            TableColumn column = new TableColumn(fileTable, SWT.NONE);
            column.setText(columnsName[i]);
            column.setWidth(columnWidth[i]);
        }

        GridData gridDataForTable = new GridData(GridData.FILL_BOTH);
        gridDataForTable.horizontalAlignment = GridData.FILL;
        gridDataForTable.grabExcessHorizontalSpace = true;
        // Spans two columns of the parent grid, so the table runs the full width of the inherited
        // dialog area.
        gridDataForTable.horizontalSpan = 2;
        gridDataForTable.heightHint = 100;
        
        fileTable.setLayoutData(gridDataForTable);

        // Every row starts checked. Column 0 is left without text, and the resource is attached
        // with setData so row-level code can map a row back to its resource.
        for (IResource resource : selectedResources) {
            File file = new File(resource.getProjectRelativePath().toString());
            TableItem item = new TableItem(fileTable, SWT.NONE);
            item.setData(resource);

            item.setChecked(true);
            item.setText(1, file.getName());
            
            // A null result, meaning the resource lies outside the workspace path, is shown as an
            // empty cell rather than failing in setText.
            String displiedParent = getInFolderLocation(resource);
            item.setText(2, displiedParent != null ? displiedParent : "");
        }
        
        return composite;
    }

    /**
     * Returns the same list that was passed to setSelectedResources. Nothing in this class changes
     * it when rows are checked or unchecked.
     */
    public List<IResource> getSelectedResources() {
        return selectedResources;
    }

    public void setSelectedResources(List<IResource> selectedResources) {
        this.selectedResources = selectedResources;
    }
    
    private String getInFolderLocation(IResource resource) {
        WorkspaceFullInfo wsFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(
                resource.getProject());

        // Both paths are absolute file-system locations, so their leading segments can be compared
        // one by one with matchingFirstSegments.
        IPath wsPath = new Path(wsFullInfo.getPath().getAbsolutePath());
        IPath resourcePath = resource.getLocation();
        
        int matchSegments = wsPath.matchingFirstSegments(resourcePath);
        // Fewer matching leading segments than the workspace path has means the resource is not
        // under the workspace path, and null is returned.
        if (matchSegments == wsPath.segmentCount()) {
            // After the workspace prefix is stripped, the last segment, which is the file name, is
            // dropped below. Example with "/" as separator: workspace /ws and resource
            // /ws/proj/src/A.java give prefix proj/src/A.java and display "/./proj/src/".
            IPath nestedProjectPrefix = resourcePath.removeFirstSegments(matchSegments);
            StringBuffer displayString = new StringBuffer();
            displayString.append(System.getProperty(FILE_SEPARATOR_PROPERTY)).append('.').append(
                    System.getProperty(FILE_SEPARATOR_PROPERTY));

            for (String segment : nestedProjectPrefix.removeLastSegments(1).segments()) {
                displayString.append(segment).append(System.getProperty(FILE_SEPARATOR_PROPERTY));
            }
            
            return displayString.toString();
        }
        
        return null;
    }
}
