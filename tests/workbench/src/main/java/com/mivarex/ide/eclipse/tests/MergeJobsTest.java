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
import org.junit.After;
import org.junit.Test;

import com.mivarex.ide.eclipse.data.StatusData;

/** Job 12: Merge an overlapped file. */
public class MergeJobsTest {
    static final String MINE = "line ONE\nline two\nline three\n", THEIRS = "line one\nline two\nline THREE\n", MERGED = "line ONE\nline two\nline THREE\n";

    @After
    public void back() {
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
        IProject p = project(name);
        File other = standinWorkspace(name + "o", "dev");
        mivarex(other, "update");
        Files.writeString(new File(other, "doc/notes.txt").toPath(), THEIRS);
        mivarex(other, "keep", "-c", "theirs", "doc/notes.txt");
        mivarex(other, "promote", "-c", "theirs", "doc/notes.txt");
        IFile f = p.getFile("doc/notes.txt");
        write(f, MINE);
        mivarex(p.getLocation().toFile(), "keep", "-c", "mine", "doc/notes.txt");
        assertTrue(status(f).isOverlap());
        return f;
    }

    @Test
    public void mergeWithAcdiffguiKeepsTheMergedFile() throws Exception {
        IFile f = overlap("merge");
        fire("Merge", f);
        String log = toolLog("acdiffgui.log");
        assertTrue(log, log.contains(MERGED));
        assertMergedAndKept(f, MERGED);
    }

    @Test
    public void mergeInTheCompareEditorKeepsTheSavedResult() throws Exception {
        IFile f = overlap("mergee");
        setPref("mivarex.text.label.merge", "Eclipse");
        fire("Merge", f);
        CompareEditorInput in = compareEditor("Merge: notes.txt");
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
