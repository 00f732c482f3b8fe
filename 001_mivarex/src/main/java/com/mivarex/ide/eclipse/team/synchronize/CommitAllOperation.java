/*
 * Runs a "commit all" wizard over the synchronize view's elements and then promotes what the user
 * checked. run() reports the start and stops with a warning if the sync info set is empty;
 * otherwise, on the display thread, it builds one checkbox-tree page for each of five operations
 * (modified, external, missing, default group, overlap) and keeps only pages whose filter matches
 * something. When the user finishes and gives a comment, each shown page runs its own operation on
 * its checked elements inside a progress dialog. The union of checked elements that pass the
 * promote filter is then promoted with the same comment. Each page also offers a context menu of
 * diff actions for the selected resource.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.AbstractDiffActionDelegate;
import com.mivarex.ide.eclipse.actions.DiffBackedAction;
import com.mivarex.ide.eclipse.actions.DiffBasisAction;
import com.mivarex.ide.eclipse.actions.DiffFileOnDiskAction;
import com.mivarex.ide.eclipse.actions.DiffMostRecentAction;
import com.mivarex.ide.eclipse.actions.DifferenceAgainstAction;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.ISynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall.DefaultGroupSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall.ExternalSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall.MissingSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall.ModifiedSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall.OverlapSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall.PromoteSynchronizeModelElementOperation;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.synchronize.SyncInfoSet;
import org.eclipse.team.internal.ui.synchronize.CompressedFoldersModelProvider;
import org.eclipse.team.internal.ui.synchronize.SyncInfoModelElement;
import org.eclipse.team.internal.ui.synchronize.SynchronizeModelElementLabelProvider;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;
import org.eclipse.team.ui.synchronize.SynchronizeModelOperation;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

public class CommitAllOperation extends SynchronizeModelOperation {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
    /**
     * Same array passed to the superclass; the wizard walks up from its first element to find the
     * tree input.
     */
    final IDiffElement[] diffElements;

	public CommitAllOperation(ISynchronizePageConfiguration configuration, IDiffElement[] elements) {
		super(configuration, elements);
		diffElements = elements;
	}

	/**
	 * The finished message is shown only after syncExec returns, which is after the blocking
	 * wizard dialog closes, whether the user finished or cancelled.
	 */
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		MessageHandler.showSuccessMessage(Messages.COMMITALL_COMMAND_STARTED);

		// An empty set ends the operation here, so neither the wizard nor the finished message is
		// shown.
		SyncInfoSet syncInfoSet = getSyncInfoSet();
		if (syncInfoSet.isEmpty()) {
			final String errorMessage = Messages.SYNC_VIEW_WARNING;
			MessageHandler.showErrorMessage(errorMessage);
			return;
		}

        // syncExec creates the SWT widgets on the display thread and holds this caller until the
        // runnable, including the open dialog, has returned.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Wizard wizard = new Wizard() {
                    // A null comment keeps the wizard open by returning false; otherwise the work
                    // runs in a progress dialog and the wizard closes with true even if that work
                    // reported an error.
                    public boolean performFinish() {
                    	
                        final String comment = MessageHandler.getComment2(getWindowTitle());
                        if (comment != null) {
	                    	try {
	                    		IRunnableWithProgress runnable = new IRunnableWithProgress() {
	
	                    			public void run(final IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
	
	                    				try {
	                    					// The cast holds because only
	                    					// MyFileSelectionWizardPage instances are added to
	                    					// this wizard.
	                    					IWizardPage[] pages = getPages();
	
	                    					List<ISynchronizeModelElement> allSelectedElements = new ArrayList<ISynchronizeModelElement>();
	                    					for (int i = 0; i < pages.length; i++) {
	                    						MyFileSelectionWizardPage page = (MyFileSelectionWizardPage) pages[i];
	                    						// Each page runs its own operation right away, in
	                    						// page order, so if a later page throws, the earlier
	                    						// pages' operations have already been performed and
	                    						// promotion is skipped.
	                    						ISynchronizeModelElement[] selectedElementsOnPage = page.prepareElementsToPromote(comment, progressMonitor);
	                    						allSelectedElements.addAll(Arrays.asList(selectedElementsOnPage));
	                    					}
	                    					
	                    					// Nothing checked on any shown page means a warning
	                    					// and no promotion.
	                    					if (allSelectedElements.isEmpty()) {
	                    						MessageHandler.showErrorMessage(Messages.PROMOTE_WARNING);
	                    						return;
	                    					}
	                    					
	                    					PromoteSynchronizeModelElementOperation promoteOperation = new PromoteSynchronizeModelElementOperation("promote", Messages.PROMOTE);
	                    					// The set removes duplicates: a file checked on both
	                    					// the modified and the overlap page is promoted once.
	                    					Set<IResource> elementsToPromote = new HashSet<IResource>();
	                    					ISynchronizeElementFilter f = promoteOperation.getFilter();
	                    					for (ISynchronizeModelElement modelElement : allSelectedElements) {
	                    						// Status is read after the page operations above
	                    						// have run, and the promote filter decides from it.
	                    						StatusData status = ResourcesManager.getInstance().getResourceStatus(modelElement.getResource());
		                    					if(f.select(modelElement, status)) {
		                    						elementsToPromote.add(modelElement.getResource());
		                    					}
	                    					}

	                    					// When no checked element passes the promote filter,
	                    					// the runnable ends without any message.
	                    					if (elementsToPromote.isEmpty()) {
	                    						return;
	                    					}
	                    					
	                    					promoteOperation.performOperation(elementsToPromote.toArray(new IResource[elementsToPromote.size()]), comment, progressMonitor);

	                    				} catch (ServerConnectionFailedException e) {
	    									// A lost server connection disables every MivaRex
	    									// project before reporting.
	    									ResourcesManager.getInstance().disableProjects(ResourcesManager.getAllProjectsUnderMivaRex(), progressMonitor, true);
	    	    							MessageHandler.showErrorMessage(e.getMessage());		
		    							} catch (NotInWorkspaceException e) {
	    									// Outside a workspace, workspace information is
	    									// refreshed for all MivaRex projects before reporting.
	    									WorkspaceInfoManager.getInstance().updateWorkspaceInformation(ResourcesManager.getAllProjectsUnderMivaRex(), false, progressMonitor);
	    	    							MessageHandler.showErrorMessage(e.getMessage());	    							
	                    				} catch (OperationCanceledException e) {
	                    					// nothing to do
	                    				} catch (Throwable e) {
	                    					EclipsePlugin.logWarn(e);
	                    					MessageHandler.showErrorMessage(e.getMessage());
	                    				}
	                    			}
	                    		};
				
				                // run(true, true, ...) executes the runnable on a separate thread
				                // and lets the user cancel; the dialog has no parent shell.
				                ProgressMonitorJobsDialog dialog = new ProgressMonitorJobsDialog(null);
				                dialog.run(true, true, runnable);
	
				            } catch (Exception e) {
				                // Exceptions thrown by the dialog itself, such as an
				                // InvocationTargetException or an InterruptedException, are only
				                // shown; the wizard still closes.
				                MessageHandler.showErrorMessage(e.getMessage());
				            }
				            
				            return true;
                        }
                        
                        return false;
                    }
                };

                ITreeContentProvider contentProvider = new BaseWorkbenchContentProvider();

                // Stays null when there are no diff elements, so the pages then get a null input.
                Object input = null;

                // the wizard input is the root of the first diff element
                for (int i = 0; i < diffElements.length; i++) {
                    // Only the first element is used: the loop climbs to the topmost ancestor with
                    // no parent and then breaks.
                    input = diffElements[i];
                    while (((IDiffElement) input).getParent() != null) {
                        input = ((IDiffElement) input).getParent();
                    }
                    break;
                }

                // All pages share one content provider and input; each wraps a different operation
                // and filters the tree through it.
                MyFileSelectionWizardPage modifiedPage = create(contentProvider, new ModifiedSynchronizeModelElementOperation(), input);
                MyFileSelectionWizardPage externalPage = create(contentProvider, new ExternalSynchronizeModelElementOperation(), input);
                MyFileSelectionWizardPage missingPage = create(contentProvider, new MissingSynchronizeModelElementOperation(), input);
                MyFileSelectionWizardPage defaultGroupPage = create(contentProvider, new DefaultGroupSynchronizeModelElementOperation(), input);
                MyFileSelectionWizardPage overlapPage = create(contentProvider, new OverlapSynchronizeModelElementOperation(), input);

                MyFileSelectionWizardPage[] pages = new MyFileSelectionWizardPage[] { modifiedPage, externalPage, missingPage,
                        defaultGroupPage, overlapPage };

                for (int i = 0; i < pages.length; i++) {
                    // Pages with nothing matching their filter are left out, so performFinish only
                    // goes through the pages the user saw.
                    if (pages[i].hasResourcesMatchFilters()) {
                        decorate(pages[i]);
                        wizard.addPage(pages[i]);
                    }
                }

                // The operation's shell is the parent of the dialog.
                WizardDialog dialog = new WizardDialog(CommitAllOperation.this.getShell(), wizard);
                wizard.setWindowTitle(Messages.COMMIT_ALL);

                dialog.setPageSize(250, 250);
                // create() builds the dialog's controls with the 250 by 250 page size set above
                // before it is opened.
                dialog.create();
                dialog.setBlockOnOpen(true);
                // With blocking on, open() returns only when the wizard closes, which is what
                // keeps syncExec waiting.
                dialog.open();
            }

            // Wraps the synchronize label provider in the workbench label decorator, so tree items
            // get the workbench's label decorations.
            private void decorate(SyncElementSelectionWizardPage page) {
                page.setLabelProvider(new DecoratingLabelProvider(new SynchronizeModelElementLabelProvider(), PlatformUI.getWorkbench()
                        .getDecoratorManager().getLabelDecorator()));
            }
        });
        MessageHandler.showSuccessMessage(Messages.COMMITALL_COMMAND_FINISHED);
	}

	/**
	 * The operation's id and title go to the page's title and choice parameters in that order, and
	 * the page uses a one-element filter array built from the operation's filter.
	 */
	public MyFileSelectionWizardPage create(ITreeContentProvider cp, final ISynchronizeModelElementOperation operation, Object input) {
		final ISynchronizeElementFilter[] filters = new ISynchronizeElementFilter[] { operation.getFilter() };
		MyFileSelectionWizardPage page = new MyFileSelectionWizardPage(cp, filters, operation.getId(), operation.getTitle(), input) {
			ISynchronizeElementFilter[] getFilters() {
				return filters;
			}
			// Collects the checked elements that pass the operation's filter, converts them to
			// resources and performs the operation with the comment. It returns the model elements
			// rather than the resources so that the caller can check them again against the
			// promote filter. Exceptions go up to the catch blocks in performFinish.
			ISynchronizeModelElement[] prepareElementsToPromote(String commentPath, IProgressMonitor monitor) throws Exception {
				ISynchronizeModelElement[] selectedSyncElements = getSelectedElements(operation.getFilter());
				IResource[] selectedElements = MivaRexTeamSyncWizard.convert(selectedSyncElements);
				operation.performOperation(selectedElements, commentPath, monitor);
				return selectedSyncElements;
			}
		};
		page.setDescription(operation.getDescription());
		return page;
	}

	/**
	 * Adds the per-page operation step and a diff context menu to the selection page; subclasses
	 * come from create().
	 */
	abstract class MyFileSelectionWizardPage extends SyncElementSelectionWizardPage {
		public MyFileSelectionWizardPage(ITreeContentProvider cp, ISynchronizeElementFilter[] filter, String title, String choice,
				Object input) {
			super(cp, filter, title, choice, input);
		}

		abstract ISynchronizeModelElement[] prepareElementsToPromote(String commentPath, IProgressMonitor monitor) throws Exception;
		abstract ISynchronizeElementFilter[] getFilters();

		public void createControl(Composite parent) {
			// The tree viewer exists only after the superclass builds the control, so the menu is
			// attached afterwards.
			super.createControl(parent);
			CheckboxTreeViewer tv = this.getTreeViewer();
			createMenus(tv);
		}
		
		private void createMenus(CheckboxTreeViewer tv) {
			// One image descriptor is loaded per page and shared by all four diff items.
			ImageDescriptor imageDesc = ResourceUtilities.getImageDescriptor("icons/diff.gif", EclipsePlugin.getDefault().getBundle());
			final Control control = tv.getControl();
			MenuManager contextMenuManager = new MenuManager();
			// Clearing the menu before each show lets the listener rebuild it for the current
			// selection, so the group marker is never added twice.
			contextMenuManager.setRemoveAllWhenShown(true);
			Menu menu = contextMenuManager.createContextMenu(control);
			contextMenuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager mgr) {
					final CheckboxTreeViewer tv = getTreeViewer();
					// Only the first selected item counts; a compressed folder node, or data that
					// is not a SyncInfoModelElement, leaves the menu empty.
					TreeItem[] item = tv.getTree().getSelection();
					if (item != null && item.length > 0) {
						Object element = item[0].getData();
						IResource resource = null;
						if(element instanceof CompressedFoldersModelProvider.CompressedFolderDiffNode) {
							return;
						}
						if (element instanceof SyncInfoModelElement) {
							resource = ((SyncInfoModelElement) element).getResource();
						}
						if (resource != null) {
							IMenuManager subMenu = new MenuManager(Messages.DIFF_AGAINST);
							ResourcesManager rManager = ResourcesManager.getInstance();
							// Status is read once, and each action's isValidForAction decides from
							// it whether its item is enabled.
							StatusData statusData = rManager.getResourceStatus(resource);

							List<IResource> list = new ArrayList<IResource>();
							list.add(resource);
							// Each diff action gets a selection holding just this resource.
							IStructuredSelection selection = new StructuredSelection(list);

				            IAction action = null;
							DiffMostRecentAction diffMostRecentAction = new DiffMostRecentAction(Messages.MOST_RECENT_VERSION);
							action = buildMenuItemAction(diffMostRecentAction, selection);
							action.setEnabled(diffMostRecentAction.isValidForAction(statusData, resource));
							subMenu.add(action);
							
							DiffBackedAction diffBackedAction = new DiffBackedAction(Messages.BACKED_VERSION);
							action = buildMenuItemAction(diffBackedAction, selection);
							action.setEnabled(diffBackedAction.isValidForAction(statusData, resource));
							subMenu.add(action);
							
							DiffFileOnDiskAction diffFileOnDiskAction = new DiffFileOnDiskAction(Messages.FILE_ON_DISK);
							action = buildMenuItemAction(diffFileOnDiskAction, selection);
							action.setEnabled(diffFileOnDiskAction.isValidForAction(statusData, resource));
							subMenu.add(action);
                            
							DiffBasisAction diffBasisAction = new DiffBasisAction(Messages.BASIS_VERSION);
							action = buildMenuItemAction(diffBasisAction, selection);
							action.setEnabled(diffBasisAction.isValidForAction(statusData, resource));
							subMenu.add(action);
							
							// add the group marker that indicates where
					        // contributed context menu additions should go
							final String DIFF_GROUP_KEY = "diff-group";
							contextMenuManager.add(new GroupMarker(DIFF_GROUP_KEY));
							contextMenuManager.appendToGroup(DIFF_GROUP_KEY, subMenu);
						}
					}
				}
				// Hands the selection to the diff action along with the page's part, then wraps it
				// in a JFace Action with the same text. When the item is chosen, the action is run
				// through an anonymous AbstractDiffActionDelegate.
				private IAction buildMenuItemAction(final DifferenceAgainstAction diffAction, IStructuredSelection selection) {
					diffAction.selectionChanged(getPart(), selection);
		            IAction action = new Action(diffAction.getText())
		            {
		                public final void run()
		                {
		                	AbstractDiffActionDelegate ad = new AbstractDiffActionDelegate(diffAction){};
		                	ad.run(diffAction);
		                }
		            };
		            action.setImageDescriptor(imageDesc);
					return action;
				}
			});
			// The menu manager builds its contents from the listener each time the control's menu
			// is about to show.
			control.setMenu(menu);
		}
	}
}
