/*
 * Performs a "patch from" operation by reusing the merge logic of MergeOperations on a single
 * resource. The constructor switches merge mode off before any call can run. patchFrom wraps the
 * resource in a one-element array and forwards the transaction version and the two output
 * collections to merge, returning its result code.
 */
package com.mivarex.ide.eclipse.operations;

import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;

/**
 * Use merge code to do a patch from operation.
 */
public class PatchFromOperations extends MergeOperations {

	private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

	public static final int OPERATION_NOT_SUPPORTED_YET = -1000;

	
	public PatchFromOperations(boolean displayMergeDialog) {
		super(displayMergeDialog);
		setMergeOperation(false);
	}
	
	public int patchFrom(IResource resource, TransactionVersion transactionVersion, Collection<IResource> purgedRef, Collection<IResource> patchedResourcesRef) {
		return merge(new IResource[]{resource}, transactionVersion, purgedRef, patchedResourcesRef);
	}
}
