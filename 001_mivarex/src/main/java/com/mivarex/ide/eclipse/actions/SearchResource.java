/*
 * Common type of the placeholder file and folder resources, exposing their attached StatusData and
 * stored location.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.data.StatusData;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface SearchResource extends IResource
{
	void setStatusData(StatusData statusData);

	StatusData getStatusData();

	IPath getLocation();
}
