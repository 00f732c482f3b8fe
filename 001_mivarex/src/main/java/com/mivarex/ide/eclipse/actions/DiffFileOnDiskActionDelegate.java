/*
 * Plugs a DiffFileOnDiskAction, labelled with its menu text, into the shared diff delegate; no
 * behaviour is added here.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class DiffFileOnDiskActionDelegate extends AbstractDiffActionDelegate {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DiffFileOnDiskActionDelegate() {

		super(new DiffFileOnDiskAction(Messages.DIFF_AGAINST_FILE_ON_DISK));

	}
}
