/*
 * Compares the first selected file with another version whose local copy path and label come from
 * subclasses, using the viewer named in a preference. runAction needs exactly one selected
 * project, shows start and finish messages, and calls runWithProgress. runWithProgress reads the
 * resource status and workspace info and asks the subclass for the other version's path. It then
 * uses one of three viewers: the built-in ElementProcess diff, the Eclipse compare editor, or a
 * configured external tool with both paths put into its command line. Only the built-in branch
 * writes commandStatus.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.CacheManager;
import com.mivarex.common.process.ElementProcess;
import com.mivarex.common.utils.ExcecCustomDiffMergeToolsUtils;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.diff.DiffMergeInput;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.preferences.MivaRexPreferencePage;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Implements base functionality for compare actions that diff the selected
 * file against another version.
 * 
 * 
 */
public abstract class DifferenceAgainstAction extends BaseAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(
			this.getClass().toString());
	
	/**
	 * Holds the status returned by diffTwoFiles in the MivaRex viewer branch; the other viewer
	 * branches leave it unchanged.
	 */
	protected int commandStatus = 0;

	/**
	 * Creates a new action with the specified name.
	 * 
	 * @param text
	 *            Name of action
	 */
	public DifferenceAgainstAction(String text) {
		super(text);
		setAsBackgroundJob(true);
	}

	/**
	 * Offered only for entries that are neither binary files nor directories; no other status flag
	 * is checked.
	 */
	protected boolean isValidForAction(StatusData statusData, IResource resource) {
		return !statusData.isBinaryFile() && !statusData.isDirectory();
	}

	/**
	 * Synchronized, so one instance runs one comparison at a time. With zero or several projects
	 * it returns at once without messages, and it returns 0 whatever the diff outcome.
	 */
	public synchronized int runAction(IProgressMonitor monitor) {
		IProject[] projects = getProjects();
		if (projects.length != 1) {
			return 0;
		}
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_STARTED, new String[] { getText() }));
		runWithProgress(monitor, projects[0]);
		MessageHandler.showSuccessMessage(EclipsePlugin.getString(
				Messages.COMMAND_FINISHED, new String[] { getText() }));
		return 0;
	}

	public void runWithProgress(IProgressMonitor progressMonitor,
			final IProject project) {
		// Only the first selected resource is compared, even when several are selected.
		IResource resource = getSelectedResources().get(0);
		ResourcesManager rManager = ResourcesManager.getInstance();
		StatusData statusData = rManager.getResourceStatus(resource);
		WorkspaceFullInfo workspaceInformation = WorkspaceInfoManager
				.getInstance().getWorkspaceInfo(project);
		final String againstVersionPath = getAgainstVersionContentPath(workspaceInformation,
				statusData, resource);
		// A null path from the subclass ends the action silently: no viewer opens and no message
		// is shown here.
		if (againstVersionPath == null)
			return;
		final String againstVersion = getAgainstVersion();
		final IResource resource1;
		final String recentFile;
		// resource is not final, so this final copy is what the anonymous runnable in the Eclipse
		// branch captures.
		resource1 = resource;
		recentFile = resource1.getLocation().toString();

		IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
		// The preference value picks the viewer: "MivaRex" or "Eclipse" (case-insensitive), or
		// else the name of a custom tool from the tool list.
		String diffViewer = store.getString("mivarex.text.label.diff");
		if(diffViewer.equalsIgnoreCase("MivaRex"))
		{

			// title1 names the other version and goes with againstVersionPath; title2 names the
			// present file and goes with recentFile, matching the argument order of diffTwoFiles.
			String title1 = EclipsePlugin.getString(Messages.FILE_VERSION, new String[]{resource.getName(), againstVersion});
			String title2 = EclipsePlugin.getString(Messages.PRESENT_FILE_LABEL,new String[]{resource.getName()});
			String strDiffFile = resource1.getName();
			String strDiffAgnstFile = againstVersion;

			String separator;
			// String.split takes a regular expression, so one backslash is written as four
			// characters. A label containing any backslash splits on backslashes, otherwise on
			// slashes; for example, "Main/7" gives ancWS[0] = "Main".
			if(strDiffAgnstFile.contains("\\"))
			{
				separator = "\\\\";
			}
			else
			{
				separator = "/";
			}
			String[]ancWS = strDiffAgnstFile.split(separator);
			String currentDepot = workspaceInformation.getDepot();
			boolean bVersionFlag = false;

			Session session = LoginSessionManager.getInstance().getSession(workspaceInformation);
			List<Stream> streams = CacheManager.getInstance().getAllStreamsByDepot(session, currentDepot);

			// Streams without a stream number are skipped; the flag is set when the label's first
			// segment equals a stream name in the workspace depot.
			for (Stream s: streams) {
				if(s.getStreamNumber() != null)
					if(s.getName().equals(ancWS[0]))
					{
						bVersionFlag = true;
						break;
					}
			}

			// A label that does not start with a stream name is treated as a file name, and its
			// extension must match the selected file's, ignoring case. For example, "Foo.java"
			// gives "java"; a name with no dot yields the whole name, because lastIndexOf returns
			// -1.
			if(!bVersionFlag){
				String strExtDiffFile = strDiffFile.substring(strDiffFile.lastIndexOf(".")+1, strDiffFile.length());
				String strExtDiffAgnstFile=strDiffAgnstFile.substring(strDiffAgnstFile.lastIndexOf(".")+1,strDiffAgnstFile.length());

				if(!strExtDiffAgnstFile.equalsIgnoreCase(strExtDiffFile))
				{
					log.info("Operation is being performed on files with different extentions...");
					MessageHandler.showWarningMessage("Operation is being performed on files with different extentions");
					return;
				}
			}			
			ElementProcess process = new ElementProcess();
			// The status is stored, not returned; runAction does not read it.
			commandStatus = process.diffTwoFiles(workspaceInformation,againstVersionPath, recentFile, title1, title2);
			
		} 
		else if(diffViewer.equalsIgnoreCase("Eclipse"))
		{

			// The runnable runs on the current thread with a null monitor. Only opening the editor
			// is handed to the display thread, and syncExec blocks until that call returns.
			final IRunnableWithProgress runnable = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
					final DiffMergeInput input = new DiffMergeInput(resource1,againstVersionPath, againstVersion, true);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							CompareUI.openCompareEditor(input);
						}
					});
				}
			};

			// Failures in this branch are only printed to standard error; the user gets no
			// message.
			try {
				runnable.run(new NullProgressMonitor());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} 
		else 
		{
			String diffViewers = store.getString("mivarex.text.label.all.diff");
			// The tool list is parsed into a map keyed by tool name; a viewer name with no entry
			// does nothing.
			Map<String, String> allDiffViewers = MivaRexPreferencePage.parseTools(diffViewers,null);

			String customDiffViewPath = allDiffViewers.get(diffViewer);
			if(customDiffViewPath != null)
			{
				String filePath = resource.getLocation().toOSString();
				// Paths containing spaces are quoted, so each stays one token in the command
				// string. The current file replaces the workspace-version placeholder and the
				// other version's copy replaces the backing-stream placeholder.
				filePath = filePath.contains(" ")?"\""+filePath+"\"":filePath;
				customDiffViewPath = customDiffViewPath.replace("{workspace version}", filePath);
				filePath = againstVersionPath.contains(" ")?"\""+againstVersionPath+"\"":againstVersionPath;
				customDiffViewPath = customDiffViewPath.replace("{backing stream version}",filePath);
				try {
					ExcecCustomDiffMergeToolsUtils.getInstance().execute(customDiffViewPath,diffViewer);
				} catch (Exception e) {
					// failures to launch the external tool are logged; execute has already told the user
					log.error("Failed to launch the external diff tool " + diffViewer, e);
				}
			}

		} 

	}

	/**
	 * Gets path to local FS where file with correct version is located.
	 * 
	 * @param workspaceDetails
	 *            information about the workspace
	 * @param statusData
	 *            status data of selected resource
	 * @param resource
	 *            selected resource
	 * @return path to file with correct version.
	 */
	protected abstract String getAgainstVersionContentPath(WorkspaceFullInfo workspaceDetails,
			StatusData statusData, IResource resource);

	/**
	 * Gets label of the version compared against.
	 * 
	 * @return correct version label
	 */
	protected abstract String getAgainstVersion();
}
