/*
 * Collects the name and folder for a project being checked out into the workspace, and writes each
 * accepted value into the shared CheckoutActionWizard.projectInfo as the user types or browses.
 * Two radio buttons choose between creating the project through a new wizard and importing a
 * folder that already holds a .project file; import mode reads that file to fill in and lock the
 * name. The static canFlipToNextPage flag and the page message type together decide whether Next
 * is enabled. getNextPage runs the duplicate-project and workspace-path checks and keeps the
 * wizard on this page if either fails. resetPageParameters and setWSPath use widgets built in
 * createControl, so they must run after it.
 */
package com.mivarex.ide.eclipse.wizards;

import com.mivarex.common.utils.FileUtilities;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.ProjectRequiredParameters;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class is all about getting the Eclipse parameters like Project Name,
 * project path from the user.
 */
public class NewProjectParametersPage extends WizardPage {

	private Button 	 browseButton;
	private Text 	projectName, newProjectPath;
	private Button   projectWizard, importFromProjectFile;
	
	/**
	 * Static, so every instance shares it; loadProjectInformation sets it false once a .project
	 * file is read and true when none is found, and both canFlipToNextPage() and the name listener
	 * read it.
	 */
	public static boolean canFlipToNextPage = true;
	
	public static final String PAGE_NAME 						= Messages.NEW_PROJECT_PARAMETER;
	private static final String PAGE_TITLE 						= Messages.NEW_PROJECT_DETAIL;
	private static final String PAGE_DESCRIPTION 				= Messages.CREATE_NEW_PROJECT_WARNING;
	private static final String PROJECT_DESP                    = Messages.PROJECT_INFO;  
	private static final String PROJECT_NAME 					= Messages.PROJECT_NAME;
	private static final String BROWSE_PROJECT   			    = Messages.BROWSE_FOLDER;     
	private static final String DIRECTORY       			    = Messages.INVALID_DIR_HIERARCHY;    	   
	private static final String BROWSE                          = Messages.BROWSE;   
	private static final String DIRECTORY_DLG   				= Messages.DIRECTORY_DIALOG; 	   
	private static final String SELECT_DIR   					= Messages.SELECT_DIRECTORY;
	
	public NewProjectParametersPage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		// Resets the shared flag so a new page does not start with the state a previous page
		// instance left behind.
		canFlipToNextPage = true;
	}

	public void createControl(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		topLevel.setLayout(gridLayout);
		initializeAll(topLevel);
		setControl(topLevel);
		// The page starts incomplete; completeness is later set by resetPageParameters,
		// loadProjectInformation or the checks run from getNextPage.
		setPageComplete(false);
	}
	
	
	/*
	 * Below function called for initialization 
	 */
	private void initializeAll(Composite topLevel) {
		// First group box
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true; // this is necessary to get
		                                           // the group to span
		GridLayout gridLayout = new GridLayout();
		Group g = new Group(topLevel, SWT.SHADOW_IN);
		g.setLayout(gridLayout);
		g.setText(Messages.HOW_TO_CHECKOUT_PROJECT);
		g.setLayoutData(gridData);
		
		// Both radios sit in the same group, so SWT keeps only one selected; they share one
		// listener class that tells them apart by label text.
		projectWizard = new Button(g, SWT.RADIO);
		projectWizard.setText(Messages.CHECKOUT_USING_NEW_WIZARD);
		importFromProjectFile = new Button(g, SWT.RADIO);
		importFromProjectFile.setText(Messages.CHECKOUT_AS_EXISTING_PROJECT);
		
		projectWizard.addSelectionListener(new ChooseProjectCreation());
		importFromProjectFile.addSelectionListener(new ChooseProjectCreation());
		
		// A programmatic setSelection sends no selection event in SWT, so new-wizard mode becomes
		// the default without running ChooseProjectCreation.
		projectWizard.setSelection(true);
		
		// Second group box for the project name
		Group projectNameGroup = new Group(topLevel, SWT.SHADOW_IN);
		projectNameGroup.setLayout(gridLayout);
		projectNameGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		projectNameGroup.setText(PROJECT_DESP); // Set text

		Label projectNameLabel = new Label(projectNameGroup, 128);
		projectNameLabel.setText(PROJECT_NAME);
		projectNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		projectName = new Text(projectNameGroup, SWT.SINGLE | SWT.BORDER);
		// Just to keep it blank in the very beginning
		projectName.setText(""); //$NON-NLS-1$

		GridData gridDataForTextBox = new GridData();
		gridDataForTextBox.horizontalAlignment = GridData.FILL;
		gridDataForTextBox.grabExcessHorizontalSpace = true;
		projectName.setLayoutData(gridDataForTextBox);
		// Registered after the blank setText so that initial value does not trigger validation.
		projectNameListener();

		// Third group box for browsing the project directory
		Group browserGroup = new Group(topLevel, SWT.SHADOW_IN);
		browserGroup.setLayout(gridLayout);

		// Layout data for group box
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true; // this is necessary to get
		                                           // the group to span
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true; // necessary to get group to
		                                         // span
		browserGroup.setLayoutData(gridData);

		// sets the Text on group
		browserGroup.setText(BROWSE_PROJECT);

		Label browseLabel = new Label(browserGroup, SWT.NONE);
		browseLabel.setText(DIRECTORY);

		newProjectPath = new Text(browserGroup, SWT.BORDER);
		newProjectPath.setEditable(true);
		
		Display browserDisplay = browserGroup.getDisplay();            
        Color textWhite = browserDisplay.getSystemColor(SWT.COLOR_WHITE);     
        Color textBlack = browserDisplay.getSystemColor(SWT.COLOR_BLACK);     
		newProjectPath.setBackground(textWhite);     
		newProjectPath.setForeground(textBlack);
		
		GridData filterGridData = new GridData(GridData.FILL_HORIZONTAL);
		filterGridData.horizontalSpan = 4;
		newProjectPath.setLayoutData(filterGridData);

		browseButton = new Button(browserGroup, SWT.PUSH);
		browseButton.setText(BROWSE);

		// Set listeners
		browseButtonListener();
		projectPathListener();
		// Mark the page incomplete after all initialization
		setPageComplete(false);
	}

	
	/*
	 * IMP: Add the listeners for button
	 */

	private void browseButtonListener() {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Shell shell = getShell();
				DirectoryDialog dlg = new DirectoryDialog(shell);
				dlg.setText(DIRECTORY_DLG);
				dlg.setMessage(SELECT_DIR);
				
				// The dialog opens at the workspace storage path, and that same path is the root
				// any chosen folder must lie under; open() returns null on cancel.
				String browserFilterPath = CheckoutActionWizard.workspaceInfo.getStoragePath();
				String workspaceName     = CheckoutActionWizard.workspaceInfo.getName();
				dlg.setFilterPath(browserFilterPath);
				String dir = dlg.open();
				
				if (dir == null) {return;}
				
				File   browserDir         	= new File(browserFilterPath);
				File   enteredDirPath     	= new File(dir);
				String presentPath        	= "";     
				String workspacePath      	= "";     
				
				try	{
					// Canonical paths resolve ".." segments and links, so the prefix test below
					// compares real locations.
					presentPath       	= enteredDirPath.getCanonicalPath();
					workspacePath 		= browserDir.getCanonicalPath();
				} catch (IOException e)	{
					e.printStackTrace(); 
				};

				// Prefix test with a separator boundary: with workspace /ws, /ws/p passes because
				// the character after "/ws" is '/', /ws itself passes on equal length, and /ws2/p
				// fails because that character is '2'; the endsWith case covers a root such as
				// "/".
				int index = presentPath.indexOf(workspacePath);
				if (index == 0 && (presentPath.length() == workspacePath.length()
						|| workspacePath.endsWith(File.separator)
						|| presentPath.charAt(workspacePath.length()) == File.separatorChar)) {
					// Setting the text fires projectPathListener, which stores the path into
					// projectInfo.
					newProjectPath.setText(dir);
				} else {
					String errorMessage = EclipsePlugin.getString(Messages.INVALID_MIVAREX_WS_PATH, new String[] {workspaceName, browserFilterPath});
					MessageHandler.showErrorMessage(errorMessage);
					MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG, new String[] { errorMessage }));
					// A rejected folder clears the stored path, but the text box keeps its
					// previous contents.
					CheckoutActionWizard.projectInfo.setProjectPath(null);
					setPageComplete(false);
				}
			}
		};
		browseButton.addSelectionListener(selectionAdapter);
	}
	
	
	
	/*
	 * Below function describes the project path text box listener: it stores
	 * the entered path and, when importing an existing project, reloads the
	 * project information from that path
	 */

	private void projectPathListener() {
		ModifyListener listen = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String projectPath = newProjectPath.getText();
				// An empty box clears the stored path; otherwise the path is stored on every edit,
				// and in import mode the .project file is re-read from the new folder each time.
				if (!projectPath.equals("")) {
					CheckoutActionWizard.projectInfo.setProjectPath(projectPath); // set project path
					if (importFromProjectFile.getSelection()) {
						loadProjectInformation(); // This will basically load
						                          // the project information
					}
					
		            // In new-wizard mode an edited path leaves the page incomplete until
		            // getNextPage validates it through isProjectPathValid.
		            if (!importFromProjectFile.getSelection()) {
		                setPageComplete(false);
		            }
				}
				else {
					CheckoutActionWizard.projectInfo.setProjectPath(null);
					setPageComplete(false);
					}
			}
		};
		newProjectPath.addModifyListener(listen);
	}

	
	
	/*
	 * Below function check the projectName
	 */
	private void projectNameListener() {
		ModifyListener listen = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String  presentProjectName = projectName.getText().trim();
				Character      ch                  = containsInvalidChars(presentProjectName);
				
				// The name is trimmed before the check; a valid name is stored, and in import mode
				// with the flag still true (no .project loaded) a warning replaces the
				// description.
				if (!presentProjectName.equals("") && ch == null) {
					CheckoutActionWizard.projectInfo.setProjectName(presentProjectName);
					if (importFromProjectFile.getSelection() && canFlipToNextPage) {
						setMessage(Messages.NO_PROJECT_FILE,IMessageProvider.WARNING);
						setPageComplete(false);
						return;
					}
					setMessage(PAGE_DESCRIPTION);
					setPageComplete(false);
				}
				else if (ch != null) {
					CheckoutActionWizard.projectInfo.setProjectName(null);
					String errorMessage 		= EclipsePlugin.getString(Messages.PROJECT_NAME_CONTAINS_INVALID_CHARS, new String[] {String.valueOf(ch), presentProjectName} );
					// An ERROR message makes canFlipToNextPage() return false until a later
					// setMessage replaces it.
					setMessage(errorMessage, IMessageProvider.ERROR);
					setPageComplete(false);
				}
			}
		};
		projectName.addModifyListener(listen);
	}

	
	/**
	 * Fills both fields from the workspace storage path and marks the page complete; setText on
	 * the path box also runs the path listener.
	 */
	public void resetPageParameters() {
		ProjectRequiredParameters parameter     = CheckoutActionWizard.projectInfo;
		String                    storagePath   = CheckoutActionWizard.workspaceInfo.getStoragePath();
		
		newProjectPath.setText(storagePath);
		parameter.setProjectPath(storagePath);
		
		if (storagePath != null && !storagePath.equals("")) {
		    // The default name is the folder's last segment, for example "/home/u/ws" gives "ws".
		    String defaultProjectName = new Path(storagePath).lastSegment();
		    
		    projectName.setText(defaultProjectName);                // Default project name and Path is same.
		    parameter.setProjectName(defaultProjectName);                // Default project name and Path is same.
	    }
        else {
		    projectName.setText("");
		    parameter.setProjectName(null);  
		}
		
		setPageComplete(true);
	}
	
	/**
	 * Returns the first forbidden character as a boxed Character, or null when there is none;
	 * "a:b/c" returns ':' and an empty string returns null.
	 */
	public static Character containsInvalidChars(String inStr) {
		for (int i = 0; i < inStr.length(); i++) {
			char c = inStr.charAt(i);
			if (c == '*'  || 
				c == '<'  ||
				c == '>'  ||
				c == '"'  ||
				c == '?'  ||
				c == ':'  ||
				c == '\\'  ||
				c == '/'   ||
				c == '|') {
				return c;  // at the first instance of any of the invalid characters, we will return
				}
			}
			
		return null;
	}
	
	
	private boolean isProjectPathValid() {
		String   enteredProjectPath = newProjectPath.getText();
        String   browserFilterPath   = CheckoutActionWizard.workspaceInfo.getStoragePath();
        // Acceptance depends on FileUtilities.withinPath against the workspace storage path; on
        // success the path is stored and the page marked complete, otherwise an error is shown and
        // the stored path cleared.
        if (!enteredProjectPath.equals("") && FileUtilities.withinPath(browserFilterPath, enteredProjectPath)) {
        	CheckoutActionWizard.projectInfo.setProjectPath(enteredProjectPath); // set project path
	        setPageComplete(true);
	        return true;
	    }
	    else {
		    MessageHandler.showErrorMessage(Messages.INVALID_DIR_PATH);
		    CheckoutActionWizard.projectInfo.setProjectPath(null);
		    setPageComplete(false);
		    return false;
		}
	}
	
	
	/**
	 * Returns true at the first workspace project that clashes with the entered values, after
	 * showing a message and clearing the clashing field in projectInfo; the name check for each
	 * project runs before its location check.
	 */
	private boolean projectExists() {
		IWorkspaceRoot  root               = ResourcesPlugin.getWorkspace().getRoot();
		IProject[]      allProject         = root.getProjects();
		String          enteredProjectName = projectName.getText();
		String          enteredProjectPath = newProjectPath.getText();
		
		for (int i = 0; i < allProject.length; i++) {
			
			// first Check the name of the project
			String    eclipseProjectName = allProject[i].getName(); // Get name of project
			
			// Names compare case-insensitively, so "Demo" clashes with an existing "demo".
			if (eclipseProjectName.equalsIgnoreCase(enteredProjectName)) {
				String errorMessage = EclipsePlugin.getString(Messages.PROJECT_NAME_ALREADY_EXIST, new String[] {enteredProjectName} );
				MessageHandler.showErrorMessage(errorMessage);
				MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.MIVAREX_ERROR_MSG, new String[] {errorMessage}));
				CheckoutActionWizard.projectInfo.setProjectName(null);
				return true;
			}
			
			String eclipseProjectPath = allProject[i].getLocation().toString(); // Get project location
			File temp = new File(eclipseProjectPath);
			// java.io.File rewrites the separators in IPath's string form to the platform's own
			// before the paths are compared.
			eclipseProjectPath = temp.getPath();
			// Make sure the project path for the new project doesn't already exist
			if (FileUtilities.comparePaths(eclipseProjectPath, enteredProjectPath)) {
				MessageHandler.showErrorMessage(Messages.PROJECT_ALREADY_EXIST);
				CheckoutActionWizard.projectInfo.setProjectPath(null);
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Below method will take care to make flag for moving to another page
	 * 
	 * @return true, if user has correctly specified all inputs and false
	 *         otherwise
	 */

	public boolean canFlipToNextPage() {
		String enteredProjectName = projectName.getText();
		String enteredProjectPath = newProjectPath.getText();
		// Overriding the WizardPage default means Next depends only on these four conditions and
		// not on page completeness, and no dialog-raising getNextPage call is made while buttons
		// refresh; after a .project is loaded the flag is false, so Next stays disabled. The texts
		// are not trimmed here.
		if (!enteredProjectName.equals("") && !enteredProjectPath.equals("") && canFlipToNextPage && getMessageType() != IMessageProvider.ERROR) {
			return true;
		}
		return false;	
	}
	
	
	@Override
	public IWizardPage getNextPage() {
		IWizardPage nextPage      = super.getNextPage();
		// Returning this page instead of the next one keeps the wizard in place when a check
		// fails.
		IWizardPage presentPage   = getWizard().getPage(getName());

		// Existence is checked first, so a duplicate project shows only its own message and the
		// path check does not run.
		if (projectExists()) {
			setPageComplete(false);
			return presentPage;
		}

		if (!isProjectPathValid()) {
			setPageComplete(false);
			return presentPage;
		}

		return nextPage;
	}
	
	
	/**
	 * setText fires projectPathListener, so the storage path is also stored into projectInfo.
	 */
	public void setWSPath() {
		newProjectPath.setText(CheckoutActionWizard.workspaceInfo.getStoragePath());
	}
    
    
    /**
     * SWT sends selection events to a radio both when it gains and when it loses selection, so
     * each branch also checks getSelection() and only the newly selected button acts.
     */
    private class ChooseProjectCreation extends SelectionAdapter {
   	     public void widgetSelected(SelectionEvent event) {
   		     Button  b         = (Button)event.getSource();
   		     String  buttonText = b.getText();
   		     if (buttonText.equals(Messages.CHECKOUT_USING_NEW_WIZARD) && b.getSelection()) {
   		         projectName.setEnabled(true);
   		         IPath relativePath = new Path(newProjectPath.getText());
   		         // lastSegment() is null for an empty or root path, in which case the name is
   		         // blanked; "/ws/proj" gives "proj".
   		         projectName.setText(relativePath.lastSegment() == null ? "" : relativePath.lastSegment());
   		         canFlipToNextPage = true;
   		         setMessage(PAGE_DESCRIPTION);
   		         CheckoutActionWizard.projectInfo.setProjectType(ProjectRequiredParameters.NO_PROJECT_TYPE);
   		         setPageComplete(false);
         }
         else if (buttonText.equals(Messages.CHECKOUT_AS_EXISTING_PROJECT) && b.getSelection()) {
   		     loadProjectInformation();
         }
      }
   }
	
    private void loadProjectInformation() {
   	      String    enteredProjectPath = newProjectPath.getText();
   	      IProjectDescription pd         = null;
   	      try {
   		       String s = ".project"; //$NON-NLS-1$
   		       pd = ResourcesPlugin.getWorkspace().loadProjectDescription 
   		                 (new Path(enteredProjectPath + (enteredProjectPath.endsWith(File.separator) ? "" : File.separator) + s)); //$NON-NLS-1$
   		       if (pd != null) {
   		           // setText fires the name listener, which in import mode may set a warning and
   		           // mark the page incomplete; the setMessage and setPageComplete calls below run
   		           // afterwards and override that.
   		           projectName.setText(pd.getName());
   		           projectName.setEnabled(false);
   		           canFlipToNextPage = false;
   		           setMessage(PAGE_DESCRIPTION);
   		           CheckoutActionWizard.projectInfo.setProjectType(ProjectRequiredParameters.PLAIN_PROJECT);
   		           CheckoutActionWizard.projectInfo.setProjectName(getProjectName());
   		           CheckoutActionWizard.projectInfo.setProjectPath(getProjectPath());
   		           setPageComplete(true);
   		       }
   	           } catch (CoreException e) {
   		           e.printStackTrace();
   	       }

		       // Without a readable .project the page falls back to new-project values but keeps
		       // import mode selected; the message is a warning rather than an error, so Next
		       // stays possible.
		       if (pd == null) {
			       canFlipToNextPage = true;
			       setMessage(Messages.NO_PROJECT_FILE, IMessageProvider.WARNING);
			       projectName.setEnabled(true);
			       IPath relativePath = new Path(newProjectPath.getText());
			       projectName.setText(relativePath.lastSegment() == null ? "" : relativePath.lastSegment());
			       CheckoutActionWizard.projectInfo.setProjectType(ProjectRequiredParameters.NO_PROJECT_TYPE);
			       setPageComplete(false);
		       }

		  }
       

	/**
	 * Returns the raw widget text, untrimmed, which loadProjectInformation stores into
	 * projectInfo.
	 */
	public String getProjectName() {
        return projectName.getText();
    }
 	
 	public String getProjectPath() {
 		return newProjectPath.getText();
 	}
}
