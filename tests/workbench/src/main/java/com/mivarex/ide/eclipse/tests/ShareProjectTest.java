/*
 * Shares a new Eclipse project with MivaRex through Team > Share Project and checks the result
 * with the command-line client. In the first test the project folder lies inside an existing
 * workspace, so the wizard only adds the folder and writes include rules. In the second the folder
 * lies outside any workspace, so the wizard creates a workspace on a chosen stream. Both tests
 * then require that the project is mapped to the plug-in's repository provider.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.CheckoutWizardTest.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static com.mivarex.ide.eclipse.tests.WizardDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.Test;

/** Team > Share Project > MivaRex (the registered configuration wizard) against the stand-in. */
public class ShareProjectTest {
    @Test
    public void shareProjectInsideWorkspaceAddsAndIncludesItsRoot() throws Exception {
        login("alice", "secret");
        // The workspace is created under a command-line login, then logged out, so the plug-in's
        // only session comes from its own login further down.
        File ws = standinWorkspace("share_alice", "dev");
        mivarex(standinHome(), "logout");
        File folder = new File(ws, "newproj");
        folder.mkdirs();
        Files.writeString(new File(folder, "Main.java").toPath(), "class Main {}\n");
        IProject p = createProject("newproj", folder);
        runTeamAction("Login", p); // on the project not shared yet: the plug-in joins the session with the user's workspaces
        answerLogin("alice", "secret");
        waitForJobs();
        runTeamAction("Share Project...", p);
        // The WizardDialog is held as the data of its shell, which is read on the UI thread.
        WizardDialog d = (WizardDialog) ui(waitForShell("Share Project", 30_000)::getData);
        try {
            chooseMivaRex(d); // makes its wizard
            waitForJobs();
            shot("share-in-workspace");
            // Inside a workspace the MivaRex page has no next page, and no login dialog opens
            // because the session already exists.
            assertFalse("no login and no check-out pages", shells().contains("MivaRex Login") || ui(() -> d.getCurrentPage().canFlipToNextPage()));
            finish(d);
        } finally {
            close(d);
        }
        assertNotNull("mapped", RepositoryProvider.getProvider(p, PROVIDER_ID));
        String root = mivarex(ws, "stat", "-fx", "newproj");
        // The client's status for the folder must show it as kept and a member, which proves the
        // root was added.
        assertTrue("project root added: " + root, root.contains("(kept)(member)"));
        String rules = mivarex(ws, "lsrules", "-fx", "-s", "share_alice", "-d");
        // The workspace's rules need an include for the project directory and an incldo for the
        // workspace root.
        assertTrue(rules, rules.contains("kind=\"incl\" elemType=\"dir\" dir=\"yes\" location=\"/./newproj\""));
        assertTrue(rules, rules.contains("kind=\"incldo\" elemType=\"dir\" dir=\"yes\" location=\"/./\""));
    }

    @Test
    public void shareProjectOutsideWorkspacesMakesOneOnAStream() throws Exception {
        login("alice", "secret");
        pluginLogin();
        File folder = new File(standinHome(), "outside/expproj");
        folder.mkdirs();
        Files.writeString(new File(folder, "Main.java").toPath(), "class Main {}\n");
        IProject p = createProject("expproj", folder);
        WizardDialog d = open(() -> shareWizard(p));
        try {
            waitForJobs();
            shot("share-export-streams");
            // Selects the dev stream under server d1's Streams node as the base of the new
            // workspace.
            selectItems(tree(d), expand(tree(d), "d1", "Streams", "dev"));
            next(d);
            shot("share-export-workspace");
            press(d.getShell(), "Finish");
            org.eclipse.swt.widgets.Shell issue = waitForShell("Select Issue.*", 60_000);
            shot("share-export-promote");
            // Closing the issue dialog skips the promote, but the wizard still finishes the share.
            uiRun(() -> issue.close()); // the promote that follows asks for an issue: not promoted here
            // Waits up to 120 s, polling every 200 ms, until the dialog's shell is gone; on
            // timeout the error lists the open shells.
            for (long end = System.currentTimeMillis() + 120_000; ui(() -> d.getShell() != null); Thread.sleep(200)) {
                if (System.currentTimeMillis() > end) throw new AssertionError("wizard still open; shells " + shells());
            }
        } finally {
            close(d);
        }
        assertNotNull("mapped", RepositoryProvider.getProvider(p, PROVIDER_ID));
        String wspaces = mivarex(standinHome(), "show", "-fx", "wspaces");
        // The new workspace is named after the project and the user, and its storage must be the
        // project folder.
        assertTrue(wspaces, wspaces.contains("Name=\"expproj_alice\"") && wspaces.contains("Storage=\"" + folder + "\""));
    }
}
