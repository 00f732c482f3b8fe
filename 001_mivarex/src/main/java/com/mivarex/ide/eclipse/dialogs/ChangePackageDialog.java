/*
 * Shows a resizable confirmation dialog with a question icon beside a message that scrolls
 * vertically. The caller sets the message with setContentMessage before the dialog opens. The
 * Proceed and Cancel buttons are turned into the standard OK and CANCEL ids, so open() returns
 * Window.OK or Window.CANCEL.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class ChangePackageDialog extends Dialog {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private static final int PROCEED_BUTTON_ID = 1001;
	private static final int CANCEL_BUTTON_ID = 1002;
	private String contentMessage = null;
	
	public ChangePackageDialog(Shell parent)
	{
		super( parent);

		//Allow the dialog to resize
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}

	/**
	 * @see Dialog#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.PROMOTE);
	}

	/**
	 * @see Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, PROCEED_BUTTON_ID, Messages.PROCEED, false );
		createButton(parent, CANCEL_BUTTON_ID, Messages.CANCEL_BUTTON_TITLE, false );
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		// The inherited layout is replaced by two columns: the icon on the left and the scrolled
		// message on the right.
		Composite composite = (Composite)super.createDialogArea(parent);
		// Set number of layout columns
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
	    composite.setLayout(layout);
	    
	    
	    
	    //Add the label that has the icon
	    Label labelIcon = new Label(composite, SWT.NONE);
	    Bundle bundle = EclipsePlugin.getDefault().getBundle();
	    try 
	    { 
	    	// The icon is read from the plugin bundle. If this fails with an IOException, the icon
	    	// label stays empty but the message is still built.
	    	InputStream stream = FileLocator.openStream(bundle, new Path("icons/question.ico"), false);
	    	ImageData imageData;
	    	try {
	    		imageData = new ImageData (stream);
	    	} finally {
	    		// Closed in finally so the stream is released even when the image data cannot be
	    		// parsed.
	    		stream.close();
	    	}
	    	// The created image is disposed together with its label, because SWT images are not
	    	// freed by garbage collection.
	    	final Image image = CompositeImageDescriptor.createFromImageData(imageData).createImage();
	    	labelIcon.addDisposeListener(new DisposeListener() {
	    		public void widgetDisposed(DisposeEvent event) {
	    			image.dispose();
	    		}
	    	});
	    	
	    	labelIcon.setImage(image);
		    GridData gridData = new GridData();
		    gridData.verticalAlignment = SWT.TOP;
		    labelIcon.setLayoutData(gridData);
	    	
	    } 
	    catch (IOException e) 
	    {
	    	e.printStackTrace();
	    }
	    
		//Add a scrolled composite
		ScrolledComposite sc = new ScrolledComposite(composite, SWT.V_SCROLL);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		sc.setLayoutData(gridData);
		
		Label label = new Label(sc, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// SWT labels reject null text, so setContentMessage must be called before the dialog
		// opens.
		label.setText(contentMessage);
		sc.setContent(label);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is the label's preferred size, so the vertical scroll bar appears once
		// the dialog is smaller than the message.
		sc.setMinSize(label.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
 
		return composite;
	}


	@Override
	protected void buttonPressed(int buttonId) {// process proper button	
		
		// Mapping to the standard ids makes the base buttonPressed call okPressed or
		// cancelPressed, which set the return code and close the dialog. Any other id passes
		// through unchanged.
		if(buttonId==PROCEED_BUTTON_ID)
		{
			buttonId = Window.OK;
		}
		else if(buttonId==CANCEL_BUTTON_ID)
		{
			buttonId = Window.CANCEL;
		}
		
		setReturnCode(buttonId);
		super.buttonPressed( buttonId );
	}

	public String getContentMessage() {
		return contentMessage;
	}

	public void setContentMessage(String contentMessage) {
		this.contentMessage = contentMessage;
	}
}
