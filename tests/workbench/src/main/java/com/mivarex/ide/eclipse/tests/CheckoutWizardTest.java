/*
 * Drives the checkout wizard through its pages, then checks the result with the command-line
 * client and the Eclipse workspace. promotedProject seeds a stream with an Eclipse project through
 * add and promote, and the wizard is opened with newWizard. The helpers tree, workspacePage, next
 * and finish then act on the dialog's controls on the UI thread. finish polls until the dialog
 * shell is gone, so the assertions after it see the created workspace and the imported projects.
 * Each test closes the dialog in a finally block, even when a step fails.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static com.mivarex.ide.eclipse.tests.WizardDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.Test;

/** File > New > Project > MivaRex > Checkout from MivaRex, driven through its pages against the stand-in. */
public class CheckoutWizardTest {
    /**
     * Identifier handed to newWizard to open the checkout wizard.
     */
    static final String WIZARD_ID = "com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizard";
    /**
     * Template of an Eclipse .project file with one %s for the project name; the single-project
     * page reads that name back, as the first test asserts.
     */
    static final String PROJECT_FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>%s</name>"
            + "<comment></comment><projects></projects><buildSpec></buildSpec><natures></natures></projectDescription>\n";

    /** Makes folder name (a .project naming it project, a source file) in the stand-in workspace ws and promotes it. */
    static void promotedProject(File ws, String name, String project) throws Exception {
        // mkdirs makes both the name folder and its src child, which the two writes below need.
        new File(ws, name + "/src").mkdirs();
        Files.writeString(new File(ws, name + "/.project").toPath(), String.format(PROJECT_FILE, project));
        Files.writeString(new File(ws, name + "/src/A.java").toPath(), "class A {}\n");
        // add registers the four paths and promote sends the same paths to the stream, so they
        // appear under that stream in the wizard's tree.
        mivarex(ws, "add", name, name + "/.project", name + "/src", name + "/src/A.java");
        mivarex(ws, "promote", "-c", "for checkout", name, name + "/.project", name + "/src", name + "/src/A.java");
    }

    /**
     * Returns the first Tree in the dialog, which is the browser the tests expand and select in.
     */
    static Tree tree(WizardDialog d) {
        return ui(() -> controls(d.getShell(), Tree.class, t -> true).get(0));
    }

    /** Fills the create-workspace page: name, location. */
    static void workspacePage(WizardDialog d, String name, File location) {
        // Relies on field order: the first visible editable Text takes the workspace name and the
        // second takes the location path.
        uiRun(() -> {
            List<Text> t = controls(d.getShell(), Text.class, x -> x.isVisible() && x.getEditable());
            t.get(0).setText(name);
            t.get(1).setText(location.getPath());
        });
    }

    /**
     * Waits for jobs after pressing, so the next page has finished loading before the caller reads
     * or fills it.
     */
    static void next(WizardDialog d) throws Exception {
        press(d.getShell(), "Next >");
        waitForJobs();
    }

    static void finish(WizardDialog d) throws Exception {
        press(d.getShell(), "Finish");
        // Polls every 200 ms for up to 120 s until the dialog shell is gone; on timeout the error
        // names the page still shown and the open shells.
        for (long end = System.currentTimeMillis() + 120_000; ui(() -> d.getShell() != null); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("wizard still open on " + pageTitle(d) + "; shells " + shells());
        }
        waitForJobs();
    }

    static IProject project(String name) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    @Test
    public void checkOutProjectOfStreamIntoNewWorkspace() throws Exception {
        login("alice", "secret");
        promotedProject(standinWorkspace("feed_alice", "dev"), "proj1", "proj1");
        File where = new File(standinHome(), "checkouts");
        WizardDialog d = open(() -> newWizard(WIZARD_ID));
        try {
            waitForJobs();
            // The path d1 > Streams > dev > proj1 selects the promoted project folder in the dev
            // stream.
            selectItems(tree(d), expand(tree(d), "d1", "Streams", "dev", "proj1"));
            shot("checkout-main");
            next(d);
            shot("checkout-create-workspace");
            workspacePage(d, "co", where);
            next(d);
            shot("checkout-as-single");
            // The first visible Text on the single-project page holds the proposed project name.
            assertEquals("project name read from the stream's .project", "proj1",
                    ui(() -> controls(d.getShell(), Text.class, t -> t.isVisible()).get(0).getText()));
            finish(d);
        } finally {
            close(d);
        }
        String wspaces = mivarex(standinHome(), "show", "-fx", "wspaces");
        // The created workspace is listed with the login name appended after an underscore, and
        // with its storage at the location plus the workspace name, here checkouts/co.
        assertTrue(wspaces, wspaces.contains("Name=\"co_alice\"") && wspaces.contains("Storage=\"" + new File(where, "co") + "\""));
        IProject p = project("proj1");
        assertTrue("project open", p.isOpen());
        // The project lands inside the workspace storage under its folder name, giving
        // checkouts/co/proj1.
        assertEquals(new File(where, "co/proj1").getPath(), p.getLocation().toOSString());
        assertTrue("file checked out", p.getFile("src/A.java").exists());
        assertNotNull("mapped", RepositoryProvider.getProvider(p, PROVIDER_ID));
    }

    @Test
    public void checkOutTwoProjectsOfStreamTogether() throws Exception {
        login("alice", "secret");
        File feed = standinWorkspace("feed2_alice", "dev");
        promotedProject(feed, "mp1", "multi1");
        promotedProject(feed, "mp2", "multi2");
        File where = new File(standinHome(), "checkouts");
        WizardDialog d = open(() -> newWizard(WIZARD_ID));
        try {
            waitForJobs();
            Tree tree = tree(d);
            TreeItem mp1 = expand(tree, "d1", "Streams", "dev", "mp1"), mp2 = expand(tree, "d1", "Streams", "dev", "mp2");
            selectItems(tree, mp1, mp2);
            next(d);
            workspacePage(d, "multi", where);
            next(d);
            shot("checkout-as-multiple");
            next(d);
            shot("checkout-multiple-projects");
            // Checks every row of the first visible Table so that both projects are imported.
            uiRun(() -> {
                for (org.eclipse.swt.widgets.TableItem i : controls(d.getShell(), org.eclipse.swt.widgets.Table.class, t -> t.isVisible()).get(0).getItems()) {
                    i.setChecked(true);
                }
            });
            finish(d);
        } finally {
            close(d);
        }
        for (String name : new String[] { "multi1", "multi2" }) {
            IProject p = project(name);
            assertTrue(name + " open", p.isOpen());
            assertNotNull(name + " mapped", RepositoryProvider.getProvider(p, PROVIDER_ID));
            assertTrue(name + " loaded", p.getFile("src/A.java").exists());
        }
        // The location follows the folder name mp2, not the project name multi2 read from
        // .project.
        assertEquals(new File(where, "multi/mp2").getPath(), project("multi2").getLocation().toOSString());
    }

    @Test
    public void wrongSelectionAndMissingLocationKeepThePage() throws Exception {
        login("alice", "secret");
        WizardDialog d = open(() -> newWizard(WIZARD_ID));
        try {
            waitForJobs();
            // Selecting only the depot node is rejected: the page stays and shows the selection
            // message.
            TreeItem depot = expand(tree(d), "d1");
            selectItems(tree(d), depot);
            // Pressed without next(), so the message is read at once while the first page is still
            // up.
            press(d.getShell(), "Next >");
            assertEquals("Select a workspace, a stream or elements in one workspace.", answerMessage(d.getShell()));
            assertEquals("Checkout from MivaRex", pageTitle(d));
            // A folder inside the stream is accepted, which moves the wizard on to the workspace
            // page.
            selectItems(tree(d), expand(tree(d), "d1", "Streams", "dev", "src"));
            next(d);
            // Only the name is filled; the location is left blank.
            workspacePage(d, "co2", new File(""));
            press(d.getShell(), "Next >");
            assertEquals("Enter the name and the location of the new MivaRex workspace.", answerMessage(d.getShell()));
            assertEquals("Create a New MivaRex Workspace", pageTitle(d));
        } finally {
            close(d);
        }
        // Neither rejection created a workspace, so the listing has no co2.
        assertFalse(mivarex(standinHome(), "show", "-fx", "wspaces").contains("co2"));
    }
}
