/*
 * Builds the wizard page where the user names a new workspace, chooses its folder, and picks
 * locking, contents and end-of-line options. Each choice is written into the shared
 * SelectedInformationForCreating singleton as it changes, and listeners keep a bold, shortened
 * preview of the target folder up to date. getWorkspaceFinalLocation joins path and name; when the
 * result equals the Eclipse workspace location, it saves the current message, flip state and
 * finish flag, shows an explanatory error, and restores them later. When Next is pressed,
 * getNextPage copies the text fields into the singleton and validates them. It then routes to the
 * multiple-selection page, the single-selection page, or the project type selection page when the
 * single project would sit directly inside the Eclipse workspace. createControl must run before
 * the other methods, since they read its widgets.
 */
package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.common.CacheManager;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.MivaRexConfigurationWizard;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizard;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.IStubElement;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.dialogs.DialogUIHelper;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that collects the data needed to create a new workspace.
 */
public class CheckoutCreateWorkspacePage extends WizardPage {

    /**
     * The logger key is Class.toString(), so it carries the "class " prefix in front of the
     * qualified name.
     */
    private static Logger			log						                                        					= EclipsePlugin.getLogManager().getLogger(CheckoutCreateWorkspacePage.class.toString());

    /**
     * All options collected on this page are stored in this singleton rather than in fields of the
     * page, so the values survive after the widgets are gone.
     */
    private final SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();

    /**
     * Kind codes handed to OptionSelectListener; each one selects which createHelper setter a
     * radio button drives.
     */
    private final static int			LOCKING_SELECTION			= 1;
    private final static int			INIT_SELECTION				= 2;
    private final static int			EOL_SELECTION				= 3;

    private Text						workspaceNameText		    						= null;
    private Text						workspacePathText		    						= null;
    private Button						appendWSNameToLocation;
    /**
     * Shows the shortened target folder computed by calculatePreviewLocation; createControl gives
     * it a bold copy of its own font.
     */
    private Label						resultOfApend				    					= null;
    
    private Button               		sameAsBasis    	        							= null;
    private Button               		pickAndChoose 											= null;
    
    /**
     * Must be set before createControl to change the layout: when false, the contents radios are
     * not created, canFlipToNextPage returns false, and validateIfShareWizardCanFinish may pass
     * the finish state to a MivaRexConfigurationWizard.
     */
    private boolean                     showPickAndChoose   =   true;
    private Button				browseWorkspacePath;
    /**
     * These four values hold the message, its type, the flip state and the finish flag in force
     * before the Eclipse-workspace error was shown; getWorkspaceFinalLocation restores them only
     * when all four are non-null.
     */
    private String messageBeforeError = null;
    private Integer messageTypeBeforeError = null;
    private Boolean pageCompleteBeforeError = null;
    private Boolean canFinishBeforeError = null;

    public CheckoutCreateWorkspacePage(String pageName){
            super(pageName);
            setTitle(Messages.CREATE_NEW_WORKSPACE);
            setDescription(Messages.CREATE_NEW_WORKSPACE_MSG);
    }

    /**
     * Builds a one-column container holding a three-column group: a name row, a path row with a
     * Browse button, then full-width rows for the append check box, the preview and the option
     * radios.
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.makeColumnsEqualWidth = true;
        container.setLayout(gridLayout);

        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;//This prevents the Labels to not squeeze if the text is too large.

        GridLayout wsNameGrpGridLayout = new GridLayout();
        wsNameGrpGridLayout.numColumns = 3;
        wsNameGrpGridLayout.makeColumnsEqualWidth = false;
        Group wsNameGrp = new Group(container, SWT.SHADOW_ETCHED_IN);

        wsNameGrp.setLayout(wsNameGrpGridLayout);
        wsNameGrp.setText(Messages.WORKSPACE_INFORMATION);
        wsNameGrp.setLayoutData(gridData);

        // The name text spans two columns so its row fills the three-column group without a Browse
        // button.
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;

        // Configure Workspace group
        DialogUIHelper.createLabelControl(wsNameGrp, null,Messages.WORKSPACE_NAME +":");
        workspaceNameText = new Text(wsNameGrp , SWT.BORDER | SWT.SINGLE);
        workspaceNameText.setLayoutData(gridData);
        // The two-argument constructor marks this listener as the name field, so emptying the text
        // clears the stored workspace name rather than the location.
        workspaceNameText.addModifyListener(new WorkspaceModifyListener(workspaceNameText, true));

        DialogUIHelper.createLabelControl(wsNameGrp, null, Messages.WORKSPACE_PATH	+ ":");
        // The path text takes one column; the Browse button fills the third.
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        workspacePathText = new Text(wsNameGrp, SWT.BORDER | SWT.SINGLE);
        workspacePathText.setLayoutData(gridData);
        workspacePathText.addModifyListener(new WorkspaceModifyListener(workspacePathText));

        browseWorkspacePath = DialogUIHelper.createButtonControl(wsNameGrp, SWT.PUSH, null,
                        Messages.BROWSE);
        browseWorkspacePath.addSelectionListener(new BrowseButtonAction());

        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;

        GridLayout appendWSNameLayout = new GridLayout();
        appendWSNameLayout.numColumns = 1;
        appendWSNameLayout.makeColumnsEqualWidth = false;
        Composite appendWSNameComposite = new Composite(wsNameGrp, SWT.NONE);
        appendWSNameComposite.setLayout(appendWSNameLayout);
        appendWSNameComposite.setLayoutData(gridData);

        gridData = new GridData(GridData.FILL_HORIZONTAL);
        appendWSNameToLocation = new Button(appendWSNameComposite,SWT.CHECK);
        appendWSNameToLocation.setLayoutData(gridData);
        appendWSNameToLocation.setText(Messages.APPEND_WORKSPACE_NAME_TO_ITS_LOCATION);
        // Checked by default; createHelper's flag changes only when the user toggles it or
        // getWorkspaceFinalLocation runs, which reads this check box directly.
        appendWSNameToLocation.setSelection(true);
        appendWSNameToLocation.addSelectionListener(new SelectionListener(){
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                public void widgetSelected(SelectionEvent e) {
                        if(appendWSNameToLocation.getSelection()){
                                createHelper.setAppendWsNameToLocarion(true);
                        }else{
                                createHelper.setAppendWsNameToLocarion(false);
                        }
                        // getWorkspaceFinalLocation is called again inside
                        // calculatePreviewLocation, so the value passed here only supplies the
                        // root segment for the shortened text.
                        resultOfApend.setText(calculatePreviewLocation(CheckoutCreateWorkspacePage.this.getWorkspaceFinalLocation()));
                }
        });

        DialogUIHelper.createLabelControl(appendWSNameComposite, null, Messages.WORKSPACE_WILL_BE_CREATED_AT);

        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;

        // Starts as a single space; the text is replaced by the modify listeners and the check box
        // listener.
        resultOfApend = DialogUIHelper.createLabelControl(appendWSNameComposite, gridData, " ");
        log.info("resultOfApend.setText is :" + resultOfApend.getText());

        // bold
        FontData[] data = resultOfApend.getFont().getFontData();
        String fontName = null;
        int fontHeight = 0;
        int fontStyle = 0;
        // Derives a bold variant of the label's current font; with no font data it falls back to
        // an 8-point bold Tahoma.
        if (data != null && data.length>0) {
            fontName = data[0].getName();
            fontHeight = data[0].getHeight();
            fontStyle = data[0].getStyle() | SWT.BOLD;
        }else{
            fontName = "Tahoma";
            fontHeight = 8;
            fontStyle = SWT.BOLD;
        }

        FontData labelFontData = new FontData(fontName, fontHeight, fontStyle);
        // The Font is created here and owned by this page; SWT fonts hold native resources that
        // garbage collection does not release, so the dispose listener frees it together with the
        // label.
        final Font font = new Font(parent.getDisplay(), labelFontData);
        resultOfApend.setFont(font);
        resultOfApend.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                        font.dispose();
                }
        });

        // Locking options
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;

        GridData btnGridData = new GridData(GridData.FILL_HORIZONTAL);
        btnGridData.horizontalAlignment = GridData.FILL;
        btnGridData.grabExcessHorizontalSpace = true;
        btnGridData.grabExcessVerticalSpace = true;
        // Radio buttons are indented 10 pixels under their heading label.
        btnGridData.horizontalIndent = 10;

        GridLayout staticOptionsLayout = new GridLayout();
        staticOptionsLayout.numColumns = 1;
        staticOptionsLayout.makeColumnsEqualWidth = true;
        Composite lockOptionsComposite = new Composite(wsNameGrp, SWT.NONE);
        lockOptionsComposite.setLayout(staticOptionsLayout);
        lockOptionsComposite.setLayoutData(gridData);

        DialogUIHelper.createLabelControl(lockOptionsComposite, gridData, Messages.LOCKING_OPTION);

        Button btnLock = DialogUIHelper.createButtonControl(lockOptionsComposite, SWT.RADIO,
                        btnGridData, Messages.NONE);
        // Each locking radio writes its own value when it becomes selected and "-kd" when it loses
        // selection; the "none" radio starts selected, matching the default stored at the end of
        // this method.
        btnLock.addSelectionListener(new OptionSelectListener(btnLock, LOCKING_SELECTION,"-kd",
                        "-kd"));
        btnLock.setSelection(true);

        btnLock = DialogUIHelper.createButtonControl(lockOptionsComposite, SWT.RADIO, btnGridData,
                        Messages.EXCLUSIVE_LOCKING);
        btnLock.addSelectionListener(new OptionSelectListener(btnLock, LOCKING_SELECTION,"-ke",
                        "-kd"));

        btnLock = DialogUIHelper.createButtonControl(lockOptionsComposite, SWT.RADIO, btnGridData,
                        Messages.ANCHOR_REQUIRED);
        btnLock.addSelectionListener(new OptionSelectListener(btnLock, LOCKING_SELECTION,"-ka",
                        "-kd"));
        
        // Workspace contents options are shown only when pick and choose is enabled
        if (showPickAndChoose)
        {
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = 2;

            Composite streamCompositeReparent = new Composite(wsNameGrp, SWT.NONE);
            streamCompositeReparent.setLayout(staticOptionsLayout);
            streamCompositeReparent.setLayoutData(gridData);

            DialogUIHelper.createLabelControl(streamCompositeReparent, gridData, Messages.WORKSPACE_CONTENTS_LABEL);

            // Neither contents radio starts selected; getNextPage reads pickAndChoose directly, so
            // leaving both clear is stored as "same as basis".
            setSameAsBasis(DialogUIHelper.createButtonControl(streamCompositeReparent, SWT.RADIO, btnGridData, Messages.CHECKOUT_FROM_BASIS_STREAM));
            // A null value means both selecting and deselecting this radio store "same as basis";
            // for the pick-and-choose radio, selection gives "-i" (non-null) and so stores false,
            // while deselection gives null and stores true.
            getSameAsBasis().addSelectionListener(new OptionSelectListener(getSameAsBasis(), INIT_SELECTION,null,null));

            setPickAndChoose(DialogUIHelper.createButtonControl(streamCompositeReparent, SWT.RADIO, btnGridData, Messages.CHECKOUT_ONLY_SELECTED_ELEMENTS));
            getPickAndChoose().addSelectionListener(new OptionSelectListener(getPickAndChoose(), INIT_SELECTION,"-i",null));
        }
        
        // EOL options
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        Composite EOLCompositeReparent = new Composite(wsNameGrp, SWT.NONE);
        EOLCompositeReparent.setLayout(staticOptionsLayout);
        EOLCompositeReparent.setLayoutData(gridData);

        DialogUIHelper.createLabelControl(EOLCompositeReparent, gridData, Messages.EOL);

        Button btn = DialogUIHelper.createButtonControl(EOLCompositeReparent, SWT.RADIO, btnGridData, Messages.PLATFORM_EOL);
        // EOL radios store "d", "w" or "u" when selected and "d" when deselected; the platform
        // option starts selected.
        btn.addSelectionListener(new OptionSelectListener(btn, EOL_SELECTION, "d", "d"));
        btn.setSelection(true);

        btn = DialogUIHelper.createButtonControl(EOLCompositeReparent, SWT.RADIO, btnGridData, Messages.USER_WINDOWS_EOL);
        btn.addSelectionListener(new OptionSelectListener(btn, EOL_SELECTION, "w", "d"));
        
        btn = DialogUIHelper.createButtonControl(EOLCompositeReparent, SWT.RADIO, btnGridData, Messages.UNIX_EOL);
        btn.addSelectionListener(new OptionSelectListener(btn, EOL_SELECTION, "u", "d"));
        
        // Seeds the stored options with the values of the preselected radios, so they are correct
        // even if no radio is ever clicked.
        createHelper.setEolOption("d");
        createHelper.setLockingOption("-kd"); 

        container.pack();
        setControl(container);
        // The page starts complete with empty fields; real validation runs in getNextPage.
        setPageComplete(true);
    }
    
    /**
     * The next page is reachable only when pick and choose is shown and the
     * workspace location is not the Eclipse workspace location.
     */
    public boolean canFlipToNextPage(){
        // Also false while the page shows the Eclipse-workspace message that
        // getWorkspaceFinalLocation sets; the check compares the message text with the formatted
        // constant using equals.
        if(!showPickAndChoose)
            return false;
        if(FULL_TITLE_EXPLAINING_WHEN_AR_WS_IS_IN_ECLPS_WS.equals(getMessage()))
            return false;
        return true;
    }
    
    /**
     * Returns the file system root the location begins with, compared case-insensitively; for
     * example, on Windows "c:\ws" returns "C:\". A path starting with a backslash or two slashes
     * yields "", and anything else yields null, which callers treat as an invalid location. Null
     * input gives null.
     */
    private String getFirstSegment(String workspaceLocation) {
        if(workspaceLocation == null)
            return null;
        File roots[] = File.listRoots();
        for(File f : roots) {
            if(workspaceLocation.toLowerCase().startsWith(f.getAbsolutePath().toLowerCase()))
                return f.getAbsolutePath();
        }
        if(workspaceLocation.startsWith("\\") || workspaceLocation.startsWith("//")) {
            //'\\' or '//' are a common prefix for network paths (express a UNC style path, without drive information)
            return "";
        }
        return null;
    }
    
    /**
     * @return false if error
     */
    private boolean verifyWorkspaceData() {
        // Checks run in a fixed order; each failure reports an error and returns false, and
        // getNextPage then returns null so the wizard stays on this page.
        String workspaceLocation = createHelper.getWorkspaceLocation();
        if (workspaceLocation == null) {
            MessageHandler.showErrorMessage(Messages.CREATE_NEW_WORKSPACE_MSG);
            return false;
        }
        // isWorkspacePathValid may rewrite the path text to its absolute form, which fires the
        // modify listener and stores a new location; the location is therefore read again on the
        // next line.
        if (!isWorkspacePathValid())
            return false;
        workspaceLocation = createHelper.getWorkspaceLocation();
        if (createHelper.getWorkspaceName() == null) {
            MessageHandler.showErrorMessage(Messages.CREATE_NEW_WORKSPACE_MSG);
            return false;
        }
        // assure that the location starts with a valid root
        String root = getFirstSegment(workspaceLocation);
        if (root == null) {
            MessageHandler.showErrorMessage(Messages.WORKSPACE_LOCATION_IS_NOT_VALID);
            // Clearing the text fires the modify listener, which nulls the stored location and may
            // mark the page incomplete.
            workspacePathText.setText("");
            return false;
        }
        // The duplicate check uses the server chosen on the main page and its cached workspace
        // list.
        Session session = getSessionFromSelectedServer();
        if (isWorkspaceExists(session)) { // duplicate workspace
            String errorMessage = EclipsePlugin.getString(
                            Messages.WORKSPACE_WITH_ALREADY_EXISTS, new String[] { workspaceNameText.getText() });
            // Unlike the other failures, this one becomes the page message with ERROR type;
            // getNextPage then refuses Next until an edit of either field resets the message
            // through the modify listener.
            this.setMessage(errorMessage, IMessageProvider.ERROR);
            return false;
        }
        return true;
    }
    
    /**
     * Get {@link Session} for the server selected in the servers combo of
     * {@link com.mivarex.ide.eclipse.checkout.pages.CheckoutMainPage}
     * @return session - to perform all operation according to selected server
     */
    private Session getSessionFromSelectedServer() {
        // The page must be hosted by MivaRexCheckoutWizard; any other wizard makes this cast throw
        // ClassCastException.
        Combo comboServers = ((MivaRexCheckoutWizard) getWizard()).
           getCheckoutMainPage().getServersCombo();
        Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(comboServers);
        return session;
    }
    
    @Override
    public IWizardPage getNextPage() {
        // Empty fields are stored as null, so verifyWorkspaceData can detect missing values.
        String userEnteredWSPath = workspacePathText.getText();
        String userEnteredWSName = workspaceNameText.getText();
        if (!StringUtils.isEmpty(userEnteredWSName)) {
            createHelper.setWorkspaceName(userEnteredWSName);
        } else {
            createHelper.setWorkspaceName(null);
        }
        if(!StringUtils.isEmpty(userEnteredWSPath)){
            createHelper.setWorkspaceLocation(userEnteredWSPath);
        } else {
            createHelper.setWorkspaceLocation(null);
        }
        // An error message still on the page, such as the duplicate-workspace or Eclipse-workspace
        // message, blocks navigation before any validation runs.
        if (getMessageType() == IMessageProvider.ERROR)
            return null;
        if (!verifyWorkspaceData()) {
            return null;
        }
        
        // The number of elements chosen earlier decides the route; the single-selection branch
        // reads element 0, so at least one selected element is required there.
        boolean isMultipleSelection = createHelper.getSelectedElements().size() > 1;
        // update the contents option from the radio selection
        createHelper.setWSContentOptionTheSameAsBasis(!getPickAndChoose().getSelection());
        if(isMultipleSelection) {
            CheckoutAsMultipleSelectionPage nextPage =
                    (CheckoutAsMultipleSelectionPage)getWizard().getPage("checkout_as_multi_selection_page");
            // The multiple-selection page receives the final workspace location as its project
            // location.
            nextPage.getProjectLocationText().setText(getWorkspaceFinalLocation());
            return nextPage;
        } else {
            CheckoutAsSingleSelectionPage nextPage =
                    (CheckoutAsSingleSelectionPage)getWizard().getPage("checkout_as_single_selection_page");
            String projectLocation = getWorkspaceFinalLocation();
            IStubElement element = createHelper.getSelectedElements().get(0);
            IStubElement rootElement = CheckoutMainPage.getRootParent(element);
            String depotName = null;
            String projectFileLocation = null;
            // A nested element gets a project location made of the workspace location joined with
            // the element's location in the stream. The .project path becomes that stream location
            // plus File.separator, and the depot name comes from the element's parent.
            if(!rootElement.equals(element)) {
                DirstructElement mivarexElement = (DirstructElement)element.getMivarexObject();
                projectLocation = MivaRexCheckoutWizardHelper.calculateFullPath(
                        projectLocation,
                        mivarexElement.getLocation());
                projectFileLocation = mivarexElement.getLocation() + File.separator;
                depotName = element.getParent().getName();
            } else {
                // For a root element, .project is read from the top of the stream, and the depot
                // name is the element's own name.
                projectFileLocation = "";
                depotName = element.getName();
            }
            // try to read the .project file from the stream
            IProjectDescription pd = null;
            // The .project file is fetched from the stream so the next page can start from its
            // description; pd stays null when either name is missing.
            if(depotName != null && projectFileLocation != null) {
                Session session = getSessionFromSelectedServer();
                projectFileLocation = projectFileLocation + ".project";
                pd = MivaRexCheckoutWizardHelper.tryToGetProjectFileFromStream(
                        session, projectFileLocation, depotName);
            }
            nextPage.setProjectDescription(pd);
            createHelper.setProjectLocation(projectLocation);
            nextPage.getProjectLocationText().setText(projectLocation);
            // With no project name chosen yet, the next page's name field and temporary name are
            // cleared.
            if(createHelper.getProjectName() == null) {
                nextPage.setTemporaryProjectName(null);
                nextPage.getProjectNameText().setText("");
            }
            
          boolean isProjectLocationInEclipseWS = false;
          IPath newPath =  new Path(projectLocation);
          // Trims the project path to one segment deeper than the Eclipse location. Example:
          // Eclipse at /home/u/eclipse (3 segments) and project at /home/u/eclipse/proj/sub (5
          // segments); 5 - 3 - 1 = 1 segment is removed, giving /home/u/eclipse/proj.
          if( Platform.getLocation().segmentCount() < newPath.segmentCount()){
              int countRemoveSegments = 0;
              countRemoveSegments = newPath.segmentCount() -  Platform.getLocation().segmentCount();
              newPath = newPath.removeLastSegments(countRemoveSegments -1 ); //it takes not only full eclipse paet in AR path, but also next element, 
              //we need to eliminate it        
          }
           // The flag is set when the trimmed path lies under the Eclipse location and its parent
           // equals that location, so the example above counts as inside the Eclipse workspace.
           if( ResourceUtilities.isPrefixOfWithIgnoredCase(Platform.getLocation(), newPath) &&
                   ResourceUtilities.equalsIgnoreCase(Platform.getLocation(), newPath.removeLastSegments(1))){
                  isProjectLocationInEclipseWS = true;
           }
          // projects can not be in Eclipse workspace
          if (isProjectLocationInEclipseWS){ 
              // The project lies inside the Eclipse workspace: the project type selection
              // page is used and the wizard cannot be finished from the previous pages.
              nextPage.setConfiguredWithNewWizard( true );
              nextPage.setPageComplete( true );
              
              // Finishing is disabled so the user has to pass through the project type selection
              // page.
              createHelper.setCanFinish(false);

              // Forces the new-project-wizard option and locks both options and the name field,
              // because the name is taken from the folder's last segment.
              nextPage.getNewProjectWizardOption().setSelection(true);
              nextPage.getUseExistingProjectTypeOption().setSelection(false);            
              nextPage.getNewProjectWizardOption().setEnabled(false);
              nextPage.getUseExistingProjectTypeOption().setEnabled(false);
              nextPage.getProjectNameText().setEnabled(false);
              IPath path = new Path(projectLocation);
              createHelper.setProjectName(path.lastSegment());
              nextPage.getProjectNameText().setText(path.lastSegment());
              // The next page shows the explanatory message about projects inside the Eclipse
              // workspace.
              nextPage.setMessage(FULL_TITLE_EXPLAINING_WHEN_AR_WS_IS_IN_ECLPS_WS);
      
              // A blank name derived from the folder stops navigation with an error.
              if (nextPage.getProjectNameText().getText().trim().equals("")){
                  MessageHandler.showErrorMessage(Messages.SPECIFY_PPROJECT_NAME); 
                  return null; 
              }    
              // The name must not match an existing Eclipse project, and the loop below rejects a
              // location that any existing project already uses.
              IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(nextPage.getProjectNameText().getText().trim());
              if( project.exists() ){
                  String errorMessage = EclipsePlugin.getString(Messages.PROJECT_NAME_ALREADY_EXIST, new String[] { nextPage.getProjectNameText().getText() });
                  MessageHandler.showErrorMessage(errorMessage);         
                  return null;                        
              }
              for(IProject p :ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                  if (ResourceUtilities.equalsIgnoreCase(p.getLocation(), new Path(nextPage.getProjectLocationText().getText().trim()))){            
                      MessageHandler.showErrorMessage(Messages.PROJECTS_LOCATION_ALREADY_USED);                    
                      return null;
                  }
              }
              // The page message type is checked again before leaving.
              if(getMessageType() == IMessageProvider.ERROR )
                  return null;
              
              createHelper.setProjectName(nextPage.getProjectNameText().getText());   
          // Goes straight to the project type selection page, bypassing the single-selection page.
          return getWizard().getPage("checkout_project_type_selection_page");
              
          } else {
              // Otherwise the single-selection page refreshes its widgets from the values set
              // above and is shown.
              nextPage.update();
              return nextPage;
          }
        }
    }
    
    public Text getWorkspaceNameText(){
      return workspaceNameText;
    }
    
    /**
     * Replacing the Text does not move the modify listener attached in createControl, which keeps
     * reading the original widget.
     */
    public void setWorkspaceNameText(Text newVal){
      workspaceNameText = newVal;
    }
    
    public Text getWorkspacePathText(){
      return workspacePathText;
    }
    
    public void setWorkspacePathText(Text newVal){
      workspacePathText = newVal;
    }
          
    /**
     * Maps a radio's selection state to a createHelper option: value when selected, defaultValue
     * when deselected, with kind choosing the setter. SWT radio buttons send selection events both
     * when they gain and when they lose selection, so both cases arrive here.
     */
    private class OptionSelectListener implements SelectionListener {
        private Button button;
        private String value;
        private String defaultValue;
        private int kind;

        public OptionSelectListener(Button button, int kind, String value,String defaultValue) {
            this.button = button;
            this.value = value;
            this.defaultValue = defaultValue;
            this.kind = kind;
        }

        public void widgetDefaultSelected(SelectionEvent e) {           
        }

        public void widgetSelected(SelectionEvent e) {
                String newValue = null;
                if (button.getSelection())
                        newValue = value;
                else
                        newValue = defaultValue;
                switch (this.kind) {
                case LOCKING_SELECTION:
                    createHelper.setLockingOption(newValue);
                    break;
                case INIT_SELECTION:
                    // For the contents option only null versus non-null matters: null stores "same
                    // as basis".
                    if (newValue == null){
                        createHelper.setWSContentOptionTheSameAsBasis(true);
                    }
                    else{
                        createHelper.setWSContentOptionTheSameAsBasis(false);
                    }
                    break;
                    
                case EOL_SELECTION:
                    //This ensures that EOL parameter will be sent to server
                    createHelper.setEolOption(newValue);
                default:
                    break;
                }
        }
    }

    /**
     * Shared by the name and path fields; the flag chooses which createHelper value an edit
     * updates.
     */
    private class WorkspaceModifyListener implements ModifyListener {
    
        private Text textField = null;
        private boolean isWorkspaceNameField = false;
        public WorkspaceModifyListener(Text textField){
            this.textField = textField;
        }
        public WorkspaceModifyListener(Text textField, boolean isWorkspaceNameField){
            this(textField);
            this.isWorkspaceNameField = isWorkspaceNameField;
        }
    
        public void modifyText(ModifyEvent e) {
                 // Every edit resets the message to the plain description, clearing any earlier
                 // error, including the duplicate-workspace error.
                 CheckoutCreateWorkspacePage.this.setMessage(Messages.CREATE_NEW_WORKSPACE_MSG);
                String value = textField.getText();
                // Whitespace-only text counts as empty and is stored as null.
                if ((value.trim()).equals("")) {
                    if( isWorkspaceNameField )
                        createHelper.setWorkspaceName(null);
                    else
                    createHelper.setWorkspaceLocation(null);

                    // In a configuration wizard without pick and choose,
                    // validateIfShareWizardCanFinish(false) has already disabled finishing and
                    // page completion; otherwise the preview is cleared and the page is marked
                    // incomplete here.
                    if (!validateIfShareWizardCanFinish(false))
                    {
                        resultOfApend.setText("");
                        setPageComplete(false);
                    }

                    return;
                }
                if (isWorkspaceNameField) {
                    // A non-empty name re-enables finishing in the configuration-wizard case; path
                    // edits do not. The value is stored untrimmed.
                    validateIfShareWizardCanFinish(true);
                    createHelper.setWorkspaceName(value);
                }
                else
                    createHelper.setWorkspaceLocation(value);

                // The preview is refreshed only once a location is stored; name edits refresh it
                // too, since the preview reads both texts.
                if (createHelper.getWorkspaceLocation() != null) {
                    resultOfApend.setText(calculatePreviewLocation(createHelper.getWorkspaceLocation()));
                }

                // The page is complete whenever the edited field is non-empty, even if the other
                // one is empty; getNextPage checks both.
                setPageComplete(true);
            }
    }
    
    /**
     * Returns true only when the page is hosted by MivaRexConfigurationWizard with pick and choose
     * hidden, after setting that wizard's finish flag and this page's completion to canFinish.
     * Otherwise it changes nothing and returns false.
     */
    private boolean validateIfShareWizardCanFinish(boolean canFinish)
    {
        if (!showPickAndChoose && getWizard() instanceof MivaRexConfigurationWizard)
        {
            MivaRexConfigurationWizard w = (MivaRexConfigurationWizard)getWizard();
            // pass the finish state on to the configuration wizard
            w.setCanFinish(canFinish);
            setPageComplete(canFinish);
            log.debug(" canFinish  :" + canFinish+" showPickAndChoose  :" + showPickAndChoose+ " return true");
            return true;
        }
        log.debug(" canFinish  :" + canFinish+" showPickAndChoose  :" + showPickAndChoose+ " return false");
        return false;
    }
    
    /**
     * A workspace counts as existing when a cached name equals the typed name plus "_" plus that
     * workspace's user; for example, typed "dev" matches a cached "dev_user1" owned by "user1".
     * The typed text is used untrimmed, and the comparison is case-sensitive.
     */
    private boolean isWorkspaceExists(Session session) {
      CacheManager cacheMgr = CacheManager.getInstance();
      List<WSShowElement> workspaces = cacheMgr.getWorkspaces(session);
      for (WSShowElement ws: workspaces) {
        String nameToCompareWith = ws.getName();
        String presentNameWithUserName = workspaceNameText.getText() + "_" + ws.getUser();
        if (nameToCompareWith.equals(presentNameWithUserName)) {
             return true;
        }
      }
      return false;
    }
    
    /**
     * Not a plain getter: it syncs the append flag from the check box and may change the page
     * message and completion state. It runs on every preview refresh. It strips trailing
     * separators and then adds separator plus name when the flag is set. Example on Windows:
     * "C:\ws\" with name "dev" gives "C:\ws\dev".
     */
    public String getWorkspaceFinalLocation() {
        if (appendWSNameToLocation.getSelection())
                createHelper.setAppendWsNameToLocarion(true);
        else
                createHelper.setAppendWsNameToLocarion(false);

        String wsLocation = workspacePathText.getText();
        
        while(wsLocation.endsWith(File.separator)) {
            wsLocation = wsLocation.substring(0, wsLocation.length() - 1);
        }

        String location = wsLocation +
                (createHelper.isAppendWsNameToLocation() ? File.separator + workspaceNameText.getText() : "");

        // If the result is a prefix of a root path, the root replaces it, so "C:" becomes "C:\";
        // an empty result is a prefix of every root and becomes the first root listed.
        for (File root : File.listRoots()) {
            if (root.getAbsolutePath().startsWith(location)) {
                location = root.getAbsolutePath();
                break;
            }
        }        
        
        IPath newPath =  new Path(location);
            // When the location equals the Eclipse workspace location, the page enters the error
            // state. The message, type, flip state and finish flag are saved only on first entry,
            // which is detected by the message not yet being shown.
            if( ResourceUtilities.isPrefixOfWithIgnoredCase(Platform.getLocation(), newPath) &&
                    ResourceUtilities.equalsIgnoreCase(Platform.getLocation(), newPath))
                {
              //pick page will not be changed, but cannot go to next page, NEXT button will be out of use
            if (! FULL_TITLE_EXPLAINING_WHEN_AR_WS_IS_IN_ECLPS_WS.equals(getMessage())) //prevent from entering here many times
              { 
                messageBeforeError = getMessage();
                messageTypeBeforeError = getMessageType();
                pageCompleteBeforeError = canFlipToNextPage();
                canFinishBeforeError = createHelper.canFinish();
                setMessage(FULL_TITLE_EXPLAINING_WHEN_AR_WS_IS_IN_ECLPS_WS, WizardPage.ERROR);
                setPageComplete(false);
              }
            }

            //eliminate message about location of AR projects within Eclipse
            else if (messageBeforeError != null && messageTypeBeforeError != null &&
                    pageCompleteBeforeError != null && canFinishBeforeError != null) {
                // Leaving the error state restores the saved message, finish flag and completion;
                // the completion value is the flip state captured from canFlipToNextPage.
                setMessage(messageBeforeError, messageTypeBeforeError);
                createHelper.setCanFinish(canFinishBeforeError);
                setPageComplete(pageCompleteBeforeError);
            } else {
              messageBeforeError = null;
              messageTypeBeforeError = null;
              pageCompleteBeforeError = null;
              canFinishBeforeError = null;
            }
            
        return location;
    }
    
    /**
     * Shortens the final location to fit the label. The character budget is (width - x) / font
     * height, with a default height of 8; for example, width 400 and height 8 allow 50 characters.
     * The workspaceLocation argument only supplies the root prefix.
     */
    public String calculatePreviewLocation(String workspaceLocation) {
        int correction = 8;
        FontData[] fd = resultOfApend.getFont().getFontData();
        if (fd != null && fd.length>0) {
            correction = fd[0].getHeight();
        }
        String root = getFirstSegment(workspaceLocation);
        int labelLength = (resultOfApend.getBounds().width - resultOfApend.getBounds().x);		
        String workspaceFinalLocation = getWorkspaceFinalLocation();
        int replacesIndex = 0;
        // Unix example with a budget of 8 for "/a/b/c/d": the first pass turns "a" into "..." and
        // skips "b", giving "/.../c/d/" (9 characters). The next pass skips the segment after
        // "...", giving "/.../d/" (7 characters), which fits. Results end with a separator.
        while(workspaceFinalLocation.length() > (labelLength / correction)) {
            IPath p = new Path(workspaceFinalLocation);
            // Also stops once replacesIndex reaches the number of segments left.
            if(replacesIndex >= p.segmentCount())
                break;
            String [] segments = p.segments();
            StringBuffer newWorkspaceFinalLocation = new StringBuffer();
            newWorkspaceFinalLocation.append(root == null ? "" : root);
            for(int i = 0; i < segments.length; i++) {
                if(replacesIndex == 0 && i == replacesIndex) {
                    newWorkspaceFinalLocation.append("...");
                    replacesIndex ++;
                } else if(i == replacesIndex)
                    continue;                
                else
                    newWorkspaceFinalLocation.append(segments[i]);
                newWorkspaceFinalLocation.append(File.separator);
            }
            workspaceFinalLocation = newWorkspaceFinalLocation.toString();
        }
        return workspaceFinalLocation;
    }

    /**
     * Cancelling the dialog returns null and changes nothing; setting the text fires the modify
     * listener, which stores the location again and refreshes the preview.
     */
    private class BrowseButtonAction extends SelectionAdapter {

        public void widgetSelected(SelectionEvent event) {            
            DirectoryDialog dlg = new DirectoryDialog(getShell());
            dlg.setText(Messages.DIRECTORY_DIALOG);
            dlg.setMessage(Messages.SELECT_DIRECTORY);
            String dir = dlg.open();
            if ((dir != null)) {
                createHelper.setWorkspaceLocation(dir);
                workspacePathText.setText(dir);			
                setPageComplete(true);
            }
        }

        public void widgetDefaultSelected(SelectionEvent e) {

        }
    }
    
    private boolean isWorkspacePathValid() {
        String wpath = workspacePathText.getText();
        // An empty path is rejected immediately; a whitespace-only path is not caught here.
        if (wpath.equals("")) {
            MessageHandler.showErrorMessage(Messages.INVALID_WORKSPACE_PATH);
            return false;
        } else {
            File path = new File(wpath);
            // A missing folder is tested by creating it with mkdirs and then deleting it; the
            // field is then rewritten as an absolute path, which for a relative entry resolves
            // against the JVM working directory.
            if (!path.exists()) {
                /*
                 * directory might not exist yet; check that it can be created
                 * and show the absolute path to the user
                 */
                if (!path.mkdirs()) {
                    MessageHandler.showErrorMessage(EclipsePlugin.getString(
                                    Messages.NOT_POSSIBLE_TO_CREATE,
                                    new String[] { path.toString() }));
                    return false;
                } else {
                    path.delete();
                    // Setting the text fires the modify listener, so createHelper receives the
                    // absolute path too.
                    workspacePathText.setText(path.getAbsolutePath());
                }
            } else if (!path.canWrite()) {
                MessageHandler.showErrorMessage(Messages.NO_WRITE_PERMISSION);
                return false;
            }
        }
        return true;
    }
    
    public Button getAppendWSNameToLocation() {
        return appendWSNameToLocation;
    }

    public void setAppendWSNameToLocation(Button appendWSNameToLocation) {
        this.appendWSNameToLocation = appendWSNameToLocation;
    }

    public Button getBrowseWorkspacePath() {
        return browseWorkspacePath;
    }

    public void setBrowseWorkspacePath(Button browseWorkspacePath) {
        this.browseWorkspacePath = browseWorkspacePath;
    }
    
    /**
     * Sets the "checkout from basis stream" radio button
     * @param sameAsBasis
     */
    public void setSameAsBasis(Button sameAsBasis)   {
        this.sameAsBasis = sameAsBasis;
    }
    
    /**
     * Gets the "checkout from basis stream" radio button
     * @return sameAsBasis 
     */
    public Button getSameAsBasis() {
        return sameAsBasis;
    }
    
    /**
     * Sets the "checkout only selected elements" radio button
     * @param pickAndChoose
     */
    public void setPickAndChoose(Button pickAndChoose) {
        this.pickAndChoose = pickAndChoose;
    } 
    
    /**
     * Gets the "checkout only selected elements" radio button
     * @return pickAndChoose 
     */
    public Button getPickAndChoose() {
        return pickAndChoose;
    }
    
    public boolean isShowPickAndChoose()
    {
        return showPickAndChoose;
    }

    /**
     * Read each time by canFlipToNextPage and validateIfShareWizardCanFinish, but it changes the
     * layout only if set before createControl.
     */
    public void setShowPickAndChoose(boolean showPickAndChoose)
    {
        this.showPickAndChoose = showPickAndChoose;
    }
    
    public Label getResultOfApend()
    {
        return resultOfApend;
    }

    
    /**
     * Built once when the class loads, using Eclipse's workspace location in OS form. getMessage()
     * is compared with it by equality, so the text serves as both the displayed message and a
     * state marker for canFlipToNextPage and getWorkspaceFinalLocation.
     */
    private static final String FULL_TITLE_EXPLAINING_WHEN_AR_WS_IS_IN_ECLPS_WS 
    = EclipsePlugin.getString(Messages.MESSAGE_EXPLAINING_WHEN_AR_WS_IS_IN_ECLPS_WS, 
            new String[] { 
            Platform.getLocation().toOSString()});  

}
