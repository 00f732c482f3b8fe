/*
 * Builds a read-only compare editor input for two entries of one depot element's version history.
 * prepareInput takes the first and second list entries and wraps each non-null one in an
 * ElementEditionNode with the depot name and element path. It labels each side with that entry's
 * virtual version and returns a DiffNode that pairs the two sides. The history list must hold at
 * least two entries, because both prepareInput and getTitle read index 1.
 */
package com.mivarex.ide.eclipse.diff;

import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CompareRemoteElementsInput extends CompareEditorInput {

	private List<TransactionVersion> history;
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	private final static String FRAME_NAME = Messages.COMPARE_LABEL;
	CompareConfiguration config ;
	DiffNode diffRoot;
	Shell shell;
	String depotName;
	String elementPath;
	Composite topComposite;
	
	/**
	 * The list is kept by reference. An index below two throws IndexOutOfBoundsException later, in
	 * prepareInput or getTitle.
	 */
	public CompareRemoteElementsInput(List<TransactionVersion> history, String depotName, String elementPath) {
		super(new CompareConfiguration());
		this.history = history;
		this.depotName = depotName;
		this.elementPath = elementPath;
	}
	
	@Override
	public Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// This grid data lets the compare contents fill and grab space when the parent lays out
		// its children with a GridLayout.
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL));
		return c;
	}
	
	/**
	 * Both panes are made read-only. Each label is VERSION_LABEL formatted with one version
	 * string, and a side with no entry passes null.
	 */
	private void initLabels(String leftFileVersion, String rightFileVersion) {	
		
		CompareConfiguration cc = this.getCompareConfiguration();
		cc.setLeftEditable(false);
		cc.setRightEditable(false);
		
		String leftLabel = EclipsePlugin.getString(Messages.VERSION_LABEL, new String[]{leftFileVersion});
		cc.setLeftLabel(leftLabel);
		String rightLabel = EclipsePlugin.getString(Messages.VERSION_LABEL, new String[]{rightFileVersion});
		cc.setRightLabel(rightLabel);
	}	
	
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		DiffNode diffRoot = new DiffNode(0);
		ElementEditionNode left = null;
		ElementEditionNode right = null;
		String leftVersion = null;
		String rightVersion = null;		
		// List position alone decides the sides: entry 0 goes left and entry 1 goes right, with no
		// reordering by time.
		TransactionVersion verData1 = history.get(0);
		TransactionVersion verData2 = history.get(1);
		// A null entry leaves that side's node null and its version label argument null, so the
		// compare has only one side.
		if(verData1 != null) {
			left = new ElementEditionNode(verData1, depotName, elementPath);	
			leftVersion = verData1.getVirtualVersion().getValue();
		} 
		if(verData2 != null) {
			right = new ElementEditionNode(verData2, depotName, elementPath);
			rightVersion = verData2.getVirtualVersion().getValue();
		}
		initLabels(leftVersion, rightVersion);
			
		diffRoot.add(new VersionCompareDiffNode(left, right));
		return new DiffNode(left, right);
	}

	
	public String getTitle() {
		// Title uses the text after the last '/' or File.separator in the second entry's path, e.g.
		// "a/b/c.txt" gives "c.txt". With no separator, lastIndexOf is -1, so +1 yields 0
		// and the whole path is kept.
		String verPath = history.get(1).getPath();
		String verName = verPath.substring(Math.max(verPath.lastIndexOf('/'), verPath.lastIndexOf(File.separator)) + 1);
		return FRAME_NAME  + verName;
	}
	
	/**
	 * Named after its right side, and adapts to TransactionVersion by returning the right node's
	 * log entry. The right side must be a non-null ElementEditionNode, or getName and getAdapter
	 * fail.
	 */
	class VersionCompareDiffNode extends DiffNode implements IAdaptable {
		public VersionCompareDiffNode(ITypedElement left, ITypedElement right) {
			super(left, right);
		}
		public String getName() {
			return  this.getRight().getName(); // use right side label
		}
	    public Object getAdapter(Class adapter) {
	         if (adapter == TransactionVersion.class) {
	              return ((ElementEditionNode)getRight()).getLogEntry();
	         }
	         return null;
	    }
	    /**
	     * Public entry point that notifies this node's listeners through fireChange.
	     */
	    public void fireContentChanges() {
	    	this.fireChange();
	    }
	}
}
