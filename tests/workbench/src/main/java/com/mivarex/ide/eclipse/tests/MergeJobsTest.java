package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.After;
import org.junit.Test;

import com.mivarex.ide.eclipse.data.StatusData;

/** Merge an overlapped file. */
public class MergeJobsTest {
    static final String MINE = "line ONE\nline two\nline three\n", THEIRS = "line one\nline two\nline THREE\n", MERGED = "line ONE\nline two\nline THREE\n";

    @After
    public void back() throws Exception {
        setPref("mivarex.text.label.merge", "MivaRex");
        closeEditors();
    }

    /** The keep of the merge result leaves the file kept and no longer overlapped, in the stand-in and the status cache. */
    static void assertMergedAndKept(IFile f, String content) throws Exception {
        waitForJobs();
        assertEquals(content, read(f));
        String stat = mivarex(f.getProject().getLocation().toFile(), "stat", "-fx", f.getProjectRelativePath().toString());
        assertTrue(stat, stat.contains("(kept)") && !stat.contains("overlap"));
        StatusData s = status(f);
        assertTrue(s.getStatus(), s.isKept() && !s.isOverlap());
    }

    /** doc/notes.txt kept as MINE in the project's workspace while another workspace promoted THEIRS to dev: an overlap. */
    static IFile overlap(String name) throws Exception {
        return overlap(name, 1)[0];
    }

    /**
     * n new files doc/NAME-i.txt holding BASE in dev, kept as MINE in the project's workspace while another workspace
     * promoted THEIRS to dev: overlaps.
     */
    static IFile[] overlap(String name, int n) throws Exception {
        IProject p = sharedProject(name, "dev", true);
        File ws = p.getLocation().toFile(), other = standinWorkspace(name + "o", "dev");
        mivarex(other, "update");
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            paths[i] = "doc/" + name + "-" + i + ".txt";
            Files.writeString(new File(other, paths[i]).toPath(), "line one\nline two\nline three\n");
        }
        mivarex(other, cat(new String[] { "add", "-c", "base" }, paths));
        mivarex(other, cat(new String[] { "promote", "-c", "base" }, paths));
        mivarex(ws, "update");
        p.refreshLocal(IResource.DEPTH_INFINITE, null);
        IFile[] files = new IFile[n];
        for (int i = 0; i < n; i++) {
            Files.writeString(new File(other, paths[i]).toPath(), THEIRS);
            files[i] = p.getFile(paths[i]);
            write(files[i], MINE);
        }
        mivarex(other, cat(new String[] { "keep", "-c", "theirs" }, paths));
        mivarex(other, cat(new String[] { "promote", "-c", "theirs" }, paths));
        mivarex(ws, cat(new String[] { "keep", "-c", "mine" }, paths));
        runTeamAction("Refresh/Refresh Selected Workspaces", p); // the changes made outside Eclipse reach the status cache
        waitForJobs();
        for (IFile f : files) assertTrue(status(f).getStatus(), status(f).isOverlap());
        return files;
    }

    @Test
    public void mergeWithAcdiffguiKeepsTheMergedFile() throws Exception {
        IFile f = overlap("merge");
        runTeamAction("Merge", f);
        String log = toolLog("acdiffgui.log");
        assertTrue(log, log.contains(MERGED));
        assertMergedAndKept(f, MERGED);
    }

    @Test
    public void mergeInTheCompareEditorKeepsTheSavedResult() throws Exception {
        IFile f = overlap("mergee");
        setPref("mivarex.text.label.merge", "Eclipse");
        runTeamAction("Merge", f);
        CompareEditorInput in = compareEditor("Merge: " + f.getName());
        IEditorPart ed = ui(() -> java.util.Arrays.stream(page().getEditorReferences()).filter(r -> {
            try { return r.getEditorInput() == in; } catch (Exception e) { return false; }
        }).findFirst().get().getEditor(true));
        uiRun(() -> {
            StyledText left = editable(ed.getSite().getShell());
            left.setText(MERGED); // as the user edits the left (workspace) side
        });
        uiRun(() -> page().saveEditor(ed, false));
        assertMergedAndKept(f, MERGED);
    }

    /** A custom merge tool writes the result file; the Merge Options dialog keeps it. */
    @Test
    public void mergeWithACustomToolKeepsItsResult() throws Exception {
        IFile f = overlap("mergec");
        useDiff3MergeTool();
        runTeamAction("Merge", f);
        press(waitForShell("Merge Options", 30_000), "Keep");
        assertMergedAndKept(f, MERGED);
    }

    /** With several files the user is asked whether to auto-merge: Yes runs merge -K on each. */
    @Test
    public void autoMergeOfTwoFiles() throws Exception {
        IFile[] fs = overlap("mergea", 2);
        runTeamAction("Merge", fs);
        press(waitForShell("Merge", 30_000), "Yes");
        for (IFile f : fs) assertMergedAndKept(f, MERGED);
    }

    /** The compare editor merges one file at a time. */
    @Test
    public void compareEditorRefusesTwoFiles() throws Exception {
        IFile[] fs = overlap("merge2", 2);
        setPref("mivarex.text.label.merge", "Eclipse");
        runTeamAction("Merge", fs);
        assertTrue(closeMessage("Error").contains("Only overlapped elements can be merged."));
        assertTrue(status(fs[0]).isOverlap());
    }

    private static String[] cat(String[] a, String[] b) {
        String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static StyledText editable(Composite c) {
        for (Control k : c.getChildren()) {
            if (k instanceof StyledText && ((StyledText) k).getEditable() && k.isVisible()) return (StyledText) k;
            if (k instanceof Composite) {
                StyledText t = editable((Composite) k);
                if (t != null) return t;
            }
        }
        return null;
    }
}
