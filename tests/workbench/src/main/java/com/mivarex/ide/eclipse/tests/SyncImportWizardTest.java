package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.CheckoutWizardTest.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static com.mivarex.ide.eclipse.tests.WizardDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.Test;

import com.mivarex.ide.eclipse.Messages;

/** Team > Synchronize > MivaRex with no shared project: its import (the older CheckoutActionWizard) checks a project out. */
public class SyncImportWizardTest {
    @Test
    public void synchronizeWizardImportsProjectOfExistingWorkspace() throws Exception {
        login("alice", "secret");
        pluginLogin();
        File ws = standinWorkspace("old_alice", "dev");
        promotedProject(ws, "oldp", "oldp");
        // Team > Synchronize...: the Synchronize wizard, MivaRex chosen on its first page
        WizardDialog d = open(org.eclipse.team.internal.ui.wizards.GlobalSynchronizeWizard::new);
        try {
            waitForJobs();
            uiRun(() -> {
                org.eclipse.swt.widgets.Table t = controls(d.getShell(), org.eclipse.swt.widgets.Table.class, x -> true).get(0);
                for (org.eclipse.swt.widgets.TableItem i : t.getItems()) {
                    if (i.getText().contains("MivaRex")) {
                        t.setSelection(i);
                        org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
                        e.item = i;
                        t.notifyListeners(org.eclipse.swt.SWT.Selection, e);
                    }
                }
            });
            shot("sync-choose");
            next(d);
            shot("sync-import-first");
            press(d.getShell(), Messages.CREATE_PROJECT_EXISTING_WS.replace("&", ""));
            waitForJobs();
            uiRun(() -> {
                Combo c = controls(d.getShell(), Combo.class, x -> Arrays.asList(x.getItems()).contains("old_alice")).get(0);
                c.select(c.indexOf("old_alice"));
                c.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
            });
            next(d);
            shot("sync-import-parameters");
            uiRun(() -> controls((org.eclipse.swt.widgets.Composite) d.getCurrentPage().getControl(), Text.class, t -> true).get(1)
                    .setText(new File(ws, "oldp").getPath()));
            uiRun(() -> controls(d.getShell(), org.eclipse.swt.widgets.Button.class,
                    b -> Messages.CHECKOUT_USING_NEW_WIZARD.equals(b.getText())).get(0).setSelection(false)); // radio group, as a click does
            press(d.getShell(), Messages.CHECKOUT_AS_EXISTING_PROJECT.replace("&", ""));
            waitForJobs();
            shot("sync-import-existing");
            finish(d);
        } finally {
            close(d);
        }
        IProject p = project("oldp");
        assertTrue("project open", p.isOpen());
        assertEquals(new File(ws, "oldp").getPath(), p.getLocation().toOSString());
        assertNotNull("mapped", RepositoryProvider.getProvider(p, PROVIDER_ID));
    }
}
