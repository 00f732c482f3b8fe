/*
 * Logs in through ElementOperations. run checks that each selected project's location exists on
 * disk and records the last one as the workspace path, then runs the login behind a busy cursor.
 * The public overloads find a parent shell and run the login under ResourcesManager's login lock.
 * They report the outcome to an optional LoginCallback. selectionChanged must have stored the part
 * and projects before run for those to be used.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class LoginAction extends Action
{
	/**
	 * loginSuccessful receives the session when login returns 0; cancelRequest is called for any
	 * other status.
	 */
	public static interface LoginCallback
	{
		void loginSuccessful(Session session);
		void cancelRequest();
	}

	private static Logger log = EclipsePlugin.getLogManager().getLogger(LoginAction.class.toString());
	private int processStatus = 0;
	private IWorkbenchPart part;
	/**
	 * Set in run to the location of the last selected project and passed to
	 * ElementOperations.login.
	 */
	private String wsPath="";
	private IProject []selectedProjects = null;
	public LoginAction()
	{
		super(Messages.LOGIN);
	}

	private int doLogin(final boolean needRefresh)
	{
		log.debug("Started");	  	 		
		
		 MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
		IWorkbench wb = PlatformUI.getWorkbench();
		IProgressService ps = wb.getProgressService();
		try
		{
			
			// busyCursorWhile runs the runnable off the UI thread. The inner syncExec moves the
			// login, which is given a Shell, back onto the UI thread.
			ps.busyCursorWhile(new IRunnableWithProgress()
			{
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					ResourcesManager.getDisplay().syncExec(new Runnable() 
					{ 
						public void run() 
						{ 
							doLogin(monitor, needRefresh, null); 
						} 
					});
				}
			});

						
		}
		catch (Exception e)
		{
			// Failures are logged and printed but not rethrown, so the finished message below is
			// still shown.
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
		log.debug("Ended");	 
		return processStatus;
	}

	public void doLogin(IProgressMonitor monitor, boolean needRefresh, LoginCallback callback)
	{
	  doLogin(monitor, needRefresh, callback, null, null); 
	}
	
	public void doLogin(IProgressMonitor monitor, boolean needRefresh, LoginCallback callback, String defaultSelected, String userID)
	{
		Shell shell;  
		// The part stored by selectionChanged supplies the shell; without one, the active
		// workbench window's shell is used.
		if (part != null)
		{
			shell = part.getSite().getShell();
		} 
		else 
		{
		   IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
           shell = window.getShell();		
		}
		
		doLogin(shell, monitor, needRefresh, callback, defaultSelected, userID);		
	}
	

	
	public void doLogin(
			                final Shell shell, 
			                final IProgressMonitor monitor, 
			                final boolean needRefresh, 
			                final LoginCallback callback,
			                final String defaultSelected, 
			                final String userID)
	{
		log.debug("LoginAction doLogin userID :" + userID + " wsPath:" + getWsPath()+" callback exists:"+(callback!=null));	
		
		// The whole login, callback included, runs while the login lock is held.
		ResourcesManager.performWithLoginLock(new Runnable()
		{				
			public void run()  
			{
				MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[] { getText() }));
				//Indicates the register/login was started.			
				log.debug(" doLogin... -elemOperations :");	
				ElementOperations e = new ElementOperations();
				int processStatus = e.login(shell,  needRefresh, monitor, defaultSelected, userID, getWsPath());
				// Without a callback the status is only used here, to choose what gets logged.
				if (callback != null)
				{
					if (processStatus == 0)
					{
						callback.loginSuccessful(e.get_session());
					} 
					else
					{              			
						callback.cancelRequest();
					}
				} else
				{
					log.debug("No callback specified");					
				}
				
			   MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[] { getText() }));
			}
		});
	}

	public void run()
	{
		StringBuffer wsPaths=new StringBuffer();
		// If no selection was ever stored, the existence check is skipped and the login uses the
		// current wsPath.
		if(selectedProjects != null)
		{
			for (IProject p:selectedProjects){
			log.debug(" run... -p.getLocation().toOSString()--:" + p.getLocation().toOSString());	
				// Each pass overwrites the path, so the last project wins: with projects at /a
				// then /b, the login uses /b.
				setWsPath(p.getLocation().toOSString());
			wsPath=p.getLocation().toOSString();
			File file=new File(p.getLocation().toOSString());
			// Every missing location is collected, one per line, into a single error message, and
			// the login is skipped.
			if(!file.exists()){
				wsPaths.append(p.getLocation().toOSString()+"\n");
			}
		}
			if(wsPaths.length()!=0){
				MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.INVALID_WORKSPACE_PATH_FOR, new String[] { wsPaths.toString() }));
				return;
			}
		}
		log.debug("Calling doLogin with wsPath:" + wsPath);	  
		doLogin(true);
	}

	

	public synchronized void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		this.part = part;
		// Always enabled. An empty selection leaves the previously stored projects in place.
		setEnabled(true);

		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			if (sSelection.toList().size() != 0)
			{
				
				List<IProject> selectedProjects = ResourceUtilities.getSelectedProjects(sSelection.toList());
				this.selectedProjects = selectedProjects.toArray(new IProject[selectedProjects.size()]);                    
			
			}   
			
		}
	}
	public String getWsPath()
	{
		return wsPath;
	}
	public void setWsPath(String wsPath)
	{
		this.wsPath = wsPath;
	}
}
