package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.team.ui.history.IHistoryView;
import org.junit.After;
import org.junit.Test;

import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.ide.eclipse.team.history.MivaRexHistoryPage;

/** Job 15: Show history (the Team History view page) and the actions of its tables. */
public class HistoryJobsTest {
    @After
    public void close() {
        closeEditors();
    }

    /** Runs Team > Show History on f and waits for the page to list at least min transactions. */
    static MivaRexHistoryPage history(IFile f, int min) throws Exception {
        fire("Show History", f);
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(100)) {
            MivaRexHistoryPage page = ui(() -> {
                IHistoryView v = (IHistoryView) page().findView(IHistoryView.VIEW_ID);
                return v != null && v.getHistoryPage() instanceof MivaRexHistoryPage ? (MivaRexHistoryPage) v.getHistoryPage() : null;
            });
            if (page != null && ui(() -> page.getHistoryTable().getItemCount()) >= min) return page;
            if (System.currentTimeMillis() > end) throw new AssertionError("no history listed for " + f);
        }
    }

    static List<String> comments(MivaRexHistoryPage page) {
        return ui(() -> page.getTransactions().stream().map(t -> String.valueOf(t.getComment()).trim()).collect(Collectors.toList()));
    }

    /** The users' combo (the one holding "<All users>") of the page's toolbar. */
    static Combo users(MivaRexHistoryPage page) {
        return ui(() -> {
            org.eclipse.swt.widgets.Composite top = page.getHistoryTable().getShell();
            return find(top);
        });
    }

    private static Combo find(org.eclipse.swt.widgets.Composite c) {
        for (org.eclipse.swt.widgets.Control k : c.getChildren()) {
            if (k instanceof Combo && List.of(((Combo) k).getItems()).contains("alice")) return (Combo) k;
            if (k instanceof org.eclipse.swt.widgets.Composite) {
                Combo r = find((org.eclipse.swt.widgets.Composite) k);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void showHistoryListsTheTransactionsOfTheUserChosen() throws Exception {
        IFile f = RevisionJobsTest.twoVersions("hist");
        MivaRexHistoryPage page = history(f, 3);
        assertTrue(comments(page).toString(), comments(page).containsAll(List.of("one", "two", "initial import")));
        Combo users = users(page);
        assertNotNull("no user filter", users);
        uiRun(() -> {
            users.select(List.of(users.getItems()).indexOf("bob"));
            users.notifyListeners(SWT.Selection, new Event());
        });
        waitForJobs();
        assertEquals(0, (int) ui(() -> page.getHistoryTable().getItemCount()));
        uiRun(() -> {
            users.select(List.of(users.getItems()).indexOf("alice"));
            users.notifyListeners(SWT.Selection, new Event());
        });
        waitForJobs();
        assertTrue(comments(page).toString(), comments(page).containsAll(List.of("one", "two")));
    }

    @Test
    public void diffTwoVersionsOfTheHistory() throws Exception {
        IFile f = RevisionJobsTest.twoVersions("histdiff");
        MivaRexHistoryPage page = history(f, 3);
        Table t = ui(() -> page.getHistoryTable());
        uiRun(() -> {
            List<Transaction> tr = page.getTransactions();
            int one = 0, two = 0;
            for (int i = 0; i < tr.size(); i++) {
                if ("one".equals(String.valueOf(tr.get(i).getComment()).trim())) one = i;
                if ("two".equals(String.valueOf(tr.get(i).getComment()).trim())) two = i;
            }
            t.setSelection(new int[] { one, two });
        });
        fireMenu(t, "Diff Against/Other Version...");
        String log = toolLog("acdiffgui.log");
        assertTrue(log, log.contains("-one") && log.contains("+two") || log.contains("-two") && log.contains("+one"));
    }
}
