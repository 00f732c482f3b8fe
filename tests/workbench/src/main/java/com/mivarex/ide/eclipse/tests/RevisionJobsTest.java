/*
 * Tests the Compare With and Replace With MivaRex Revision actions. twoVersions gives a file two
 * kept versions and then different text on disk. Each test finds the compare editor by the title
 * that a freshly built MivaRexRevisionsCompareInput reports for the same file and mode. The
 * compare test reads the right side of every row, and the left side of the first row. The replace
 * test selects the row whose history comment is "reprev-one" and checks that the Replace button is
 * fully on screen. It presses the button and reads the file back.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

import com.mivarex.ide.eclipse.diff.MivaRexRevisionsCompareInput;

/** Compare with / Replace with MivaRex revision. */
public class RevisionJobsTest {
    @After
    public void close() throws Exception {
        closeEditors();
    }

    /** A project whose doc/notes.txt has the kept versions "one\n" and then "two\n" (comments NAME-one, NAME-two) in its workspace. */
    static IFile twoVersions(String name) throws Exception {
        IProject p = sharedProject(name, "dev", true);
        IFile f = p.getFile("doc/notes.txt");
        File ws = p.getLocation().toFile();
        for (String v : new String[] { "one\n", "two\n" }) {
            write(f, v);
            // The comment is the name plus the trimmed text, e.g. "cmprev-one" and "cmprev-two".
            // The replace test searches for these.
            mivarex(ws, "keep", "-c", name + "-" + v.trim(), "doc/notes.txt");
        }
        // The disk text matches neither kept version, so every revision compares as different from
        // the local file.
        write(f, "on disk\n");
        return f;
    }

    @Test
    public void compareWithRevisionListsEachVersion() throws Exception {
        IFile f = twoVersions("cmprev");
        runTeamAction("Compare With/MivaRex Revision...", f);
        // The false flag selects compare mode. Building an input only to read its title yields the
        // exact title that the open editor must carry.
        CompareEditorInput in = compareEditor(ui(() -> new MivaRexRevisionsCompareInput(f, List.of(), false).getTitle()));
        IDiffElement[] rows = ((DiffNode) in.getCompareResult()).getChildren();
        List<String> contents = Arrays.stream(rows).map(r -> {
            // The lambda inside map cannot throw checked exceptions, so they are rethrown
            // unchecked.
            try { return content(((DiffNode) r).getRight()); } catch (Exception e) { throw new RuntimeException(e); }
        }).collect(Collectors.toList());
        // Besides the two kept versions, the project's earlier content "line one\nline two\nline
        // three\n" must appear among the revisions.
        assertTrue(contents.toString(), contents.containsAll(List.of("one\n", "two\n", "line one\nline two\nline three\n")));
        assertEquals("on disk\n", content(((DiffNode) rows[0]).getLeft()));
    }

    @Test
    public void replaceWithRevisionChecksOutTheChosenVersion() throws Exception {
        IFile f = twoVersions("reprev");
        runTeamAction("Replace With/MivaRex Revision...", f);
        MivaRexRevisionsCompareInput in = (MivaRexRevisionsCompareInput) compareEditor(
                ui(() -> new MivaRexRevisionsCompareInput(f, List.of(), true).getTitle()));
        waitForJobs();
        shot("replace-with-revision");
        uiRun(() -> {
            Table t = in.getViewer().getTable();
            int row = 0;
            while (!"reprev-one".equals(String.valueOf(in.getHistory().get(row).getComment()).trim())) row++;
            t.setSelection(row);
            Button b = findButton(t.getShell(), "Replace");
            // The button bounds are mapped from its parent into shell coordinates. Both the
            // top-left and the bottom-right pixel (x + width - 1, y + height - 1) must lie in the
            // client area.
            Rectangle r = display().map(b.getParent(), t.getShell(), b.getBounds()), area = t.getShell().getClientArea();
            assertTrue("Replace button on screen: " + r + " in " + area, b.isVisible() && !r.isEmpty()
                    && area.contains(r.x, r.y) && area.contains(r.x + r.width - 1, r.y + r.height - 1));
            // A Selection event stands in for the click that a user would make on Replace.
            b.notifyListeners(SWT.Selection, new Event());
        });
        waitForJobs();
        // Once the jobs end, the file holds the first kept version, "one\n", instead of the disk
        // text.
        assertEquals("one\n", read(f));
    }
}
