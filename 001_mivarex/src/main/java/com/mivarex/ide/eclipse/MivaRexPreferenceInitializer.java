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
		
		// The current stored value becomes its own default, so whatever the store returns at this
		// point is kept as the default rather than a fixed value.
		boolean enabled = store.getBoolean("mivarex.text.labels.enabled");
	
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
