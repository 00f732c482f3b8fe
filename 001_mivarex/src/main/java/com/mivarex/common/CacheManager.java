package com.mivarex.common;

import com.mivarex.common.process.StreamProcess;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.DepotElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CacheManager is a class that is responsible for storing instances of the models.  
 *
 */
public class CacheManager 
{      
   

	public enum PrintStreamPurpose {
		PSP_Text,
		PSP_XML,
		PSP_Comment
	}
	
	public enum ServerEncoding {
		SE_Legacy,
		SE_ASCII,
		SE_UTF8
	}

    /**
     * Stores the depots.
     */
    private Map<Session,List<DepotElement>> depots = null;
    
    /**
     * Stores the streams.
     */
    private Map<Session,Hashtable<String, List<Stream>>> streams = null; // Cached Hashtable method
    
    /**
     * Stores all the streams, apart from the streams above.
     */
    private Map<Session,Hashtable<String, List<Stream>>> allStreams = null;
    
    /**
     * Stores the workspaces.
     */
    private Map<Session,List<WSShowElement>> workspaces = null;     

    private StreamProcess sProcess = new StreamProcess();
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

    /**
     * A CacheManager instance.
     */
    private static CacheManager cacheManager = new CacheManager();
    
    /**
     * Returns a CacheManager instance.
     * 
     * @return A CacheManager instance
     */
    public static CacheManager getInstance() 
    {
        // The single instance is built when the class loads, so every caller shares the same
        // caches.
        return cacheManager;
    }

    /**
     * Private constructor.
     */
    private CacheManager() {}


    /**
     * Get the list of depots.
     * 
     * @return The list of depots
     */
    public List<DepotElement> getDepots()
    {
    	// HashMap accepts a null key, so results for no session are cached apart from every real
    	// session.
    	return getDepots(null);
    }

    /**
     * Get the list of depots.
     * 
     * @return The list of depots
     */
    public List<DepotElement> getDepots(Session session)
    {  
        List<DepotElement> sessionDepots = new ArrayList<DepotElement>();
        if(this.depots == null) {
        	log.debug("No cached depots.");
        	this.depots = new HashMap<Session,List<DepotElement>>();
        }
        // A null entry counts as a miss, so if runShowDepots returns null the query runs again on
        // every call.
        if(this.depots.get(session) == null) {
        	sessionDepots = sProcess.runShowDepots(session);
            this.depots.put(session, sessionDepots);
        }

        // Returns the cached list itself, so changes made by callers change the cache.
        return depots.get(session);
    }

    /**
     * Get the list of streams by the input depot.
     * 
     * @param depotName
     * @return List<Stream>
     */    
    public List<Stream> getStreamsByDepot(Session session, String depotName)
    {  
        List<Stream> returnStreams = new ArrayList<Stream>();
        // Streams are cached per session, then per depot name. The inner Hashtable rejects null
        // keys and values, so a null depotName or a null result from runShowAllStreams throws
        // NullPointerException.
        if(this.streams != null) { //Cached
            if(this.streams.get(session) != null) {
                Hashtable<String, List<Stream>> streamHash = this.streams.get(session);
                if(streamHash.containsKey(depotName)) {
                    returnStreams = this.streams.get(session).get(depotName);
                    return returnStreams;
                }
            }
        } else { //If cache does not exist
            this.streams = new HashMap<Session,Hashtable<String, List<Stream>>>();
        }
        // Run mivarex showstreams in particular Depot
        returnStreams = sProcess.runShowAllStreams(session, depotName);        
        if(this.streams.get(session) == null) {
            Hashtable<String, List<Stream>> streamHash = new Hashtable<String, List<Stream>>();
            this.streams.put(session, streamHash);
        }
        this.streams.get(session).put(depotName, returnStreams);

        return returnStreams;
    }    
    
    /**
     * Returns Stream
     * 
     * @param depotName
     * @param streamName
     */
    @Deprecated
    public Stream getStreamDataByName(String depotName, String streamName) {
    	// Looks up and caches under a null session.
    	return getStreamDataByName(null, depotName, streamName);
    }
    
    /**
     * Returns Stream
     * 
     * @param depotName
     * @param streamName
     */
    public Stream getStreamDataByName(Session session, String depotName, String streamName) {    	
    	// The selector must match the "streamName" check in getStreamData exactly; any other value
    	// is read as a stream type.
    	return getStreamData(session, depotName, streamName, "streamName");
    }

    /**
     * Returns Stream
     * 
     * @param depotName
     * @param streamType
     */
    @Deprecated
    public Stream getStreamDataByType(String depotName, int streamType) {
    	return getStreamDataByType(null, depotName, streamType);
    }
    
    /**
     * Returns Stream
     * 
     * @param depotName
     * @param streamType
     */
    public Stream getStreamDataByType(Session session, String depotName, int streamType) {
    	// Passed as text and parsed back to an int in getStreamData, so the parse cannot fail for
    	// this caller.
    	return getStreamData(session, depotName, String.valueOf(streamType), "streamType");     
    }
    
    /**
     * Returns Stream
     * 
     * @param depotName
     * @param streamProperty
     */
    private Stream getStreamData(Session session, String depotName, String value, String streamProperty) {
        List<Stream> streamsForDepot = getStreamsByDepot(session, depotName);
        int streamType;
        Stream sData = new Stream();
        for(int i=0;i<streamsForDepot.size(); i++) {
        	sData = streamsForDepot.get(i);
            // If passed value is name
            if(streamProperty.equals("streamName")) {
                if(sData.getName().equalsIgnoreCase(value)) {
                	return sData;
                }
                
            } else {  // If passed value is type
                streamType = Integer.parseInt(value); 
                // Compares the stream's type text, ignoring case, with the name sProcess gives for
                // the number.
                if(sData.getType().equalsIgnoreCase(sProcess.getStreamType(streamType))) {
                	return sData;
                }
            }
        }
        return null;
    }    
    
    /**
     * Clears all stream cache
     */
    public void clearStreamCache() { 
    	log.debug("Started");
    	// The next stream lookup rebuilds the map and reruns the query. Depots and workspaces stay
    	// cached.
    	this.streams = null;
    	this.allStreams = null;
    	log.debug("Ended");
    }
    
    /**
     * Returns workspaces for a session.
     * 
     * @param session
     */
    public List<WSShowElement> getWorkspaces(Session session) {
        if(this.workspaces == null) {
        	workspaces = new HashMap<Session,List<WSShowElement>>();
        }
        if(this.workspaces.get(session) == null) {
            List<WSShowElement> ws = sProcess.runShowWorkspaces(session, false, false);            
            this.workspaces.put(session, ws);
        }
        return this.workspaces.get(session);
    }
    
    /**
     * Clears all workspace cache
     */
    public void clearWorkspaceCache() { 
    	log.debug("Started");
    	this.workspaces = null;
    	log.debug("Ended");
    }  
    
    /**
     * Clears all the caches
     */
    public void clearAllCaches() {
    	log.debug("Started");
    	// Each map is recreated lazily on its next lookup.
    	this.depots = null;
    	this.streams = null;
    	this.allStreams = null;
    	this.workspaces = null;
    	log.debug("Ended");
    }
    
    /**
     * Stays SE_Legacy until a setServerEncoding overload is called.
     */
    private ServerEncoding encoding = ServerEncoding.SE_Legacy;
    public void setServerEncoding(String encoding)
    {
    	// A null name counts as UTF-8, and so does "unicode" in any case. Anything else becomes
    	// ASCII, so this overload never restores SE_Legacy.
    	if(encoding == null) {
    		setServerEncoding(ServerEncoding.SE_UTF8);
    	} else if(encoding.equalsIgnoreCase("unicode")) {
    		setServerEncoding(ServerEncoding.SE_UTF8);
    	} else {
    		setServerEncoding(ServerEncoding.SE_ASCII);
    	}
    }
    public void setServerEncoding(ServerEncoding encoding)
    {
    	this.encoding = encoding;
    }
    public ServerEncoding getEncoding()
    {
    	return this.encoding;
    }
    public PrintStream getPrintStream(PrintStreamPurpose psp, OutputStream out) throws UnsupportedEncodingException
    {
	    PrintStream ps = null;
		// Only XML output to a UTF-8 server gets an explicit UTF-8 stream and declaration. Every
		// other case, SE_Legacy included, uses the platform default charset. Java always supports
		// UTF-8, so the declared exception is not expected from this branch.
		if(psp == PrintStreamPurpose.PSP_XML && encoding != null && encoding == ServerEncoding.SE_UTF8) {
			// The declaration is printed before the caller writes anything, so it stays first in
			// the document. Autoflush is off, so callers must flush or close the stream.
			ps = new PrintStream(out, false, "UTF-8");
			ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		} else {
			ps = new PrintStream(out);
		}

		return ps;
    }
    
    
    /**
     * Get the list of All streams by the input depot.
     * 
     * @param depotName
     * @return List<Stream>
     */    
    public List<Stream> getAllStreamsByDepot(Session session, String depotName)
    {  
        // Uses its own cache, kept apart from the one of getStreamsByDepot.
        List<Stream> returnStreams = new ArrayList<Stream>();
        if(this.allStreams != null) { //Cached
            if(this.allStreams.get(session) != null) {
                Hashtable<String, List<Stream>> streamHash = this.allStreams.get(session);
                if(streamHash.containsKey(depotName)) {
                    returnStreams = this.allStreams.get(session).get(depotName);
                    return returnStreams;
                }
            }
        } else { //If cache does not exist
            this.allStreams = new HashMap<Session,Hashtable<String, List<Stream>>>();
        }
        // Run mivarex showstreams in particular Depot        
        returnStreams = sProcess.runShowAllTheStreams(session, depotName);        
        if(this.allStreams.get(session) == null) {
            Hashtable<String, List<Stream>> streamHash = new Hashtable<String, List<Stream>>();
            this.allStreams.put(session, streamHash);
        }
        this.allStreams.get(session).put(depotName, returnStreams);

        return returnStreams;
    }
	
}
