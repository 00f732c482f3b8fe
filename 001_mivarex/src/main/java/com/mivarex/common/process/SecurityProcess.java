/*
 * Runs login and user or group listing commands through NewCommonCommandExecutorContext and
 * gathers their results in callback adapters passed to exec. Login reads the server address from
 * the session, captures the authentication token in a callback, and writes it back into the
 * session only when the command succeeds. A "too old" client or server message also disables the
 * accessible Eclipse projects. User listing fills an instance-level list that is cleared before
 * each run, while group listing collects into a new list on each call.
 */
package com.mivarex.common.process;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.login.LoginCommand;
import com.mivarex.commons.commands.login.LoginCommandBuilder;
import com.mivarex.commons.commands.login.LoginCommandResultConsumerAdaptor;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumer;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SecurityProcess extends RunProcess
{
    private static Logger log = EclipsePlugin.getLogManager().getLogger(SecurityProcess.class.toString());

    /**
     * Login without credentials is not supported; always fails.
     * 
     * @param session
     * @return ERR_FAILURE
     */
    
    public int login(Session session)
    {
    	log.error("Attempt to do invalid login!");
    	return ERR_FAILURE;
    }
    
    /**
     * form command line to login into MivaRex and get authentication token
     */
    public int login(String userName, String password, Session session)
    {
        log.debug("Started");
        // A one-element array lets the anonymous consumer below write the token back, because the
        // inner class can only capture effectively final locals.
        final String[] authToken = new String[1];
    	// The session must not be null here, because its host and port are read to build the
    	// server address, for example "host" and 2000 become "host:2000".
    	LoginCommand command = LoginCommandBuilder.getInstance().newCommand()
                .setUsername(userName)
                .setWithAuthToken(true)
                .setPassword(password)
                .setLoginToServer(session.getHost() + ":" + session.getPort());
        // The cast to WorkspaceFullInfo makes the null argument select that overload of
        // getInstance.
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance((WorkspaceFullInfo)null);
        int commandStatus = context.exec(null, command, new LoginCommandResultConsumerAdaptor() {
        	@Override
        	public void setAuthToken(String token) {
        		super.setAuthToken(token);
        		authToken[0] = token;
        	}
        	
            @Override
            public void consumeError(ServerConnectionFailedException e)
            {
                super.consumeError(e);
                MessageHandler.showErrorMessage(e.getMessage());
            }
            
            @Override
            public void consumeError(AuthorizationException se)
            {
                super.consumeError(se);
                MessageHandler.showErrorMessage(se.getMessage());
            }
            
            public void consumeError(String errorMessage, int exitCode)
            {
                MessageHandler.showErrorMessage(errorMessage);
                // The message is lowercased before matching, so either "too old" phrase is found
                // whatever its capitalisation. Messages without either phrase are only shown to
                // the user.
                if (errorMessage.toLowerCase().indexOf("the mivarex client you are using is too old")>=0 ||
                        errorMessage.toLowerCase().indexOf("the mivarex server you are using is too old")>=0)
                {
                    IWorkspace eWorkspace = ResourcesPlugin.getWorkspace(); 
                    IWorkspaceRoot wRoot = eWorkspace.getRoot();
                    IProject[] projects = wRoot.getProjects();            
                    List<IProject> mivarexProjects = new ArrayList<IProject>(); 
                    for (IProject project: projects)
                    {
                        // Only projects that ResourcesManager reports as accessible are collected.
                        // If there are none, the method returns before calling disableProjects.
                        if (ResourcesManager.getInstance().isProjectAccessible(project))
                        {
                            mivarexProjects.add(project);
                        }
                    }
                    if (mivarexProjects.size()==0)
                    {
                        return;
                    }
                    ResourcesManager.getInstance().disableProjects(mivarexProjects.toArray(new
                        IProject[mivarexProjects.size()]), new NullProgressMonitor(), true);
                    return;
                }
            }
        });

        // The session token is replaced only on a zero exit code with a token received. Otherwise
        // the session keeps whatever token it already held.
        if (commandStatus==ERR_SUCCESS && authToken[0] != null && session!=null)
        {
            session.setSecurityToken(authToken[0]);
        }
       	log.debug("Ended");
        // The raw exit code from exec is returned, so callers compare it with ERR_SUCCESS and the
        // other codes.
        return commandStatus;
    }
    
    /**
     * Get list of active users
     * 
     * @return
     */
    public List<ShowElement> runShowUsers(Session session)
    {
        // Passes false as includeHidden, which then goes to includeDeactivated on the show-users
        // command.
        return getUsers(false, session);
    }
    
    /**
     * An instance field filled by createConsumer. getUsers clears it before each call and
     * returns a copy holding only that call's results.
     */
    final List<ShowElement> users = new ArrayList<ShowElement>();
    
    public List<ShowElement> getUsers(boolean includeHidden, Session session)
    {
    	ShowCommand command = ShowCommandBuilder.getInstance().newShowUsersCommand().includeDeactivated(includeHidden);
    	
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        // Clearing before exec stops entries from an earlier call from showing up in this result.
        // The copy returned below is not changed by later calls that clear or refill the field.
        users.clear();
        context.exec(null, command, createConsumer());
        return new ArrayList<ShowElement>(users);
    }   
    
    /**
     * The returned consumer appends into the shared users field, so it only gives a correct result
     * inside getUsers, between the clear and the copy.
     */
    private ShowResultConsumer createConsumer()
    {
    	return new ShowResultConsumerAdapter()
    	{
    		@Override
    		public void consume(ShowElement user)
    		{
    			users.add(user);
    			super.consume(user);
    		}
    	};
    }    
    
    public List<ShowElement> getGroups(Session session,boolean includeHidden)
    {
        ShowCommand command = ShowCommandBuilder.getInstance().newShowGroupsCommand().includeDeactivated(includeHidden);

        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        // Unlike getUsers, this list is local, so each call returns its own list and no copy is
        // needed.
        final List<ShowElement> users = new ArrayList<ShowElement>();
        context.exec(null, command, new ShowResultConsumerAdapter() 
        {
            @Override
            public void consume(ShowElement user)
            {
                users.add(user);
                super.consume(user);
            }
        });
        return users;
    }
}
