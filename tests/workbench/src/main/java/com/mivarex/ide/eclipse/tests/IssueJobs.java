package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/** Helpers of the promote / change-package / web page tests: projects in stand-in workspaces, dialog widgets. */
final class IssueJobs {
    private IssueJobs() {
    }

    /** Makes the new element path (text: its name) in the stand-in workspace folder ws and promotes it to the backing stream. */
    static void newElement(File ws, String path) throws Exception {
        java.nio.file.Files.writeString(new File(ws, path).toPath(), path + "\n");
        mivarex(ws, "add", "-c", "new", path);
        mivarex(ws, "promote", "-c", "new", path);
    }

    /** Refreshes Eclipse's view of the project and waits for the plug-in's status jobs. */
    static void refresh(IProject p) throws Exception {
        p.refreshLocal(IResource.DEPTH_INFINITE, null);
        waitForJobs();
        teamMenu(p); // the Team menu decides enablement from the status cache, scheduling status jobs for what it lacks
        waitForJobs();
    }

    static <T extends Control> List<T> find(Control root, Class<T> type, Predicate<T> match) {
        return ui(() -> {
            List<T> out = new ArrayList<>();
            collect(root, type, match, out);
            return out;
        });
    }

    private static <T extends Control> void collect(Control c, Class<T> type, Predicate<T> match, List<T> out) {
        if (type.isInstance(c) && match.test(type.cast(c))) out.add(type.cast(c));
        if (c instanceof Composite) for (Control k : ((Composite) c).getChildren()) collect(k, type, match, out);
    }

    /** Presses the button labelled label (mnemonics ignored) in the dialog. */
    static void click(Shell s, String label) {
        List<Button> b = find(s, Button.class, x -> label.equals(x.getText().replace("&", "")));
        if (b.isEmpty()) throw new AssertionError("no button " + label + " in " + ui(s::getText));
        display().asyncExec(() -> {
            if (b.get(0).isDisposed()) return;
            if ((b.get(0).getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) b.get(0).setSelection(!b.get(0).getSelection());
            b.get(0).notifyListeners(SWT.Selection, new Event());
        });
        uiRun(() -> { });
    }

    /** Types text into the first text field of the dialog. */
    static void type(Shell s, String text) {
        Text t = find(s, Text.class, x -> true).get(0);
        uiRun(() -> t.setText(text));
    }

    /** Selects the row of issue num in the dialog's issue table, as a click on it does. */
    static void chooseIssue(Shell s, String num) {
        Table t = find(s, Table.class, x -> true).get(0);
        uiRun(() -> {
            for (TableItem i : t.getItems()) {
                if (num.equals(i.getText(0))) {
                    t.setSelection(i);
                    t.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
            throw new AssertionError("no issue " + num + " in " + Arrays.toString(Arrays.stream(t.getItems()).map(i -> i.getText(0)).toArray()));
        });
    }

    /** Checks the rows of paths in the dialog's check-box tables, unchecks the others; returns the paths of all rows. */
    static List<String> checkAll(Shell s, String... paths) {
        List<Table> tables = find(s, Table.class, x -> (x.getStyle() & SWT.CHECK) != 0);
        return ui(() -> {
            List<String> rows = new ArrayList<>();
            for (Table t : tables) for (TableItem i : t.getItems()) {
                i.setChecked(Arrays.asList(paths).contains(i.getText(0)));
                rows.add(i.getText(0));
            }
            return rows;
        });
    }

    /** Waits for the message dialog titled title, presses its OK and returns its message. */
    static String answerMessage(String title) throws Exception {
        Shell s = waitForShell(title, 60_000);
        String text = ui(() -> find(s, org.eclipse.swt.widgets.Label.class, l -> !l.getText().isEmpty()).stream()
                .map(org.eclipse.swt.widgets.Label::getText).collect(java.util.stream.Collectors.joining("\n")));
        click(s, "OK");
        return text;
    }

    /** The change-package records of the stand-in's model, one a line ("cpk issue=N eid=N ..."). */
    static String changePackages() throws Exception {
        StringBuilder b = new StringBuilder();
        for (String l : java.nio.file.Files.readAllLines(new File(standinHome(), "model.txt").toPath())) if (l.startsWith("cpk ")) b.append(l).append(" \n");
        return b.toString();
    }

    /** Waits (up to 2 minutes) until no progress dialog is shown and no job runs: an action run in the progress service is done. */
    static void waitForAction() throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        Thread.sleep(300);
        while (ui(() -> Arrays.stream(display().getShells()).anyMatch(x -> x.isVisible() && "Progress Information".equals(x.getText())))) {
            if (System.currentTimeMillis() > end) {
                shot("timeout");
                throw new AssertionError("action still running");
            }
            Thread.sleep(100);
        }
        waitForJobs();
    }

    /** Closes every dialog left open by a failed test. */
    static void closeDialogs() {
        uiRun(() -> {
            Shell main = org.eclipse.ui.PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
            for (Shell s : display().getShells()) if (s != main && s.isVisible()) s.close();
        });
    }
}
