/*
 * Registers the backed-version diff with the shared diff delegate by handing it a DiffBackedAction
 * labelled with its menu text.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class DiffBackedActionDelegate extends AbstractDiffActionDelegate {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DiffBackedActionDelegate() {

		super(new DiffBackedAction(Messages.DIFF_AGAINST_BACKED_VERSION));

	}
}
