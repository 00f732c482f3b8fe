/*
 * Read-only text console. createPartControl sets the shared viewer to a TextViewer over one
 * Document and adds the base context menu. println appends a line and scrolls to it, and clear
 * empties the text. The project-level clear and both refresh methods do nothing.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MivaRexConsoleView extends MivaRexAbstractView {

    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    private Document document;

    public MivaRexConsoleView() {
        super();
    }

    public void createPartControl(Composite parent) {
	  viewer = new TextViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL |SWT.MULTI);
	  document = new Document();
	  ((TextViewer)viewer).setDocument(document);
	  ((TextViewer)viewer).setEditable(false);

	  // Must come after viewer is assigned, because the menu is attached to the viewer's control.
	  createContextMenu();
    }
  
    public void println(String text) {
    	// Every call copies the whole text, extends it and writes it back, so each line costs time
    	// in proportion to the text already shown.
    	StringBuffer oldText = new StringBuffer(document.get());
    	oldText.append(text);
    	oldText.append("\n");
    	// After the text is replaced, the top index is set to the line count so the newest output
    	// scrolls into view.
    	document.set(oldText.toString());
    	((TextViewer)viewer).setTopIndex(document.getNumberOfLines());
    }
    
    public void clear() {
    	document.set("");
    }
    
    public Document getDocument() {
      return document;
    }

    public TextViewer getViewer() {
      return (TextViewer) viewer;
    }

    public int refresh() {
    	return 0;
    }

	public void clear(IProject project) {
	}

	public int refresh(IProject project) {
		return 0;
		
	}
}
