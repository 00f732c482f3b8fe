/*
 * Launches an external diff or merge tool, described by a stored preference string, and waits for
 * it to finish. prepareToRun turns the string into an argument array, execute runs that array
 * while two reader threads drain the tool's output and returns its exit code or -1, and
 * executeMerge wraps execute and judges success by whether the result file exists. A single shared
 * instance is handed out by getInstance.
 */
package com.mivarex.common.utils;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.preferences.MivaRexPreferencePage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ExcecCustomDiffMergeToolsUtils {

		public static final String PARAMS_TEMPLATE_WORKSPACE_VERSION = "{workspace version}";
		public static final String PARAMS_TEMPLATE_BACKING_STREAM_VERSION = "{backing stream version}";
		public static final String PARAMS_TEMPLATE_ANCESTOR_VERSION = "{common ancestor version}";
		public static final String PARAMS_TEMPLATE_OUTPUT_FILE = "{merge results}";
		public static final String DIFF_PARAMS_TEMPLATE = PARAMS_TEMPLATE_BACKING_STREAM_VERSION + " " + PARAMS_TEMPLATE_WORKSPACE_VERSION;
		/**
		 * Merge placeholders are ordered backing stream version, common ancestor version, then
		 * workspace version, joined by single spaces.
		 */
		public static final String MERGE_PARAMS_TEMPLATE = PARAMS_TEMPLATE_BACKING_STREAM_VERSION + " " + PARAMS_TEMPLATE_ANCESTOR_VERSION + " " + PARAMS_TEMPLATE_WORKSPACE_VERSION;
	
		private static ExcecCustomDiffMergeToolsUtils instance = new ExcecCustomDiffMergeToolsUtils();
		
		private static Logger log = EclipsePlugin.getLogManager().getLogger(ExcecCustomDiffMergeToolsUtils.class.toString());
		
		/**
		 * Returns current class instance
		 * 
		 * @return current class instance
		 */
		public static ExcecCustomDiffMergeToolsUtils getInstance()
		{
			return instance;		
		}
		
		/**
		 * Prepare for running by adding to command parameters
		 */
		private String[] prepareToRun(String diffViewData)
		{
			String[] diffViewPathAndParams = MivaRexPreferencePage.parseToolsValue(diffViewData);
		
			String[] params = null;
			if (diffViewPathAndParams != null && diffViewPathAndParams.length > 0)
			{
				// A path with a space is wrapped in double quotes, so C:\Program Files\tool.exe
				// becomes "C:\Program Files\tool.exe" including the quote characters.
				String  diffViewPath = 
					diffViewPathAndParams[0].contains(" ")?
							"\"" + diffViewPathAndParams[0] + "\"": 
							diffViewPathAndParams[0];
					
				String diffViewParams = null;
				if (diffViewPathAndParams.length > 1)
					diffViewParams = diffViewPathAndParams[1];		
				
				if (diffViewParams == null)
					return new String[] { diffViewPath };
				
				// Splitting on single spaces leaves empty pieces for repeated spaces, so "-a  -b"
				// gives "-a", "", "-b"; the empty one is dropped below.
				params = diffViewParams.split(" ");
				if (params != null)
				{
					List<String> commandArray = null;
					// A parameter string made only of spaces splits into a zero-length array, so
					// only the path is run.
					if (params.length > 0) 
					{
						commandArray = new ArrayList<String>();
						commandArray.add(diffViewPath);
						for (int i = 0; i < params.length; i++)
						{
							if (!StringUtils.isEmpty(params[i]))
								commandArray.add(params[i]);
						}
						return commandArray.toArray(new String[commandArray.size()]);
					}
					else
						return new String[] { diffViewPath };
				}
			} 
			// Reached when the parser gives null or an empty array.
			return null;
		}
		
		
		/**
		 * Executes command line and waits for the process termination 
		 * returns the process exit code. Throws the exception
		 * 
		 * @return the exit code
		 * @throws Exception 
		 */
		public int execute(String diffViewData, String toolName) throws Exception
		{			
			log.debug("Started");
			String[] commandArray = prepareToRun(diffViewData);
			int status = 0;
			try {
				// Each array element is passed as a separate argument; no shell interprets the
				// line.
				Process p = Runtime.getRuntime().exec(commandArray);
				InputErrorStreamReader in = new InputErrorStreamReader(p.getInputStream()); 
				InputErrorStreamReader err = new InputErrorStreamReader(p.getErrorStream());
				err.start();
	            in.start();
	 
	             // drain both output streams so the process does not block
	            err.join();
	            in.join();
				// The readers finish only when the process closes its output streams, so waitFor
				// runs after both joins.
				p.waitFor();
				status = p.exitValue();								
			} catch (InterruptedException e) {
				status = -1;
			} catch (IOException e) {
				status = -1;
				MessageHandler.showErrorMessage(
						EclipsePlugin.getString(Messages.NOT_CONFIGURED_DIFF_MERGE_TOOL,
								new String[] {toolName, toolName}));
				throw e;
			} catch (Exception e) {
				status = -1;
				log.error(e);
			}
			log.debug("Ended");
			return status;
		}
		
		/**
		 * Runs the custom merge tool to merge file(s) 
		 * 
		 * @param diffViewData
		 * @param resultFile
		 * @param toolName
		 *  
		 * @return file name for merged result file if succeed, null - otherwise 
		 * @throws Exception  
		 */
		public String executeMerge(String diffViewData, String toolName, String resultFile) throws Exception 
		{
			// The result file is created empty before the tool runs; null is returned if it cannot
			// be created.
			File file = new File(resultFile);
			if (! file.exists())
				if (!file.createNewFile()) 
					return null;
			// The exit code is not checked; the merge counts as done whenever the result file
			// still exists afterwards.
			execute(diffViewData, toolName);
			
			if (!(new File(resultFile)).exists())
				return null;
			
			return resultFile;
		}		
		
	    /**
	     * Reads and discards lines until end of stream; an IOException silently ends the thread.
	     */
	    private class InputErrorStreamReader extends Thread {
	        private InputStream streamReader;
	 
	        public InputErrorStreamReader(InputStream streamReader) {
	            this.streamReader = streamReader;
	        }
	 
	        @Override
	        public void run() {
	            InputStreamReader inisr = new InputStreamReader(streamReader);
	            BufferedReader inbr = new BufferedReader(inisr);
	            try {
	                while (inbr.readLine() != null)
	                {}
	            } catch (IOException e) {
	            }
	        }
	    }

}
