package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

/** Send to issue / Remove from issue: cpkadd and cpkremove with the issue chosen in Select Issue. */
public class ChangePackageTest {
    @After
    public void closeDialogs() {
        IssueJobs.closeDialogs();
    }

    @Test
    public void keptFileIsSentToAndRemovedFromAnIssue() throws Exception {
        IProject p = sharedProject("cpk1", "dev", true);
        File dir = p.getLocation().toFile();
        IFile f = p.getFile("doc/notes.txt");
        Files.writeString(f.getLocation().toFile().toPath(), "line one\nline 2\n");
        mivarex(dir, "keep", "-c", "second line", "doc/notes.txt");
        IssueJobs.refresh(p);
        String eid = eid(dir, "doc/notes.txt");

        sendOrRemove("Send to Issue", f, "28536");
        assertTrue(IssueJobs.changePackages(), IssueJobs.changePackages().contains("issue=28536 eid=" + eid + " "));

        sendOrRemove("Remove from Issue", f, "28536");
        assertFalse(IssueJobs.changePackages(), IssueJobs.changePackages().contains("issue=28536 eid=" + eid + " "));

        // no issue chosen: nothing is sent
        runTeamAction("Send to Issue", f);
        IssueJobs.click(waitForShell("Select Issue.*", 60_000), "Cancel");
        IssueJobs.waitForAction();
        assertFalse(IssueJobs.changePackages(), IssueJobs.changePackages().contains("eid=" + eid + " "));

        // an external file has no element: the client's refusal is shown
        IFile ext = p.getFile("doc/ext.txt");
        Files.writeString(ext.getLocation().toFile().toPath(), "external\n");
        IssueJobs.refresh(p);
        for (String entry : new String[] {"Send to Issue", "Remove from Issue"}) {
            chooseIssueFor(entry, ext, "28536");
            assertTrue(entry, IssueJobs.answerMessage("Error").contains("cannot be in a change package"));
            IssueJobs.waitForAction();
        }
    }

    private static void sendOrRemove(String entry, IFile f, String issue) throws Exception {
        chooseIssueFor(entry, f, issue);
        IssueJobs.waitForAction();
    }

    /** Runs the Team menu entry on f and answers its Select Issue dialog with issue. */
    private static void chooseIssueFor(String entry, IFile f, String issue) throws Exception {
        runTeamAction(entry, f);
        Shell s = waitForShell("Select Issue.*", 60_000);
        IssueJobs.chooseIssue(s, issue);
        IssueJobs.click(s, "OK");
    }

    static String eid(File dir, String path) throws Exception {
        Matcher m = Pattern.compile(" id=\"(\\d+)\"").matcher(mivarex(dir, "stat", "-fx", path));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void changePackageRuleOrElseTheDispatchTriggerDecidesTheIssueQuery() throws Exception {
        // dev (stream 2) matches the depot's change-package rule: its query offers all open issues
        IProject dev = sharedProject("cpk2", "dev", true);
        // integ (stream 3) matches no rule; the client_dispatch_promote trigger makes the default query, "My open issues", apply
        IProject integ = sharedProject("cpk3", "integ", true);
        assertEquals(Arrays.asList("28536", "28537"), offeredIssues(dev.getFile("README.txt")));
        assertEquals(Arrays.asList("28536"), offeredIssues(integ.getFile("README.txt")));
    }

    /** The issues Select Issue offers to Send to Issue for f, with the owner filter set to all users; cancels. */
    private static List<String> offeredIssues(IFile f) throws Exception {
        teamMenu(f);
        waitForJobs();
        runTeamAction("Send to Issue", f);
        Shell s = waitForShell("Select Issue.*", 60_000);
        Combo owner = IssueJobs.find(s, Combo.class, x -> true).get(0);
        Table t = IssueJobs.find(s, Table.class, x -> true).get(0);
        List<String> rows = ui(() -> {
            owner.select(owner.indexOf("All Users/Groups"));
            owner.notifyListeners(SWT.Selection, new Event());
            List<String> r = new ArrayList<>();
            for (TableItem i : t.getItems()) r.add(i.getText(0));
            Collections.sort(r);
            return r;
        });
        IssueJobs.click(s, "Cancel");
        IssueJobs.waitForAction();
        return rows;
    }
}
