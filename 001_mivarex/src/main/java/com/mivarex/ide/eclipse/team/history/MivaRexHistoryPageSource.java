package com.mivarex.ide.eclipse.team.history;

import com.mivarex.ide.eclipse.MivaRexProvider;
import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.ui.history.HistoryPageSource;
import org.eclipse.ui.part.Page;

/**
 * Source of a history pages
 */
public class MivaRexHistoryPageSource extends HistoryPageSource {
    private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );

    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.IHistoryPageSource#canShowHistoryFor(java.lang.Object)
     */
    @Override
    public boolean canShowHistoryFor(Object object) {
        // History is offered only for workspace resources whose project is mapped to
        // MivaRexProvider. Other objects, and projects with no provider, return false.
        if (object instanceof IResource) {
            IResource resource = (IResource) object;
            RepositoryProvider rProvider = RepositoryProvider.getProvider(resource.getProject());
            if (rProvider instanceof MivaRexProvider) {
                return true;
            }
        }
        return false;
    }    

    /* (non-Javadoc)
    * @see org.eclipse.team.ui.history.HistoryPageSource#createPage(java.lang.Object)
    */
    @Override
   public Page createPage(Object object) {
       // Each request gets a new page; the object is passed through unchanged.
       return new MivaRexHistoryPage(object);
    }
    
}
