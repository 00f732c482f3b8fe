/*
 * Defines a synchronize-wizard group, registered under the id defaultGroup, whose filter selects
 * files and folders that are clean members allowed to be promoted. The title and description are
 * static message constants. They are set when the class is initialized, before the constructor
 * hands them to the base class.
 */
package com.mivarex.ide.eclipse.team.synchronize.wizard.operations.commitall;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.team.synchronize.ISynchronizeElementFilter;
import com.mivarex.ide.eclipse.team.synchronize.wizard.operations.BaseSynchronizeModelElementOperation;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public class DefaultGroupSynchronizeModelElementOperation extends BaseSynchronizeModelElementOperation {

    public DefaultGroupSynchronizeModelElementOperation() {
        super("defaultGroup", TITLE, DESCRIPTION, null); //$NON-NLS-1$
    }

    @SuppressWarnings("unused")
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public static String TITLE = Messages.PROMOTE_MEMBER_ELEMENTS;
    public static String DESCRIPTION = Messages.SELECTED_ELEMS_WILL_BE_PROMOTED;

    /**
     * Anything that is not a file or folder is rejected, as is any element without status data, so
     * a project resource or a file whose data is null is never selected. An unmodified,
     * promote-allowed member passes. A modified member fails even when promotion is allowed.
     */
    private ISynchronizeElementFilter filter = new ISynchronizeElementFilter() {
        public boolean select(ISynchronizeModelElement modelElement, StatusData data) {
            int type = modelElement.getResource().getType();
            if (data == null || (type != IResource.FILE && type != IResource.FOLDER))
                return false;
            if (!data.isModified() && data.isMember() && data.isPromoteAllowed())
                return true;
            return false;
        }
    };

    public ISynchronizeElementFilter getFilter() {
        return filter;
    }

    @Override
    protected int performOperation(IResource[] resources, WorkspaceFullInfo wsi, String comment, IProgressMonitor monitor) {
        return 0;
    }

}
