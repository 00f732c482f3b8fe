/*
 * Lists every transaction in a resource's history against the resource's current contents in a
 * compare editor. The constructor copies the history into the editions array. prepareInput builds
 * a root node with one VersionCompareDiffNode per transaction, each pairing one shared left
 * TypedBufferedContent with a ResourceRevisionNode for that transaction. createDiffViewer shows
 * these children as rows of the history table. In replace mode, createContents adds a wrapper
 * composite and createDiffViewer adds a Replace button that checks out the selected row's version
 * over the file on disk.
 */
package com.mivarex.ide.eclipse.diff;

import com.mivarex.common.process.ElementProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;
import com.mivarex.ide.eclipse.team.history.HistoryTableProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffContainer;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class MivaRexRevisionsCompareInput extends CompareEditorInput {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private IResource resource;
	/**
	 * A snapshot of history taken in the constructor. setHistory changes only the list, not this
	 * array, so prepareInput still uses the earlier snapshot.
	 */
	private Transaction[] editions;
	private List<Transaction> history;
	private TableViewer viewer;
	Action getRevisionAction;
	Action getContentsAction;
	private CompareConfiguration config;
	private final static String FRAME_NAME = Messages.FILE_HISTORY_LABEL;
	private HistoryTableProvider historyTableProvider;
	private boolean isReplaceAction = false;
	private Composite topComposite;
	private MivaRexHistoryPage historyPage;
	
	/**
	 * This constructor leaves historyPage null, so revision nodes get no page.
	 */
	public MivaRexRevisionsCompareInput(IResource resource, List<Transaction> history, boolean replaceAction) {
		super(new CompareConfiguration());
		this.config = this.getCompareConfiguration();
		this.resource = resource;
		this.history = history;		
		this.isReplaceAction = replaceAction;
		updateCurrentEdition();
	}
	
	/**
	 * historyPage is assigned after this(...) has copied the history, which does not read it. It
	 * must be set before prepareInput runs.
	 */
	public MivaRexRevisionsCompareInput(IResource resource, List<Transaction> history, boolean b, MivaRexHistoryPage historyPage) {
		this(resource, history, b);
		this.historyPage = historyPage;
	}
	
	
	/**
	 * Named after its right side, and adapts to Transaction by returning the right node's log
	 * entry. The right side must be a ResourceRevisionNode.
	 */
	class VersionCompareDiffNode extends DiffNode implements IAdaptable {
		
		public VersionCompareDiffNode(ITypedElement left, ITypedElement right) {
			super(left, right);
		}
		
		public String getName() {
			return  this.getRight().getName(); // use right side label
		}
		
	    public Object getAdapter(Class adapter) {
	         if (adapter == Transaction.class) {
	              return ((ResourceRevisionNode)getRight()).getLogEntry();
	         }
	         return null;
	    }
	    public void fireContentChanges() {
	    	this.fireChange();
	    }
	}
	
	@Override
	public Control createContents(Composite parent) {
		// The compare editor shows one child of its page book at a time, so the replace button row
		// needs a composite of its own around the compare panes to be shown below them.
		if (isReplaceAction()) {
			parent = new Composite(parent, SWT.NONE);
		}
		Control c = super.createContents(parent);
			
		// need to do this in order to fill the children
		final GridLayout layout= new GridLayout();
		parent.setLayout(layout);	
		
		// In replace mode the wrapper composite becomes the editor's control; otherwise the
		// framework's control is returned.
		return isReplaceAction() ? parent : c;
	}
	
	public Viewer createDiffViewer(Composite parent) {
		
		// The button row is created three levels above the viewer's parent, so this relies on how
		// deeply the compare editor nests its widgets.
		topComposite=parent.getParent().getParent().getParent();
		Composite splitterContainingTableAndDiff = parent.getParent().getParent();
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL);	
		splitterContainingTableAndDiff.setLayoutData(data);
		// The provider's viewer is reused when it already exists; otherwise the table is created
		// under parent and its viewer is read back.
		viewer = getHistoryTableProvider().getHistoryTableViewer();
		
		if(viewer == null) {			
			getHistoryTableProvider().createTable(parent);
			viewer = getHistoryTableProvider().getHistoryTableViewer();
		}
		Table table = viewer.getTable();
		table.setData(CompareUI.COMPARE_VIEWER_TITLE, this.getTitle());
		// Rows come from the root node's children, one per transaction.
		viewer.setContentProvider(new VersionCompareContentProvider());		
	
		//the replace button that appears at the bottom of the sash for lower pane from compare with revision for diff blocks of code
		if(isReplaceAction()) {				
			Composite c = new Composite(topComposite, SWT.NONE);			
			c.setLayout(new RowLayout(SWT.HORIZONTAL));
			data = new GridData(GridData.HORIZONTAL_ALIGN_END);
			c.setLayoutData(data);
			
			Button replace = new Button(c, SWT.PUSH);
			replace.setText(Messages.REPLACE);
			Listener replaceListener = new Listener () {
				public void handleEvent (Event e) {					
					replaceFileContents();					
				}
			};
			replace.addListener (SWT.Selection, replaceListener);
		}
		
		return viewer;
	}
	
	/**
	 * Checks out the version in the first selected table row over the resource's file on disk. With
	 * no row selected, nothing is done.
	 */
	private void replaceFileContents() {
		IResource selectedResource = this.resource;
		Table table = (Table) viewer.getControl();
		TableItem[] item = table.getSelection();
		if (item.length == 0) {
			return;
		}
		// Column 3 of the first selected row is taken as the version to check out, so it must
		// match the table's column order.
		String selectedHistoryVersion = item[0].getText(3);
		ResourcesManager resourcesManager = ResourcesManager.getInstance();		
		IProject project = selectedResource.getProject();
		WorkspaceInfoManager wm = WorkspaceInfoManager.getInstance();
		WorkspaceFullInfo wInfo = wm.getWorkspaceInfo(project);
		ElementProcess process = new ElementProcess();
		// A status of 0 counts as success, and only then is the resource's status refreshed at
		// depth zero. The message below is printed whatever the status.
		int status = process.checkoutElement(wInfo.getPath().getPath(), selectedHistoryVersion, selectedResource.getLocation().toString());
		if(status == 0) {
			resourcesManager.updateResourcesStatus(new IResource[]{selectedResource}, new NullProgressMonitor(),	Depth.ZERO);
		}	
		String populateMessage = EclipsePlugin.getString(Messages.REPLACE_MSG, new String[]{selectedResource.getName(), selectedHistoryVersion});
		EclipsePlugin.println(populateMessage);
	}
	
	
	class VersionCompareContentProvider implements IStructuredContentProvider {			 
		public void dispose() {}			 
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		
		public Object[] getElements(Object inputElement) {
			// inputElement = DiffNode
			if (inputElement instanceof DiffContainer) {
				return ((DiffContainer) inputElement).getChildren();
			}
			// Any input that is not a DiffContainer yields null rather than an empty array.
			return null;
		}
	}
	
	
	/**
	 * The left pane, the present file, is editable, and the right pane, the repository file, is
	 * read-only. Both labels are built from the resource name.
	 */
	private void initLabels() {			
		CompareConfiguration cc = this.config;
		cc.setLeftEditable(true);
		cc.setRightEditable(false);
		String resourceName = this.resource.getName();
		String leftLabel = EclipsePlugin.getString(Messages.PRESENT_FILE_LABEL, new String[]{resourceName});
		cc.setLeftLabel(leftLabel);
		String rightLabel = EclipsePlugin.getString(Messages.REPOSITORY_FILE_LABEL, new String[]{resourceName});
		cc.setRightLabel(rightLabel);
	}
	
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		initLabels();
		
		DiffNode diffRoot = new DiffNode(0);
		// A single left element is shared by every row.
		ITypedElement left = new TypedBufferedContent(this.resource);
		
		// Each transaction gets one child in editions order, so a history of 3 transactions yields
		// 3 rows. An empty history yields a root with no children.
		for (int i = 0; i < this.editions.length; i++) {
			ITypedElement right = new ResourceRevisionNode(this.resource, editions[i], this.historyPage);
			diffRoot.add(new VersionCompareDiffNode(left, right));
		}
		
		return diffRoot;
	}
	
	private void updateCurrentEdition() {
		Transaction[] historyData = new Transaction[history.size()];
		for (int i = 0; i < history.size(); i++) {
			historyData[i] = history.get(i);
		}
		this.editions = historyData;
	}
	
	public HistoryTableProvider getHistoryTableProvider() {
		// Created lazily, so createDiffViewer and outside callers share one provider.
		if (historyTableProvider == null) {
			historyTableProvider = new HistoryTableProvider();
		}
		return historyTableProvider;
	}
	
	@Override
	public void saveChanges(IProgressMonitor pm) throws CoreException {
		super.saveChanges(pm);
	}
	
	/**
	 * The title is the file history label followed by the resource name.
	 */
	public String getTitle() {

		return FRAME_NAME  + resource.getName();
		
	}

	public boolean isReplaceAction() {
		return isReplaceAction;
	}

	/**
	 * Only createContents and createDiffViewer calls made after this setter see the new value.
	 */
	public void setReplaceAction(boolean isReplaceAction) {
		this.isReplaceAction = isReplaceAction;
	}

	public List<Transaction> getHistory() {
		return history;
	}

	public void setHistory(List<Transaction> history) {
		this.history = history;
	}

	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

	public TableViewer getViewer() {
		return viewer;
	}

	public void setViewer(TableViewer viewer) {
		this.viewer = viewer;
	}

	public void setHistoryTableProvider(HistoryTableProvider historyTableProvider) {
		this.historyTableProvider = historyTableProvider;
	}
}
