/*
 * Drives each editing entry of the Team menu from start to finish. A test builds a shared project
 * on a new MivaRex workspace with `sharedProject` and changes files on disk with `write`. It calls
 * `ready` on the resources it will select, fires the entry through `run` or `runTeamAction`, and
 * answers the dialogs that open. Results are checked in the plug-in's cached status through
 * `waitCached` and `cached`, in the text `standin` gives for the path, and in the file on disk.
 * Dialogs opened by a test are closed in finally blocks, and `closeLeftDialogs` then checks that
 * nothing was left open.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TeamJobs.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;
import com.mivarex.ide.eclipse.operations.WorkspaceInformationOperations;
import org.junit.Test;

/** The editing jobs of the Team menu, each driven through its menu entry and dialogs against the stand-in. */
public class TeamMenuJobsTest {

    /**
     * Runs after every test and compares the text of what `closeDialogs` returns with "[]", the
     * text of an empty list. Any other result fails the test, which keeps a forgotten dialog from
     * spilling into the next test.
     */
    @After
    public void closeLeftDialogs() throws Exception {
        assertEquals("dialogs left open", "[]", closeDialogs().toString());
    }

    /**
     * Writes text to path under the project's folder on disk, then refreshes the whole project so
     * Eclipse knows the new or changed file before the returned handle is used. Files.writeString
     * does not create parent folders, so the folders in path must already exist.
     */
    private static IFile write(IProject p, String path, String text) throws Exception {
        Files.writeString(new File(folder(p), path).toPath(), text);
        p.refreshLocal(IResource.DEPTH_INFINITE, null);
        return p.getFile(path);
    }

    @Test
    public void addToDepot() throws Exception {
        IProject p = sharedProject("add", "dev", true);
        IFile f = write(p, "new.txt", "new\n");
        ready(f);
        // The second argument of `run` is the title of the shell it hands back; the comment is
        // typed into that shell before OK.
        Shell s = run("Add to Depot", "Add to Depot", f);
        try {
            type(s, "first add");
            press(s, "OK");
        } finally {
            // Closing in finally keeps a failed type or press from leaving this dialog open.
            close(s);
        }
        // The job started by OK runs after the dialog is gone, so the cached status is awaited
        // before the status text is compared.
        waitCached(f, "KEPT");
        assertTrue(standin(p, "new.txt"), standin(p, "new.txt").contains("kept"));
    }

    @Test
    public void keepFile() throws Exception {
        IProject p = sharedProject("keep", "dev", true);
        IFile f = write(p, "README.txt", "changed\n");
        ready(f);
        Shell s = run("Keep", "Keep", f);
        try {
            type(s, "a change");
            press(s, "OK");
        } finally {
            close(s);
        }
        waitCached(f, "KEPT");
        assertTrue(standin(p, "README.txt"), standin(p, "README.txt").contains("kept"));
    }

    /** The advanced options limit the keep to element types: a text file is not kept as "binary only". */
    @Test
    public void keepLimitedToElementTypes() throws Exception {
        IProject p = sharedProject("keeptype", "dev", true);
        IFile f = write(p, "README.txt", "changed\n");
        ready(f);
        Shell s = run("Keep", "Keep", f);
        Shell e = null;
        try {
            // After the comment, Advanced shows the type choices; once Text and Binary have been
            // pressed, the keep no longer covers the text file README.txt.
            type(s, "binary only");
            press(s, "Advanced");
            press(s, "File type");
            press(s, "Text");
            press(s, "Binary");
            press(s, "OK");
            // e is declared before the try so the finally can reach it; it is still null there if
            // the Error shell never appears.
            e = waitForShell("Error", 20_000);
            assertTrue(message(e), message(e).contains("No elements selected"));
        } finally {
            close(s);
            close(e);
        }
        settle();
        // The file must still be only modified, which shows that nothing was kept.
        assertEquals("(modified)", standin(p, "README.txt"));
    }

    @Test
    public void keepFolderAddsChosenExternals() throws Exception {
        IProject p = sharedProject("keepdir", "dev", true);
        IFile changed = write(p, "src/Hello.java", "class Hello { }\n");
        IFile added = write(p, "src/New.java", "class New { }\n");
        IFolder src = p.getFolder("src");
        ready(src, changed, added);
        Shell s = run("Keep", "Keep", src);
        Shell pick = null;
        try {
            type(s, "folder keep");
            press(s, "OK");
            // Keeping a folder that holds files the depot does not have opens a second Keep shell
            // for choosing them. Select All picks New.java, so it is added and kept along with the
            // modified Hello.java.
            pick = waitForShell("Keep", 20_000);
            pressAll(pick, "Select All");
            press(pick, "OK");
        } finally {
            close(s);
            close(pick);
        }
        waitCached(changed, "KEPT");
        waitCached(added, "KEPT");
        assertTrue(standin(p, "src/New.java").contains("kept"));
    }

    @Test
    public void defunctAsksFirst() throws Exception {
        IProject p = sharedProject("defunct", "dev", true);
        IFile f = p.getFile("README.txt");
        ready(f);
        Shell q = run("Defunct", "Confirm Defunct", f);
        try {
            // Answering No must send nothing; the status checked after settle is still "(backed)".
            press(q, "No");
        } finally {
            close(q);
        }
        settle();
        assertEquals("(backed)", standin(p, "README.txt"));
        // The same entry again, now answered Yes, which leads on to the Defunct dialog for the
        // comment.
        q = run("Defunct", "Confirm Defunct", f);
        Shell s = null;
        try {
            press(q, "Yes");
            s = waitForShell("Defunct", 20_000);
            type(s, "gone");
            press(s, "OK");
        } finally {
            close(q);
            close(s);
        }
        settle();
        assertTrue(standin(p, "README.txt"), standin(p, "README.txt").contains("defunct"));
        // After the defunct, the file is also gone from the Eclipse tree.
        assertFalse(f.exists());
    }

    @Test
    public void anchorDirectlyOrThroughTheDialog() throws Exception {
        IProject p = sharedProject("anchor", "dev", true);
        IFile f = p.getFile("README.txt");
        ready(f);
        // A normal workspace anchors straight from the menu, with no dialog.
        runTeamAction("Anchor", f);
        waitCached(f, "MEMBER");
        assertTrue(standin(p, "README.txt"), standin(p, "README.txt").contains("member"));
        // an anchor-required workspace (type 17) first lists the work in progress; the selection comes checked
        IProject q = sharedProject("anchorreq", "dev", true, "-ka");
        IFile g = q.getFile("doc/notes.txt");
        ready(g);
        Shell s = run("Anchor", "Anchor", g);
        try {
            // firstCheckedRow reads widgets, so it runs on the UI thread through `ui`. A shell
            // already disposed yields "", which makes the assertion fail rather than throw.
            assertEquals("notes.txt", ui(() -> s.isDisposed() ? "" : firstCheckedRow(s)));
            press(s, "Anchor");
        } finally {
            close(s);
        }
        waitCached(g, "MEMBER");
        assertTrue(standin(q, "doc/notes.txt"), standin(q, "doc/notes.txt").contains("member"));
    }

    /**
     * Searches parent's children depth first for the first Table and returns the column 1 text of
     * its first checked row. If no row is checked it returns "none checked of N", so a failed
     * assertion shows how many rows there were. It returns null when no table lies below parent,
     * which lets the caller's loop go on to the next child. Only the first table found is
     * examined, and the caller must be on the UI thread.
     */
    private static String firstCheckedRow(org.eclipse.swt.widgets.Composite parent) {
        for (org.eclipse.swt.widgets.Control c : parent.getChildren()) {
            if (c instanceof org.eclipse.swt.widgets.Table) {
                for (org.eclipse.swt.widgets.TableItem i : ((org.eclipse.swt.widgets.Table) c).getItems()) {
                    if (i.getChecked()) return i.getText(1);
                }
                return "none checked of " + ((org.eclipse.swt.widgets.Table) c).getItemCount();
            }
            if (c instanceof org.eclipse.swt.widgets.Composite) {
                String r = firstCheckedRow((org.eclipse.swt.widgets.Composite) c);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void populate() throws Exception {
        // false skips update, so the workspace folder starts without the depot's files.
        IProject p = sharedProject("populate", "dev", false);
        IFile f = p.getFile("README.txt");
        ready(p);
        // a missing file is not in the Eclipse tree: the user populates its folder (here the project root's child doc)
        IFolder doc = p.getFolder("doc");
        assertFalse(doc.exists());
        // Creating doc on disk gives Populate a folder to act on. With Recursive set, it fills doc
        // with what lies below it, including notes.txt.
        Files.createDirectories(new File(folder(p), "doc").toPath());
        ready(doc);
        Shell s = run("Populate", "Populate", doc);
        try {
            press(s, "Recursive");
            press(s, "OK");
        } finally {
            close(s);
        }
        settle();
        assertTrue(doc.getFile("notes.txt").exists());
        waitCached(doc.getFile("notes.txt"), "BACKED");
        // README.txt at the root stays absent, because populating doc brings only what is under
        // doc.
        assertFalse(f.exists());
    }

    @Test
    public void revertToBackedPurgesTheKeep() throws Exception {
        IProject p = sharedProject("purge", "dev", true);
        // The content as update left it, compared with the file once the keep is reverted.
        String before = Files.readString(new File(folder(p), "doc/notes.txt").toPath());
        IFile f = write(p, "doc/notes.txt", "kept change\n");
        IFile top = write(p, "README.txt", "kept top\n"); // its folder is the workspace root: refreshed, not above it
        // Both files are kept by running the client directly, so the test starts from kept changes
        // without going through the Keep dialog.
        mivarex(folder(p), "keep", "-c", "x", "doc/notes.txt", "README.txt");
        ready(f, top);
        // "Confirm.*" is a title pattern, so it matches whatever confirmation title the revert
        // uses.
        Shell q = run("Revert To/Backed Version", "Confirm.*", f, top);
        try {
            press(q, "Yes");
        } finally {
            close(q);
        }
        waitCached(f, "BACKED");
        waitCached(top, "BACKED");
        assertEquals("(backed)", standin(p, "doc/notes.txt"));
        assertEquals(before, Files.readString(f.getLocation().toFile().toPath()));
        // The workspace information for p must still pass isValid after the revert, meaning the
        // job did not leave the project disabled.
        assertTrue("project disabled", WorkspaceInformationOperations.isValid(WorkspaceInfoManager.getInstance().getWorkspaceInfo(p, true)));
    }

    @Test
    public void revertToMostRecentPopsTheFile() throws Exception {
        IProject p = sharedProject("pop", "dev", true);
        String before = Files.readString(new File(folder(p), "README.txt").toPath());
        IFile f = write(p, "README.txt", "local change\n");
        ready(f);
        Shell q = run("Revert To/Most Recent Version", "Confirm.*", f);
        try {
            press(q, "Yes");
        } finally {
            close(q);
        }
        waitCached(f, "BACKED");
        assertEquals(before, Files.readString(f.getLocation().toFile().toPath()));
    }

    @Test
    public void updateAndPreview() throws Exception {
        IProject p = sharedProject("update", "dev", false);
        ready(p);
        // Preview must write nothing, so README.txt is still absent from disk afterwards.
        runTeamAction("Update MivaRex Workspace/Preview", p);
        settle();
        assertFalse(new File(folder(p), "README.txt").exists());
        // The real update writes the files; Strings.java must also show up in the Eclipse tree,
        // and then reach the BACKED status.
        runTeamAction("Update MivaRex Workspace/Update Workspace", p);
        settle();
        IFile f = p.getFile("src/util/Strings.java");
        assertTrue("refreshed into Eclipse", f.exists());
        ready(f);
        waitCached(f, "BACKED");
    }

    /** An update over a modified element that the backing stream changed too is refused with an error, leaving the file. */
    @Test
    public void updateRefusedOverModifiedOverlap() throws Exception {
        IProject p = sharedProject("busy", "dev", true);
        // A second workspace of alice's on the same stream changes README.txt and promotes it. The
        // stream then moves past the version busy holds, while busy keeps its own local edit.
        File other = new File(standinHome(), "workspaces/busy2_alice");
        mivarex(standinHome(), "mkws", "-w", "busy2_alice", "-b", "dev", "-l", other.getPath());
        mivarex(other, "update");
        Files.writeString(new File(other, "README.txt").toPath(), "theirs\n");
        mivarex(other, "keep", "-c", "t", "README.txt");
        mivarex(other, "promote", "-c", "t", "README.txt");
        IFile f = write(p, "README.txt", "mine\n");
        ready(p);
        runTeamAction("Update MivaRex Workspace/Update Workspace", p);
        // The timeout is longer here because the update has to run before the error appears.
        Shell e = waitForShell("Error", 30_000);
        try {
            assertTrue(message(e), message(e).contains("cannot be updated"));
        } finally {
            close(e);
        }
        settle();
        // The refused update must leave the local edit untouched.
        assertEquals("mine\n", Files.readString(f.getLocation().toFile().toPath()));
    }

    @Test
    public void ignoreAndUnignore() throws Exception {
        IProject p = sharedProject("ignore", "dev", true);
        IFile f = write(p, "build.log", "log\n");
        File ig = new File(folder(p), ".acignore");
        // Seeds the ignore file with an entry longer than the file's name, for the check after the
        // removal.
        Files.writeString(ig.toPath(), "build.log.old\n");
        ready(f);
        runTeamAction("Add to Ignore", f);
        waitCached(f, "IGNORED");
        // Add to Ignore appends the file's name as a line of its own.
        assertTrue(Files.readAllLines(ig.toPath()).contains("build.log"));
        ready(f);
        runTeamAction("Remove from Ignore", f);
        settle();
        // entries that only hold the name stay
        assertEquals(java.util.List.of("build.log.old"), Files.readAllLines(ig.toPath()));
        waitCached(f, "EXTERNAL");
        // cached(f) is the full status text; EXTERNAL showing up must not leave IGNORED in it as
        // well.
        assertFalse(cached(f).contains("IGNORED"));
    }

    @Test
    public void copyAndPasteAsLink() throws Exception {
        IProject p = sharedProject("link", "dev", true);
        IFile f = p.getFile("README.txt");
        IFolder doc = p.getFolder("doc");
        ready(f, doc);
        // Copy as Link opens no dialog; it only records the source for the later Paste as Link.
        runTeamAction("Copy as Link", f);
        settle();
        ready(doc);
        Shell s = run("Paste as Link", "Paste Link", doc);
        try {
            type(s, "readme-link");
            press(s, "OK");
        } finally {
            close(s);
        }
        settle();
        String st = standin(p, "doc/readme-link");
        // Any status other than "none" shows that doc/readme-link is now known as an element.
        assertNotEquals("none", st);
        assertTrue(doc.getFile("readme-link").exists());
    }

    @Test
    public void renameSendsMoveAndDeleteLeavesMissing() throws Exception {
        IProject p = sharedProject("rename", "dev", true);
        IFile f = p.getFile("README.txt");
        ready(f);
        Shell s = run("Rename", "Rename.*", f);
        try {
            type(s, "READ.txt");
            press(s, "OK");
        } finally {
            close(s);
        }
        settle();
        assertTrue(p.getFile("READ.txt").exists());
        // the element itself was moved (a kept change), not a new external file
        assertTrue(standin(p, "READ.txt"), standin(p, "READ.txt").contains("kept"));
        IFile r = p.getFile("READ.txt");
        ready(r);
        // Delete on an element removes only the local copy. The status then reports the element as
        // missing, instead of dropping it.
        Shell d = run("Delete", "Delete.*", r);
        try {
            press(d, "OK");
        } finally {
            close(d);
        }
        settle();
        assertFalse(r.exists());
        assertTrue(standin(p, "READ.txt"), standin(p, "READ.txt").contains("missing"));
    }

    /** The entries are enabled from the cached status: each rule the jobs rest on, on one project. */
    @Test
    public void entriesFollowTheCachedStatus() throws Exception {
        IProject p = sharedProject("rules", "dev", true);
        IFile backed = p.getFile("README.txt");
        IFile external = write(p, "x.txt", "x\n");
        IFile modified = write(p, "doc/notes.txt", "changed\n");
        // All three statuses are cached before any enablement is read, because the entries are
        // enabled from that cache.
        ready(backed, external, modified);
        assertFalse("add a backed file", enabled("Add to Depot", backed));
        assertTrue(enabled("Add to Depot", external));
        assertFalse("keep an external file", enabled("Keep", external));
        assertFalse("purge a backed file", enabled("Revert To/Backed Version", backed));
        assertTrue(enabled("Keep", modified));
        assertFalse("anchor an external file", enabled("Anchor", external));
        assertFalse("defunct an external file", enabled("Defunct", external));
        assertFalse("ignore a tracked file", enabled("Add to Ignore", backed));
        assertFalse("unignore a file not ignored", enabled("Remove from Ignore", external));
        // The project is the workspace root, so entries that act on a single element are off for
        // it, while Update stays on.
        assertFalse("pop the workspace root", enabled("Revert To/Most Recent Version", p));
        assertFalse("populate the workspace root", enabled("Populate", p));
        assertFalse("link the workspace root", enabled("Copy as Link", p));
        // Copy as Link is off for a two-resource selection, even though one of the two is backed.
        assertFalse("copy two", enabled("Copy as Link", backed, external));
        assertTrue(enabled("Update MivaRex Workspace/Update Workspace", p));
    }

    /** Cancelled dialogs send nothing; a folder keep with nothing to keep says so. */
    @Test
    public void cancelledOrEmptyKeepSendsNothing() throws Exception {
        IProject p = sharedProject("cancel", "dev", true);
        IFile f = write(p, "README.txt", "changed\n");
        ready(f);
        Shell s = run("Keep", "Keep", f);
        try {
            // Cancel must send nothing, so the file stays only modified.
            press(s, "Cancel");
        } finally {
            close(s);
        }
        settle();
        assertEquals("(modified)", standin(p, "README.txt"));
        IFolder doc = p.getFolder("doc");
        ready(doc);
        // doc holds nothing changed or new, so the folder keep has nothing to do and reports it.
        s = run("Keep", "Keep", doc);
        Shell e = null;
        try {
            type(s, "nothing");
            press(s, "OK");
            e = waitForShell("Error", 20_000);
            assertTrue(message(e), message(e).contains("No elements to keep or add"));
        } finally {
            close(s);
            close(e);
        }
        settle();
        assertEquals("(backed)", standin(p, "doc/notes.txt"));
    }
}
