/*
 * Adapts any object to one shared MivaRexHistoryPageSource when an IHistoryPageSource is
 * requested, and to null for every other type. getAdapterList advertises only that one type.
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.team.ui.history.IHistoryPageSource;

/**
 * <code>HistoryPageSource</code> helper class for 
 * @see MivaRexHistoryPageSource. 
 */
@SuppressWarnings("all")
public class MivaRexAdapterFactory implements IAdapterFactory {
	private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );
	/**
	 * Created once when the class loads and returned for every adaptable object, so all history
	 * pages share this source.
	 */
	private static Object historyParticipant = new MivaRexHistoryPageSource();
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (IHistoryPageSource.class == adapterType)
            return historyParticipant;
        return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		return new Class[] { IHistoryPageSource.class };
	}
}
