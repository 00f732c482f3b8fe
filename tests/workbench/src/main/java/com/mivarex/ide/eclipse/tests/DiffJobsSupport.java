package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.core.resources.IFile;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

/** Helpers of the diff/history/merge job tests. */
final class DiffJobsSupport {
    private DiffJobsSupport() {
    }

    /** The cached status after showing the Team menu (checkEnablement schedules the ResourceStatusJob that fills it). */
    static StatusData status(IResource r) throws Exception {
        teamMenu(r);
        waitForJobs();
        return ResourcesManager.getInstance().getResourceStatus(r, true);
    }

    static void setPref(String key, String value) {
        EclipsePlugin.getDefault().getPreferenceStore().setValue(key, value);
    }

    /** Runs the entry labelPath (e.g. "Diff Against/Other Version...") of a control's context menu, as a click does. */
    static void fireMenu(org.eclipse.swt.widgets.Control control, String labelPath) {
        IAction action = ui(() -> {
            Menu menu = control.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            try {
                MenuItem item = find(menu, labelPath.split("/"), 0);
                if (item == null || !(item.getData() instanceof ActionContributionItem)) throw new AssertionError("no entry " + labelPath);
                if (!item.isEnabled()) throw new AssertionError("entry " + labelPath + " is disabled");
                return ((ActionContributionItem) item.getData()).getAction();
            } finally {
                menu.notifyListeners(SWT.Hide, new Event());
            }
        });
        display().asyncExec(() -> action.runWithEvent(new Event()));
    }

    static MenuItem find(Menu m, String[] path, int i) {
        if (m == null) return null;
        m.notifyListeners(SWT.Show, new Event());
        MenuItem hit = Arrays.stream(m.getItems()).filter(x -> path[i].equals(x.getText().replace("&", "").split("\t")[0].trim()))
                .findFirst().orElse(null);
        return hit == null || i == path.length - 1 ? hit : find(hit.getMenu(), path, i + 1);
    }

    static String read(IFile f) throws Exception {
        return Files.readString(f.getLocation().toFile().toPath());
    }

    static void write(IFile f, String text) throws Exception {
        Files.writeString(f.getLocation().toFile().toPath(), text);
        f.getParent().refreshLocal(IResource.DEPTH_ONE, null);
    }

    /** An executable shell script in the stand-in home (a user's own diff/merge tool). */
    static File script(String name, String body) throws Exception {
        File f = new File(standinHome(), name);
        Files.writeString(f.toPath(), "#!/bin/sh\n" + body + "\n");
        f.setExecutable(true);
        return f;
    }

    /** Makes a diff3 script the merge tool of the preferences (D3), as a user configures a custom one. */
    static void useDiff3MergeTool() throws Exception {
        File tool = script("d3.sh", "diff3 -m \"$1\" \"$2\" \"$3\" > \"$4\"; exit 0");
        setPref("mivarex.text.label.all.merge", "D3=" + tool + "|{workspace version} {common ancestor version} {backing stream version} {merge results}");
        setPref("mivarex.text.label.merge", "D3");
    }

    static String content(Object typedElement) throws Exception {
        try (InputStream in = ((IStreamContentAccessor) typedElement).getContents()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits (bounded) for a non-empty file the stand-in tools write into the model folder, returns it and removes it. */
    static String toolLog(String name) throws Exception {
        File f = new File(standinHome(), name);
        for (long end = System.currentTimeMillis() + 30_000; !(f.isFile() && f.length() > 0); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + f);
        }
        Thread.sleep(300);
        String s = Files.readString(f.toPath());
        f.delete();
        return s;
    }

    /** Waits for the compare editor titled title and returns its input. */
    static CompareEditorInput compareEditor(String title) throws Exception {
        return compareEditor(i -> title.equals(i.getTitle()), title);
    }

    /** Waits for a compare editor whose input is of class type and returns its input. */
    static CompareEditorInput compareEditor(Class<?> type) throws Exception {
        return compareEditor(type::isInstance, type.getSimpleName());
    }

    private static CompareEditorInput compareEditor(java.util.function.Predicate<CompareEditorInput> which, String title) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(100)) {
            CompareEditorInput in = ui(() -> Arrays.stream(page().getEditorReferences()).map(r -> {
                try { return r.getEditorInput(); } catch (Exception e) { return null; }
            }).filter(i -> i instanceof CompareEditorInput && which.test((CompareEditorInput) i))
                    .map(i -> (CompareEditorInput) i).findFirst().orElse(null));
            if (in != null && in.getCompareResult() != null) return in;
            if (System.currentTimeMillis() > end) throw new AssertionError("no compare editor " + title);
        }
    }

    /** Closes all editors once they are fully created (closing a compare editor still being created upsets the workbench). */
    static void closeEditors() throws InterruptedException {
        waitForJobs();
        uiRun(() -> Arrays.stream(page().getEditorReferences()).forEach(r -> r.getEditor(true)));
        waitForJobs();
        uiRun(() -> page().closeAllEditors(false));
        waitForJobs();
    }

    /** Waits for a message dialog titled title, returns its text and presses OK (also when the caller fails later). */
    static String closeMessage(String title) throws Exception {
        Shell s;
        try {
            s = waitForShell(title, 30_000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ui(() -> Arrays.stream(display().getShells()).map(x -> x.getText() + ":" + x.isVisible()
                    + ":" + texts(x)).collect(java.util.stream.Collectors.joining("|"))));
        }
        try {
            return ui(() -> texts(s));
        } finally {
            uiRun(() -> s.close());
        }
    }

    static String texts(org.eclipse.swt.widgets.Composite c) {
        StringBuilder b = new StringBuilder();
        for (org.eclipse.swt.widgets.Control k : c.getChildren()) {
            if (k instanceof org.eclipse.swt.widgets.Label) b.append(((org.eclipse.swt.widgets.Label) k).getText()).append('\n');
            if (k instanceof org.eclipse.swt.widgets.Composite) b.append(texts((org.eclipse.swt.widgets.Composite) k));
        }
        return b.toString();
    }

    /** Whether the Team menu entry is enabled for the resources once their status is loaded. */
    static boolean enabled(String labelPath, IResource... resources) throws Exception {
        status(resources[0]);
        return TeamJobs.enabled(labelPath, resources);
    }

    /** Closes the dialog: presses the button labelled button (e.g. "OK", "Yes", "Cancel"). */
    static void press(Shell shell, String button) {
        uiRun(() -> {
            org.eclipse.swt.widgets.Button b = findButton(shell, button);
            if (b == null) throw new AssertionError("no button " + button + " in " + shell.getText());
            b.notifyListeners(SWT.Selection, new Event());
        });
    }

    static org.eclipse.swt.widgets.Button findButton(org.eclipse.swt.widgets.Composite c, String label) {
        for (org.eclipse.swt.widgets.Control k : c.getChildren()) {
            if (k instanceof org.eclipse.swt.widgets.Button && label.equals(((org.eclipse.swt.widgets.Button) k).getText().replace("&", ""))) {
                return (org.eclipse.swt.widgets.Button) k;
            }
            if (k instanceof org.eclipse.swt.widgets.Composite) {
                org.eclipse.swt.widgets.Button b = findButton((org.eclipse.swt.widgets.Composite) k, label);
                if (b != null) return b;
            }
        }
        return null;
    }
}
