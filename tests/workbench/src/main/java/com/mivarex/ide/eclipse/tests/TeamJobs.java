package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

/** Helpers of the Team-menu job tests: a shared project in a stand-in workspace, status waits, dialogs. */
final class TeamJobs {
    private TeamJobs() {
    }

    static File folder(IProject p) {
        return p.getLocation().toFile();
    }

    /**
     * Selects the resources in the Project Explorer as a user does; the decorator and the actions' enablement schedule
     * the status jobs (ResourceStatusJob) for resources without cached status. Waits for them and selects again.
     */
    static void ready(IResource... rs) throws Exception {
        rs[0].getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
        select(rs);
        waitForJobs();
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(200)) {
            boolean all = true;
            for (IResource r : rs) all &= r.getType() == IResource.PROJECT || ResourcesManager.getInstance().getResourceDataFromCache(r) != null;
            if (all) break;
            if (System.currentTimeMillis() > end) throw new AssertionError("no status for " + List.of(rs));
            select(rs);
            waitForJobs();
        }
        select(rs);
        waitForJobs();
    }

    /** The plug-in's cached status of r, e.g. "[KEPT]" (the decorator draws from it). */
    static String cached(IResource r) {
        StatusData d = ResourcesManager.getInstance().getResourceDataFromCache(r);
        return d == null || d.getElementSyncInfo() == null ? "none" : d.getElementSyncInfo().getStatuses().toString();
    }

    /** The stand-in's status of the element at path (relative to the workspace folder), e.g. "(kept)(member)". */
    static String standin(IProject p, String path) throws Exception {
        Matcher m = Pattern.compile("status=\"([^\"]*)\"").matcher(mivarex(folder(p), "stat", "-fx", path));
        return m.find() ? m.group(1) : "none";
    }

    /** Runs the Team-menu entry on rs and waits for its dialog titled title (regex). */
    static Shell run(String entry, String title, IResource... rs) throws Exception {
        runTeamAction(entry, rs);
        return waitForShell(title, 20_000);
    }

    /** Types text into the dialog's first text field. */
    static void type(Shell s, String text) {
        uiRun(() -> first(s, Text.class, null).setText(text));
    }

    /** Presses the dialog's button (or ticks its check box) labelled label, as a click does. */
    static void press(Shell s, String label) {
        uiRun(() -> {
            Button b = first(s, Button.class, label);
            if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) b.setSelection(!b.getSelection());
            Event up = new Event();
            up.button = 1;
            b.notifyListeners(SWT.MouseUp, up); // some buttons act on the mouse release (e.g. Keep's "Advanced")
            if (!b.isDisposed()) b.notifyListeners(SWT.Selection, new Event());
        });
    }

    /** The texts of the dialog's labels (e.g. an error dialog's message). */
    static String message(Shell s) {
        return ui(() -> all(s, org.eclipse.swt.widgets.Label.class, null).stream().map(l -> l.getText()).collect(java.util.stream.Collectors.joining("\n")));
    }

    /** Presses every button labelled label (e.g. "Select All" of each table). */
    static void pressAll(Shell s, String label) {
        uiRun(() -> {
            for (Button b : all(s, Button.class, label)) b.notifyListeners(SWT.Selection, new Event());
        });
    }

    /** Closes the dialog if it is still open (tests call it in finally). */
    static void close(Shell s) {
        if (s != null) uiRun(() -> {
            if (!s.isDisposed()) s.close();
        });
    }

    /** Waits for the jobs and for a progress dialog of an action run through the progress service to go away. */
    static void settle() throws Exception {
        waitForJobs();
        for (long end = System.currentTimeMillis() + 60_000; ui(() -> java.util.Arrays.stream(display().getShells())
                .anyMatch(x -> x.isVisible() && x.getText().equals("Progress Information"))); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("progress dialog still open");
        }
        waitForJobs();
    }

    /** Whether the Team menu entry (label or "Sub/Label") of the selected resources is enabled. */
    static boolean enabled(String entry, IResource... rs) {
        return ui(() -> {
            Menu menu = select(rs).getCommonViewer().getControl().getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            try {
                Menu m = menu;
                for (String part : ("Team/" + entry).split("/")) {
                    MenuItem item = java.util.Arrays.stream(m.getItems())
                            .filter(i -> part.equals(i.getText().replace("&", "").split("\t")[0].trim())).findFirst()
                            .orElseThrow(() -> new AssertionError("no menu entry " + part));
                    if (item.getMenu() == null) return item.isEnabled();
                    m = item.getMenu();
                    m.notifyListeners(SWT.Show, new Event());
                }
                throw new AssertionError(entry + " is a sub-menu");
            } finally {
                menu.notifyListeners(SWT.Hide, new Event());
            }
        });
    }

    /** Closes the visible dialogs other than the workbench window; returns their titles. */
    static List<String> closeDialogs() {
        return ui(() -> {
            List<String> titles = new ArrayList<>();
            Shell main = org.eclipse.ui.PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
            for (Shell s : display().getShells()) {
                if (s != main && s.isVisible() && !s.isDisposed()) {
                    titles.add(s.getText());
                    s.close();
                }
            }
            return titles;
        });
    }

    /** Waits (bounded) until the cached status of r contains token, after the action's jobs. */
    static void waitCached(IResource r, String token) throws Exception {
        settle();
        for (long end = System.currentTimeMillis() + 20_000; !cached(r).contains(token); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(r + " cached " + cached(r) + ", expected " + token);
        }
    }

    private static <T extends Control> T first(Composite c, Class<T> type, String label) {
        List<T> l = all(c, type, label);
        if (l.isEmpty()) throw new AssertionError("no " + type.getSimpleName() + " " + label + " in " + c);
        return l.get(0);
    }

    private static <T extends Control> List<T> all(Composite c, Class<T> type, String label) {
        List<T> out = new ArrayList<>();
        for (Control k : c.getChildren()) {
            if (type.isInstance(k) && (label == null || label.equals(((Button) k).getText().replace("&", "")))) out.add(type.cast(k));
            if (k instanceof Composite) out.addAll(all((Composite) k, type, label));
        }
        return out;
    }
}
