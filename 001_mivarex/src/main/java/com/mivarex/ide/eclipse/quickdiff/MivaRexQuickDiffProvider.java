/*
 * Supplies the reference text for an editor's quick diff: the content of the file's basis
 * revision, read from the path returned by CatProcess and decoded with the editor's encoding.
 * setActiveEditor accepts only editors whose input resolves to a workspace file. It remembers the
 * editor and its document provider and subscribes to team subscriber changes. getReference builds
 * the reference document on the first request that succeeds and then returns the same instance.
 * When the subscriber reports a sync change for the editor's file, a background Job reads the
 * basis revision again and sets it into that document. dispose clears the initialized flag,
 * cancels a pending job and unsubscribes.
 */
package com.mivarex.ide.eclipse.quickdiff;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.team.core.subscribers.ISubscriberChangeEvent;
import org.eclipse.team.core.subscribers.ISubscriberChangeListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.IStorageDocumentProvider;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.quickdiff.IQuickDiffReferenceProvider;

/**
 * 
 * This class is responsible for providing reference file content for the quick diff information. 
 * this is using the basis revision of the workspace file for generating the reference.
 *
 */
public class MivaRexQuickDiffProvider implements IQuickDiffReferenceProvider {
	
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	private String id;
	private ITextEditor editor = null;
	/**
	 * Null until a getReference call obtains content; after that, refreshes change this instance's
	 * text instead of replacing it.
	 */
	private IDocument document = null;
	private IDocumentProvider documentProvider = null;
	private Job updateJob;
	
	/**
	 * Gate set by setActiveEditor and cleared by dispose; getReference, isEnabled,
	 * fetchContentsInJob and the listener all check it first.
	 */
	private boolean isReferenceInitialized = false;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;

	}

	public void setActiveEditor(ITextEditor textEditor) {
		
		IEditorInput editorInput = textEditor.getEditorInput();
		
		// Inputs that are not workspace files leave the provider uninitialized, so getReference
		// returns null and isEnabled returns false.
		if(editorInput == null || ResourceUtil.getFile(editorInput)==null)
			return;

		editor = textEditor;
		documentProvider = editor.getDocumentProvider();
		
		if(documentProvider!=null){
			MivaRexTeamSubscriber.getInstance().addListener(teamChangeListener);
		}
		
			
		isReferenceInitialized=true;
	}


	public IDocument getReference(IProgressMonitor monitor) throws CoreException {
		
		if(!isReferenceInitialized)
			return null;

		if(document==null)
		{	
		 String content = getBackedVersionContent();
		 // A null result leaves document null, so the next getReference call tries again.
		 if(content==null)
			 return null;
		 document = new Document(content);
		}
		
		return document;
	}
	
	/**
	 * Called from the update job; when reading fails the content is null and the previous
	 * reference text stays.
	 */
	private void readBasisVersion()
	{
		String content = getBackedVersionContent();

	    if(content!=null)
	    	document.set(content);
	    
	}

	public boolean isEnabled() {
		
		// isEnabled is true only when initialized and getManagedFile finds the file with valid
		// workspace information, which can mean fetching that information again.
		if(!isReferenceInitialized || getManagedFile()==null){
			return false;
		}
		else
		   return true;
		
	}
	
	public void dispose() {
		isReferenceInitialized = false;
		
		// Job.NONE means the job is neither waiting nor running; any other state is cancelled
		// before unsubscribing.
		if(updateJob!=null && updateJob.getState()!=Job.NONE)
		{
			updateJob.cancel();
		}
		
		MivaRexTeamSubscriber.getInstance().removeListener(teamChangeListener);
		}
	
	private IFile getManagedFile()
	{
		if(editor==null)
			return null;

		  IEditorInput editorInput = editor.getEditorInput();
		  if(editorInput==null)
			  return null;
		  
		  IFile file = ResourceUtil.getFile(editorInput);
		  IResource resource = ResourceUtil.getResource(editorInput).getProject();
		  
		  //Workspace full info should be updated when files are out of sync
		  //with the current state.
		  WorkspaceFullInfo wsInfo =WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject(),true);
		  // When the stored workspace information is missing or invalid, it is fetched again using
		  // the session found for the project's OS path.
		  if(wsInfo==null || !WorkspaceInformationOperations.isValid(wsInfo))
		  {
			  Session session = LoginSessionManager.getInstance().findTokenByWorkSpacePath(resource.getProject().getLocation().toOSString());
			  wsInfo = WorkspaceInformationOperations.getWorkspaceInformation(session,
			          resource.getProject().getLocation().toOSString(),true);
		  }
		  
		  // The file is returned only when valid workspace information was obtained for its
		  // project.
		  if(file==null || wsInfo==null || !WorkspaceInformationOperations.isValid(wsInfo))
		        return null;
		  
		  return file;
   
	}

	/**
	 * Returns null when getManagedFile() returns no file or the basis revision cannot be read.
	 */
	private String getBackedVersionContent() 
	{
		
	    ResourcesManager resourcesManager = ResourcesManager.getInstance();
	    IFile file = getManagedFile();
	    if(file==null)
	    	return null;
	    IResource resource = ResourceUtil.getResource(file);
	    WorkspaceFullInfo wspaceInfo = WorkspaceInfoManager.getInstance()
	            .getWorkspaceInfo(file.getProject());
	    Session session = LoginSessionManager.getInstance().getSession(
	            wspaceInfo);
	    // The status data supplies the element id that, together with the basis version, selects
	    // the revision to read.
	    StatusData statusData = resourcesManager.getResourceStatus(resource);
	    String contentFile =null;
	    CatProcess catProcess = new CatProcess();
		InputStream in = null;
		CharArrayWriter caw = new CharArrayWriter();
		
		try 
		{
           if (in == null) 
           {
        	    // catFile returns the path of a local file holding that revision's content, which
        	    // is then opened as a stream.
        	    contentFile= catProcess.catFile(session,
        		wspaceInfo.getBasisVersion(), statusData.getElementId(),
        		file.getName(), true, true);
	            in = new FileInputStream(contentFile);
	       }
		
		// Assumes the editor's provider implements IStorageDocumentProvider. Any other provider
		// throws ClassCastException, which is caught below, and null is returned.
		IStorageDocumentProvider provider  = (IStorageDocumentProvider)documentProvider;
		// The input's own encoding is used when set, otherwise the provider's default, so the
		// reference decodes the same way as the editor text.
		String encoding = provider.getEncoding(editor.getEditorInput());
        if (encoding == null) 
        {
            encoding = provider.getDefaultEncoding();
        }

        char readBuffer[] = new char[2048];

		BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
        int n = reader.read(readBuffer);
        // Reads 2048 characters at a time until read returns -1 at end of stream, appending each
        // chunk to the writer.
        while (n > 0) 
        {
        caw.write(readBuffer, 0, n);
        n= reader.read(readBuffer);
        }
	}
		catch(Exception e)
		{
			// Any failure returns null, so readBasisVersion keeps the current reference text.
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(in!=null)
			{
				try { in.close(); } catch(Exception e) { }
			}
		}
		
		    return caw.toString();
	}
	
	/**
	 * Updates the reference content in a separate job
	 */
	private void fetchContentsInJob()
	{  
		if(!isReferenceInitialized)
			return;
		
		// An earlier job that is still waiting or running is cancelled before a new one is created
		// and scheduled.
		if(updateJob!=null && updateJob.getState()!=Job.NONE)
		{
			updateJob.cancel();
		}
			
	    updateJob = new Job("getting content")
	    {
		protected IStatus run(IProgressMonitor monitor)
		{
			readBasisVersion();	
			return Status.OK_STATUS;
		}};
		updateJob.schedule();
        	
	}
	
	
	/**
	 * Created once with the provider, so the same instance is passed to addListener and
	 * removeListener.
	 */
	private ISubscriberChangeListener teamChangeListener = new ISubscriberChangeListener(){

		public void subscriberResourceChanged(ISubscriberChangeEvent[] deltas)
		{
			if(!isReferenceInitialized)
				return;
			
			// Events for other resources, or with other flag values, are ignored.
			for(int i=0;i<deltas.length;i++) 
			{
				ISubscriberChangeEvent delta = deltas[i];
				IResource resource = delta.getResource();
				// Only file events for the editor's file trigger a refresh, and only when the flags
				// equal exactly SYNC_CHANGED.
				if(resource.getType()==IResource.FILE && resource.equals(ResourceUtil.getFile(editor.getEditorInput())))
				{
					// the file's sync state changed, so its basis revision may be another one
					if(delta.getFlags()==ISubscriberChangeEvent.SYNC_CHANGED)
					{						
						fetchContentsInJob();
					}
				}
																											
			}
			
		}
		
	};

}
