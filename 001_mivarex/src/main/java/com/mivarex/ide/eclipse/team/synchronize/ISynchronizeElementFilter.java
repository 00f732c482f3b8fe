package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.data.StatusData;

import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public interface ISynchronizeElementFilter {

	/**
	 * Returns true when the element, given its MivaRex status, belongs in the selection.
	 */
	boolean select(ISynchronizeModelElement element, StatusData mivaRexStatus);

	
}
