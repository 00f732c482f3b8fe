/*
 * Hosts an SWT Browser in place of the inherited table. Callers can load a URL, test whether one
 * is loaded and set the part description. Its refresh and clear methods do nothing, and both
 * refresh methods report 0.
 */
package com.mivarex.ide.eclipse.views;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

public class MivaRexBrowserView extends MivaRexAbstractView {
	
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    private Browser browser;

    public MivaRexBrowserView() {
        super();
    }

    /**
     * Does not call the base method, so no table is built and viewer stays unset.
     */
    public void createPartControl(Composite parent) {
        browser = new Browser(parent, SWT.NONE);
    }


    public void dispose() {
        browser.dispose(); browser = null;
        super.dispose();
    }

	public void clear() {		
	}
	
	public void gotoURL(String url) {
		browser.setUrl(url);
	}
	
	public boolean isEmpty() {
		// Counts as empty when the browser reports no URL or an empty one.
		if (browser.getUrl() == null || browser.getUrl().equals(""))
			return true;
		else
			return false;
	}
	
	public void setContentDescription(String str) {
		super.setContentDescription(str);
	}
	
	 /**
	  * Focus goes straight to the browser because the inherited setFocus works through viewer,
	  * which this view does not set.
	  */
	 public void setFocus() {
	    	browser.setFocus();
	 }

	public void clear(IProject project) {
	}

	public int refresh(IProject project) {
		return 0;
	}

	public int refresh() {
		return 0;
	}
	
}
