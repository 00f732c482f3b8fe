/*
 * Mutable holder for one workspace's attributes, each kept as a string. Most fields start as an
 * empty string, but exclusiveLock, anchorRequired, kind and initContents start as null, so callers
 * must check those getters for null. Getters return exactly what the setters stored, except that
 * setStoragePath rewrites separators and setIsHidden replaces null with "false".
 */
package com.mivarex.common.data;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.File;

import org.apache.log4j.Logger;

public class WorkspaceData
{
	// Instance data
	protected String	name			= "";
	protected String	storagePath		= "";
	protected String	hostName		= "";
	protected String	streamNumber	= "";
	protected String	depotName		= "";
	protected String	targetTransactionNumber = "";
	protected String	transactionNumber = "";
	protected String	type			= "";
	protected String	endOfLineType	= "";
	protected String	userId			= "";
	protected String	userName		= "";
	/**
	 * Hidden state is a string flag, not a boolean; it defaults to "false".
	 */
	protected String	isHidden		= "false";
	private String		exclusiveLock	= null;
	private String		anchorRequired	= null;
	private String		kind 			= null;
	private String		basisStreamName = "";
	private String		initContents 	= null;



	/**
	 * End-of-line codes for endOfLineType; setEndOfLineType stores any string without checking it
	 * against them.
	 */
	protected static final String	AUTO_EOL_VALUE = "0";
	protected static final String	UNIX_EOL_VALUE = "1";
	protected static final String	WINDOWS_EOL_VALUE = "2";

	/**
	 * Each instance gets its own logger named after its runtime class, so subclasses log under
	 * their own name.
	 */
	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());


	/**
	 * The constructor only logs; every field keeps its declared default until a setter runs.
	 */
	public WorkspaceData()
	{
		log.debug("Started/Ended");
	}


	//--------------------------------------------------------------------------
	// Getters and setters
	//--------------------------------------------------------------------------
	public String getName()
	{
		return name;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	public String getStoragePath()
	{
		return storagePath;
	}


	public void setStoragePath(String storagePath)
	{
		// Forward slashes become the platform separator: on Windows "C:/ws/src" is stored as
		// "C:\ws\src", while on Unix the path is unchanged. Null is kept as null, unlike the empty
		// default.
		this.storagePath = storagePath == null ? null :	storagePath.replace('/', File.separatorChar);
	}


	public String getHostName()
	{
		return hostName;
	}


	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}


	public String getStreamNumber()
	{
		return streamNumber;
	}


	public void setStreamNumber(String streamNumber)
	{
		this.streamNumber = streamNumber;
	}


	public String getDepotName()
	{
		return depotName;
	}


	public void setDepotName(String depotName)
	{
		this.depotName = depotName;
	}


	public String getTargetTransactionNumber()
	{
		return targetTransactionNumber;
	}


	public void setTargetTransactionNumber(String targetTransactionNumber)
	{
		this.targetTransactionNumber = targetTransactionNumber;
	}


	public String getTransactionNumber()
	{
		return transactionNumber;
	}


	public void setTransactionNumber(String transactionNumber)
	{
		this.transactionNumber = transactionNumber;
	}


	public String getType()
	{
		return type;
	}


	public void setType(String type)
	{
		this.type = type;
	}


	public String getEndOfLineType()
	{
		return endOfLineType;
	}


	public void setEndOfLineType(String endOfLineType)
	{
		this.endOfLineType = endOfLineType;
	}


	public String getUserId()
	{
		return userId;
	}


	public void setUserId(String userId)
	{
		this.userId = userId;
	}


	public String getUserName()
	{
		return userName;
	}


	public void setUserName(String userName)
	{
		this.userName = userName;
	}


	public String getIsHidden()
	{
		return isHidden;
	}


	public void setIsHidden(String isHidden)
	{
		// Keeps getIsHidden from ever returning null.
		this.isHidden = isHidden == null ? "false" : isHidden;
	}


	public String getAnchorRequired()
	{
		return anchorRequired;
	}


	public void setAnchorRequired(String anchorRequired)
	{
		this.anchorRequired = anchorRequired;
	}


	public String getExclusiveLock()
	{
		return exclusiveLock;
	}


	public void setExclusiveLock(String exclusiveLock)
	{
		this.exclusiveLock = exclusiveLock;
	}


	public void setKind(String kind)
	{
		this.kind = kind;
	}


	public String getKind()
	{
		return kind;
	}


	public String getBasisStreamName()
	{
		return basisStreamName;
	}


	public void setBasisStreamName(String basisStreamName)
	{
		this.basisStreamName = basisStreamName;
	}


	public String getInitContents() {
		return initContents;
	}


	public void setInitContents(String initContents) {
		this.initContents = initContents;
	}
}
