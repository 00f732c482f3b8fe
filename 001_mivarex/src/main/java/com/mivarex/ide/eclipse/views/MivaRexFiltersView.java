package com.mivarex.ide.eclipse.views;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.actions.DeepOverlapSearchesActionDelegate;
import com.mivarex.ide.eclipse.actions.SearchActionExecute;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.search.IFilterRefreshCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.internal.ui.TeamUIPlugin;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.OpenInNewWindowAction;
import org.eclipse.ui.actions.OpenWithMenu;
import org.eclipse.ui.progress.IProgressService;

/**
 *
 * A base view for the MivaRex search views.
 *
 */
@SuppressWarnings("restriction")
public class MivaRexFiltersView extends MivaRexAbstractView
{
    /**
     * The logger is named after the runtime class, so subclasses log under their own names.
     */
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

    private IFilterRefreshCommand refreshCommand;

    private Action pinAction;
    private Action refreshAction;

    private static final String VIEW_SEPARATOR = "view_menu"; //$NON-NLS-1$

    // This is a boolean attribute which indicates if this view should be "pinned".
    private boolean viewPinned = false;

    // Pulldown menu items.
    private Action timestampOptimizationAction;
    private Action entireAction;
    private Action filterSearchAction;

    protected FiltersViewProvider filtersViewProvider;
    protected FiltersViewSorter filtersViewSorter;

    // The filter id of this view.
    public int filterId = -1;

    // Array list of selected resources.
    protected ArrayList selectedResources = new ArrayList();

    private OpenResourceActionGroup openActionGroup;

    private Combo searchComboBox = null;
    private Text searchText = null;
    /**
     * The order here is the combo index order. createPulldownMenu matches the values of
     * getSearchItem against these entries exactly, so any rename must be made in getSearchItem and
     * filterSearch as well.
     */
    private static final String[] searchValues =
           {"Pending",
    		"Kept",
            "Modified",
            "Non-member",
            "Default Group",
            "Overlap",
            "Deep Overlap",
            "Mod.in Def. Grp.",
            "External",
            "Missing",
            "Stranded",
            "Defunct"
            };

    public String strSelectedItem = null;
    public String strTableContentDesp = null;

    protected static final String ENTIRE_MIVAREX_WORKSPACE = Messages.ENTIRE_MIVAREX_WORKSPACE;
    protected static final String TIMESTAMP_OPTIMIZATION = "Timestamp Optimization"; //$NON-NLS-1$

    // Table column headers and layouts.
    protected static final String[] columnNames = {"", Messages.LOCATION, Messages.STATUS, Messages.VERSION1, //$NON-NLS-1$
            Messages.ELEMENT_ID};
    /**
     * One entry per column, in the same order as columnNames and the *_COLUMN_INDEX constants. The
     * image column is fixed at 20 pixels and cannot be resized. The location column takes the
     * largest share of the width, never less than 100 pixels.
     */
    protected static final ColumnLayoutData[] columnLayouts = {new ColumnPixelData(20, false),
            new ColumnWeightData(400, 100), new ColumnWeightData(125), new ColumnWeightData(100),
            new ColumnWeightData(75)};

    public static final int IMAGE_COLUMN_INDEX = 0;
    public static final int LOCATION_COLUMN_INDEX = 1;
    public static final int STATUS_COLUMN_INDEX = 2;
    public static final int VERSION_COLUMN_INDEX = 3;
    public static final int ELEMENT_ID_COLUMN_INDEX = 4;

    /**
     * Equal to Integer.MAX_VALUE.
     */
    public static final Long DEFAULT_ID_VALUE = new Long(2147483647L);


	public int getFilter()
    {
       return filterId;
    }

    /**
     * The live list is returned, so callers see and change the view's own list.
     */
    public List getSelectedResources()
    {
       return selectedResources;
    }

    public String getFilterName() {
    	String searchName = "";

        // Ids without a case, including -1 as set by clear(), give an empty name.
        switch (filterId)
        {
            case Constants.EXTERNAL_SEARCH_ID:
            	searchName = Constants.EXTERNAL_SEARCH_STRING;
                break;
            case Constants.PENDING_SEARCH_ID:
            	searchName = Constants.PENDING_SEARCH_STRING;
                break;
            case Constants.MODIFIED_SEARCH_ID:
            	searchName = Constants.MODIFIED_SEARCH_STRING;
                break;
            case Constants.KEPT_SEARCH_ID:
            	searchName = Constants.KEPT_SEARCH_STRING;
                break;
            case Constants.NON_MEMBER_SEARCH_ID:
            	searchName = Constants.NON_MEMBER_SEARCH_STRING;
                break;
            case Constants.DEFAULT_GROUP_SEARCH_ID:
            	searchName = Constants.DEFAULT_GROUP_SEARCH_STRING;
                break;
            case Constants.OVERLAP_SEARCH_ID:
            	searchName = Constants.OVERLAP_SEARCH_STRING;
                break;
            case Constants.MODIFIED_IN_DEFAULT_GROUP_SEARCH_ID:
            	searchName = Constants.MODIFIED_IN_DEFAULT_GROUP_SEARCH_STRING;
                break;
            case Constants.DEFUNCT_SEARCH_ID:
            	searchName = Constants.DEFUNCT_SEARCH_STRING;
                break;
            case Constants.DEEP_OVERLAP_SEARCH_ID:
            	searchName = Constants.DEEP_OVERLAP_SEARCH_STRING;
          		break;
            case Constants.STRANDED_SEARCH_ID:
            	searchName = Constants.STRANDED_SEARCH_STRING;
          		break;
            case Constants.MISSING_SEARCH_ID:
            	searchName = Constants.MISSING_SEARCH_STRING;
          		break;
            case Constants.SELECTED_STATUS_ID:
            	searchName = Constants.SELECTED_STATUS_STRING;
          		break;
        }

        return searchName;
    }

    /**
     * This is a callback that will allow us to create the Table viewer and initialize it.
     */
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);

        Table table = ((TableViewer)viewer).getTable();
        TableLayout tableLayout = (TableLayout)table.getLayout();
        // columnLayouts must have at least as many entries as columnNames.
        for (int i = 0; i < columnNames.length; i++)
        {
            tableLayout.addColumnData(columnLayouts[i]);
            TableColumn tableColumn = new TableColumn(table, SWT.NONE, i);
            tableColumn.setText(columnNames[i]);
            tableColumn.setResizable(columnLayouts[i].resizable);
            tableColumn.setMoveable(true);
        }
        filtersViewProvider = new FiltersViewProvider(false);
        ((StructuredViewer)viewer).setContentProvider(ArrayContentProvider.getInstance());
        ((StructuredViewer)viewer).setLabelProvider(filtersViewProvider);

        MivaRexViewSorter.createTableSorter((TableViewer)viewer, filtersViewSorter);

        // Add actions for double-clicks.  This opens the double-click'ed on item.
        openActionGroup = new OpenResourceActionGroup(this);

        hookDoubleClickAction();

        // Create the pulldown menus.
        createContextMenu();
        createPulldownMenu();
        createSearchItems();

        // Add the refresh button.
        refreshAction = new Action(Messages.REFRESH_PAGE, TeamUIPlugin.getImageDescriptor("elcl16/refresh.png")) { //$NON-NLS-1$
			public void run()
            {
                refresh();
            }
        };
        refreshAction.setToolTipText(Messages.REFRESH);
        refreshAction.setEnabled(true); //We enable it.

        // Add the pin button.
        pinAction = new Action(Messages.PIN_PAGE, TeamUIPlugin.getImageDescriptor("elcl16/pin.png")) { //$NON-NLS-1$
            public void run()
            {
                setPinned(isChecked());
            }
        };

        pinAction.setChecked(false);
        pinAction.setToolTipText(Messages.PIN_THIS_PAGE);

        ControlContribution searchbox = new ControlContribution("SearchBox") { //$NON-NLS-1$
  	      	protected Control createControl(Composite cbparent)
            {
  	      		searchComboBox = new Combo(cbparent, SWT.READ_ONLY);
  	      		searchComboBox.setItems(searchValues);
  	            // The combo starts on the first entry, matching index 0 of searchValues.
  	            searchComboBox.select(0);
  	      		searchComboBox.addListener(SWT.Selection, new SearchListener());
  	            return searchComboBox;
            }
      	};

      	ControlContribution searchLabel = new ControlContribution("searchText") { //$NON-NLS-1$
      	     protected Control createControl(Composite cbparent)
      	          {
      	             searchText = new Text(cbparent, SWT.READ_ONLY | SWT.BORDER);
      	             searchText.setText("Search: "); //$NON-NLS-1$
      	             return searchText;
      	          }
      	    };



        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
       	toolBarManager.add(new Separator(VIEW_SEPARATOR));
   		toolBarManager.appendToGroup(VIEW_SEPARATOR, searchLabel);
        	toolBarManager.add(new Separator(VIEW_SEPARATOR));
     		toolBarManager.appendToGroup(VIEW_SEPARATOR, searchbox);
       	toolBarManager.add(new Separator(VIEW_SEPARATOR));
   		toolBarManager.appendToGroup(VIEW_SEPARATOR, refreshAction);
        toolBarManager.add(new Separator(VIEW_SEPARATOR));
   		toolBarManager.appendToGroup(VIEW_SEPARATOR, pinAction);

        // This makes the table's selection visible to the workbench, so other views and actions
        // can use it.
        getSite().setSelectionProvider(viewer);

        IMenuManager menu = getViewSite().getActionBars().getMenuManager();

 		entireAction = new Action(ENTIRE_MIVAREX_WORKSPACE)
        {
 			public void run()
            {
 				// The new scope takes effect on the next refresh, which starts right away.
 				refreshCommand.setEntireWorkspace(isChecked());
 				refresh();
            }
 		};

 		timestampOptimizationAction = new Action(TIMESTAMP_OPTIMIZATION)
        {
 			public void run()
            {
 				boolean needRefresh = false;
 				if (!isChecked())
 				{
					String message =
						"This will change way in which MivaRex determines which\n" + //$NON-NLS-1$
						"files in the folder and searches views should be reported with\n" + //$NON-NLS-1$
						"(modified) status. The optimization causes MivaRex to skip files\n" + //$NON-NLS-1$
						"whose timestamps precede the workspace's last update.\n" + //$NON-NLS-1$
						"Disabling this optimization causes all files in the directory to be\n" + //$NON-NLS-1$
						"processed, which can slow perfomance.\n\n" + //$NON-NLS-1$
						"Are you sure you want turn optimization off?"; //$NON-NLS-1$

 					needRefresh = MessageHandler.showUserYesNoDialog
						(message, "MivaRex", "Warning"); //$NON-NLS-1$ //$NON-NLS-2$
 				}

 				// The command is only changed and re-run when the item was checked on, or when the
 				// user confirmed turning it off. A declined prompt changes nothing.
 				if (needRefresh || isChecked())
 				{
 					refreshCommand.setTimestampOptimization(isChecked());
 					refresh();
 				}

 				// After this line the check mark matches the optimization state. Confirming the
 				// off prompt leaves it unchecked. Declining sets it back to checked with no
 				// refresh. Turning it on leaves it checked.
 				setChecked(!needRefresh);
            }
 		};

 		entireAction.setChecked(false);
 		timestampOptimizationAction.setChecked(false);
 		// Both items stay disabled until createPulldownMenu runs with a refresh command set.
 		entireAction.setEnabled(false);
 		timestampOptimizationAction.setEnabled(false);

 		menu.add(timestampOptimizationAction);
 		menu.add(entireAction);

    }// End of method - createPartControl

    /* (non-Javadoc)
	 * @see com.mivarex.ide.eclipse.views.MivaRexAbstractView#refresh()
	 */
	public int refresh()
	{
		Job testJob = new Job(Messages.SEARCH_REFRESHING) {
			// The job always reports OK.
			IStatus jobStatus = Status.OK_STATUS ;


			protected IStatus run(IProgressMonitor monitor) {



				// When no refresh command has been set, the job does nothing and ends with OK
				// status.
				IFilterRefreshCommand ref = getRefreshCommand();
				if (ref != null) {
					ArrayList<StatusData> res = getInput();
					List<IResource> resources = new ArrayList<IResource>();
					if (res != null && res.size() > 0) {
						for (int i = 0; i < res.size(); i++) {
							if (res.get(i).getResource() != null) {
								resources.add(res.get(i).getResource());
							}
						}
						// The status of every row that has a resource is refreshed at depth zero
						// before the command runs again. Rows without a resource are skipped. When
						// the input is null or empty, this step is skipped, but ref.refresh is
						// still called with that input.
						ResourcesManager.getInstance().updateResourcesStatus(resources
                        .toArray(new IResource[resources.size()]), monitor, Depth.ZERO, true);
					}
					final ArrayList<StatusData> updatedRes = ref.refresh(res, monitor);
					// ref.refresh runs on the job thread, but SWT widgets may only be touched on
					// the display thread. The new input is therefore handed over with syncExec,
					// which blocks the job until the viewer has it.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							setInput(updatedRes);
						}
					});
				}
				return jobStatus;
			}};

		// The progress service is given the job before it is scheduled, so it can show the job's
		// dialog. When the view has no site, a new Shell is made to parent that dialog.
		Display.getDefault().syncExec( new Runnable() {
			public void run()
			{
				IWorkbench wb = PlatformUI.getWorkbench();
				IProgressService ps = wb.getProgressService();

				Shell shell = null;
				if(getSite() != null)
					shell = getSite().getShell();
				else
					shell = new Shell();

				ps.showInDialog(shell, testJob);
				testJob.schedule();
			}});
		// Always 0. The refresh itself finishes later in the background job, so the return value
		// carries no result.
		return 0;
	}

	public void clear(IProject project) {
		clear();
	}

	public int refresh(IProject project) {
		return refresh();
	}

	/**
	 * Creates the pulldown menus.
	 */
    protected void createPulldownMenu()
    {
        // Enable the timestampOptimizationAction action.
        if (refreshCommand != null)
        {
            // Both menu items mirror the command's current settings. When the command only allows
            // the entire workspace, both items are disabled and the search controls are hidden.
            entireAction.setChecked(refreshCommand.getEntireWorkspace());
            entireAction.setEnabled(!refreshCommand.isEntireWorkspaceOnly());

            timestampOptimizationAction.setChecked(refreshCommand.isTimestampOptimization());
            timestampOptimizationAction.setEnabled(!refreshCommand.isEntireWorkspaceOnly());

            if (refreshCommand.isEntireWorkspaceOnly())
            {
              searchComboBox.setVisible(false);
      	      searchText.setVisible(false);
            }
            else
            {
             String strContDescp = getStrTableContentDesp();
             if (strContDescp != null)
             {
            	// The description is cut at the first "(" and trimmed to get the lookup key. For
            	// example, "Kept Search (3 items)" gives "Kept Search", which maps to "Kept", so
            	// the combo selects index 1. An item not found in searchValues leaves the combo on
            	// index 0.
            	String temp[] = strContDescp.split("\\(");
            	String strSearchText = temp[0].trim();
            	String strSearchCommandText = getSearchItem().get(strSearchText);

             	int iIndex = 0;
                for (int i =0;i < searchValues.length;i++)
                {
               	  if (searchValues[i].equals(strSearchCommandText))
               	  {
               		 iIndex = i;
               		 break;
               	  }
                }
              searchComboBox.select(iIndex);
             }
            searchComboBox.setVisible(true);
	        searchText.setVisible(true);
            }
        }
    }

    /** Not used by base class. */
    protected void createSearchItems() {
        // Subclasses should populate this method to set up their pulldown menu items.
    }

    /**
     * A method which clears the input to the viewer.
     */
    public void clear()
    {
        // Set the table input to an empty list.
        viewer.setInput(new ArrayList());

        // Now set the filter id to be a filter that does not exist.
        filterId = -1;
        selectedResources.clear();
    }// End of method - clear

    private void hookDoubleClickAction()
    {
        ((StructuredViewer)viewer).addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // The group reads its selection from the context, so the context is set only for
                // this call and cleared afterwards.
                openActionGroup.setContext(new ActionContext(viewer.getSelection()));
                openActionGroup.runOpenAction((IStructuredSelection)event.getSelection());
                openActionGroup.setContext(null);
            }
        });
    }// End of method - hookDoubleClickAction

    /* (non-Javadoc)
     * @see com.mivarex.ide.eclipse.views.MivaRexAbstractView#fillContextMenu(org.eclipse.jface.action.IMenuManager)
     */
    protected void fillContextMenu(IMenuManager menuManager)
    {
        // The open items go under this marker. The "additions" separator added last is where other
        // plugins' contributions land.
        menuManager.add(new GroupMarker("group.open")); //$NON-NLS-1$

        // Start with the OPEN / OPEN WITH action group.
        openActionGroup.setContext(new ActionContext(viewer.getSelection()));
        openActionGroup.fillContextMenu(menuManager);
        openActionGroup.setContext(null);
        menuManager.add(new Separator("additions")); //$NON-NLS-1$
    }// End of method - fillContextMenu

    /* (non-Javadoc)
     * @see com.mivarex.ide.eclipse.views.MivaRexAbstractView#createContextMenu()
     */
    protected void createContextMenu()
    {
        // Create the context menu manager.
        MenuManager menuManager = new MenuManager();

        // Remove all items in the menu and recreate them.
        menuManager.setRemoveAllWhenShown(true);

        // Setup a listener for menu items.
        menuManager.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager m)
            {
                fillContextMenu(m);
            }
        });

        Menu menu = menuManager.createContextMenu(viewer.getControl());

        viewer.getControl().setMenu(menu);

        // Register our menu manager so that other plugins can contribute.
        getSite().registerContextMenu(menuManager, viewer);

    }// End of method - createContextMenu

    /**
     * This defines the action group that performs the OPEN options for this view.
     *
     *
     */
    class OpenResourceActionGroup extends ActionGroup
    {

        // The workbench part for this view.
        private IViewPart viewPart;

        // The OPEN action.
        private OpenFileAction openFileAction;

        // The OPEN WITH context menu id.
        public static final String OPEN_WITH_ID = "org.eclipse.ui.OpenWithSubMenu"; //$NON-NLS-1$

        /**
         * The constructor.
         *
         * @param viewPart
         */
        public OpenResourceActionGroup(IViewPart viewPart)
        {
            this.viewPart = viewPart;
            openFileAction = new OpenFileAction(viewPart.getSite().getPage());
        }// end of constructor for OpenResourceActionGroup

        /**
         * Called to fill in the context menu when the user hits the right mouse
         * button.  This is the callback that sets up the context menu.
         */
        public void fillContextMenu(IMenuManager menu)
        {
            // Get the selected resource.
            IStructuredSelection structuredSelection = (IStructuredSelection) getContext().getSelection();
            StatusData statusData = (StatusData) structuredSelection.getFirstElement();
            // Only the first selected element decides which menu items appear. An empty selection
            // adds none.
            boolean isAnyResourceSelected = !structuredSelection.isEmpty() && ((statusData.getResource() instanceof IFile) ||
                                                                               (statusData.getResource() instanceof IFolder) ||
                                                                               (statusData.getResource() instanceof IProject));
            boolean isFileSelected = !structuredSelection.isEmpty() && (statusData.getResource() instanceof IFile);

            // The OPEN actions are only offered for files.
            if (isFileSelected == true)
            {
                // All OPEN actions should be a single-selection action.
                openFileAction.selectionChanged(structuredSelection);

                // Add it to the drop-down menu list.
                menu.add(openFileAction);

                // If multiple files are selected, return since we only allow these
                // actions on a single file.
                if (structuredSelection.size() != 1)
                {
                    return;
                }

                // Only a file gets the "Open With" option.
                if (!(statusData.getResource() instanceof IFile))
                {
                    return;
                }

                // Create a pull right (cascading) menu and put it after the Open.
                MenuManager submenu = new MenuManager(Messages.OPEN_WITH, OPEN_WITH_ID);

                // Add the OPEN WITH drop-down menu.
                submenu.add(new OpenWithMenu(viewPart.getSite().getPage(), (IFile) statusData.getResource()));

                // Add it to the drop-down menu list.
                menu.add(submenu);
            }

            if (isAnyResourceSelected)
            {
                // All OPEN actions should be a single-selection action.
                // If multiple files are selected, return since we only allow these
                // actions on a single file.
                if (structuredSelection.size() != 1)
                {
                    return;
                }

                // A single file also reaches this point and leaves here, so only folders and open
                // projects get Open in New Window.
                if (!(statusData.getResource() instanceof IContainer))
                {
                    return;
                }

                // A closed project should not be opened in new window.  Otherwise, it will ask the user if he want to close
                // the current project view, which is very confusing.
                if ((statusData.getResource() instanceof IProject) && (((IProject)statusData.getResource()).isOpen() == false))
                {
                    return;
                }

                // Add 'open in new window' menu item.
                menu.add(new OpenInNewWindowAction(viewPart.getSite().getWorkbenchWindow(), (IContainer) statusData.getResource()));
            }

        }// End of method - fillContextMenu

        /**
         * Run the OPEN action on the selected item.
         *
         * @param selection
         */

        public void runOpenAction(IStructuredSelection selection)
        {
            // Only files are opened. A double-click on a folder or project row does nothing.
            StatusData statusData = (StatusData) selection.getFirstElement();

            // If it's a file, open it.
            if (statusData.getResource() instanceof IFile)
            {
                // Make it the current file.
                openFileAction.selectionChanged(selection);

                // Open the file.
                openFileAction.run();
            }

            // Folders and projects are not opened.
        }// End of method - runOpenAction
    }// End of OpenResourceActionGroup

    public void setInput(List<StatusData> res) {
    	viewer.setInput(res);
    }

    public ArrayList<StatusData> getInput() {
    	// The viewer input must be an ArrayList or null for this cast to hold. clear() and
    	// refresh() both set ArrayLists.
    	return (ArrayList<StatusData>) viewer.getInput();
    }

    /**
     * Checks if this view is "pinned".
     *
     * @return true if the view is "pinned"
     */
    public boolean isPinned()
    {
        return viewPinned;
    }

    /**
     * Sets whether this view is "pinned" or not.
     *
     * @param b true if we should pin the view
     */
    public void setPinned(boolean b)
    {
        viewPinned = b;
    }

    /**
     * A convenience method which allows the caller to determine if the viewer
     * has any contents in it.
     *
     * @return true if the viewer has no input
     */
    public boolean isEmpty()
    {
        // Only a null input counts as empty. The empty list set by clear() is not null, so this
        // returns false after clear().
        if (viewer.getInput() == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }// End of method - isEmpty

    /**
     * The text is also kept so createPulldownMenu can pick the matching search in the combo.
     */
    public void setContentDescription (String description)
    {
    	setStrTableContentDesp(description);
    	super.setContentDescription(description);
    }

	public String getStrTableContentDesp() {
		return strTableContentDesp;
	}

	public void setStrTableContentDesp(String strTableContentDesp) {
		this.strTableContentDesp = strTableContentDesp;
	}

   /**
    * Returns refresh logic command for this form parameters.
    *
    * @return refresh command.
    */
   private IFilterRefreshCommand getRefreshCommand() {
      return refreshCommand;
   }

   /**
    * Sets refresh logic for this form parameters.
    *
    * @param command refresh command.
    */
   public void setRefreshCommand(IFilterRefreshCommand command) {
      this.refreshCommand = command;
      // Every new command re-syncs the pulldown items and the search combo with that command.
      createPulldownMenu();
   }

   public void setSelectedItem (String strSelItem)
   {
	   this.strSelectedItem = strSelItem;
   }

   public String getSelectedItem()
   {
	  return this.strSelectedItem;
   }

   private class SearchListener implements Listener
   {
       public void handleEvent(Event event)
       {
    	   // The combo is read-only and starts with an entry selected, so the index refers to an
    	   // existing item.
    	   int index = searchComboBox.getSelectionIndex();
    	   String selItemName = searchComboBox.getItem(index);

    	   setSelectedItem(selItemName);
       	   filterSearch();
       }// End of handleEvent
   }// End of SearchListener

   public int filterSearch()
   {
		Job testJob = new Job(Messages.SEARCH_REFRESHING) {
			IStatus jobStatus = Status.OK_STATUS ;

			protected IStatus run(IProgressMonitor monitor) {
				// The refresh command must be a SearchActionExecute.SearchRefreshCommand here, or
				// the cast throws.
				SearchActionExecute.SearchRefreshCommand refreshCommand = (SearchActionExecute.SearchRefreshCommand) getRefreshCommand();

				// Null until a search has set a refresh command. The job then logs and ends with
				// OK status without searching.
				if (refreshCommand == null) {
					log.debug("Nothing to refresh... user hasn't run an initial search to provide search context."); //$NON-NLS-1$
					return jobStatus;
				}
				String strSelItem = getSelectedItem();
				SearchActionExecute objSearchAction = null;

				// Items are matched without regard to case against the entries of searchValues.
				// Those strings must stay in step with that array.
				if ("Kept".equalsIgnoreCase(strSelItem)) //$NON-NLS-1$
				{
					objSearchAction = new SearchActionExecute(new ElementState[] {ElementState.KEPT}, "Search For Kept Elements", Constants.KEPT_SEARCH_STRING, true); //$NON-NLS-1$
				}
				else if ("Pending".equalsIgnoreCase(strSelItem)) //$NON-NLS-1$
				{
					objSearchAction = new SearchActionExecute(new ElementState[] {ElementState.PENDING}, Messages.SEARCH_PENDING_ELEMENTS, Constants.PENDING_SEARCH_STRING, true);
				}
				else if ("Modified".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(ElementState.MODIFIED,Messages.SEARCH_MODIFIED_ELEMENTS, Constants.MODIFIED_SEARCH_STRING);
				}
				else if ("Non-member".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(ElementState.MODIFIED_NOT_IN_DEFAULT_GROUP, Messages.SEARCH_NON_MEMBER_ELEMENTS, Constants.NON_MEMBER_SEARCH_STRING);
				}
				else if ("Default Group".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(new ElementState[] {ElementState.ACTIVE}, Messages.DEFAULT_GROUP_SEARCH, Constants.DEFAULT_GROUP_SEARCH_STRING, true);
				}
				else if ("Overlap".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(ElementState.OVERLAP, Messages.SEARCH_OVERLAP_ELEMENTS, Constants.OVERLAP_SEARCH_STRING);
				}
				else if ("Deep Overlap".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(Messages.DEEP_OVERLAP_SEARCH, Constants.DEEP_OVERLAP_SEARCH_STRING,
						new SearchActionExecute.DefaultSearcher(new DeepOverlapSearchesActionDelegate.MySearchCmdBuilder()));
				}
				else if ("Mod.in Def. Grp.".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(new ElementState[] {ElementState.MODIFIED,ElementState.ACTIVE}, Messages.SEARCH_MODIFIED_IN_DEF_GROUP, Constants.MODIFIED_IN_DEFAULT_GROUP_SEARCH_STRING);
				}
				else if ("External".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(ElementState.EXTERNAL, Messages.EXTERNAL_ELEMENT_SEARCH, Constants.EXTERNAL_SEARCH_STRING);
				}
				else if ("Missing".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(ElementState.MISSING, Messages.MISSING_ELEMENTS_SERACH, Constants.MISSING_SEARCH_STRING);
				}
				else if ("Stranded".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(new ElementState[] {ElementState.STRANDED}, Messages.SEARCH_STRANDED_ELEMENT, Constants.STRANDED_SEARCH_STRING);
				}
				else if ("Defunct".equalsIgnoreCase(strSelItem))
				{
					objSearchAction = new SearchActionExecute(ElementState.DEFUNCTED, Messages.DEFUNCT_SEARCH, Constants.DEFUNCT_SEARCH_STRING);
				}

				// The new search runs over the same resources as the search that set the current
				// refresh command.
				List<IResource> resources = refreshCommand.getSelectedResources();
             	for (IResource resource : resources) {
             		objSearchAction.addToSelectedResources(resource);
             	}

             	objSearchAction.runWithProgress(monitor);
				return jobStatus;
			}};

		Display.getDefault().syncExec( new Runnable() {
			public void run()
			{
				IWorkbench wb = PlatformUI.getWorkbench();
				IProgressService ps = wb.getProgressService();

				Shell shell = null;
				if(getSite() != null)
					shell = getSite().getShell();
				else
					shell = new Shell();

				ps.showInDialog(shell, testJob);
				testJob.schedule();
			}});
		return 0;
   }

   /**
    * A new map is built on every call. The keys are the part of a content description before "(",
    * and the values are entries of searchValues.
    */
   public Map<String,String> getSearchItem()
   {
       Map<String,String> _searchItems = new HashMap<String, String>();
       _searchItems.put("Pending Search", "Pending"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Kept Search", "Kept"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Modified Search", "Modified"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Non-Member Search", "Non-member"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Default Group Search", "Default Group"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Overlap Search", "Overlap"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Deep Overlap Search", "Deep Overlap"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Modified in Default Group Search", "Mod.in Def. Grp."); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("External Search", "External"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Missing Search", "Missing"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Stranded Search", "Stranded"); //$NON-NLS-1$ //$NON-NLS-2$
       _searchItems.put("Defunct Search", "Defunct"); //$NON-NLS-1$ //$NON-NLS-2$

       return _searchItems;
   }
}
