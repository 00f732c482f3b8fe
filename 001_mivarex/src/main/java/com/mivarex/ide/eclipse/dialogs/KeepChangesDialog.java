/*
 * Adapts FileSelectionDialog to choosing which modified resources to keep and which external
 * resources to add. The constructor stores the two lists in inherited fields, and the getters
 * return the inherited chosen lists under names that suit this use.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.data.StatusData;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class KeepChangesDialog extends FileSelectionDialog
{
    @SuppressWarnings("unused")
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public KeepChangesDialog(Shell shell,
                             String title,
                             List<StatusData> modifiedList,
                             List<StatusData> externalList)
    {
        super(shell,
              title);

        pendingResources = modifiedList;
        externalResources = externalList;
    }

    public List<StatusData> getChosenResourcesToAdd()
    {
        return chosenExternalResources;
    }

    public List<StatusData> getChosenResourcesToKeep()
    {
        return chosenModifiedResources;
    }
}
