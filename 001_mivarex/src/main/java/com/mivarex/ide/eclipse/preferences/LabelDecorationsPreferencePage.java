/*
 * Builds a workbench preference page where the user turns text label decorations on or off,
 * chooses whether labels are prepended or appended, and edits one marker string for each of seven
 * element statuses. The constructor binds the page to the plugin's preference store and registers
 * defaults before any editor exists. The framework then calls createFieldEditors to build the
 * editors. performOk writes every editor's value into the store and asks the element decorator to
 * refresh. performDefaults shows the registered defaults in the editors without saving them. The
 * keys and default markers are public static, so they can be read without a page instance.
 */
package com.mivarex.ide.eclipse.preferences;

import com.mivarex.ide.eclipse.MivaRexElementDecorator;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences page class used to set the text label decoration preferences.
 */
public class LabelDecorationsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private Logger 				log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	protected BooleanFieldEditor 		textLabelEnabledEditor;
	protected RadioGroupFieldEditor 	textLabelPositionEditor;
	protected StringFieldEditor			backedLabelEditor;
	protected StringFieldEditor			missingLabelEditor;
	protected StringFieldEditor			memberLabelEditor;
	protected StringFieldEditor			modifiedLabelEditor;
	protected StringFieldEditor			overlappedLabelEditor;
	protected StringFieldEditor			staleLabelEditor;
	protected StringFieldEditor			keptLabelEditor;
	
	/**
	 * Preference key for the on/off switch; its default, false, is registered in
	 * initializeDefaults.
	 */
	public final static String 	TEXT_LABELS_ENABLED = "mivarex.text.labels.enabled";
	protected static final String	TEXT_LABELS_ENABLED_LABEL = Messages.ENABLE_TEXT_LABEL;
	
	public final static String 	TEXT_LABEL_POSITION = "mivarex.text.label.position";
	protected static final String	TEXT_LABEL_POSITION_LABEL = Messages.SELECT_TEXT_LABEL_POSITION;
	
	
	public static final String TEXT_LABEL_POSITION_PREPEND = Messages.PREPEND;
	public static final String TEXT_LABEL_POSITION_APPEND = Messages.APPEND;

	/**
	 * Each row is {label, value} for the radio group, and both use the same localized string, so
	 * the stored TEXT_LABEL_POSITION value is the displayed message text itself, Messages.PREPEND
	 * or Messages.APPEND.
	 */
	public static final String [][] TEXT_LABEL_POSITION_LABELS_VALUES = {
		{ TEXT_LABEL_POSITION_PREPEND, TEXT_LABEL_POSITION_PREPEND },
		{ TEXT_LABEL_POSITION_APPEND, TEXT_LABEL_POSITION_APPEND },
	};
	
	/**
	 * Each status has a key, a caption and a default marker; for example, the backed key defaults
	 * to "^" until the user stores another string.
	 */
	public static final String BACKED_LABEL = "mivarex.text.label.backed";
	protected static final String	BACKED_LABEL_LABEL = Messages.BACKED_STATUS_LABEL;
	public static final String BACKED_LABEL_DEFAULT = "^";
	
	public static final String MISSING_LABEL = "mivarex.text.label.missing";
	protected static final String	MISSING_LABEL_LABEL = Messages.MISSING_STATUS_LABEL;
	public static final String MISSING_LABEL_DEFAULT = "->";
	
	public static final String MEMBER_LABEL = "mivarex.text.label.member";
	protected static final String	MEMBER_LABEL_LABEL = Messages.MEMBER_STATUS_LABEL;
	public static final String MEMBER_LABEL_DEFAULT = ">";
	
	public static final String MODIFIED_LABEL = "mivarex.text.label.modified";
	protected static final String	MODIFIED_LABEL_LABEL = Messages.MODIFIED_STATUS_LABEL;
	public static final String MODIFIED_LABEL_DEFAULT = "*";
	
	public static final String OVERLAPPED_LABEL = "mivarex.text.label.overlapped";
	protected static final String	OVERLAPPED_LABEL_LABEL = Messages.OVERLAPPED_STATUS_LABEL;
	public static final String OVERLAPPED_LABEL_DEFAULT = "<>";
	
	public static final String STALE_LABEL = "mivarex.text.label.stale";
	protected static final String	STALE_LABEL_LABEL = Messages.STALE_STATUS_LABEL;
	public static final String STALE_LABEL_DEFAULT = "<";
	
	public static final String KEPT_LABEL = "mivarex.text.label.kept";
	protected static final String	KEPT_LABEL_LABEL = Messages.KEPT_STATUS_LABEL;
	public static final String KEPT_LABEL_DEFAULT = "~";
	
	// Page description string.
	public static final String PAGE_DESCRIPTION = Messages.SPECIFY_TEXT_LABEL_MSG;
	
	// Maximum label width.
	protected static final int MAXIMUM_LABEL_WIDTH = 15;	

	/**
	 * Constructor which sets the preference store, and sets the page description
	 * to be used by all constructors.
	 */
	public LabelDecorationsPreferencePage() {
		// GRID makes the page lay its field editors out in a grid.
		super(GRID);
		setDescription( PAGE_DESCRIPTION );
		// The store must be set before initializeDefaults runs, because that method reads
		// getPreferenceStore() and would otherwise register no defaults.
		setPreferenceStore( EclipsePlugin.getDefault().getPreferenceStore() );
		initializeDefaults();
	}

	/**
	 * Method used by the super class to create field editor instances
	 */
	public void createFieldEditors() {
		// The order of addField calls here is the on-screen order: switch, position, then backed,
		// member, modified, missing, overlapped, stale and kept.
		textLabelEnabledEditor = new BooleanFieldEditor(TEXT_LABELS_ENABLED, TEXT_LABELS_ENABLED_LABEL, getFieldEditorParent());
		addField(textLabelEnabledEditor);
		
		// One column stacks the two radio buttons vertically, and the final true places them
		// inside a titled group box.
		textLabelPositionEditor = new RadioGroupFieldEditor (TEXT_LABEL_POSITION, TEXT_LABEL_POSITION_LABEL,
				1, TEXT_LABEL_POSITION_LABELS_VALUES, getFieldEditorParent(), true);
		addField(textLabelPositionEditor);

		// MAXIMUM_LABEL_WIDTH, 15, is passed as the text field's width in characters.
		backedLabelEditor = new StringFieldEditor(
				BACKED_LABEL, BACKED_LABEL_LABEL, MAXIMUM_LABEL_WIDTH, getFieldEditorParent());
		addField(backedLabelEditor);

		memberLabelEditor = new StringFieldEditor(
				MEMBER_LABEL, MEMBER_LABEL_LABEL, MAXIMUM_LABEL_WIDTH, getFieldEditorParent());
		addField(memberLabelEditor);

		modifiedLabelEditor = new StringFieldEditor(
				MODIFIED_LABEL, MODIFIED_LABEL_LABEL, MAXIMUM_LABEL_WIDTH, getFieldEditorParent());
		addField(modifiedLabelEditor);

		missingLabelEditor = new StringFieldEditor(
				MISSING_LABEL, MISSING_LABEL_LABEL, MAXIMUM_LABEL_WIDTH, getFieldEditorParent());
		addField(missingLabelEditor);

		overlappedLabelEditor = new StringFieldEditor(
				OVERLAPPED_LABEL, OVERLAPPED_LABEL_LABEL, MAXIMUM_LABEL_WIDTH, getFieldEditorParent());
		addField(overlappedLabelEditor);

		staleLabelEditor = new StringFieldEditor(
				STALE_LABEL, STALE_LABEL_LABEL, MAXIMUM_LABEL_WIDTH, getFieldEditorParent());
		addField(staleLabelEditor);

		keptLabelEditor = new StringFieldEditor(
				KEPT_LABEL, KEPT_LABEL_LABEL, MAXIMUM_LABEL_WIDTH, getFieldEditorParent());
		addField(keptLabelEditor);
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
	/* (non-Javadoc)
	 * Method declared on PreferencePage.
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk()
	{		
		// Store preferences.
		textLabelEnabledEditor.store();
		textLabelPositionEditor.store();
		backedLabelEditor.store();
		missingLabelEditor.store();
		memberLabelEditor.store();
		modifiedLabelEditor.store();
		overlappedLabelEditor.store();
		staleLabelEditor.store();
		keptLabelEditor.store();
		
		// Now update preferences.
		updatePlugInPreferences();
		// Because performOk is overridden without calling the superclass, the explicit store calls
		// above are what persist the values, and they run before the decorator refresh so it sees
		// the new markers; returning true accepts the OK.
		return true;		
	}
	
	/**
	 * Method invoked when the restore defaults button is pressed.
	 */
	protected void performDefaults() {
		// Set editor defaults.
		setEditorDefaults();		
		// The editors now show defaults, but the store keeps its stored values until performOk
		// calls store().
		super.performDefaults();
	}

	
	/**
	 * Method to initialize the default values.
	 */
	private void initializeDefaults() {
		// setDefault changes only the default layer, so values the user already stored stay in
		// effect; running this again on every page construction sets the same defaults each time.
		IPreferenceStore store = getPreferenceStore();		
		// Set default value as false.
		store.setDefault( TEXT_LABELS_ENABLED , false );
		store.setDefault( TEXT_LABEL_POSITION, TEXT_LABEL_POSITION_PREPEND );
		store.setDefault( BACKED_LABEL, BACKED_LABEL_DEFAULT );
		store.setDefault( MEMBER_LABEL, MEMBER_LABEL_DEFAULT );
		store.setDefault( MODIFIED_LABEL, MODIFIED_LABEL_DEFAULT );
		store.setDefault( OVERLAPPED_LABEL, OVERLAPPED_LABEL_DEFAULT );
		store.setDefault( STALE_LABEL, STALE_LABEL_DEFAULT );
		store.setDefault( MISSING_LABEL, MISSING_LABEL_DEFAULT );
		store.setDefault( KEPT_LABEL, KEPT_LABEL_DEFAULT );
	}

	/**
	 * Method used to set values to the field editors without changing the preference
	 * store.
	 */
	private void setEditorDefaults() {
		// loadDefault reads the defaults registered in initializeDefaults from the same store.
		textLabelEnabledEditor.loadDefault();	
		textLabelPositionEditor.loadDefault();
		backedLabelEditor.loadDefault();
		memberLabelEditor.loadDefault();
		modifiedLabelEditor.loadDefault();
		overlappedLabelEditor.loadDefault();
		staleLabelEditor.loadDefault();
		missingLabelEditor.loadDefault();
		keptLabelEditor.loadDefault();
	}

	/**
	 * Method used to update preferences programmatically after a preference
	 * change has been made. 
	 * 
	 */
	public static void updatePlugInPreferences() {		
		// Without a decorator instance this returns null and nothing is refreshed; when one
		// exists, every decorated element is redrawn with the current preferences.
		MivaRexElementDecorator aDecorator = MivaRexElementDecorator.getMivaRexElementDecorator();
		if ( aDecorator != null ) {
			aDecorator.refreshAll();
		}
	}
	
}
