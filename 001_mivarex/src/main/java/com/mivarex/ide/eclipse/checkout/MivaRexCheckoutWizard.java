/*
 * Drives a checkout wizard. On construction it reads workspace information for the default server
 * and asks for a login when that fails; addPages registers the pages under their name constants.
 * performFinish creates the workspace, adds elements to it and creates Eclipse projects inside a
 * cancelable progress dialog. The choices made on the pages are held in the
 * SelectedInformationForCreating singleton, which init resets and which canFinish and
 * performFinish read. The login outcome and the last workspace information live in static fields,
 * so every wizard instance shares them and they carry over from one opening to the next.
 */
package com.mivarex.ide.eclipse.checkout;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.info.InfoCommandResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.checkout.beans.IStubElement;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutAsMultipleSelectionPage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutAsPage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutAsSingleSelectionPage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutCreateWorkspacePage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutMainPage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutMultipleProjectPage;
import com.mivarex.ide.eclipse.checkout.pages.CheckoutProjectTypePage;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Class for MivaRex Checkout Wizard
 * 
 */
public class MivaRexCheckoutWizard extends Wizard implements INewWizard {

    /**
     * Identifiers for specific pages. These identifiers are used for getting
     * specific pages by getPage(page_id);
     */
    public static final String CHECKOUT_MAIN_PAGE = "checkout_main_page"; //$NON-NLS-1$
    public static final String CHECKOUT_CREATE_WORKSPACE_PAGE = "checkout_create_workspace_page"; //$NON-NLS-1$
    public static final String CHECKOUT_AS_MULTI_SELECTION_PAGE = "checkout_as_multi_selection_page"; //$NON-NLS-1$
    public static final String CHECKOUT_AS_SINGLE_SELECTION_PAGE = "checkout_as_single_selection_page"; //$NON-NLS-1$
    public static final String CHECKOUT_PROJECT_TYPE_SELECTION_PAGE = "checkout_project_type_selection_page"; //$NON-NLS-1$
    public static final String CHECKOUT_MULTIPLE_PROJECTS_PAGE = "checkout_multiple_projects_page"; //$NON-NLS-1$
    public static final String CHECKOUT_MULTIPLE_PROJECT_NAME_PAGE = "checkout_multiple_project_name_page"; //$NON-NLS-1$

    /* Pages of the wizard */
    private CheckoutMultipleProjectPage checkoutMultipleProjectPage = null;
    private CheckoutAsSingleSelectionPage checkoutAsSinglePage = null;
    private CheckoutCreateWorkspacePage createWorkspacePage = null;
    private CheckoutAsPage checkoutAsMultiPage = null;
    private CheckoutMainPage checkoutMainPage = null;

    protected IWorkbench workbench = null;
    protected IStructuredSelection selection = null;
    /**
     * Set false by the constructor and true by the first getStartingPage call that finds no
     * session, so only the second and later calls retry the read and login.
     */
    private boolean skipSecondLoginDialogAsk = false;

    /**
     * Static so the anonymous consumer in the static getWorkSpaceFullInfo can store into it; it is
     * reset to null at the start of each read.
     */
    private static WorkspaceFullInfo wspaceInfo;
    /**
     * Starts true and is rewritten by every login attempt; because it is static, it keeps the
     * previous instance's result until the constructor reads again.
     */
    private static boolean successfulInitilisation = true;

    private Logger log = EclipsePlugin.getLogManager().getLogger( getClass().toString() );

    /**
     * 
     * Constructor for MivaRexCheckoutWizard.
     */
    public MivaRexCheckoutWizard() {
        super();
        setWindowTitle( Messages.CHECKOUT_FROM_MIVAREX );
        // Reads in the constructor, so the outcome is known before getStartingPage is first
        // called.
        getWorkspaceInfo();
        skipSecondLoginDialogAsk = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     * org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init( IWorkbench workbench, IStructuredSelection selection ) {
        this.workbench = workbench;
        this.selection = selection;

        // reset all data from previous executing
        SelectedInformationForCreating.getInstance().resetData();
    }

    /**
     * Adds pages to this wizard.
     */
    public void addPages() {
        // The pages are registered in this order, which is the default next/back order of a JFace
        // Wizard; each name constant is what getPage looks up.
        checkoutMainPage = new CheckoutMainPage( CHECKOUT_MAIN_PAGE );
        addPage( checkoutMainPage );

        createWorkspacePage = new CheckoutCreateWorkspacePage( CHECKOUT_CREATE_WORKSPACE_PAGE );
        addPage( createWorkspacePage );

        checkoutAsSinglePage = new CheckoutAsSingleSelectionPage( CHECKOUT_AS_SINGLE_SELECTION_PAGE );
        addPage( checkoutAsSinglePage );

        checkoutAsMultiPage = new CheckoutAsMultipleSelectionPage( CHECKOUT_AS_MULTI_SELECTION_PAGE );
        addPage( checkoutAsMultiPage );

        CheckoutProjectTypePage p =  new CheckoutProjectTypePage( CHECKOUT_PROJECT_TYPE_SELECTION_PAGE );
        addPage( p );

        checkoutMultipleProjectPage = new CheckoutMultipleProjectPage( CHECKOUT_MULTIPLE_PROJECTS_PAGE );
        addPage( checkoutMultipleProjectPage );
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#getStartingPage()
     */
    public IWizardPage getStartingPage() {
        // A session is already available, so the wizard goes straight to the main page.
        if ( successfulInitilisation ) {
            return getPage( CHECKOUT_MAIN_PAGE );
        }

        // Example: after a failed login, the first call only sets the flag and returns null. A
        // second call re-reads the workspace information, which may ask for a login again, and
        // returns the main page if that succeeds.
        if ( skipSecondLoginDialogAsk ) {
            getWorkspaceInfo();
            if ( successfulInitilisation ) {
                return getPage( CHECKOUT_MAIN_PAGE );
            }
        }
        skipSecondLoginDialogAsk = true;

        // No page is returned while there is still no session.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    public boolean canFinish() {
        // Finish is enabled purely from the state the pages stored in the singleton.
        return SelectedInformationForCreating.getInstance().canFinish();
    }

    @Override
    public boolean performCancel() {
        // Empties both workspace caches so the next wizard run reads fresh data; the same reset
        // follows a successful finish.
        MivaRexCheckoutWizardHelper.getInstance().setCachedWorkspaces( new HashMap<>() );
        MivaRexCheckoutWizardHelper.getInstance().setCachedWorkspacesByDepot( new HashMap<>() );
        
        boolean value = super.performCancel();
        return value;
    }

    /**
     * @return the workbench
     */
    public IWorkbench getWorkbench() {
        return workbench;
    }

    /**
     * @return the selection
     */
    public IStructuredSelection getSelection() {
        return selection;
    }

    /**
     * This method will be called on press Finish button in the wizard. All
     * logic for creating or configure workspace in ECL and creating ECL
     * projects will be executed here.
     * 
     * @return true if no errors occurs. false in other case.
     */
    public boolean performFinish() {
        final SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();

        // The session comes from whichever server is selected in the main page's combo, and the
        // runnable below uses it for every server call.
        final Session session =
            MivaRexCheckoutWizardHelper.getSessionForSelectedServer( checkoutMainPage.getServersCombo() );

        List<IStubElement> selectedElements = createHelper.getSelectedElements();

        final StringBuffer depotName = new StringBuffer();
        // The depot name comes from the parent of the first selected element; when no workspace is
        // created it stays empty. A StringBuffer lets the anonymous Runnable capture a final local
        // whose content is filled in here.
        if ( createHelper.isNeedCreateWorkspace() ) {
            IStubElement element = selectedElements.get( 0 );
            depotName.append( element.getParent().getName() );
        }

        // skip it if we using multiple selection mode
        if ( !createHelper.isMultipleSelections() ) {
            // For a single selection, a project name or location already in use blocks Finish;
            // returning false leaves the wizard open so the user can change it.
            if ( !createHelper.isSkipPreValidation() ) {
                boolean nameOrLocUsed =
                    MivaRexCheckoutWizardHelper.isPrjNameOrPrjLocationUsed( createHelper.getProjectName(),
                        createHelper.getProjectLocation() );
                if ( nameOrLocUsed ) {
                    return false;
                }
            }
        }

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run( IProgressMonitor monitor ) throws InterruptedException {
                // The 100 units are spent as 5 before and 20 after creating the workspace, then 10
                // per checked table row; a new workspace plus three checked rows reports 5 + 20 +
                // 30 = 55.
                monitor.beginTask( Messages.FINISHING_CHECKOUT_OPERATION_MONITOR, 100 );
                // checking if we need to create a workspace ?
                if ( !checkoutAsSinglePage.isConfiguredWithNewWizard() &&
                    createHelper.isNeedCreateWorkspace() ) {
                    // Reached only when the single-selection page did not already configure the
                    // project through a new wizard and the selection needs a new workspace.
                    monitor.setTaskName( Messages.FINISHING_CHECKOUT_CREATING_NEW_WS );
                    monitor.worked( 5 );

                    MivaRexCheckoutWizardHelper.createNewWorkspace( monitor, session, MivaRexCheckoutWizard.this );
                    monitor.worked( 20 );
                }

                if ( createHelper.isMultipleSelections() ) {

                    // When the workspace already exists, the elements are added at its location; a
                    // workspace created above skips this step.
                    if ( !createHelper.isNeedCreateWorkspace() ) {
                        MivaRexCheckoutWizardHelper.includeElementstoWorkspace( monitor, session, new File(
                            createHelper.getWorkspaceLocation() ) );
                    }
                    // Only the table reference is taken here; its items are read inside syncExec
                    // on the UI thread, as SWT widgets require.
                    final Table table = checkoutMultipleProjectPage.getProjectsTable().getTable();
                    monitor.setTaskName( Messages.FINISHING_CHECKOUT_CREATING_NEW_ECL_PROJS );
                    // syncExec waits until these projects are created on the UI thread, so the
                    // progress dialog stays open until they are done.
                    ResourcesManager.getDisplay().syncExec( new Runnable() {
                        public void run() {
                            // Only checked rows become projects; the texts of columns 1 and 2 of
                            // each row are passed along with the depot name.
                            for ( TableItem t : table.getItems() ) {
                                if ( t.getChecked() ) {
                                    MivaRexCheckoutWizardHelper.createEclipseProject( session, monitor, t.getText( 1 ),
                                        t.getText( 2 ), depotName.toString() );
                                    monitor.worked( 10 );
                                }
                            }
                        }
                    } );
                } else {
                    // When the single-selection page was set up through a new-project wizard,
                    // nothing is created here.
                    if ( !checkoutAsSinglePage.isConfiguredWithNewWizard() ) {
                        String projectName = createHelper.getProjectName();
                        String projectLocaction = createHelper.getProjectLocation();

                        monitor.setTaskName( Messages.FINISHING_CHECKOUT_CREATING_NEW_ECL_PROJS );

                        if ( !MivaRexCheckoutWizardHelper.createEclipseProjectFromExistSettings( monitor, projectName,
                            projectLocaction ) ) {
                            // Thrown straight out of the runnable, this reaches the catch below as
                            // an InterruptedException with no cause, so its own message is shown.
                            throw new InterruptedException( Messages.FINISHING_CHECKOUT_CANT_CREATE_NEW_ECL_PROJ );
                        }
                    }
                }
            }
        };

        try {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog( getShell() );

            // Forked and cancelable: the runnable runs off the UI thread while the dialog shows
            // its progress.
            dialog.run( true, true, runnable );
            // Any return code other than 0 makes Finish fail and leaves the wizard open without
            // clearing the caches.
            if ( dialog.getReturnCode() != 0 ) {
                return false;
            }
            MivaRexCheckoutWizardHelper.getInstance().setCachedWorkspaces( new HashMap<>() );
            MivaRexCheckoutWizardHelper.getInstance().setCachedWorkspacesByDepot( new HashMap<>() );
            return true;
        } catch ( Exception e ) {
            e.printStackTrace();
            // run wraps errors thrown inside the runnable in an InvocationTargetException, so the
            // cause carries the real message; an exception without a cause is reported itself.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            log.error( cause.getMessage(), cause );
            // Falls back to toString when the message is null, so the dialog never receives null
            // text.
            MessageHandler.showErrorMessageSynchroniously( cause.getMessage() != null ? cause.getMessage()
                : cause.toString() );
            return false;
        }
    }

    /**
     * @return the checkoutMultipleProjectPage
     */
    public CheckoutMultipleProjectPage getCheckoutMultipleProjectPage() {
        return checkoutMultipleProjectPage;
    }

    /**
     * @param checkoutMultipleProjectPage the checkoutMultipleProjectPage to set
     */
    public void setCheckoutMultipleProjectPage( CheckoutMultipleProjectPage checkoutMultipleProjectPage ) {
        this.checkoutMultipleProjectPage = checkoutMultipleProjectPage;
    }

    /**
     * @return the createWorkspacePage
     */
    public CheckoutCreateWorkspacePage getCreateWorkspacePage() {
        return createWorkspacePage;
    }

    /**
     * @param createWorkspacePage the createWorkspacePage to set
     */
    public void setCreateWorkspacePage( CheckoutCreateWorkspacePage createWorkspacePage ) {
        this.createWorkspacePage = createWorkspacePage;
    }

    /**
     * @return the checkoutAsSinglePage
     */
    public CheckoutAsSingleSelectionPage getCheckoutAsSinglePage() {
        return checkoutAsSinglePage;
    }

    /**
     * @param checkoutAsSinglePage the checkoutAsSinglePage to set
     */
    public void setCheckoutAsSinglePage( CheckoutAsSingleSelectionPage checkoutAsSinglePage ) {
        this.checkoutAsSinglePage = checkoutAsSinglePage;
    }

    /**
     * @return the checkoutAsMultiPage
     */
    public CheckoutAsPage getCheckoutAsMultiPage() {
        return checkoutAsMultiPage;
    }

    /**
     * @param checkoutAsMultiPage the checkoutAsMultiPage to set
     */
    public void setCheckoutAsMultiPage( CheckoutAsPage checkoutAsMultiPage ) {
        this.checkoutAsMultiPage = checkoutAsMultiPage;
    }

    /**
     * @return the checkoutMainPage
     */
    public CheckoutMainPage getCheckoutMainPage() {
        return checkoutMainPage;
    }

    /**
     * @param checkoutMainPage the checkoutMainPage to set
     */
    public void setCheckoutMainPage( CheckoutMainPage checkoutMainPage ) {
        this.checkoutMainPage = checkoutMainPage;
    }

    /**
     * returns workspace info interface class
     * 
     * @return the workspace information, or null if it could not be read
     */
    public WorkspaceFullInfo getWorkspaceInfo() {
        try {
            // The return value is ignored; the result is read from the static field that this call
            // sets.
            getWorkSpaceFullInfo();
        } catch ( ServerConnectionFailedException e ) {
            MessageHandler.showErrorMessageSynchroniously( e.getMessage() );
            // disable all projects becouse we can't login to repository
            IProject[] projects = ResourcesManager.getAllProjectsUnderMivaRex();
            // The connection failed, so every project under MivaRex is disabled before a login
            // with no server name is asked for.
            ResourcesManager.getInstance().disableProjects( projects, new NullProgressMonitor(), true );

            // A null server name is passed here, whereas getWorkSpaceFullInfo offers the default
            // server's info.
            Session session = MivaRexCheckoutWizardHelper.loginToGetSessionForServer( null, false );
            if ( session == null ) {
                successfulInitilisation = false;
            } else
                successfulInitilisation = true;
        }
        // After a connection failure this is whatever the consumer stored before the failure, or
        // null if nothing was stored.
        return wspaceInfo;
    }

    /**
     * Reads the workspace information for the default server and asks for a
     * login when no valid session is available.
     * 
     * @return the workspace information, or null if it could not be read
     */
    public static WorkspaceFullInfo getWorkSpaceFullInfo() {
        // Cleared first, so a read that delivers no result leaves null and triggers the login
        // check below.
        wspaceInfo = null;
        ServersData.Server server = LoginSessionManager.getInstance().getDefaultServer();
        try {
            // A missing default server passes a null session; the consumer writes the result into
            // the static field instead of returning it.
            WorkspaceInformationOperations.getWorkspaceInformation( server == null ? null : server.getSession(), null,
                new InfoCommandResultConsumerAdapter() {
                    public void consumeResult( WorkspaceFullInfo workspaceInfo ) {
                        wspaceInfo = workspaceInfo;
                    }
                } );
        } catch ( NotInWorkspaceException e ) {
            // do nothing
        }
        // Any one of four conditions counts as not logged in: no result, the user name "(not
        // logged in)", no default server, or a server without a session.
        if ( wspaceInfo == null || "(not logged in)".equals( wspaceInfo.getUserName() ) ||
            server == null || server.getSession() == null ) {

            // When a default server exists its server info is offered to the login; otherwise null
            // is passed.
            String svName = ( server != null ) ? server.getServerInfo() : null;
            Session session = MivaRexCheckoutWizardHelper.loginToGetSessionForServer( svName, false );
            if ( session == null ) {
                successfulInitilisation = false;
            } else
                successfulInitilisation = true;
        } else
            successfulInitilisation = true;

        // This is the info read before the login; a successful login does not re-read it.
        return wspaceInfo;
    }
}
