/*
 * Fetches the workspace information for the one selected project and shows its text in an
 * information dialog. runAction runs as a background job, switches the shared info manager out of
 * English output for the fetch, then posts the dialog to the UI thread. isValidForAction enables
 * the action only when exactly one project is involved.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Get information details from mivarex and show it in messagebox.
 * 
 */
public class WorkspaceInformationAction extends BaseAction {

    private Logger log = EclipsePlugin.getLogManager().getLogger( getClass().toString() );

    public WorkspaceInformationAction( String swtString ) {
        super( swtString );
        setAsBackgroundJob( true );
    }

    @Override
    public int runAction(IProgressMonitor monitor) throws Exception {

        IProject[] projects = getProjects(  );
        // Zero or several projects end the run silently, before even the started message is
        // posted.
        if(projects.length!=1){
            return 0;
        }
        MessageHandler.showSuccessMessage( EclipsePlugin.getString( Messages.COMMAND_STARTED,
                new String[] { getText() } ) );
        WorkspaceInfoManager.getInstance().setEnglishOutputRequired(false);
        final WorkspaceFullInfo workspaceInformation;
        // The finally block restores English output even when the update throws, so other users of
        // the shared manager are not left with the changed setting.
        try {
            workspaceInformation = WorkspaceInfoManager.getInstance().updateWorkspaceInformation(projects[0]);
        } finally {
            WorkspaceInfoManager.getInstance().setEnglishOutputRequired(true);
        }
        // asyncExec does not wait, so the finished message below can appear before the dialog is
        // shown.
        ResourcesManager.getDisplay().asyncExec( new Runnable() {
            public void run() {
                // A throwaway shell parents the dialog and is disposed in finally once the modal
                // dialog closes.
                Shell shell = new Shell();
                try {
                    MessageDialog.openInformation( shell, getText(), workspaceInformation.getInfo() );
                } finally {
                    shell.dispose();
                }
            }
        } );
        MessageHandler.showSuccessMessage( EclipsePlugin.getString( Messages.COMMAND_FINISHED,
                new String[] { getText() } ) );
        return 0;
    }

    @Override
    protected boolean isValidForAction( StatusData statusData, IResource resource ) {
        
        IProject[] projects = getProjects(  );
        ArrayList<?> selectedAccuredResources = getSelectedResources();
       
        // Both parameters are ignored; the check depends only on the current selection and the
        // project count.
        if ( selectedAccuredResources == null || projects.length!=1) {
            return false;
        }

        return true;
    }

    public void setWindow( IWorkbenchWindow window ) {
    }

}
