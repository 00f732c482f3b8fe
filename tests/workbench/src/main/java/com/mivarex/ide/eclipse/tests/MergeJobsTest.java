package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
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
        waitForJobs();
        assertTrue(log, log.contains(MERGED));
        assertEquals(MERGED, read(f));
        String stat = mivarex(f.getProject().getLocation().toFile(), "stat", "-fx", "doc/notes.txt");
        assertFalse(stat, stat.contains("overlap"));
        StatusData s = status(f);
        assertTrue(s.isKept() && !s.isOverlap());
    }
}
