package com.mivarex.ide.eclipse;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;

/**
 * Label decorator for the MivaRex synchronize page that refreshes
 * the page viewer when properties change.
 */
public class MivaRexSyncLabelDecorator extends MivaRexElementDecorator implements IPropertyChangeListener {
	/** Logger to use for the current class object. */
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
    /** String ID for MivaRex decorator ID. */
	protected static final String MIVAREX_SYNC_DECORATOR_ID = "com.mivarex.ide.eclipse.MivaRexSyncLabelDecorator"; //$NON-NLS-1$
	
    //Create one global instance of the label provider.
    static MivaRexSyncLabelDecorator decor = null;
    
    private ISynchronizePageConfiguration configuration = null; 
    
    private MivaRexSyncLabelDecorator(){
    }
    
    private MivaRexSyncLabelDecorator(ISynchronizePageConfiguration configuration){
    	super();
    	this.configuration = configuration;
    }
    
    /**
     * Retrieves the single instance of this class creating it
     * if necessary.
     * @return New or created instance for the label provider.
     */
    public static MivaRexSyncLabelDecorator getInstance(ISynchronizePageConfiguration configuration){
    	// Created lazily with no synchronization. The configuration from the first call is kept,
    	// and arguments from later calls are ignored.
    	if (decor == null){
    		decor= new MivaRexSyncLabelDecorator(configuration);
    	}
    	return decor;
    }
    
    /**
     * Returns null until getInstance has been called once.
     */
    public static MivaRexSyncLabelDecorator getCreatedInstance(){
    	return decor;
    }
    
    public void propertyChange(PropertyChangeEvent event) {
    	// Any property change refreshes the whole viewer, whatever the property.
    	refreshAllIcons();
    }
    
    /**
     * Get the associated synchronization page configuration.
     * @return Synchronization page configuration.
     */
    public ISynchronizePageConfiguration getConfiguration() {
    	return configuration;
    }
    
    /**
     * Refreshes all the icons managed by this decorator
     */
    public void refreshAllIcons(){
    	log.debug("Started.....refreshAllIcons..");
    	// Refresh the synchronize page viewer in the UI thread if it is still alive.
    	final Viewer viewer = configuration.getPage().getViewer();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (viewer instanceof StructuredViewer) {
					if (!viewer.getControl().isDisposed()) {
					((StructuredViewer)viewer).refresh(true);
					}
				}
			}
		});
    }

}
