package com.mivarex.ide.eclipse.wizards;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.actions.LoginAction;
import com.mivarex.ide.eclipse.data.ProjectRequiredParameters;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This class is used for the first page of the
 * Mivarex Checkout Project action wizard
 *
 */
public class MivarexWizardFirstPage extends WizardPage
{
    // Logger
    private static Logger log = EclipsePlugin.getLogManager().getLogger ( MivarexWizardFirstPage.class.toString ()  );
    
	// Group to hold 'Servers'
	protected Group     serversComboGroup;
	
	// Group to hold the depot selection
    private Group       depotNameComboGroup;

    // Group to hold the stream selection
    private Group       streamNameComboGroup;

    // Button to select 'New Workspace'
    private Button      newWorkspace;

    // Button to select 'Existing Project'
    private Button      existingWorkspace;

    // Combo to hold the list of Mivarex server
    protected Combo           serversCombo;
    
    // Combo to hold the list of depot names
    protected Combo           depotsCombo;

    // Combo to hold the list of workspace names
    protected Combo           workspacesCombo;

    // Label for Depot combo box
    protected Label           depotLabel;

    // Label for Stream combo box
    protected Label           streamLabel;

    // Label for Workspace combo box
    protected Label           typeLabel;

    // Filter field to filter stream names
    private Text        streamsFilter;

    // List to hold the list of stream names
    private List        streamsList;
        
    /**
     * Constructor
     * @param pageName The page name
     */
	protected MivarexWizardFirstPage(String pageName) 
	{
		super(pageName);
	}

	/** Const - checkout page */
    final static String  CHECKOUT_PAGE          = Messages.CHECKOUT_PAGE;
    
	/** Const - description */
    protected static final String  DESCRIPTION                 = Messages.SELECT_WORKSPACE_MSG;
    
	/** Const - new project */
    private static final String  NEW_PROJECT                   = Messages.CREATE_PROJECT_EXISTING_WS;

	/** Const - new worksapce */
    private static final String  NEW_WORKSPACE                 = Messages.CREATE_PROJECT_NEW_WS;

	/** Const - depot selection */
    private static final String  DEPOT_SELECTION               = Messages.DEPOT_NAME_SELECTION;
    
	/** Const - depot label */
    private static final String  DEPOT                         = Messages.DEPOT;

	/** Const - stream selection */
    private static final String  STREAM_SELECTION              = Messages.STREAM_NAME_SELECTION;

	/** Const - label */
    private static final String  STREAM                        = Messages.STREAM;

	/** Const - Workspace name */
    private static final String  WORKSPACE_NAME                = Messages.WORKSPACE_NAME;
    
	/** Const - select depot */
    private static final String  SELECT_DEPOT                  = Messages.SELECT_DEPOT;
    
	/** Const - select workspace */
    private static final String  SELECT_WORKSPACE              = Messages.SELECT_WORKSPACE;

	/** Const - list of streams */
    String[]            streamsItems = new String[] { "", "", "", "", "", "" }; //$NON-NLS-1$

    /** Flag indicating the visibility of the Existing Workspace check box group */
    private boolean existingWorkspaceGroupVisible = true;
    
	/**
	 * Creation of UI controls
	 * 
	 * @param parent Composite
	 */
	public void createControl(Composite parent)
	{
	    Composite topLevel = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.makeColumnsEqualWidth = true;
        topLevel.setLayout(gridLayout);
        
        initializeAll(topLevel);

        log.debug("MivarexWizard..createControl..");
        populateMivarexServers();               // Fill all the MivaRex Serevers

        setExistingWorkspaceGroup(false);
        setDepotsGroup(false);
        setStreamsGroup(false);
        
        setControl(topLevel);
        // In fetch mode the New Workspace radio is never created, so the page goes straight into
        // new-workspace mode. setDepotsGroup(false) above has just disabled the depot combo. The
        // flag must be set through setExistingWorkspaceGroupVisible before this method runs, or
        // both modes are built.
        if (existingWorkspaceGroupVisible == false)         // If being created from the 'fetch' wizard,
        {                                                   // make visible the Depots combo
            depotsCombo.setEnabled(true);
            Session session = getSessionForSelectedServer();
            prepareToCreateNewWS(session);
        }
        // Runs last so that neither mode starts with the page complete, whatever
        // prepareToCreateNewWS did.
        setPageComplete(false);
	}

	/**
	 * Initialize the controls
	 * @param topLevel Composite
	 */
	void initializeAll(Composite topLevel)
	{
        //------------------------------------------------------------------------------------
        // Create group to hold 'Select Mivarex server'.  It is placed inside the composite
	    //------------------------------------------------------------------------------------
        log.debug("MivarexWizard.. Grid data and layout for New workspace creation group..");
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.makeColumnsEqualWidth = false;
        serversComboGroup = new Group(topLevel, SWT.SHADOW_IN);
        // The same GridLayout instance is shared by the server, depot and stream groups.
        serversComboGroup.setLayout(gridLayout);
        GridData serverGridData = new GridData(GridData.FILL_HORIZONTAL);
        serversComboGroup.setLayoutData(serverGridData);
        serversComboGroup.setText("Select server");

        // Create the combo control to hold the list of servers.  First set its grid data.
        serversCombo = new Combo(serversComboGroup, SWT.BORDER | SWT.READ_ONLY);
        serversCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        serversCombo.setBackground(topLevel.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        //------------------------------------------------------------------------------------
        // Create the radio button used for the option 'New Workspace'.
	    //------------------------------------------------------------------------------------
        // Set the grid data for the previous group (in the form of a new Grid data)
        GridData gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.verticalIndent = 5;
        if (existingWorkspaceGroupVisible == false)             // If being created from the 'fetch' wizard,
        {                                                       // the check boxes are not to be visible
            // In fetch mode the New Workspace radio is not created, so newWorkspace stays null and
            // later code checks for that.
            gridData = new GridData(SWT.FILL, 0, true, false);
            gridData.horizontalIndent = 12;
            gridData.verticalIndent = 5;
        }
        else
        {
            // Create a button for 'New workspace'
            newWorkspace = new Button(topLevel, SWT.RADIO);
            newWorkspace.setLayoutData(gridData);
            newWorkspaceButtonListener();                       // Perform processing if button is selected
        }

        //------------------------------------------------------------------------------------
        // Create group to hold 'DEPOT_SELECTION'
	    //------------------------------------------------------------------------------------
        // Set the grid data for the depot group (in the form of a new Grid data)
        gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.horizontalIndent = 12;
        gridData.verticalIndent = 5;
        depotNameComboGroup = new Group(topLevel, SWT.SHADOW_IN);
        depotNameComboGroup.setLayout(gridLayout);
        depotNameComboGroup.setLayoutData(gridData);
        depotNameComboGroup.setText(DEPOT_SELECTION);

        // Create the control to hold the label 'Depot' 
        depotLabel = new Label(depotNameComboGroup, SWT.NONE);
        depotLabel.setText(DEPOT);

        // Create the control to hold the depot names.  First set its grid data.
        depotsCombo = new Combo(depotNameComboGroup, SWT.BORDER | SWT.READ_ONLY);
        gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.horizontalIndent = 12;
        gridData.verticalIndent = 5;
        depotsCombo.setLayoutData(gridData);
        depotsCombo.setBackground(topLevel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        createDepotListener();

        //------------------------------------------------------------------------------------
        // Create group to hold 'STREAM_SELECTION'
        //------------------------------------------------------------------------------------
        // Set the grid data for the stream group (in the form of a new Grid data)
        gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.horizontalIndent = 9;
        gridData.verticalIndent = 5;
        streamNameComboGroup = new Group(topLevel, SWT.SHADOW_IN);
        streamNameComboGroup.setLayout(gridLayout);
        streamNameComboGroup.setLayoutData(gridData);
        streamNameComboGroup.setText(STREAM_SELECTION);

        // Create a label for 'Stream : ' 
        streamLabel = new Label(streamNameComboGroup, SWT.NONE);
        streamLabel.setText(STREAM);

        // Create the filter field to contain the filter for stream
        streamsFilter = new Text(streamNameComboGroup,SWT.BORDER);
        gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.horizontalIndent = 9;
        gridData.verticalIndent = 5;
        streamsFilter.setLayoutData(gridData);
        streamsFilter.setBackground(topLevel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        streamsFilter.addModifyListener(new StreamsFilterListener());

        // Place an empty label
        Label dummy = new Label(streamNameComboGroup, SWT.NONE);
        dummy.setText("");

        // Create the control to hold the list of stream names
        gridData = new GridData(SWT.FILL, 0, true, true, 1, 4);
        // Spans one column and four rows and takes extra vertical space, so the list gets the
        // height left in the group.
        gridData.horizontalIndent = 9;
        
        streamsList = new List(streamNameComboGroup, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
        streamsList.setLayoutData(gridData);
        streamsList.setBackground(topLevel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        createStreamsListener();

        //------------------------------------------------------------------------------------
        // Create a button for 'Existing workspace'
	    //------------------------------------------------------------------------------------
        // Set the grid data for the previous group (in the form of a new Grid data)
        gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.verticalIndent = 5;
        existingWorkspace = new Button(topLevel, SWT.RADIO);
        existingWorkspace.setLayoutData(gridData);
        existingWorkspaceButtonListener();

        //------------------------------------------------------------------------------------
        // Create the label and combo to hold the list of all Workspace names
	    //------------------------------------------------------------------------------------
        // Set the layout data (in the form of a new grid data)
        gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.horizontalIndent = 12;
        gridData.verticalIndent = 5;

        // Identify the label
        typeLabel = new Label(topLevel, 128);
        typeLabel.setLayoutData(gridData);
        typeLabel.setText(WORKSPACE_NAME);

        workspacesCombo = new Combo(topLevel, SWT.READ_ONLY);
        gridData = new GridData(SWT.FILL, 0, true, false);
        gridData.horizontalIndent = 12;
        gridData.verticalIndent = 5;
        workspacesCombo.setLayoutData(gridData);
        workspacesCombo.setBackground(topLevel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        
        // If being created from the 'fetch' wizard, the check boxes are not to be visible
        existingWorkspace.setVisible(existingWorkspaceGroupVisible);
        // These widgets are still created in fetch mode, only hidden, so code that touches them
        // needs no null checks.
        workspacesCombo.setVisible(existingWorkspaceGroupVisible);
        typeLabel.setVisible(existingWorkspaceGroupVisible);
        
        createProjectListener();        // Perform processing if Workspace is selected from the list
	}

	/**
	 * Enable the existing workspace group
	 * @param setVal boolean
	 */
	public void setExistingWorkspaceGroup(boolean setVal)
	{
	    typeLabel.setEnabled(setVal);
	    workspacesCombo.setEnabled(setVal);
	}
	
	/**
	 * Allow setting the Existing Workspace group visible
	 * @param existingWorkspaceGroupVisible boolean
	 */
	public void setExistingWorkspaceGroupVisible(boolean existingWorkspaceGroupVisible)
    {
        this.existingWorkspaceGroupVisible = existingWorkspaceGroupVisible;
    }
	
	private void setDepotsGroup (boolean setVal)
	{
	    if (depotNameComboGroup != null)
	    {
	        // Also toggles streamsFilter, which setStreamsGroup sets as well. Whichever of the two
	        // runs last decides the filter's state.
	        depotNameComboGroup.setEnabled(setVal);
	        streamsFilter.setEnabled(setVal);
	        depotLabel.setEnabled(setVal);
	        depotsCombo.setEnabled(setVal);
	    }
	}
	
	private void setStreamsGroup (boolean setVal)
	{
	    streamNameComboGroup.setEnabled(setVal);
        streamLabel.setEnabled(setVal);
        streamsList.setEnabled(setVal);
        streamsFilter.setEnabled(setVal);
	}

	/**
	 * Listener for modify event generated when streams filter field text is modified
	 *
	 */
	private class StreamsFilterListener implements ModifyListener
    {
        /* (non-Javadoc)
         * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
         */
        public void modifyText (ModifyEvent e)
        {
            String text = streamsFilter.getText ();
            
            // Typed text becomes the basis stream name as it stands, even if it matches no listed
            // stream. Only empty text clears it and marks the page incomplete. This also runs for
            // setText calls made in code, such as from the stream list and resetValues.
            if(text.length() == 0)
            {
                CheckoutActionWizard.workspaceInfo.setBasisStreamName(null);
                setPageComplete(false);
            }
            else
            {
                CheckoutActionWizard.workspaceInfo.setBasisStreamName(streamsFilter.getText());
                setPageComplete(true);
            }
        }
    }

    /**
	 * Populate the Depot combo box with data retrieved from the MivaRex server
	 * @param session Session
	 */
    private void populateDepotCombo(Session session)
    {
        // Build the Depot combo box based on the selection
        CacheManager cacheMgr = CacheManager.getInstance();     // Invoke the cache manager
        java.util.List<DepotElement> depots = cacheMgr.getDepots(session);
        // Slot 0 is the SELECT_DEPOT placeholder, so 3 depots give a 4-item array. The depot
        // listener treats index 0 as no depot.
        String[] depotItems = new String [depots.size() + 1];
        log.debug("MivarexWizard.. populateDepotCombo..");
        
        depotItems[0] = SELECT_DEPOT;
        int i = 1;
        // Iterate through the list
        for (DepotElement depot : depots)
        {
            depotItems[i] = depot.getName();
            i++;
        }
        depotsCombo.setItems(depotItems);
        depotsCombo.select(0);
    }

	/**
	 * Populate the Streams combo box with data retrieved from the MivaRex server
	 * based on the depot name specified
	 * @param depotName Depot Name
	 */
    private void populateStreamsCombo(String depotName)
    {
        // Build the Streams combo box based on the selection
        Session session = getSessionForSelectedServer();
        log.debug("MivarexWizard.. populateStreamsCombo..");
        CacheManager cacheMgr = CacheManager.getInstance();     // Invoke the cache manager
        java.util.List<Stream> streams = cacheMgr.getStreamsByDepot (session, depotName);
        java.util.List<String> streamItems = new ArrayList<String>();
        
        // Iterate through the list of streams and populate the stream list
        for (Stream stream: streams)
        {
            // Workspaces are listed as streams too. Only entries whose type is not "workspace" are
            // offered as a basis.
            if (stream.getType().equals("workspace") == false)              //$NON-NLS-1$
            {
                streamItems.add (stream.getName());
            }
        }

        // Clearing the filter fires StreamsFilterListener, which nulls the basis stream name and
        // marks the page incomplete. This keeps a stream picked under the previous depot from
        // carrying over.
        streamsFilter.setText("");
        Object[] streamsArray = streamItems.toArray();
        
        // Sort the stream items
        Arrays.sort (streamsArray, new Comparator<Object>()
        {
            // Sorting ignores case, so "dev", "Main" and "test" keep that order whatever their
            // capitalisation.
            public int compare (Object obj1, Object obj2)
            {
                return obj1.toString().compareToIgnoreCase(obj2.toString());
            }
        });
        streamsList.removeAll();

        String element = "";                    //$NON-NLS-1$
        // Copy the sorted items to the List
        for (int i = 0; i < streamsArray.length; i++)
        {
            element = (String) streamsArray[i];
            streamsList.add (element);
        }
    }
    
    /**
	 * Populate the workspace combo box with data retrieved from the MivaRex server
	 */
    protected void populateWorkspacesCombo()
    {
        // Build the Workspace combo box from data in the cache
        CacheManager cacheMgr = CacheManager.getInstance();
        log.debug("MivarexWizard.. populateWorkspacesCombo..");
        Session session = getSessionForSelectedServer();
        java.util.List<WSShowElement> workspaces = cacheMgr.getWorkspaces(session);

        // Sort the workspace names before adding to the workspaces combo.  If the first
        // letters of both names are the same ignoring case, compare the entire names
        // case-sensitively; otherwise compare them ignoring case
        Collections.sort(workspaces, new Comparator<WSShowElement>(){

            public int compare(WSShowElement o1, WSShowElement o2) 
            {
                // Every workspace name must be non-empty, because charAt(0) throws on an empty
                // name. Example: "abc" and "Abd" share a first letter when case is ignored, so the
                // case-sensitive compare puts "Abd" first ('A' is 65, 'a' is 97). "beta" and
                // "Alpha" have different first letters, so "Alpha" comes first with case ignored.
                String str1 = String.valueOf(o1.getName().charAt(0));
                String str2 = String.valueOf(o2.getName().charAt(0));
                if (str1.equalsIgnoreCase(str2))
                {
                    return ((o1.getName().compareTo(o2.getName())));
                }
                else
                {
                    return (o1.getName().compareToIgnoreCase(o2.getName()));
                }
            }});
        // Slot 0 holds the SELECT_WORKSPACE placeholder, so n workspaces give n + 1 items and
        // combo index k maps to workspace k - 1.
        String[] wsItems = new String [workspaces.size() + 1];
        wsItems[0] = SELECT_WORKSPACE;
        int i = 1;
        for (WSShowElement ws: workspaces)
        {
            wsItems[i] = ws.getName();
            i++;
        }
        workspacesCombo.setItems(wsItems);
        workspacesCombo.select(0);
    }
    
    /**
     * Perform the processing for the 'New Project' radio button
     */
	private void existingWorkspaceButtonListener() 
	{
	    existingWorkspace.setText(NEW_PROJECT);
        log.debug("MivarexWizard.. existingWorkspaceButtonListener..");
	    Listener listen = new Listener()
	    {
		    public void handleEvent(Event event)
		    {
		        // Switching to an existing workspace puts the blank rows back in the stream list
		        // and disables the new-workspace controls. It then loads the workspace names and
		        // clears any new-project input.
		        CheckoutActionWizard.projectInfo.setCreateNewWorkspace(false);
		        setExistingWorkspaceGroup(true);

		        streamsList.setItems(streamsItems);
		        setDepotsGroup(false);
		        setStreamsGroup(false);
		        
		        populateWorkspacesCombo();
		        ((CheckoutActionWizard)getWizard()).clearNewProjectParameters();
		        setPageComplete(false);
		    }
	    };
	    existingWorkspace.addListener(SWT.Selection, listen);
	}

	/**
     * Perform the processing for the 'New workspace' radio button
     */
	private void newWorkspaceButtonListener() 
	{
		newWorkspace.setText(NEW_WORKSPACE);
		
		Listener createNewButtonListener = new Listener()
		{
		    public void handleEvent(Event event)
		    {
		        Session session = getSessionForSelectedServer();
	            prepareToCreateNewWS(session);
		    }
		};
		newWorkspace.addListener(SWT.Selection, createNewButtonListener);
	}
	
	protected void prepareToCreateNewWS(Session session) 
	{
		CheckoutActionWizard.projectInfo.setCreateNewWorkspace(true);
		setExistingWorkspaceGroup(false);
	    setDepotsGroup(true);
        populateDepotCombo(session);
        setPageComplete(false);
        // The page can be hosted by a wizard other than CheckoutActionWizard, so the cast is
        // guarded here.
        if (getWizard() instanceof CheckoutActionWizard)
        {
        	((CheckoutActionWizard)getWizard()).clearNewWorkspaceParameters();
        }
	}

    /**
     * Listener for depot
     */
	private void createDepotListener() 
	{
	    // Holds only the placeholder until populateDepotCombo runs. createControl disables the
	    // combo again afterwards.
	    String[] depotItems = new String[] { SELECT_DEPOT };
	    depotsCombo.setItems(depotItems);
	    depotsCombo.setEnabled(true);
	    depotsCombo.select(0);
	    
	    Listener depotListener = new Listener ()
	    {
	      public void handleEvent (Event event)
	      {
            // Index 0 is the placeholder. Choosing it puts the blank rows back in the stream list,
            // disables the list and filter, and clears the basis stream.
            int index = depotsCombo.getSelectionIndex ();
            if (index != 0)
            {
                String presentDepotSelection = depotsCombo.getItem(index);
                CheckoutActionWizard.workspaceInfo.setDepotName(presentDepotSelection);
                populateStreamsCombo(presentDepotSelection);
                setStreamsGroup(true);
                setPageComplete(false);
            }
            else if (index == 0)
            {
                streamsList.setItems(streamsItems);
                streamsList.setEnabled(false);
                streamsFilter.setEnabled(false);
                CheckoutActionWizard.workspaceInfo.setBasisStreamName(null);
                setPageComplete(false);
            }
	      }
	    };
        depotsCombo.addListener (SWT.Selection, depotListener);
	}
	
	private void createStreamsListener()
	{
	    // The six blank strings in streamsItems fill the list while no depot is chosen. The list
	    // and filter stay disabled until a depot is picked.
	    streamsList.setItems(streamsItems);
	    streamsList.setEnabled(false);
	    streamsFilter.setEnabled(false);
	    Listener streamListener = new Listener ()
	    {
	      public void handleEvent (Event event)
	      {
            int index = streamsList.getSelectionIndex ();
            // -1 means nothing is selected.
            if (index >= 0)
            {
                String presentStreamSelection = streamsList.getItem (index);
                // Setting the filter text fires StreamsFilterListener, which already stores the
                // same name and completes the page. The next two lines repeat that.
                streamsFilter.setText(presentStreamSelection);
                CheckoutActionWizard.workspaceInfo.setBasisStreamName(presentStreamSelection);
                setPageComplete(true);
            }
	      }
	    };
        streamsList.addListener (SWT.Selection, streamListener);
	}
	
	protected void createProjectListener ()
	{		
	    // Stays disabled until the Existing Workspace radio is chosen.
	    String[] workspaceItems = new String[] { SELECT_WORKSPACE };
	    workspacesCombo.setItems(workspaceItems);
	    workspacesCombo.setEnabled(false);
	    workspacesCombo.select(0);

	    Listener projectsListener = new Listener ()
	    {
	      public void handleEvent (Event event)
	      {
            // workspaceInfo and projectInfo are static on CheckoutActionWizard, so every page
            // reads and writes the same objects.
            WorkspaceData wsData = CheckoutActionWizard.workspaceInfo;
            int index = workspacesCombo.getSelectionIndex ();
            
            if (index != 0)
            {
                // Get the selected workspace and its corresponding directory
                String selectedWorkspace = workspacesCombo.getItem(index);
                Session session = getSessionForSelectedServer();
                StreamProcess process = new StreamProcess();
                String workspaceDir = process.getWorkspaceDir(session, selectedWorkspace);

                // If the directory is not available, reset the selection.
                if(workspaceDir.equals(""))         //$NON-NLS-1$
                {
                    // An empty directory from getWorkspaceDir snaps the combo back to the
                    // placeholder. The name, path and page state from an earlier pick are left as
                    // they were.
                    workspacesCombo.select(0);
                    return;
                }
                wsData.setName(selectedWorkspace);
                wsData.setStoragePath(workspaceDir);
                setPageComplete(true);
            }
            else if (index == 0)
            {
                wsData.setName(null);
                wsData.setStoragePath(null);
                setPageComplete(false);
            }
	      }
	    };
	    workspacesCombo.addMouseTrackListener(new MouseTrackListener()
	    {
	        public void mouseEnter(MouseEvent e)
            {
                setPathToolTip();
            }

            public void mouseExit(MouseEvent e)
            {
                workspacesCombo.setToolTipText("");             //$NON-NLS-1$
            }

            public void mouseHover(MouseEvent e)
            {
                setPathToolTip();
            }
	    });
	    workspacesCombo.addListener (SWT.Selection, projectsListener);	    
	}

    private void setPathToolTip()
    {
        // Shows the selected item's text as the tooltip.
        String presentSelection = workspacesCombo.getItem(workspacesCombo.getSelectionIndex());
        workspacesCombo.setToolTipText(presentSelection);
    }
    
    /**
     * Checks whether the next page can be flipped or not
     * @return boolean
     */
	public boolean canFlipToNextPage()
	{
	    ProjectRequiredParameters projInfo = CheckoutActionWizard.projectInfo;
		WorkspaceData wsData = CheckoutActionWizard.workspaceInfo;
		
		// Existing-workspace mode needs only a workspace name. New-workspace mode needs both a
		// depot and a basis stream. Null and empty strings both count as missing. The page must
		// also be complete: a server switch clears it while the shared data keeps the old names.
		if (projInfo.isCreateNewWorkspace() == false)
		{
			if (wsData.getName() == null || wsData.getName().equals("")) //$NON-NLS-1$
			{
				return false;
			}
		}
		else
		{
			String depotName = wsData.getDepotName();
			String streamName = wsData.getBasisStreamName();
			if (depotName == null || depotName.equals("") //$NON-NLS-1$
					|| streamName == null || streamName.equals("")) //$NON-NLS-1$
			{
				return false;
			}
		}
		
		return isPageComplete();
	}
	
	/**
     * Returns the next page of the wizard
     * @return IWizardPage
     */
    public IWizardPage getNextPage()
	{
        IWizardPage originalNextWizard = super.getNextPage();
        // Get the parameters from the first page
        ProjectRequiredParameters projInfo = CheckoutActionWizard.projectInfo;
        
        // If using an existing workspace, go directly to the new project parameters page
        if (projInfo.isCreateNewWorkspace() == false)
        {
            // With an existing workspace this bypasses the page super.getNextPage() would return
            // and jumps to the new-project parameters page. That page is reset first so earlier
            // input does not carry over. The cast relies on the page being registered under
            // PAGE_NAME.
            NewProjectParametersPage page = (NewProjectParametersPage)getWizard().getPage(NewProjectParametersPage.PAGE_NAME);
            page.resetPageParameters();
            return page;
        }  
        
        return originalNextWizard;
	}
	
	public IWizardPage getPreviousPage()
	{
		// This is the first page, so Back has no target.
		return null;
	}
	
	protected Combo getDepotsCombo() 
	{
		return depotsCombo;
	}

	/**
     * Populates the Mivarex Servers combo
     *
     */
    protected void populateMivarexServers()
    {
        
        // If several servers are marked default, the last one wins. With none marked, the first
        // entry is selected.
        int defaultSelection = 0;
        log.debug ("MivarexWizard.. populateMivarexServers..");
        java.util.List<ServersData.Server> servers = SecurityUtils.getServers();

        for (int i = 0; i < servers.size(); i++)
        {
            serversCombo.add(servers.get(i).getServerInfo());
            
            // If there is a server which is set to default, take note of that.
            if (servers.get(i).isDefault() == true)
            {
                defaultSelection = i;
            }
        }
        serversCombo.select(defaultSelection);
        
        SelectionListener serverListener = new SelectionListener()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetDefaultSelected(SelectionEvent event)
            {
                // Do nothing
            }

            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent event)
            {
                int index = serversCombo.getSelectionIndex();
                
                if(index >= 0)
                {
                    // Cleared before the session lookup, so a failed login does not leave lists
                    // filled from the previous server.
                    resetValues();
                    
                    Session session = getSessionForSelectedServer();
                    
                    // If the session is not available for the server, return from here.
                    // The workspace data shall remain unchanged.
                    if(session == null)
                    {
                         setDepotsGroup(false);
                         setStreamsGroup(false);
                         setExistingWorkspaceGroup(false);
                         return;
                    }                    
                    // In fetch mode there is no New Workspace radio, so the depot list is reloaded
                    // directly for the new server.
                    if (existingWorkspaceGroupVisible == false)             // If being created from the
                    {                                                       // 'fetch' wizard,
                        populateDepotCombo(session);
                        setDepotsGroup(true);
                    }

                    // If the 'newWorkspace' is not null and 'newWorkspace' button is selected,
                    if(newWorkspace != null && newWorkspace.getSelection())
                    {
                        prepareToCreateNewWS(session);
                    }
                    // if the 'existingWorkspace' is not null and 'existingWorkspace' button is selected
                    // OR the 'workspacesCombo' is not null
                    else if((existingWorkspace != null && existingWorkspace.getSelection())
                            || (workspacesCombo != null))
                    {
                        // workspacesCombo is assigned in initializeAll, so this branch runs
                        // whenever New Workspace is absent or not selected.
                        populateWorkspacesCombo();
                    }
                }
            }
        
        };
        
        serversCombo.addSelectionListener(serverListener);
    }
    
    /**
     * Returns the session for the selected server. If no session is available or the
     * user is 'not logged in', the user is prompted to login
     * 
     * @return the session, if found, for the the selected server 
     */
    public Session getSessionForSelectedServer()
    {
        // Returns null when the combo has no selection, for example when no servers are configured
        // and select(0) found nothing to select.
        log.debug ("MivarexWizard.. getSessionForSelectedServer..");
        int index = serversCombo.getSelectionIndex();
        
        if(index >= 0)
        {
            String serverInfo = serversCombo.getItem(index);
            
            Session session = LoginSessionManager.getInstance().getSession(serverInfo);
            
            WorkspaceFullInfo wsInfo = null;
    
            if(session != null)
            {
                wsInfo = WorkspaceInformationOperations.getWorkspaceInformation(session, null, true);
            }
    
            // If session is not available for this server or the user is 'not logged in',
            // ask the user to login using the server, valid user name and password.
            if(session == null || wsInfo == null || ("(not logged in)".equals(wsInfo.getUserName())))
            {
                // A missing session, a failed information lookup, or the user name "(not logged
                // in)" all bring up the login prompt. So this call can wait on user input and can
                // still return null.
                session = loginToGetSessionForServer(serverInfo);
            }
            return session;
        }

        return null;
    }
    
    /**
     * Login to Mivarex repository and get the login details.
     * @param serverInfo The server name
     * @return The session for the logged in server
     */
    private Session loginToGetSessionForServer(String serverInfo)
    {
        // Session has to be final
        final Session[] session = new Session[1];
        log.debug ("MivarexWizard.. loginToGetSessionForServer..");
        LoginAction loginAction = new LoginAction();
        // The callback stores the default server's session, not returnedSession. session[0] is
        // read as soon as doLogin returns, so only a session stored by then is used. A cancelled
        // login leaves it null, and the method then returns null.
        loginAction.doLogin(new NullProgressMonitor(), true, new LoginAction.LoginCallback() 
        {
            public void cancelRequest() 
            {
                // A cancelled login still refreshes projects.
                ElementOperations.refreshProjectsAfterLogin (1, new NullProgressMonitor());
            }
            public void loginSuccessful(Session returnedSession) 
            {
                
                session[0] = LoginSessionManager.getInstance().getDefaultServer().getSession();
                
            }
        });
        // Select the logged in default server in the servers combo
        if (session[0] != null)
        {
            // After a login the combo selection moves to the default server, which may not be the
            // server the user picked. If that server is not in the combo, the selection stays as
            // it was and session[0] is returned.
            String defaultServer = LoginSessionManager.getInstance().getDefaultServer().getServerInfo();
            for(int i = 0; i < serversCombo.getItemCount(); i++)
            {
                String item = serversCombo.getItem (i);
                if(item.equals(defaultServer))
                {
                    serversCombo.select(i);                    
                    return (LoginSessionManager.getInstance().getDefaultServer().getSession());
                }
            }
        }
        return session[0];
    }

    private void resetValues()
    {
        // A combo holding only its placeholder is left alone. A longer one is emptied completely,
        // placeholder included, until it is filled again.
        if (depotsCombo != null && depotsCombo.getItemCount() > 1)
        {
            depotsCombo.removeAll();
        }
        if (workspacesCombo != null && workspacesCombo.getItemCount() > 1)
        {
            workspacesCombo.removeAll();
        }
        if (streamsList != null)
        {
            streamsList.removeAll();
        }
        if (streamsFilter != null)
        {
            // Fires StreamsFilterListener, which clears the basis stream name and the
            // page-complete state.
            streamsFilter.setText("");
        }
    }
}
