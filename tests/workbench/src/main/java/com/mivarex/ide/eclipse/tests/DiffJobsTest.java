/*
 * Checks the Team > Diff Against actions on one file of a shared project, switching the diff
 * viewer preference between the Eclipse compare editor, the default external tool and custom
 * scripts. Each test edits the file on disk through write and runs the action. It then reads the
 * result from the compare editor input, from the tool's log file or from a script's output file.
 * The After method resets the viewer preference and closes editors, so later tests start from the
 * default tool with no editors open.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Test;

/** Diff against most recent / backed / basis / file on disk, with each diff viewer of the preference. */
public class DiffJobsTest {
    @After
    public void viewerBack() throws Exception {
        setPref("mivarex.text.label.diff", "MivaRex");
        closeEditors();
    }

    @Test
    public void diffBackedOpensTheCompareEditor() throws Exception {
        IProject p = sharedProject("diffe", "dev", true);
        IFile f = p.getFile("src/Hello.java");
        String backed = read(f);
        write(f, "changed\n");
        // The Eclipse viewer opens a compare editor: the left side is the edited workspace file,
        // and the right side is the backed version labelled with the stream dev.
        setPref("mivarex.text.label.diff", "Eclipse");
        runTeamAction("Diff Against/Backed Version", f);
        CompareEditorInput in = compareEditor("Compare: Hello.java");
        DiffNode node = (DiffNode) in.getCompareResult();
        assertEquals("changed\n", content(node.getLeft()));
        assertEquals(backed, content(node.getRight()));
        assertTrue(in.getCompareConfiguration().getRightLabel(null), in.getCompareConfiguration().getRightLabel(null).endsWith("Version: dev"));
    }

    @Test
    public void diffMostRecentRunsAcdiffgui() throws Exception {
        IProject p = sharedProject("diffm", "dev", true);
        IFile f = p.getFile("doc/notes.txt");
        write(f, "kept\n");
        // Keeping "kept" makes it the most recent version, so the log should show it removed and
        // the disk text added.
        mivarex(p.getLocation().toFile(), "keep", "-c", "k", "doc/notes.txt");
        write(f, "on disk\n");
        runTeamAction("Diff Against/Most Recent Version", f);
        String log = toolLog("acdiffgui.log");
        assertTrue(log, log.contains(" -M " + f.getLocation() + " --title1 notes.txt"));
        assertTrue(log, log.contains("-kept") && log.contains("+on disk"));
    }

    @Test
    public void diffBasisRunsTheCustomTool() throws Exception {
        IProject p = sharedProject("diffc", "dev", true);
        IFile f = p.getFile("doc/notes.txt");
        String basis = read(f);
        write(f, "mine\n");
        File out = new File(standinHome(), "custom.out");
        // The script writes its arguments on one line, then the content of its first argument.
        // With the template below, $1 is the backing stream version and $2 is the workspace file.
        // So the first line ends with the file's location, and the output ends with the basis
        // text.
        File tool = script("rec.sh", "{ echo \"$@\"; cat \"$1\"; } > " + out);
        // A tool entry has the form Name=path|argument template, and the second preference picks
        // the entry by its name.
        setPref("mivarex.text.label.all.diff", "Rec=" + tool + "|{backing stream version} {workspace version}");
        setPref("mivarex.text.label.diff", "Rec");
        runTeamAction("Diff Against/Basis Version", f);
        waitForJobs();
        String got = Files.readString(out.toPath());
        assertTrue(got, got.split("\n")[0].endsWith(" " + f.getLocation()));
        assertTrue(got, got.endsWith(basis));
    }

    /** A custom tool that cannot be started is reported; a file with no basis version (only in the workspace) too. */
    @Test
    public void missingToolAndMissingBasisAreReported() throws Exception {
        IProject p = sharedProject("diffx", "dev", true);
        IFile f = p.getFile("doc/notes.txt");
        setPref("mivarex.text.label.all.diff", "Gone=/nonexistent/tool|{backing stream version} {workspace version}");
        setPref("mivarex.text.label.diff", "Gone");
        runTeamAction("Diff Against/Backed Version", f);
        String msg = closeMessage("Error");
        assertTrue(msg, msg.contains("Tool Gone could not be run"));
        IFile added = p.getFile("doc/new.txt");
        write(added, "new\n");
        // The file is added without a keep, so it exists in the workspace but has no basis
        // version.
        mivarex(p.getLocation().toFile(), "add", "-c", "a", "doc/new.txt");
        runTeamAction("Refresh/Refresh Selected Workspaces", p); // the add made outside Eclipse reaches the status cache
        waitForJobs();
        runTeamAction("Diff Against/Basis Version", added);
        msg = closeMessage("Error");
        assertTrue(msg, msg.contains("new.txt has no basis version"));
    }

    /** Only one text file is offered the diffs: not a folder, not two files. */
    @Test
    public void diffsNeedOneTextFile() throws Exception {
        IProject p = sharedProject("diffn", "dev", true);
        String[] diffs = { "Most Recent Version", "Backed Version", "Basis Version", "File on Disk..." };
        for (String d : diffs) assertTrue(d, enabled("Diff Against/" + d, p.getFile("doc/notes.txt")));
        for (String d : diffs) assertFalse(d, enabled("Diff Against/" + d, p.getFolder("doc")));
        for (String d : diffs) assertFalse(d, enabled("Diff Against/" + d, p.getFile("doc/notes.txt"), p.getFile("README.txt")));
    }
}
