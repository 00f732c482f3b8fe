/*
 * Compares a selected file with its ancestor version, found through a merge query instead of the
 * workspace basis. getAgainstVersionContentPath resolves the ancestor spec and checks that a basis
 * and a file name exist. It then rewrites the spec's stream number as a stream name and cats that
 * version locally. Each failing step returns null, and the resolved spec stays in
 * diffAgainstVersion for getAgainstVersion.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.common.process.CatProcess;
import com.mivarex.common.process.MergeProcess;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class DiffBasisAction extends DifferenceAgainstAction {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DiffBasisAction(String firstVersion) {
		super(firstVersion);
	}
	
	private String diffAgainstVersion = ""; 
	
	@Override
	public boolean isValidForAction(StatusData statusData, IResource resource) {

		boolean baseValid = super.isValidForAction(statusData, resource);
		if (!baseValid) return baseValid;

		IProject[] projects = getProjects();
		ArrayList<?> selectedResources = getSelectedResources();
		
		// Same one-file, one-project rule as the other diff actions, gated on allowDiffBasis.
		return (selectedResources != null && projects.length == 1 && selectedResources.size() == 1) 
				? statusData.allowDiffBasis() : false;
	}
	
	@Override
	protected String getAgainstVersionContentPath(WorkspaceFullInfo wsData,
			StatusData statusData, IResource selectedResource) {
		MergeProcess mergeProcess = new MergeProcess();
		Session currentSession = LoginSessionManager.getInstance().getSession(wsData);
		
		String elementId = statusData.getElementId();
		String filePath = selectedResource.getLocation().toString();
		String depotName = wsData.getDepot();
		String wspaceDir = wsData.getPath().getPath();
		String streamName = wsData.getTreeName();

		// get the ancestor version for the file
		String ancVersionSpec = mergeProcess.getAncVersion(currentSession, depotName, wspaceDir,
				streamName, filePath, "-j");
		// Proceeds only when a spec came back and commandStatus is 0; otherwise the method returns
		// null without showing a message.
		if ((ancVersionSpec != null) && (this.commandStatus == 0) ) {
			if (ancVersionSpec.equals("0/0")) { //$NON-NLS-1$
				// no basis version exists for this file
				MessageHandler.showErrorMessage(
						EclipsePlugin.getString(Messages.NO_BASIS_VERSION_FOR_FILE, new String[] { filePath }));
				return null;
			}
			CatProcess catProc = new CatProcess();
			String elementVersionStr = catProc.getFileName(currentSession, depotName, ancVersionSpec,
					elementId);

			// null means the command failed
			if (elementVersionStr == null)
				return null;

			// An empty name, unlike null, leads to a message naming both the spec and the element
			// that were searched.
			if (elementVersionStr.equals("")) {
				MessageHandler.showErrorMessage(
						EclipsePlugin.getString(Messages.NO_FILE_VERSION_MSG, new Object[] { ancVersionSpec, elementId }));
				return null;
			}
			
			// look up the stream name for the stream number in the version spec
			StreamProcess wsProcess = new StreamProcess();
			// For a spec such as "12/3", the text before the slash ("12") is resolved to a stream
			// name such as "dev", and the rest ("/3") is appended, giving "dev/3".
			String streamNum = wsProcess.runShowStream(currentSession, depotName, ancVersionSpec.substring(0, ancVersionSpec.indexOf("/")));
			diffAgainstVersion = streamNum + ancVersionSpec.substring(ancVersionSpec.indexOf("/"));
			
			catProc = new CatProcess();

			// Cats with the rewritten name-based spec, not the numeric one used for the file-name
			// lookup.
			return catProc.catFile(currentSession, diffAgainstVersion, statusData.getElementId(), selectedResource.getName());
		}

		return null;
	}

	@Override
	protected String getAgainstVersion() {
		return diffAgainstVersion;
	}
}
