/*
 * Shows the workbench's new-project wizards as a two-level tree and, instead of adding the chosen
 * wizard's pages to the host wizard, builds that wizard in its own WizardDialog. Selecting or
 * double-clicking a wizard calls prepareSelectedWizard to build the dialog. showControls then
 * walks the widgets of the dialog's first page to fill the name and location fields from
 * MivarexActionWizard.projectInfo. openProjectTypeWizard hides the host shell and opens the dialog
 * asynchronously, so the embedded wizard's project gets the bracketed name. On OK, createProject
 * turns that temporary project into the real one, and a background thread deletes the temporary
 * project according to the deleteContent flag that createProject leaves behind.
 */
package com.mivarex.ide.eclipse.wizards;

import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.dialogs.WorkbenchWizardElement;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;

/**
 * Lists the new-project wizards grouped by category and runs the chosen one in a separate dialog.
 * Its name and location fields are prefilled and locked from MivarexActionWizard.projectInfo.
 */
public class ProjectTypePage extends WizardPage {

	/**
	 * The wizard page name.
	 */
	public static final String PAGE_NAME = Messages.PROJECT_TYPE_PAGE;
	private static final String PAGE_TITLE = Messages.PROJECT_TYPE_SELECTION;	
	private static final String PAGE_DESCRIPTION = Messages.PROJECT_TYPE_MSG;

	/**
	 * Label.getText returns the ampersand mnemonic markers, so each variant is listed exactly as
	 * the embedded pages spell it; a label matching none of these leaves its field untouched.
	 */
	private static final String PROJECT_NAME_CONTROL_LABEL = "Project name:"; //$NON-NLS-1$
	private static final String PROJECT_NAME_CONTROL_LABEL1 = "&Project name:"; //$NON-NLS-1$
	private static final String PROJECT_NAME_CONTROL_LABEL2 = "Project na&me:"; //$NON-NLS-1$
	private static final String PROJECT_LOCATION_CONTROL_LABEL = "Director&y:"; //$NON-NLS-1$
	private static final String PROJECT_LOCATION_CONTROL_LABEL1 = "&Directory:"; //$NON-NLS-1$
	private static final String PROJECT_LOCATION_CONTROL_LABEL2 = "&Location:"; //$NON-NLS-1$	
	/**
	 * showControls disables any button whose text equals one of these four strings and leaves it
	 * selected.
	 */
	private static final String PROJECT_DEFAULT_CONTROL_LABEL = "Use &default"; //$NON-NLS-1$
	private static final String PROJECT_DEFAULT_CONTROL_LABEL1 = "Create new project in &workspace"; //$NON-NLS-1$
	private static final String PROJECT_DEFAULT_CONTROL_LABEL2 = "Create project from e&xisting source"; //$NON-NLS-1$
	private static final String PROJECT_DEFAULT_CONTROL_LABEL3 = "Use &default location"; //$NON-NLS-1$
	
	/**
	 * Supplies the separator placed before the bracketed folder name in the location field.
	 */
	private static final String FILE_SEPARATOR_PROPERTY = "file.separator"; //$NON-NLS-1$

	/**
	 * Returned by canFlipToNextPage; it is true only while a wizard item, not a category item, is
	 * selected.
	 */
	private boolean goToNextPage = false;
	private WorkbenchWizardElement selectedWizardDescriptor = null;
	/**
	 * A null value here makes getNextPage and the double-click handler skip opening the dialog.
	 */
	private IWizardPage[] newWizardPages = null;
	private WizardDialog dialog = null;
	/**
	 * Written by createProject and read by the cleanup thread: true after the temporary project
	 * was copied, so its files are deleted with it; false when it was reused or the copy failed,
	 * so its files are kept.
	 */
	private Boolean deleteContent = false;
	private IWorkbenchWizard workbenchWizard = null;
	/**
	 * Images created for tree items; they are owned here and released in dispose, unlike the
	 * shared folder image.
	 */
	private List<Image> wizardImages = new ArrayList<Image>();

	protected ProjectTypePage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite composite) {
		// A single column so the tree can fill the page width.
		Composite topLevel = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		topLevel.setLayout(gridLayout);
		Label label = new Label(topLevel, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;		
		Tree tree = new Tree(topLevel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.setLayoutData(gridData);
		fillTreeProjects(tree);
		// Category items carry no data, so selecting one clears the choice and marks the page
		// incomplete. Selecting a wizard item rebuilds the dialog at once, so Next can open it
		// without further setup.
		tree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				Tree tree = (Tree) event.getSource();
				TreeItem [] treeItem = tree.getSelection();
				if (treeItem.length != 0) {
					String name = treeItem [0].getText();
					WorkbenchWizardElement wizardDescriptor = (WorkbenchWizardElement)treeItem[0].getData();
					if (wizardDescriptor != null) {
						selectedWizardDescriptor = wizardDescriptor;
						goToNextPage = true;
						setPageComplete(true);
						prepareSelectedWizard();
					} else {
						selectedWizardDescriptor = null;
						goToNextPage = false;
						setPageComplete(false);											
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		tree.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent event) {
			}
			public void mouseDown(MouseEvent event) {
			}
			// Repeats getNextPage's steps so that a double-click opens the chosen wizard directly.
			// prepareSelectedWizard runs again here, so the dialog built on selection is closed
			// and replaced by a fresh one.
			public void mouseDoubleClick(MouseEvent event) {
				prepareSelectedWizard();
				if ((selectedWizardDescriptor != null) && (newWizardPages != null) && (dialog != null)) {
					WizardPage page = (WizardPage)newWizardPages [0];
					// Only the first page is prefilled, through the first child of its shell,
					// which dialog.create has already built.
					if (page.getShell().getChildren().length != 0) {
						Composite composite = (Composite)page.getShell().getChildren()[0];
						showControls(composite);
					}
				    openProjectTypeWizard();
				}
			}
		});
		setControl(topLevel);
		setPageComplete(false);
	}

	/**
	 * Closes any dialog left from an earlier choice, creates a new wizard instance, initialises it
	 * with the host wizard's workbench and selection, and builds it in a dialog with no parent
	 * shell. The host wizard must be a MivarexActionWizard, or the cast fails. A failing create is
	 * only printed.
	 */
	private void prepareSelectedWizard() {
		if (selectedWizardDescriptor != null) {
			try {
				if ((dialog != null) && (dialog.getShell() != null) && !dialog.getShell().isDisposed()) {
					dialog.close();
				}
				dialog = null;
				newWizardPages = null;
				workbenchWizard = selectedWizardDescriptor.createWizard();
				MivarexActionWizard w = (MivarexActionWizard)this.getWizard();
				workbenchWizard.init(w.getWorkbench(), w.getSelection());
				dialog = new WizardDialog((Shell)null, workbenchWizard);
				try {
				 // Building the controls before the dialog opens is what lets showControls find
				 // and fill the fields.
				 dialog.create();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				// With zero pages, newWizardPages stays null.
				if (workbenchWizard.getPageCount() != 0) {
					newWizardPages = workbenchWizard.getPages();
				}
			} catch (CoreException exception) {
				exception.printStackTrace();
			}
		}		
	}

	/**
	 * Walks only the registry's top-level categories, not their subcategories. After skipping the
	 * category labelled Messages.MIVAREX_LABEL, a category gets a parent item only if it holds at
	 * least one WorkbenchWizardElement tagged "project", so empty categories never appear.
	 */
	private void fillTreeProjects(Tree tree) {

		IWizardRegistry wizardRegistry = WorkbenchPlugin.getDefault().getNewWizardRegistry();
		//get root category
		IWizardCategory rootCategory = wizardRegistry.getRootCategory();
		// get all wizard categories
		IWizardCategory [] wizardCategories = rootCategory.getCategories();
	
		// enlist all wizard categories
		for (IWizardCategory c : wizardCategories) {
			if (!c.getLabel().equals(Messages.MIVAREX_LABEL)) {
				IWizardDescriptor[] descriptors = c.getWizards();
				if (descriptors.length != 0) {
					List<WorkbenchWizardElement> wizardsList = new ArrayList<WorkbenchWizardElement>();
					for (IWizardDescriptor d : descriptors) {
						if (d instanceof WorkbenchWizardElement) {
					        WorkbenchWizardElement wizardElement = (WorkbenchWizardElement) d;
							boolean isProject = false;
							for (String tag : wizardElement.getTags()) {
								if (tag.equals("project")) { //$NON-NLS-1$
									isProject = true;
									break;
								}
							}
							if (isProject) {
								wizardsList.add(wizardElement);
							}
						}
					}					
					if (wizardsList.size() != 0) {
							TreeItem parentItem = new TreeItem(tree, 0);
							parentItem.setText(c.getLabel());
							Image folderImg = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
							parentItem.setImage(folderImg);
							for (WorkbenchWizardElement wizardElement : wizardsList) {
						        String label = wizardElement.getLabel();
								TreeItem item = new TreeItem(parentItem, 0);
								item.setText(label);
								ImageDescriptor imageDescriptor = wizardElement.getImageDescriptor();
								if (imageDescriptor != null) {
									Image wizardImage = imageDescriptor.createImage();
									wizardImages.add(wizardImage);
									item.setImage(wizardImage);
								}
								// The selection listener reads this descriptor back; parent items
								// carry none.
								item.setData(wizardElement);
						    }
					}
				}
			}
		}
	}

	public boolean canFlipToNextPage() {
		return (goToNextPage);
	}
	
	/**
	 * Never returns a page. With a prepared dialog it prefills the embedded wizard and opens it
	 * separately, and the host wizard stays on this page.
	 */
	public IWizardPage getNextPage() {
		if ((newWizardPages != null) && (dialog != null)) {
			WizardPage page = (WizardPage)newWizardPages [0];
			if (page.getShell().getChildren().length != 0) {
				Composite composite = (Composite)page.getShell().getChildren()[0];
				showControls(composite);
			}
		    openProjectTypeWizard();
		}
		return null;
	}

	/**
	 * The recursive walk depends on widget order: a name or location label sets a local flag, and
	 * the next Text in the same composite receives the value and is disabled. Example: with
	 * projectPath "/ws/Foo" and separator "/", the location becomes "/ws" + "/" + "[Foo]" =
	 * "/ws/[Foo]", and the name "Foo" becomes "[Foo]". A label and its field must therefore be
	 * siblings. Each recursion reads projectInfo again.
	 */
	private void showControls(Composite composite) {
		String projectName = MivarexActionWizard.projectInfo.getProjectName();
		String projectLocation = MivarexActionWizard.projectInfo.getProjectPath();
		boolean isProjectName = false;
		boolean isProjectLocation = false;
		for (Control control : composite.getChildren()) {
			if (control instanceof Text) {
				Text t = (Text)control;
				if ((isProjectName) && (projectName != null)) {
					t.setText("[" + projectName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
					// Nulling the value stops the name branch after one fill, so a later Text
					// falls through to the location check.
					projectName = null;
					t.setEnabled(false);
				} else if ((isProjectLocation) && (projectLocation != null)) {
					IPath location = new org.eclipse.core.runtime.Path(projectLocation);
					String pName = "[" + location.lastSegment() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
					t.setText(location.removeLastSegments(1).toOSString() + System.getProperty(FILE_SEPARATOR_PROPERTY) + pName);
					projectLocation = null;
					t.setEnabled(false);
				}				
			} else if (control instanceof Label) {
				Label label = (Label)control;
				if ((label.getText().equals(PROJECT_NAME_CONTROL_LABEL)) || (label.getText().equals(PROJECT_NAME_CONTROL_LABEL1)) || (label.getText().equals(PROJECT_NAME_CONTROL_LABEL2))) {
					isProjectName = true;
				} else if((label.getText().equals(PROJECT_LOCATION_CONTROL_LABEL)) || (label.getText().equals(PROJECT_LOCATION_CONTROL_LABEL1)) || (label.getText().equals(PROJECT_LOCATION_CONTROL_LABEL2))) {
					isProjectLocation = true;
				} 
			} else if (control instanceof Button) {
				Button b = (Button)control;
				if ((b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL)) || (b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL1)) || (b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL2)) || (b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL3))) {
					b.setEnabled(false);
					b.setSelection(true);
				}				
			} else if (control instanceof Composite) {
				showControls((Composite)control);
			}
		}		
	}
	
	public IWizardPage [] getNewWizardPages() {
		return (newWizardPages);
	}

	/**
	 * Releases only the images this page created before the superclass disposes the control.
	 */
	public void dispose() {
		for (Image image : wizardImages) {
			image.dispose();
		}
		wizardImages.clear();
		super.dispose();
	}
	
	/**
	 * Hides the host shell and queues dialog.open through asyncExec, so this method and
	 * getNextPage return before the user finishes. The temporary project handle uses the same
	 * bracketed name that showControls typed into the name field.
	 */
	private void openProjectTypeWizard() {
		String projectName = MivarexActionWizard.projectInfo.getProjectName();
		String projectLocation = MivarexActionWizard.projectInfo.getProjectPath();
		final MivarexActionWizard w = (MivarexActionWizard)this.getWizard();

		w.getContainer().getShell().setVisible(false);
		
		dialog.addPageChangedListener(new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				// Makes each page of the embedded dialog visible as the dialog switches to it.
				IWizardPage page = (IWizardPage) event.getSelectedPage();
				page.setVisible(true);
			}
		});
		if (dialog != null) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			final IProject project = root.getProject("[" + projectName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Runnable r = new Runnable() {
					public void run() {
						// On OK, the temporary project is turned into the real project, mapped,
						// refreshed, and the host wizard finished; an exception shows the host
						// shell again instead. Cancel cancels the host wizard.
						if (dialog.open() == Window.OK) {
							try {
								IProject mivaRexProject = createProject(project, projectName, projectLocation);
								MivarexActionWizard.mapProjectToMivaRex(mivaRexProject);
								ResourcesManager rManager = ResourcesManager.getInstance();
								rManager.refreshProjectTree(mivaRexProject);
								w.performFinish();
							} catch (Exception exception) {
								exception.printStackTrace();
								w.getContainer().getShell().setVisible(true);
							}
						} else {
							w.performCancel();
						}
						// Cleanup runs off the UI thread so the pauses below do not block it, and
						// it acts only when the dialog returned OK.
						new Thread (){
							public void run() {
								if (dialog.getReturnCode() == Window.OK) {
									try {
										if(workbenchWizard.getClass().toString().equals("class org.eclipse.pde.internal.ui.wizards.plugin.NewPluginProjectWizard")) { //$NON-NLS-1$	
											// try several times to wait while the opened editor will be closed(deleting of the temp project).
											int count = 0;
											// The delete attempt is evaluated before the counter,
											// so it runs at most three times with two 200 ms
											// pauses: fail, pause, count 1; fail, pause, count 2;
											// then a third attempt, after which the loop ends
											// whatever that attempt returns.
											while (!deleteOpenedResourcesFromTempProjectInUI(project) && (count < 2)) {
												// Pause for 200 milliseconds
												Thread.sleep(200);
												count++;
											}
										}
									} catch (Exception exception) {
										exception.printStackTrace();
									}
									try {
										project.close(new NullProgressMonitor());
										project.delete(deleteContent, deleteContent, new NullProgressMonitor());											
									} catch (CoreException exception) {
										exception.printStackTrace();
									}
								}
							}
						}.start();
					}
				};
				ResourcesManager.getDisplay().asyncExec(r);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Decides whether the temporary project can be reused. This happens only if the target path
	 * sits directly in the workspace location and the temporary name matches projectName, both
	 * compared ignoring case; then the description is renamed and its location cleared so the
	 * default is used. Otherwise the description gets an explicit location unless its parent is
	 * the workspace location, and the temporary project is copied with it. The project named
	 * projectName is then created and opened unless it is already open.
	 */
	private IProject createProject(IProject project, String projectName, String projectLocation) throws CoreException {
		IProjectDescription description = project.getDescription();
		IPath newPath = new org.eclipse.core.runtime.Path(projectLocation);
		if (Platform.getLocation().segmentCount() < newPath.segmentCount()) {
			int countRemoveSegments = 0;
			countRemoveSegments = newPath.segmentCount() - Platform.getLocation().segmentCount();
			newPath.removeLastSegments(countRemoveSegments - 1);
		}
		if ((ResourceUtilities.isPrefixOfWithIgnoredCase(Platform.getLocation(), newPath)) && (ResourceUtilities.equalsIgnoreCase(Platform.getLocation(),  newPath.removeLastSegments(1))) && (project.getName().equalsIgnoreCase(projectName))) {
			description.setName(projectName);
			if (description.getLocationURI() != null) {
				description.setLocation(null);
				description.setLocationURI(null);
			}
			deleteContent = false;
		} else {
			if (!(ResourceUtilities.equalsIgnoreCase(Platform.getLocation(),  newPath.removeLastSegments(1)))) {
				description.setLocation(new org.eclipse.core.runtime.Path(projectLocation));
			}
			description.setName(projectName);
			try {
				project.copy(description, false, new NullProgressMonitor());
				// The copy now holds the content, so the cleanup thread may delete the temporary
				// files.
				deleteContent = true;
			} catch (Exception exception) {
				exception.printStackTrace();
				deleteContent = false;
			}
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject mivaRexProject = root.getProject(projectName);
		// An already open project of that name is returned as it is, without the description
		// applied.
		if (!mivaRexProject.isOpen()) {
			mivaRexProject.create(description, new NullProgressMonitor());
			mivaRexProject.open(IResource.BACKGROUND_REFRESH, new NullProgressMonitor());
		}
		return (mivaRexProject);
	}

	/**
	 * Runs the check on the display thread through syncExec; the one-element array carries the
	 * result out of the anonymous Runnable.
	 */
	private boolean deleteOpenedResourcesFromTempProjectInUI(final IProject project) {
		final boolean[] result = new boolean[] {false};
		ResourcesManager.getDisplay().syncExec(new Runnable() {
			public void run() {
				result[0] = deleteOpenedResourcesFromTempProject(project);
			}
		});
		return (result[0]);
	}

	/**
	 * Takes the active editor of the active window, or of the first window when none is active. If
	 * that editor's file belongs to the temporary project, it closes the whole workbench page and
	 * returns true. An input that is not a FileEditorInput throws ClassCastException, which is
	 * caught and yields false.
	 */
	private boolean deleteOpenedResourcesFromTempProject(IProject project) {
		boolean result = false;
		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench != null) {
			IWorkbenchWindow activeWorkbenchWindow = workBench.getActiveWorkbenchWindow();

			if (activeWorkbenchWindow == null) {
				IWorkbenchWindow[] windows = workBench.getWorkbenchWindows();
				if (windows != null && windows.length != 0) {
					activeWorkbenchWindow = (WorkbenchWindow) windows[0];
				}
			}
			IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
			IEditorPart editorPart = page.getActiveEditor();
			FileEditorInput file = null;
			try {
				if (editorPart != null) {
					file = (FileEditorInput) editorPart.getEditorInput();
				}
				if ((file != null) && (file.getFile() instanceof IResource) && (((IResource)file.getFile()).getProject().equals(project))) {
					page.close();
					result = true;
				}
			} catch (Exception exception) {
				result = false;
			}
		}
		return (result);
	}
	
}
