/*
 * Reads and writes the client's server settings and per-user login details. Server entries come
 * from SERVERS lines of acclient.cnf in a bin directory that is looked up once and cached in
 * binPath. Last-user and session details come from servers.xml under the user's .mivarex folder,
 * which is moved there from the bin directory on first use. getServers merges the two lists, and
 * reloadServersAndLastUsers writes both back. A separate Ws-Server.xml in the working directory
 * links a project name, read from its .project file, to server details, while small string checks
 * classify command output and validate user names.
 */
package com.mivarex.common.utils;

import com.mivarex.common.Constants;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.impl.SessionImpl;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.ServersData;
import com.mivarex.ide.eclipse.data.ServersData.Server;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class SecurityUtils {

    /**
     * Bin directory shared by every bin-file lookup here. getAcClientFileBin sets it on first use
     * through determineBinPath and reuses it afterwards, so later preference or environment
     * changes are not seen. An empty value is kept and stops further lookups.
     */
    public static String binPath;
    /**
     * Markers searched for in command output. isValidLogin rejects a message containing any of
     * these four, and isLoggedIn checks only NOT_LOGGED_IN.
     */
    protected static final String NOT_AUTH = "(not authenticated)";
    public static final String NOT_LOGGED_IN = "(not logged in)";
    protected static final String UNKNOWN = "(unknown)";
    protected static final String INACTIVE = "(inactive)";
    /**
     * Searched for by isUserAuthenticated. indexOf is case-sensitive, so this capitalised text
     * does not match the lowercase "(not authenticated)" marker.
     */
    protected static final String USER_NOT_AUTH = "Not authenticated";

    private static final String MIVAREX_CONFIG_FILE = "acclient.cnf";
    public static final String MIVAREX_XML_CONFIG_FILE = "servers.xml";

    /**
     * Line prefix for server entries in acclient.cnf. generateServers writes it followed by " = "
     * and the server's info.
     */
    private static final String SERVERS_PREFIX = "SERVERS";

    private static Logger log = EclipsePlugin.getLogManager().getLogger(
	    SecurityUtils.class.toString());

    /**
     * Check if the message does not report the user as not authenticated.
     * 
     * @param message
     * 
     * @return
     */
    public static boolean isUserAuthenticated(String message) {
	// Case-sensitive substring test, so "Error: Not authenticated" gives false. A null message
	// throws NullPointerException.
	if (message.indexOf(USER_NOT_AUTH) == -1) {
	    return true;
	}
	return false;
    }

    /**
     * Check if a servers login credential is valid.
     * 
     * @param message
     * 
     * @return
     */
    public static boolean isValidLogin(String message) {
	// Valid only when none of the four markers appears, e.g. "bob (inactive)" gives false.
	if (message.indexOf(NOT_AUTH) < 0 && message.indexOf(NOT_LOGGED_IN) < 0
		&& message.indexOf(UNKNOWN) < 0 && message.indexOf(INACTIVE) < 0) {
	    return true;
	}
	return false;
    }

    /**
     * Check if a server has a login.
     * 
     * @param message
     * 
     * @return
     */
    public static boolean isLoggedIn(String message) {
	if (message.indexOf(NOT_LOGGED_IN) >= 0) {
	    return false;
	}
	return true;
    }
    
    /**
     * Returns the first SERVERS entry parsed from acclient.cnf, or null when there is none. Only
     * parseServers is consulted, not servers.xml.
     */
    public static ServersData.Server getCurrentServer() {
	List<Server> servers = parseServers();
	if (servers == null || servers.size() == 0) {
	    return null;
	}
	return servers.get(0);
    }

    private static String determineBinPath() {

	// Lookup order is the preference, then MIVAREX_BIN, then workspace information. Each branch
	// also assigns the static binPath.
	String executablePath = EclipsePlugin.getDefault().getPreferenceStore()
		.getString("mivarex.command.executable");

	if (executablePath != null && !executablePath.equals("")) { // found in the preferences
	    // Keeps the directory part of the executable path, e.g. "/opt/ac/bin/mivarex" gives
	    // "/opt/ac/bin". The value must contain File.separator, otherwise substring(0, -1) throws.
	    binPath = executablePath.substring(0,
		    executablePath.lastIndexOf(File.separator));

	} else {

	    // A set but empty MIVAREX_BIN is taken as is. binPath then becomes "", and
	    // getAcClientFileBin warns and returns null.
	    if (System.getenv("MIVAREX_BIN") != null) {

		binPath = System.getenv("MIVAREX_BIN");

	    } else { // finding from "WorkspaceInformationOperations"

		WorkspaceFullInfo wsFullInfo = WorkspaceInformationOperations
			.getWorkspaceInformation(null, null, true);
		// Returning null here leaves binPath null, so the next lookup tries all three sources
		// again.
		if (wsFullInfo == null) {
		    return null;
		}
		binPath = wsFullInfo.getMivarexPath();
	    }
	}
	return binPath;
    }

    /**
     * Resolves fileName inside the bin directory, working out binPath only while it is still null.
     * Returns null with a warning when no directory is known. The returned File may not exist.
     */
    private static File getAcClientFileBin(String fileName) {
	File acclientFile = null;
	if (binPath == null) {
	    binPath = determineBinPath();
	}
	if (binPath != null && !binPath.equals("")) {
	    String newFilePath = binPath + File.separator + fileName;
	    log.debug("client file in bin:" + newFilePath);
	    acclientFile = new File(newFilePath);
	} else {
	    log.warn("Couldn't determine client bin path.");
	}
	return acclientFile;
    }

    /**
     * Moves fileName from the bin directory to newFile by copying its bytes and then deleting the
     * original. A missing source is only logged. An IOException is logged and leaves the source
     * undeleted.
     */
    private static void migrateBinToUser(String fileName, File newFile) {
	log.debug("Migrating:" + fileName);
	InputStream in = null;
	OutputStream out = null;
	File oldFile = getAcClientFileBin(fileName);
	if (oldFile == null || !oldFile.exists()) {
	    log.warn("Nothing to migrate, no existing servers.xml in the bin directory.");
	    return;
	}
	log.debug("Migrating file from bin directory.");
	try {
	    in = new FileInputStream(oldFile);
	    newFile.getParentFile().mkdirs(); // a new user has no .mivarex folder yet
	    out = new FileOutputStream(newFile);

	    byte[] buffer = new byte[Constants.READ_BUFFER_SIZE];
	    int length;
	    // read returns -1 at end of stream, and a zero return also ends the loop.
	    while ((length = in.read(buffer)) > 0) {
		out.write(buffer, 0, length);
	    }

	    // The streams are closed before the delete so the source handle is released. The second
	    // close in finally has no effect on streams already closed.
	    in.close();
	    out.close();
	    // remove old file
	    oldFile.delete();
	} catch (IOException e) {
	    log.error(e.getMessage(), e);
	} finally {
	    closeQuietly(in);
	    closeQuietly(out);
	}
    }

    /**
     * Closes c if it is non-null and logs any IOException at debug level instead of throwing. This
     * lets it run in finally blocks without hiding an earlier exception.
     */
    private static void closeQuietly(Closeable c) {
	if (c != null) {
	    try {
		c.close();
	    } catch (IOException e) {
		log.debug(e.getMessage(), e);
	    }
	}
    }

    private static File getAcClientFileFromUser(String fileName) {
	// MIVAREX_HOME takes precedence over user.home. The file lives at <home>/.mivarex/<fileName>.
	String pathToFile = (System.getenv("MIVAREX_HOME") != null) ? System
		.getenv("MIVAREX_HOME") : System.getProperty("user.home");
	File acclientFile = null;
	if (pathToFile != null && !pathToFile.equals("")) {
	    String serversFileName = pathToFile + File.separator + ".mivarex"
		    + File.separator + fileName;
	    log.debug("Client file:" + serversFileName);
	    acclientFile = new File(serversFileName);
	    // A missing file triggers migration from the bin directory. The home path is returned
	    // either way and may still not exist afterwards.
	    if (!acclientFile.exists()) {
		migrateBinToUser(fileName, acclientFile);
	    }
	} else {
	    log.warn("Couldn't determine MIVAREX_HOME or user.home");
	    EclipsePlugin
		    .logInfo("Couldn't determine MIVAREX_HOME or user.home");
	}
	return acclientFile;
    }

    /**
     * Get the list of servers from the client file.
     * 
     * @return
     */
    public static List<Server> parseServers() {
	// This list is always the one returned, never null. It is empty when the file is unknown or
	// not found, and holds the entries found so far when an exception stops parsing.
	List<Server> servers = new ArrayList<Server>();
	try {
	    File acclientFile = getAcClientFileBin(MIVAREX_CONFIG_FILE);
	    if (acclientFile == null) {
		log.warn("Couldn't find client file, no servers parsed.");
		return servers;
	    }
	    BufferedInputStream input = new BufferedInputStream(
		    new FileInputStream(acclientFile));

	    byte[] buffer = new byte[Constants.READ_BUFFER_SIZE];
	    StringBuffer acclientText = new StringBuffer();
	    int bytesRead;
	    try {
		while ((bytesRead = input.read(buffer)) > 0) {
		    // Decodes each buffer separately with the platform default charset.
		    acclientText.append(new String(buffer, 0, bytesRead));
		}
	    } finally {
		closeQuietly(input);
	    }
	    // The delimiters are tab, CR, form feed and newline but not space, so each line stays one
	    // token; e.g. "SERVERS = build01:5050" is one token.
	    StringTokenizer tkz = new StringTokenizer(acclientText.toString(),
		    "\t\r\f\n");
	    while (tkz.countTokens() != 0) {
		String token = tkz.nextToken();

		// startsWith is case-sensitive. A token shorter than the prefix plus three characters,
		// such as "SERVERS" alone, makes substring throw; the general catch below logs it.
		if (token.startsWith(SERVERS_PREFIX)) {
		    // we get the server name+port from the line, skipping "SERVERS = "
		    String serverNameAndPort = token
			    .substring(SERVERS_PREFIX.length() + 3);
		    Server s = new Server(serverNameAndPort);
		    log.debug("Found server:" + serverNameAndPort);
		    servers.add(s);
		}
	    }
	} catch (FileNotFoundException e) {
	    log.error("FileNotFoundException!", e);
	} catch (IOException e) {
	    log.error("IOException!", e);
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	}
	return servers;
    }

    /**
     * Generate the servers into the configuration file.
     * 
     * @param servers
     */
    public static void generateServers(List<Server> servers) {
	try {
	    File acclientFile = getAcClientFileBin(MIVAREX_CONFIG_FILE);
	    if (acclientFile == null) {
		log.warn("Couldn't find client file, no servers saved.");
		return;
	    }
	    // Truncates acclient.cnf and writes one SERVERS line per server in list order, so
	    // afterwards the file holds only these lines. An empty list leaves an empty file, and
	    // failures are only logged.
	    PrintStream out = new PrintStream(new FileOutputStream(acclientFile));
	    for (Server s : servers) {
		log.debug("Writing out server:" + s.getServerInfo());
		out.println(SERVERS_PREFIX + " = " + s.getServerInfo());
		out.flush();
	    }
	    out.close();
	} catch (FileNotFoundException e) {
	    log.error(
		    "Couldn't find client file, no servers saved. error:" + e.getMessage(), e);
	} catch (Exception e) {
	    log.error(
		    "Exception writing, no servers saved. error:" + e.getMessage(), e);
	}
    }

    /**
     * The method checks if the userName contains illegal character or not
     * 
     * @param userName
     *            - Name of the user
     * @return true - if the userName does not contain any illegal character
     *         false - if the userName contains illegal character
     */
    public static boolean isUserNameContainInvalidChars(String userName) {
	boolean invalidCharacterFound = false;
	for (int i = 0; i < userName.length(); i++) {
	    char c = userName.charAt(i);

	    // Allowed characters are ASCII letters, anything Character.isDigit accepts (including
	    // non-ASCII digits), underscore, at sign, dot, hyphen and space. The method returns true
	    // when every character is allowed, so an empty name gives true; "j.doe@x" gives true and
	    // "a/b" gives false.
	    if (!(((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))
		    || (Character.isDigit(c)) || (c == '_') || (c == '@')
		    || (c == '.') || (c == '-') || (c == ' '))) {
		invalidCharacterFound = true;
		break;
	    }
	}
	return !invalidCharacterFound;
    }

    /**
     * The method checks userName validation
     * 
     * @param userName
     *            - Name of the user
     * @return true - if the userName is valid false - if the userName is
     *         invalid
     */
    public static boolean isUserNameValid(String userName) {

	// The empty case is checked first, so an empty name shows only the length message. Each
	// failure shows one error dialog and returns false.
	if (userName.length() < 1) {
	    MessageHandler.showErrorMessage(Messages.USER_NAME_VALIDATION_MSG);
	    return false;
	}

	if (!isUserNameContainInvalidChars(userName)) {
	    MessageHandler.showErrorMessage(Messages.INVALID_USER_NAME);
	    return false;
	}

	return true;
    }

    /**
     * this function gets all servers from client cnf file and get all data from
     * last users
     * 
     * @return
     */
    public static List<Server> getServers() {

	List<Server> mivarexServers = parseServers();
	List<Server> lastUsers = getServersXml();

	// Each parsed server equal to an entry in servers.xml takes that entry's last user, session
	// and default flag. Equality is Server.equals, and indexOf picks the first match. Servers
	// without a match keep what parseServers gave them.
	if (lastUsers != null && lastUsers.size() > 0) {

	    for (Server s : mivarexServers) {
		if (lastUsers.contains(s)) {
		    s.setLastUser(lastUsers.get(lastUsers.indexOf(s))
			    .getLastUserName());
		    s.setSession(lastUsers.get(lastUsers.indexOf(s))
			    .getSession());
		    s.setDefault(lastUsers.get(lastUsers.indexOf(s)).isDefault());
		    log.debug("Using last user details:" + s.toString());
		}
	    }
	} else { // no Relevant last users file

	    return mivarexServers;
	}
	return mivarexServers;
    }

    /**
     * Reads servers.xml from the user's .mivarex folder, migrating it from bin if needed. When the
     * file is absent or unreadable, the list of a fresh ServersData is returned; read errors also
     * show an error dialog.
     */
    public static List<Server> getServersXml() {
	ServersData serversData = new ServersData();
	try {
	    // SessionImpl is registered with the two data classes so session objects stored in the
	    // file are known to the unmarshaller.
	    JAXBContext context = JAXBContext
		    .newInstance(ServersData.class, Server.class,
			    SessionImpl.class);
	    Unmarshaller unmarshaller = context.createUnmarshaller();
	    File file = getAcClientFileFromUser(MIVAREX_XML_CONFIG_FILE);
	    if (file != null && file.exists()) {
		InputStream in = new FileInputStream(file);
		try {
		    serversData = (ServersData) unmarshaller.unmarshal(in);
		} finally {
		    closeQuietly(in);
		}
	    } else {
		if (file != null) {
		    log.warn("Couldn't read " + MIVAREX_XML_CONFIG_FILE
			    + " file in:" + file);
		}
		log.warn("Couldn't read " + MIVAREX_XML_CONFIG_FILE);

	    }
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    MessageHandler.showErrorMessage(EclipsePlugin.getString(
		    Messages.CANT_READ_LAST_USERS, new String[] { e
			    .getMessage() }));
	}
	return serversData.getListServers();
    }

    /**
     * Generates the last users file the user that logged in to the
     * MIVAREX_XML_CONFIG_FILE
     * 
     * @param servers
     */
    public static void reloadLastUsers(List<Server> servers) {
	// Overwrites servers.xml with exactly the given list as formatted XML, without reading it
	// first. Errors are logged and shown in a dialog.
	ServersData serverData = new ServersData();
	serverData.setListServers(servers);
	try {
	    JAXBContext context = JAXBContext
		    .newInstance(ServersData.class, Server.class,
			    SessionImpl.class);
	    Marshaller marshaller = context.createMarshaller();
	    File file = getAcClientFileFromUser(MIVAREX_XML_CONFIG_FILE);
	    if (file == null) {
		log.warn("Couldn't write " + MIVAREX_XML_CONFIG_FILE);
		return;
	    }
	    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
		    Boolean.TRUE);
	    file.getParentFile().mkdirs(); // a new user has no .mivarex folder yet
	    marshaller.marshal(serverData, file);
	} catch (Exception e) {
	    log.error("Error marshalling data... " + e.getMessage(), e);
	    MessageHandler.showErrorMessage(EclipsePlugin.getString(
		    Messages.CANT_READ_SAVE_USERS, new String[] { e
			    .getMessage() }));
	}
    }

    /**
     * Writes acclient.cnf first. servers.xml is then rewritten with the whole given list only if
     * at least one server it already holds is in that list, otherwise it is left unchanged. For
     * example, if servers.xml holds A and the list is A and B, servers.xml becomes A and B.
     */
    public static void reloadServersAndLastUsers(List<Server> servers) {
	// reload mivarex servers
	generateServers(servers);

	// rewrite the last users file if any of its servers is in the given list
	List<Server> lastUsers = getServersXml();
	boolean isChanges = false;
	for (Server s : lastUsers) {
	    if (servers.contains(s)) {
		isChanges = true;
	    }
	}

	if (isChanges) {
	    reloadLastUsers(servers);
	}
    }
    
    
    /**
     * Records the project at path in Ws-Server.xml. The entry uses the .project name, serverIP as
     * ip, host as the port field and userName as last user. It goes first unless an equal entry
     * (same name, ip and port) already exists; then all existing entries follow and the file is
     * rewritten.
     */
    public static void setServerWorkspaceinfo(String path,String serverIP,String host,String userName )
	{
    	EclipsePlugin.logInfo("this is setServerWorkspaceinfo method start");
    	List<WServersData.Workspace> wservers = new ArrayList<WServersData.Workspace>(); 
    	
    	WServersData.Workspace wsinfo  = new WServersData.Workspace(getCurrentWorkspaceName(path),serverIP,host,userName );
		List<WServersData.Workspace> exservers = wsinfoXML();
		// When the read list is null, nothing is added, so an empty list is written.
		if ( exservers != null)
		{
			if (!exservers.contains(wsinfo))
			{
				wservers.add(wsinfo);
			}
			wservers.addAll(exservers);
			
		}
		
		
		enterWorkspaceInfo(wservers);
	}
     
    /**
     * Marshals the list under a servers root into Ws-Server.xml, a path relative to the JVM
     * working directory, replacing earlier content. Errors are logged and the method returns
     * normally.
     */
    public static void enterWorkspaceInfo(List<WServersData.Workspace> servers)
	{
    	EclipsePlugin.logInfo("writing  Ws-Server.xml file enterWorkspaceInfo method start");
    	log.debug("writing Ws-Server.xml file enterWorkspaceInfo method start");
		WServersData serverData = new WServersData();
		serverData.setListServers(servers);
		
		try
		{
			JAXBContext context = JAXBContext.newInstance(WServersData.class, WServersData.Workspace.class);
			Marshaller marshaller = context.createMarshaller();
			File file = new File("Ws-Server.xml");
			if (file == null)
			{
				log.debug("Couldn't write Ws-Server.xml");
				EclipsePlugin.logInfo(SecurityUtils.class.toString()+" - Couldn't write Ws-Server.xml");
				return;
			}
			
			marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
			marshaller.marshal( serverData, file );
		}
		catch(Exception e)
		{
			log.error("Error marshalling data... ");
			EclipsePlugin.logError(e);
		}
		EclipsePlugin.logInfo("writing Ws-Server.xml file enterWorkspaceInfo method end");
	}
    
    /**
     * Reads Ws-Server.xml from the working directory. A missing file or a parse error leaves the
     * new WServersData, whose list is an empty ArrayList.
     */
    private static List<WServersData.Workspace> wsinfoXML()
    {
    	log.debug( "this is wsinfoXML method ");
    	EclipsePlugin.logInfo( "this is wsinfoXML method ");
    	
    	WServersData existingData = new WServersData();
    	
		try
		{
			// Only WServersData is registered; JAXB reaches Workspace through the annotated list
			// getter.
			JAXBContext context = JAXBContext.newInstance(WServersData.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			
			String fileName = "Ws-Server.xml";
			File file = new File(fileName);
			if ( file != null && file.exists() )
			{
				InputStream in = new FileInputStream( file );
				try
				{
					existingData = (WServersData) unmarshaller.unmarshal( in );
				}
				finally
				{
					closeQuietly( in );
				}
			}
			else
			{
				log.debug("Couldn't read "+fileName);
				EclipsePlugin.logInfo( SecurityUtils.class.toString()+" - Couldn't read "+fileName);
			}
		}
		catch( Exception e )
		{
			log.error(e.getMessage());
			EclipsePlugin.logError(e);
		}
		return existingData.getListServers();
    }
    
    /**
     * Reads path/.project and returns its name element. A missing file or a parse error keeps the
     * new WorkspaceData, so the result is "". Errors are logged at debug level only.
     */
    public static String getCurrentWorkspaceName(String path)
    {
    	log.debug( "this is getWorkspaceName method ");
    	EclipsePlugin.logInfo( "this is getWorkspaceName method ");
    	WorkspaceData projectInfo = new WorkspaceData();
    	String newFile = path+ File.separator + ".project";
    	String fn=  new File(newFile).getAbsolutePath();
		try
		{
			JAXBContext context = JAXBContext.newInstance(WorkspaceData.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			File file = new File(newFile);
			if ( file != null && file.exists() )
			{
				InputStream in = new FileInputStream( file );
				try
				{
					projectInfo = (WorkspaceData) unmarshaller.unmarshal( in );
				}
				finally
				{
					closeQuietly( in );
				}
			}
			else
			{
				log.debug("Couldn't read .project");
			}
		}
		catch( Exception e )
		{
			log.debug(e.getMessage());
		}
		log.debug("this is getWorkspaceName method filename :" +fn);
		EclipsePlugin.logInfo("this is getWorkspaceName method filename :" +fn);
		return projectInfo.getProjectName();
    }
    
    /**
     * Returns the first Ws-Server.xml entry whose name equals the current project name, ignoring
     * case. Returns null when nothing matches or the file has no entries.
     */
    public static WServersData.Workspace getCurrentWorkspaceInfo(String path)
    {
    	String currentWorkspaceName = getCurrentWorkspaceName(path);
    	EclipsePlugin.logInfo("currentWorkspaceName:"+currentWorkspaceName);
    	List<WServersData.Workspace> wsinfo =  wsinfoXML();
    	if (wsinfo != null && wsinfo.size() > 0)
		{
    		for (WServersData.Workspace s : wsinfo)
    		{
    			EclipsePlugin.logInfo("existing WorkspaceName "+s.getWorkspaceName());
    			if(currentWorkspaceName.equalsIgnoreCase(s.getWorkspaceName()))
    			{
    				log.debug("Couldn't read servers.xml");
    				return s;
    			}
    				
    		}
		}
    	
    	return null;
    }
    
}
