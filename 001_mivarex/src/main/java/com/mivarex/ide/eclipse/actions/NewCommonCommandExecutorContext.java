/*
 * Runs external commands for a workspace or a bare session. It sets locale and encoding variables,
 * picks the session, retries after a login, reports task progress and kills commands that are
 * cancelled or time out. The getInstance factories build a context from a session, project or
 * workspace info, and may first show a login when the workspace info is no longer valid. exec
 * prepares the command and hands it to runCommand, which starts the process and polls it.
 * MyCommandObserver records errors that exec rethrows from its finally block and calls
 * LoginRunnable; a successful login sets retry, so exec runs the command again. Long tasks get
 * their progress from runTaskInfo, which sends a separate tasklist query through a new context.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.CacheManager;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.CommandObserverAdapter;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.PreparedCommand;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.kill.KillCommand;
import com.mivarex.commons.commands.kill.KillCommandBuilder;
import com.mivarex.commons.commands.kill.KillResultConsumerAdaptor;
import com.mivarex.commons.commands.response.xml.ProgressCounterElement;
import com.mivarex.commons.commands.response.xml.TaskElement;
import com.mivarex.commons.commands.xml.TaskXMLResultConsumer;
import com.mivarex.commons.commands.xml.TaskXMLResultConsumerAdapter;
import com.mivarex.commons.commands.xml.XMLCommand;
import com.mivarex.commons.commands.xml.XMLCommandBuilder;
import com.mivarex.ide.eclipse.DefaultErrorConsumer;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.LoggingErrorConsumer;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.SystemVariables;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.ElementOperations;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Holds the workspace info and session that every exec call on this instance uses. Both can change
 * during a run: _session is filled from wsi or replaced by a mapped session, and wsi is replaced
 * by reloaded info after a successful login.
 */
@SuppressWarnings( { "UnusedDeclaration" })
public class NewCommonCommandExecutorContext {

    private static final String CANCELLED = Messages.CANCELLED;
    private static Logger _log = EclipsePlugin.getLogManager().getLogger(NewCommonCommandExecutorContext.class.toString());
	// Compared with the workspace info's user name. Only for this value does an invalid workspace
	// lead to a login prompt instead of a NotInWorkspaceException.
	private static final String NOT_LOGGED_IN = "(not logged in)";
    private static final String NOT_IN_SYSTEM_PATH = Messages.MIVAREX_EXE_NOT_FOUND_WARNING;
	// Returned by runCommand when the process is still alive after polling stops (cancelled
	// monitor or passed deadline) and has been destroyed.
	public final static int KILLED_RETURN_CODE = -1001;
	
    // TODO: Do we need the WorkspaceFullInfo at all, or can we just rely on the Session
    private WorkspaceFullInfo wsi;
	// Stays null until a factory sets it or runCommand resolves it from wsi or a session mapping.
	private Session _session = null;

	// Resolves the project's workspace info, which may trigger the relogin check, and then
	// overrides the session with the given one.
	public static NewCommonCommandExecutorContext getInstance(Session session, IProject project) {
        NewCommonCommandExecutorContext ctx = NewCommonCommandExecutorContext.getInstance(
        		project);
        ctx._session = session;
        return ctx;
    }

    // Returns a context with neither workspace info nor session. Because the info is null, the
    // validity check and login prompt in the two-argument factory are skipped.
    public static NewCommonCommandExecutorContext getInstance(String wsPath) {
        NewCommonCommandExecutorContext ctx = NewCommonCommandExecutorContext.getInstance((WorkspaceFullInfo)null);
        return ctx;
    }

    // Same as the project variant, but with workspace info already in hand; the session is set
    // only after the relogin check has passed.
    public static NewCommonCommandExecutorContext getInstance(Session session, WorkspaceFullInfo wsi) {
    	NewCommonCommandExecutorContext ctx = NewCommonCommandExecutorContext.getInstance(
        		wsi);
        ctx._session = session;
        return ctx;
    }

    public static NewCommonCommandExecutorContext getInstance(Session session) {
        return getInstance(session, true);
    }
    
    // Session-only context. With no workspace info, exec sets no working directory and runCommand
    // cannot look up a session through wsi.
    public static NewCommonCommandExecutorContext getInstance(Session session, boolean tryRelogin) {
        NewCommonCommandExecutorContext ctx = getInstance((WorkspaceFullInfo)null, tryRelogin);
        ctx._session = session;
        return ctx;
    }

    public static NewCommonCommandExecutorContext getInstance(IProject project) {
    	WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(wsInfo);
        return context;
    }

    public static NewCommonCommandExecutorContext getInstance(WorkspaceFullInfo wsInfo) {
    	//wsInfo is saved to the 'wsi'of a new instance of NewCommonCommandExecutorContext
    	return getInstance(wsInfo, true);
    }
    
    // If the info is non-null but no longer valid and tryRelogin is set, a user name other than
    // NOT_LOGGED_IN throws NotInWorkspaceException. Otherwise the login runs synchronously on the
    // display thread, and a cancel throws OperationCanceledException. With tryRelogin false, the
    // invalid info is returned unchanged.
    public static NewCommonCommandExecutorContext getInstance(WorkspaceFullInfo wsInfo, boolean tryRelogin) {
    	NewCommonCommandExecutorContext context = new NewCommonCommandExecutorContext(wsInfo);
        
        if (wsInfo != null && !WorkspaceInformationOperations.isValid(wsInfo)) {
        	//wsInfo indicates that the corresponding MivaRex workspace/stream doesn't exist anymore
            if(tryRelogin) {
                if(!NOT_LOGGED_IN.equals(wsInfo.getUserName())) {
                    throw new NotInWorkspaceException();
                }
                // Created as an inner instance of the new context, so a successful login replaces
                // that context's wsi with reloaded info.
                final NewCommonCommandExecutorContext.LoginRunnable loginRunnable = context.new LoginRunnable();
                ResourcesManager.getDisplay().syncExec(new Runnable() {
                	@Override
                    public void run() {
                        loginRunnable.run();
                    }
                });
                if(loginRunnable.cancel) {
                    throw new OperationCanceledException(CANCELLED);
                }
            }
        }
        return context;
    }

    public NewCommonCommandExecutorContext(WorkspaceFullInfo wsi) {
        this.wsi = wsi;
    }

    // Shows general errors in a dialog and applies no timeout, task name or task id.
    public <RC extends ErrorConsumer> int exec(IProgressMonitor monitor, Command<RC> cmd, RC resultConsumer) throws ServerConnectionFailedException, NotInWorkspaceException, NotInSystemPathException {
        return exec(monitor, cmd, resultConsumer, true);
    }

    // Returns the process exit value. It returns -1 when no process started or when an
    // IOException, CommandError or InterruptedException was caught, and KILLED_RETURN_CODE after a
    // cancel or timeout. An exception recorded by the observer is thrown from the finally block
    // and takes the place of any return value.
    public <RC extends ErrorConsumer> int exec(IProgressMonitor monitor, String monitorTaskName, Command<RC> cmd, 
    		RC resultConsumer, boolean showGenErrInDialog, Long timeout, StringBuffer taskId) throws ServerConnectionFailedException, NotInWorkspaceException {
    	
    	_log.debug(new StringBuilder("Exec cmd:").append(cmd).toString());
    	
    	int exitValue;
    	final NewCommonCommandExecutorContext.LoginRunnable loginRunnable = new NewCommonCommandExecutorContext.LoginRunnable();
    	
    	// The observer passes this delegate to its superclass. Dialogs are shown only when
    	// showGenErrInDialog is true; otherwise errors are just logged.
    	LoggingErrorConsumer errorConsumerDelegate =  showGenErrInDialog ? DefaultErrorConsumer.INSTANCE : LoggingErrorConsumer.INSTANCE;
    	
		final MyCommandObserver myCommandObserver = new MyCommandObserver(loginRunnable, monitor, errorConsumerDelegate);
		PreparedCommand<RC> preparedCmd = null;
		try {
			
			// The unicode system variable is added only when the cached server encoding is UTF-8.
			if(CacheManager.getInstance().getEncoding() == CacheManager.ServerEncoding.SE_UTF8)
				cmd.getSystemVariables().put(SystemVariables.AC_UNICODE.getName(), SystemVariables.AC_UNICODE.getValue());
			
			IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
			// check if utf8 support is enabled
			boolean isSupportUTF8 = store.getBoolean("mivarex.text.label.support_utf8");

			cmd.setDoubleAt(isSupportUTF8);
			_log.debug(new StringBuilder("isSupportUTF8:").append(isSupportUTF8).toString());
			if (isSupportUTF8) {
				// LC_ALL choice: for an "info" command that must produce English output, Windows
				// gets "C.UTF-8" and other systems "C". Every other case gets language_country
				// plus the LC_ALL suffix. For example, a de/DE default locale yields "de_DE"
				// followed by SystemVariables.LC_ALL.getValue().
				if("info".equals(((AbstractCommand)cmd).getCommandName())) {
					if (WorkspaceInfoManager.getInstance().isEnglishOutputRequired()) {
						String osName = System.getProperty("os.name");
						if (osName != null && osName.startsWith("Windows")) {
							cmd.getSystemVariables().put(SystemVariables.LC_ALL.getName(),
									"C.UTF-8");
						} else {
							cmd.getSystemVariables().put(SystemVariables.LC_ALL.getName(), "C");
						}
					} else {
						cmd.getSystemVariables().put(SystemVariables.LC_ALL.getName(),
								Locale.getDefault().getLanguage() + "_"+ 
										Locale.getDefault().getCountry() +  SystemVariables.LC_ALL.getValue());
					}
				} else {
					cmd.getSystemVariables().put(SystemVariables.LC_ALL.getName(), 
												 Locale.getDefault().getLanguage() + "_"+ 
														 Locale.getDefault().getCountry() +  SystemVariables.LC_ALL.getValue());
				}
			}
			_log.debug(new StringBuilder("cmd.getSystemVariables():").append(cmd.getSystemVariables()).toString());
			boolean useXML = store.getBoolean("mivarex.text.label.support_using_xml_command");
			cmd.setUseXmlCommand(useXML);
			// The encoding variables, LC_ALL and the XML flag are all set on cmd before this call.
			preparedCmd = cmd.prepare();
			exitValue = -1;
			// The workspace path is the working directory only when the prepared command does not
			// already have one.
			if (wsi != null && preparedCmd.getWorkingDir() == null) { 
				preparedCmd.setWorkingDir(new File(wsi.getPath().getPath()));
			}
			exitValue = runCommand(monitor, monitorTaskName, cmd, preparedCmd, resultConsumer, myCommandObserver, timeout, taskId);
					
			// Checked before the exit value, so a cancelled login always ends in
			// OperationCanceledException, even after a zero exit.
			if (loginRunnable.cancel) {
				_log.debug("Cancelled");
				throw new OperationCanceledException(CANCELLED);
			}
			if (exitValue != 0) {
				// A rerun happens only when the exit is non-zero and a login in this run
				// succeeded. The rerun builds its own LoginRunnable, so the chain stops at the
				// first run without a successful login. This call's finally block still runs after
				// the rerun returns.
				if(loginRunnable.retry){
					_log.debug("Retrying");
					// The rerun reports its own task id into the caller's buffer.
					if (taskId != null) taskId.setLength(0);
					return exec(monitor, monitorTaskName, cmd, resultConsumer, showGenErrInDialog, timeout, taskId);
				}
			}
			
			if(exitValue != 0) {
				// The new Throwable records the caller's stack trace in the debug log for failed
				// commands.
				_log.debug(
					new StringBuilder("non-zero final exitValue:")
					.append(exitValue)
					.append(" on cmd:")
					.append(cmd)
					.toString(),
					new Throwable()
				);
			} else {
				_log.debug(
					new StringBuilder("Exec completed cmd:")
					.append(cmd)
					.toString()
				);
			}
			
			// Thread errors in slots 1 and 2 are only logged. They do not change the returned exit
			// value.
			if(cmd instanceof AbstractCommand) {
				if (((AbstractCommand)cmd).isThreadError(1)) {
					String commandName = ((AbstractCommand)cmd).getCommandName();
					_log.error(
						new StringBuilder("Error in thread")
						.append(1)
						.append(" with command:")
						.append(commandName)
						.append(" Message:")
						.append(((AbstractCommand)cmd).getThreadErrorMsg(1))
						.toString()
					);
				}
				if (((AbstractCommand)cmd).isThreadError(2)) {
					String commandName = ((AbstractCommand)cmd).getCommandName();
					_log.error(
						new StringBuilder("Error in thread")
						.append(2)
						.append(" with command:")
						.append(commandName)
						.append(" Message:")
						.append(((AbstractCommand)cmd).getThreadErrorMsg(2))
						.toString()
					);
				}
			}
			
			return exitValue;
            
		} catch (IOException e) {
			_log.error(e.getMessage(), e);
			e.printStackTrace();
		} catch (CommandError e) {
        	_log.error(e.getMessage(), e);
            e.printStackTrace();
		} catch (InterruptedException e) {
			_log.error(e.getMessage(), e);
			e.printStackTrace();
			// Restores the interrupt flag that InterruptedException cleared, so callers further up
			// can still see it.
			Thread.currentThread().interrupt();
		}
		finally {
			// Only the first recorded exception is thrown, checked in this order: workspace,
			// server connection, system path, session. Throwing from finally discards the pending
			// return.
			if(myCommandObserver.notInWorkspaceException != null) {
				throw myCommandObserver.notInWorkspaceException;
			} else if(myCommandObserver.serverConnectionFailedException != null) {
				throw myCommandObserver.serverConnectionFailedException;
			} else if (myCommandObserver.notInSystemPathException != null) {
				throw myCommandObserver.notInSystemPathException;
			} else if (myCommandObserver.sessionException != null) {
				throw myCommandObserver.sessionException;
			}
		}
        
		// Reached only after one of the catch blocks handled an exception.
		_log.debug("exitValue: " + -1);
		return -1;
	}

    public <RC extends ErrorConsumer> int exec(IProgressMonitor monitor, Command<RC> cmd, RC resultConsumer, boolean showGenErrInDialog) throws ServerConnectionFailedException, NotInWorkspaceException {
        return exec(monitor, (String)null, cmd, resultConsumer, showGenErrInDialog, (Long)null, (StringBuffer)null);
    }

    // Passes the caller's task id buffer so runCommand can report progress under monitorTaskName;
    // no timeout is applied.
    public <RC extends ErrorConsumer> int exec(IProgressMonitor monitor, String monitorTaskName, Command<RC> cmd, RC resultConsumer, boolean showGenErrInDialog, StringBuffer taskId) throws ServerConnectionFailedException, NotInWorkspaceException {
        return exec(monitor, monitorTaskName, cmd, resultConsumer, showGenErrInDialog, (Long)null, taskId);
    }    

	// Starts the process inside performWithLoginLock and then polls it every 10 ms until the
	// monitor is cancelled, the process exits or the deadline passes. When the process is still
	// alive at that point, the server is asked to kill the task and the local process is
	// destroyed. A monitor must be non-null whenever taskId and monitorTaskName are both given,
	// because the progress branch calls it directly.
	private <RC extends ErrorConsumer> int runCommand(final IProgressMonitor monitor, String monitorTaskName, 
			Command<RC> cmd, final PreparedCommand<RC> preparedCmd, 
			final RC resultConsumer, final MyCommandObserver myCommandObserver, 
			Long timeout, StringBuffer taskId) throws IOException, InterruptedException {
		preparedCmd.addCommandObserver(myCommandObserver);
		// A one-element array lets the anonymous Runnable hand the created process back, since a
		// captured local variable cannot be reassigned.
		final CommandProcess[] processArray = new CommandProcess[1];
		Runnable createCommandProcessRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					
					// Session order: the explicit _session first, then one looked up from wsi and
					// cached in _session. A stored mapping for that session then replaces both.
					Session session = null;
					if (_session != null) {
						session = _session;
					}
					else if(wsi!=null) {
						session = LoginSessionManager.getInstance().getSession(wsi);
						_session = session;
						_log.debug(
							new StringBuilder("Session was null, attempted to get session from workspace information... wsi:")
							.append(wsi)
							.append(" session:")
							.append(_session)
							.toString()
						);
					}
					// Mappings are stored by LoginRunnable when a relogin returned a different
					// security token. This lets later commands switch from an expired session to
					// its replacement.
					Session good_session = LoginSessionManager.getInstance().getSessionMapping(session);
					if(good_session != null) {
						_log.debug("Session is bad, use mapped session.");
						_session = good_session;
						session = good_session;
					} 
					
					if(_log.isDebugEnabled() && session == null) {
						_log.debug("Running command with null session.", new Throwable());	
					}
					processArray[0] = preparedCmd.run(session, resultConsumer);
				} catch (IOException e) {
					e.printStackTrace();
					_log.error(e.getMessage(), e);
				} catch (CommandError e) {
					_log.error(e.getMessage(), e);
					// A missing mivarex executable is passed to the observer as a
					// NotInSystemPathException, and exec then throws it from its finally block.
					if(e.getCause() instanceof IOException && e.getMessage().indexOf("Cannot run program \"mivarex\"") >= 0) {
						myCommandObserver.consumeError(new NotInSystemPathException(NOT_IN_SYSTEM_PATH));
		            } else {
		            	e.printStackTrace();
		            }
		        }
			}
		};
		ResourcesManager.performWithLoginLock(createCommandProcessRunnable);
		
		// Stays null when creating the process threw an exception, so the caller gets -1.
		if (processArray[0] == null) {
			return -1;
		}
		CommandProcess process = processArray[0];
		
		// Absolute deadline. For example, a 5000 ms timeout started at time T gives T+5000; null
		// means no limit.
		Long waitUntil = (timeout == null) ? null: System.currentTimeMillis() + timeout;
		
		// poll the process every 10 ms; refresh task progress every 2 s
		int progressDelay = 2000;
		boolean needInit = true;
		ProgressCounterElement phaseProgressCounter = null;
		ProgressCounterElement taskProgressCounter = null;
		int monitorCurrentValue = 0;
		int taskPercent = 0, phasePercent = 0;
		while ((monitor == null || !monitor.isCanceled()) && process.isAlive() && checkTime(waitUntil)) {
			// Until the buffer holds a task id and a task name was given, the loop only waits.
			if (taskId == null || monitorTaskName == null || taskId.length() == 0) {
				// On the UI thread the observer's pending login (syncExec) must be able to run.
				if (!myCommandObserver.loginWaiting || Display.getCurrent() == null || !Display.getCurrent().readAndDispatch()) Thread.sleep(10);
				continue;
			}
			// needInit stays true until a task counter is seen, so the task name is set again on
			// each pass until then.
			if(needInit) {
				monitor.setTaskName(monitorTaskName);
				_log.debug(new StringBuilder("monitorTaskName1:").append(monitorTaskName).toString());
			}
			_log.debug(new StringBuilder("monitorTaskName2:").append(monitorTaskName).toString());
			
			if (progressDelay >= 2000) {
				TaskElement task = runTaskInfo(taskId.toString());
				if (task != null) {
					// Counter 0 is the whole task and counter 1 the current phase. Each keeps the
					// value from the latest poll that reported it.
					for (ProgressCounterElement p : task.getProgressCounters()) {
						if (p.getCounter() == 0) {
							taskProgressCounter = p;
						} else if (p.getCounter() == 1) {
							phaseProgressCounter = p;
						}
					}
					if (needInit) {
						if (taskProgressCounter != null) {
							// Each task step is worth 100 units, so the phase percent fills in
							// progress within the current step.
							monitor.beginTask(monitorTaskName, taskProgressCounter.getMaxCount() * 100);
							needInit = false;
						}
					}
					
					if (taskProgressCounter != null) {
						// Example: task count 3 of max 5 and phase 40 of 80 give taskPercent
						// 100*(3-1)=200 and phasePercent 40*100/80=50, so 250 of 500. Counts of 0
						// or 1 both mean no completed steps.
						taskPercent = 100 * ((taskProgressCounter.getCount() == 0 || taskProgressCounter.getCount() == 1) ? 0 : taskProgressCounter.getCount()-1);
						phasePercent = phaseProgressCounter == null ? 0 : calculatePercent(phaseProgressCounter.getCount(), phaseProgressCounter.getMaxCount());
					}
					// worked takes a delta, so only the growth since the last report is passed.
					// For example, going from 250 to 320 reports 70.
					monitor.worked(taskPercent + phasePercent - monitorCurrentValue);
					monitorCurrentValue = taskPercent + phasePercent;
					progressDelay = 0;
				}
			}
			progressDelay += 10;
			Thread.sleep(10);
		}
		// After a normal exit, the rest of the total is reported. For example, with max 5 and 250
		// reached, worked(250) fills the bar to 500.
		if (taskProgressCounter != null && !process.isAlive() && taskId != null && monitorTaskName != null 
				&& taskId.length() != 0 && monitor != null && monitorCurrentValue != 100) {
			monitor.worked(taskProgressCounter.getMaxCount() * 100 - monitorCurrentValue);
		}
		
		_log.debug(new StringBuilder("process.isAlive():").append(process.isAlive()).toString());
		if (process.isAlive()) {
			if (taskId != null && taskId.length() != 0) {
				
				// The kill runs through a fresh session-only context. Any exception from it is
				// swallowed, so the local destroy below still happens.
				NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(this._session);
				
				// ask the server to kill the running task
				KillCommand killCommand = KillCommandBuilder.getInstance().newCommand().setTaskId(taskId.toString());
				
				try{
					context.exec(monitor, (String)null, (Command)killCommand, new KillResultConsumerAdaptor(), false, (StringBuffer)null);
				} catch(Exception e){}
				
				// The cancel warning naming the command and task id appears only for commands
				// marked killable.
				if (cmd instanceof AbstractCommand && ((AbstractCommand)cmd).isKillable()) {
					String commandName = ((AbstractCommand)cmd).getCommandName();
					MessageHandler.showWarningMessage(EclipsePlugin.getString(Messages.CANCEL_WARNING_MESSAGE, new String[] {commandName, taskId.toString()}));
				}
			}
			
			process.destroy();
			return KILLED_RETURN_CODE;
		} else {
			return process.exitValue();
		}
	}

	// True while there is no deadline or the deadline is still in the future.
	private boolean checkTime(Long waitUntil) {
		if (waitUntil == null) {
			return true;
		} else if (waitUntil > System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}	

	/**
	 * To observe the action from the CommandObserverAdaptor
	 */
	private final class MyCommandObserver extends CommandObserverAdapter {
		private final NewCommonCommandExecutorContext.LoginRunnable loginRunnable;
		private final IProgressMonitor monitor;
		/**
		 * The exception fields are set by the consumeError overloads and read by exec's finally
		 * block after the run.
		 */
		private ServerConnectionFailedException serverConnectionFailedException;
		private NotInWorkspaceException notInWorkspaceException;
		private NotInSystemPathException notInSystemPathException;
		private SessionException sessionException;
		/**
		 * Set once any login is started, and never cleared. The polling loop in runCommand reads
		 * it to decide whether to dispatch UI events; volatile makes a write from another thread
		 * visible there.
		 */
		private volatile boolean loginWaiting;
		
		private MyCommandObserver(LoginRunnable loginRunnable, IProgressMonitor monitor, ErrorConsumer aErrorConsumer) {
			super(aErrorConsumer);
			this.loginRunnable = loginRunnable;
			this.monitor = monitor;
		}
		
		@Override
		public void consumeError(final String errorMessage, final int exitCode) {
			// Reacts only to the client-too-old or server-too-old message, matched
			// case-insensitively. That message records a ServerConnectionFailedException and
			// disables this workspace's projects; any other message leads to no action in this
			// method.
			if(errorMessage.toLowerCase().indexOf("the mivarex client you are using is too old") >= 0 || errorMessage.toLowerCase().indexOf("the mivarex server you are using is too old") >= 0) {
				serverConnectionFailedException = new ServerConnectionFailedException(errorMessage);
				ResourcesManager.getInstance().disableProjects(getProjects(), monitor, true);
			}
		}	

		
		@Override
		public void consumeError(AuthenticationException e) {
			_log.debug("AuthenticationException occurred, attempt to login...", e);
	        loginWaiting = true;
	        ResourcesManager.getDisplay().syncExec(loginRunnable);
		}
		
		@Override
		public void consumeError(NotInWorkspaceException e) {
			// Disables only the projects under this context's workspace path; exec rethrows the
			// exception afterwards.
			notInWorkspaceException = e;
			ResourcesManager.getInstance().disableProjects(getProjects(), monitor, true);
		}
		
		@Override
		public void consumeError(NotInSystemPathException e) {
			notInSystemPathException = e;
			List<IProject> projects = new ArrayList<IProject>();

			// A missing executable affects every project, so all accessible MivaRex projects are
			// disabled, not only this workspace's.
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (ResourcesManager.getInstance().isMivaRexProject(project)
	        			&& ResourcesManager.getInstance().isProjectAccessible(project)) {
					projects.add(project);
				}
			}
			ResourcesManager.getInstance().disableProjects(projects.toArray(new IProject[0]), monitor, true);

			MessageHandler.showErrorMessage(e.getMessage());			
		}
		
		@Override
		public void consumeError(ServerConnectionFailedException e) {
			// Recorded for exec to rethrow, and this workspace's projects are disabled.
			serverConnectionFailedException = e;
			ResourcesManager.getInstance().disableProjects(getProjects(), monitor, true);
		} 	
		
		/**
		 * Hands the current session to LoginRunnable so a successful relogin can map it to the new
		 * session, then clears it. If the login did not succeed, the exception is recorded for
		 * exec to throw.
		 */
		public void consumeError(final SessionException e) {
			_log.debug("SessionException occurred, attempt to login...", e);
			Session session = null;
			if (_session != null) {
				session = _session;
			}
			else if(wsi!=null) {
				session = LoginSessionManager.getInstance().getSession(wsi);
			}
			
			loginRunnable.setSession(session);
	        loginWaiting = true;
	        ResourcesManager.getDisplay().syncExec(loginRunnable);
	        loginRunnable.setSession(null);
	        if (!loginRunnable.isSuccessLogin()) {
	        	sessionException = e;
	        }
		}
	}
    
    // Returns an empty array when there is no workspace info, so the disable calls above then
    // affect no project.
    protected IProject[] getProjects() {
        if(wsi != null) {
            return ResourcesManager.getMivaRexProjectsInWorkspace(wsi.getPath().getPath()).toArray(new IProject[0]);
        }
        return new IProject[0];
    }

  /*
   * LoginRunnable
   */
    private final class LoginRunnable implements Runnable {
    	/**
    	 * Reset at the start of each run. cancel and successLogin are never reset, so once set
    	 * they stay set for this runnable.
    	 */
    	private boolean retry = false;
    	private boolean cancel = false;
        /**
         * The expired session being replaced; only the SessionException path sets it.
         */
        private Session lr_session = null;
        private boolean successLogin = false;
    	
		@Override
    	public void run() {
    		this.retry = false;
    		LoginAction action = new LoginAction();
	        action.doLogin(new NullProgressMonitor(), true,
	                new LoginAction.LoginCallback() {

		                @Override
		                public void cancelRequest() {
		                    ElementOperations.refreshProjectsAfterLogin(
		                            1, new NullProgressMonitor());
		                    LoginRunnable.this.cancel = true;
		                    
		                }

		                @Override
		                public void loginSuccessful(Session good_session) {

		                	// Compares the default server's "host:port" with the expired session's
		                	// host and port. For example, host h and port 8080 give "h:8080". On a
		                	// mismatch an error is shown and the method returns without setting
		                	// success or retry, so exec does not rerun.
		                	if(lr_session != null) {
		                		
		                		ServersData.Server activeServerSetting = LoginSessionManager.getInstance().getDefaultServer();
		                		// (the dialog has already made the new session the default server's)
		                		if(!activeServerSetting.getServerInfo().equals(lr_session.getHost() + ":" + lr_session.getPort())) {
			                		// the expired session does not belong to the default server
			                		MessageHandler.showErrorMessage(
			                				EclipsePlugin.getString(
			                						Messages.SESSION_EXPIERED_OPERATION_FAILES, 
			                						new String[] {new StringBuilder(String.valueOf(lr_session.getHost())).append(":").append(lr_session.getPort()).toString()}
			                						)
		                					);
			                		return;
		                		}
		                		
		                		// The mapping is stored only when the token actually changed, so
		                		// runCommand swaps in the new session on later runs.
		                		if (!lr_session.getSecurityToken().equals(good_session.getSecurityToken()))
		                			LoginSessionManager.getInstance().storeSessionMapping(lr_session, good_session);
		                	}
		                	
		                	successLogin = true;
		                	retry = true;
		                	
		                	// Without workspace info there is nothing to reload, so success and
		                	// retry still stand.
		                	if (wsi == null)
		                		return;
		                	
		                	// reload the workspace info for the same path
		                	WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(wsi.getPath().getPath(), false);
		                	// Invalid reloaded info is discarded, and the previous wsi is kept.
		                	if (!WorkspaceInformationOperations.isValid(wsInfo)) {
		                		return;
		                	}
		                	wsi = wsInfo;
		                }

	                }
	        );
    	}
    	
    	public void setSession(Session session) {
    		this.lr_session = session;
    	}
    	
    	public boolean isSuccessLogin() {
    		return this.successLogin;
    	}
    }
    
    // Writes a non-verbose tasklist query for this task id to a comment file. It runs that query
    // as an XML task command through a new context built from _session. It returns the first
    // reported task, or null when the file could not be created or no task came back. The inner
    // exec passes no task id, so its own run skips the progress branch.
    private TaskElement runTaskInfo(String taskId) {
    	final List<TaskElement> taskElements = new ArrayList<TaskElement>();
    	String query = new StringBuilder("<tasklist verbose=\"false\" taskid=\"").append(taskId).append("\"></tasklist>").toString();
    	File file = null;
    	try {
    		file = AbstractCommand.createCommentFile(query);
    	} catch (IOException ioe) {}
		if (file != null) {
			XMLCommand<TaskXMLResultConsumer> command = XMLCommandBuilder.getInstance().newTaskXmlCommand();
			command.setFileLocation(file.getAbsolutePath());
			NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(this._session);
			context.exec(new NullProgressMonitor(), command, new TaskXMLResultConsumerAdapter() {
				public void consumeTaskProgress(TaskElement taskElement) {
					taskElements.add(taskElement);
				}
				public void consumeTaskProgressCounter(ProgressCounterElement cce) {
				}
			});
		}
    	return taskElements.size() != 0 ? taskElements.get(0) : null;
    }
    
    // Integer division truncates, so 2 of 3 gives 66. maxValue must be non-zero, because zero
    // raises ArithmeticException.
    private int calculatePercent(int currentValue, int maxValue) {
    	int r = currentValue * 100 / maxValue;
		return r;
    }    
    
}
