/*
 * Collects an optional prefix and suffix that wrap each selected element's name, shows a live
 * preview of the result, and on Next builds the rows of the multiple-projects page. The base
 * class's createControl calls createCheckoutAsLabelControls and then createProjectNameControls, so
 * the prefix and suffix fields exist before any listener or getNextPage call reads them.
 * getNextPage fetches the next page by its id and fills its table from
 * populateMultipleProjectsTable. That method writes the naming parts and the finish flag to the
 * shared SelectedInformationForCreating singleton.
 */
package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizard;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.IStubElement;
import com.mivarex.ide.eclipse.checkout.beans.ProjectsModel;
import com.mivarex.ide.eclipse.checkout.beans.SelectedInformationForCreating;
import com.mivarex.ide.eclipse.checkout.beans.StreamModel;
import com.mivarex.ide.eclipse.checkout.beans.WorkspaceModel;
import com.mivarex.ide.eclipse.dialogs.DialogUIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CheckoutAsMultipleSelectionPage extends CheckoutAsPage {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

 	private Label checkoutAsLabel;

	/*
	 * Default name part
	 */
	private Label previewLabel = null;    // preview
	private Text prefix = null;  // prefix entered by user
	private Text sufix = null;  // sufix entered by user
	
	public CheckoutAsMultipleSelectionPage(String title) {
		super(title);
		
		setDescription(Messages.CHECKOUT_AS_MULTIPLE_PAGE_DESCRIPTION);
	}

	@Override
	protected void createProjectNameControls(Composite composite) {
		
		Group projectsPrefixGroup = DialogUIHelper.createDefaultGroup(composite, Messages.PROJECT_NAMING);
		GridLayout gridLayout1 = new GridLayout();
		// Three columns put the prefix field, the default-name marker and the suffix field on one
		// row, and the preview below spans all three.
		gridLayout1.numColumns = 3;
		projectsPrefixGroup.setLayout(gridLayout1);

		prefix = DialogUIHelper.createTextControl(projectsPrefixGroup, null);
		// Each listener reads both fields, so editing either one refreshes the whole preview.
		prefix.addModifyListener(new PrefixModifyListener());

		DialogUIHelper.createLabelControl(projectsPrefixGroup, null, "<" + Messages.DEFAULT_NAME_LABEL + ">");

		sufix = DialogUIHelper.createTextControl(projectsPrefixGroup, null);
		sufix.addModifyListener(new PrefixModifyListener());

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;

		// Both placeholders start empty, matching the empty fields.
		String label = EclipsePlugin.getString( Messages.PREVIEW_DEFAULT_NAME, new String[] {"", ""});
		previewLabel = DialogUIHelper.createLabelControl(projectsPrefixGroup, gridData, label);

	}

	/**
	 * Next stays available even when the prefix and suffix are both empty.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}

	@Override
	public IWizardPage getNextPage() {

		// The cast relies on the page registered under this id being a
		// CheckoutMultipleProjectPage, or it throws ClassCastException.
		CheckoutMultipleProjectPage nextPage = (CheckoutMultipleProjectPage) getWizard().getPage("checkout_multiple_projects_page");
		// The message is reset first because populating may replace it with an error when names
		// collide.
		nextPage.setMessage(Messages.CHECKOUT_PROJECTS_PAGE_DESCRIPTION);

		List<ProjectsModel> list = populateMultipleProjectsTable(nextPage);
		nextPage.getProjectsTable().setInput(list);
		nextPage.setPageComplete(true);

		return nextPage;
	}

	/*
	 * Inner Class
	 */
	private class PrefixModifyListener implements ModifyListener {

		@Override
		public void modifyText(ModifyEvent e) {
			String label = EclipsePlugin.getString( Messages.PREVIEW_DEFAULT_NAME, new String[] {prefix.getText(), sufix.getText()});
			previewLabel.setText(label);
		}

	}

	@Override
	protected void createCheckoutAsLabelControls(Composite composite) {
		// label
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;

		checkoutAsLabel = DialogUIHelper.createLabelControl(composite, gridData, " ");
		
	}
	
	@Override
	protected Label getCheckoutAsLabelControls(){
		return checkoutAsLabel;
	}
	
	/**
	 * Create a list of project that will be create in eclipse
	 * @param nextPage next page for the wizard
	 * @return the list of projects.
	 */
	@SuppressWarnings("restriction")
	private List<ProjectsModel> populateMultipleProjectsTable(CheckoutMultipleProjectPage nextPage) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		SelectedInformationForCreating createHelper = SelectedInformationForCreating.getInstance();
	 	
	 	// Finish starts disabled and is enabled only if at least one row names a project not yet
	 	// in the workspace.
	 	createHelper.setCanFinish(false);
	 	
		String prefixLabel = prefix.getText();
		String sufixLabel = sufix.getText();
	 	
		createHelper.setProjectNamePrifix(prefixLabel);
		createHelper.setProjectNameSufix(sufixLabel);

		List<ProjectsModel> list = new ArrayList<ProjectsModel>();
		// The base location is read from the wizard's multi-selection page text field, not from
		// the selected element.
		String location = ((MivaRexCheckoutWizard)getWizard()).getCheckoutAsMultiPage().getProjectLocationText().getText();
		
		List<IStubElement> selectedElements = createHelper.getSelectedElements();
		boolean someProjectExist = false;
		for (IStubElement el : selectedElements) {
			
			String elementLocation = null;
			String mivarexElementLocation = "";
			
			// For example, prefix "a-", element "core" and suffix "-x" give the name "a-core-x".
			ProjectsModel p = new ProjectsModel((prefixLabel == null ? "" : prefixLabel) + el.getName() + (sufixLabel == null ? "" : sufixLabel), "", Messages.ECLIPSE_PROJECT_LABEL);
			IProjectDescription pd = null;
 
			// Stream and workspace elements use the base location directly. A directory element
			// gets a full path, and its relative location is kept to find its .project on the
			// server. Any other element keeps a null path.
			if (!(el instanceof StreamModel) && !(el instanceof WorkspaceModel)) {
				if (el.getMivarexObject() instanceof DirstructElement) {
					DirstructElement e = (DirstructElement)el.getMivarexObject();
					elementLocation = MivaRexCheckoutWizardHelper.calculateFullPath(location, e.getLocation());
					mivarexElementLocation = e.getLocation() + File.separator;
				}
			} else {
				elementLocation = location;
			}
			
			p.setPath(elementLocation);
			// The description comes from the server when a workspace is being created or no
			// .project exists on disk. Otherwise it is read from the existing file.
			if (createHelper.isNeedCreateWorkspace() || !new File(p.getPath() + File.separator + ".project").exists()) {   //$NON-NLS-1$
				String projectFile = mivarexElementLocation + ".project";
				
				Combo serversCombo = ((MivaRexCheckoutWizard)getWizard()).getCheckoutMainPage().getServersCombo();
				Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(serversCombo);
				
				String depotName;
				// The depot is the workspace's stream name, or else the name of the element's root
				// parent.
				if (el instanceof WorkspaceModel) {
					depotName = ((WorkspaceModel)el).getStreamName();
				} else {
					depotName = el.getRootParentElement().getName();
				}
				
				pd = MivaRexCheckoutWizardHelper.tryToGetProjectFileFromStream(session, projectFile, depotName);
			} else {
				pd = MivaRexCheckoutWizardHelper.loadProjectSettingsFromHDD(p.getPath());
			}
			

			// A found description replaces the generated name, so the prefix and suffix do not
			// apply to projects that already define their own name.
			if (pd != null) {
				p.setType(Messages.DEFINED_TYPE_LABEL);
				p.setName(pd.getName());
			}
			
			IProject project = root.getProject(p.getName());
			
			// Rows whose name is already used in the workspace are unchecked, so they are skipped
			// rather than overwritten.
			if (project.exists()) {
				someProjectExist = true;
				p.setSelected(false);
			} else {
				createHelper.setCanFinish(true);
			}
			
			list.add(p);
		}
		

		// Set once after the loop, however many rows collided.
		if (someProjectExist) {
			nextPage.setMessage(Messages.SKIP_PROJECTS_WITH_USED_NAME, IMessageProvider.ERROR);
		}
		return list;
	}

}
