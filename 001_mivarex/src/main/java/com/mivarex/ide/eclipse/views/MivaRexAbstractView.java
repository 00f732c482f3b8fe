/*
 * Base for the plugin's views. The default createPartControl fills the part with a single
 * full-size, multi-select table wrapped in a TableViewer and adds keyboard shortcuts. Subclasses
 * supply refresh and clear, each for all projects or for one. Subclasses share the viewer field
 * and may replace it with another viewer type. createContextMenu must run after viewer is set,
 * because it attaches the menu to the viewer's control. The needsRefresh flag lets a refresh wait
 * until the view next gains focus.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;

public abstract class MivaRexAbstractView extends ViewPart {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	public Viewer viewer;
	/**
	 * Not cleared here, so setFocus keeps calling refresh on every focus while it stays true.
	 */
	public boolean needsRefresh = false;
	
	public void createPartControl(Composite parent) {
        GridLayout gridLayout = new GridLayout(1, true);
        parent.setLayout(gridLayout);
		
	    // Grabbing space and filling in both directions makes the table take up the whole
	    // single-column grid.
	    GridData data = new GridData();
	    data.grabExcessHorizontalSpace = true;
	    data.horizontalAlignment = GridData.FILL;
	    data.verticalAlignment = GridData.FILL;
	    data.grabExcessVerticalSpace = true;

	    Table table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
	    table.setLayoutData(data);

	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);

	    TableLayout tableLayout = new TableLayout();

	    table.setLayout(tableLayout);

		viewer = new TableViewer(table);

		// add CTRL+A select All Table keyboard support
		if (viewer instanceof TableViewer) {
			((TableViewer)viewer).getTable().addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {
					// Ctrl+A selects every row; the key code is compared with the lowercase
					// character.
					if ((e.stateMask&SWT.CTRL)!=0 && (e.keyCode=='a'))  
						((TableViewer)viewer).getTable().selectAll();
				}
				public void keyReleased(KeyEvent e) {
					// F5 triggers refresh when the key is released, not when it is pressed.
					if (e.keyCode == SWT.F5)
						refresh();
				}});
		}
	}
	
	
	public void setFocus() {
		viewer.getControl().setFocus();
		// Focus goes to the control first, then any pending refresh runs.
		if(needsRefresh) {
			refresh();		
		}
	}
	
	public abstract int refresh();
	public abstract int refresh(IProject project);
	

	protected void fillContextMenu(IMenuManager manager) {
		// The standard additions marker is where menu contributions registered with the site are
		// placed.
		manager.add(new Separator("additions"));  //$NON-NLS-1$
	}
	
	 protected void createContextMenu() {
			MenuManager manager = new MenuManager();
			// The menu is emptied before each display, so menuAboutToShow rebuilds it from
			// fillContextMenu every time.
			manager.setRemoveAllWhenShown(true);
			manager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager m) {	
					fillContextMenu(m);
				}
			});
			Menu contextMenu = manager.createContextMenu(viewer.getControl());
			viewer.getControl().setMenu(contextMenu);
			// Registering with the site opens the menu to contributions from extensions.
			getSite().registerContextMenu(manager, viewer);
		}
	
	public abstract void clear();
	public abstract void clear(IProject project);
}
