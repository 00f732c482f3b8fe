/*
 * Supplies a DiffMostRecentAction, labelled with its menu text, to the shared diff delegate; no
 * behaviour is added here.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;

import org.apache.log4j.Logger;

public class DiffMostRecentActionDelegate extends AbstractDiffActionDelegate {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public DiffMostRecentActionDelegate() {

		super(new DiffMostRecentAction(Messages.DIFF_AGAINST_MOST_RECENT));

	}
}
