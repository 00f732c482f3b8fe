/*
 * Shows a dialog in which the user picks files of one project to anchor. The caller must call
 * setProject and setSelectedResources before the dialog opens, because building the dialog area
 * reads both of them. Each stream-scope radio button builds a WIPCommand with its own scope flag.
 * fillFileTable passes that command to loadFiles. loadFiles writes the selected file paths to a
 * temporary file, runs the command and turns each returned WIPElement into an AnchorFile bound to
 * a project resource. The table lists those results unchecked, then appends checked rows for
 * selected resources that are not already listed. The Anchor button passes the checked rows'
 * resources to AnchorAction.setAnchor and closes the dialog.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.CacheManager;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.WIPElement;
import com.mivarex.commons.commands.wip.WIPCommand;
import com.mivarex.commons.commands.wip.WIPCommandBuilder;
import com.mivarex.commons.commands.wip.WIPConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.actions.AnchorAction;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AnchorDialog extends Dialog {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	/**
	 * Key passed to System.getProperty to get the platform path separator used in the folder
	 * column.
	 */
	private static final String FILE_SEPARATOR_PROPERTY = "file.separator"; //$NON-NLS-1$
	private static final String ANCHOR_IMAGE_PATH = "icons/anchor.gif"; //$NON-NLS-1$

	
	/**
	 * Custom button ids that buttonPressed dispatches on; they differ from the JFace OK and CANCEL
	 * ids.
	 */
	private static final int ANCHOR_BUTTON_ID = 1001;
	private static final int CANCEL_BUTTON_ID = 1002;
	/**
	 * Column 0 holds only the row check box, since rows set text on columns 1 to 3. Both arrays
	 * are indexed by the same counter, so they must stay the same length.
	 */
	private final String[] columnsName = { Messages.ANCHOR, Messages.NANE_LABEL, Messages.ANCHOR_COLUMN_NAME_3, Messages.ANCHOR_COLUMN_NAME_4};
	private final int[] columnWidth = {60, 200, 150, 150};
	private Table fileTable;
	/**
	 * Kept by reference from setSelectedResources. setAnchor removes anchored resources from this
	 * same list, so the caller's list changes too.
	 */
	private List<IResource> selectedResources;
	private IProject project;

	public AnchorDialog(Shell parent)
	{
		super( parent);

		//Allow the dialog to resize
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}

	/**
	 * @see Dialog#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ANCHOR);
	}

	/**
	 * @see Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button anchorButton = createButton(parent, ANCHOR_BUTTON_ID, Messages.ANCHOR, false );
		// TODO can this icon be non-localized?
		ImageDescriptor imageDesc = ResourceUtilities.getImageDescriptor(ANCHOR_IMAGE_PATH, EclipsePlugin.getDefault().getBundle());
		// SWT images hold OS resources, so this one is disposed together with the button that
		// shows it.
		final Image anchorImage = imageDesc.createImage();
		anchorButton.setImage(anchorImage);	// show Anchor image on button
		anchorButton.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				anchorImage.dispose();
			}
		});
		createButton( parent, CANCEL_BUTTON_ID, Messages.CANCEL_BUTTON_TITLE, false );
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		// The cast relies on JFace's dialog area composite using a GridLayout.
		Composite composite = (Composite)super.createDialogArea(parent);
		// Set number of layout columns
		GridLayout layout = (GridLayout)composite.getLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		

		// header label
		Label anchorMainLabel = new Label( composite, SWT.NONE);
		// Throws a NullPointerException if setProject was not called before the dialog area is
		// built.
		anchorMainLabel.setText(EclipsePlugin.getString(Messages.ANCHOR_DIALOG_LABEL, new String[] {project.getName()}));
		// This GridData is applied to the stream group further down.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		Group wipStremGroup = new Group(composite, SWT.SHADOW_IN);
				
		RowLayout groupLyout = new RowLayout();
		groupLyout.type = SWT.VERTICAL;
		groupLyout.wrap = true;
		groupLyout.pack = true;
		groupLyout.justify = false;
		wipStremGroup.setLayout(groupLyout);
		wipStremGroup.setText(Messages.WIP_GROUP_TITLE);

		// current stream
		Button curentStream = new Button(wipStremGroup, SWT.RADIO);
		curentStream.setText(Messages.CURRENT_STREAM_RB);
		// all streams
		Button allStream = new Button(wipStremGroup, SWT.RADIO);
		allStream.setText(Messages.ALL_STREAMS_RB);
		// current stream including child streams
		Button csIncludingChilds = new Button(wipStremGroup, SWT.RADIO);
		csIncludingChilds.setText(Messages.CS_INCLUDING_CHILD_RB);
		// current stream including parent streams
		Button csIncludingParent = new Button(wipStremGroup, SWT.RADIO);
		csIncludingParent.setText(Messages.CS_INCLUDING_PARENT_RB);
		
		wipStremGroup.setLayoutData(gridData);
		
		// create table
		wipStremGroup.pack();
		// SWT.CHECK gives each row the check box that setAnchor reads.
		fileTable = new Table(composite, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION| SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
		fileTable.setLinesVisible(true);
		fileTable.setHeaderVisible(true);
		for (int i = 0; i < columnsName.length; i++) {
			TableColumn column = new TableColumn(fileTable, SWT.NONE);
			column.setText(columnsName[i]);
			column.setWidth(columnWidth[i]);
		}
		
		GridData gridDataForTable = new GridData(GridData.FILL_BOTH);
		gridDataForTable.horizontalAlignment = GridData.FILL;
		gridDataForTable.grabExcessHorizontalSpace = true;
		gridDataForTable.horizontalSpan = 2;
		gridDataForTable.heightHint = 100;
		fileTable.setLayoutData(gridDataForTable);
		
		
		// add listener to radio buttons
		curentStream.addSelectionListener(new RadioSelectionListener());
		allStream.addSelectionListener(new RadioSelectionListener());
		csIncludingChilds.addSelectionListener(new RadioSelectionListener());
		csIncludingParent.addSelectionListener(new RadioSelectionListener());
		
		// select current stream and fill table
		curentStream.setSelection(true);
		curentStream.notifyListeners(SWT.Selection, new Event());
		
		return composite;
	}
	
	/**
	 * Pairs one WIPElement result with its file name, folder text and matching project resource.
	 * The resource and folder text stay unset when the element's location is not found in the
	 * project.
	 */
	public class AnchorFile
	{
		private IResource resource = null;
		private String fileName = "";
		private String displayLocation = ""; 
		private WIPElement wipElement = null;
		
		
		public  AnchorFile(WIPElement wipElement)
		{
			this.wipElement = wipElement;
		}
		
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getDisplayLocation() {
			return displayLocation;
		}
		public void setDisplayLocation(String displayLocation) {
			this.displayLocation = displayLocation;
		}
		public WIPElement getWipElement() {
			return wipElement;
		}
		public void setWipElement(WIPElement wipElement) {
			this.wipElement = wipElement;
		}
		
		public void setResource(IResource resource)
		{
			this.resource = resource;
		}
		public IResource getResource()
		{
			return resource;
		}
	}
	
	/**
	 * Turns the chosen radio label into a WIPCommand scope and refills the table.
	 */
	public class RadioSelectionListener implements SelectionListener
	{
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent event) {
			// in this case we do not process this type of events.
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			Button selectedButton = (Button)event.getSource();
			// SWT sends a selection event to the button losing the selection as well, so only the
			// newly selected button acts.
			if(selectedButton.getSelection())
			{
				String label = ((Button)event.getSource()).getText();
				WIPCommand command = WIPCommandBuilder.getInstance().newCommand();
				// The current stream uses a command with no scope flag set. For example, picking
				// the all-streams label sets forAllStreams(true) before the table is refilled.
				if(!label.equals(Messages.CURRENT_STREAM_RB))
				{
					if(label.equals(Messages.ALL_STREAMS_RB))
						command.forAllStreams(true);
					else if(label.equals(Messages.CS_INCLUDING_CHILD_RB))
					{
						command.belowTheStream(true);
					}
					else if(label.equals(Messages.CS_INCLUDING_PARENT_RB))
					{
						command.abooveTheStreams(true);
					}
				}
				fillFileTable(command);
			}
		}
	}
	
	

	/**
	 * JFace's base buttonPressed handles only the OK and CANCEL ids, so for these custom ids the
	 * super call has no further effect.
	 */
	@Override
	protected void buttonPressed(int buttonId) {// process proper button	
		
		if(buttonId==ANCHOR_BUTTON_ID)
		{
			try
			{
				// setAnchor closes the dialog itself; if it throws, the stack trace is printed and
				// the dialog stays open.
				setAnchor();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if(buttonId==CANCEL_BUTTON_ID)
		{
			setReturnCode(CANCEL);
			close();
		}
		super.buttonPressed( buttonId );
	}
	
	/**
	 * Rebuilds the table for one command's results. If loadFiles returns nothing, only the
	 * selected resources are shown.
	 */
	private void fillFileTable(WIPCommand command)
	{
		List<AnchorFile> files = loadFiles(command); 
		// Locations already added; a result whose location repeats an earlier one gets no second
		// row.
		List<String> tmpFiles = new ArrayList<String>();
		if(fileTable.getItemCount()!=0)
			fileTable.removeAll();
		
		if(files.size()!=0)
		{
			// fill table
			for(AnchorFile el : files)
			{
				if(!tmpFiles.contains(el.getWipElement().getLocation()))
				{
					tmpFiles.add(el.getWipElement().getLocation());
					TableItem item = new TableItem(fileTable, SWT.NULL);
					item.setChecked(false);
					// The row data is the resolved resource or null. setAnchor skips rows whose
					// data is null even when they are checked.
					item.setData(el.getResource());
					String displayName = el.getFileName();
					item.setText(1, displayName);
					item.setText(2, el.getDisplayLocation() != null ? el.getDisplayLocation() : "");
					item.setText(3, el.getWipElement().getStream());
				}
			}
		}
		// add selected resources
		// TODO: Check this in case of working in Package Explorer
		for(IResource resource : selectedResources)
		{
			boolean addResource = true;
			for(AnchorFile el : files)
			{
				// The match is by file name only, so a result with the same name in any folder
				// keeps this resource out of the table.
				if(el.getFileName().equals(resource.getName()))
				{
					addResource = false;
					break;
				}
			}
			if(addResource)
			{
				// Built from the project-relative path only to take its last segment as the
				// displayed name.
				File file = new File(resource.getProjectRelativePath().toString());
				//add selected items to the end of the table
				TableItem item = new TableItem(fileTable, SWT.NULL);
				item.setData(resource);
				// Selected resources that are not in the results start checked, so pressing Anchor
				// right away anchors them.
				item.setChecked(true);
				String displayName = file.getName();
				item.setText(1, displayName);
				String displiedParent = getInFolderLocation(resource);
				item.setText(2, displiedParent != null ? displiedParent : "");
			}
		}
	}
	
	/**
	 * Execute mivaRex command to get required list of files
	 * @param command - type of required list.
	 * @return required list of files
	 */
	private List<AnchorFile> loadFiles(WIPCommand command)
	{
		// Collects the absolute OS paths of the selected file resources, one per line, skipping
		// folders and projects. The list is written to a temporary file and given to the command
		// as its file list.
		String filePath = null;
		String fileList = "";
		for (IResource resource : selectedResources)
		{
			// files only...
			if (resource.getType() == IResource.FILE)
			{
				fileList+=resource.getLocation().toOSString()+"\n";
			}
		}
		
		filePath = FileUtilities.createTemporaryFile(fileList, CacheManager.PrintStreamPurpose.PSP_Text);
		
		final List<AnchorFile> files = new ArrayList<AnchorFile>();
		IProgressMonitor monitor = new NullProgressMonitor();
		String workingDir = project.getLocation().toOSString();
		
		// This is used to map result paths of nested project resources back to relative paths for the resources...
		// e.g.: C:/MivaRex/<mivarex-provider>/commons/.project is mapped to .project 
		final WorkspaceFullInfo wsFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(project);
		final IPath wsPath = new Path(wsFullInfo.getPath().getAbsolutePath());
		final IPath projectPath = project.getLocation();
		// Null when the project folder is the workspace folder, compared ignoring case. Otherwise
		// it holds the project path minus the segments it shares with the workspace path. Example:
		// workspace /ws and project /ws/a/b give a/b.
		final IPath nestedProjectPrefix = (ResourceUtilities.equalsIgnoreCase(wsPath, projectPath)) ? null : projectPath.removeFirstSegments(wsPath.matchingFirstSegments(projectPath));
		
		command.setWorkspaceDir(workingDir);
		command.setFileListPath(filePath);
	    NewCommonCommandExecutorContext executor = NewCommonCommandExecutorContext.getInstance(project);
	    
	    executor.exec(monitor, command,
                new WIPConsumerAdapter()
		{
			// Called for each result element. Results are resolved against the project: with
			// prefix a/b, the location a/b/src/X.java loses its two matching segments and is
			// looked up as src/X.java.
			public void consumeElement(WIPElement element)
			{
				File file = new File(element.getLocation());
				IResource resource = null;
				if (nestedProjectPrefix != null)
				{
					// The project path is ifferent from the workspace path...
					String elementLocation = null;
					IPath elementPath = new Path(element.getLocation());
					int matchSegments = nestedProjectPrefix.matchingFirstSegments(elementPath);
					elementLocation = elementPath.removeFirstSegments(matchSegments).toOSString();
					resource = project.findMember(elementLocation);
				}
				else
				{
					resource = project.findMember(element.getLocation());
				}
				AnchorFile anchorFile = new AnchorFile(element);
				anchorFile.setFileName(file.getName());
				if(resource!=null)
				{
					anchorFile.setResource(resource);
					anchorFile.setDisplayLocation(getInFolderLocation(resource));
				}
				// Elements that map to no resource are still added, with only the file name set.
				files.add(anchorFile);
			}
        });
		
		return files;
	}
	
	/**
	 * Only checked rows whose data is an IResource are anchored. The return code is CANCEL after
	 * anchoring as well, so it is not a sign of success.
	 */
	private void setAnchor() throws Exception
	{	
		List<IResource> prepearedResource = new ArrayList<IResource>();
		for(TableItem item : fileTable.getItems())
		{
			if(item.getChecked())
			{
				IResource resource = item.getData() instanceof IResource ? (IResource)item.getData() : null;
				if(resource!=null)
				{
					prepearedResource.add(resource);
					// Removes each anchored resource from the caller's selection list.
					selectedResources.remove(resource);
				}
			}
		}
		IProgressMonitor monitor = new NullProgressMonitor();
		AnchorAction.setAnchor(monitor, prepearedResource, project);		
		setReturnCode(CANCEL);
		close();
	}
	
	/**
	 * Get relative location from element
	 * @return String - element relative location
	 */
	private String getInFolderLocation(IResource resource)
	{	
		final WorkspaceFullInfo wsFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(resource.getProject());
		final IPath wsPath = new Path(wsFullInfo.getPath().getAbsolutePath());
		final IPath resourcePath = resource.getLocation();
		// Returns null when the resource location is not under the workspace path.
		// Example: workspace /home/u/ws and resource /home/u/ws/proj/src/A.java leave
		// proj/src/A.java; dropping the file name gives "/./proj/src/" with the platform
		// separator.
		int matchSegments = wsPath.matchingFirstSegments(resourcePath);
		// True only when every workspace segment is a prefix of the resource path. A file directly
		// in the workspace root, such as /home/u/ws/A.txt, yields just the separator, a dot and
		// the separator again.
		if (matchSegments == wsPath.segmentCount())
		{
			// The project path is different from the workspace path...
			IPath nestedProjectPrefix = resourcePath.removeFirstSegments(matchSegments);
			
			StringBuffer displayString = new StringBuffer();
			displayString.append(System.getProperty(AnchorDialog.FILE_SEPARATOR_PROPERTY));
			displayString.append(".").append(System.getProperty(AnchorDialog.FILE_SEPARATOR_PROPERTY));
			for(String segment : nestedProjectPrefix.removeLastSegments(1).segments())
			{
				displayString.append(segment).append(System.getProperty(AnchorDialog.FILE_SEPARATOR_PROPERTY));
			}

			return displayString.toString();
		}
		return null;
	}
	
	/**
	 * Returns the same list object that setAnchor removes anchored resources from.
	 */
	public List<IResource> getSelectedResources() {
		return selectedResources;
	}

	public void setSelectedResources(List<IResource> selectedResources) {
		this.selectedResources = selectedResources;
	}

	/**
	 * Must be called before the dialog opens; createDialogArea and loadFiles both use the project.
	 */
	public void setProject(IProject project) {
		this.project = project;
	}
}
