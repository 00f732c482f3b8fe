/*
 * Builds and caches one ProjectData per workspace path. On first request it runs a show-users
 * command to find the workspace's user. It then runs three getconfig commands for the
 * change-package promote document, the user's query configuration and the site settings. Each
 * command goes through NewCommonCommandExecutorContext with a callback that stores its single
 * result in a one-element array read after exec returns. Later requests for the same path return
 * the cached object without running any command.
 */
package com.mivarex.ide.eclipse.data.utils;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.getconfig.ConfigFile;
import com.mivarex.commons.commands.getconfig.GetconfigCommand;
import com.mivarex.commons.commands.getconfig.GetconfigCommandBuilder;
import com.mivarex.commons.commands.getconfig.GetconfigResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.getconfig.Doc;
import com.mivarex.commons.commands.response.xml.getconfig.Queries;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.ChangePackageData;
import com.mivarex.ide.eclipse.data.ClientDispatchPromoteData;
import com.mivarex.ide.eclipse.data.ProjectData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ProjectDataUtils {
	/**
	 * Keyed by the workspace path. Nothing in this class removes entries, so data built for a path
	 * lasts as long as the class.
	 */
	private static Map<File,ProjectData> projectDataMap = new HashMap<File,ProjectData>();

	private static Logger log = EclipsePlugin.getLogManager().getLogger(ProjectDataUtils.class.toString());
	
	/**
	 * Combines the promote config document with the workspace's login session, depot, basis
	 * version and the resolved user.
	 */
	private static ChangePackageData getChangePackageData( WorkspaceFullInfo workspaceInformation, ShowElement user ) {
		Doc doc = getDocBean( workspaceInformation );
		Session session = LoginSessionManager.getInstance().getSession(workspaceInformation);
		return new ChangePackageData( session, doc, workspaceInformation.getDepot(), workspaceInformation.getBasisVersion(), user );
	}
	
	private static Doc getDocBean( WorkspaceFullInfo workspaceInformation ) {
		GetconfigCommand command = GetconfigCommandBuilder.getInstance().newCommand().
			setDepotName( workspaceInformation.getDepot() ).
			setConfigFile( ConfigFile.CHANGE_PAKAGE_PROMOTE );
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance( workspaceInformation );
		// A one-element array lets the anonymous consumer hand back its value. It stays null if
		// consumeDoc is not called before exec returns.
		final Doc[] result = new Doc[1];
		context.exec( null, (Command) command, new GetconfigResultConsumerAdapter() {
			@Override
			public void consumeDoc( Doc doc ) {
				super.consumeDoc( doc );
				result[0] = doc;
			}
		});
		return result[0];
	}
	
	public static ProjectData getProjectData( WorkspaceFullInfo workspaceInformation ) {
		ProjectData projectData = null;
		// A cached entry is returned even if some of its parts were null when it was built.
		if( projectDataMap.containsKey( workspaceInformation.getPath() ) ) {
			projectData = projectDataMap.get( workspaceInformation.getPath() );
		} else {
			projectData = new ProjectData();
			// The user is fetched first because both the change-package data and the
			// dispatch-promote data take it.
			ShowElement userData = ProjectDataUtils.getUserData( workspaceInformation );
			projectData.setChangePackageData( ProjectDataUtils.getChangePackageData( workspaceInformation, userData ) );
			projectData.setUser( userData );
			projectData.setClientDispatchPromoteData( ProjectDataUtils.getClientDispatchPromoteData( workspaceInformation, userData ) );
			projectData.setSettings( ProjectDataUtils.getSettings( workspaceInformation ) );
			// Stored only after every fetch has finished, so an exception in any of them leaves no
			// entry and the next call tries again.
			projectDataMap.put( workspaceInformation.getPath(), projectData );
		}
		return projectData;
	}

	private static ClientDispatchPromoteData getClientDispatchPromoteData( WorkspaceFullInfo workspaceInformation, ShowElement user ) {
		Queries query = getQueryBean( workspaceInformation );
		return new ClientDispatchPromoteData( workspaceInformation, query, user );
	}
	
	private static Queries getQueryBean( WorkspaceFullInfo workspaceInformation ) {
		GetconfigCommand command = GetconfigCommandBuilder.getInstance().newCommand().
			setDepotName( workspaceInformation.getDepot() ).
			setUser( workspaceInformation.getUserName() ).
			setConfigFile( ConfigFile.QUERY );
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance( workspaceInformation );
		final Queries[] result = new Queries[1];
		context.exec( null, (Command) command, new GetconfigResultConsumerAdapter() {
			@Override
			public void consumeQueries( Queries queries ) {
				result[0] = queries;
				super.consumeQueries( queries );
			}
		});
		return result[0];
	}
	
	public static ShowElement getUserData( final WorkspaceFullInfo workspaceInformation ) {
		final ShowCommand command = ShowCommandBuilder.getInstance().newShowUsersCommand();
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance( workspaceInformation );
		final ShowElement[] result = new ShowElement[1];
		context.exec( new NullProgressMonitor(), (Command) command, new ShowResultConsumerAdapter() {
			@Override
			public void consume( ShowElement user ) {
				// The match ignores case. If several users match, the last one consumed wins, and
				// the result stays null when none matches.
				if( workspaceInformation.getUserName().equalsIgnoreCase( user.getName() ) )
					result[0] = user;
				super.consume( user );
			}
		});
		return result[0];
	}
	
	private static Setting getSettings( WorkspaceFullInfo workspaceInformation ) {
		GetconfigCommand command = GetconfigCommandBuilder.getInstance().newCommand().
			setSiteSlice( true ).
			setConfigFile( ConfigFile.SETTINGS );
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance( workspaceInformation );
		final Setting[] result = new Setting[1];
		context.exec( null, (Command) command, new GetconfigResultConsumerAdapter() {
			@Override
			public void consumeSettings( Setting setting ) {
				super.consumeSettings( setting );
				result[0] = setting;
			}
		});
		return result[0];
	}

}
