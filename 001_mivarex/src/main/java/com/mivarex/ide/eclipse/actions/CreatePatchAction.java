/*
 * Collects the status of the selected resources that are in the KEPT, MODIFIED or OVERLAP state
 * and shows them in a CreatePatchDialog. Folders and projects are queried recursively, plain files
 * as they are. One StatusCommand is reused for every query, and each query appends its results to
 * a shared list. That list is deduplicated through a HashSet and filtered before the dialog opens
 * on the display thread.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.CreatePatchDialog;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CreatePatchAction extends BaseAction {

    private Logger log=EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public CreatePatchAction(String name) {
		super(name);
	}

	@Override
	public int runAction(IProgressMonitor monitor) {
		IProject[] projects=getProjects();
		// Returns 0 without any start or finish message when nothing is selected.
		if (projects.length==0)return 0;
		
		// The subscriber is given the selected projects before any status query runs.
		MivaRexTeamSubscriber.getInstance().setSelectedProjects(projects);
		final ArrayList<IResource> resources = getSelectedResources();
	
		boolean recursive = false;
		List<String> resPath = new ArrayList<String>();
		List<String> resRecursivePath = new ArrayList<String>();
		// For example, selecting folder src and file a.txt puts the src path in resRecursivePath
		// and the a.txt path in resPath, and sets recursive to true.
		for ( IResource r : resources ) {
			if( r.getType() == IResource.FOLDER || r.getType() == IResource.PROJECT) {
				recursive = true;
				resRecursivePath.add(r.getLocation().toOSString());
			} else {
				resPath.add(r.getLocation().toOSString());
			}
		}
		
		// Workspace info is taken from the first project only, and every query below uses it.
		WorkspaceFullInfo wsi = WorkspaceInfoManager.getInstance().getWorkspaceInfo(projects[0], true);
		final List<StatusData> statusDataRef  = new ArrayList<StatusData>();
		
		// The same command object is reused; findElements sets its elements, state filter and
		// recursion flag again before each query.
		StatusCommand cmd = StatusCommandBuilder.getInstance().newCommand();
		/* last arg: 
		 * true   - search folders and projects recursively
		 * false  - find selected resources as is
		 */
		
		if ( recursive ){
			String[] elements = resRecursivePath.toArray(new String[resRecursivePath.size()]);
			// Three passes, one per state, all appending to statusDataRef, so a resource found in
			// more than one state can appear more than once.
			findElements(cmd, wsi, statusDataRef, monitor, elements, ElementState.KEPT, true);
			findElements(cmd, wsi, statusDataRef, monitor, elements, ElementState.MODIFIED, true);
			findElements(cmd, wsi, statusDataRef, monitor, elements, ElementState.OVERLAP, true);
		}
		// The file queries run even when no file was selected, with an empty element array.
		String [] elements = resPath.toArray(new String[resPath.size()]);
		findElements(cmd, wsi, statusDataRef, monitor, elements, ElementState.KEPT, false);
		findElements(cmd, wsi, statusDataRef, monitor, elements, ElementState.MODIFIED, false);
		findElements(cmd, wsi, statusDataRef, monitor, elements, ElementState.OVERLAP, false);

		// The HashSet removes duplicates only as far as StatusData equality allows, and the
		// resulting order follows the set's iteration, not the selection.
		final List<StatusData> statuses = removeSomeResource(new HashSet<StatusData>(statusDataRef));
		
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED,
                new String[] { getText() }));

		final IWorkbenchPart part = getTargetPart();
		try {
			// syncExec runs the runnable on the display thread, and this job waits until it
			// returns.
			ResourcesManager.getDisplay().syncExec(new Runnable() {
                        
                        public void run() {
                            Shell shell;
                            // Uses the shell of the known target part, falling back to the active
                            // workbench window's shell.
                            if (part != null) {
                                shell = part.getSite().getShell();
                            } else {
                                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                shell = window.getShell();
                            }                   
                            CreatePatchDialog d= new CreatePatchDialog(shell,statuses);
                            d.open(); 
                        }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
		return 0;
	}
	
        @Override
	protected boolean isValidForAction(StatusData statusData, IResource resource) {
            // Every resource counts as valid for this action.
            return true;
	}

    /**
     * Keeps a status that has at least one of MODIFIED, KEPT or OVERLAP, is not a folder, and has
     * neither DEFUNCT nor MISSING; for example, a file marked MODIFIED and MISSING is dropped,
     * while a project resource is not excluded by type.
     */
    private List<StatusData> removeSomeResource( Set<StatusData> statuses) {
        List<StatusData> outResources = new ArrayList<StatusData>();
        for ( StatusData s : statuses ) {
            if ( (s.getElementSyncInfo().getStatuses().contains(ElementStatus.MODIFIED) || 
                 s.getElementSyncInfo().getStatuses().contains(ElementStatus.KEPT) || 
                 s.getElementSyncInfo().getStatuses().contains(ElementStatus.OVERLAP) ) &&
                 !(s.getResource().getType()==IResource.FOLDER) &&
                 !s.getElementSyncInfo().getStatuses().contains(ElementStatus.DEFUNCT) &&
                 !s.getElementSyncInfo().getStatuses().contains(ElementStatus.MISSING) ) {
                outResources.add(s);
            }
        }
        return outResources;
    }
    
    /**
     * Configures the shared command for one element set and state, then lets the subscriber run it
     * and add the results to statusDataRef.
     */
    private void findElements(StatusCommand cmd, WorkspaceFullInfo wsi ,List<StatusData> statusDataRef, IProgressMonitor monitor, String[] elements, ElementState state, boolean recursive) {
        cmd.forElements(elements);
        if ( state != null ) {
            cmd.limitToElementsInState(new ElementState[] {state});
        }
        cmd.setRecursive(recursive);
        
        MivaRexTeamSubscriber.getInstance().findElementStatusUsingCommand(cmd, wsi, statusDataRef, monitor, false);
    }
}
