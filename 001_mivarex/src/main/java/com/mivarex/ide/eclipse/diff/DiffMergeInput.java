package com.mivarex.ide.eclipse.diff;

import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.operations.MergeOperations;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Editor input for comparing or merging a resource.
 * 
 */
public class DiffMergeInput extends CompareEditorInput {
	/** Resource to compare. */
	private IResource resource;

	/** File path of the version to compare with. */
	private String compareWithContentPath;
	
	/**
	 * Shown in the right label.
	 */
	private String compareWithVersion;
	
	/** File path of the version that acts as ancestor in merge. */
	private String ancestorContentPath;
	
	/**
	 * Shown in the ancestor label; used only in a merge.
	 */
	private String ancestorVersion;
	
	/** Editable of left pane. */
	private boolean isEditable;
	
	/** Keeps the merge result. */
	private MergeOperations.KeepMergedFileHandle handle;
	
	/** Whether a save without an explicit choice asks before keeping the merge result. */
	private boolean confirmKeep = true;
	/**
	 * Set once the merge result has been kept, so a later save neither asks nor keeps again.
	 */
	private boolean isMerged = false;

	/** Compare or Merge type */
	private int type = DIFF_TYPE;
	
	/** Constants */
	private static final int DIFF_TYPE = 1;
	private static final int MERGE_TYPE = 2;
	
	/**
	 * Constructs compare input for two-way compare.
	 * 
	 * @param resource
	 *            Resource to be compared.
	 * @param compareWithContentPath
	 *            File path of the version in repository storage to compare with
	 *            resource.
	 */
	public DiffMergeInput(IResource resource, String compareWithContentPath,
			String compareWithVersion, boolean isEditable) {
		// Two-way compare: only the isEditable flag decides whether the left pane can be edited.
		super(new CompareConfiguration());
		this.type = DIFF_TYPE;
		this.isEditable = isEditable;
		this.resource = resource;
		this.compareWithContentPath = compareWithContentPath;
		this.compareWithVersion = compareWithVersion;
	}


	/**
	 * Constructs compare input for three-way compare.
	 * 
	 * @param resource
	 *            Resource to be compared.
	 * @param compareWithContentPath
	 *            File path of the version in repository storage to compare with
	 *            resource.
	 * @param compareWithVersion
	 *            Version to compare with.
	 * @param ancestorContentPath
	 *            File path of the version in repository storage as the ancestor
	 *            of merge.
	 * @param ancestorVersion
	 *            Version as the ancestor in merge.
	 * @param handle
	 *            Keeps the merged file as the merge result.
	 * @param confirmKeep
	 *            Whether a plain save asks before keeping the merge result.
	 */
	public DiffMergeInput(IResource resource,
			String compareWithContentPath, String compareWithVersion,
			String ancestorContentPath, String ancestorVersion,
			MergeOperations.KeepMergedFileHandle handle, boolean confirmKeep) {
		// Three-way merge: the left pane is always editable, since it holds the merge result.
		super(new CompareConfiguration());
		this.type = MERGE_TYPE;
		this.isEditable = true;
		this.handle = handle;
		this.confirmKeep = confirmKeep;
		this.resource = resource;
		this.compareWithContentPath = compareWithContentPath;
		this.compareWithVersion = compareWithVersion;
		this.ancestorContentPath = ancestorContentPath;
		this.ancestorVersion = ancestorVersion;
	}

	
	public Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		return c;
	}

	
	/**
	 * Saves the changes and, for a merge that has not been kept yet, keeps the
	 * merge result.
	 * 
	 * @param confirmKeep Whether pop dialog to confirm to save the merge result
	 * 					  automatically bind with the file.
	 * @param pm The progress monitor to use to report progress to the user. 
	 * 
	 * @see CompareEditorInput#saveChanges(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void saveChanges(boolean confirmKeep, IProgressMonitor pm) throws CoreException {

		// The editor buffers are saved to the workspace file first, so the copy below sees the
		// edited content.
		super.saveChanges(pm);
		
		if (type != MERGE_TYPE) {
			return;
		}
		
		// The merge result has already been kept.
		if (isMerged) {
			return;
		}
		
		// If the user declines, isMerged stays false and isSaveNeeded keeps returning true.
		if (confirmKeep) {
			Shell shell = new Shell();
			boolean isConfirmed;
			try {
				isConfirmed = MessageDialog
						.openQuestion(shell, "Merge", "Do you want to Keep merged file?");
			} finally {
				shell.dispose();
			}
			if (!isConfirmed) {
				return;
			}
		}

		// The saved workspace file is kept as the merge result. Status 0 counts as success. Any
		// other value leaves isMerged false, so the next save tries to keep the result again.
		int status;
		try {
			status = handle.keep(resource.getLocation().toString(), pm);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, EclipsePlugin.ID, e.getMessage(), e));
		}
		if (status == 0) {
			isMerged = true;

			// Refresh the status of the merged resource.
			ResourcesManager rManager = ResourcesManager.getInstance();
			rManager.updateResourcesStatus(new IResource[] { resource }, pm, Depth.ZERO);
		}
	}
	

	/**
	 * Saves the changes, asking whether to keep the merge result when confirmKeep is set.
	 * 
	 * @param pm The progress monitor to use to report progress to the user. 
	 * 
	 * @see CompareEditorInput#saveChanges(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void saveChanges(IProgressMonitor pm) throws CoreException {
		
		saveChanges(confirmKeep, pm);
	}

	/** Inherits from super class.
	 * @see CompareEditorInput#isSaveNeeded()
	 */
	public boolean isSaveNeeded() {

		// Until a merge result is kept, save is always offered, even with no unsaved edits.
		if (type != MERGE_TYPE) {
			return super.isSaveNeeded();
		}
		
		// If we have not merge contents to the real workspace, we should save 
		// anyway. 
		if (isMerged) {
			return super.isSaveNeeded();			
		}else {
			return true;
		}
	}
	
	
	/**
	 * The left pane is the workspace file and the right pane is the file at
	 * compareWithContentPath. A merge adds the file at ancestorContentPath as the ancestor.
	 */
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		CompareConfiguration cc = getCompareConfiguration();
		cc.setLeftEditable(isEditable);
		cc.setRightEditable(false);

		cc.setLeftLabel("Present File: " + resource.getName());
		cc.setRightLabel("Workspace File: " + resource.getName()
				+ ", Version: " + compareWithVersion);

		if (type == MERGE_TYPE) {
			cc.setAncestorLabel("Ancestor: " + resource.getName()
					+ ", Version: " + ancestorVersion);
		}
		
		ITypedElement left = new TypedBufferedContent(resource);
		ITypedElement right = new DiffAgainstNode(resource, compareWithContentPath);
		if (type == MERGE_TYPE) {
			ITypedElement ancestor = new DiffAgainstNode(resource,
					ancestorContentPath);
			// The argument order is kind, ancestor, left, right.
			return new DiffNode(Differencer.DIRECTION_MASK, 
					ancestor, left, right);
		} else {
			return new DiffNode(left, right);
		}
	}

	public String getTitle() {
		return (type == DIFF_TYPE ? "Compare: "
				: "Merge: ")
				+ resource.getName();
	}

	/**
	 * Return whether source file's contents has already been merged with target
	 * contents.
	 * 
	 * @return true if source file's contents has already been merged with
	 * target contents.
	 */
	public boolean isFileMerged() {

		return isMerged;
	}
}
