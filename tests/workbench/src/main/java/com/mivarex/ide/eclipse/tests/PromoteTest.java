/*
 * Exercises the Promote team action through each dialog it can raise. These are the issue chooser,
 * the comment dialog, the list of changes for a folder, the change-package prompts, the
 * issue-number prompt and the error messages. Each test builds a shared project and changes files
 * on disk. It refreshes the project, runs the action and answers dialogs found by shell title with
 * a timeout. After IssueJobs.waitForAction, the result is checked through the mivarex command line
 * (hist, cat) and the plugin's resource status.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import com.mivarex.ide.eclipse.ResourcesManager;

/** Promote with its comment dialog and the issue chosen from the stand-in's issue query. */
public class PromoteTest {
    @After
    public void closeDialogs() {
        IssueJobs.closeDialogs();
    }

    @Test
    public void modifiedFileIsKeptAndPromotedWithAnIssue() throws Exception {
        IProject p = sharedProject("promote1", "dev", true);
        File dir = p.getLocation().toFile();
        IssueJobs.newElement(dir, "src/Kept.java"); // in no change package yet: the tests share the issues
        IFile f = p.getFile("src/Kept.java");
        // The new text is written straight to disk, so Eclipse only sees the change after the
        // refresh that follows.
        Files.writeString(f.getLocation().toFile().toPath(), "class Kept { /* promoted */ }\n");
        IssueJobs.refresh(p);
        waitForJobs();
        runTeamAction("Promote", f);
        // The title is a regular expression, so any "Select Issue" title variant matches; the
        // first promote may wait up to a minute for it.
        Shell s = waitForShell("Select Issue.*", 60_000);
        shot("select-issue");
        IssueJobs.chooseIssue(s, "28536");
        IssueJobs.click(s, "OK");
        Shell c = waitForShell("Promote", 20_000);
        shot("promote-comment");
        IssueJobs.type(c, "fixed the greeting");
        IssueJobs.click(c, "OK");
        IssueJobs.waitForAction();
        // hist -fx returns XML for the dev stream. The same text must show a promote transaction
        // and the chosen issue number, 28536.
        String hist = mivarex(dir, "hist", "-fx", "-s", "dev", "src/Kept.java");
        assertTrue(hist, hist.contains("promote"));
        assertEquals("class Kept { /* promoted */ }\n", mivarex(dir, "cat", "-v", "dev", "src/Kept.java"));
        assertTrue(hist, hist.contains("<issueNum>28536</issueNum>"));
        // After the promote, the plugin's cached status for the file must report it as backed.
        assertTrue(ResourcesManager.getInstance().getResourceStatus(f).isBacked());
    }

    @Test
    public void folderPromoteAddsChosenExternalsAndKeepsModifiedFilesFirst() throws Exception {
        IProject p = sharedProject("promote2", "dev", true);
        File dir = p.getLocation().toFile();
        // Added.java is written only to disk and never added, so it reaches the promote only as an
        // external offered in the list of changes.
        Files.writeString(new File(dir, "src/Added.java").toPath(), "class Added {}\n");
        IssueJobs.newElement(dir, "doc/Pending.txt");
        // Pending.txt first becomes an element, then gets new content, so it is the modified file
        // the folder promote carries.
        Files.writeString(new File(dir, "doc/Pending.txt").toPath(), "changed\n");
        IssueJobs.refresh(p);
        runTeamAction("Promote", p);
        IssueJobs.chooseIssue(waitForShell("Select Issue.*", 60_000), "28536");
        // The chooser stays open after the issue is picked. A short wait finds that same shell
        // again to press OK.
        IssueJobs.click(waitForShell("Select Issue.*", 1000), "OK");
        Shell c = waitForShell("Promote", 20_000);
        IssueJobs.type(c, "folder promote"); // "Promote recursively" is checked for a folder
        IssueJobs.click(c, "OK");
        // After the comment dialog, a second shell titled Promote lists the changes. Both the
        // external and the modified file must be offered there and ticked.
        Shell changes = waitForShell("Promote", 60_000);
        shot("promote-changes");
        List<String> rows = IssueJobs.checkAll(changes, "src/Added.java", "doc/Pending.txt");
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("src/Added.java", "doc/Pending.txt")));
        IssueJobs.click(changes, "OK");
        IssueJobs.waitForAction();
        // Dev must now serve the content of both files: the added external and the modified
        // element.
        assertEquals("class Added {}\n", mivarex(dir, "cat", "-v", "dev", "src/Added.java"));
        assertEquals("changed\n", mivarex(dir, "cat", "-v", "dev", "doc/Pending.txt"));
        assertTrue(ResourcesManager.getInstance().getResourceStatus(p.getFile("doc/Pending.txt")).isBacked());
    }

    @Test
    public void changePackageGapAndMergePromptsRerunPromoteWithTheChosenFlag() throws Exception {
        IProject p = sharedProject("promote3", "dev", true);
        File dir = p.getLocation().toFile();
        IssueJobs.newElement(dir, "src/Gap.java");
        IssueJobs.newElement(dir, "doc/Merge.txt");
        // A second workspace on dev provides the other workspace's version of Merge.txt that makes
        // the merge case.
        File other = standinWorkspace("promote3b", "dev");
        mivarex(other, "update");
        // issue 28536 holds an older Gap.java of this workspace, 28537 the one dev shows now: a gap
        for (String issue : new String[] {"28536", "28537"}) {
            Files.writeString(new File(dir, "src/Gap.java").toPath(), "class Gap { /* " + issue + " */ }\n");
            mivarex(dir, "keep", "-c", issue, "src/Gap.java");
            // Each pass keeps and promotes Gap.java under its own issue. After the loop, issue
            // 28536 holds the first text and 28537 the second, which dev shows.
            mivarex(dir, "promote", "-c", issue, "-I", issue, "src/Gap.java");
        }
        // issue 28536 holds a Merge.txt of another workspace: a merge
        Files.writeString(new File(other, "doc/Merge.txt").toPath(), "other\n");
        mivarex(other, "keep", "-c", "other", "doc/Merge.txt");
        // cpkadd puts the other workspace's kept Merge.txt into issue 28536 without promoting it.
        mivarex(other, "cpkadd", "-I", "28536", "doc/Merge.txt");
        Files.writeString(new File(dir, "src/Gap.java").toPath(), "class Gap { /* gap */ }\n");
        Files.writeString(new File(dir, "doc/Merge.txt").toPath(), "merged\n");
        IssueJobs.refresh(p);
        // Each row holds the file, the button that answers the change-package prompt, and the text
        // dev must show afterwards. "Proceed" answers the gap on Gap.java and "Yes" the merge on
        // Merge.txt.
        String[][] cases = {{"src/Gap.java", "Proceed", "class Gap { /* gap */ }\n"}, {"doc/Merge.txt", "Yes", "merged\n"}};
        for (String[] c : cases) {
            IFile f = p.getFile(c[0]);
            teamMenu(f);
            waitForJobs();
            runTeamAction("Promote", f);
            IssueJobs.chooseIssue(waitForShell("Select Issue.*", 60_000), "28536");
            IssueJobs.click(waitForShell("Select Issue.*", 1000), "OK");
            Shell comment = waitForShell("Promote", 20_000);
            IssueJobs.type(comment, "with 28536");
            IssueJobs.click(comment, "OK");
            // The prompt is a further shell titled Promote that appears only after the comment
            // dialog is done, hence the longer wait.
            Shell prompt = waitForShell("Promote", 60_000);
            shot("cpk-" + c[1]);
            IssueJobs.click(prompt, c[1]);
            IssueJobs.waitForAction();
            // The file path is the failure message. Dev holding the local text shows that the
            // promote was run again with the answer applied.
            assertEquals(c[0], c[2], mivarex(dir, "cat", "-v", "dev", c[0]));
        }
    }

    @Test
    public void issueAskedForByThePromoteIsTypedIn() throws Exception {
        login("alice", "secret");
        // a depot d2 in the stand-in's model, with no change-package rules and no triggers; its stream asks for an issue
        Files.writeString(new File(standinHome(), "model.txt").toPath(), "depot num=1000 name=d2 root=1000\nelem eid=1000 depot=d2 type=dir\n"
                + "ver stream=1000 ver=1 eid=1000 real=1000/1 name= type=dir trans=1\n"
                + "stream num=1000 name=d2 depot=d2 type=normal time=1700000500 start=1700000500 requireIssue=true\n"
                + "issue num=28601 depot=d2 status=Open type=defect title=d2 assignedTo=1 submittedBy=1 submitted=1700000500\n",
                java.nio.file.StandardOpenOption.APPEND);
        // The project sits on the d2 stream appended to model.txt above, so this promote meets the
        // requireIssue rule.
        IProject p = sharedProject("promote4", "d2", true);
        File dir = p.getLocation().toFile();
        Files.writeString(new File(dir, "a.txt").toPath(), "a\n");
        mivarex(dir, "add", "-c", "new", "a.txt");
        IssueJobs.refresh(p);
        IFile f = p.getFile("a.txt");
        teamMenu(f);
        waitForJobs();
        // No issue chooser is awaited here. The comment dialog comes first, and the issue is typed
        // into the prompt that the promote raises afterwards.
        runTeamAction("Promote", f);
        Shell comment = waitForShell("Promote", 60_000);
        IssueJobs.type(comment, "asks for an issue");
        IssueJobs.click(comment, "OK");
        Shell ask = waitForShell("Enter Issue Number", 60_000);
        shot("enter-issue");
        IssueJobs.type(ask, "28601");
        IssueJobs.click(ask, "OK");
        IssueJobs.waitForAction();
        assertEquals("a\n", mivarex(dir, "cat", "-v", "d2", "a.txt"));
    }

    @Test
    public void promoteErrorPathsSendNoPromote() throws Exception {
        IProject p = sharedProject("promote5", "dev", true);
        File dir = p.getLocation().toFile(), other = standinWorkspace("promote5b", "dev");
        // Hello.java changed here and, meanwhile, in dev: an overlap
        mivarex(other, "update");
        Files.writeString(new File(other, "src/Hello.java").toPath(), "class Hello { /* other */ }\n");
        mivarex(other, "keep", "-c", "other", "src/Hello.java");
        mivarex(other, "promote", "-c", "other", "src/Hello.java");
        Files.writeString(new File(dir, "src/Hello.java").toPath(), "class Hello { /* here */ }\n");
        IssueJobs.refresh(p);
        // This history snapshot is compared at the end to show that none of the four failing
        // attempts below added a transaction to dev.
        String before = mivarex(dir, "hist", "-fx", "-s", "dev");
        runTeamAction("Promote", p.getFolder("src"));
        IssueJobs.chooseIssue(waitForShell("Select Issue.*", 60_000), "28536");
        IssueJobs.click(waitForShell("Select Issue.*", 1000), "OK");
        Shell o = waitForShell("Promote", 20_000);
        IssueJobs.type(o, "overlap");
        IssueJobs.click(o, "OK");
        // The same variable now holds the list of changes. Hello.java must be offered there before
        // OK triggers the overlap error.
        o = waitForShell("Promote", 60_000);
        assertTrue(IssueJobs.checkAll(o, "src/Hello.java").contains("src/Hello.java"));
        IssueJobs.click(o, "OK");
        String overlap = IssueJobs.answerMessage("Error");
        assertTrue(overlap, overlap.startsWith("These elements overlap") && overlap.contains("Hello.java"));
        // a folder with no pending or external element
        runTeamAction("Promote", p.getFolder("src/util"));
        IssueJobs.chooseIssue(waitForShell("Select Issue.*", 60_000), "28536");
        IssueJobs.click(waitForShell("Select Issue.*", 1000), "OK");
        Shell c = waitForShell("Promote", 20_000);
        IssueJobs.type(c, "nothing");
        IssueJobs.click(c, "OK");
        assertEquals("There are no elements to promote.", IssueJobs.answerMessage("Error"));
        // not recursively: the folder itself is not kept
        runTeamAction("Promote", p.getFolder("src"));
        IssueJobs.chooseIssue(waitForShell("Select Issue.*", 60_000), "28536");
        IssueJobs.click(waitForShell("Select Issue.*", 1000), "OK");
        c = waitForShell("Promote", 20_000);
        IssueJobs.type(c, "not recursively");
        // Clicking "Promote recursively" clears the box, since it is checked for a folder. The
        // folder itself is then the only candidate and yields its own error text.
        IssueJobs.click(c, "Promote recursively");
        IssueJobs.click(c, "OK");
        assertEquals("The selected folder has no elements to promote.", IssueJobs.answerMessage("Error"));
        // no issue chosen: the promote ends before its comment dialog
        Files.writeString(new File(dir, "README.txt").toPath(), "changed\n");
        IssueJobs.refresh(p);
        runTeamAction("Promote", p.getFile("README.txt"));
        // Cancelling the chooser must end the action with no comment dialog, which the check on
        // visible Promote shells below confirms.
        IssueJobs.click(waitForShell("Select Issue.*", 60_000), "Cancel");
        IssueJobs.waitForAction();
        assertFalse(ui(() -> java.util.Arrays.stream(display().getShells()).anyMatch(x -> x.isVisible() && "Promote".equals(x.getText()))));
        assertEquals(before, mivarex(dir, "hist", "-fx", "-s", "dev"));
    }
}
