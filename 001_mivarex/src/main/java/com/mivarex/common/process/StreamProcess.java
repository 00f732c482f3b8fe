package com.mivarex.common.process;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.commons.EndOfLineType;
import com.mivarex.commons.Provider;
import com.mivarex.commons.WorkspaceKind;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.mkws.MakeWorkspaceCommand;
import com.mivarex.commons.commands.mkws.MakeWorkspaceCommandBuilder;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.commons.commands.show.MatchType;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;
import com.mivarex.commons.commands.start.StartCommand;
import com.mivarex.commons.commands.start.StartCommandBuilder;
import com.mivarex.commons.commands.start.StartResultConsumerAdaptor;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wraps the show, mkws and start commands behind Session-taking methods. Each deprecated overload
 * without a Session forwards null as the session.
 */
public class StreamProcess extends RunProcess{
	
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());
	
	/**
	 * Runs the show command and fills the WSShowElementObject
	 * 
	 * @param showAll
	 * @param includeHidden
	 * @return The list of WS objects
	 */
	public List<WSShowElement> runShowWorkspaces(Session session, boolean showAll, boolean includeHidden){
		// tryRelogin defaults to true here.
		return runShowWorkspaces(session, showAll, includeHidden, true);
	}

	/**
	 * Runs the show command and fills the WSShowElementObject
	 * 
	 * @param showAll
	 * @param includeHidden
	 * @param tryRelogin 
	 * @return The list of WS objects
	 */
	public List<WSShowElement> runShowWorkspaces(Session session, boolean showAll, boolean includeHidden, boolean tryRelogin){
		log.debug("Started");
		ShowCommand showCommand = ShowCommandBuilder.getInstance().newShowWSCommand()
		.includeDeactivated(includeHidden)
		.showAll(showAll);
		final NewCommonCommandExecutorContext accuRexContext = NewCommonCommandExecutorContext.getInstance(session, tryRelogin);
		final List<WSShowElement> wsList = new ArrayList<WSShowElement>();
		// Elements come in through the consumer callback. The list returned holds whatever was
		// delivered by the time exec returns.
		accuRexContext.exec(null, showCommand, new ShowResultConsumerAdapter(){
			@Override
			public void consume(WSShowElement element) {
				wsList.add(element);
				super.consume(element);
			}});
		log.debug("Ended");
		return wsList;
	}
	
	/**
	 * Runs the mivarex command "show all streams" for a given depot,
	 * excluding deactivated streams.
	 * 
	 * @return list of streams
	 */
	@Deprecated	public List<Stream> runShowAllStreams(String depotName){
		return runShowAllStreams(null, depotName);
	}
	
	/**
	 * Runs the mivarex command "show all streams" for a given depot,
	 * excluding deactivated streams.
	 * 
	 * @return list of streams
	 */
	public List<Stream> runShowAllStreams(Session session, String depotName){		
		return getStreams(session, depotName, false);
	}
	
	
	@Deprecated public List<Stream> getStreams(String depotName, boolean includeHidden, boolean includeDefaultGroup) {
		return getStreams(null, depotName, includeHidden, includeDefaultGroup);
	}

	public List<Stream> getStreams(Session session, String depotName, boolean includeHidden, boolean includeDefaultGroup) {
		// A searchOption of (char) 0 means no name filter, so the pattern is passed as null.
		return getStreams(session, depotName, includeHidden, (char) 0, null, includeDefaultGroup);
	}	
	
	/**
	 * Runs without a stream name filter and without default group
	 */
	@Deprecated public List<Stream> getStreams(String depotName, boolean includeHidden) {
		return getStreams(null, depotName, includeHidden);
	}
	
	/**
	 * Runs without a stream name filter and without default group
	 */
	public List<Stream> getStreams(Session session, String depotName, boolean includeHidden) {
		return getStreams(session, depotName, includeHidden, (char) 0, null, false);
	}	
	
	@Deprecated public List<Stream> getStreams(String depotName, boolean includeHidden, char searchOption, String streamNamePattern, boolean includeDefaultGroup ){
		return getStreams(null, depotName, includeHidden, searchOption, streamNamePattern, includeDefaultGroup);
	}
	
	/**
	 * 
	 * depotName not null
	 * 
	 * @param includeHidden
	 * @param searchOption
	 * @param streamNamePattern ignored if searchOption is 0
	 */
	public List<Stream> getStreams(Session session, String depotName, boolean includeHidden, char searchOption, String streamNamePattern, boolean includeDefaultGroup ){
		ShowCommand command = 
			ShowCommandBuilder.getInstance()
			.newShowStreamsCommand()
			.includeDeactivated(includeHidden)		
			.setDepot(depotName)
			.includeDefaultGroup(includeDefaultGroup);
		
		log.debug("Depot:" + depotName);
		   
		Provider provider = ShowCommandBuilder.getInstance().getMivaRexCommandNameProvider();
		if (provider != null){
			log.error("Has an mivarex provider.");
			log.debug("Executable:" + provider.get());
		}
		// The default provider's get() is called without a null check, so this provider must be
		// non-null.
		provider = ShowCommandBuilder.getInstance().getDefaultMivaRexCommandNameProvider();
		log.debug("Executable:" + provider.get());
	   
		// The name filter is applied only when both a non-zero option and a non-null pattern are
		// given. Otherwise all streams of the depot are listed.
		if (searchOption != (char) 0 && streamNamePattern != null){
			command.setStreamOption(streamNamePattern, MatchType.valueOf(searchOption));
		}
		final List<com.mivarex.commons.commands.response.xml.Stream> streams = new ArrayList<com.mivarex.commons.commands.response.xml.Stream>();
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
		context.exec(null, command, new ShowResultConsumerAdapter(){
			@Override
			public void consume(com.mivarex.commons.commands.response.xml.Stream element) {
				streams.add(element);
				super.consume(element);
			}});
		return streams;
	}
	
	
	/**
	 * Runs the mivarex command "show streams -p <depotName> -s <streamId> <streamName> -fx".
	 * Show stream by id.
	 * Input params: depotName and streamId - mivarex stream id
	 * 
	 * @return mivarex stream name
	 */
	@Deprecated public String runShowStream(String depotName, String streamId){
		return runShowStream(null, depotName, streamId);
	}
	
	public String runShowStream(Session session, String depotName, String streamId){		
		String strStreamName = null;
		// The stream option carries the id with a null match type.
		ShowCommand command = 
			ShowCommandBuilder.getInstance()
			.newShowStreamsCommand()
			.setDepot(depotName)
			.setStreamOption(streamId, null);
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
		final List<com.mivarex.commons.commands.response.xml.Stream> streams = new ArrayList<com.mivarex.commons.commands.response.xml.Stream>();
		context.exec(null, command, new ShowResultConsumerAdapter(){
			@Override
			public void consume(com.mivarex.commons.commands.response.xml.Stream element) {
				super.consume(element);
				streams.add(element);
			}});
		// Only the first stream is used; null is returned when nothing came back.
		if (!streams.isEmpty() && streams.get(0) != null)
			strStreamName = streams.get(0).getName();
		return strStreamName;
	}
	
	@Deprecated public List<DepotElement> runShowDepots(){
		return runShowDepots(null);
	}

	/**
	 * Runs the mivarex command "show depots -fx" and returns list of DepotElement. Throws the exception.
	 * 
	 * @return list of existed depots
	 */
	public List<DepotElement> runShowDepots(Session session){		
		log.debug("runShowDepots");
		ShowCommand command = 
			ShowCommandBuilder.getInstance()
			.newShowDepotCommand();
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
		final List<com.mivarex.commons.commands.response.xml.DepotElement> depots = new ArrayList<com.mivarex.commons.commands.response.xml.DepotElement>();
		context.exec(null, command, new ShowResultConsumerAdapter(){
			@Override
			public void consume(DepotElement element) {
				log.debug("Adding depot:" + element.getName());
				super.consume(element);
				depots.add(element);
			}});
		return depots;
	}	
	/**
	 * Runs the accrev command "show streams -fx -p DEPOT streamName" and returns
	 * the list of Stream objects. Throws the exception
	 * 
	 * @param streamName
	 * @param depotName
	 * @return list of streams
	 */
	public Stream runShowStreams(String depotName, String streamName) {
		// Goes through the deprecated no-session overload. Matching is case-insensitive, and
		// streamName must be non-null whenever the depot has streams. If nothing matches, a blank
		// new Stream is returned.
		List<Stream> streams = runShowAllStreams(depotName);
		Stream stream = new Stream();
		for (int i = 0; i < streams.size(); i++) {
			if (streamName.equalsIgnoreCase(streams.get(i).getName())) {
				stream = streams.get(i);
				break;
			}
		}
		return stream;		
	}
	
	
	
	/**
	 * Runs the mivarex command "mkws -w <wsname> -b <basisstream>
	 * -l <location> [-e <option>] [-k <kind>] [-i]" and returns an exitcode
	 * and error message if exitCode != 0. Throws the exception
	 * 
	 * wsName should not be blank or null
	 * basisStream should not be null or blank
	 * location should not be null
	 * 
	 * @param data
	 * @return exit code
	 */
	@Deprecated public int createNewWorkspace(final WorkspaceData data){
		return createNewWorkspace(null, data);
	}
	
	/**
	 * Runs the mivarex command "mkws -w <wsname> -b <basisstream>
	 * -l <location> [-e <option>] [-k <kind>] [-i]" and returns an exitcode
	 * and error message if exitCode != 0. Throws the exception
	 * 
	 * wsName should not be blank or null
	 * basisStream should not be null or blank
	 * location should not be null
	 * 
	 * @param data
	 * @return exit code
	 */
	public int createNewWorkspace(Session session, final WorkspaceData data){
		return createNewWorkspace(session, data, false);
	}
	
	@Deprecated public int createNewWorkspace(final WorkspaceData data, boolean pickAndChoose){
		return createNewWorkspace(null, data, pickAndChoose);
	}
	
	
	
	/**
	 * Runs the mivarex command "mkws -w <wsname> -b <basisstream>
	 * -l <location> [-e <option>] [-k <kind>] [-i]" and returns an exitcode
	 * and error message if exitCode != 0. Throws the exception
	 * 
	 * wsName should not be blank or null
	 * basisStream should not be null or blank
	 * location should not be null
	 * 
	 * @param data
	 * @param pickAndChoose - initially empty
	 * @return exit code
	 */
	public int createNewWorkspace(Session session, final WorkspaceData data, final boolean pickAndChoose){
		return createNewWorkspace(session, data, pickAndChoose, true);
	}
	
	
	@Deprecated public int createNewWorkspace(final WorkspaceData data, boolean pickAndChoose, boolean appendWorkspaceFolderToLocation){
		return createNewWorkspace(null, data, pickAndChoose, appendWorkspaceFolderToLocation);
	}
	
	/**
	 * Runs the mivarex command "mkws -w <wsname> -b <basisstream>
	 * -l <location> [-e <option>] [-k <kind>] [-i]" and returns an exitcode
	 * and error message if exitCode != 0. Throws the exception
	 * 
	 * wsName should not be blank or null
	 * basisStream should not be null or blank
	 * location should not be null
	 * 
	 * @param data
	 * @param pickAndChoose - initially empty
	 * @return exit code
	 */
	public int createNewWorkspace(Session session, final WorkspaceData data, final boolean pickAndChoose, final boolean appendWorkspaceFolderToLocation){
		MakeWorkspaceCommand mkwsCommand = 
			MakeWorkspaceCommandBuilder.getInstance().newCommand()
			.setInitiallyEmpty(pickAndChoose)
			.setWSName(data.getName())
			.setBasisStreamName(data.getBasisStreamName())
			.setLocation(new File(data.getStoragePath() + (appendWorkspaceFolderToLocation ? File.separatorChar + data.getName() : "")));
		// Kind and end-of-line are set only when given. An unrecognized string maps to null, which
		// is passed on as is.
		if (data.getKind() != null)
			mkwsCommand.setKind(getWSKind(data.getKind()));
		if (data.getEndOfLineType() != null)
			mkwsCommand.setEndOfLineType(getEndOfLineType(data.getEndOfLineType()));
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
		// The exec result is returned as the exit code. Error messages are shown to the user
		// rather than thrown.
		return context.exec(null, mkwsCommand, new ErrorConsumerAdapter(){
			public void consumeError(String message, int status) {
				MessageHandler.showErrorMessage(message);
			}});
	}
	
	/**
	 * Exact, case-sensitive match on the string value. A null or unknown value returns null.
	 */
	public static EndOfLineType getEndOfLineType(String endFileLineType){
		for (EndOfLineType endOfLineType: EndOfLineType.values()){
			if (endOfLineType.getEndOfLineType().equals(endFileLineType))
				return endOfLineType;
		}
		return null;
	}
	
	/**
	 * Same lookup rule as getEndOfLineType: exact match, null when not found.
	 */
	public static WorkspaceKind getWSKind(String wsKind){
		for (WorkspaceKind kind : WorkspaceKind.values())
			if (kind.getWorkspaceKind().equals(wsKind))
				return kind;
		return null;
	}	
	

	/**
	 * Any code other than 1 to 4 yields an empty string.
	 */
	public String getStreamType(int type) {
		String stype = "";
		switch (type) {
		case 1:
			stype = "workspace";
			break;
		case 3:
			stype = "normal";
			break;
		case 2:
			stype = "snapshot";
			break;
		case 4:
			stype = "passthrough";
			break;
		}
		return stype;
	}
	
	/**
	 * Runs the mivarex command "start -c pwd -w <wsName>" and returns
	 * the dir of the workspace. Throws the exception
	 * 
	 * @param wspaceName
	 * @return
	 */
	@Deprecated public String getWorkspaceDir(String wspaceName){
		return getWorkspaceDir(null, wspaceName);
	}
	
	
	/**
	 * Runs the mivarex command "start -c pwd -w <wsName>" and returns
	 * the dir of the workspace. Throws the exception
	 * 
	 * @param wspaceName
	 * @return
	 */
	public String getWorkspaceDir(Session session, String wspaceName){
		StartCommand command = StartCommandBuilder.getInstance().newCommand().setC("pwd").setWSName(wspaceName); 
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
		// A one-element array lets the anonymous consumer hand the directory back to this method.
		final String[] location = new String[1];
		context.exec(null, command, new StartResultConsumerAdaptor(){
			public void consumeError(String message, int status) {
				MessageHandler.showErrorMessage(message);
			}
			@Override
			public void consumeLocation(String dir) {
				super.consumeLocation(dir);
				location[0] = dir;
			}
		});
		// location[0] is set by consumeLocation during exec; it stays null if no location came back,
		// which gives an empty directory.
		String dirString = location[0];
		if (dirString == null)
			return "";
		if (dirString.length() > 0)
			dirString = dirString.toString().replace('/', File.separatorChar);
		return dirString.trim();
	}
	
	@Deprecated public List<Stream> getStreamHierarchy(String depotName, String streamName){
		return getStreamHierarchy(null, depotName, streamName);
	}

	/**
	 * Walks from the named stream up its basis chain through the cache, so the list starts with
	 * streamName itself and ends at the top-most stream found. The walk stops at an empty or null
	 * basis, or at a stream the cache does not return.
	 */
	public List<Stream> getStreamHierarchy(Session session, String depotName, String streamName){
		List<Stream> list = new ArrayList<Stream>();
		Stream lStream;
		String currentBasis = streamName;
		while (currentBasis != null && currentBasis.length() > 0) {
			lStream = CacheManager.getInstance().getStreamDataByName(session, depotName, currentBasis);
			if (lStream == null)
				break;
			list.add(lStream);
			currentBasis = lStream.getBasis();
		}
		return list;
	}	
	
	/**
	 * Unlike runShowAllStreams, this includes deactivated streams.
	 */
	public List<Stream> runShowAllTheStreams(Session session, String depotName) {
		return getStreams(session, depotName, true);
	}
}
