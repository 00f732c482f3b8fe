/*
 * Runs interactive three-way merges, or patches when isMergeOperation is false, of
 * version-controlled files and folders inside Eclipse projects. The public merge entry loops over
 * the selected resources, optionally tries a merge-keep command first, and otherwise calls the
 * private merge. That method gathers stream, name, sync and ancestor data by running commands
 * through a NewCommonCommandExecutorContext, settles parent and name conflicts, builds merged
 * content with the Eclipse compare UI, the acdiffgui tool or a configured external tool, and
 * stores it through KeepMergedFileHandle. Every dialog runs on the UI thread through
 * Display.syncExec and uses the shell and workbench captured in the constructor. Callers set
 * setMergeOperation and setProjects before merging, since they choose the commands and the
 * team-sync refresh scope.
 */
package com.mivarex.ide.eclipse.operations;

import com.mivarex.common.CacheManager;
import com.mivarex.common.Constants;
import com.mivarex.common.utils.ExcecCustomDiffMergeToolsUtils;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.WorkspaceInfo;
import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.InputOutputUtils;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.anc.AncCommand;
import com.mivarex.commons.commands.anc.AncCommandBuilder;
import com.mivarex.commons.commands.anc.AncCommandResultConsumerAdapter;
import com.mivarex.commons.commands.anc.AncType;
import com.mivarex.commons.commands.cat.CatCommand;
import com.mivarex.commons.commands.cat.CatCommandBuilder;
import com.mivarex.commons.commands.generic.GenericCommand;
import com.mivarex.commons.commands.generic.GenericCommandBuilder;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.merge.MergeCommand;
import com.mivarex.commons.commands.merge.MergeCommandBuilder;
import com.mivarex.commons.commands.merge.MergeElement;
import com.mivarex.commons.commands.merge.MergeElementResolve;
import com.mivarex.commons.commands.merge.MergeKeepCommand;
import com.mivarex.commons.commands.merge.MergeKeepResultConsumerAdapter;
import com.mivarex.commons.commands.merge.NamespaceResolve;
import com.mivarex.commons.commands.name.NameCommand;
import com.mivarex.commons.commands.name.NameCommandBuilder;
import com.mivarex.commons.commands.name.NameResultConsumerAdapter;
import com.mivarex.commons.commands.patch.PatchCommandBuilder;
import com.mivarex.commons.commands.purge.PurgeCommand;
import com.mivarex.commons.commands.purge.PurgeCommandBuilder;
import com.mivarex.commons.commands.purge.PurgeResultConsumerAdapter;
import com.mivarex.commons.commands.request.xml.AcRequest;
import com.mivarex.commons.commands.response.xml.AncElement;
import com.mivarex.commons.commands.response.xml.Checkpoint;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.NameElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.commons.commands.response.xml.XmlRequestElement;
import com.mivarex.commons.commands.show.MatchType;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;
import com.mivarex.commons.commands.status.StatusCommand;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.commons.commands.status.StatusCommandResultConsumerAdapter;
import com.mivarex.commons.commands.undefunct.UndefunctCommand;
import com.mivarex.commons.commands.undefunct.UndefunctCommandBuilder;
import com.mivarex.commons.commands.xml.SimpleXMLResultConsumer;
import com.mivarex.commons.commands.xml.SimpleXMLResultConsumerAdapter;
import com.mivarex.commons.commands.xml.XMLCommand;
import com.mivarex.commons.commands.xml.XMLCommandBuilder;
import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.dialogs.MergeDialog;
import com.mivarex.ide.eclipse.diff.DiffMergeInput;
import com.mivarex.ide.eclipse.diff.dialogs.CompareDialog;
import com.mivarex.ide.eclipse.diff.dialogs.MergeBinaryDialog;
import com.mivarex.ide.eclipse.diff.dialogs.MergeNamesDialog;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.preferences.MivaRexPreferencePage;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamParticipant;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class MergeOperations {

	/**
	 * The logger is named after the class's toString, so its name includes the "class " prefix.
	 */
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	/**
	 * Both codes double as process exit codes and as the values carried by CommandException; 0
	 * from any command run through the context means success.
	 */
	public static final int PROCESS_COMPLETE = 0;
	public static final int PROCESS_FAILURE = -1;
	private static final String FILE_SEPARATOR_PROPERTY = "file.separator"; //$NON-NLS-1$
	private static final String MIVAREX_TEMP_FILE_PREFIX = "mivarex_"; //$NON-NLS-1$
	private static final String GUI_MERGE_COMMAND_NAME = "guimerge"; //$NON-NLS-1$
	private static final String GUI_PATCH_COMMAND_NAME = "guipatch"; //$NON-NLS-1$
	/**
	 * Leading-dot suffixes for merge output files. The binary and MivaRex paths strip the dot with
	 * substring(1), so a merge produces names such as "merged_…merged" or "merged_result.merged",
	 * while a patch produces "patched_…patched".
	 */
	private static final String MERGE_SUFIX = ".merged";
	private static final String PATCH_SUFIX = ".patched";

	/**
	 * When true, mergeWithEclipse shows a progress run and then a modal CompareDialog and can
	 * return a path. When false it only opens a compare editor and returns null.
	 */
	private boolean displayMergeDialog = false;
	private Shell shell;
	private IWorkbench workbench;

	/**
	 * This flag chooses the merge command or the patch command, AncType.COMMON or ALT_BASIS,
	 * "guimerge" or "guipatch", and the ".merged" or ".patched" suffix. In patch mode the MivaRex
	 * GUI path is rejected with OPERATION_NOT_SUPPORTED_YET.
	 */
	private boolean isMergeOperation = true;

	/**
	 * Written on the UI thread by the MergeDialog in runMergeIn3PartyTool and read after syncExec
	 * returns; 0 means the user accepted the external tool's result.
	 */
	private int resultDialogOpen = -1;

	/**
	 * Handed to MivaRexTeamSubscriber.setSelectedProjects by DefunctStatusCheck before it
	 * refreshes; it stays null until setProjects is called.
	 */
	private IProject[] projects = null;

	public MergeOperations(boolean displayMergeDialog)
	{
		this.displayMergeDialog = displayMergeDialog;
		// Ensure we run on the UI thread and get the information required for all future calls to this object
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				workbench = PlatformUI.getWorkbench();
			}
		});
	}	

	/**
	 * Merges without a transaction version and discards the purged list. It returns the resources
	 * recorded as merged, which mergeInt may have swapped for renamed targets, and drops the exit
	 * code.
	 */
	public List<IResource> merge(IResource[] resources) {

		ArrayList<IResource> res = new ArrayList<IResource>();
		merge(resources, null, new ArrayList<IResource>(), res);
		return res;
	}

	/**
	 * For each resource, runs either the auto merge or the interactive merge, then records the
	 * result, maps renamed output and refreshes team sync. The returned code reflects only the
	 * last resource processed: after an earlier failure the user may continue, and a later success
	 * sets it back to 0. Each purged resource is added to purgedRef through the callback and kept
	 * out of mergedResourcesRef. OperationCanceledException from any dialog leaves the loop.
	 */
	public int merge(IResource[] resources, final TransactionVersion transactionVersion, final Collection<IResource> purgedRef,
			Collection<IResource> mergedResourcesRef) {
		log.debug("Merge..."); //$NON-NLS-1$
		// ask for automerge
		AutoMergeDialogRunnable autoMergeDialogRunnable = new AutoMergeDialogRunnable(shell);
		if (resources.length > 1) {
			Display.getDefault().syncExec(autoMergeDialogRunnable);
			if (autoMergeDialogRunnable.getRetValue() == AutoMergeDialogRunnable.CANCEL_OPT)
				throw new OperationCanceledException();
		}
		int exitCode = PROCESS_COMPLETE;
		// merge resources
		for (int i = 0; i < resources.length; i++) {
			// Resetting to failure for each resource makes the interactive merge run unless
			// autoMerge returns 0 for this resource.
			exitCode = PROCESS_FAILURE;
			final IResource resourceToMerge = resources[i];
			
			if (autoMergeDialogRunnable.getRetValue() == AutoMergeDialogRunnable.YES_OPT) {
				// A logged-in session found by the project's OS location is preferred; otherwise
				// the context is built from the project itself.
				Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(resourceToMerge.getProject().getLocation().toOSString());
				NewCommonCommandExecutorContext context;
				if (session != null) {
					context  = NewCommonCommandExecutorContext.getInstance( session );
				} else {
					context = NewCommonCommandExecutorContext.getInstance(resourceToMerge.getProject());
				}
				exitCode = autoMerge(resourceToMerge, new NullProgressMonitor(), context);
			}
			String mergeFile = null;
			// A non-zero code means auto merge was not chosen or failed, so the full interactive
			// merge handles this resource.
			if (exitCode != 0) {
				try {
					// Filled by the callback with the target resource and any resources touched by
					// a purge, so they can be refreshed after the merge.
					final Collection<IResource> resourcesToRefresh = new ArrayList<IResource>();
					mergeFile = merge(resourceToMerge, transactionVersion, new MergeOperationCallback() {

						public void purged() {
							purgedRef.add(resourceToMerge);
						}

						public void addResourceToRefreshList(final IResource resourceToRefresh) {
							resourcesToRefresh.add(resourceToRefresh);
						}
					});
					// Each collected resource is refreshed one level deep. A CoreException is
					// printed and the loop moves on, so one bad resource does not block the rest.
					for(IResource resource: resourcesToRefresh) {
						try {
							resource.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
					ResourcesManager.getInstance().updateResourcesStatusAsynchronously(resourcesToRefresh.toArray(new IResource[resourcesToRefresh.size()]), Depth.ZERO);
					exitCode = 0;

				} catch (CommandException e) {
					// -1000 comes from a patch that asks for the MivaRex GUI. It stops the whole
					// batch and is returned to the caller unchanged.
					if(e.getExitCode() == PatchFromOperations.OPERATION_NOT_SUPPORTED_YET) {
						return PatchFromOperations.OPERATION_NOT_SUPPORTED_YET;
					}
					// The "continue?" question appears only when more resources remain. For the
					// last resource proceedWithMerge stays false, so the method returns the
					// current code: -1, or autoMerge's own code when auto merge was tried and
					// failed.
					ProceedWithMergeDialogRunnable proceedWithMergeDialogRunnable = new ProceedWithMergeDialogRunnable();
					if(i != resources.length - 1) {
						Display.getDefault().syncExec(proceedWithMergeDialogRunnable);
					}
					if(!proceedWithMergeDialogRunnable.proceedWithMerge) {
						return exitCode;
					}
					// Skipping the rest of the body means a failed resource is neither recorded as
					// merged nor refreshed.
					continue;
				}
			}
			// A resource is recorded once. Purged resources are excluded because the purge already
			// reverted them.
			if( (!mergedResourcesRef.contains(resourceToMerge)) && (!purgedRef.contains(resourceToMerge)) )
				mergedResourcesRef.add(resourceToMerge);

			// mergeFile is null when auto merge succeeded or when the binary "backing stream"
			// choice purged the file, so there is no output path to map.
			if (mergeFile != null) {
				mergeInt(purgedRef, mergedResourcesRef, mergeFile, resourceToMerge); 
			}

			// Both the local refresh and the subscriber refresh are limited to this resource's
			// project; a CoreException here is ignored.
			try {
				resourceToMerge.refreshLocal(IResource.DEPTH_ZERO, null);
				// Update team sync
				MivaRexTeamSubscriber.getInstance().setSelectedProjects(new IProject[] {resourceToMerge.getProject()});
				MivaRexTeamSubscriber.getInstance().refresh(new IResource[] {resourceToMerge}, IResource.DEPTH_ONE, new NullProgressMonitor());
			} catch (CoreException e1) {
			}
		}
		return exitCode;
	}

	/**
	 * Checks whether the merged output landed on another file in the same project, as after a
	 * rename or move, and if so records that file in place of the original. Example: workspace
	 * "C:/ws", project "C:/ws/proj", mergeFile "/proj/src/B.java" and resource
	 * "C:/ws/proj/src/A.java" give resAbsolutePath "C:/ws/proj/src/B.java", relative path
	 * "/src/B.java", parent "/src" and name "B.java", so proj/src/B.java replaces A.java.
	 */
	private void mergeInt(final Collection<IResource> purgedRef,
			Collection<IResource> mergedResourcesRef, String mergeFile,
			IResource resourceToMerge) {

		// When the path starts with the prefix constant, only its first two characters are dropped
		// before the rest is appended to the workspace path.
		if( mergeFile.startsWith(Constants.THREE_CHARACTER_RELATIVE_PATH_PREFIX) )
			mergeFile = mergeFile.substring(2);
		//For acgui there is no problem - mergeFile contains absolute Path
		//For guimerge mergeFile contains relative path from the '.' dir
		mergeFile = mergeFile.replace('\\', '/');

		//check that mergeFile is on the workspace and get the full path
		IProject project = resourceToMerge.getProject();
		// Without a project location there is nothing to compare against, so the merged list stays
		// unchanged.
		if (project == null || project.getLocation() == null) {
			return;
		}
		String projectPath = project.getLocation().toString();
		WorkspaceFullInfo wInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
		String wspaceAbsolutePath = wInfo.getPath().getPath().replace('\\', '/');
		// An absolute mergeFile under the workspace is used as is; a relative one is appended to
		// the workspace path with its separators already turned into '/'.
		String resAbsolutePath = mergeFile.startsWith(wspaceAbsolutePath)? mergeFile : wspaceAbsolutePath + mergeFile;

		String resourceToMergePath = resourceToMerge.getLocation().toString();
		resourceToMergePath = resourceToMergePath.replace('\\', '/');

		// Both the equality test and the project-prefix test ignore case, so paths that differ
		// only in letter case count as the same file.
		if(!resAbsolutePath.equalsIgnoreCase(resourceToMergePath) && 
				resAbsolutePath.toLowerCase().startsWith(projectPath.toLowerCase()) ) {
			String resRelativePath = resAbsolutePath.substring(projectPath.length());

			try {
				String fileParentPath = resRelativePath.substring(0, resRelativePath.lastIndexOf('/'));
				String fileName = resRelativePath.substring(resRelativePath.lastIndexOf('/')+1);

				IResource mergeParentResource = project.findMember(fileParentPath);
				if (mergeParentResource != null) {
					// The parent folder is refreshed first so that a file just written by the
					// merge tool becomes visible to findMember.
					mergeParentResource.refreshLocal(IResource.DEPTH_ONE, null);

					IContainer container = mergeParentResource.getParent();
					// The file is looked up from the grandparent container as "folder/name", which
					// resolves the same member through its parent's name.
					IResource mergeResource = container.findMember(mergeParentResource.getName()+'/'+fileName);
					// The swap happens only for a resource not yet recorded and not purged, which
					// keeps the list free of duplicates.
					if(mergeResource != null && (!mergedResourcesRef.contains(mergeResource)) && (!purgedRef.contains(mergeResource)) ) {
						mergedResourcesRef.add(mergeResource);
						mergedResourcesRef.remove(resourceToMerge);
						try {
							mergeResource.refreshLocal(IResource.DEPTH_ZERO, null);
						} catch (CoreException e) {
							// Not enough info on the error ... ignore it.
						}
					}
				}
			} catch (CoreException e) {
				// Not enough info on the error ... ignore it.
			}
		}
	}

	/**
	 * Binds one MergeCommand to the context that runs it. keep points the command at the merged
	 * file and executes it, shows any error text through MessageHandler, and returns the exit
	 * code. merge calls it at the end, and mergeWithEclipse passes it to DiffMergeInput.
	 */
	private static final class MyKeepMergedFileHandle implements KeepMergedFileHandle {

		private final MergeCommand mergeCommand;
		private final NewCommonCommandExecutorContext context;

		private MyKeepMergedFileHandle(MergeCommand mergeCommand, NewCommonCommandExecutorContext context) {
			this.mergeCommand = mergeCommand;
			this.context = context;
		}

		public int keep(String mergeFile,
				final IProgressMonitor monitor) throws IOException {

			mergeCommand.setMergedContent(new File(mergeFile));
			return context.exec(monitor, mergeCommand, new ErrorConsumerAdapter() {
				public void consumeError(String errorMessage,
						int exitCode) {
					
					MessageHandler.showErrorMessage(errorMessage);							
				}
				
				public void consumeError(String errorMessage)
				{
					MessageHandler.showErrorMessage(errorMessage);						
				}
				
			});		
		}
	}

	/**
	 * Reads a child process stream to end-of-file and discards it, so acdiffgui cannot stall on a
	 * full output pipe while waitFor blocks. A null stream ends the thread at once.
	 */
	private final class VoidInputStreamReader extends Thread {

		private final InputStream inputStream;

		private VoidInputStreamReader(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		@Override
		public void run() {
			if (inputStream == null)
				return;
			try {
				while (inputStream.read() != -1)
					;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the last AncElement the anc command reports; getResult is null when none arrived.
	 */
	private final class MyAncCommandResultConsumer extends
			AncCommandResultConsumerAdapter {
		private AncElement result;

		public AncElement getResult() {
			return result;
		}

		@Override
		public void consumeAncElement(AncElement result) {
			this.result = result;
		}
	}

	/**
	 * Collects every stream the show command reports, in order; runShowStreams uses only the
	 * first.
	 */
	private final class ShowStreamsResultConsumer extends ShowResultConsumerAdapter {
		List<Stream> streams = new ArrayList<Stream>();
		@Override
		public void consume(Stream element)
		{
			streams.add(element);
			super.consume(element);
		}

	}

	/**
	 * Yes/No question asked between resources after a failure. proceedWithMerge stays false unless
	 * the user answers Yes.
	 */
	private final class ProceedWithMergeDialogRunnable implements Runnable {
		private boolean proceedWithMerge;

		public void run() {
			proceedWithMerge = MessageDialog.openQuestion(shell, Messages.MERGE, Messages.MERGE_WARNING_1);
		}
	}

	/**
	 * Shows MergeNamesDialog with workspace, backing-stream and common-ancestor choices in a given
	 * mode (path, name or link). The caller runs it with syncExec and then reads
	 * getDialogRetOption.
	 */
	private static final class MergeNamesDialogRunnable implements Runnable {

		private final Shell shell;
		private int dialogRetOption;
		private String wspaceOptionName;
		private String backingStreamOptionName;
		private String commonAncestorOptionName;
		private int mergingPathMode;

		private MergeNamesDialogRunnable(long fileParentID,
				String mergeFromStreamFileParentPath, String fileParentPath,
				long ancFileParentID, long mergeFromStreamFileParentID,
				String ancFileParentPath, Shell shell) {
			// Path mode labels each choice as "path (<EID label> = id)". Example: "/src" with id
			// 12 becomes "/src (" + Messages.EID + " = 12)". The arguments are passed on in the
			// order workspace, backing stream, ancestor.
			this(fileParentPath + " (" + Messages.EID + " = " + fileParentID + ")", mergeFromStreamFileParentPath
					+ " (" + Messages.EID + " = " + mergeFromStreamFileParentID + ")", ancFileParentPath + " ("
					+ Messages.EID + " = " + ancFileParentID + ")", MergeNamesDialog.MERGING_PATH_MODE, shell);
		}

		public MergeNamesDialogRunnable(String wspaceOptionName, String backingStreamOptionName,
				String commonAncestorOptionName, int mergingPathMode, Shell shell) {
			this.backingStreamOptionName = backingStreamOptionName;
			this.commonAncestorOptionName = commonAncestorOptionName;
			this.mergingPathMode = mergingPathMode;
			this.wspaceOptionName = wspaceOptionName;
			this.shell = shell;
		}

		public int getDialogRetOption() {
			return dialogRetOption;
		}

		public void run() {
			MergeNamesDialog dialog = new MergeNamesDialog(shell, wspaceOptionName, backingStreamOptionName, commonAncestorOptionName, mergingPathMode);
			dialogRetOption = dialog.open();
		}
	}

	/**
	 * Asks which binary to keep. dialogRetOption starts as CANCEL_OPTION, so the caller sees
	 * cancel unless the dialog returns something else.
	 */
	private static final class MergeBinaryDialogRunnable implements Runnable {

		private final IResource resource;
		private final WorkspaceFullInfo wspaceInfo;
		private final ElementSyncInfo streamSyncInfo;
		private final String streamVersionName;
		int dialogRetOption = MergeBinaryDialog.CANCEL_OPTION;
		private Shell shell;

		private MergeBinaryDialogRunnable(IResource resource,
				WorkspaceFullInfo wspaceInfo, ElementSyncInfo streamSyncInfo,
				String streamVersionName, Shell shell) {
			this.resource = resource;
			this.wspaceInfo = wspaceInfo;
			this.streamSyncInfo = streamSyncInfo;
			this.streamVersionName = streamVersionName;
			this.shell = shell;
		}

		public int getDialogRetOption() {
			return dialogRetOption;
		}

		public void run() {
			MergeBinaryDialog binaryMergeDialog = new MergeBinaryDialog(
					shell, wspaceInfo.getTreeName(),
					streamSyncInfo.getNamedVersion().getValue(),
					streamVersionName, resource.getName());
			dialogRetOption = binaryMergeDialog.open();
		}
	}

	/**
	 * Yes/No/Cancel question about auto merge. Button index 0 is YES_OPT and 1 is NO_OPT, and
	 * index 2 is mapped to CANCEL_OPT (-1).
	 */
	private static final class AutoMergeDialogRunnable implements Runnable {

		static int YES_OPT = 0;
		static int NO_OPT = 1;
		static int CANCEL_OPT = -1;
		private int retValue = NO_OPT;
		private Shell shell;

		public AutoMergeDialogRunnable(Shell shell) {
			this.shell = shell;
		}

		public int getRetValue() {
			return retValue;
		}

		public void run() {
			String[] options = { Messages.YES, Messages.NO, Messages.CANCEL_BUTTON_TITLE };
			MessageDialog dialog = new MessageDialog(shell, Messages.MERGE,
					null, Messages.MERGE_WARNING_2,
					MessageDialog.QUESTION, options, 0);
			// The inner assignment stores the raw button index first; only index 2 is then
			// replaced by CANCEL_OPT.
			retValue = ((retValue = dialog.open()) == 2) ? CANCEL_OPT : retValue;
		}
	}

	/**
	 * Runs the full merge with a NullProgressMonitor, so none of its commands report progress.
	 */
	private String merge(IResource resource, TransactionVersion transactionVersion, MergeOperationCallback callback) throws CommandException {

		return merge(resource, transactionVersion, callback, new NullProgressMonitor());
	}

	/**
	 * 
	 * @param resource
	 * @param transactionVersion
	 * @param callback
	 * @param monitor
	 * @return full path to the merged file
	 * @throws CommandException
	 */
	private String merge(IResource resource, TransactionVersion transactionVersion, MergeOperationCallback callback,
			IProgressMonitor monitor) throws CommandException
	{
		// The order is: reject plain folders, choose the merge-from stream, look up names and sync
		// info, fix the merge-from version, check for missing, defunct and read-only files, find
		// the ancestor, settle namespace conflicts, build the content according to the element
		// type, and finally run the merge command through keep. Each failure throws
		// CommandException; each dialog cancel throws OperationCanceledException.
		ResourcesManager resourcesManager = ResourcesManager.getInstance();
		StatusData sData = resourcesManager.getResourceStatus(resource);

		// check if existing element is a folder
		if (sData.isDirectory() && !sData.isOverlap()) {
			MessageHandler.showErrorMessage(Messages.MERGE_WARNING_3);
			throw new CommandException(PROCESS_FAILURE);
		}

		final WorkspaceFullInfo wspaceInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(resource.getProject());

		// merge against parent of workspace if not against overlap stream
		String mergeFromStreamName = wspaceInfo.getBasisVersion();

		/* Sync info of the merge element to compare against a common anc */
		final ElementSyncInfo mergeFromElementSyncInfo = sData.getElementSyncInfo();

		// If the element overlaps with another stream, the merge source becomes that stream's
		// basis, found with an exact-match show-streams query, instead of the workspace basis.
		String overlapStream = mergeFromElementSyncInfo.getOverlapStreamName();
		if ((overlapStream != null) && (overlapStream.trim().length() > 0))
		{
			Stream info = runShowStreams(wspaceInfo.getDepot(), overlapStream, monitor, context);
			mergeFromStreamName = info.getBasis();
		}

		/* Sync info of merge element */
		// TODO : should be able to get this from the mergeFromElementSyncInfo
		NameElement mergeFromFileSteamNameData = getElementNameInStream(monitor, context, mergeFromStreamName, mergeFromElementSyncInfo.getId());

		// The sync info is read in the workspace's basis version, at the path the element has in
		// the merge-from stream; its id and location become the merge-from element.
		ElementSyncInfo streamSyncInfo = getElementSyncInfo(context, wspaceInfo.getBasisVersion(), mergeFromFileSteamNameData.getLocation());

		// get real version of backing stream
		Version mergeFromVersion = null;
		// A transaction's virtual version skips the XML query and the null-version check below.
		if (transactionVersion != null) {
			mergeFromVersion = transactionVersion.getVirtualVersion();
		} else {
			// get real version through an XML request
			XMLCommand<SimpleXMLResultConsumer> command = XMLCommandBuilder.getInstance().newSimpleXmlCommand();

			File tmpFileArg = null;
			try {
				tmpFileArg = File.createTempFile(MIVAREX_TEMP_FILE_PREFIX, null);
			
				OutputStream outputStream = new FileOutputStream(tmpFileArg);
				AcRequest acRequest = new AcRequest(wspaceInfo.getDepot(), mergeFromStreamName, new String[] { sData.getElementId() });
	
				try {
					JAXBContext jaxbContext = JAXBContext.newInstance ( AcRequest.class );
					Marshaller marshaller = jaxbContext.createMarshaller ();
					outputStream = InputOutputUtils.wrapOutputStreamToStripProcessingInstructionsFromXml(outputStream);
					marshaller.marshal ( acRequest, outputStream );
				} catch (JAXBException e) {
				}
				
				outputStream.flush ();
				outputStream.close ();
			} catch (IOException e) {			
			}

			tmpFileArg.deleteOnExit();
			String queryPath = tmpFileArg.getAbsolutePath();
			
			command.setFileLocation(queryPath);
			final List<XmlRequestElement> elements = new ArrayList<XmlRequestElement>();
			context.exec(monitor, command, new SimpleXMLResultConsumerAdapter()
			{

				@Override
				public void consumeXmlRequest(XmlRequestElement changes)
				{
					super.consumeXmlRequest(changes);
					elements.add(changes);
				}

			});
			// When the XML request yields nothing, the real version from the basis sync info is
			// used instead.
			if (elements.size() > 0) {
				mergeFromVersion = elements.get(0).getReal();
			} else {
				mergeFromVersion = streamSyncInfo.getRealVersion();
			}

			// In case stream is no longer accessible => stream version is null
			// and acgui doesn't know how to show merge any more
			String mergeFromFilePath = mergeFromFileSteamNameData.getLocation();
			// A missing version or an empty merge-from path means the stream can no longer be
			// reached, so the user sees MERGE_FAILED_MSG with the element id and stream.
			if (mergeFromVersion == null || mergeFromFilePath.equals("")) { //$NON-NLS-1$
				MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.MERGE_FAILED_MSG, new String []{sData.getElementId(), mergeFromStreamName}));
				throw new CommandException(PROCESS_FAILURE);
			}
		}

		/* Sync info of workspace element */
		NameElement fileNameData = getElementNameInStream(monitor, context, wspaceInfo.getTreeName(), mergeFromElementSyncInfo.getId());

		String filePath = fileNameData.getLocation();

		// check if file exists
		if(isFileMissingOrExtra(sData, wspaceInfo)) {
			throw new CommandException(PROCESS_FAILURE);
		}

		//check is the file defunct.
		DefunctStatusCheck defunctStatCheck = new DefunctStatusCheck(callback);
		if( defunctStatCheck.getDefunctStatusCheck(sData, resource, 
				wspaceInfo, monitor, context) == 1 ) {
			callback.purged();
			return defunctStatCheck.mergeFile;
		}

		String mergeFile = defunctStatCheck.mergeFile;

		// check for writing permissions
		if(isWriteAccessCheckFailed(sData, resource)) {
			throw new CommandException(PROCESS_FAILURE);
		}

		// get common ancestor in backing stream
		Version ancestorVersion = getCommonAnc(
				filePath,
				(transactionVersion == null ?
						mergeFromVersion :
						transactionVersion.getVirtualVersion()),
						monitor, context);

		// The ancestor version string, such as "4\7" from getCommonAnc, serves as the version for
		// the name lookup.
		NameElement ancNameData = getElementNameInStream(monitor, context, 
				ancestorVersion.getValue(), mergeFromElementSyncInfo.getId());

		if (ancNameData == null) {
			MessageHandler.showErrorMessage(Messages.CANNOT_RETRIEVE_ANCESTOR);
			throw new CommandException(PROCESS_FAILURE);
		}

		// With a transaction, the merge-from element carries the transaction's real version, while
		// the ancestor was computed against its virtual version.
		MergeElement mergeFromElement = new MergeElement(streamSyncInfo.getId(), streamSyncInfo.getLocation(),
				( transactionVersion!=null ? transactionVersion.getRealVersion() : mergeFromVersion), mergeFromFileSteamNameData.getParentId());

		MergeElement ancestorMergeElement = new MergeElement(
				mergeFromElementSyncInfo.getId(),
				ancNameData.getLocation(),
				ancestorVersion,
				ancNameData.getParentId());

		MergeCommand mergeCommand = null;

		// namespace resolve
		if( isMergeOperation )
			mergeCommand = MergeCommandBuilder.getInstance().newCommand();
		else
			mergeCommand = PatchCommandBuilder.getInstance().newCommand();
		// The resolver returns the relative path where the file will sit after the merge. That
		// path is appended to the workspace root to find the resource that must be refreshed.
		String resolvedLocation = namespaceResolveConfig(resource, mergeCommand, mergeFromElement, ancestorMergeElement,
				fileNameData.getParentId(), fileNameData.getLocation());

		String resourceAbsolutePath = wspaceInfo.getPath().getAbsolutePath() + resolvedLocation;

		IResource targetResource = ResourcesManager.locateResourceInWorkspace(resourceAbsolutePath, wspaceInfo, sData.isDirectory());
		if(targetResource != null) {
			callback.addResourceToRefreshList(targetResource);
		}

		mergeCommand.setFromVersion(mergeFromVersion);
		mergeCommand.setWSDir(wspaceInfo.getPath().getPath());
		MyKeepMergedFileHandle keepMergedFileHandle = new MyKeepMergedFileHandle(mergeCommand, context);

		// isLinkElementMerged returns only "1", "2" or "3" or throws, so for a link the target
		// choice is always set. A one-space comment file then becomes the content handed to keep.
		if(sData.isLinkFile()) {
			String linkTarget = isLinkElementMerged(mergeFromFileSteamNameData, fileNameData, ancNameData);
			if(! linkTarget.equals(""))
			{
				mergeCommand.setLinkTargetValue(linkTarget);
				try {
					// If the comment file cannot be created, mergeFile stays null and the keep
					// step below throws "Can't create output file for merge".
					mergeFile = AbstractCommand.createCommentFile(" ").getAbsolutePath(); //$NON-NLS-1$
				} catch (IOException e) {
				}
			}
		} else if (sData.isBinaryFile()) {
			// Turns the merge-from version into a readable name. Example: version "5/3" gives
			// stream part "5"; if workspace "ws_a" is on stream "5", the name becomes "ws_a/3". A
			// version without "/" leaves the name null.
			CacheManager cacheMgr = CacheManager.getInstance();
			Session session = LoginSessionManager.getInstance().getSession(wspaceInfo);
			List<WSShowElement> workspaces = cacheMgr.getWorkspaces(session);

			String streamVersionName = null;
			String streamIdPart = mergeFromElement.getVersion().getValue().contains("/") ?
					mergeFromElement.getVersion().getValue().split("/")[0] : null;
			for (WSShowElement wS : workspaces) {
				if (streamIdPart != null && wS.getStream().equals(streamIdPart)) {
					streamVersionName = wS.getName() + "/" +
								mergeFromElement.getVersion().getValue().split("/")[1];
					break;
				}
			}

			//			 let user choose which binary to be used as a base
			MergeBinaryDialogRunnable mergeBinaryDialogRunnable = new MergeBinaryDialogRunnable(
					resource, wspaceInfo, streamSyncInfo, streamVersionName,
					shell);
			Display.getDefault().syncExec(mergeBinaryDialogRunnable);

			int dialogRetOption = mergeBinaryDialogRunnable.getDialogRetOption();

			// Cancel fails the resource. "Workspace" copies the local file into a temp file that
			// becomes the merged content. "Backing stream" purges the local change and returns
			// null, so keep is not run.
			if (dialogRetOption == MergeBinaryDialog.CANCEL_OPTION) {
				throw new CommandException(PROCESS_FAILURE);
			} else if (dialogRetOption == MergeBinaryDialog.WORKSPACE_OPTION) {
				// copy local
				String prefix = ((isMergeOperation) ? MERGE_SUFIX : PATCH_SUFIX) + "_";
				File destfile = null;
				try {
					// For a merge, the prefix ".merged_" loses its dot, so the temp file is named
					// "merged_<random>.merged".
					destfile = File.createTempFile(prefix.substring(1), (isMergeOperation) ? MERGE_SUFIX : PATCH_SUFIX);
					mergeFile = destfile.getAbsolutePath();
				} catch (IOException e) {
					// not enough info to produce a meaningfull error message ...
					throw new CommandException(PROCESS_FAILURE);
				}
				FileUtilities.copyFile(new File(resource.getLocation().toString()), destfile);
			} else if (dialogRetOption == MergeBinaryDialog.BACKING_STREAM_OPTION) {
				// retrieve backing stream version
				final List<IResource> res = new ArrayList<IResource> ();
				PurgeCommand command2 = PurgeCommandBuilder.getInstance().newCommand().forElements(
						new String[] { resource
								.getLocation().toOSString() });
				// The purge runs without a progress monitor. For each purged path, the resource
				// for its parent folder is collected in res.
				final int purgeExitCode = context.exec(null, command2,
						new PurgeResultConsumerAdapter() {

							@Override
							public void purged(String location) {
								super.purged(location);
								res.add(locateParentResource(wspaceInfo, location));
							}

							public void consumeError(String errorMessage,
									int exitCode) {
								MessageHandler.showErrorMessage(errorMessage);
							}

							private IResource locateParentResource(
									WorkspaceFullInfo wsInfo, String location) {
								// Splits on the last '/' or '\', whichever comes later; a location
								// with neither is looked up directly under the workspace path.
								int idx = Math.max(location.lastIndexOf('/'),
										location.lastIndexOf('\\'));
								if (-1 == idx) {
									return locateDirectory(wsInfo, location);
								}
								return  locateDirectory(wsInfo, location.substring(0, idx));
							}

							private IResource locateDirectory(WorkspaceFullInfo wsInfo,
									String source) {
								String resourceAbsolutePath = wsInfo.getPath().getPath() + File.separatorChar + source;
								File f = new File(resourceAbsolutePath);

								return ResourcesManager.locateResourceInWorkspace(resourceAbsolutePath,
										wsInfo, f.isDirectory());
							}

						});
				if (purgeExitCode != 0) {
					throw new CommandException(purgeExitCode);
				}
				// Returning null tells the public merge there is no output file to map; that
				// resource still counts as done.
				return null;
			}
		} else if (sData.isDirectory()) {
			// folder was moved no merging needed
			mergeFile = resource.getLocation().toString();
		} else { // other files
			// get FROM file
			try {
				// The merge-from version's content is written to a temp file by the cat command,
				// and filePath is reused to hold that temp path.
				File file = getCompareWithContentFile(wspaceInfo.getDepot(), mergeFromElementSyncInfo.getId(), mergeFromVersion, monitor, context);
				filePath = file.getPath();
				if (filePath == null) {
					throw new CommandException(PROCESS_FAILURE);
				}
			} catch (IOException e1) {
				throw new CommandException(e1);
			}
			String mergeFromContentPath = filePath;

			// get ANCESTOR file
			String resourceDirectory = resource.getLocation().toString();
			resourceDirectory = resourceDirectory.substring(0,
					resourceDirectory.lastIndexOf("/")); //$NON-NLS-1$

			// The ancestor content is fetched relative to the merge-from version into a temp file,
			// by running guimerge or guipatch.
			String ancestorContentPath = ancFile(resource.getName(), resourceDirectory,
					mergeFromVersion, monitor, context);
			if (ancestorContentPath == null) {
				throw new CommandException(PROCESS_FAILURE);
			}

			IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
			// The preference names the merge tool: "Eclipse", "MivaRex", or the key of an external
			// tool configured in "mivarex.text.label.all.merge". The name comparison ignores case.
			String acMergeGui = store.getString("mivarex.text.label.merge"); //$NON-NLS-1$

			if (acMergeGui.equalsIgnoreCase("Eclipse")) { //$NON-NLS-1$
				// The Eclipse path returns the resource location directly and skips the keep step
				// below; the handle goes to DiffMergeInput instead.
				mergeFile = mergeWithEclipse(mergeFromContentPath, mergeFromVersion,
						ancestorContentPath, ancestorVersion, resource, keepMergedFileHandle);
				if (mergeFile != null)
					return mergeFile;
				throw new CommandException(PROCESS_FAILURE);
			} else if (acMergeGui.equalsIgnoreCase("MivaRex")) { //$NON-NLS-1$
				// Patch mode cannot use the MivaRex GUI; code -1000 makes the public merge stop
				// the whole batch.
				if(!isMergeOperation)
					throw new CommandException(PatchFromOperations.OPERATION_NOT_SUPPORTED_YET);
				mergeFile = mergeWithMivaRex(mergeFromVersion, ancestorVersion,
						mergeFromContentPath, ancestorContentPath, resource);
				if (mergeFile == null)
					throw new CommandException(PROCESS_FAILURE);
			} else {
				// Any exception from the external tool is swallowed and leaves mergeFile null, so
				// the keep step turns it into "Can't create output file for merge".
				try {
					// not enough info to produce a meaningfull error message ...
					mergeFile = runMergeIn3PartyTool(store, acMergeGui, resource,
							mergeFromContentPath, ancestorContentPath);
				} catch (Exception e) {
				}
			}
		}
		// A null mergeFile raises a plain Exception that the second catch maps to PROCESS_FAILURE.
		// An IOException from keep is wrapped as it is, and a non-zero keep result is rethrown
		// with its code.
		int keepExitCode;
		try {
			if(mergeFile == null) {
				throw new Exception("Can't create output file for merge");
			}
			keepExitCode = keepMergedFileHandle.keep(mergeFile, monitor);
		} catch (IOException e) {
			throw new CommandException(e);
		} catch (Exception e) {
			throw new CommandException("Can't create output file for merge", PROCESS_FAILURE);           
		}
		if (keepExitCode != 0) {
			throw new CommandException(keepExitCode);
		}
		// After a successful keep, whatever regular file held the merged content is deleted; a
		// folder path is left alone.
		File tmpFile = new File(mergeFile);
		if(tmpFile.isFile()) {
			tmpFile.delete();
		}
		return mergeFile;
	}

	/**
	 * Lists the streams that exactly match the name in the depot. A non-zero exit throws; when no
	 * stream matches, the result is null.
	 */
	private Stream runShowStreams(String depot, String overlapStream, IProgressMonitor monitor, NewCommonCommandExecutorContext ctx) throws CommandException
	{
		ShowCommand cmd = ShowCommandBuilder.getInstance().newShowStreamsCommand()
				.setDepot(depot).setStreamOption(overlapStream, MatchType.EXACT);
		ShowStreamsResultConsumer resultConsumer = new ShowStreamsResultConsumer();
		final int exitCode = ctx.exec(monitor, cmd, resultConsumer);
		if (exitCode != 0) {
			throw new CommandException(exitCode);
		}
		return (resultConsumer.streams.isEmpty()) ? null : resultConsumer.streams.get(0);
	}

	/**
	 * @param sData
	 * @param resource
	 * @return true if the file is not writable, false otherwise
	 */
	private boolean isWriteAccessCheckFailed(StatusData sData, IResource resource) {
		// Writability is checked on the local file system copy, while the error message shows the
		// element's depot-relative location.
		final String location = resource.getLocation().toString();
		String filePath = sData.getElementSyncInfo().getLocation();
		if (!new File(location).canWrite()) {
			MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.FILE_WRITE_ACCESS_MSG, new String[]{filePath}));
			return true;
		}

		return false;
	}

	/**
	 * Handles an element that is defunct in the workspace by asking the user to undefunct it,
	 * purge it, or cancel. It uses the outer shell and projects, reports touched resources through
	 * the callback, and on purge leaves the element's workspace path in mergeFile.
	 */
	protected class DefunctStatusCheck {

		private String mergeFile;
		private int _dialogRetOption;
		private final MergeOperationCallback _callback;

		public DefunctStatusCheck(MergeOperationCallback callback) {
			_callback = callback;
		}

		/**
		 * Returns PROCESS_COMPLETE when the element is not defunct or was undefuncted, returns 1
		 * after a purge, and throws OperationCanceledException for Cancel or any other dialog
		 * result.
		 */
		private int getDefunctStatusCheck(StatusData sData, IResource resource, WorkspaceFullInfo wspaceInfo, IProgressMonitor monitor, NewCommonCommandExecutorContext context) throws CommandException {
			final String wspaceDir = wspaceInfo.getPath().getPath();

			if (!sData.isDefunct()) {
				return PROCESS_COMPLETE;
			}
			final String relativePath = sData.getElementSyncInfo().getLocation();
			final String status = sData.getDisplayStatus();
			// The buttons map to index 0 Undefunct, 1 Purge and 2 Cancel; the result lands in
			// _dialogRetOption before syncExec returns.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run() {
					String[] options = {Messages.UNDEFUNCT, Messages.PURGE, Messages.CANCEL_BUTTON_TITLE};
					MessageDialog dialog = new MessageDialog(shell, Messages.MERGE, null,
							EclipsePlugin.getString(Messages.DEFUNCT_STATUS_WARNING, new String[]{relativePath, status}),
							MessageDialog.QUESTION, options, 0);
					_dialogRetOption = dialog.open();
				}
			});

			if (_dialogRetOption == 0) {
				//undefunct
				final int commandReturnValue = undefunctElement(wspaceDir,
						sData.getElementSyncInfo().getLocation(), monitor, context);
				if (commandReturnValue != PROCESS_COMPLETE) {
					throw new CommandException(Messages.UNABLE_TO_UNDEFUNCT, commandReturnValue);
				}
				try {
					// After the state change, team sync is refreshed for this resource within the
					// projects set by setProjects. A TeamException is logged and does not fail the
					// merge.
					MivaRexTeamSubscriber.getInstance().setSelectedProjects(projects);
					MivaRexTeamSubscriber.getInstance().refresh(new IResource[] {resource}, IResource.DEPTH_ZERO, monitor);
				} catch (TeamException e) {
					EclipsePlugin.getDefault().getLog().log(e.getStatus());
				}
			} else if (_dialogRetOption == 1) {
				//purge
				final int commandReturnValue = purgeElement(wspaceInfo, sData.getElementSyncInfo(), monitor, context);
				if (commandReturnValue != PROCESS_COMPLETE) {
					throw new CommandException(Messages.UNABLE_TO_PURGE, commandReturnValue);
				}
				try {
					MivaRexTeamSubscriber.getInstance().setSelectedProjects(projects);
					MivaRexTeamSubscriber.getInstance().refresh(new IResource[] {resource}, IResource.DEPTH_ZERO, monitor);				
				} catch (TeamException e) {
					EclipsePlugin.getDefault().getLog().log(e.getStatus());
				}
				// chek if file exists
				NameElement elementNameInStream = getElementNameInStream(
						monitor, context, wspaceInfo.getTreeName(), sData.getElementSyncInfo().getId());
				String fileName = elementNameInStream.getLocation();
				mergeFile = fileName;
				return 1;
			} else {
				throw new OperationCanceledException();
			}

			return PROCESS_COMPLETE;
		}

		/**
		 * Re-validates the workspace information, then purges by element id rather than by path.
		 * Every moved source and destination, and every purged path, is mapped to a workspace
		 * resource and passed to the refresh callback; syncInfo.getDir decides whether it is
		 * looked up as a folder.
		 */
		private int purgeElement(final WorkspaceInfo wsInfo, final ElementSyncInfo syncInfo, IProgressMonitor monitor, NewCommonCommandExecutorContext context) throws CommandException
		{
			WorkspaceInfoManager.getInstance().validateWorkspaceinformation(wsInfo.getPath().getPath(), monitor, true);
			PurgeCommand cmd = PurgeCommandBuilder.getInstance().newCommand()
					.forElements(null).forElementWithId(syncInfo.getId())
					.setWorkspace(wsInfo);
			final int commandReturnValue = context.exec(monitor, cmd,
					new PurgeResultConsumerAdapter() {
				@Override
				public void moved(String source, String destination)
				{
					sendResourceToCallback(wsInfo, source, syncInfo.getDir());
					sendResourceToCallback(wsInfo, destination, syncInfo.getDir());
				}

				@Override
				public void purged(String file)
				{
					boolean directory = syncInfo.getDir();
					sendResourceToCallback(wsInfo, file, directory);
				}
				
				private void sendResourceToCallback(WorkspaceInfo wsInfo, String file, boolean directory) {
					String absolutePath = ResourcesManager.getInstance().getAbsolutePath(
							wsInfo.getPath().getAbsolutePath(),
							file);
					
					IResource res = ResourcesManager.locateResourceInWorkspace(absolutePath, wsInfo, directory);
					if (res != null)
						_callback.addResourceToRefreshList(res);
				}
			});
			if (commandReturnValue != PROCESS_COMPLETE) {
				throw new CommandException(commandReturnValue);
			}
			return commandReturnValue;
		}

		/**
		 * Undefuncts the element by its depot-relative location; a non-zero exit throws
		 * CommandException carrying that code.
		 */
		private int undefunctElement(String wspaceDir, String location, IProgressMonitor monitor, NewCommonCommandExecutorContext context) throws CommandException {
			UndefunctCommand cmd = UndefunctCommandBuilder
			.getInstance().newCommand()
			.forElements(new String[] { location });
			int commandReturnValue = context.exec(monitor, cmd, new ErrorConsumerAdapter() {
			});
			if (commandReturnValue != PROCESS_COMPLETE) {
				throw new CommandException(commandReturnValue);
			}
			return commandReturnValue;
		}
	}

	/**
	 * @param sData 
	 * @param wspaceInfo
	 * @return true if the element doesn't exist or is missing, false otherwise
	 */
	private boolean isFileMissingOrExtra(StatusData sData, WorkspaceFullInfo wspaceInfo) {
		// The element counts as missing when its status list contains NO_SUCH_ELEMENT or the
		// cached status marks it missing; the message shows its path and display status.
		final ElementSyncInfo elementSyncInfo = sData.getElementSyncInfo();
		String filePath = elementSyncInfo.getLocation();

		if (elementSyncInfo.getStatuses().indexOf(ElementStatus.NO_SUCH_ELEMENT) >= 0
				|| sData.isMissing()) {
			MessageHandler.showErrorMessage(EclipsePlugin.getString(Messages.FILE_DOESNT_EXIST_MSG, 
					new String[] {filePath, sData.getDisplayStatus()}));
			return true;
		}
		return false;
	}

	/**
	 * Configure parameters to mivarex command and get fully qualified merged
	 * file path in workspace
	 * 
	 * @param resource
	 *            resource being merged
	 * @param mergeCommand
	 *            merge command to be executed
	 * @param mergeFromStreamFile
	 *            merge from element in Stream
	 * @param ancFile
	 *            common ancestor element
	 * @param fileParentID
	 *            id of the directory in which file is located
	 * @param filePath
	 *            path of the file to be merged
	 * @return the fully qualified file path in the workspace in which file will
	 *         be located after merge
	 * @throws OperationCanceledException
	 */
	protected String namespaceResolveConfig(IResource resource,
			MergeCommand mergeCommand, MergeElement mergeFromStreamFile,
			MergeElement ancFile, long fileParentID, String filePath) throws OperationCanceledException {

		// Both elements are registered with the command first; the branches below only add
		// conflict choices and the parent id.
		mergeCommand.merge(mergeFromStreamFile, ancFile);

		String mergeFromStreamFilePath = mergeFromStreamFile.getLocation();
		long mergeFromStreamFileParentID = mergeFromStreamFile.getParentId();
		String mergeFromStreamFileParentPath = mergeFromStreamFilePath.substring(0, mergeFromStreamFilePath.lastIndexOf(File.separator));
		String mergeFromStreamFileName = mergeFromStreamFilePath.substring(mergeFromStreamFilePath.lastIndexOf(File.separator)+1);

		String ancFilePath = ancFile.getLocation();
		long ancFileParentID = ancFile.getParentId();
		// Only the ancestor split is guarded with Math.max, so an empty ancestor location yields
		// an empty parent and an empty name; the empty name is handled below.
		String ancFileParentPath = ancFilePath.substring(0, Math.max(0, ancFilePath.lastIndexOf(File.separator)));
		String ancFileName = ancFilePath.substring(ancFilePath.lastIndexOf(File.separator)+1);

		String fileParentPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
		String fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);

		String mergeFileName = null;
		String mergeFilePath = null;

		// Parent choice by id. Example: local parent 10, stream parent 20, ancestor parent 10: the
		// first test fails because 20≠10, the second matches because local equals ancestor, so the
		// stream's parent 20 and its path win (TO_REMOTE). If all three ids differ, the user
		// picks.
		if (mergeFromStreamFileParentID == fileParentID
				|| (fileParentID == ancFileParentID && mergeFromStreamFileParentID == ancFileParentID)) {
			// parent id localy is the same as in the backingStream
			mergeCommand.setResolveElementConflictTo(MergeElementResolve.TO_LOCAL);
			mergeCommand.setParentIdValue(fileParentID);
			mergeFilePath = fileParentPath;
		} else if ( fileParentID == ancFileParentID ) {
			// parent id is not changed localy
			mergeCommand.setResolveElementConflictTo(MergeElementResolve.TO_REMOTE);
			mergeCommand.setParentIdValue(mergeFromStreamFileParentID);
			mergeFilePath = mergeFromStreamFileParentPath;
		} else if ( mergeFromStreamFileParentID == ancFileParentID ) {
			// parent id is not changed in stream
			mergeCommand.setResolveElementConflictTo(MergeElementResolve.TO_LOCAL);
			mergeCommand.setParentIdValue(fileParentID);
			mergeFilePath = fileParentPath;
		} else { 
			// both replaced / moved => user to select from
			final MergeNamesDialogRunnable mergeNamesDialogRunnable = new MergeNamesDialogRunnable(
					fileParentID, mergeFromStreamFileParentPath, fileParentPath,
					ancFileParentID, mergeFromStreamFileParentID, ancFileParentPath,
					shell);
			// Path mode shows each parent path with its id; any result other than the three
			// options cancels the whole merge.
			Display.getDefault().syncExec(mergeNamesDialogRunnable);
			int dialogRetOption = mergeNamesDialogRunnable.getDialogRetOption();

			switch (dialogRetOption) {
			case MergeNamesDialog.WORKSPACE_OPTION:
				mergeCommand.setResolveElementConflictTo(MergeElementResolve.TO_LOCAL);
				mergeCommand.setParentIdValue(fileParentID);
				mergeFilePath = fileParentPath;
				break;
			case MergeNamesDialog.BACKING_STREAM_OPTION:
				mergeCommand.setResolveElementConflictTo(MergeElementResolve.TO_REMOTE);
				mergeCommand.setParentIdValue(mergeFromStreamFileParentID);
				mergeFilePath = mergeFromStreamFileParentPath;
				break;
			case MergeNamesDialog.COMMON_ANCESTOR_OPTION:
				mergeCommand.setResolveElementConflictTo(MergeElementResolve.TO_ANCESTOR);
				mergeCommand.setParentIdValue(ancFileParentID);
				mergeFilePath = ancFileParentPath;
				break;
			default:
				throw new OperationCanceledException();
			}
		}

		//localy file is not changed (is same as in common ancestor)
		//!!! anc file can be an empty string in case when file was added in the time window  
		//after mergeTo stream was created
		boolean removeLocal = true;
		// Name choice, following the same pattern as the parent choice. Example: local "A.java",
		// stream "B.java", ancestor "A.java": only the stream renamed, so "B.java" wins
		// (TO_REMOTE). An empty ancestor name always keeps the local name.
		if ( ancFileName.equals("") || mergeFromStreamFileName.equals(fileName)   
				|| (fileName.equals(ancFileName) && mergeFromStreamFileName.equals(ancFileName))) {
			mergeCommand.setResolveNamespaceTo(NamespaceResolve.TO_LOCAL);
			mergeFileName = fileName;
		}
		//file is changed localy (it is not same as in common ancestor version)
		else if( fileName.equals(ancFileName) ) {
			mergeCommand.setResolveNamespaceTo(NamespaceResolve.TO_REMOTE);
			mergeFileName = mergeFromStreamFileName;
		}
		// file in backing stream version not same as in common ancestor 
		else if ( mergeFromStreamFileName.equals(ancFileName) ) {
			mergeCommand.setResolveNamespaceTo(NamespaceResolve.TO_LOCAL);
			mergeFileName = fileName;
		} 
		// file modified, in backing stream version and localy
		else {

			final MergeNamesDialogRunnable runnable = new MergeNamesDialogRunnable(
					fileName, mergeFromStreamFileName, ancFileName, MergeNamesDialog.MERGING_NAME_MODE,
					shell);
			Display.getDefault().syncExec(runnable);

			int dialogRetOption = runnable.getDialogRetOption();
			switch (dialogRetOption) {
			case MergeNamesDialog.WORKSPACE_OPTION:
				removeLocal = false;
				mergeCommand.setResolveNamespaceTo(NamespaceResolve.TO_LOCAL);
				mergeFileName = fileName;
				break;
			case MergeNamesDialog.BACKING_STREAM_OPTION:
				mergeCommand.setResolveNamespaceTo(NamespaceResolve.TO_REMOTE);
				mergeFileName = mergeFromStreamFileName;
				break;
			case MergeNamesDialog.COMMON_ANCESTOR_OPTION:
				mergeCommand.setResolveNamespaceTo(NamespaceResolve.TO_ANCESTOR);
				mergeFileName = ancFileName;
				break;
			default:
				throw new OperationCanceledException();
			}
		}
		if (mergeFilePath == null || mergeFileName == null) {
			throw new OperationCanceledException();
		}

		if (removeLocal && resource.getType() == IResource.FOLDER) {
			final MivaRexTeamParticipant participant = MivaRexTeamSubscriber
					.getInstance().getMivaRexParticipant();
			if (participant != null && participant.getSyncInfoSet() != null) {
				participant.getSyncInfoSet().remove(resource);
			}
		}

		// The result joins the chosen parent and name with the platform separator and is still
		// relative to the workspace root.
		String mergeFile =  mergeFilePath + File.separator + mergeFileName;
		return mergeFile;
	}

	/**
	 * Streams one version of an element by id into a temp file named "cat…merge" that is deleted
	 * when the JVM exits. The writer is closed even if the command throws, and a non-zero exit
	 * throws CommandException.
	 */
	public static File getCompareWithContentFile(String depot, Long elementId, Version version, IProgressMonitor monitor, NewCommonCommandExecutorContext context) throws IOException,
	CommandException {
		File file = File.createTempFile("cat", "merge"); //$NON-NLS-1$  //$NON-NLS-2$
		file.deleteOnExit();
		OutputStream fileWriter = new FileOutputStream(file);
		CatCommand cmd = CatCommandBuilder.getInstance().newCommand()
		.setVersion(version).setElementID(elementId)
		.setOutputWriter(fileWriter);
		int exitCode;
		try {
			exitCode = context.exec(monitor, cmd, new ErrorConsumerAdapter() {
			});
		} finally {
			fileWriter.close();
		}
		if (exitCode != 0) {
			throw new CommandException(exitCode);
		}
		return file;
	}

	/**
	 * 
	 * @param mergeFromStreamNameData
	 * @param fileNameData
	 * @param ancNameData
	 * @return the link target resolution option: "1", "2" or "3"
	 * @throws OperationCanceledException
	 */
	private String isLinkElementMerged(NameElement mergeFromStreamNameData,
			NameElement fileNameData, NameElement ancNameData) {

		// remote link target in backing stream
		String backingStreamLinkTarget = mergeFromStreamNameData.getLinkTarget();

		// local link target
		String wsLinkTarget = fileNameData.getLinkTarget();

		// link target in common ancestor
		String ancestorLinkTarget = ancNameData.getLinkTarget();
		// "3" is the default and is also returned when any of the three targets is null. The
		// switch below pairs "3" with the workspace, "2" with the backing stream and "1" with the
		// ancestor. Example: workspace "a", stream "b", ancestor "a" gives "2".
		String linkTarget = "3"; //$NON-NLS-1$

		if (backingStreamLinkTarget == null || wsLinkTarget == null
				|| ancestorLinkTarget == null) {
			return linkTarget; // not a good merge
		}
		// Identical targets, or no change on either side, keep the default "3".
		if (backingStreamLinkTarget.equals(wsLinkTarget)
				|| (wsLinkTarget.equals(ancestorLinkTarget) && backingStreamLinkTarget
						.equals(ancestorLinkTarget))) {
			// if local and remote link is same, or local is same as ancestor
			// and remote same as ancestor
		} else if (wsLinkTarget.equals(ancestorLinkTarget)) {
			// local same as ancestor but remote changed
			linkTarget =  "2"; //$NON-NLS-1$
		} else if (backingStreamLinkTarget.equals(ancestorLinkTarget)) {
			// remote same as ancestor, but local changed
			linkTarget = "3"; //$NON-NLS-1$
		} else {
			// both changed
			MergeNamesDialogRunnable mergeNamesDialogRunnable = new MergeNamesDialogRunnable(
					wsLinkTarget, backingStreamLinkTarget, ancestorLinkTarget,
					MergeNamesDialog.MERGING_LINK_MODE, shell);

			Display.getDefault().syncExec(mergeNamesDialogRunnable);

			int dialogRetOption = mergeNamesDialogRunnable.getDialogRetOption();

			switch (dialogRetOption) {
			case MergeNamesDialog.WORKSPACE_OPTION:
				linkTarget = "3"; //$NON-NLS-1$
				break;
			case MergeNamesDialog.BACKING_STREAM_OPTION:
				linkTarget = "2"; //$NON-NLS-1$
				break;
			case MergeNamesDialog.COMMON_ANCESTOR_OPTION:
				linkTarget = "1"; //$NON-NLS-1$
				break;
			default:
				throw new OperationCanceledException();
			}
		}
		return linkTarget;
	}

	/**
	 * Writes the result to "merged_result.merged" (or "patched_result.patched") in the resource's
	 * folder, runs acdiffgui with readable titles, and returns that path only if the tool exits
	 * with 0 and the file exists; otherwise it returns null.
	 */
	protected String mergeWithMivaRex(Version mergeFromVersion,
			Version ancestorVersion, String mergeFromContentPath,
			String ancestorContentPath, IResource resource) {
		// show in Mivarex GUI
		String firstContri = resource.getLocation().toString();

		String prefix = (isMergeOperation) ? MERGE_SUFIX : PATCH_SUFIX;
		String mergeFilePath = resource.getParent().getLocation().toString()
		+ File.separator + prefix.substring(1)
		+ "_result" + prefix; //$NON-NLS-1$

		//first get stream names from stream id
		WorkspaceFullInfo wsInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());
		String currentDepot = wsInfo.getDepot();
		//split the version by slash, except if it's as the form [0-9]+\[0-9]+
		String separator = (mergeFromVersion.getValue().contains("\\") ? "\\\\" : "/"); //$NON-NLS-1$  //$NON-NLS-2$
		String[] mergeFromWS = mergeFromVersion.getValue().split(separator);
		separator = (ancestorVersion.getValue().contains("\\") ? "\\\\" : "/"); //$NON-NLS-1$  //$NON-NLS-2$
		String[] ancWS = ancestorVersion.getValue().split(separator);
		String mergeFromVersionName = null;
		String commonAncestorVersionName = null;
		// Stream names are looked up only when both versions split into exactly two parts.
		// Example: if stream number "4" is named "dev", ancestor "4\7" is shown as "dev/7".
		if (mergeFromWS.length == 2 && ancWS.length == 2)
		{
			Session session = LoginSessionManager.getInstance().getSession(wsInfo);
			List<Stream> streams = CacheManager.getInstance().getAllStreamsByDepot(session, currentDepot);
			OUTER :	for (Stream s : streams)
			{
				if (s.getStreamNumber() != null)
				{
					if (s.getStreamNumber().equals(mergeFromWS[0]))
					{
						mergeFromVersionName = s.getName();
					}
					if (s.getStreamNumber().equals(ancWS[0]))
					{
						commonAncestorVersionName = s.getName();
					}
					// A name that already contains "/" is not extended, which also stops a second
					// append on later loop passes.
					if (commonAncestorVersionName != null && !commonAncestorVersionName.contains("/")) //$NON-NLS-1$
					{
						commonAncestorVersionName += "/" + ancWS[1]; //$NON-NLS-1$
					}
					if (mergeFromVersionName != null && !mergeFromVersionName.contains("/")) //$NON-NLS-1$
					{
						mergeFromVersionName += "/" + mergeFromWS[1]; //$NON-NLS-1$
					}
					if (mergeFromVersionName != null && commonAncestorVersionName != null)
					{
						break OUTER;
					}
				}
			}
		}
		// Titles fall back to the raw version strings when no stream name was found.
		String title1 = EclipsePlugin.getString(isMergeOperation? 
				Messages.MERGED_AGAINST_FILE : Messages.AGAINST_FILE,
				new String[] {resource.getName(), (mergeFromVersionName == null ? mergeFromVersion.getValue() :
					mergeFromVersionName )});
		String title2 = EclipsePlugin.getString(Messages.PRESENT_FILE_LABEL,
				new String[] {resource.getName()} );
		String title3 = EclipsePlugin.getString(Messages.COMMON_ANCESTOR_FILE,
				new String[] {resource.getName(), (commonAncestorVersionName == null ? ancestorVersion.getValue() : commonAncestorVersionName)});

		int commandStatus = mergeProcessShowMivaRexMerge(mergeFilePath,
				firstContri, mergeFromContentPath, ancestorContentPath, title1, title2, title3);

		if (commandStatus != PROCESS_COMPLETE)
			return null;

		if (!(new File(mergeFilePath).exists()))
			return null;

		return mergeFilePath;
	}

	/**
	 * Builds a DiffMergeInput over the workspace file, the merge-from content and the ancestor
	 * content, with patch mode passed as !isMergeOperation. It returns the resource location only
	 * when the modal dialog path reports the file as merged; the editor path returns null.
	 */
	private String mergeWithEclipse(String mergeFromContentPath,
			Version mergeFromVersion, String ancestorContentPath,
			Version ancestorVersion, final IResource resource, KeepMergedFileHandle handle) {
		final DiffMergeInput input = new DiffMergeInput(resource,
				mergeFromContentPath, mergeFromVersion.getValue(),
				ancestorContentPath, ancestorVersion.getValue(),
				handle, !isMergeOperation);

		if( displayMergeDialog ) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						// With fork and cancelable set to true, the progress service runs the
						// input's work off the UI thread behind a progress dialog; the exceptions
						// are ignored here.
						workbench.getProgressService().run(true, true, input);
					} catch (InvocationTargetException | InterruptedException e) {
						// Should never get here
					} 
				}});

			// A message set by the input during that run means its preparation failed; the user
			// sees it and no path is returned.
			final String errorMessage = input.getMessage();
			if (errorMessage != null) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(shell, Messages.MERGE_FAILED, errorMessage);					
					}});
				return null;
			}

			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					CompareDialog dialog = new CompareDialog(shell, input);
					dialog.open();
				}});

			// Closing the dialog without merging leaves isFileMerged false, so the method returns
			// null and merge reports failure.
			if (input.isFileMerged()) {
				return resource.getLocation().toString();
			}
		}
		else
		{
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					CompareUI.openCompareEditor(input);
				}});
		}
		return null;
	}

	/**
	 * Auto merges with a context built from the file's project rather than from a logged-in
	 * session.
	 */
	public int autoMerge(IResource overlapFile, IProgressMonitor monitor) {
		return autoMerge(overlapFile, monitor, NewCommonCommandExecutorContext.getInstance(overlapFile.getProject()));
	}

	/**
	 * Runs the merge-keep command on the file name from inside its own folder. Its exit code goes
	 * back to the caller, which treats 0 as fully merged and any other value as a reason to fall
	 * back to the interactive merge.
	 */
	public int autoMerge(IResource overlapFile, IProgressMonitor monitor, NewCommonCommandExecutorContext context) {
		final String resourceDirectory =  overlapFile.getLocation().toString()
		.substring(0, overlapFile.getLocation().toString().lastIndexOf("/"));  //$NON-NLS-1$ 
		MergeKeepCommand cmd = MergeCommandBuilder.getInstance().newMergeKeepCommand();
		cmd.merge(overlapFile.getName()).setWorkingDir(new File(resourceDirectory));
		return context.exec(monitor, cmd, new MergeKeepResultConsumerAdapter() {			
		});
	}

	/**
	 * External Mivarex acgui merge process wrapper
	 * 
	 * @return the exit code of the merge process
	 * @throws CommandError
	 */
	protected int mergeProcessShowMivaRexMerge(String mergeResultFilePath, String firstContri, String secondContri, String ancFile, String title1, String title2, String title3) 
	{
		// An executable preference that does not start with "mivarex" (ignoring case) is treated
		// as a custom path, and its folder prefixes acdiffgui. Example: "/opt/tool/bin/mivarex"
		// gives "/opt/tool/bin/acdiffgui", while plain "mivarex" leaves a bare "acdiffgui" found
		// on the PATH.
		String executablePath = EclipsePlugin.getDefault().getPreferenceStore().getString("mivarex.command.executable"); //$NON-NLS-1$
		String additionalPath = null;
		//if we have custom path for executable - take it
		if (executablePath.toLowerCase().startsWith("mivarex") == false) //$NON-NLS-1$
		{
			IPath p = new Path(executablePath).removeLastSegments(1);
			
			if ( p.segmentCount() > 0 )
				additionalPath = p.toOSString() + System.getProperty("file.separator"); //$NON-NLS-1$
		}
		
		// Argument order after "-M": result path, merge-from content, ancestor content, then the
		// workspace file, followed by the three titles.
		String[] commandArray = new String [] {
				additionalPath == null ? "acdiffgui" : additionalPath + "acdiffgui", //$NON-NLS-1$  //$NON-NLS-2$
				"-M",                                           //$NON-NLS-1$
				mergeResultFilePath,
				secondContri,
				ancFile,
				firstContri,
				"--title1",                                     //$NON-NLS-1$
				title1,
				"--title2",                                     //$NON-NLS-1$
				title2,
				"--title3",                                     //$NON-NLS-1$
				title3};
		ProcessBuilder command = new ProcessBuilder().command(commandArray);
		try {
			Process proc = command.start();
			// Both output streams are drained on separate threads before waitFor, which blocks the
			// caller until the tool exits.
			new VoidInputStreamReader(proc.getInputStream()).start();
			new VoidInputStreamReader(proc.getErrorStream()).start();

			return proc.waitFor();

		} catch (InterruptedException ie) {
			// CommandError is thrown without a throws clause, so it is unchecked and passes
			// through mergeWithMivaRex up to the public merge.
			throw new CommandError(ie);
		} catch (IOException eio) {
			throw new CommandError(eio);
		}
	}

	/**
	 * Asks the guimerge or guipatch command to write the named file's ancestor content, relative
	 * to the given version and run from the given folder, into a temp "anc" file deleted on exit.
	 * It returns that absolute path or throws on a non-zero exit.
	 */
	protected String ancFile(String name, String workingDir, Version version, final IProgressMonitor monitor, NewCommonCommandExecutorContext context) throws CommandException {
		// get ANCESTOR file
		File ancFile;
		try {
			ancFile = File.createTempFile("anc", null); //$NON-NLS-1$
			ancFile.deleteOnExit();
		} catch (IOException e) {
			throw new CommandException(e);
		}

		GenericCommand cmd = GenericCommandBuilder.getInstance().newCommand(
				isMergeOperation ? "guimerge" : "guipatch"); //$NON-NLS-1$  //$NON-NLS-2$
		String args[] = new String[] { 
				"-L", new File(workingDir).getAbsolutePath(), "-v", version.getValue(), ancFile.getAbsolutePath(), //$NON-NLS-1$  //$NON-NLS-2$
				name };
		cmd.setArguments(args);
		final int exitCode = context.exec(monitor, cmd, new ErrorConsumerAdapter() {
		});
		if (exitCode != 0) {
			throw new CommandException(exitCode);
		}

		return ancFile.getAbsoluteFile().toString();
	}

	/**
	 * Executes common ancestor command in order to get common ancestor element
	 * 
	 * @param filePath
	 *            file path to be merged
	 * @param version
	 *            version that we are merging
	 * @throws CommandException
	 */
	private Version getCommonAnc(String filePath,
			Version version, IProgressMonitor monitor, NewCommonCommandExecutorContext context) throws CommandException {
		// Asks for the common ancestor in merge mode and the alternate basis in patch mode; with a
		// null version the command runs without a version argument.
		AncCommand cmd = AncCommandBuilder.getInstance().newCommand()
		.setElement(filePath)
		.setAncType(isMergeOperation ? AncType.COMMON : AncType.ALT_BASIS);

		final MyAncCommandResultConsumer resultConsumer = new MyAncCommandResultConsumer();
		if (version != null) {
			cmd.setVersion(version);
		}
		final int exitCode = context.exec(monitor, cmd, resultConsumer);
		// When the command exits with 0 but reports no ancestor, the exception carries exit code
		// 0.
		if (exitCode == 0 && resultConsumer.getResult() != null) {
			AncElement result = resultConsumer.getResult();
			// Example: stream "4" and version value "7" give "4\7". This is why mergeWithMivaRex
			// also splits on a backslash.
			return new Version(result.getStream() + "\\" + result.getVersion().getValue()); //$NON-NLS-1$
		}
		throw new CommandException(exitCode);
	}

	/**
	 * @param monitor
	 * @param streamName
	 *            stream or version to be called on
	 * @param elementId
	 *            element id for which we want to retrieve name
	 * @throws CommandException
	 */
	private NameElement getElementNameInStream(IProgressMonitor monitor, NewCommonCommandExecutorContext context, 
			String streamName, Long elementId) throws CommandException {
		// streamName may be a stream name or a version string such as "4\7", since both are
		// wrapped in a Version. A non-zero status or a missing result throws, so callers never
		// receive null.
		NameCommand nameCmd = NameCommandBuilder.getInstance().newCommand().setElementID(elementId).setVersion(new Version(streamName));
		final MyNameCommandResultConsumer resultConsumer = new MyNameCommandResultConsumer();
		final int status = context.exec(monitor, nameCmd, resultConsumer);
		NameElement result = resultConsumer.getResult();
		if (status != 0 || result == null) {
			throw new CommandException(status);
		}

		return result;
	}

	/**
	 * Reads status for a single path in the given stream and returns the first entry; a run that
	 * reports no entries throws with PROCESS_FAILURE. Task-id and checkpoint events are ignored.
	 */
	private ElementSyncInfo getElementSyncInfo(NewCommonCommandExecutorContext context, String streamName, String elementLocation) throws CommandException {
		final ArrayList<ElementSyncInfo> status = new ArrayList<ElementSyncInfo>();
		StatusCommand cmd = StatusCommandBuilder.getInstance().newStatusCommandForStream(streamName);
		cmd.forElements(new String[] { elementLocation });
		final int exitCode = context.exec(new NullProgressMonitor(), cmd, new StatusCommandResultConsumerAdapter() {
			@Override
			public void statusReceived(ElementSyncInfo element) {
				status.add(element);
			}

            public void taskIdRecieved(String taskId) {
            }

            public void checkpointReceived(List<Checkpoint> checkpoint) {
            }
		});
		if (exitCode != 0) {
			throw new CommandException(exitCode);
		}
		Iterator<ElementSyncInfo> iterator = status.iterator();
		if (!iterator.hasNext()) {
			throw new CommandException(PROCESS_FAILURE);
		}
		ElementSyncInfo streamSyncInfo = iterator.next();
		return streamSyncInfo;
	}

	/**
	 * Keeps the last NameElement the name command reports; getResult is null when none arrived.
	 */
	private class MyNameCommandResultConsumer extends
	NameResultConsumerAdapter {
		private NameElement result;

		public NameElement getResult() {
			return result;
		}

		@Override
		public void consumeNameElement(NameElement result) {
			this.result = result;
		}
	}

	public boolean isMergeOperation()
	{
		return isMergeOperation;
	}

	/**
	 * Must be set before merge runs, since it is read during each merge to choose commands,
	 * ancestor type and file suffixes.
	 */
	public void setMergeOperation(boolean isMergeOperation)
	{
		this.isMergeOperation = isMergeOperation;
	}

	/**
	 * @param store
	 * @param acMergeGui
	 * @param resource
	 * @param mergeFromContentPath
	 * @param ancestorContentPath
	 * @return null if execution has errors or merge file path if ok
	 * @throws Exception 
	 */
	private String runMergeIn3PartyTool(IPreferenceStore store,
			String acMergeGui, IResource resource,
			String mergeFromContentPath, String ancestorContentPath) throws Exception {

		// Parses the configured tool list into a map from tool name to command template, then
		// fills in the placeholders with paths that are quoted when they contain a space. Example:
		// resource "/p/My File.txt" becomes "\"/p/My File.txt\"", and the result "\"/p/My
		// File.txt.merged\"" is appended when the template has no {merge results}. An unknown tool
		// name returns null.
		String diffViewers = store.getString("mivarex.text.label.all.merge"); //$NON-NLS-1$
		Map<String, String> allDiffViewers = MivaRexPreferencePage.parseTools(diffViewers, null);
		String customDiffViewPath = null;

		customDiffViewPath = allDiffViewers.get(acMergeGui);
		if(customDiffViewPath != null) {
			String filePath = resource.getLocation().toOSString();
			filePath = (filePath.contains(" ")) ? "\"" + filePath + "\"" : filePath; //$NON-NLS-1$  //$NON-NLS-2$
			customDiffViewPath = customDiffViewPath.replace("{workspace version}", filePath); //$NON-NLS-1$
			
			filePath = (mergeFromContentPath.contains(" ")) ? "\"" + mergeFromContentPath + "\"" : mergeFromContentPath; //$NON-NLS-1$  //$NON-NLS-2$
			customDiffViewPath = customDiffViewPath.replace("{backing stream version}", filePath); //$NON-NLS-1$

			filePath = (ancestorContentPath.contains(" ")) ? "\"" + ancestorContentPath + "\"" : ancestorContentPath; //$NON-NLS-1$  //$NON-NLS-2$
			customDiffViewPath = customDiffViewPath.replace("{common ancestor version}", filePath); //$NON-NLS-1$
			// The unquoted result path goes to executeMerge and to the dialog; only the copy
			// substituted into the command line is quoted.
			String resultFilePath = filePath = resource.getLocation().toOSString() + MERGE_SUFIX;

			filePath = (filePath.contains(" ")) ? "\"" + filePath + "\"" : filePath; //$NON-NLS-1$  //$NON-NLS-2$
			if(customDiffViewPath.contains("{merge results}")) { //$NON-NLS-1$
				customDiffViewPath = customDiffViewPath.replace("{merge results}", filePath); //$NON-NLS-1$
			} else {
				customDiffViewPath +=  " " + filePath; //$NON-NLS-1$
			}
			String mergeResultFile = ExcecCustomDiffMergeToolsUtils.getInstance().executeMerge(customDiffViewPath, acMergeGui, resultFilePath);
			final String executedComand = customDiffViewPath;
			final String toolName = acMergeGui;
			final MergeDialog mergeDialog = new MergeDialog(shell);
			// syncExec runs this Thread's run method on the UI thread, so the dialog has been
			// shown and resultDialogOpen set before syncExec returns.
			Thread runnable = new Thread () {

				@Override
				public void run() {
					ResourcesManager resourcesManager = ResourcesManager.getInstance();
					StatusData statusData = resourcesManager.getResourceStatus(resource);
					mergeDialog.setLocalFile(resource);
					mergeDialog.setFileName(statusData.getElementSyncInfo().getLocation());
					mergeDialog.setFileType(statusData.getElementSyncInfo().getElementType().getDisplayName());
					mergeDialog.setStatus(Messages.MERGED);
					mergeDialog.setToolName(toolName);
					mergeDialog.setMergeExecuteCommand(executedComand);
					mergeDialog.setMergeOutputFile(resultFilePath);
					mergeDialog.setResultMergeOutputFile(mergeResultFile);
					resultDialogOpen = mergeDialog.open();

				}
			};

			Display.getDefault().syncExec(runnable);
			try {
				runnable.join();
			} catch (InterruptedException e) {
			}
			// The external tool's result file is returned only when the summary dialog returns 0;
			// any other answer gives null, which fails the resource at the keep step.
			if (resultDialogOpen == 0) {
				return mergeResultFile;
			}
		}
		return null;

	}

	/**
	 * Stores a merged file through the version control merge or patch command and returns its exit
	 * code. Implemented by MyKeepMergedFileHandle and given to DiffMergeInput.
	 */
	public interface KeepMergedFileHandle {

		int keep(String mergeFile, final IProgressMonitor monitor) throws IOException;
	}

	/**
	 * Lets the private merge report a purge and the resources that need refreshing back to the
	 * public merge loop, which implements it per resource.
	 */
	private interface MergeOperationCallback
	{
		public void purged();

		public void addResourceToRefreshList(IResource resourceToRefresh);
	}

	/**
	 * These projects scope the team-sync refresh after an undefunct or purge; until this is called
	 * they are null.
	 */
	public void setProjects(IProject[] projects)
	{
		this.projects = projects;
	}

	public IProject[] getProjects()
	{
		return projects;
	}
}
