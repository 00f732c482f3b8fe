/*
 * Runs the info command for a workspace directory to obtain a WorkspaceFullInfo, and answers
 * feature questions about a workspace from its project settings. The value-returning overloads
 * create a WorkspaceinfoResultConsumer, pass it to the consumer-based overload that builds and
 * executes the command, and then return whatever info the consumer captured. The remaining
 * predicates and formatters read ChangePackageData and ClientDispatchPromoteData through
 * ProjectDataUtils.
 */
package com.mivarex.ide.eclipse.operations;

import com.mivarex.common.CacheManager;
import com.mivarex.common.Constants;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.info.InfoCommand;
import com.mivarex.commons.commands.info.InfoCommandBuilder;
import com.mivarex.commons.commands.info.InfoCommandResultConsumer;
import com.mivarex.commons.commands.info.InfoCommandResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.getconfig.Field;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.SystemVariables;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.ChangePackageData;
import com.mivarex.ide.eclipse.data.ClientDispatchPromoteData;
import com.mivarex.ide.eclipse.data.ProjectData;
import com.mivarex.ide.eclipse.data.utils.ProjectDataUtils;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.IPreferenceStore;

public class WorkspaceInformationOperations {
	private static Logger log = EclipsePlugin.getLogManager().getLogger(WorkspaceInformationOperations.class.toString());
	
    /**
     * Keeps the WorkspaceFullInfo reported by the info command. When English output is required,
     * it also stores the server encoding in the shared CacheManager.
     */
    private static final class WorkspaceinfoResultConsumer extends InfoCommandResultConsumerAdapter {
        private WorkspaceFullInfo info;

        public void consumeResult(WorkspaceFullInfo workspaceInfo) {
	        info = workspaceInfo;
	        if(WorkspaceInfoManager.getInstance().isEnglishOutputRequired())
	        	CacheManager.getInstance().setServerEncoding(info.getServerEncoding());
        }
    }


	/**
	 * Passed unchanged to exec for every info command run by this class.
	 */
	private static Long timeout = 10000L;

	public static WorkspaceFullInfo getWorkspaceInformation(String location) {
	    return getWorkspaceInformation(null, location, false);
	}


	/**
	 * Convenience method that wraps the info call
	 * @param ignoreExceptions 
	 */
	@Deprecated
	public static WorkspaceFullInfo getWorkspaceInformation(String location, boolean ignoreExceptions) {
	    return getWorkspaceInformation(null, location, ignoreExceptions);
	}
	
	/**
	 * Convenience method that wraps the info call
	 * @param ignoreExceptions 
	 */
	public static WorkspaceFullInfo getWorkspaceInformation(Session session, String location, boolean ignoreExceptions) {
	    final WorkspaceinfoResultConsumer infoResultConsumer = new WorkspaceinfoResultConsumer();
			// With ignoreExceptions set, connection failures and not-in-workspace errors are
			// swallowed and the method returns whatever was captured, often null.
			// NotInSystemPathException is rethrown whatever the flag says.
			try{	    	
	            getWorkspaceInformation(session, location, infoResultConsumer);
			}
			catch(ServerConnectionFailedException e){
			    if(!ignoreExceptions)
			        throw e;
			}
			catch(NotInWorkspaceException e){
			    if(!ignoreExceptions)
			        throw e;
			}
			catch(NotInSystemPathException e){
				throw e;
			}
			
	    // The result is null when the location does not exist, when no result was consumed, or
	    // when an exception was ignored.
	    return infoResultConsumer.info;
	}


	public static void getWorkspaceInformation(String location, InfoCommandResultConsumer infoResultConsumer) {
	    getWorkspaceInformation(null, location, infoResultConsumer);
	}

	
	/**
	 * Convenience method that wraps the info call
	 */
	public static void getWorkspaceInformation(Session session, String location, InfoCommandResultConsumer infoResultConsumer) {
		InfoCommand infoCommand = InfoCommandBuilder.getInstance().newCommand();
		if(location != null){
			File file = new File( location );
			// For a nonexistent location the method returns without running the command or calling
			// the consumer.
			if ( !file.exists() ) return;
			infoCommand.setWorkingDir(file);
		}
		IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
		// This preference decides whether LC_MESSAGES is forced below, which keeps the command
		// output in English when UTF-8 labels are not supported.
		boolean isSupportUTF8 = store.getBoolean("mivarex.text.label.support_utf8");
		// force English command output unless UTF-8 labels are supported
		if(!isSupportUTF8 && WorkspaceInfoManager.getInstance().isEnglishOutputRequired())
			infoCommand.getSystemVariables().put(SystemVariables.LC_MESSAGES.getName(), SystemVariables.LC_MESSAGES.getValue());
		NewCommonCommandExecutorContext context = null;
		// An explicit session wins. Otherwise the session is looked up by the workspace path, and
		// without a location a context is requested for a null workspace info.
		if(session != null){
			context = NewCommonCommandExecutorContext.getInstance(session);
		}else if(location != null){
			session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(location);
			context = NewCommonCommandExecutorContext.getInstance(session);
		}else{
			context = NewCommonCommandExecutorContext.getInstance((WorkspaceFullInfo) null);
		}
		context.exec(null, null, (Command) infoCommand, infoResultConsumer, true, timeout, null);
	}


	/**
	 * A workspace is valid only when it is non-null and has a non-empty tree name, so an empty
	 * tree name of "" yields false.
	 */
	public static boolean isValid(final WorkspaceInfo wsi) {
		// workspaces should resolve to null if info returned back is empty.
		if ( wsi == null ) return false;
		final String workspaceName = wsi.getTreeName();
		if ( workspaceName != null && workspaceName.length() > 0 ) {
			return true;
		}
		return false; // invalid workspace
	}

	/**
	 * Checks the same condition that getIssueData uses for its early empty return: true if either
	 * feature is enabled.
	 */
	public static boolean isIssueNumberRequired(WorkspaceFullInfo workspaceInformation) {
		final ProjectData projectData = ProjectDataUtils.getProjectData(workspaceInformation);
		ChangePackageData changePackageData = projectData.getChangePackageData();
		final ClientDispatchPromoteData clientDispatchPromoteData = projectData.getClientDispatchPromoteData();
		return changePackageData.isEnabled() || clientDispatchPromoteData.isEnabled();
	}

	

	/**
	 * if change package enabled 
	 * 		get dialog fields from the change package data
	 * else
	 * 		get dialog fields from the client dispatch promote data
	 */	
	public static List<Field> getColumnNames(WorkspaceFullInfo workspaceInformation) {
		ProjectData pData =  ProjectDataUtils.getProjectData(workspaceInformation);
		// Change package columns take precedence, and client dispatch promote columns are used
		// only when change packages are disabled.
		return pData.getChangePackageData().isEnabled() ? pData.getChangePackageData().getColumnNames() : pData.getClientDispatchPromoteData().getColumnNames();
	}

	/**
	 * Returns a human-readable string describing the workspaceinformation object.
	 * This string is not intended to be parsed.
	 * @param wInfo
	 * @return
	 */
	public static String getString(final WorkspaceFullInfo wInfo) {
		ProjectData pData = ProjectDataUtils.getProjectData(wInfo);
		// The first six values fill the WORKSPACE_INFO message, and the client dispatch promote
		// state is appended after the formatted text. wInfo and its path must be non-null.
		String[] params = new String[]{
			wInfo.getUserName(), wInfo.getTreeName(), wInfo.getDepot(), wInfo.getBasisVersion(),
			wInfo.getPath().getPath(), pData.getChangePackageData().isEnabled() ? Constants.ENABLED_STRING : Constants.DISABLED_STRING 
		};
		return EclipsePlugin.getString(Messages.WORKSPACE_INFO, params) + (pData.getClientDispatchPromoteData().isEnabled() ? Constants.ENABLED_STRING : Constants.DISABLED_STRING) ;
	}
	
	public static boolean isClientDispatchPromote(WorkspaceFullInfo workspaceInformation) {
		// Reports only the client dispatch promote flag, whatever the change package setting is.
		ProjectData projectData = ProjectDataUtils.getProjectData(workspaceInformation);
		projectData.getChangePackageData();
		final ClientDispatchPromoteData clientDispatchPromoteData = projectData.getClientDispatchPromoteData();		
		return clientDispatchPromoteData.isEnabled();
	}

}
