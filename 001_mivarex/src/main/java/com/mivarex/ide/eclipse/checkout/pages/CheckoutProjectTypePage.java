/*
 * Lists the workbench's new-project wizards in a tree and runs the chosen one in its own dialog,
 * in place of moving to a next page inside the checkout wizard. Selecting a wizard item builds
 * that wizard and its WizardDialog. Next or a double-click then writes the stored project name and
 * location into the wizard's first page and locks those fields, hides the checkout wizard and
 * opens the dialog later on the display thread. After OK, the project the chosen wizard made,
 * named by the bracketed name, becomes the real project and the checkout wizard finishes; a
 * background thread then closes and deletes the bracketed project. The fields dialog,
 * newWizardPages, workbenchWizard and selectedWizardDescriptor carry state between these steps,
 * and openProjectTypeWizard is only reached once prepareSelectedWizard has set dialog and
 * newWizardPages.
 */
package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizard;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.util.ResourceUtilities;
import com.mivarex.ide.eclipse.wizards.MivarexActionWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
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

public class CheckoutProjectTypePage extends WizardPage {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	public static final String PAGE_NAME = Messages.PROJECT_TYPE_PAGE;
	private static final String PAGE_TITLE = Messages.PROJECT_TYPE_SELECTION;
	private static final String PAGE_DESCRIPTION = Messages.PROJECT_TYPE_MSG;
	/**
	 * Mnemonic variants of label and button texts, matched exactly by showDisablesCustomControls
	 * to find the name field, the location field and the default-location checkbox in the chosen
	 * wizard's page; a page using any other text is left as it is.
	 */
	private static final String PROJECT_NAME_CONTROL_LABEL = "Project name:";
	private static final String PROJECT_NAME_CONTROL_LABEL1 = "&Project name:";
	private static final String PROJECT_NAME_CONTROL_LABEL2 = "Project na&me:";
	private static final String PROJECT_LOCATION_CONTROL_LABEL = "Director&y:";
	private static final String PROJECT_LOCATION_CONTROL_LABEL1 = "&Directory:";
	private static final String PROJECT_LOCATION_CONTROL_LABEL2 = "&Location:";
	private static final String PROJECT_DEFAULT_CONTROL_LABEL = "Use &default";
	private static final String PROJECT_DEFAULT_CONTROL_LABEL1 = "Create new project in &workspace";
	private static final String PROJECT_DEFAULT_CONTROL_LABEL2 = "Create project from e&xisting source";
	private static final String PROJECT_DEFAULT_CONTROL_LABEL3 = "Use &default location";

	private static final String FILE_SEPARATOR_PROPERTY = "file.separator";

	/**
	 * Returned by canFlipToNextPage; true only after a wizard item is selected, cleared when a
	 * folder item is selected or creation fails.
	 */
	private boolean goToNextPage = false;
	private WorkbenchWizardElement selectedWizardDescriptor = null;
	private IWizardPage[] newWizardPages = null;
	private WizardDialog dialog = null;
	/**
	 * Set by createProject and passed as both the deleteContent and force flags when the bracketed
	 * project is deleted: true after its description was copied elsewhere, false when it was
	 * reused without copying, so its files stay on disk.
	 */
	private Boolean deleteContent = false;
	/**
	 * The wizard built from the selected descriptor; its class name decides whether the cleanup
	 * thread waits for an editor.
	 */
	private IWorkbenchWizard workbenchWizard = null;
	
	public CheckoutProjectTypePage(String pageName) {
		super(pageName);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		topLevel.setLayout(gridLayout);
		// empty spacer label above the tree
		new Label(topLevel, SWT.NONE);
		// FILL_BOTH lets the tree take all space left below the spacer label.
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		
		final Tree tree = new Tree(topLevel, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tree.setLayoutData(gd);
		this.fillTreeProjects(tree);
		
		tree.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				Tree t = (Tree)e.getSource();
				TreeItem[] treeItem = t.getSelection();
				// An empty selection leaves the previous state as it is.
				if (treeItem.length != 0) {
					// Folder items carry no data, so getData() is null for them and the else
					// branch makes the page incomplete.
					WorkbenchWizardElement wizardDescriptor = (WorkbenchWizardElement)treeItem[0].getData();
					if (wizardDescriptor != null) {
						selectedWizardDescriptor = wizardDescriptor;
						goToNextPage = true;
						setPageComplete(true);
						// The dialog is rebuilt on every wizard selection so its page controls
						// exist before Next is pressed.
						prepareSelectedWizard();
					} else {
						selectedWizardDescriptor = null;
						goToNextPage = false;
						setPageComplete(false);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		tree.addMouseListener(new MouseListener() {
			
			public void mouseUp(MouseEvent e) {
				
			}
			
			public void mouseDown(MouseEvent e) {
				
			}
			
			public void mouseDoubleClick(MouseEvent e) {
				// Rebuilds the dialog for the current selection, then does the same as
				// getNextPage.
				prepareSelectedWizard();
				if (newWizardPages != null && dialog != null) {
					// Only the first page of the chosen wizard is edited; the first child of its
					// shell is searched recursively.
					WizardPage page = (WizardPage)newWizardPages[0];
					if (page.getShell().getChildren().length != 0) {
						Composite composite = (Composite)page.getShell().getChildren()[0];						
						showDisablesCustomControls(composite);
					}
					openProjectTypeWizard();
				}
			}
		});

		setControl(topLevel);
		// Incomplete until a wizard item is selected.
		setPageComplete(false);
	}
	
	/**
	 * Creates the chosen wizard, initialises it with the checkout wizard's workbench and
	 * selection, and creates its dialog without opening it, so the page controls exist. A failed
	 * dialog.create() is only printed. If the wizard has no pages, newWizardPages is left null.
	 */
	private void prepareSelectedWizard() {
		
		if (this.selectedWizardDescriptor != null) {	
			try {					
				// Closing the earlier dialog first leaves at most one built dialog when the
				// selection changes.
				if (dialog != null && dialog.getShell() != null) {
					dialog.close();
				}
				dialog = null;
				newWizardPages = null;
				workbenchWizard = selectedWizardDescriptor.createWizard();
				MivaRexCheckoutWizard w = (MivaRexCheckoutWizard)this.getWizard();
				
				workbenchWizard.init(w.getWorkbench(), w.getSelection());
				
				// A null parent shell gives the dialog its own top-level window.
				dialog = new WizardDialog(null, workbenchWizard);
				
				try {
					// showDisablesCustomControls depends on the controls that create() builds; a
					// failure here still leaves the dialog set.
					dialog.create();			
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (workbenchWizard.getPageCount() != 0) {
					newWizardPages = workbenchWizard.getPages();
				}
				
			} catch (CoreException ex) {
				// Thrown by createWizard; the page then cannot move on.
				ex.printStackTrace();
				goToNextPage = false;
				setPageComplete(false);
			}
		}
	}

	/**
	 * Adds one folder item per category except the MivaRex one, with a child item for each wizard
	 * tagged "project". Categories with no such wizard are left out. Only direct subcategories of
	 * the root category are read.
	 */
	private void fillTreeProjects(Tree tree) {
		
		log.debug("Started");
		
		IWizardRegistry wizardRegistry = WorkbenchPlugin.getDefault().getNewWizardRegistry();
		
		IWizardCategory[] categories = wizardRegistry.getRootCategory().getCategories();

		for (IWizardCategory c : categories) {
			// Skip the MivaRex category
			if (!c.getLabel().equals(Messages.MIVAREX_LABEL)) {
				IWizardDescriptor[] descriptors = c.getWizards();
				if (descriptors.length != 0) {
					List<WorkbenchWizardElement> wizardsList = new ArrayList<WorkbenchWizardElement>();
					for (IWizardDescriptor d : descriptors) {
						// Only WorkbenchWizardElement offers getTags and is what the selection
						// listener casts item data to, so other descriptor types are dropped.
						if (d instanceof WorkbenchWizardElement) {
							WorkbenchWizardElement wizardElement = (WorkbenchWizardElement)d;
							boolean isProject = false;
							for (String tag : wizardElement.getTags()) {
								if (tag.equals("project")) {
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
						// Folder items get no data, which the selection listener treats as "no
						// wizard".
						TreeItem parentItem = new TreeItem(tree, 0);						
						parentItem.setText(c.getLabel());
						
                        // A shared workbench image, so it is not disposed here.
                        Image folderImg = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
                        parentItem.setImage(folderImg);
						
						for (WorkbenchWizardElement wizardElement : wizardsList) {
							String label = wizardElement.getLabel();
							TreeItem item = new TreeItem(parentItem, 0);
							item.setText(label);	
							ImageDescriptor imageDescriptor = wizardElement.getImageDescriptor();
							if (imageDescriptor != null) {
								// createImage makes a new image for each item, so each one is
								// disposed with its own item.
								final Image image = imageDescriptor.createImage();
								item.setImage(image);
								item.addDisposeListener(new DisposeListener() {
									public void widgetDisposed(DisposeEvent e) {
										image.dispose();
									}
								});
							}
							// Read back by the selection listener.
							item.setData(wizardElement);
						}
					}
				}
			}
		}
		
		log.debug("Ended");
	}

	@Override
	public boolean canFlipToNextPage() {
		return goToNextPage;
	}
	
	@Override
	public IWizardPage getNextPage() {
		// Never returns a page: the chosen wizard's dialog is opened instead, and a null next page
		// keeps the checkout wizard on this page. canFlipToNextPage is overridden, so button
		// updates do not reach this method.
		IWizardPage nextPage = null;
		if (newWizardPages != null && dialog != null) {
			WizardPage page = (WizardPage)newWizardPages[0];
			if (page.getShell().getChildren().length != 0) {
				Composite composite = (Composite)page.getShell().getChildren()[0];
				showDisablesCustomControls(composite);
			}
			openProjectTypeWizard();
		}
		
		return nextPage;
	}
	
	/**
	 * Walks controls depth-first in child order and relies on each label preceding its field: a
	 * matching label sets a flag, the next Text on the same level gets the value and is disabled,
	 * and the value is set to null so only one field takes it. Flags are per call, so a label and
	 * its field must share a parent. Example: name "demo" gives "[demo]"; location "/ws/demo"
	 * gives "/ws" + separator + "[demo]", i.e. "/ws/[demo]" on Unix; a path with no last segment
	 * is shown whole. Matching checkboxes are ticked and disabled.
	 */
	private void showDisablesCustomControls(Composite composite) {
		String projectName = SelectedInformationForCreating.getInstance().getProjectName();		
		String projectLocation = SelectedInformationForCreating.getInstance().getProjectLocation();

		boolean isProjectName = false;
		boolean isProjectLocation = false;
		
		Control[] children = composite.getChildren();
		for (Control child : children) {
			if (child instanceof Text) {
				Text t = (Text)child;
				if (isProjectName && projectName != null) {
					t.setText("[" + projectName +"]");
					projectName = null;
					t.setEnabled(false);
				} else if (isProjectLocation && projectLocation != null) {
					IPath location = new Path(projectLocation);
					String pName = "";
					if (location.lastSegment() != null) {
						pName = "[" + location.lastSegment() + "]"; 
						t.setText(location.removeLastSegments(1).toOSString() + System.getProperty(FILE_SEPARATOR_PROPERTY) + pName);
					} else {
						t.setText(location.toOSString());
					}								
					projectLocation = null;
					t.setEnabled(false);
				}
			} else if (child instanceof Label) {
				Label label = (Label)child;
				if (label.getText().equals(PROJECT_NAME_CONTROL_LABEL) || 
					label.getText().equals(PROJECT_NAME_CONTROL_LABEL1) ||
					label.getText().equals(PROJECT_NAME_CONTROL_LABEL2)) {
					isProjectName = true;
				} else if (label.getText().equals(PROJECT_LOCATION_CONTROL_LABEL) || 
						   label.getText().equals(PROJECT_LOCATION_CONTROL_LABEL1) ||
						   label.getText().equals(PROJECT_LOCATION_CONTROL_LABEL2)) {
					isProjectLocation = true;
				}
			} else if (child instanceof Button) {
				Button b = (Button)child;
				if (b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL) ||
					b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL1) ||
					b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL2) ||
					b.getText().equals(PROJECT_DEFAULT_CONTROL_LABEL3)) {
					b.setEnabled(false);
					b.setSelection(true);
				}
			} else if (child instanceof Composite) {
				// A nested composite starts with fresh flags but keeps the values not yet used at
				// this level.
				showDisablesCustomControls((Composite)child);
			}
		}
	}
	
	/**
	 * Null until a wizard with at least one page has been prepared.
	 */
	public IWizardPage[] getNewWizardPages() {
		return newWizardPages;
	}
	
	/**
	 * Hides the checkout wizard and queues a runnable on the display thread that opens the
	 * prepared dialog; all work after the dialog closes happens inside that runnable.
	 */
	private void openProjectTypeWizard() {
		final String projectName = SelectedInformationForCreating.getInstance().getProjectName();
		final MivaRexCheckoutWizard w = (MivaRexCheckoutWizard)this.getWizard();
		
		w.getContainer().getShell().setVisible(false);
		
		// Makes each page the dialog turns to visible.
		dialog.addPageChangedListener(new IPageChangedListener() {
			
			public void pageChanged(PageChangedEvent event) {
				IWizardPage page = (IWizardPage)event.getSelectedPage();				
				page.setVisible(true);
			}
		});
		
		if (dialog != null) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// Handle for the project the chosen wizard creates, named by the bracketed text
			// written into its name field; it need not exist yet.
			final IProject project = root.getProject("[" + projectName + "]");
			try {
				final Runnable r = new Runnable() {			
					public void run() {	
						// Location for the real project, taken from the checkout wizard's location
						// field.
						String projectLocation = w.getCheckoutAsSinglePage().getProjectLocationText().getText();
						
						// open() blocks until the chosen wizard is finished or cancelled.
						if (dialog.open() == Window.OK) {							
							try {
								SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();
								
								Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(w.getCheckoutMainPage().getServersCombo());
								// Either creates a new MivaRex workspace or includes the elements
								// into the existing workspace location, before the project is
								// built on top of it.
								if (createHelper.isNeedCreateWorkspace()) {
									MivaRexCheckoutWizardHelper.createNewWorkspace(null, session, w);
								} else {
									String location = createHelper.getWorkspaceLocation();
									File workspaceLocation = new File(location);									
									MivaRexCheckoutWizardHelper.includeElementstoWorkspace(new NullProgressMonitor(), session, workspaceLocation);
								}
								// Turns the bracketed project into the real one; see
								// createProject.
								IProject mivaRexProject = createProject(project, projectName, projectLocation);
								MivarexActionWizard.mapProjectToMivaRex(mivaRexProject);
								ResourcesManager rManager = ResourcesManager.getInstance();
								rManager.refreshProjectTree(mivaRexProject);
								
								SelectedInformationForCreating.getInstance().setCreatedWithNewConfWizard(true);
								SelectedInformationForCreating.getInstance().setSkipPreValidation(true);
								// The skip flag is reset in finally so it does not carry into
								// later runs even if performFinish throws.
								try {
									w.performFinish();
								} finally {
									SelectedInformationForCreating.getInstance().setSkipPreValidation(false);
								}
							} catch (Exception ex) {
								// On any failure the checkout wizard is shown again with Next
								// disabled and a warning carrying the message.
								ex.printStackTrace();
								goToNextPage = false;
								setPageComplete(false);
								w.getContainer().getShell().setVisible(true);
								MessageHandler.showWarningMessage("Project creation failed: " + ex.getMessage());
							}
						} else {
							// Cancelling the chosen wizard cancels the checkout wizard too.
							w.performCancel();
						}
						// Runs off the display thread so the waits below do not block it; it
						// starts after both OK and cancel but acts only when the return code is 0,
						// Window.OK.
						new Thread() {
							public void run() {
								if (dialog.getReturnCode() == 0) {
									try {
										// For the PDE plug-in project wizard, waits for an editor
										// on a file of the bracketed project to become active: at
										// most three checks with two 300 ms sleeps, about 600 ms
										// in all.
										if (workbenchWizard.getClass().toString().equals("class org.eclipse.pde.internal.ui.wizards.plugin.NewPluginProjectWizard")) {
											int count = 0;
											while (statusOpenedResourcesFromTempProject(project) == false && count < 2) {
											 	Thread.sleep(300);
											 	count++;
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}					
									try {
										project.close(new NullProgressMonitor());
										project.delete(deleteContent, deleteContent, new NullProgressMonitor());
									} catch (CoreException e) {
										e.printStackTrace();
									}				
								}
							}
						}.start();
					}
				};
				
				// asyncExec lets this method and getNextPage return before the dialog opens.
				ResourcesManager.getDisplay().asyncExec(r);
			} catch (Exception ex) {
				
			}
		}
	}
	
	/**
	 * Gives the bracketed project's description the real name and location. When projectLocation
	 * lies directly under the workspace root and the names match ignoring case, the description is
	 * only renamed and its location cleared; otherwise it is copied, under the folder's name if
	 * the location lies directly under the root, or else to projectLocation under projectName.
	 * Then the real project is created and opened unless it is already open.
	 */
	private IProject createProject(IProject project, String projectName, String projectLocation) throws CoreException {
		IProjectDescription description = project.getDescription();		
		IPath newPath = new Path(projectLocation);
		
		if (Platform.getLocation().segmentCount() < newPath.segmentCount()) {
			int countRemoveSegments = 0;
			countRemoveSegments = newPath.segmentCount() - Platform.getLocation().segmentCount();
			newPath.removeLastSegments(countRemoveSegments - 1);
		}

		// Comparisons ignore case; the location's parent must equal the workspace root, e.g. root
		// /ws and location /ws/demo.
		if (ResourceUtilities.isPrefixOfWithIgnoredCase(Platform.getLocation(), newPath) &&
			ResourceUtilities.equalsIgnoreCase(Platform.getLocation(), newPath.removeLastSegments(1)) &&
			project.getName().equalsIgnoreCase(projectName)) {
			
			description.setName(projectName);
			
			if (description.getLocationURI() != null) {
				description.setLocation(null);
				description.setLocationURI(null);
			}
			
			deleteContent = false;
		} else {
			// Directly under the workspace root the project name must equal the folder name, e.g.
			// location /ws/app with name demo becomes app, with a warning.
			if (ResourceUtilities.equalsIgnoreCase(Platform.getLocation(), newPath.removeLastSegments(1))) {
				if (!projectName.equalsIgnoreCase(newPath.lastSegment())) {
					MessageHandler.showWarningMessage("Your project name will be automatically reverted to [" + newPath.lastSegment() + "]");
				}
				projectName = newPath.lastSegment();
				description.setName(newPath.lastSegment());
			} else {
				// Outside the workspace root the chosen name is kept and the location set
				// explicitly.
				description.setLocation(new Path(projectLocation));
				description.setName(projectName);
			}
			
			try {
				// A failed copy is printed and rethrown, so no project is created from the
				// description below.
				project.copy(description, false, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
				deleteContent = false;
				throw e;
			}
			
			// The description now lives on a copy, so the bracketed project's content can be
			// deleted later.
			deleteContent = true;
		}
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject mivaRexProject = root.getProject(projectName);
		
		// An already open project of that name is returned as it is, without the new description.
		if (mivaRexProject.isOpen() == false) {
			mivaRexProject.create(description, new NullProgressMonitor());
			mivaRexProject.open(IResource.BACKGROUND_REFRESH, new NullProgressMonitor());
		}		
		
		return mivaRexProject;
	}
	
	@SuppressWarnings("unused")
	private boolean deleteOpenedResourcesFromTempProject(final IProject project) {
		final IWorkbench workBench = PlatformUI.getWorkbench();
		
		if (workBench != null) {
			Display.getDefault().syncExec(new Runnable() {
				
				public void run() {
					IWorkbenchWindow activeWorkbenchWindow = workBench.getActiveWorkbenchWindow();
					
					if (activeWorkbenchWindow == null) {
						IWorkbenchWindow[] workbenchWindows = workBench.getWorkbenchWindows();
						if (workbenchWindows != null && workbenchWindows.length != 0) {
							activeWorkbenchWindow = (WorkbenchWindow)workbenchWindows[0];
						}
					}
					
					IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
					IEditorPart editorPart = page.getActiveEditor();
					FileEditorInput file = null;
					try {
						if (editorPart != null) {
							file = (FileEditorInput)editorPart.getEditorInput();
						}
						if (file != null) {
							if (file.getFile() instanceof IResource) {
								IResource resourceFile = (IResource)file.getFile();
								if (resourceFile.getProject().equals(project)) {
									page.close();
								}
							}
						}
					} catch (Exception ex) {
						
					}
				}
			});
		}
		return false;
		
	}
	
	/**
	 * True only when the active editor of the active workbench window, or else the first window,
	 * edits a file of the given project; an exception from the editor-input cast gives false.
	 */
	private boolean statusOpenedResourcesFromTempProject(final IProject project) {
		final IWorkbench workBench = PlatformUI.getWorkbench();
		
		if (workBench != null) {
			IWorkbenchWindow activeWorkbenchWindow = workBench.getActiveWorkbenchWindow();
			
			if (activeWorkbenchWindow == null) {
				IWorkbenchWindow[] workbenchWindows = workBench.getWorkbenchWindows();
				if (workbenchWindows != null && workbenchWindows.length != 0) {
					// Falls back to the first window when none is active.
					activeWorkbenchWindow = (WorkbenchWindow)workbenchWindows[0];
				}
			}
			
			IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
			IEditorPart editorPart = page.getActiveEditor();
			FileEditorInput file = null;
			try {
				if (editorPart != null) {
					file = (FileEditorInput)editorPart.getEditorInput();
				}
				if (file != null) {
					if (file.getFile() instanceof IResource) {
						IResource resourceFile = (IResource)file.getFile();
						if (resourceFile.getProject().equals(project)) {									
							return true;
						}
					}
				}
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
		
	}

}
