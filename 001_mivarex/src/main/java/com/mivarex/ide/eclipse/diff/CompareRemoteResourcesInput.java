/*
 * Compares two transactions from a workspace resource's history, with the newer one on the left
 * and the older one on the right. prepareInput reads the first two transactions and orders them by
 * timestamp. It builds a TypedBufferedContent for the newer one and a ResourceRevisionNode for the
 * older one, and labels both panes with each transaction's last virtual version.
 * TypedBufferedContent fetches its transaction's file once through CatProcess and streams from
 * that file. It can also write edited bytes back to the resource inside a progress dialog.
 */
package com.mivarex.ide.eclipse.diff;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CompareRemoteResourcesInput extends MivaRexRevisionsCompareInput {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private IResource resource;
	private List<Transaction> history;
	private MivaRexHistoryPage historyPage;
	private final static String FRAME_NAME = Messages.COMPARE_LABEL;
	/**
	 * Field initialisers run after the superclass constructor, so this is the same
	 * CompareConfiguration that the superclass created and that initLabels edits.
	 */
	CompareConfiguration config = super.getCompareConfiguration();
	DiffNode diffRoot;
	Shell shell;
	
	/**
	 * false is passed as the replace flag, so the superclass builds neither the wrapper composite
	 * nor the Replace button row.
	 */
	public CompareRemoteResourcesInput(IResource resource, List<Transaction> history, MivaRexHistoryPage historyPage) {
		super(resource, history, false, historyPage);		
		this.resource = resource;
		this.history = history;
		this.historyPage = historyPage;
	}
	
	@Override
	public Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL));
		return c;
	}
	
	/**
	 * Both panes are made read-only. Each label is VERSION_LABEL formatted with the version string
	 * passed for that side.
	 */
	private void initLabels(String leftFileVersion, String rightFileVersion) {	
		
		CompareConfiguration cc = this.getCompareConfiguration();
		cc.setLeftEditable(false);
		cc.setRightEditable(false);
		
		String leftLabel = EclipsePlugin.getString(Messages.VERSION_LABEL, new String[]{leftFileVersion});
		cc.setLeftLabel(leftLabel);
		String rightLabel = EclipsePlugin.getString(Messages.VERSION_LABEL, new String[]{rightFileVersion});
		cc.setRightLabel(rightLabel);
	}	
	
	@Override
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		DiffNode diffRoot = new DiffNode(0);
		ITypedElement right;
		ITypedElement left;
	
		// At least two transactions are needed, and each must have one or more versions. The last
		// version feeds the label, so a transaction with three versions uses index 2.
		Transaction histData1 = history.get(0);
		Transaction histData2 = history.get(1);

		TransactionVersion verData1 = histData1.getVersions().get(histData1.getVersions().size()-1);
		TransactionVersion verData2 = histData2.getVersions().get(histData2.getVersions().size()-1);
		
		long time1 = histData1.getTime().getTime();
    	long time2 = histData2.getTime().getTime();    	
    	
    	// The later timestamp goes left whatever the list order. With time1=2000 and time2=1000,
    	// histData1 is left. Equal times take the else branch, so histData2 is left.
    	if(time1 > time2) {
    		left = new TypedBufferedContent(this.resource,histData1);
    		right = new ResourceRevisionNode(this.resource, histData2, this.historyPage);
    		this.initLabels(verData1.getVirtualVersion().getValue(), verData2.getVirtualVersion().getValue());
    		
    		diffRoot.add(new VersionCompareDiffNode(left, right));
    		 return new DiffNode(left, right);  		    		
    	}
    	else {
    		left = new TypedBufferedContent(this.resource,histData2);
    		right = new ResourceRevisionNode(this.resource, histData1, this.historyPage);  
    		this.initLabels(verData2.getVirtualVersion().getValue(), verData1.getVirtualVersion().getValue());
    		return new DiffNode(left, right);
    	}
	}	
		
	@Override
	public String getTitle() {
		return FRAME_NAME  + resource.getName();
	}
	
	/**
	 * A resource node whose contents are one transaction's file, fetched on first read. Its
	 * content version comes from the first version of the transaction, while the pane labels use
	 * the last.
	 */
	class TypedBufferedContent extends ResourceNode {

		Transaction data;
		String path = null;
		int invocationFlag = 0;

		public TypedBufferedContent(IResource resource, Transaction data) {
			super(resource);
			this.data = data;
		}

		@Override
		public InputStream getContents() throws CoreException {
			// The fetch runs only on the first call. invocationFlag is raised even when no path
			// comes back, so later calls reuse the cached path or return null without fetching
			// again.
			if(path == null && invocationFlag == 0) {
				TransactionVersion versionData = data.getVersions().get(0);
				String version = versionData.getRealVersion().getValue();
				IProject project = resource.getProject();
				WorkspaceFullInfo info = WorkspaceInfoManager.getInstance().updateWorkspaceInformation(project);

				CatProcess catProcess = new CatProcess();
				// With no history page, the file is fetched by name in the resource's parent
				// directory, so "/ws/p/src/A.java" gives "/ws/p/src". Otherwise it is fetched by
				// the page's element ID and the workspace depot.
				if(historyPage == null) {
					String loc = resource.getLocation().toString();
					loc = loc.substring(0, loc.lastIndexOf("/"));
					path = catProcess.catFileInDirectory(resource.getName(), loc, version);
				} else {
					path = catProcess.catFile(version, historyPage.getResourceEID(), resource.getName(), info.getDepot(), false);
				}
				invocationFlag++;
			}
			if (path == null) {
				return null;
			}
			// Each call opens a new stream that the caller must close. If the file is missing, the
			// stack trace is printed and null is returned.
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return fis;			
		}

		/**
		 * Reads the workspace file itself, which requires the resource to be an IFile.
		 */
		protected InputStream createStream() throws CoreException {
			return ((IFile) getResource()).getContents();
		}

		@Override
		public IResource getResource() {
			IResource resource = super.getResource();
			return resource;
		}

		/**
		 * Null contents are written as an empty file. A missing file is created; an existing one
		 * is overwritten with local history kept. This runs on the UI thread in a dialog that
		 * cannot be cancelled; a failed write is reported and listeners are not notified.
		 */
		public void setContent(byte[] contents) {
			if (contents == null)
				contents = new byte[0];
			final InputStream is = new ByteArrayInputStream(contents);
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						if (resource instanceof IFile) {
							IFile file = (IFile) resource;
							if (is != null) {
								if (!file.exists())
									file.create(is, false, monitor);
								else
									file.setContents(is, false, true, monitor);
							} else {
								file.delete(false, true, monitor);
							}
						}
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				}

			};
			try {
				new ProgressMonitorDialog(shell).run(false, false, runnable);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				// Uses the wrapped CoreException's message when there is one. String.valueOf turns
				// a null message into the text "null".
				Throwable cause = e.getTargetException() != null ? e.getTargetException() : e;
				MessageDialog.openError(shell, "Save Failed", String.valueOf(cause.getMessage()));
				return;
			} catch (InterruptedException e1) {
			}
			fireContentChanged();
		}

		/**
		 * Returns null for every child, so this node does no child replacement.
		 */
		public ITypedElement replace(ITypedElement child, ITypedElement other) {
			return null;
		}

		/**
		 * Public wrapper that notifies this node's content listeners.
		 */
		public void fireChange() {
			fireContentChanged();
		}
	}	
}
