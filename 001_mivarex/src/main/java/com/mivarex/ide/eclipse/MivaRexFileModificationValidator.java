package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.data.StatusData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.resources.team.FileModificationValidator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * FileModificationValidator implementation for MivaRex. Read-only files that
 * are not under MivaRex control are made writable on edit; for read-only
 * backed or kept files the user is shown a warning.
 */
public class MivaRexFileModificationValidator extends FileModificationValidator {

	/**
	 * Logger to log messages
	 */
	private Logger	log	= EclipsePlugin.getLogManager().getLogger(getClass().toString());

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.team.FileModificationValidator#validateSave
	 * (org.eclipse.core.resources.IFile)
	 */
	public IStatus validateSave(IFile file) {
		return getDefaultStatus(file);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.team.FileModificationValidator#validateEdit
	 * (org.eclipse.core.resources.IFile[],
	 * org.eclipse.core.resources.team.FileModificationValidationContext)
	 */
	public IStatus validateEdit(IFile[] files, FileModificationValidationContext context) {
		log.info(" validateEdit .....");

		// read-only files that are backed or kept
		List<IResource> readOnlyFilesWithStatus = getReadOnlyFilesWithStatus(files);

		// check for is there any external(Unversioned files)
		IFile[] readOnlyFilesWithoutStatus = getReadOnlyFilesWithoutStatus(files);
		// Read-only files with no status, or with an external or not-existing status, are made
		// writable without asking the user.
		if (readOnlyFilesWithoutStatus.length > 0) {
			IStatus writableStatus = setWritable(readOnlyFilesWithoutStatus);
			if (!writableStatus.isOK()) {
				return writableStatus;
			}
		}
		if (readOnlyFilesWithStatus.size() > 0) {

			// syncExec blocks until the message box closes. The one-element array carries the
			// answer out of the runnable, whose captured locals must be final.
			final Shell shell = new Shell();
			final int[] response = new int[1];
			ResourcesManager.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageBox messageBox = new MessageBox(shell);

					messageBox.setMessage(Messages.ANCHOR_REQUIRED_WARNING);
					messageBox.setText(Messages.MIVAREX_LABEL);
					response[0] = messageBox.open();
				}
			});
			shell.dispose();
			// Every path returns OK_STATUS, so the user's answer does not block the edit.
			if (response[0] != SWT.YES) {
				return Status.OK_STATUS;
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * This method gives the files with read only only if no status avaialble
	 * for that file
	 * 
	 * @param files
	 *            Set of files whose read only needs to be checked
	 * @return files with readonly
	 */
	private IFile[] getReadOnlyFilesWithoutStatus(IFile[] files) {
		log.info(" getReadOnlyFilesWithoutStatus .....");

		List<IFile> readOnlys = new ArrayList<IFile>();
		ResourcesManager rManager = ResourcesManager.getInstance();

		for (IFile file : files) {
			StatusData rStatus = rManager.getResourceStatus(file);
			// If file is not versioned
			// (getResourceStatus gives an empty StatusData, never null, when there is no status)
			if (rStatus == null || !rStatus.hasAnyStatus() || rStatus.isExternal() || rStatus.isNotExists()) {
				if (file.isReadOnly()) {
					readOnlys.add(file);
				}
			}
		}
		return readOnlys.toArray(new IFile[readOnlys.size()]);
	}

	/**
	 * sets set of files to writable
	 * 
	 * @param files
	 * @return OK_STATUS, or the error status of the first file that cannot be made writable
	 */

	private IStatus setWritable(IFile[] files) {
		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			ResourceAttributes attributes = file.getResourceAttributes();

			if (attributes != null) {
				attributes.setReadOnly(false);
			}
			try {
				// A CoreException is returned as the error status, so a file whose attributes
				// cannot be changed is reported.
				file.setResourceAttributes(attributes);
			}
			catch (CoreException e) {
				return e.getStatus();
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Gives read-only files whose status is backed or kept
	 * 
	 * @param files
	 * @return
	 */

	private List<IResource> getReadOnlyFilesWithStatus(IFile[] files) {
		log.info(" getReadOnlyFilesWithStatus .....");

		List<IResource> readOnlys = new ArrayList<IResource>();
		ResourcesManager rManager = ResourcesManager.getInstance();
		for (IFile file : files) {
			StatusData rStatus = rManager.getResourceStatus(file);
			// Only backed or kept files that are read-only trigger the warning dialog.
			if ((rStatus != null) && (rStatus.isBacked() || rStatus.isKept())) {
				if (file.isReadOnly()) {
					readOnlys.add(file);
				}

			}

		}
		return readOnlys;
	}

	/**
	 * Method which will give default Status to passed file
	 * 
	 * @param file
	 * @return error status for a read-only file, otherwise OK_STATUS
	 */
	private IStatus getDefaultStatus(IFile file) {
		log.info(" getDefaultStatus .....");

		// A read-only file gets an ERROR status under the team core plugin id, with code 279 and
		// the standard read-only message. Any other file gets OK_STATUS.
		return file.isReadOnly()
						? new Status(Status.ERROR, "org.eclipse.team.core", 279,
										NLS.bind(
														org.eclipse.team.internal.core.Messages.FileModificationValidator_fileIsReadOnly,
														new String[] { file.getFullPath().toString() }), null)
						: Status.OK_STATUS;
	}

}
