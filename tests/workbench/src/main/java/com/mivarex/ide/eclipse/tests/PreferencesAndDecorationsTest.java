/*
 * Drives the plug-in through the UI as a user would. Preference dialogs are opened asynchronously
 * and their check boxes toggled, labels read back from the Project Explorer tree, and console
 * actions run from the view's bars. Several tests start from a logged-out project and log in
 * through the UI before acting. Client commands change state outside Eclipse, and the tests then
 * poll labels or status until the plug-in's background work shows the change. Helpers at the end
 * flatten the navigator tree and find console actions by id.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.SessionJobsTest.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

/** Startup, preference pages, label decorations, refresh (F5 and menu), the console's actions, edit validation. */
public class PreferencesAndDecorationsTest {
    /**
     * Page ids passed to PreferencesUtil to open the dialog directly on that page.
     */
    static final String MAIN_PAGE = "com.mivarex.ide.eclipse.preferences.MivaRexPreferencePage";
    static final String LABELS_PAGE = "com.mivarex.ide.eclipse.preferences.LabelDecorationsPreferencePage";

    /** Opens the preferences dialog on a page (as Window > Preferences does); returns it once shown. */
    static PreferenceDialog openPreferences(String pageId) throws Exception {
        PreferenceDialog d = ui(() -> PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null));
        // open blocks until a modal dialog closes, so it is queued on the UI thread and the test
        // waits for the shell title instead.
        display().asyncExec(d::open);
        waitForShell("Preferences.*", 30_000);
        return d;
    }

    static Button check(Shell s, String label) {
        // The label must match exactly, including any '&' mnemonic; orElseThrow throws
        // NoSuchElementException when no button matches.
        return Arrays.stream(find(s, Button.class)).filter(b -> label.equals(ui(b::getText))).findFirst().orElseThrow();
    }

    static void click(Button b) {
        uiRun(() -> {
            // notifyListeners does not change a check box's state, so the selection is flipped
            // first, as a real click would.
            b.setSelection(!b.getSelection());
            b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        });
    }

    @Test
    public void startupLoadsTheStatusOfSharedProjects() throws Exception {
        IProject p = loggedOutProject("startupproj");
        uiLogin(p);
        mivarex(p.getLocation().toFile(), "update");
        uiRun(() -> p.refreshLocal(IResource.DEPTH_INFINITE, null));
        // Clearing the cache makes the assertion below start from a file with no status.
        com.mivarex.ide.eclipse.ResourcesManager.clearCache(true, p);
        IFile f = p.getFile("README.txt");
        assertFalse(com.mivarex.ide.eclipse.ResourcesManager.getInstance().getResourceStatus(f).hasAnyStatus());
        new com.mivarex.ide.eclipse.MivaRexStartUp().earlyStartup(); // as the workbench does, off the UI thread
        assertEquals("commands use the configured client", pref(EXECUTABLE_PREF), AbstractBuilder.getDefaultMivaRexCommandNameProvider().get());
        // Polls up to 60 × 500 ms = 30 s, because the startup loads status in the background.
        for (int i = 0; i < 60 && !com.mivarex.ide.eclipse.ResourcesManager.getInstance().getResourceStatus(f).hasAnyStatus(); i++) Thread.sleep(500);
        assertTrue("status loaded in the background", com.mivarex.ide.eclipse.ResourcesManager.getInstance().getResourceStatus(f).isBacked());
    }

    @Test
    public void diffOptionsReadWithGetprefWrittenWithSetpref() throws Exception {
        IProject p = loggedOutProject("prefsproj");
        login("alice", "secret");
        // The option is set through the client before the page opens, so the page can only show it
        // checked by reading it with getpref.
        mivarex(standinHome(), "setpref", "diffIgnoreCase", "true");
        uiLogin(p);
        PreferenceDialog d = openPreferences(MAIN_PAGE);
        Shell s = ui(d::getShell);
        try {
            assertTrue("read with getpref", ui(check(s, Messages.IGNORE_CASE)::getSelection));
            click(check(s, Messages.IGNORE_WHITESPACE));
            Text exe = Arrays.stream(find(s, Text.class)).filter(t -> pref(EXECUTABLE_PREF).equals(ui(t::getText))).findFirst().orElseThrow();
            // /bin/true exits normally but prints no version line, so the page's executable check
            // should fail and keep the dialog open with its error.
            uiRun(() -> exe.setText("/bin/true")); // runs, but is no MivaRex client
            press(s, "Apply and Close");
            // Gives the page time to run the executable check before its error message is read.
            Thread.sleep(1000);
            assertEquals(Messages.MIVAREX_COMMAND_EXE_TEST_FAILURE, ui(() -> ((org.eclipse.jface.preference.IPreferencePage) d.getSelectedPage()).getErrorMessage()));
            // Restoring the real client lets Apply and Close succeed and close the dialog.
            uiRun(() -> exe.setText(pref(EXECUTABLE_PREF)));
            press(s, "Apply and Close");
            waitClosed(s);
        } finally {
            close(s);
        }
        String prefs = mivarex(standinHome(), "getpref");
        // Both the value set through the client and the one toggled in the dialog must now come
        // back from getpref.
        assertTrue(prefs, prefs.contains("<diffIgnoreWhitespace>true<") && prefs.contains("<diffIgnoreCase>true<"));
    }

    @Test
    public void preferencesWhileLoggedOutAskForLogin() throws Exception {
        IProject p = loggedOutProject("prefsoutproj");
        Session s = uiLogin(p);
        // Logging the token out on the server makes the page's getpref fail, which should bring up
        // the login dialog.
        mivarex(standinHome(), "logout", "-H", "localhost:5050", "-A", s.getSecurityToken());
        // getpref runs on the UI thread while the page is built
        display().asyncExec(() -> PreferencesUtil.createPreferenceDialogOn(null, MAIN_PAGE, null, null).open());
        Shell login = answerLogin("alice", "secret");
        try {
            waitClosed(login);
            close(waitForShell("Preferences.*", 30_000));
            // A successful re-login stores a new session, so the token must differ from the one
            // logged out.
            assertNotEquals(s.getSecurityToken(), LoginSessionManager.getInstance().getDefaultServer().getSession().getSecurityToken());
        } finally {
            close(login);
        }
    }

    @Test
    public void labelMarkersFollowStatusAfterF5AndRefreshActions() throws Exception {
        IProject p = loggedOutProject("labelsproj");
        uiLogin(p);
        File dir = p.getLocation().toFile();
        mivarex(dir, "update");
        uiRun(() -> p.refreshLocal(IResource.DEPTH_INFINITE, null));
        PreferenceDialog d = openPreferences(LABELS_PAGE);
        Shell s = ui(d::getShell);
        try {
            click(check(s, Messages.ENABLE_TEXT_LABEL));
            // The page's field that shows "*" receives the new modified-marker text.
            uiRun(() -> Arrays.stream(find(s, Text.class)).filter(t -> "*".equals(t.getText())).findFirst().orElseThrow().setText("[mod]"));
            press(s, "Apply and Close");
            waitClosed(s);
        } finally {
            close(s);
        }
        assertEquals("[mod]", pref("mivarex.text.label.modified"));
        // The change is made on disk outside Eclipse, so only the F5 refresh below can reveal it.
        Files.writeString(new File(dir, "src/Hello.java").toPath(), "// changed\n", StandardOpenOption.APPEND);
        select(p);
        uiRun(() -> PlatformUI().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.refresh", null)); // F5
        waitForJobs();
        assertLabel("[mod]Hello.java", p.getFile("src/Hello.java"));
        mivarex(dir, "keep", "-c", "kept", "doc/notes.txt");
        runTeamAction("Refresh Selected Workspaces", p);
        waitForJobs();
        // Kept files are expected to be labelled with a "~" prefix; each refresh action is checked
        // on a different file.
        assertLabel("~notes.txt", p.getFile("doc/notes.txt"));
        mivarex(dir, "keep", "-c", "kept", "README.txt");
        runTeamAction("Refresh All Workspaces", p);
        waitForJobs();
        assertLabel("~README.txt", p.getFile("README.txt"));
    }

    @Test
    public void consoleSelectAllCopyAndClear() throws Exception {
        IViewPart v = showView(CONSOLE_VIEW_ID);
        uiRun(() -> com.mivarex.ide.eclipse.EclipsePlugin.println("console line"));
        consoleAction(v, "com.mivarex.eclipse.selectAll");
        consoleAction(v, "com.mivarex.eclipse.copy");
        String copied = ui(() -> (String) new Clipboard(display()).getContents(TextTransfer.getInstance()));
        // Select All runs before Copy, so the clipboard must hold the whole console text.
        assertEquals(console(), copied);
        assertTrue(copied, copied.contains("console line"));
        consoleAction(v, "com.mivarex.eclipse.clearConsole");
        assertEquals("", console());
    }

    @Test
    public void editingAReadOnlyFileWithoutStatusMakesItWritable() throws Exception {
        IProject p = loggedOutProject("editproj");
        IFile f = p.getFile("scratch.txt");
        uiRun(() -> {
            f.create(new java.io.ByteArrayInputStream("x".getBytes()), true, null);
            org.eclipse.core.resources.ResourceAttributes a = f.getResourceAttributes();
            a.setReadOnly(true);
            f.setResourceAttributes(a);
        });
        // validateEdit is called on a read-only file for which the plug-in holds no status; the
        // assertion below requires it to leave the file writable.
        assertTrue(ui(() -> ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { f }, null).isOK()));
        Object st = com.mivarex.ide.eclipse.ResourcesManager.getInstance().getResourceStatus(f);
        // The status may be null, so the message prints null instead of casting.
        assertFalse("writable after validateEdit; status " + (st == null ? null : ((com.mivarex.ide.eclipse.data.StatusData) st).getStatus()), ui(f::isReadOnly));
    }

    // ---- helpers ----

    static org.eclipse.ui.IWorkbench PlatformUI() {
        return org.eclipse.ui.PlatformUI.getWorkbench();
    }

    /** Waits (status arrives in the background) up to 30 s for the resource's Project Explorer label. */
    static void assertLabel(String expected, IResource r) throws InterruptedException {
        String l = null;
        // l is assigned inside the loop condition, so a failure reports the last label read after
        // at most 30 s.
        for (int i = 0; i < 60 && !expected.equals(l = label(r)); i++) Thread.sleep(500);
        assertEquals(expected, l);
    }

    /** The Project Explorer label of a resource (its tree expanded). */
    static String label(IResource r) {
        // Selecting reveals the resource; expandAll then creates TreeItems for nested children,
        // which do not exist until their parents are expanded.
        CommonNavigator nav = select(r);
        return ui(() -> {
            nav.getCommonViewer().expandAll();
            return Arrays.stream(items(nav.getCommonViewer().getTree().getItems())).filter(i -> r.equals(i.getData()))
                    .map(TreeItem::getText).findFirst().orElse(null);
        });
    }

    private static TreeItem[] items(TreeItem[] level) {
        // Flattens the tree in pre-order: each item comes before all of its descendants.
        return Arrays.stream(level).flatMap(i -> java.util.stream.Stream.concat(java.util.stream.Stream.of(i), Arrays.stream(items(i.getItems()))))
                .toArray(TreeItem[]::new);
    }

    static void consoleAction(IViewPart v, String id) {
        // Toolbar items are searched before menu items; the first ActionContributionItem with the
        // id is run, and none found raises an AssertionError.
        uiRun(() -> java.util.stream.Stream.concat(Arrays.stream(v.getViewSite().getActionBars().getToolBarManager().getItems()),
                        Arrays.stream(v.getViewSite().getActionBars().getMenuManager().getItems())).filter(i -> i instanceof ActionContributionItem && id.equals(i.getId())).findFirst()
                .map(i -> ((ActionContributionItem) i).getAction()).orElseThrow(() -> new AssertionError("no console action " + id)).run());
    }
}
