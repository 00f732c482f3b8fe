package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.preferences.LabelDecorationsPreferencePage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

@SuppressWarnings("deprecation")
public class MivaRexPreferenceInitializer extends AbstractPreferenceInitializer
{	
	/** The log manager for logging messages in this class.*/
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	public void initializeDefaultPreferences() 
	{
		IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
		
		// Text labels are disabled by default, as on the label decorations page; a fixed value is
		// used so that restoring defaults resets the user's setting.
		boolean enabled = false;
	
		store.setDefault("mivarex.text.labels.enabled", enabled);
		// The text markers below are prepended to resource labels by default.
		store.setDefault("mivarex.text.label.position", LabelDecorationsPreferencePage.TEXT_LABEL_POSITION_PREPEND);
		store.setDefault("mivarex.text.label.backed", "^");
		store.setDefault("mivarex.text.label.missing", "->");
		store.setDefault("mivarex.text.label.member", ">");
		store.setDefault("mivarex.text.label.modified", "*");
		store.setDefault("mivarex.text.label.overlapped", "<>");
		store.setDefault("mivarex.text.label.stale", "<");
		store.setDefault("mivarex.text.label.diff", "MivaRex");
		store.setDefault("mivarex.text.label.merge", "MivaRex");
		store.setDefault("mivarex.text.label.refresh", true);
	}
}
