/*
 * A Team project-configuration main page whose getPreviousPage always returns null, so a wizard
 * dialog shows Back disabled on it and the user cannot return to earlier pages.
 */
package com.mivarex.ide.eclipse.checkout.pages;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.team.internal.ui.wizards.ConfigureProjectWizardMainPage;
import org.eclipse.ui.model.AdaptableList;

public class StubPage extends ConfigureProjectWizardMainPage {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	public StubPage(String pageName, String title, ImageDescriptor titleImage,
			AdaptableList wizards, AdaptableList disabledWizards) {
		super(pageName, title, titleImage, wizards, disabledWizards);
		
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
