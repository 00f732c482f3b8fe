package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewReference;
import org.junit.Test;

import com.mivarex.ide.eclipse.views.MivaRexFiltersView;

/**
 * The MivaRex searches, Show Status and Show Properties, from the Team menu into the search
 * view. One stand-in workspace holds an element in each state (see {@link #project()}).
 */
public class SearchesTest {
    static final String VIEW_ID = "com.mivarex.ide.eclipse.views.MivaRexFiltersView";
    static final String PENDING = "doc/notes.txt lnk new.txt src/Hello.java src/util src/util/Strings.java srch/over.txt srch/under.txt";
    private static IProject project;
    private static File ws;

    /** Workspace srch_alice on dev (the project's root), with the elements of each state made by the stand-in. */
    static synchronized IProject project() throws Exception {
        if (project != null) return project;
        login("alice", "secret");
        ws = standinWorkspace("srch_alice", "dev");
        File other = standinWorkspace("srchdev_alice", "dev"), d1 = standinWorkspace("srchd1_alice", "d1");
        for (File w : new File[] {ws, other, d1}) mivarex(w, "update");
        // what moves on in dev and d1 are new elements of srch/, so other tests keep the seed files as they are
        edit(d1, "srch/deep.txt", "d1"); mivarex(d1, "add", "srch/deep.txt"); mivarex(d1, "promote", "-I", "28538", "srch/deep.txt");
        mivarex(ws, "update"); edit(ws, "srch/deep.txt", "dev"); mivarex(ws, "keep", "srch/deep.txt"); mivarex(ws, "promote", "srch/deep.txt");
        edit(d1, "srch/deep.txt", "d1 again"); mivarex(d1, "keep", "srch/deep.txt");
        mivarex(d1, "promote", "-I", "28538", "srch/deep.txt");                         // d1 moves on: deep overlap
        edit(ws, "srch/under.txt", "1"); edit(ws, "srch/over.txt", "1");
        mivarex(ws, "add", "srch/under.txt", "srch/over.txt"); mivarex(ws, "promote", "srch/under.txt", "srch/over.txt");
        edit(ws, "srch/under.txt", "2"); mivarex(ws, "keep", "srch/under.txt"); mivarex(ws, "promote", "srch/under.txt");
        mivarex(ws, "co", "-v", "srch_alice/1", "srch/under.txt");                       // older than dev's: underlap
        mivarex(other, "update"); edit(other, "srch/over.txt", "other"); mivarex(other, "keep", "srch/over.txt");
        mivarex(other, "promote", "srch/over.txt"); edit(ws, "srch/over.txt", "mine"); mivarex(ws, "keep", "srch/over.txt"); // overlap
        edit(ws, "src/Hello.java", "kept"); mivarex(ws, "keep", "src/Hello.java"); edit(ws, "src/Hello.java", "modified");
        edit(ws, "doc/notes.txt", "modified, not kept");                                  // non-member
        edit(ws, "src/util/Strings.java", "kept"); mivarex(ws, "keep", "src/util/Strings.java");
        mivarex(ws, "defunct", "src/util");                                               // defunct; Strings.java stranded
        edit(ws, "new.txt", "new"); mivarex(ws, "add", "new.txt"); new File(ws, "new.txt").delete();   // missing
        edit(ws, "ext.txt", "external");
        mivarex(ws, "ln", "-s", "./doc/notes.txt", "lnk");
        project = share(createProject("srch", ws));
        return project;
    }

    static void edit(File w, String rel, String text) throws Exception {
        Files.createDirectories(new File(w, rel).getParentFile().toPath());
        Files.writeString(new File(w, rel).toPath(), text);
    }

    /** Runs the Team menu entry on the resources and returns the rows (location column) of the search view. */
    static Set<String> search(String entry, IResource... on) throws Exception {
        runTeamAction(entry, on);
        waitForJobs();
        return rows(view());
    }

    static MivaRexFiltersView view() {
        return ui(() -> (MivaRexFiltersView) page().findView(VIEW_ID));
    }

    static Set<String> rows(MivaRexFiltersView v) {
        return ui(() -> {
            Set<String> r = new TreeSet<>();
            for (TableItem i : ((TableViewer) v.viewer).getTable().getItems()) r.add(i.getText(1).replace('\\', '/').replaceFirst("^/?\\./", ""));
            return r;
        });
    }

    static List<String> column(MivaRexFiltersView v, int i) {
        return ui(() -> Arrays.stream(((TableViewer) v.viewer).getTable().getItems()).map(t -> t.getText(i)).collect(Collectors.toList()));
    }

    static Set<String> set(String s) {
        return new TreeSet<>(Arrays.asList(s.split(" ")));
    }

    /** The search combo of the view's tool bar. */
    static Combo combo(MivaRexFiltersView v) {
        return ui(() -> find(((TableViewer) v.viewer).getTable().getShell()));
    }

    static Combo find(Control c) {
        if (c instanceof Combo && Arrays.asList(((Combo) c).getItems()).contains("Mod.in Def. Grp.")) return (Combo) c;
        if (c instanceof Composite) for (Control k : ((Composite) c).getChildren()) { Combo f = find(k); if (f != null) return f; }
        return null;
    }

    @Test
    public void pendingSearchFillsViewWhoseComboAndMenuWork() throws Exception {
        IProject p = project();
        assertEquals(set(PENDING), search("MivaRex Searches/Search for Pending Elements", p));
        MivaRexFiltersView v = view();
        assertEquals("Pending Search (/srch)", ui(v::getContentDescription));
        Combo combo = combo(v);
        assertEquals("Pending", ui(combo::getText));
        // rows come sorted by location; the Element ID header sorts them by number
        assertEquals(new ArrayList<>(new TreeSet<>(column(v, 1))), column(v, 1));
        uiRun(() -> ((TableViewer) v.viewer).getTable().getColumn(4).notifyListeners(SWT.Selection, new Event()));
        List<Long> ids = column(v, 4).stream().map(Long::valueOf).collect(Collectors.toList());
        assertEquals(ids.stream().sorted().collect(Collectors.toList()), ids);
        // the row's context menu offers the element actions (the Team menu of its resource)
        Set<String> menu = ui(() -> {
            Table t = ((TableViewer) v.viewer).getTable();
            ((TableViewer) v.viewer).setSelection(new StructuredSelection(v.getInput().get(0)));
            Menu m = t.getMenu();
            m.notifyListeners(SWT.Show, new Event());
            Set<String> labels = new TreeSet<>();
            for (MenuItem i : m.getItems()) if ("Team".equals(i.getText().replace("&", ""))) {
                i.getMenu().notifyListeners(SWT.Show, new Event());
                for (MenuItem k : i.getMenu().getItems()) labels.add(k.getText().replace("&", ""));
            }
            m.notifyListeners(SWT.Hide, new Event());
            return labels;
        });
        assertTrue("Team menu of a search row: " + menu, menu.containsAll(Arrays.asList("Keep", "Promote", "Show Properties")));
        // choosing another search in the combo re-runs it on the same selection
        choose(v, "Mod.in Def. Grp.");
        assertEquals(set("src/Hello.java"), rows(view()));
        assertEquals("Modified in Default Group Search (/srch)", ui(view()::getContentDescription));
        choose(view(), "Deep Overlap");
        assertEquals(set("srch/deep.txt srch/over.txt"), rows(view()));
    }

    /** Every other search lists exactly the workspace's elements in its state. */
    @Test
    public void eachSearchListsItsElements() throws Exception {
        IProject p = project();
        String[][] cases = {
            {"Modified", "doc/notes.txt src/Hello.java"}, {"Kept", PENDING.replace("doc/notes.txt ", "")},
            {"Non-member", "doc/notes.txt"}, {"Default Group", PENDING.replace("doc/notes.txt ", "")},
            {"Modified Elements in Default Group", "src/Hello.java"}, {"Overlap", "srch/over.txt"},
            {"Deep Overlap", "srch/deep.txt srch/over.txt"}, {"Underlap", "srch/under.txt"}, {"External", ".project ext.txt"},
            {"Missing", "new.txt"}, {"Defunct", "src/util"}, {"Stranded", "src/util/Strings.java"}};
        for (String[] c : cases) {
            String label = c[0].startsWith("Modified Elements") ? "Search for " + c[0] : "Search for " + c[0] + " Elements";
            assertEquals(label, set(c[1]), search(label, p));
        }
        // stranded searches the entire workspace only: its view hides the search combo
        assertFalse(ui(() -> combo(view()).isVisible()));
    }

    /** A pinned view keeps its rows (the next search opens another view); Refresh re-runs the search. */
    @Test
    public void pinKeepsResultsAndRefreshRerunsSearch() throws Exception {
        IProject p = project();
        assertEquals(set("new.txt"), search("Search for Missing Elements", p));
        MivaRexFiltersView v = view();
        press(v, "Pin this page", true);
        try {
            runTeamAction("Search for Defunct Elements", p);
            waitForJobs();
            IViewReference[] refs = ui(() -> Arrays.stream(page().getViewReferences())
                    .filter(r -> r.getId().equals(VIEW_ID) && r.getView(false) != v).toArray(IViewReference[]::new));
            assertEquals(1, refs.length);
            assertEquals(set("new.txt"), rows(v));
            assertEquals(set("src/util"), rows((MivaRexFiltersView) ui(() -> refs[0].getView(false))));
            uiRun(() -> page().hideView(refs[0]));
        } finally {
            press(v, "Pin this page", false);
        }
        edit(ws, "new.txt", "back again");
        try {
            press(v, "Refresh", null);
            waitForJobs();
            assertEquals(new TreeSet<>(), rows(v));
        } finally {
            new File(ws, "new.txt").delete();
        }
    }

    /** Chooses the search in the view's combo, as a user does: the view re-runs it on the same selection. */
    static void choose(MivaRexFiltersView v, String search) throws Exception {
        Combo c = combo(v);
        uiRun(() -> { c.select(Arrays.asList(c.getItems()).indexOf(search)); c.notifyListeners(SWT.Selection, new Event()); });
        waitForJobs();
    }

    /** Presses the view's tool bar button with that tool tip (checked: the state of a toggle button). */
    static void press(MivaRexFiltersView v, String tip, Boolean checked) {
        Combo c = combo(v);
        uiRun(() -> {
            for (ToolItem i : ((ToolBar) c.getParent()).getItems()) if (tip.equals(i.getToolTipText())) {
                if (checked != null) i.setSelection(checked);
                i.notifyListeners(SWT.Selection, new Event());
                return;
            }
            fail("no button " + tip);
        });
    }

    /** A search needs folders or projects: a file selection disables it. */
    @Test
    public void searchOnFileIsDisabled() throws Exception {
        IResource f = project().getFile("README.txt");
        AssertionError e = assertThrows(AssertionError.class, () -> runTeamAction("Search for Pending Elements", f));
        assertTrue(e.getMessage(), e.getMessage().contains("disabled"));
    }

    @Test
    public void showStatusListsSelectedResources() throws Exception {
        IProject p = project();
        Set<String> rows = search("Show Status", p.getFile("README.txt"), p.getFile("doc/notes.txt"));
        assertEquals(set("README.txt doc/notes.txt"), rows);
        assertEquals("Show Status", ui(view()::getContentDescription).replaceAll("\\s*\\(.*", ""));
    }

    @Test
    public void showPropertiesOfALink() throws Exception {
        IProject p = project();
        IResource link = p.getFile("lnk");
        runTeamAction("Show Properties", link);
        Shell d = waitForShell("Properties", 30_000);
        try {
            String text = ui(() -> Arrays.stream(d.getChildren()).filter(c -> c instanceof Label)
                    .map(c -> ((Label) c).getText()).reduce("", String::concat));
            String eid = mivarex(ws, "stat", "-fx", "lnk").replaceAll("(?s).* id=\"(\\d+)\".*", "$1");
            for (String part : new String[] {"/./lnk", "slink", eid, "srch_alice/1", "kept", "/./doc/notes.txt"})
                assertTrue(part + " in " + text, text.contains(part));
        } finally {
            uiRun(d::close);
        }
    }

    /** Show Properties is for one resource, and not for a project that is the workspace root. */
    @Test
    public void showPropertiesNeedsOneResourceBelowTheRoot() throws Exception {
        IProject p = project();
        for (IResource[] sel : new IResource[][] {{p}, {p.getFile("README.txt"), p.getFile("ext.txt")}}) {
            AssertionError e = assertThrows(AssertionError.class, () -> runTeamAction("Show Properties", sel));
            assertTrue(e.getMessage(), e.getMessage().contains("disabled"));
        }
    }
}
