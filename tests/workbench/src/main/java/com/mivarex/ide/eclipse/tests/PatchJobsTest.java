/*
 * Sets up a shared project with one file kept through the client and then edited again, plus one
 * file that is only modified, and runs Team > Create Patch on it. The test fills the dialog's path
 * field, fires Select All, presses Create and closes the dialog if it is still open. After the
 * jobs finish it checks the patch file's header and the diff hunks of both files. The private text
 * helper finds the path field.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Create patch of the kept, modified and overlapping elements. */
public class PatchJobsTest {
    @Test
    public void createPatchWritesTheDiffsOfKeptAndModifiedFiles() throws Exception {
        IProject p = sharedProject("patch", "dev", true);
        IFile kept = p.getFile("src/Hello.java"), modified = p.getFile("doc/notes.txt");
        write(kept, "class Hello {}\n");
        // The keep happens through the client, so the kept version is "class Hello {}" and the
        // next write makes the file differ from it; that yields the "-class Hello {}" / "+class
        // Hello { int x; }" lines checked below.
        mivarex(p.getLocation().toFile(), "keep", "-c", "k", "src/Hello.java");
        write(kept, "class Hello { int x; }\n"); // a kept element: its diff runs alone, against the kept version
        write(modified, "line one\nline 2\nline three\n");
        File patch = new File(standinHome(), "p.patch");
        runTeamAction("Create Patch", p);
        Shell d = waitForShell("Create Patch", 30_000);
        try {
            uiRun(() -> {
                // text(d) returns the first Text found depth-first, which this dialog's layout
                // must make the output-path field.
                text(d).setText(patch.getPath());
                // The button gets SWT.MouseUp rather than a Selection event, so the test relies on
                // the button acting on mouse-up.
                findButton(d, "Select All").notifyListeners(SWT.MouseUp, new Event());
            });
            press(d, "Create");
        } finally {
            // Closing in finally keeps a failed press from leaving the modal dialog open for later
            // tests. The isDisposed check is needed because a successful Create has already
            // disposed it, and close on a disposed shell throws.
            uiRun(() -> { if (!d.isDisposed()) d.close(); });
        }
        // The patch may be written by a background job, so the file is read only after the jobs
        // are done.
        waitForJobs();
        String s = Files.readString(patch.toPath());
        assertTrue(s, s.startsWith("### Eclipse MivaRex Patch 1.0\n#P patch\n")); // the project line names the project
        assertTrue(s, s.contains("-class Hello {}\n+class Hello { int x; }") && s.contains("*** d1/1") && s.contains("- line two") && s.contains("+ line 2"));
    }

    /**
     * Searches depth-first, children before siblings' subtrees, and returns the first Text or null
     * if there is none.
     */
    private static Text text(org.eclipse.swt.widgets.Composite c) {
        for (org.eclipse.swt.widgets.Control k : c.getChildren()) {
            if (k instanceof Text) return (Text) k;
            if (k instanceof org.eclipse.swt.widgets.Composite) {
                Text t = text((org.eclipse.swt.widgets.Composite) k);
                if (t != null) return t;
            }
        }
        return null;
    }
}
