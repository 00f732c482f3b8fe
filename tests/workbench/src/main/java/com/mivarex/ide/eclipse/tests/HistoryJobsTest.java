/*
 * Exercises the Team History page. history opens the page for a file and waits until its table
 * lists enough transactions, selectRows picks rows by comment, and fireMenu runs the context-menu
 * actions of the page's tables. Results are read from the page's transactions, from compare editor
 * inputs, from the default tool's log file, from dialogs or from the client's hist output. Most
 * tests start from RevisionJobsTest.twoVersions, whose file the assertions expect to carry
 * transactions commented prefix-one, prefix-two and initial import. Editors are closed after each
 * test, and tests that switch the diff or merge preference restore it in a finally block.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.team.ui.history.IHistoryView;
import org.junit.After;
import org.junit.Test;

import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.ide.eclipse.diff.CompareRemoteElementsInput;
import com.mivarex.ide.eclipse.diff.CompareRemoteResourcesInput;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

/** Show history (the Team History view page) and the actions of its tables. */
public class HistoryJobsTest {
    @After
    public void close() throws Exception {
        closeEditors();
    }

    /** Runs Team > Show History on f and waits for the page to list at least min transactions. */
    static MivaRexHistoryPage history(IFile f, int min) throws Exception {
        runTeamAction("Show History", f);
        // Polls every 100 ms for up to 30 s. The page counts only once its input is this file and
        // its history table has at least min rows, so a page still showing an earlier file is not
        // taken.
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(100)) {
            MivaRexHistoryPage page = ui(() -> {
                IHistoryView v = (IHistoryView) page().findView(IHistoryView.VIEW_ID);
                return v != null && v.getHistoryPage() instanceof MivaRexHistoryPage ? (MivaRexHistoryPage) v.getHistoryPage() : null;
            });
            if (page != null && f.equals(ui(() -> page.getInput())) && ui(() -> page.getHistoryTable().getItemCount()) >= min) {
                waitForJobs(); // the page refreshes once more when the status update it asked for arrives
                return page;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("no history listed for " + f);
        }
    }

    static List<String> comments(MivaRexHistoryPage page) {
        // String.valueOf turns a null comment into the text null instead of failing, and trim
        // drops surrounding whitespace so comments match exactly.
        return ui(() -> page.getTransactions().stream().map(t -> String.valueOf(t.getComment()).trim()).collect(Collectors.toList()));
    }

    /** The users' combo of the page's toolbar. */
    static Combo users(MivaRexHistoryPage page) throws Exception {
        // The combo is a private field read by reflection, so renaming that field in the page
        // breaks this helper.
        java.lang.reflect.Field f = MivaRexHistoryPage.class.getDeclaredField("userComboBox");
        f.setAccessible(true);
        return (Combo) f.get(page);
    }

    /** Selects the history rows of the transactions with these comments (one row fills the transaction table). */
    static Table selectRows(MivaRexHistoryPage page, String... comments) throws Exception {
        Table t = ui(() -> page.getHistoryTable());
        uiRun(() -> {
            List<Integer> rows = new java.util.ArrayList<>();
            for (int i = 0; i < t.getItemCount(); i++) {
                Object tr = t.getItem(i).getData();
                // Rows are matched by the trimmed comment of the Transaction stored as item data;
                // rows without a Transaction are skipped.
                if (tr instanceof Transaction && List.of(comments).contains(String.valueOf(((Transaction) tr).getComment()).trim())) rows.add(i);
            }
            t.setSelection(rows.stream().mapToInt(Integer::intValue).toArray());
            // In SWT, setSelection alone sends no Selection event, so the listener that fills the
            // transaction table is notified by hand.
            t.notifyListeners(SWT.Selection, new Event());
        });
        // Waits so that the transaction table is filled before the caller reads it.
        waitForJobs();
        return t;
    }

    @Test
    public void showHistoryListsTheTransactionsOfTheUserChosen() throws Exception {
        IFile f = RevisionJobsTest.twoVersions("hist");
        MivaRexHistoryPage page = history(f, 3);
        assertTrue(comments(page).toString(), comments(page).containsAll(List.of("hist-one", "hist-two", "initial import")));
        Combo users = users(page);
        uiRun(() -> {
            users.select(List.of(users.getItems()).indexOf("bob"));
            users.notifyListeners(SWT.Selection, new Event());
        });
        waitForJobs();
        // Choosing a user with no transactions on the file empties the table.
        assertEquals(0, (int) ui(() -> page.getHistoryTable().getItemCount()));
        uiRun(() -> {
            users.select(List.of(users.getItems()).indexOf("alice"));
            users.notifyListeners(SWT.Selection, new Event());
        });
        waitForJobs();
        assertTrue(comments(page).toString(), comments(page).containsAll(List.of("hist-one", "hist-two")));
    }

    /** The date interval dialog (toolbar clock) limits the list to the transactions of that range. */
    @Test
    public void dateIntervalLimitsTheHistory() throws Exception {
        IFile f = RevisionJobsTest.twoVersions("histdate");
        MivaRexHistoryPage page = history(f, 3);
        org.eclipse.jface.action.IAction date = (org.eclipse.jface.action.IAction) field(page, "dateAction");
        // The action opens a modal dialog, so it runs asynchronously and the test then waits for
        // the dialog's shell.
        display().asyncExec(date::run);
        org.eclipse.swt.widgets.Shell d = waitForShell("Date Interval", 30_000);
        try {
            Object dialog = field(page, "dialog");
            uiRun(() -> {
                // The two date pickers are private fields of the dialog, and setSelection(Date) is
                // invoked on them reflectively.
                Object from = field(dialog, "dtFrom"), to = field(dialog, "dtTo"); // the CDateTime widgets, as the user picks
                from.getClass().getMethod("setSelection", java.util.Date.class).invoke(from, new java.util.Date(1704067200000L)); // 2024/01/01
                // The end of the range is one day after now, so the transactions just made fall
                // inside it.
                to.getClass().getMethod("setSelection", java.util.Date.class).invoke(to, new java.util.Date(System.currentTimeMillis() + 86_400_000L));
            });
            press(d, "OK");
        } finally {
            // Closes the dialog only if pressing OK did not already dispose it; this also runs
            // when a step above failed.
            uiRun(() -> { if (!d.isDisposed()) d.close(); });
        }
        waitForJobs();
        assertTrue(comments(page).toString(), comments(page).containsAll(List.of("histdate-one", "histdate-two")));
        // The assertion expects the import transaction to lie outside the chosen range.
        assertFalse(comments(page).toString(), comments(page).contains("initial import"));
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void openAndDiffAVersionAgainstTheWorkspace() throws Exception {
        IFile f = RevisionJobsTest.twoVersions("histopen");
        setPref("mivarex.text.label.diff", "Eclipse");
        try {
            MivaRexHistoryPage page = history(f, 3);
            Table t = selectRows(page, "histopen-one");
            fireMenu(t, "Open");
            // Polls for up to 30 s until the active text editor's document holds exactly the text
            // of version one.
            for (long end = System.currentTimeMillis() + 30_000; !"one\n".equals(ui(() -> {
                org.eclipse.ui.IEditorPart ed = page().getActiveEditor();
                return ed instanceof org.eclipse.ui.texteditor.ITextEditor ? ((org.eclipse.ui.texteditor.ITextEditor) ed).getDocumentProvider()
                        .getDocument(ed.getEditorInput()).get() : null;
            })); Thread.sleep(100)) {
                if (System.currentTimeMillis() > end) throw new AssertionError("version one not opened");
            }
            // Switching back to the default viewer makes the next diff run the external tool whose
            // log is read below.
            setPref("mivarex.text.label.diff", "MivaRex");
            fireMenu(t, "Diff Against/File in Workspace");
            String log = toolLog("acdiffgui.log");
            assertTrue(log, log.contains("-one") && log.contains("+on disk") && log.contains(" -M " + f.getLocation() + " "));
        } finally {
            setPref("mivarex.text.label.diff", "MivaRex");
        }
    }

    @Test
    public void transactionTableDiffsAgainstThePreviousTransactionAndShowsProperties() throws Exception {
        IFile f = RevisionJobsTest.twoVersions("histtr");
        // The element id is read from the status cache before the history is shown, so it can be
        // compared with the text of the Properties dialog.
        String eid = status(f).getElementId();
        setPref("mivarex.text.label.diff", "Eclipse");
        try {
            MivaRexHistoryPage page = history(f, 3);
            selectRows(page, "histtr-two");
            Table versions = ui(() -> page.getTransactionTable());
            // The selected transaction holds exactly one version, the one of this file.
            assertEquals(1, (int) ui(() -> versions.getItemCount()));
            uiRun(() -> versions.setSelection(0));
            fireMenu(versions, "Properties");
            String props = closeMessage("Properties");
            assertTrue(props, props.contains("notes.txt") && props.contains("Element ID: " + eid));
            fireMenu(versions, "Diff Against/Previous Transaction");
            DiffNode n = (DiffNode) compareEditor(CompareRemoteElementsInput.class).getCompareResult();
            // The sides are compared as a set, so the test does not depend on which side holds
            // which version.
            assertEquals(Set.of("one\n", "two\n"), Set.of(content(n.getLeft()), content(n.getRight())));
        } finally {
            setPref("mivarex.text.label.diff", "MivaRex");
        }
    }

    @Test
    public void diffTwoVersionsOfTheHistory() throws Exception {
        IFile f = RevisionJobsTest.twoVersions("histdiff");
        MivaRexHistoryPage page = history(f, 3);
        Table t = selectRows(page, "histdiff-one", "histdiff-two");
        fireMenu(t, "Diff Against/Other Version...");
        String log = toolLog("acdiffgui.log");
        // Either order of the two versions is accepted.
        assertTrue(log, log.contains("-one") && log.contains("+two") || log.contains("-two") && log.contains("+one"));
    }

    /** doc/notes.txt changed to MergeJobsTest.MINE on disk while another workspace kept THEIRS: its history row. */
    static IFile theirsInHistory(String name) throws Exception {
        IFile f = sharedProject(name, "dev", true).getFile("doc/notes.txt");
        // A second workspace on the same stream updates, writes THEIRS and keeps it, so its
        // version appears in the file's history. The local file then gets MINE on disk without a
        // keep, which leaves changes on both sides to merge.
        File other = standinWorkspace(name + "o", "dev");
        mivarex(other, "update");
        Files.writeString(new File(other, "doc/notes.txt").toPath(), MergeJobsTest.THEIRS);
        mivarex(other, "keep", "-c", name + "-theirs", "doc/notes.txt");
        write(f, MergeJobsTest.MINE);
        return f;
    }

    /** Merge from a version of another workspace: acdiffgui merges, the result is kept with it as merged-from. */
    @Test
    public void mergeFromAVersionOfTheHistory() throws Exception {
        IFile f = theirsInHistory("histmrg");
        // Waits for at least two history rows, then selects the version kept by the other
        // workspace.
        Table t = selectRows(history(f, 2), "histmrg-theirs");
        fireMenu(t, "Merge From...");
        assertTrue(toolLog("acdiffgui.log").contains(MergeJobsTest.MERGED));
        MergeJobsTest.assertMergedAndKept(f, MergeJobsTest.MERGED);
        String hist = mivarex(f.getProject().getLocation().toFile(), "hist", "-fx", "doc/notes.txt");
        // The client's history records the merge against the other workspace's first version.
        assertTrue(hist, hist.contains("mergedAgainstNamedVersion=\"histmrgo_alice/1\""));
    }

    /** Patch from a version of another workspace: its change (anc -J .. version) is applied by a custom tool and kept. */
    @Test
    public void patchFromAVersionOfTheHistory() throws Exception {
        IFile f = theirsInHistory("histpat");
        // A diff3-based custom script replaces the default merge tool, so the patch is applied by
        // that script.
        useDiff3MergeTool();
        try {
            Table t = selectRows(history(f, 2), "histpat-theirs");
            fireMenu(t, "Patch From...");
            // The Merge Options dialog is answered with Keep, so the merged result is kept.
            press(waitForShell("Merge Options", 30_000), "Keep");
            MergeJobsTest.assertMergedAndKept(f, MergeJobsTest.MERGED);
        } finally {
            setPref("mivarex.text.label.merge", "MivaRex");
        }
    }
}
