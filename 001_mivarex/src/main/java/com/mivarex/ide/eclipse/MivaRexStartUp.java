package com.mivarex.ide.eclipse;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * Registered as an Eclipse startup hook. Eclipse calls earlyStartup on a background thread after
 * the workbench starts, not on the UI thread.
 */
public class MivaRexStartUp implements IStartup {
	/** Logger to use for logging errors. */
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	/** Empty constructor necessary for the class name to use as a
	 * startup class to run early in the Eclipse startup. */
	public MivaRexStartUp() {
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup();
	 */
	public void earlyStartup() {
		final IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
				
		// Make sure that we have an MivaRex executable, for used if not specified by user.
		String MivaRexExec = store.getString("mivarex.command.executable"); //$NON-NLS-1$
		// A null or blank preference falls back to the default command name from the builder, so a
		// version check always has an executable to run.
		if (MivaRexExec == null || MivaRexExec.trim().equals("")) { //$NON-NLS-1$
			MivaRexExec = AbstractBuilder.getDefaultMivaRexCommandNameProvider().get();
		}
				
		// Runs the executable and waits for it, so startup blocks here until that process exits.
		validateMivaRexVersion(MivaRexExec, store);
				
		// Make sure the subscriber is created even if the user is
		// not listed as a sharing a project with MivaRex at startup
		MivaRexTeamSubscriber.getInstance();
		// Setup the workspace info
		WorkspaceInfoManager.getInstance();
		
		log.debug("Mivarex rev setup earlyStartup..");
		
		LoginSessionManager.getInstance().loadLoginSessions();;
		
		IWorkspace eWorkspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot wRoot = eWorkspace.getRoot();
		IProject[] projects = wRoot.getProjects();
		// The workspace synchronizer only accepts sync info for a registered partner, so this must
		// be added before the background project load stores any status data.
		eWorkspace.getSynchronizer().add(ResourcesManager.MIVAREX_RESOURCE_DATA);
		
		//Load the initial status data for all projects into the cache
		ResourcesManager.loadProjectsInBackground(projects);
	}

	/* =====================================================================
	 * This section is for backwards compatibility with early MivaRex versions
	 * not fully supporting UTF8
	 * =====================================================================
	 */
	
	/* Inner class used along with the validateMivaRexVersion() method 
	 * to set the constants for certain features depending on version.
	 */
	
	private class MivaRexVersion {
		int major = 0;
		int minor = 0;
		int maint = 0;
		String letter = "";
		
		/* Hide constructor with empty values. */
		@SuppressWarnings("unused")
		private MivaRexVersion() {
		}
		
		/**
		 * Splits on dots into major, minor and maint. Missing parts stay 0 and parts beyond the
		 * third are ignored. For example, "6" gives 6.0.0 and "5.5.1" gives 5.5.1. Any exception
		 * here is caught by validateMivaRexVersion.
		 */
		public MivaRexVersion(String versionString) {
			String[] data = versionString.split("\\."); //$NON-NLS-1$
			
			major = getNumber(data[0]);
			
			if (data.length == 1) {
				letter = getLetters(data[0]);
				return;
			}
			
			minor = getNumber(data[1]);
			
			if (data.length == 2) {
				letter = getLetters(data[1]); 
				return;
			}
			
			maint = getNumber(data[2]);
			letter = getLetters(data[2]);
		}
		
		/* Used to get the leading number of a version part. For example, "8a2" gives 8. */
		private int getNumber(String versionPart) {
			int end = 0;
			while (end < versionPart.length() && Character.isDigit(versionPart.charAt(end))) {
				end++;
			}
			return Integer.parseInt(versionPart.substring(0, end));
		}
		
		/* Used to get the leading letters of a version part, up to the first digit. */
		private String getLetters(String versionString) {
			// Collects leading non-digit characters only. For example, "a2" gives "a" and "12"
			// gives "".
			StringBuffer mivarexVersionLetters = new StringBuffer();
			
			for (char digitOrLetter : versionString.toCharArray()) {
				if (Character.isDigit(digitOrLetter)) {
					break;
				} else {
					mivarexVersionLetters.append(digitOrLetter);
				}
			}
				
			return mivarexVersionLetters.toString();
		}
		
		/* Getter methods. */
		public int getMajor() {
			return major;
		}
		
		public int getMinor() {
			return minor;
		}
		
		public int getMaint() {
			return maint;
		}
		
		public String getLetter() {
			return letter;
		}
	}
	
	/* Used to determine if the MivaRex version supports UTF8 or not
	 * For versions < 5.5 we will not support UTF8 (mivarex.text.label.support_utf8 will be false).
	 */
	private void validateMivaRexVersion(String MivaRexExec, IPreferenceStore store) {
		final String mivarexLabel = Messages.MIVAREX_LABEL;
		String[] mivarexVersionData;
		
		// Runs the executable with no arguments and expects its version on the first line of
		// standard output.
		ProcessBuilder pb = new ProcessBuilder(MivaRexExec);    
		
		Process process = null;
		try {
			process = pb.start();

			// Output is read only on exit code 0. Any other exit code, like any exception, leaves
			// both preferences as they were.
			if(process.waitFor() == 0) {
				process.getInputStream();
				InputStreamReader isr = new InputStreamReader(process.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				
				String line;
	            // Only the first line is inspected.
	            if ((line = br.readLine()) != null) {
	            	// Data should be returned like this: 'MivaRex 4.8a2'
	            	mivarexVersionData = line.split(" "); //$NON-NLS-1$
	            	
	            	if (mivarexVersionData.length >= 2) {
	            		// The first token must equal Messages.MIVAREX_LABEL, ignoring case.
	            		// Otherwise nothing is set.
	            		if (mivarexVersionData[0] != null && mivarexVersionData[0].equalsIgnoreCase(mivarexLabel)) {
	            			MivaRexVersion version = null;
	            			
	            			if (mivarexVersionData[1] != null) {
	            				// Get version and letter (if applicable).
	            				version = new MivaRexVersion(mivarexVersionData[1]);

		                    	// Both flags turn on together from 5.5. For example, 5.5 and 6.0
		                    	// set true, while 5.4 and 4.9 set false.
		                    	if (version.getMajor() > 5 || (version.getMajor() == 5 && version.getMinor() >= 5)) {
		                    		store.setValue("mivarex.text.label.support_utf8", true); //$NON-NLS-1$ Set to use UTF8 for versions >= 5.5.
		                    		store.setValue("mivarex.text.label.support_using_xml_command", true); //$NON-NLS-1$ Set to use the --fmt xml option for commands.
		                    	} else {
		                    		store.setValue("mivarex.text.label.support_utf8", false); //$NON-NLS-1$ Set to NOT use UTF8 for versions < 5.5.
		                    		store.setValue("mivarex.text.label.support_using_xml_command", false); //$NON-NLS-1$ Set to NOT use the --fmt xml option for commands.
		                    	}
	            			}

	            		}
	            	}
	            } 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				closeStreams(process);
			}
		}
	}
	
	/* Closes the standard streams of a finished process. */
	private void closeStreams(Process process) {
		try {
			process.getInputStream().close();
		} catch (IOException e) {
		}
		try {
			process.getErrorStream().close();
		} catch (IOException e) {
		}
		try {
			process.getOutputStream().close();
		} catch (IOException e) {
		}
	}
}
