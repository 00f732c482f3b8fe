/*
 * Builds the first page of a checkout wizard: a server combo, a read-only depot combo and a tree
 * of repository elements for the chosen depot, which is rebuilt whenever another depot is picked.
 * The tree selection is checked and copied into the shared SelectedInformationForCreating
 * singleton, and the route through the wizard is chosen from the selection's stream or workspace
 * ancestor. A stream ancestor leads to the workspace-creation page and a workspace ancestor leads
 * to the single- or multi-selection checkout-as page, and each of these pages has its controls
 * filled in before it is shown. Any change of selection resets the shared state, so the defaults
 * are worked out again for the new selection.
 */
package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.common.CacheManager;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.MivaRexConfigurationWizard;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.AbstractTreeViewerDoubleElements;
import com.mivarex.ide.eclipse.checkout.beans.AbstractTreeViewerElement;
import com.mivarex.ide.eclipse.checkout.beans.DepotsModel;
import com.mivarex.ide.eclipse.checkout.beans.FolderModel;
import com.mivarex.ide.eclipse.checkout.beans.IStubElement;
import com.mivarex.ide.eclipse.checkout.beans.RepositoryModel;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.checkout.beans.StreamModel;
import com.mivarex.ide.eclipse.checkout.beans.StubElementModel;
import com.mivarex.ide.eclipse.checkout.beans.WorkspaceModel;
import com.mivarex.ide.eclipse.checkout.controls.RepositoryTreeViewerContentProvider;
import com.mivarex.ide.eclipse.dialogs.DialogUIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class CheckoutMainPage extends WizardPage
{
	private static Logger log = EclipsePlugin.getLogManager().getLogger(CheckoutMainPage.class.toString());
	private TreeViewer repositoryTreeViewer = null;
	private Combo serversCombo = null;
	private Group depotNameComboGroup;
	private Combo depotsCombo;
	private String searchText = null;
	protected Label depotLabel;
	protected Label streamLabel;
	private RepositoryTreeViewerContentProvider repositoryTreeViewerContentProvider;
	String[] streamsItems = new String[] { "", "", "", "", "", "" };
	/**
	 * Holds the result of the last-saved workspace path lookup; calculateNextPage only runs the
	 * lookup while this is still null.
	 */
	private String lastSavedWspacePath = null;
	/**
	 * Read by createControl and by each rebuild of the tree, so it must be set before the page
	 * control is created; when true, a stream selection also fills the next page from the shred
	 * project name and location.
	 */
	private boolean showOnlyStreams = false;
	private String shredProjectName = null;
	private String shredProjectLocation = null;
	private boolean isOk = true;
	/**
	 * Created lazily so that repeated tree rebuilds from depot changes register the listener only
	 * once.
	 */
	private TreeExpandListener treeExpandListener = null;
	/**
	 * Create the wizard page.
	 */
	public CheckoutMainPage(String title)
	{
		super(title);
		setTitle(Messages.CHECKOUT_FROM_MIVAREX);
		setDescription(Messages.SELECT_WORKSPACE_MSG);
	}
	
	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite composite)
	{
		Composite topLevel = new Composite(composite, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		topLevel.setLayout(gridLayout);

		// The session for the depot list is taken from this combo's selection, so the servers must
		// be filled in before the depot combo is populated.
		serversCombo = DialogUIHelper.createComboBoxInBorger(topLevel, gridLayout, Messages.SELECT_A_SERVER, this);
		MivaRexCheckoutWizardHelper.populateMivarexServers(this);
		log.debug("Populated servers...");
		GridData gridData = new GridData(GridData.FILL, 0, true, false);
        gridData.verticalIndent = 5;
	    gridData = new GridData(GridData.FILL, 0, true, false);
        gridData.horizontalIndent = 12;
        gridData.verticalIndent = 5;
        depotNameComboGroup = new Group(topLevel, SWT.FILL);
        depotNameComboGroup.setLayout(gridLayout);
        depotNameComboGroup.setLayoutData(gridData);
        depotNameComboGroup.setText(Messages.DEPOT_NAME_SELECTION);
        // Read-only, so the selection handler can always map the selection index back to one of
        // the listed depot names.
        depotsCombo = new Combo(depotNameComboGroup, SWT.BORDER | SWT.READ_ONLY);
        GridData comboData = new GridData(GridData.FILL, 0, true, false);
        comboData.horizontalIndent = 12;
        comboData.verticalIndent = 5;
        depotsCombo.setLayoutData(comboData);
        depotsCombo.setBackground(topLevel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(serversCombo, false);
        // Leaves the first depot selected, which is the depot the tree is first filled from
        // further down.
        populateDepotCombo(session);
        
		log.debug("Populated depots...");
		repositoryTreeViewer = DialogUIHelper.createRepositoryTreeViewer(topLevel, gridLayout);
		
		repositoryTreeViewerContentProvider = new RepositoryTreeViewerContentProvider(serversCombo, repositoryTreeViewer);
		// The flag is copied when the page is created; later calls to setShowOnlyStreams do not
		// reach the content provider.
		repositoryTreeViewerContentProvider.setPopulateaOnlyStreams(showOnlyStreams);
		repositoryTreeViewer.setContentProvider(repositoryTreeViewerContentProvider);
		repositoryTreeViewer.addSelectionChangedListener(new RepositoryTreeSelectionListener());
		// Double-clicking a stub does nothing, and a valid selection jumps straight to the
		// computed next page; any other element is expanded one level after the provider is
		// allowed to load children.
		repositoryTreeViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				TreeSelection selection = (TreeSelection) repositoryTreeViewer.getSelection();
				if (selection.getFirstElement() instanceof StubElementModel)
				{
					return;
				}	
				// Passing false keeps a double-click on a plain folder from raising error dialogs;
				// it only falls back to expanding.
				if (verifySelectionForNextPage(false))
				{
					IWizardPage nextPage = calculateNextPage();
					if (nextPage != null)
					{
						getWizard().getContainer().showPage(nextPage);
					}
				}
				else
				{
					if (repositoryTreeViewer.isExpandable(selection.getFirstElement()))
					{
						repositoryTreeViewerContentProvider.setCanLoadNewElements(true);
						repositoryTreeViewer.expandToLevel(selection.getFirstElement(), 1);
					}
				}
			}
		});

		// If the depot list is empty, getItem(0) throws, and the exception is only logged, so the
		// page still opens with an empty tree.
		try
		{
			repositoryTreeViewer.getTree().pack();
			createDepotListener();
			populateDepList(session, depotsCombo.getItem(0));
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}

		topLevel.pack();
		setControl(topLevel);
		// The page starts incomplete, but canFlipToNextPage keeps Next enabled, so the selection
		// is actually checked in getNextPage.
		setPageComplete(false);
	}
	
	
	/**
	 * Always true, so the Next button stays enabled; an invalid selection is reported by
	 * getNextPage returning null after it shows an error, which keeps the wizard on this page.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}
	
	@Override
	public IWizardPage getNextPage()
	{
		// Here error dialogs are shown because the user pressed Next on purpose.
		if (verifySelectionForNextPage(true))
		{
			return calculateNextPage();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Picks the next page from the stream or workspace ancestor of the first selected element and
	 * fills that page's controls; returns null when nothing is selected or when that ancestor is
	 * neither a stream nor a workspace.
	 */
	private IWizardPage calculateNextPage()
	{
		SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();
		IWizardPage nextWizardPage = null;
		List<IStubElement> selectedElements = createHelper.getSelectedElements();
		if (selectedElements == null || selectedElements.size() == 0)
			return null;
		IStubElement element = selectedElements.get(0);
		IStubElement rootParent = getRootParent(element);
		// An element with no stream or workspace ancestor is tested as its own root.
		if (rootParent == null)
		{
			rootParent = element;
		}
		if (rootParent instanceof StreamModel)
		{
			createHelper.setNeedCreateWorkspace(true);
			// Depends on the wizard's page after this one being the workspace-creation page,
			// because of this cast.
			CheckoutCreateWorkspacePage nextPage = (CheckoutCreateWorkspacePage) super.getNextPage();
			Text nextPageWorkspaceNameText = nextPage.getWorkspaceNameText();
			// In stream-only mode the workspace location is fixed to the shred project location,
			// so the append option, the path field and browse are locked, and finish is allowed at
			// once.
			if (showOnlyStreams)
			{
				// The name is only filled while it is null; the selection listener clears it, so a
				// new selection derives it again while a revisit keeps the user's edit.
				if (createHelper.getWorkspaceName() == null)			
					createHelper.setWorkspaceName(getShredProjectName());
				if (nextPageWorkspaceNameText != null && createHelper.getWorkspaceName() != null)				
					nextPageWorkspaceNameText.setText(createHelper.getWorkspaceName());
				createHelper.setWorkspaceLocation(getShredProjectLocation());
				createHelper.setAppendWsNameToLocarion(false);
				nextPage.getAppendWSNameToLocation().setSelection(false);
				nextPage.getAppendWSNameToLocation().setEnabled(false);
				nextPage.getWorkspacePathText().setText(getShredProjectLocation());
				nextPage.getWorkspacePathText().setEnabled(false);	
				nextPage.getBrowseWorkspacePath().setEnabled(false);
				createHelper.setCanFinish(true);
				if (nextPage.getWizard() instanceof MivaRexConfigurationWizard)
				{
					MivaRexConfigurationWizard w = (MivaRexConfigurationWizard) nextPage.getWizard();
					w.setCanFinish(true);
					nextPage.setPageComplete(true);					
				}
			}
			else
			{
				if (createHelper.getWorkspaceName() == null)			
					createHelper.setWorkspaceName(rootParent.getName());
				if (nextPageWorkspaceNameText != null && createHelper.getWorkspaceName() != null)				
					nextPageWorkspaceNameText.setText(createHelper.getWorkspaceName());
				// The path is only filled when it is empty, and the last-saved path is fetched at
				// most once while it stays non-null; a failed lookup leaves the field blank.
				if (StringUtils.isEmpty(nextPage.getWorkspacePathText().getText()))
				{
					createHelper.setWorkspaceLocation(null);
					if (lastSavedWspacePath == null)
					{
						try
						{
							lastSavedWspacePath = MivaRexCheckoutWizardHelper.getLastSavedWspacePath();
							if (lastSavedWspacePath != null)
							{
								createHelper.setWorkspaceLocation(lastSavedWspacePath);
								nextPage.getWorkspacePathText().setText(lastSavedWspacePath);
							}
							else
							{
								nextPage.getWorkspacePathText().setText("");
							}
						}
						catch (Exception e)
						{
							log.debug(" No lastsaved workspace");
							nextPage.getWorkspacePathText().setText("");
						}
					}	
	
	
				}
				// The preview is computed after the path field is set so that it reflects the
				// filled-in location.
				nextPage.getResultOfApend().setText(nextPage.calculatePreviewLocation(nextPage.getWorkspaceFinalLocation()));
				// Selecting only the stream itself forces "same as basis" and locks both options;
				// for example, a folder under stream S has root S, which is not equal to the
				// folder, so pick-and-choose is preselected and both stay editable.
				if (selectedElements.size() == 1 && selectedElements.get(0).equals(rootParent))
				{
					nextPage.getSameAsBasis().setSelection(true);
					nextPage.getPickAndChoose().setSelection(false);
					nextPage.getSameAsBasis().setEnabled(false);
					nextPage.getPickAndChoose().setEnabled(false);
				}
				else
				{
					nextPage.getSameAsBasis().setSelection(false);
					nextPage.getPickAndChoose().setSelection(true);
					nextPage.getSameAsBasis().setEnabled(true);
					nextPage.getPickAndChoose().setEnabled(true);
				}
			}
			nextWizardPage = nextPage;
		}
		else if (rootParent instanceof WorkspaceModel)
		{	
			boolean isMultipleSelection = createHelper.isMultipleSelections();
			// A workspace root means the workspace already exists, so its storage path becomes the
			// location and no workspace is created.
			String workspaceLocation = ((WSShowElement) rootParent.getMivarexObject()).getStorage();
			createHelper.setWorkspaceLocation(workspaceLocation);			
			createHelper.setNeedCreateWorkspace(false);
			if (isMultipleSelection)
			{
				// Pages are looked up by their registered ids; the multi-selection label shows how
				// many elements are selected.
				CheckoutAsMultipleSelectionPage nextPage = (CheckoutAsMultipleSelectionPage) getWizard().getPage("checkout_as_multi_selection_page");					
				workspaceLocation = MivaRexCheckoutWizardHelper.calculateFullPath(workspaceLocation, null);
				nextPage.getProjectLocationText().setText(workspaceLocation);
				String label = EclipsePlugin.getString(Messages.CHECKOUT_AS_LABEL1, new String[] {String.valueOf(createHelper.getSelectedElements().size())});
				nextPage.getCheckoutAsLabelControls().setText(label);
				nextWizardPage = nextPage;
			}
			else
			{
				CheckoutAsSingleSelectionPage nextPage = (CheckoutAsSingleSelectionPage) getWizard().getPage("checkout_as_single_selection_page");
				if (nextPage == null)
				{
					log.error("nextPage not found for wizard:" + getWizard() + " class:"+ getWizard().getClass());
				}
				nextPage.setMessage(Messages.CHECKOUT_AS_PAGE_DESCRIPTION);
				String location = null;
				// The workspace itself maps to its storage path, and a nested element maps to the
				// storage path joined with its dirstruct location.
				if (element instanceof WorkspaceModel)
				{
					location = workspaceLocation;
				}
				else
				{
					location = MivaRexCheckoutWizardHelper.calculateFullPath(workspaceLocation, ((DirstructElement) element.getMivarexObject()).getLocation());
				}
				// A null description means no project settings were found at that location, which
				// decides whether the new-project wizard option is offered.
				IProjectDescription pd = MivaRexCheckoutWizardHelper.loadProjectSettingsFromHDD(location);
				nextPage.setProjectDescription(pd);					
				// A null project name marks the first visit after a selection change, so the
				// defaults are applied; with no description the user must name a new project and
				// cannot finish, and otherwise the existing name is locked and finish is allowed.
				if (createHelper.getProjectName() == null)
				{
					if (pd == null)
					{
						nextPage.getNewProjectWizardOption().setSelection(true);
						nextPage.getUseExistingProjectTypeOption().setSelection(false);
						nextPage.setMessage(Messages.CHECKOUT_AS_PAGE_DESCRIPTION);
						nextPage.setConfiguredWithNewWizard(true);
						nextPage.setPageComplete(false);
						createHelper.setProjectName(element.getName());
						nextPage.getProjectNameText().setText(element.getName());
						nextPage.getProjectNameText().setEnabled(true);						
						createHelper.setCanFinish(false);
					}
					else
					{
						nextPage.setConfiguredWithNewWizard(false);
						nextPage.getNewProjectWizardOption().setSelection(false);
						nextPage.getUseExistingProjectTypeOption().setSelection(true);
						nextPage.setMessage(Messages.CHECKOUT_AS_PAGE_DESCRIPTION);
						nextPage.setPageComplete(false);
						createHelper.setProjectName(pd.getName());
						nextPage.getProjectNameText().setText(pd.getName());
						nextPage.getProjectNameText().setEnabled(false);
						createHelper.setCanFinish(true);
					}
				}
				else
				{
					// On a revisit the user's choices are kept, and only a warning is shown when
					// "use existing" is chosen but no project file was found.
					if (nextPage.getUseExistingProjectTypeOption().getSelection() && pd == null)
					{
						nextPage.setMessage(Messages.NO_PROJECT_FILE, WizardPage.WARNING);						
					}
				}
				createHelper.setProjectLocation(location);
				nextPage.getProjectLocationText().setText(location);
				String label = EclipsePlugin.getString(Messages.CHECKOUT_AS_LABEL2, new String[] { element.getName() });
				nextPage.getCheckoutAsLabelControls().setText(label);
				nextWizardPage = nextPage;
			}
			
		}
		return nextWizardPage;
	}
	
	@Override
	public IWizardPage getPreviousPage()
	{
		IWizardPage originalPreviousWizardPage = super.getPreviousPage();
		return originalPreviousWizardPage;
	}
	
	public void setServersCombo(Combo serversCombo) {
		this.serversCombo = serversCombo;
	}
	
	public Combo getServersCombo() {
		return serversCombo;
	}
	
	/**
	 * Walks up the parents until it reaches a stream or a workspace and returns null if there is
	 * none; a stream or workspace returns itself, and a folder two levels below workspace W
	 * returns W.
	 */
	public static IStubElement getRootParent(IStubElement element)
	{
		if (element == null)
			return null;
		if (element instanceof StreamModel || element instanceof WorkspaceModel)
			return element;
		return getRootParent(element.getParent());
	
	}
	
	/**
	 * For an element backed by a WSShowElement whose storage directory is missing, its children
	 * are cleared and false is returned; every other element returns true, and such an element
	 * must be an AbstractTreeViewerDoubleElements.
	 */
	public static boolean checkIfWorkspacePathExist(IStubElement containerElement)
	{
		if (containerElement.getMivarexObject() instanceof WSShowElement)
		{
			final WSShowElement ws = (WSShowElement) containerElement.getMivarexObject();
			File file = new File(ws.getStorage());
			if (!file.exists())
			{
				((AbstractTreeViewerDoubleElements) containerElement).setElements(new ArrayList<IStubElement>());				
				return false;
			}
		}	
		return true;
	}

	
	/**
	 * Decides on each expansion whether the content provider may load children, then refreshes the
	 * expanded node.
	 */
	private class TreeExpandListener implements ITreeViewerListener
	{

		public void treeCollapsed(TreeExpansionEvent event)
		{
			
		}

		public void treeExpanded(final TreeExpansionEvent event)
		{
			// A workspace whose storage directory is missing gets an empty child list and loading
			// is turned off; expanding a depot leaves the flag as it was; any other element turns
			// loading on.
			if (event.getElement() instanceof WorkspaceModel && ((WorkspaceModel) event.getElement()).getMivarexObject() instanceof WSShowElement)
			{
				WorkspaceModel wsElement = (WorkspaceModel) event.getElement();
				WSShowElement ws = (WSShowElement) wsElement.getMivarexObject();
				File file = new File(ws.getStorage());
				if (!file.exists())
				{
					wsElement.setElements(new ArrayList<IStubElement>());
					repositoryTreeViewerContentProvider.setCanLoadNewElements(false);
				}
				else
				{
					repositoryTreeViewerContentProvider.setCanLoadNewElements(true);					
				}
			}
			else if (!(event.getElement() instanceof DepotsModel))
			{
				repositoryTreeViewerContentProvider.setCanLoadNewElements(true);
			}
			// Deferred with asyncExec so that the refresh and the one-level expansion run after
			// the current expansion event has finished.
			ResourcesManager.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					repositoryTreeViewer.refresh(event.getElement());
					if (repositoryTreeViewer.isExpandable(event.getElement()))
					{
						repositoryTreeViewer.expandToLevel(event.getElement(), 1);					
					}				
				}
			});
		}
	
	}	
	
	public TreeViewer getRepositoryTreeViewer()
	{
		return repositoryTreeViewer;
	}

	public void setRepositoryTreeViewer(TreeViewer repositoryTreeViewer)
	{
		this.repositoryTreeViewer = repositoryTreeViewer;
	}

	public String getSearchText()
	{
		return searchText;
	}

	public void setSearchText(String searchText)
	{
		this.searchText = searchText;
	}
	
	/**
	 * Any change of selection clears finish, the selected elements, the workspace name and the
	 * project name in the shared helper, so calculateNextPage works out fresh defaults.
	 */
	private class RepositoryTreeSelectionListener implements ISelectionChangedListener
	{

		public void selectionChanged(SelectionChangedEvent event)
		{
			SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();	
			IWizard currentWizard = getWizard();
			if (currentWizard instanceof MivaRexConfigurationWizard)
			{
				((MivaRexConfigurationWizard) currentWizard).setCanFinish(false);
			}
			createHelper.setCanFinish(false);			
			createHelper.setSelectedElements(null);
			createHelper.setWorkspaceName(null);
			createHelper.setProjectName(null);
			CheckoutMainPage.this.setPageComplete(false);
		}
	}
	
	/**
	 * Rebuilds the selected element list from the tree. It rejects an empty selection, a depot, a
	 * root stream or root workspace, and elements under different roots. It returns true only if
	 * at least one element was collected.
	 */
	private boolean verifySelectionForNextPage(boolean showErrorDialog)
	{
		SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();
		// The list is reset first, so a stale selection from an earlier call never survives.
		createHelper.setSelectedElements(new ArrayList<IStubElement>());
		TreeSelection selection = (TreeSelection) repositoryTreeViewer.getSelection();
		if (selection.isEmpty())
		{
			if (showErrorDialog)
				MessageHandler.showErrorMessage(Messages.CHECKOUT_WRONG_SELECTION1);
			return false;
		}
		IStubElement selectedRootObject = null;
		for (Iterator<?> it = selection.iterator(); it.hasNext();)
		{
			Object o = it.next();
			if (!(o instanceof IStubElement))
			{
				// Items that are not stub elements are skipped silently; if only such items are
				// selected, the result is false.
				continue;
			}
			else if (o instanceof DepotsModel || (o instanceof StreamModel && ((StreamModel) o).isRoot()) || (o instanceof WorkspaceModel && ((WorkspaceModel) o).isRoot()))
			{
				createHelper.setSelectedElements(null);		
				if (showErrorDialog)
					MessageHandler.showErrorMessage(Messages.CHECKOUT_WRONG_SELECTION1);		
				return false;
			}
			else if (selectedRootObject == null && ((AbstractTreeViewerElement) o).getParent() != null)
			{
				selectedRootObject = getRootParent((AbstractTreeViewerElement) o);
				if (createHelper.getSelectedElements() == null)
				{
					createHelper.setSelectedElements(new ArrayList<IStubElement>());
				}
				createHelper.getSelectedElements().add((AbstractTreeViewerElement) o);
				continue;
			}
			IStubElement parent = getRootParent((IStubElement) o);	
			// An element with no stream or workspace ancestor is also rejected, because its null
			// root cannot match.
			if (parent == null || !parent.equals(selectedRootObject))
			{
				if (showErrorDialog)
					MessageHandler.showErrorMessage(Messages.CHECKOUT_WRONG_SELECTION2);
				createHelper.setSelectedElements(null);		
				return false;
			}
			createHelper.getSelectedElements().add((AbstractTreeViewerElement) o);
		}
		if (createHelper.getSelectedElements() != null 
				&& createHelper.getSelectedElements().size() > 0)
		{
			return true;
		} 
		else
		{
			return false;
		}
	}

	public boolean isShowOnlyStreams()
	{
		return showOnlyStreams;
	}

	public void setShowOnlyStreams(boolean showOnlyStreams)
	{
		this.showOnlyStreams = showOnlyStreams;
	}

	public String getShredProjectName()
	{
		return shredProjectName;
	}

	public void setShredProjectName(String shredProjectName)
	{
		this.shredProjectName = shredProjectName;
	}

	public String getShredProjectLocation()
	{
		return shredProjectLocation;
	}

	public void setShredProjectLocation(String shredProjectLocation)
	{
		this.shredProjectLocation = shredProjectLocation;
	}

	public boolean isOk()
	{
		return isOk;
	}

	public void setOk(boolean isOk)
	{
		this.isOk = isOk;
	}
	
	private void createDepotListener() {
		Listener depotListener  = new Listener(){
			
			@Override
			public void handleEvent(Event event) {
				int index = depotsCombo.getSelectionIndex();
				String strdepName = depotsCombo.getItem(index);
				// A session is looked up again on each selection, so it follows whatever server is
				// selected at that moment.
				Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(serversCombo, false);
				populateDepList(session, strdepName);
			}
		};
		
		depotsCombo.addListener(SWT.Selection, depotListener);
	}
	
	/**
	 * Replaces the tree input with a new unnamed root whose children are loaded for the given
	 * depot and filtered by showOnlyStreams, then expands two levels.
	 */
	private void populateDepList(Session session,String strdepName) {
		RepositoryModel rootModel = new RepositoryModel("", null);
		rootModel.setElements(MivaRexCheckoutWizardHelper.populateCustomRepositoryTree(session, rootModel, showOnlyStreams, strdepName));
			
		repositoryTreeViewer.setInput(rootModel);
		repositoryTreeViewer.setAutoExpandLevel(2);
		repositoryTreeViewer.expandToLevel(2);
		if (treeExpandListener == null)
		{
			treeExpandListener = new TreeExpandListener();
			repositoryTreeViewer.addTreeListener(treeExpandListener);
		}
		
		// Snapshots sort after all other elements and by name among themselves; two depots, two
		// streams, two workspaces or two folders sort by name; mixed types compare equal and keep
		// the provider's order, so a snapshot named "a" still follows a stream named "b".
		repositoryTreeViewer.setSorter(new ViewerSorter()
		{
			@Override
			public int compare(Viewer viewer, Object e1, Object e2)
			{
				if (e1 instanceof StreamModel && ((StreamModel) e1).isSnapshot() && e2 instanceof StreamModel && ((StreamModel) e2).isSnapshot())
				{
					return ((IStubElement) e1).getName().compareTo(((IStubElement) e2).getName());
				}
				else if ((e1 instanceof StreamModel && ((StreamModel) e1).isSnapshot()) || (e2 instanceof StreamModel && ((StreamModel) e2).isSnapshot()))
				{
					if (e1 instanceof StreamModel && ((StreamModel) e1).isSnapshot())
					{
						return 1;
					}
					else
					{
						return -1;
					}

				}
				else if (e1 instanceof DepotsModel && e2 instanceof DepotsModel || e1 instanceof StreamModel && e2 instanceof StreamModel || e1 instanceof WorkspaceModel && e2 instanceof WorkspaceModel
						|| e1 instanceof FolderModel && e2 instanceof FolderModel)
				{
					return ((IStubElement) e1).getName().compareTo(((IStubElement) e2).getName());
				}
				return 0;
			}
		});

	}
	
	/**
	 * Fills the combo with depot names from the cache for the session, in cache order, and selects
	 * the first one; with no depots the combo stays empty.
	 */
	private void populateDepotCombo(Session session) {
		CacheManager cacheMgr = CacheManager.getInstance();
		List<DepotElement> depots = cacheMgr.getDepots(session);
		
		log.debug("Depots for session:" + depots.size());
		final String[] depotItems = new String[depots.size()];
		int i = 0;
		for (final DepotElement depot : depots) {
			depotItems[i] = depot.getName();
			i++;
		}
			
		depotsCombo.setItems(depotItems);
		depotsCombo.setEnabled(true);
		depotsCombo.select(0);
	
	}
	
}
