/*
 * Exercises Team Synchronize end to end. Each test makes command-line workspaces on dev, shares
 * one as a project, creates local, kept and promoted changes, then drives the Synchronize view,
 * its toolbar, context menu and wizards. Changes promoted from a second workspace appear as
 * incoming in the first. synchronize and synchronizeNow wait until the view's sync set lists the
 * expected paths, and kinds turns that set into a sorted map from path to direction, which the
 * tests compare. waitFor polls on the test thread until a probe yields a value; the @After hook
 * closes leftover shells and editors.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.IssueJobs.find;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.synchronize.SyncInfo;
import org.eclipse.team.ui.synchronize.ISynchronizeView;
import org.eclipse.ui.IEditorReference;
import org.junit.After;
import org.junit.Test;

import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamParticipant;
import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

/**
 * Team Synchronizing with MivaRex: the Synchronize view listing outgoing, incoming and conflicting
 * changes, a single file compared with its basis, and the view's toolbar (Commit All Outgoing, Update Incoming
 * Changes), its Show Properties entry and its Timestamp Optimization toggle. Incoming changes come from a second
 * workspace of alice's on the same stream.
 */
public class SynchronizeTest {
    @After
    public void closeDialogs() throws Exception {
        uiRun(() -> {
            // Every visible shell other than the workbench window is closed, so a dialog left by a
            // failed test cannot block the next one. closeAllEditors(false) discards the editors
            // without asking to save.
            for (Shell s : display().getShells()) if (!s.isDisposed() && s.isVisible() && s != page().getWorkbenchWindow().getShell()) s.close();
            page().closeAllEditors(false);
        });
    }

    @Test
    public void synchronizeListsOutgoingIncomingAndConflictsAndComparesAFileWithItsBasis() throws Exception {
        File ws = workspace("sync1"), other = workspace("sync1b");
        IProject p = share(createProject("sync1", ws));
        write(ws, "src/Hello.java", "class Hello { /* kept */ }\n");
        // Hello.java kept here and local.txt new are outgoing; notes.txt promoted only from the
        // other workspace is incoming; README.txt changed in both is conflicting.
        mivarex(ws, "keep", "-c", "k", "src/Hello.java");
        write(ws, "README.txt", "mine\n");
        write(ws, "local.txt", "new\n");
        promote(other, "doc/notes.txt", "theirs\n");
        promote(other, "README.txt", "theirs\n");
        Map<String, String> kinds = synchronize(p, "src/Hello.java", "local.txt", "doc/notes.txt", "README.txt");
        uiRun(() -> {
            page().getWorkbenchWindow().getShell().setBounds(0, 0, 1600, 1000);
            ((org.eclipse.jface.viewers.AbstractTreeViewer) syncPage().getViewer()).expandAll();
        });
        assertEquals("[outgoing]", kinds.get("src/Hello.java"));
        assertEquals("[outgoing]", kinds.get("local.txt"));
        assertEquals("[incoming]", kinds.get("doc/notes.txt"));
        assertEquals("[conflicting]", kinds.get("README.txt"));
        // Strings.java is untouched in both workspaces, so it must not be listed at all.
        assertNull(kinds.get("src/util/Strings.java"));
        // a single file: a compare editor against its basis version (cat of the basis)
        runTeamAction("Synchronize with MivaRex", p.getFile("doc/notes.txt"));
        waitFor(() -> page().getEditorReferences().length > 0, "a compare editor");
        IEditorReference e = ui(() -> page().getEditorReferences()[0]);
        assertTrue(e.getId(), e.getId().contains("compare"));
    }

    @Test
    public void synchronizeWizardOfTheViewShowsTheChosenProject() throws Exception {
        File ws = workspace("sync7");
        IProject p = share(createProject("sync7", ws));
        write(ws, "README.txt", "through the wizard\n");
        uiRun(() -> p.refreshLocal(IResource.DEPTH_INFINITE, null));
        waitForJobs();
        // the wizard the Synchronize view offers for MivaRex (org.eclipse.team.ui.synchronizeWizards)
        org.eclipse.core.runtime.IConfigurationElement reg = Arrays.stream(org.eclipse.core.runtime.Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.team.ui.synchronizeWizards")).filter(c -> "MivaRex".equals(c.getAttribute("name")))
                .findFirst().orElseThrow(() -> new AssertionError("no MivaRex synchronize wizard"));
        org.eclipse.jface.wizard.IWizard w = (org.eclipse.jface.wizard.IWizard) reg.createExecutableExtension("class");
        // Opened with asyncExec because open() blocks until the dialog closes.
        uiRunAsync(() -> new org.eclipse.jface.wizard.WizardDialog(page().getWorkbenchWindow().getShell(), w).open());
        // The wizard's shell is recognised by its data being a WizardDialog, since its title may
        // vary.
        Shell wizard = waitFor(() -> shell(".+", s -> s.getData() instanceof org.eclipse.jface.wizard.WizardDialog), "the synchronize wizard");
        click(wizard, "Finish"); // scope Workspace: all shared projects
        // On each poll, the probe answers the perspective question if it has appeared and returns
        // README.txt's SyncInfo once the participant lists it.
        SyncInfo readme = waitFor(() -> {
            Shell ask = shell(".*[Pp]erspective.*", s -> true);
            if (ask != null) click(ask, "Yes");
            return participant() == null ? null : participant().getSyncInfoSet().getSyncInfo(p.getFile("README.txt"));
        }, "sync7's README.txt in the Synchronize view");
        // DIRECTION_MASK strips the change-type bits, leaving only the direction to compare.
        assertEquals(SyncInfo.OUTGOING, readme.getKind() & SyncInfo.DIRECTION_MASK);
    }

    @Test
    public void commitAllOutgoingKeepsAddsDefunctsAndPromotesTheCheckedElements() throws Exception {
        File ws = workspace("sync2");
        IProject p = share(createProject("sync2", ws));
        write(ws, "README.txt", "changed\n");
        write(ws, "src/New.java", "class New {}\n");
        write(ws, "src/Hello.java", "class Hello { /* kept */ }\n");
        mivarex(ws, "keep", "-c", "k", "src/Hello.java");
        uiRun(() -> p.refreshLocal(IResource.DEPTH_INFINITE, null));
        waitForJobs();
        // deleted behind Eclipse's back: still a resource, so the view lists it as missing
        Files.delete(new File(ws, "src/util/Strings.java").toPath());
        synchronizeNow(p, "src/util/Strings.java");
        toolbar(Messages.COMMIT_ALL_OUTGOING_CHANGES);
        Shell wizard = waitForShell(Messages.COMMIT_ALL, 20_000);
        List<String> pages = new ArrayList<>();
        // Records each page's name, checks every item except .project, and advances while Next is
        // enabled, so the list holds the pages in the order they appear.
        while (true) {
            pages.add(ui(() -> ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage().getName()));
            checkAll(wizard, x -> !x.getText().equals(".project"));
            if (!enabled(wizard, "Next >")) break;
            click(wizard, "Next >");
        }
        // "default group" is normalised so that the expected string can be written as a plain
        // list.
        assertEquals("[modified, external, missing, defaultGroup]", pages.toString().replace("default group", "defaultGroup"));
        finishCommitAll(wizard, "commit all from the view", 30_000);
        // cat of version dev reads the stream's content, so each file's text shows the promote
        // reached the stream.
        assertEquals("changed\n", mivarex(ws, "cat", "-v", "dev", "README.txt"));
        assertEquals("class New {}\n", mivarex(ws, "cat", "-v", "dev", "src/New.java"));
        assertEquals("class Hello { /* kept */ }\n", mivarex(ws, "cat", "-v", "dev", "src/Hello.java"));
        String dev = mivarex(ws, "stat", "-s", "dev", "-a");
        // The stream listing without Strings.java shows the missing file was made defunct, and
        // without .project that the unchecked item stayed out.
        assertFalse(dev, dev.contains("Strings.java"));
        assertFalse(dev, dev.contains(".project"));
    }

    /** A kept file another workspace promoted over is listed on the overlapped page; Finish merges it (acdiffgui) and promotes the result. */
    @Test
    public void commitAllMergesTheOverlappedThenPromotes() throws Exception {
        // MergeJobsTest.overlap prepares a kept file that another workspace promoted over; the
        // file's project is the shared project used here.
        org.eclipse.core.resources.IFile f = MergeJobsTest.overlap("sync8");
        String rel = f.getProjectRelativePath().toString();
        File ws = f.getProject().getLocation().toFile();
        synchronize(f.getProject(), rel);
        toolbar(Messages.COMMIT_ALL_OUTGOING_CHANGES);
        Shell wizard = waitForShell(Messages.COMMIT_ALL, 20_000);
        List<String> pages = new ArrayList<>();
        while (true) {
            pages.add(ui(() -> ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage().getName()));
            // Only the items whose label starts with the file's name are checked, so just the
            // overlapped file is committed.
            checkAll(wizard, x -> x.getText().startsWith(f.getName()));
            if (!enabled(wizard, "Next >")) break;
            click(wizard, "Next >");
        }
        assertTrue(pages.toString(), pages.contains("overlapped"));
        finishCommitAll(wizard, "merged in commit all", 60_000);
        assertEquals(MergeJobsTest.MERGED, mivarex(ws, "cat", "-v", "dev", rel));
        String stat = mivarex(ws, "stat", "-fx", rel);
        // After the merge and promote, the status must show the file as backed and no longer
        // overlapped.
        assertTrue(stat, stat.contains("(backed)") && !stat.contains("overlap"));
    }

    @Test
    public void commitAllWithNothingCheckedPromotesNothing() throws Exception {
        File ws = workspace("sync3");
        IProject p = share(createProject("sync3", ws));
        write(ws, "README.txt", "not committed\n");
        synchronize(p, "README.txt");
        toolbar(Messages.COMMIT_ALL_OUTGOING_CHANGES);
        Shell wizard = waitForShell(Messages.COMMIT_ALL, 20_000);
        click(wizard, "Finish");
        // The comment dialog carries the same title as the wizard, so it is told apart by not
        // being the wizard shell.
        Shell comment = waitFor(() -> shell(Messages.COMMIT_ALL, s -> s != wizard), "the comment dialog");
        type(comment, "nothing");
        click(comment, "OK");
        Shell error = waitForShell(Messages.ERROR, 20_000);
        assertTrue(text(error), text(error).contains(Messages.PROMOTE_WARNING));
        click(error, "OK");
        // Nothing was checked, so the stream must not have the new text and the file must still be
        // modified locally.
        assertNotEquals("not committed\n", mivarex(ws, "cat", "-v", "dev", "README.txt"));
        assertTrue(mivarex(ws, "stat", "README.txt").contains("(modified)"));
    }

    @Test
    public void updateIncomingRevertsTheModifiedPurgesTheOverlappedThenUpdates() throws Exception {
        File ws = workspace("sync4"), other = workspace("sync4b");
        IProject p = share(createProject("sync4", ws));
        write(ws, "src/Hello.java", "local edit\n");
        write(ws, "README.txt", "kept here\n");
        mivarex(ws, "keep", "-c", "k", "README.txt");
        promote(other, "doc/notes.txt", "theirs for sync4\n");
        promote(other, "README.txt", "README of sync4b\n");
        Map<String, String> kinds = synchronize(p, "doc/notes.txt", "README.txt", "src/Hello.java");
        assertEquals("[incoming]", kinds.get("doc/notes.txt"));
        assertEquals("[conflicting]", kinds.get("README.txt"));
        toolbar(Messages.UPDATE_INCOMING_CHANGES);
        Shell wizard = waitForShell(Messages.UPDATE_INCOMING_CHANGES, 20_000);
        // Finish stays disabled while a modified element on the first page is unresolved.
        assertFalse("finish before the modified element is resolved", enabled(wizard, "Finish"));
        checkAll(wizard, x -> true);
        select(wizard, "Hello.java");
        click(wizard, Messages.REVERT_CHANGES);
        waitFor(() -> enabled(wizard, "Next >"), "the modified page complete after the revert");
        click(wizard, "Next >"); // the overlapped page: README is purged (Revert) there
        checkAll(wizard, x -> true);
        select(wizard, "README.txt");
        click(wizard, Messages.REVERT_CHANGES);
        waitFor(() -> enabled(wizard, "Finish"), "Finish enabled after the purge");
        click(wizard, "Finish");
        waitFor(() -> wizard.isDisposed(), "the wizard to close");
        waitForJobs();
        assertEquals("theirs for sync4\n", read(ws, "doc/notes.txt"));
        assertFalse(mivarex(ws, "stat", "doc/notes.txt").contains("(stale)"));
        assertEquals("README of sync4b\n", read(ws, "README.txt"));
        // After the revert, the local Hello.java must equal the stream's version.
        assertEquals(mivarex(ws, "cat", "-v", "dev", "src/Hello.java"), read(ws, "src/Hello.java")); // the local edit reverted
    }

    @Test
    public void updateRefusedForAnOverlapShowsTheOverlapError() throws Exception {
        File ws = workspace("sync6"), other = workspace("sync6b");
        IProject p = share(createProject("sync6", ws));
        promote(other, "README.txt", "theirs for sync6\n");
        assertEquals("[incoming]", synchronize(p, "README.txt").get("README.txt"));
        // Written after synchronizing and without a refresh, so the view still shows README.txt as
        // only incoming; the file is really modified and overlapped, and the update is refused.
        write(ws, "README.txt", "mine, not yet seen by the view\n"); // modified + overlap: the stand-in refuses the update
        toolbar(Messages.UPDATE_INCOMING_CHANGES);
        Shell error = waitForShell(Messages.ERROR, 30_000);
        String msg = text(error);
        click(error, Messages.OK);
        assertTrue(msg, msg.contains("Workspace sync6_alice cannot be updated") && msg.contains(Messages.SOME_ELEMENTS_ARE_OVERLAP_MODIFIED));
        // The refused update must leave the local edit untouched.
        assertEquals("mine, not yet seen by the view\n", read(ws, "README.txt"));
    }

    @Test
    public void showPropertiesAndTheTimestampOptimizationToggle() throws Exception {
        File ws = workspace("sync5");
        IProject p = share(createProject("sync5", ws));
        write(ws, "README.txt", "changed\n");
        synchronize(p, "README.txt");
        contextMenu("README.txt", Messages.SHOW_PROPERTIES);
        Shell props = waitForShell(Messages.PROPERTIES, 20_000);
        assertTrue(text(props), text(props).contains("README.txt"));
        click(props, Messages.OK);
        // Commit All needs outgoing changes shown, Update needs incoming ones
        toolbar("Incoming Mode");
        waitFor(() -> !ui(toolItem(Messages.COMMIT_ALL_OUTGOING_CHANGES)::isEnabled), "Commit All disabled in Incoming Mode");
        assertTrue(ui(toolItem(Messages.UPDATE_INCOMING_CHANGES)::isEnabled));
        toolbar("Outgoing Mode");
        waitFor(() -> !ui(toolItem(Messages.UPDATE_INCOMING_CHANGES)::isEnabled), "Update disabled in Outgoing Mode");
        assertTrue(ui(toolItem(Messages.COMMIT_ALL_OUTGOING_CHANGES)::isEnabled));
        toolbar("Incoming/Outgoing Mode");
        IAction toggle = ui(() -> participant().getTimestampOptimizationAction());
        assertTrue(ui(toggle::isChecked));
        // unchecking asks first; No leaves it on
        uiRunAsync(() -> { toggle.setChecked(false); toggle.run(); });
        // The title regex accepts either "Warning" or the plug-in's label.
        Shell ask = waitForShell("Warning|" + Messages.MIVAREX_LABEL, 20_000);
        click(ask, "No");
        waitFor(() -> ui(toggle::isChecked), "the toggle back on");
        assertTrue(MivaRexTeamSubscriber.getInstance().isTimestampOprimization());
        // Yes turns it off and synchronizes again without it
        uiRunAsync(() -> { toggle.setChecked(false); toggle.run(); });
        click(waitForShell("Warning|" + Messages.MIVAREX_LABEL, 20_000), "Yes");
        waitForJobs();
        assertFalse(ui(toggle::isChecked));
        assertFalse(MivaRexTeamSubscriber.getInstance().isTimestampOprimization());
        // After resynchronizing without the optimization, README.txt must still be listed as
        // outgoing.
        assertEquals("[outgoing]", kinds().get("README.txt"));
    }

    // ---- helpers ----

    /**
     * Finish on the Commit All wizard: types the comment, picks issue 28536 when Select Issue comes (d1's pre-promote
     * trigger asks for one; within issueWaitMs) and waits for the wizard to close and its jobs.
     */
    static void finishCommitAll(Shell wizard, String text, long issueWaitMs) throws Exception {
        click(wizard, "Finish");
        // The comment dialog shares the wizard's title, so it is told apart from the wizard shell.
        Shell comment = waitFor(() -> shell(Messages.COMMIT_ALL, s -> s != wizard), "the comment dialog");
        type(comment, text);
        click(comment, "OK");
        Shell issue = waitForShell("Select Issue.*", issueWaitMs);
        uiRun(() -> {
            org.eclipse.swt.widgets.Table t = find(issue, org.eclipse.swt.widgets.Table.class, x -> true).get(0);
            // Selects the row whose first column matches, then sends Selection by hand because
            // setSelection fires no event; get() fails if the row is absent.
            t.setSelection(Arrays.stream(t.getItems()).filter(i -> "28536".equals(i.getText(0))).findFirst().get());
            t.notifyListeners(SWT.Selection, new Event());
        });
        click(issue, "OK");
        waitFor(() -> wizard.isDisposed(), "the wizard to close");
        waitForJobs();
    }

    static File workspace(String name) throws Exception {
        login("alice", "secret");
        File ws = standinWorkspace(name, "dev");
        // The client's update runs in the new workspace before the test changes anything.
        mivarex(ws, "update");
        return ws;
    }

    static void write(File ws, String rel, String text) throws Exception {
        Files.writeString(new File(ws, rel).toPath(), text);
    }

    static String read(File ws, String rel) throws Exception {
        return Files.readString(new File(ws, rel).toPath());
    }

    /** Another workspace on the same stream changes rel and promotes it: an incoming change. */
    static void promote(File other, String rel, String text) throws Exception {
        write(other, rel, text);
        // Keeping and then promoting puts the change on the stream, where the first workspace sees
        // it as incoming.
        mivarex(other, "keep", "-c", "k", rel);
        mivarex(other, "promote", "-c", "p", rel);
    }

    /** Team > Synchronize with MivaRex on the project, the perspective question answered; returns the listed kinds. */
    static Map<String, String> synchronize(IProject p, String... listed) throws Exception {
        // The refresh lets Eclipse see files the test wrote directly on disk; synchronizeNow skips
        // it.
        uiRun(() -> p.refreshLocal(IResource.DEPTH_INFINITE, null));
        waitForJobs();
        return synchronizeNow(p, listed);
    }

    /** synchronize without refreshing Eclipse's view of the files first */
    static Map<String, String> synchronizeNow(IProject p, String... listed) throws Exception {
        runTeamAction("Synchronize with MivaRex", p);
        waitFor(() -> {
            Shell ask = shell(".*[Pp]erspective.*", s -> true); // asked the first time only
            if (ask != null) click(ask, "Yes");
            // Done once the participant exists and its set contains every listed path. With no
            // paths listed, any non-empty set suffices.
            return participant() != null && !kinds().isEmpty() && kinds().keySet().containsAll(Arrays.asList(listed));
        }, "changes in the Synchronize view");
        waitForJobs();
        return kinds();
    }

    static MivaRexTeamParticipant participant() {
        return ui(() -> {
            ISynchronizeView v = (ISynchronizeView) page().findView(ISynchronizeView.VIEW_ID);
            // Null while the view is closed or shows another participant, which lets waitFor keep
            // polling.
            return v != null && v.getParticipant() instanceof MivaRexTeamParticipant ? (MivaRexTeamParticipant) v.getParticipant() : null;
        });
    }

    static org.eclipse.team.ui.synchronize.ISynchronizePage syncPage() {
        // Casts to the internal SynchronizeView class, because only it exposes the page for a
        // participant.
        return ui(() -> (org.eclipse.team.ui.synchronize.ISynchronizePage) ((org.eclipse.team.internal.ui.synchronize.SynchronizeView)
                page().findView(ISynchronizeView.VIEW_ID)).getPage(participant()));
    }

    /** Project-relative path to the change kind of each element in the view's sync set. */
    static Map<String, String> kinds() {
        // A TreeMap keeps the paths sorted. Each value is the direction alone, written as the
        // tests compare it, for example "[outgoing]".
        Map<String, String> m = new TreeMap<>();
        for (SyncInfo i : participant().getSyncInfoSet().getSyncInfos())
            m.put(i.getLocal().getProjectRelativePath().toString(), SyncInfo.kindToString(i.getKind() & SyncInfo.DIRECTION_MASK));
        return m;
    }

    /** Fires the entry of the Synchronize view's tool bar whose tool tip is tip (on the UI thread, after this returns). */
    static void toolbar(String tip) throws Exception {
        // Waits until the entry is enabled, since a disabled entry would ignore the event.
        ToolItem item = waitFor(() -> ui(() -> toolItem(tip).isEnabled() ? toolItem(tip) : null), "enabled tool bar entry " + tip);
        display().asyncExec(() -> {
            // A radio entry is selected before Selection is sent, so the mode's listener sees the
            // new state.
            if ((item.getStyle() & SWT.RADIO) != 0) item.setSelection(true); // as a click on a radio entry does
            item.notifyListeners(SWT.Selection, new Event());
        });
    }

    /** The tool bar entry (of the Synchronize view) whose tool tip is tip. */
    static ToolItem toolItem(String tip) {
        return ui(() -> {
            // Searches only visible toolbars of the workbench window and returns the first entry
            // with that tool tip.
            for (org.eclipse.swt.widgets.ToolBar b : find(page().getWorkbenchWindow().getShell(), org.eclipse.swt.widgets.ToolBar.class, x -> x.isVisible()))
                for (ToolItem t : b.getItems()) if (tip.equals(t.getToolTipText())) return t;
            throw new AssertionError("no tool bar entry " + tip);
        });
    }

    /** Selects the element labelled label in the Synchronize view and fires entry of its context menu. */
    static void contextMenu(String label, String entry) throws Exception {
        display().asyncExec(() -> {
            org.eclipse.jface.viewers.StructuredViewer viewer = (org.eclipse.jface.viewers.StructuredViewer) syncPage().getViewer();
            // Refreshing and expanding first ensures a tree item exists for an element that is
            // listed but still collapsed.
            viewer.refresh();
            ((org.eclipse.jface.viewers.AbstractTreeViewer) viewer).expandAll();
            Tree tree = (Tree) viewer.getControl();
            // Matches on label text containing the given name; the first match in pre-order wins.
            TreeItem item = all(tree).stream().filter(i -> i.getText().contains(label)).findFirst()
                    .orElseThrow(() -> new AssertionError("no " + label + " in the view"));
            // Selecting through the viewer with the item's element makes the menu's actions see
            // that element as their selection.
            viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(item.getData()), true);
            Menu menu = tree.getMenu();
            // The Show event lets the menu fill itself before its items are read. Hide in finally
            // ends that state even if no entry is found.
            menu.notifyListeners(SWT.Show, new Event());
            try {
                MenuItem mi = Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").startsWith(entry)).findFirst()
                        .orElseThrow(() -> new AssertionError("no " + entry + " in the context menu"));
                mi.notifyListeners(SWT.Selection, new Event());
            } finally {
                menu.notifyListeners(SWT.Hide, new Event());
            }
        });
    }

    static void uiRunAsync(Runnable r) {
        display().asyncExec(r);
    }

    interface Probe<T> {
        T get() throws Exception;
    }

    /** Polls (up to 30 s) until probe gives a non-null, non-false value and returns it. */
    static <T> T waitFor(Probe<T> probe, String what) throws Exception {
        // Polls every 200 ms for up to 30 s. A Boolean false counts as not ready, so boolean
        // probes work: a probe returning true makes this return true.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            T t = probe.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            if (System.currentTimeMillis() > end) {
                // The timeout message lists the titles of the visible shells, showing what was
                // open instead.
                throw new AssertionError("timed out waiting for " + what + "; shells "
                        + ui(() -> Arrays.stream(display().getShells()).filter(Shell::isVisible).map(Shell::getText).toList()));
            }
            Thread.sleep(200);
        }
    }

    static Shell shell(String titleRegex, Predicate<Shell> also) {
        // String.matches needs the regex to match the whole title; the first visible shell that
        // also passes the predicate is returned, otherwise null.
        return ui(() -> Arrays.stream(display().getShells()).filter(s -> s.isVisible() && s.getText().matches(titleRegex) && also.test(s))
                .findFirst().orElse(null));
    }

    static List<TreeItem> all(Tree t) {
        List<TreeItem> out = new ArrayList<>();
        // Builds a pre-order list of every item, each parent before its children.
        for (TreeItem i : t.getItems()) all(i, out);
        return out;
    }

    private static void all(TreeItem i, List<TreeItem> out) {
        out.add(i);
        for (TreeItem k : i.getItems()) all(k, out);
    }

    static Button button(Shell s, String label) {
        // Mnemonic ampersands are stripped and only visible buttons count, so a same-named button
        // on a hidden wizard page is skipped.
        return ui(() -> find(s, Button.class, b -> label.equals(b.getText().replace("&", "")) && b.isVisible()).stream().findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label + " in " + s.getText())));
    }

    static boolean enabled(Shell s, String label) {
        Button b = button(s, label);
        return ui(b::isEnabled);
    }

    /** Presses the button (asynchronously, as a click: it may open a modal dialog). */
    static void click(Shell s, String label) throws Exception {
        Button b = button(s, label);
        // Queued with asyncExec because the press may open a modal dialog; the sleep and the empty
        // uiRun give the UI thread time to react before the caller looks for that dialog.
        display().asyncExec(() -> b.notifyListeners(SWT.Selection, new Event()));
        Thread.sleep(300);
        uiRun(() -> { });
    }

    static void type(Shell s, String text) {
        // Types into the first Text that is not read-only.
        uiRun(() -> find(s, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).get(0).setText(text));
    }

    static String text(Shell s) {
        return ui(() -> {
            StringBuilder b = new StringBuilder();
            // Each label's text is followed by a newline, so messages split over several labels
            // can still be searched.
            for (org.eclipse.swt.widgets.Label l : find(s, org.eclipse.swt.widgets.Label.class, x -> true)) b.append(l.getText()).append('\n');
            return b.toString();
        });
    }

    /** Expands the wizard page's tree and checks the items that match (as ticking each box does). */
    static void checkAll(Shell wizard, Predicate<TreeItem> which) {
        uiRun(() -> {
            // The tree is expanded first so that child items exist before they are checked.
            expand(wizard);
            for (Tree t : find(wizard, Tree.class, x -> x.isVisible())) {
                for (TreeItem i : all(t)) if (which.test(i)) i.setChecked(true);
            }
        });
    }

    /** Expands every item of the visible trees, as clicking each twisty does. */
    static void expand(Shell wizard) {
        for (Tree t : find(wizard, Tree.class, x -> x.isVisible())) {
            // Each pass lists the items again, so children created by one pass's Expand events are
            // expanded in the next; six passes reach six levels. The Expand event comes first
            // because setExpanded alone sends none, and without it lazily filled items would stay
            // empty.
            for (int n = 0; n < 6; n++) for (TreeItem i : all(t)) if (!i.isDisposed() && !i.getExpanded() && i.getItemCount() > 0) {
                Event e = new Event();
                e.item = i;
                t.notifyListeners(SWT.Expand, e);
                i.setExpanded(true);
            }
        }
    }

    /** Selects the item labelled label in the visible tree of the wizard page. */
    static void select(Shell wizard, String label) {
        uiRun(() -> {
            expand(wizard);
            for (Tree t : find(wizard, Tree.class, x -> x.isVisible())) {
                // Every matching item is selected in turn, so when several labels start with label
                // the last one stays selected.
                for (TreeItem i : all(t)) if (i.getText().startsWith(label)) { t.setSelection(i); t.notifyListeners(SWT.Selection, new Event()); }
            }
        });
        // Pauses and then makes an empty uiRun so the selection's effects on the page can settle
        // before the caller continues.
        try { Thread.sleep(500); } catch (InterruptedException e) { }
        uiRun(() -> { });
    }

}
