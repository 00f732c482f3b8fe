/*
 * Imports a project through the MivaRex entry of the Synchronize wizard while no project is
 * shared, then checks that the project exists, is open and is mapped to the plug-in's provider.
 * The first test starts from the Synchronize view's button and takes the new-workspace path:
 * server, stream, workspace, parameters, project type, then Eclipse's New Project wizard, counting
 * the login dialogs along the way. The second opens the global Synchronize wizard directly and
 * checks out a promoted project of an existing workspace as an existing project. The @After hook
 * deletes every project so the import is offered again.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.CheckoutWizardTest.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static com.mivarex.ide.eclipse.tests.WizardDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.ui.synchronize.ISynchronizeView;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.mivarex.ide.eclipse.Messages;

/** Team > Synchronize > MivaRex with no shared project: its import (the older CheckoutActionWizard) checks a project out. */
public class SyncImportWizardTest {
    /** Answers each login dialog that shows within firstMs, then within 5 s of the last one; returns how many. */
    static int answerLogins(long firstMs) throws Exception {
        int n = 0;
        // The deadline starts firstMs ahead and moves to 5 s after each answered dialog. With 10
        // 000 and one dialog at 3 s, the loop runs to about 8 s plus the answering time, then
        // returns 1.
        for (long quiet = System.currentTimeMillis() + firstMs; System.currentTimeMillis() < quiet; Thread.sleep(200)) {
            // Only a visible shell titled exactly "MivaRex Login" counts.
            if (ui(() -> Arrays.stream(display().getShells()).anyMatch(x -> x.isVisible() && "MivaRex Login".equals(x.getText())))) {
                answerLogin("alice", "secret");
                n++;
                quiet = System.currentTimeMillis() + 5_000;
            }
        }
        return n;
    }

    /** Presses Next once it is enabled: a page's work (e.g. making the workspace) runs in the wizard's progress part. */
    static void nextWhenEnabled(WizardDialog d) throws Exception {
        // Polls every 200 ms for up to 60 s; after that next is called whether or not the button
        // became enabled.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !SynchronizeTest.enabled(d.getShell(), "Next >"); ) Thread.sleep(200);
        next(d);
    }

    /** The import is offered only while no project is shared with MivaRex. */
    @After
    public void removeProjects() throws Exception {
        // delete(false, true, null) removes each project from Eclipse but leaves its files on
        // disk, and the force flag keeps unsynchronized resources from stopping the delete.
        for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) p.delete(false, true, null);
    }

    @Test
    public void synchronizeViewImportsNewProjectOfAStreamWithOneLogin() throws Exception {
        // Window > Show View > Team > Synchronize, its "Synchronize..." button
        showView(ISynchronizeView.VIEW_ID);
        // Searches the toolbars of the workbench window for the entry by its tool tip; null means
        // it was not found, and the assertion below reports that.
        ToolItem button = ui(() -> controls(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ToolBar.class, x -> true).stream()
                .flatMap(b -> Arrays.stream(b.getItems())).filter(i -> "Synchronize...".equals(i.getToolTipText())).findFirst().orElse(null));
        assertNotNull("Synchronize... button in the Synchronize view", button);
        // Fired with asyncExec because the entry opens a modal wizard.
        display().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
        WizardDialog d = (WizardDialog) ui(waitForShell("Synchronize", 30_000)::getData);
        File where = new File(standinHome(), "syncnew");
        where.mkdirs();
        int logins = 0;
        try {
            chooseMivaRex(d);
            // Logins are added up across pages, and the final assertion allows exactly one for the
            // whole import.
            logins += answerLogins(10_000);
            shot("sync-choose");
            assertFalse("error dialog behind the wizard", shells().contains("Problem Occurred"));
            press(d.getShell(), "Next >");
            logins += answerLogins(10_000);
            waitForJobs();
            // Mnemonic ampersands are stripped from the label, because press compares button text
            // without them.
            press(d.getShell(), Messages.CREATE_PROJECT_NEW_WS.replace("&", ""));
            waitForJobs();
            uiRun(() -> {
                // The server combo is the one listing d1. The Selection event is sent by hand
                // because select alone fires none, and without the event the page does not load
                // the streams.
                Combo c = controls(d.getShell(), Combo.class, x -> Arrays.asList(x.getItems()).contains("d1")).get(0);
                c.select(c.indexOf("d1"));
                c.notifyListeners(SWT.Selection, new Event());
            });
            List streams = ui(() -> controls(d.getShell(), List.class, x -> true).get(0));
            // The streams arrive in the background, so the test polls up to 30 s for dev to appear
            // before selecting it.
            for (long end = System.currentTimeMillis() + 30_000; ui(() -> streams.indexOf("dev")) < 0; Thread.sleep(200)) {
                if (System.currentTimeMillis() > end) throw new AssertionError("stream dev not listed");
            }
            uiRun(() -> {
                streams.select(streams.indexOf("dev"));
                streams.notifyListeners(SWT.Selection, new Event());
            });
            shot("syncnew-stream");
            nextWhenEnabled(d);
            workspacePage(d, "syncnew", where);
            press(d.getShell(), Messages.CREATE_WORKSPACE.replace("&", ""));
            waitForJobs();
            shot("syncnew-workspace");
            nextWhenEnabled(d);
            shot("syncnew-parameters");
            nextWhenEnabled(d);
            Tree types = tree(d);
            selectItems(types, expand(types, "General", "Project"));
            shot("syncnew-type");
            press(d.getShell(), "Next >");
            Shell newProject = waitForShell("New Project", 30_000);
            shot("syncnew-new-project");
            press(newProject, "Finish");
            // Waits up to 60 s for Eclipse's New Project wizard to close after Finish.
            for (long end = System.currentTimeMillis() + 60_000; ui(newProject::isDisposed) == false; Thread.sleep(200)) {
                if (System.currentTimeMillis() > end) throw new AssertionError("New Project stays open");
            }
            waitForJobs();
            shot("syncnew-done");
        } finally {
            close(d);
        }
        assertEquals("login dialogs", 1, logins);
        // The project takes the workspace's name because the parameters page's default is kept.
        IProject p = project("syncnew_alice"); // the workspace's name, the parameters page's default
        assertTrue("project open", p.isOpen());
        assertNotNull("mapped", RepositoryProvider.getProvider(p, PROVIDER_ID));
        // src/Hello.java comes from the dev stream, so its presence shows the checkout wrote the
        // stream's files.
        assertTrue("stream's files on disk in " + p.getLocation(), p.getLocation().append("src/Hello.java").toFile().isFile());
    }

    @Test
    public void synchronizeWizardImportsProjectOfExistingWorkspace() throws Exception {
        login("alice", "secret");
        pluginLogin();
        File ws = standinWorkspace("old_alice", "dev");
        promotedProject(ws, "oldp", "oldp");
        // Team > Synchronize...: the Synchronize wizard, MivaRex chosen on its first page
        WizardDialog d = open(org.eclipse.team.internal.ui.wizards.GlobalSynchronizeWizard::new);
        try {
            chooseMivaRex(d);
            waitForJobs();
            next(d);
            shot("sync-import-first");
            press(d.getShell(), Messages.CREATE_PROJECT_EXISTING_WS.replace("&", ""));
            waitForJobs();
            // Kept as a variable because the workspace is chosen twice: once before and once after
            // the server is chosen again.
            UiRunnable chooseOld = () -> {
                Combo c = controls(d.getShell(), Combo.class, x -> Arrays.asList(x.getItems()).contains("old_alice")).get(0);
                c.select(c.indexOf("old_alice"));
                c.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
            };
            uiRun(chooseOld);
            // the server chosen again lists its workspaces anew: Next waits for one to be chosen
            uiRun(() -> controls((org.eclipse.swt.widgets.Composite) d.getCurrentPage().getControl(), Combo.class, x -> true).get(0)
                    .notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event()));
            waitForJobs();
            assertFalse("Next without a workspace", SynchronizeTest.enabled(d.getShell(), "Next >"));
            uiRun(chooseOld);
            next(d);
            shot("sync-import-parameters");
            // The second Text of the parameters page receives the existing project folder.
            uiRun(() -> controls((org.eclipse.swt.widgets.Composite) d.getCurrentPage().getControl(), Text.class, t -> true).get(1)
                    .setText(new File(ws, "oldp").getPath()));
            // setSelection on a radio button does not clear its siblings, so the new-wizard option
            // is cleared by hand before the existing-project option is pressed.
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
        // The project must sit on the existing folder rather than a copy.
        assertEquals(new File(ws, "oldp").getPath(), p.getLocation().toOSString());
        assertNotNull("mapped", RepositoryProvider.getProvider(p, PROVIDER_ID));
    }
}
