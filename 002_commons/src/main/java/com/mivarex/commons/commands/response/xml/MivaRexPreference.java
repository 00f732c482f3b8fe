/*
 * Plain serializable bean holding one set of preference values: a command name, three version
 * numbers, string, integer and boolean settings, and two nested setting groups held in inner
 * classes. Each field apart from serialVersionUID has one getter and one setter that store or
 * return the value with no checks. Only getCommand and the three diff getters carry JAXB
 * annotations, mapping the command to an XML attribute named Command and the diff flags to
 * elements of the same names. The nested groups are non-static inner classes, so each group object
 * is created through an instance of its enclosing class.
 */
package com.mivarex.commons.commands.response.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class MivaRexPreference implements Serializable {

	/**
	 * Kept at 0L; a different value would make streams written with this one fail to deserialize.
	 */
	private static final long serialVersionUID = 0L;

	private String _command;
	/**
	 * The three version parts are independent ints with no range check; all start at 0.
	 */
	private int versionMajor;
	private int versionMinor;
	private int versionPatch;
	private String HOME;
	/**
	 * Explicitly null, which is also the default for an unset String field.
	 */
	private String aC_BROWSER = null;
	/**
	 * The four main ints default to 0 until set.
	 */
	private int mainX;
	private int mainY;
	private int mainWidth;
	private int mainHeight;
	private int aC_TAB_SIZE;
	private String aC_CHARACTER_ENCODING;
	/**
	 * Like the other boolean fields here, it starts as false.
	 */
	private boolean uSE_IGNORE_ELEMS_OPTIMIZATION;
	private String aC_VBROWSER_TRANSACTIONS;
	private String lastSavedWspacePath;
	private String aC_MERGE_GUI;
	private String aC_DIFF_GUI;
	
	private boolean diffIgnoreCase;
	private boolean diffIgnoreWhitespace;
	private boolean diffIgnoreWhitespaceChanges;
	
	/**
	 * Both group fields start null; each must be set with an instance created from an enclosing
	 * MivaRexPreference, for example pref.new AC_GUI_START_UP().
	 */
	private Ac_DEF_GRP_SIZE ac_DEF_GRP_SIZE;
	private AC_GUI_START_UP aC_GUI_START_UP;
	
	/**
	 * Setters/Getters
	 */	
	@XmlAttribute(name ="Command")	
	public String getCommand() {
		return _command;
	}

	public void setCommand(String command) {
		this._command = command;
	}
	
	/**
	 * Of the getters, only this one, getCommand and the two below are annotated; the remaining
	 * accessors carry no binding annotation in this class.
	 */
	@XmlElement(name="diffIgnoreCase")
	public boolean getDiffIgnoreCase() {
		return diffIgnoreCase;
	}

	public void setDiffIgnoreCase(boolean diffIgnoreCase) {
		this.diffIgnoreCase = diffIgnoreCase;
	}

	@XmlElement(name="diffIgnoreWhitespace")
	public boolean getDiffIgnoreWhitespace() {
		return diffIgnoreWhitespace;
	}

	public void setDiffIgnoreWhitespace(boolean diffIgnoreWhitespace) {
		this.diffIgnoreWhitespace = diffIgnoreWhitespace;
	}

	@XmlElement(name="diffIgnoreWhitespaceChanges")
	public boolean getDiffIgnoreWhitespaceChanges() {
		return diffIgnoreWhitespaceChanges;
	}

	public void setDiffIgnoreWhitespaceChanges(boolean diffIgnoreWhitespaceChanges) {
		this.diffIgnoreWhitespaceChanges = diffIgnoreWhitespaceChanges;
	}
	
	public void setVersionMajor(int versionMajor) {
		this.versionMajor = versionMajor;
	}

	public int getVersionMajor() {
		return versionMajor;
	}

	public void setVersionMinor(int versionMinor) {
		this.versionMinor = versionMinor;
	}

	public int getVersionMinor() {
		return versionMinor;
	}

	public void setVersionPatch(int versionPatch) {
		this.versionPatch = versionPatch;
	}

	public int getVersionPatch() {
		return versionPatch;
	}

	/**
	 * The field is named HOME and the parameter hOME, so the assignment needs no this qualifier.
	 */
	public void setHOME(String hOME) {
		HOME = hOME;
	}

	public String getHOME() {
		return HOME;
	}

	public void setAC_BROWSER(String aC_BROWSER) {
		this.aC_BROWSER = aC_BROWSER;
	}

	public String getAC_BROWSER() {
		return aC_BROWSER;
	}

	public void setMainX(int mainX) {
		this.mainX = mainX;
	}

	public int getMainX() {
		return mainX;
	}

	public void setMainY(int mainY) {
		this.mainY = mainY;
	}

	public int getMainY() {
		return mainY;
	}

	public void setMainWidth(int mainWidth) {
		this.mainWidth = mainWidth;
	}

	public int getMainWidth() {
		return mainWidth;
	}

	public void setMainHeight(int mainHeight) {
		this.mainHeight = mainHeight;
	}

	public int getMainHeight() {
		return mainHeight;
	}

	public void setaC_TAB_SIZE(int aC_TAB_SIZE) {
		this.aC_TAB_SIZE = aC_TAB_SIZE;
	}

	public int getaC_TAB_SIZE() {
		return aC_TAB_SIZE;
	}

	public void setaC_CHARACTER_ENCODING(String aC_CHARACTER_ENCODING) {
		this.aC_CHARACTER_ENCODING = aC_CHARACTER_ENCODING;
	}

	public String getaC_CHARACTER_ENCODING() {
		return aC_CHARACTER_ENCODING;
	}

	/**
	 * Read back through isuSE_IGNORE_ELEMS_OPTIMIZATION below, which uses the is form for a
	 * boolean getter.
	 */
	public void setuSE_IGNORE_ELEMS_OPTIMIZATION(
			boolean uSE_IGNORE_ELEMS_OPTIMIZATION) {
		this.uSE_IGNORE_ELEMS_OPTIMIZATION = uSE_IGNORE_ELEMS_OPTIMIZATION;
	}

	public boolean isuSE_IGNORE_ELEMS_OPTIMIZATION() {
		return uSE_IGNORE_ELEMS_OPTIMIZATION;
	}

	public void setaC_VBROWSER_TRANSACTIONS(String aC_VBROWSER_TRANSACTIONS) {
		this.aC_VBROWSER_TRANSACTIONS = aC_VBROWSER_TRANSACTIONS;
	}

	public String getaC_VBROWSER_TRANSACTIONS() {
		return aC_VBROWSER_TRANSACTIONS;
	}

	public void setLastSavedWspacePath(String lastSavedWspacePath) {
		this.lastSavedWspacePath = lastSavedWspacePath;
	}

	public String getLastSavedWspacePath() {
		return lastSavedWspacePath;
	}

	public void setaC_MERGE_GUI(String aC_MERGE_GUI) {
		this.aC_MERGE_GUI = aC_MERGE_GUI;
	}

	public String getaC_MERGE_GUI() {
		return aC_MERGE_GUI;
	}

	public void setaC_DIFF_GUI(String aC_DIFF_GUI) {
		this.aC_DIFF_GUI = aC_DIFF_GUI;
	}

	public String getaC_DIFF_GUI() {
		return aC_DIFF_GUI;
	}

	/**
	 * The argument must be an Ac_DEF_GRP_SIZE created from some MivaRexPreference instance;
	 * nothing checks that it is this one.
	 */
	public void setAc_DEF_GRP_SIZE(Ac_DEF_GRP_SIZE ac_DEF_GRP_SIZE) {
		this.ac_DEF_GRP_SIZE = ac_DEF_GRP_SIZE;
	}

	public Ac_DEF_GRP_SIZE getAc_DEF_GRP_SIZE() {
		return ac_DEF_GRP_SIZE;
	}

	public void setaC_GUI_START_UP(AC_GUI_START_UP aC_GUI_START_UP) {
		this.aC_GUI_START_UP = aC_GUI_START_UP;
	}

	public AC_GUI_START_UP getaC_GUI_START_UP() {
		return aC_GUI_START_UP;
	}
	
	/**
	 * 
	 * @Embeded Class Ac_DEF_GRP_SIZE
	 *
	 */
	public class Ac_DEF_GRP_SIZE implements Serializable {

		/**
		 * Ac_DEF_GRP_SIZE is a non-static inner class. An instance can only be created from an
		 * existing MivaRexPreference, as pref.new Ac_DEF_GRP_SIZE(), and it keeps a reference to
		 * that object.
		 */
		private int width;
		/**
		 * Width and height default to 0 and accept any int, negative included.
		 */
		private int height;
	
		public void setWidth(int width) {
			this.width = width;
		}
		public int getWidth() {
			return width;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public int getHeight() {
			return height;
		}
	}
	
	/**
	 * 
	 * @Embeded Class AC_GUI_START_UP
	 *
	 */
	public class AC_GUI_START_UP implements Serializable {

		/**
		 * selectedViewIndex and server hold plain values; the two browser groups are separate
		 * objects that start null.
		 */
		private int selectedViewIndex;
		private String server;
		/**
		 * Holds a StreamBrowser created from an AC_GUI_START_UP instance, for example gui.new
		 * StreamBrowser(). Serializing such an inner object also writes its enclosing
		 * AC_GUI_START_UP and MivaRexPreference, because each inner instance holds a reference to
		 * its enclosing object.
		 */
		private StreamBrowser streamBrowser;
		private FileBrowser fileBrowser;
		
		/**
		 * 
		 * @Embeded Class StreamBrowser
		 *
		 */		
		public class StreamBrowser implements Serializable {
			
			/**
			 * StreamBrowser fields: ints default to 0, booleans to false and strings to null until
			 * set.
			 */
			private String depotName;
			private int mode;
			private int splitPaneLoc;
			private int snapFilter;
			private boolean hiddenFilter;
			private boolean hideNonLeafStreamFilter;
			private int wspaceFilter;
			private String wspaceFilterUserID;
			private int activeMode;	
			
			public void setDepotName(String depotName) {
				this.depotName = depotName;
			}
			public String getDepotName() {
				return depotName;
			}
			public void setMode(int mode) {
				this.mode = mode;
			}
			public int getMode() {
				return mode;
			}
			public void setSplitPaneLoc(int splitPaneLoc) {
				this.splitPaneLoc = splitPaneLoc;
			}
			public int getSplitPaneLoc() {
				return splitPaneLoc;
			}
			public void setSnapFilter(int snapFilter) {
				this.snapFilter = snapFilter;
			}
			public int getSnapFilter() {
				return snapFilter;
			}
			public void setHiddenFilter(boolean hiddenFilter) {
				this.hiddenFilter = hiddenFilter;
			}
			public boolean isHiddenFilter() {
				return hiddenFilter;
			}
			public void setHideNonLeafStreamFilter(boolean hideNonLeafStreamFilter) {
				this.hideNonLeafStreamFilter = hideNonLeafStreamFilter;
			}
			public boolean isHideNonLeafStreamFilter() {
				return hideNonLeafStreamFilter;
			}
			public void setWspaceFilter(int wspaceFilter) {
				this.wspaceFilter = wspaceFilter;
			}
			public int getWspaceFilter() {
				return wspaceFilter;
			}
			public void setWspaceFilterUserID(String wspaceFilterUserID) {
				this.wspaceFilterUserID = wspaceFilterUserID;
			}
			public String getWspaceFilterUserID() {
				return wspaceFilterUserID;
			}
			public void setActiveMode(int activeMode) {
				this.activeMode = activeMode;
			}
			public int getActiveMode() {
				return activeMode;
			}
		}
		
		/**
		 * 
		 * @Embeded class FileBrowser
		 *
		 */
		public class FileBrowser implements Serializable {
			
			/**
			 * FileBrowser fields follow the same defaults: 0, false and null.
			 */
			private String depotName;
			private String streamName;
			private int mode;
			private int dirType;
			private String initialPath;
			private int filter;
			/**
			 * The field is named isOptimized, but its accessors are setOptimized and isOptimized,
			 * so bean introspection reports a property called optimized.
			 */
			private boolean isOptimized;
			private int dirSplitPaneLoc;
			private int ctrlSplitPaneLoc;
			private int mainSplitPaneLoc;
			
			public void setDepotName(String depotName) {
				this.depotName = depotName;
			}
			public String getDepotName() {
				return depotName;
			}
			public void setStreamName(String streamName) {
				this.streamName = streamName;
			}
			public String getStreamName() {
				return streamName;
			}
			public void setMode(int mode) {
				this.mode = mode;
			}
			public int getMode() {
				return mode;
			}
			public void setDirType(int dirType) {
				this.dirType = dirType;
			}
			public int getDirType() {
				return dirType;
			}
			public void setInitialPath(String initialPath) {
				this.initialPath = initialPath;
			}
			public String getInitialPath() {
				return initialPath;
			}
			public void setFilter(int filter) {
				this.filter = filter;
			}
			public int getFilter() {
				return filter;
			}
			public void setOptimized(boolean isOptimized) {
				this.isOptimized = isOptimized;
			}
			public boolean isOptimized() {
				return isOptimized;
			}
			public void setDirSplitPaneLoc(int dirSplitPaneLoc) {
				this.dirSplitPaneLoc = dirSplitPaneLoc;
			}
			public int getDirSplitPaneLoc() {
				return dirSplitPaneLoc;
			}
			public void setCtrlSplitPaneLoc(int ctrlSplitPaneLoc) {
				this.ctrlSplitPaneLoc = ctrlSplitPaneLoc;
			}
			public int getCtrlSplitPaneLoc() {
				return ctrlSplitPaneLoc;
			}
			public void setMainSplitPaneLoc(int mainSplitPaneLoc) {
				this.mainSplitPaneLoc = mainSplitPaneLoc;
			}
			public int getMainSplitPaneLoc() {
				return mainSplitPaneLoc;
			}
		}
		
		public void setSelectedViewIndex(int selectedViewIndex) {
			this.selectedViewIndex = selectedViewIndex;
		}
		public int getSelectedViewIndex() {
			return selectedViewIndex;
		}
		
		public void setServer(String server) {
			this.server = server;
		}
		public String getServer() {
			return server;
		}
		/**
		 * Accepts a StreamBrowser created from any AC_GUI_START_UP; nothing ties it to this one,
		 * so the stored browser may reference a different enclosing object.
		 */
		public void setStreamBrowser(StreamBrowser streamBrowser) {
			this.streamBrowser = streamBrowser;
		}
		public StreamBrowser getStreamBrowser() {
			return streamBrowser;
		}
		/**
		 * Same rule as the stream browser: the FileBrowser may have been created from any
		 * AC_GUI_START_UP instance.
		 */
		public void setFileBrowser(FileBrowser fileBrowser) {
			this.fileBrowser = fileBrowser;
		}
		public FileBrowser getFileBrowser() {
			return fileBrowser;
		}
	}
}
