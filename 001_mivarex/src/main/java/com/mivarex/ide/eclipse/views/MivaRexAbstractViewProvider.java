/*
 * Base table label provider. It inherits workbench images and labels, returns no column image by
 * default, and leaves each subclass to produce the text for every column.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class MivaRexAbstractViewProvider extends WorkbenchLabelProvider 
 	implements ITableLabelProvider {

    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
	public MivaRexAbstractViewProvider() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// The default is no icon in any column; FiltersViewProvider overrides this for its image
		// column.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public abstract String getColumnText(Object element, int columnIndex);
	}
