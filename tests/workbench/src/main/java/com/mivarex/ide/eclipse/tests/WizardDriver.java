package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;

import java.io.File;
import java.util.List;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.ui.IConfigurationWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/** Opens the plug-in's wizards from their registries in a WizardDialog and drives their widgets. */
final class WizardDriver {
    private WizardDriver() {
    }

    /** The Team > Share Project wizard registered for MivaRex, initialised for the project. */
    static IWizard shareWizard(IProject project) throws Exception {
        {
            for (IConfigurationElement c : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor("org.eclipse.team.ui.configurationWizards")) {
                if (c.getAttribute("id").startsWith(PLUGIN_ID)) {
                    IConfigurationWizard w = (IConfigurationWizard) c.createExecutableExtension("class");
                    w.init(PlatformUI.getWorkbench(), project);
                    return w;
                }
            }
            throw new AssertionError("no MivaRex share wizard registered");
        }
    }

    /** The New wizard of the given id (org.eclipse.ui.newWizards), initialised with an empty selection. */
    static IWizard newWizard(String id) throws Exception {
        INewWizard w = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
        w.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        return w;
    }

    /**
     * Creates the wizard (by factory) and opens it in a non-blocking WizardDialog, later on the UI thread:
     * creating it may first ask for a login (answered by {@link #answerLogin}). Returns once it shows.
     */
    static WizardDialog open(Callable<IWizard> factory) throws Exception {
        WizardDialog[] d = new WizardDialog[1];
        display().asyncExec(() -> {
            try {
                d[0] = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), factory.call());
                d[0].setBlockOnOpen(false);
                d[0].create();
                d[0].getShell().setSize(820, 680);
                d[0].open();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        for (long end = System.currentTimeMillis() + 60_000; ui(() -> d[0] == null || d[0].getShell() == null || !d[0].getShell().isVisible()); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("wizard did not open; shells: " + shells());
            if (ui(() -> Arrays.stream(display().getShells()).anyMatch(s -> s.isVisible() && "MivaRex Login".equals(s.getText())))) {
                answerLogin("alice", "secret");
            }
            Thread.sleep(100);
        }
        return d[0];
    }

    /**
     * Logs the plug-in in as alice through its login dialog (LoginAction, as the Login entry does). The
     * client's user folder ($MIVAREX_HOME/.mivarex, where servers.xml goes) is made first, as the real client has it.
     */
    static void pluginLogin() throws Exception {
        new File(System.getenv("MIVAREX_HOME"), ".mivarex").mkdirs();
        display().asyncExec(() -> new com.mivarex.ide.eclipse.actions.LoginAction().doLogin(
                new org.eclipse.core.runtime.NullProgressMonitor(), false, null));
        answerLogin("alice", "secret");
        waitForJobs();
    }

    /** Answers the plug-in's login dialog (it shows the stand-in's server of acclient.cnf) with user and password. */
    static void answerLogin(String user, String password) throws Exception {
        Shell login = waitForShell("MivaRex Login", 30_000);
        uiRun(() -> {
            List<Text> texts = controls(login, Text.class, t -> true);
            for (Text t : texts) t.setText((t.getStyle() & SWT.PASSWORD) != 0 ? password : user);
        });
        shot("login");
        press(login, "OK");
        for (long end = System.currentTimeMillis() + 60_000; ui(() -> !login.isDisposed()); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("login dialog stays open");
        }
    }

    /** Waits for a message box over the shell, returns its text and closes it with OK. */
    static String answerMessage(Shell over) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(100)) {
            Shell box = ui(() -> Arrays.stream(display().getShells())
                    .filter(s -> s != over && s.isVisible() && s.getShells().length == 0
                            && !controls(s, Button.class, b -> "OK".equals(b.getText())).isEmpty()).findFirst().orElse(null));
            if (box != null) {
                String text = ui(() -> controls(box, org.eclipse.swt.widgets.Label.class, l -> true).stream()
                        .map(org.eclipse.swt.widgets.Label::getText).collect(Collectors.joining(" ")).trim());
                shot("message");
                press(box, "OK");
                for (long e2 = System.currentTimeMillis() + 10_000; ui(() -> !box.isDisposed()) && System.currentTimeMillis() < e2; ) Thread.sleep(50);
                return text;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("no message over " + ui(over::getText) + "; shells " + shells());
        }
    }

    /**
     * Answers a native (GTK) message box, which has no SWT shell to find and no window name: under the
     * test's Xvfb (no window manager) it is the unnamed small window at 0,0; its two buttons share its
     * bottom row. Clicks the left (first, e.g. No) or right (last, e.g. Yes) one through xdotool.
     * No ui() call may run while it is open: the UI thread is in its loop.
     */
    static void answerNativeBox(boolean right) throws Exception {
        String find = "for w in $(xdotool search --onlyvisible --name '^$'); do g=$(xdotool getwindowgeometry --shell $w);"
                + " eval \"$g\"; [ $X = 0 ] && [ $Y = 0 ] && [ $WIDTH -lt 800 ] && [ $HEIGHT -gt 50 ] && [ $HEIGHT -lt 300 ] && echo $WIDTH $HEIGHT; done";
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(300)) {
            Process p = new ProcessBuilder("sh", "-c", find).start();
            String[] wh = new String(p.getInputStream().readAllBytes()).trim().split("\\s+");
            p.waitFor();
            if (wh.length == 2) {
                Thread.sleep(500);
                String sdir = System.getenv("MIVAREX_SHOTS");
                if (sdir != null) new ProcessBuilder("import", "-window", "root", new File(sdir, "native-box.png").getPath()).start().waitFor();
                int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
                new ProcessBuilder("xdotool", "mousemove", String.valueOf(right ? w * 3 / 4 : w / 4), String.valueOf(h - 18),
                        "click", "1").inheritIO().start().waitFor();
                return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("no message box shown");
        }
    }

    /** Chooses MivaRex in the first table of the dialog (Synchronize, Share Project), as a click does. */
    static void chooseMivaRex(WizardDialog d) throws Exception {
        waitForJobs();
        display().asyncExec(() -> { // later on the UI thread, as a click: choosing it may ask for a login
            org.eclipse.swt.widgets.Table t = controls(d.getShell(), org.eclipse.swt.widgets.Table.class, x -> true).get(0);
            for (org.eclipse.swt.widgets.TableItem i : t.getItems()) {
                if (i.getText().contains("MivaRex")) {
                    t.setSelection(i);
                    Event e = new Event();
                    e.item = i;
                    t.notifyListeners(SWT.Selection, e);
                }
            }
        });
    }

    /** The title of the wizard's current page. */
    static String pageTitle(WizardDialog d) {
        return ui(() -> d.getCurrentPage().getTitle());
    }

    static List<String> shells() {
        return ui(() -> Arrays.stream(display().getShells()).map(Shell::getText).collect(Collectors.toList()));
    }

    /** Closes the dialog if it is still open (for finally blocks), and any message box left over it. */
    static void close(WizardDialog d) {
        uiRun(() -> {
            Shell shell = d.getShell();
            if (shell == null || shell.isDisposed()) return;
            for (Shell s : shell.getShells()) {
                if (!s.isDisposed()) s.close();
            }
            d.close();
        });
    }

    static <T extends Control> List<T> controls(Composite root, Class<T> type, Predicate<T> p) {
        return IssueJobs.find(root, type, p);
    }

    /** Presses the (enabled, visible) button labelled label in the shell, later on the UI thread (it may open a modal dialog). */
    static void press(Shell shell, String label) {
        Button b = ui(() -> {
            List<Button> bs = controls(shell, Button.class, x -> x.isVisible() && label.equals(x.getText().replace("&", "")));
            if (bs.isEmpty()) throw new AssertionError("no button " + label + " in " + shell.getText() + ":\n" + dump(shell, ""));
            if (!bs.get(0).isEnabled()) throw new AssertionError("button " + label + " is disabled in " + shell.getText());
            return bs.get(0);
        });
        display().asyncExec(() -> {
            if (b.getStyle() == (b.getStyle() | SWT.RADIO) || b.getStyle() == (b.getStyle() | SWT.CHECK)) b.setSelection(!b.getSelection());
            b.notifyListeners(SWT.Selection, new Event());
        });
    }

    /** Expands the tree items along the labels path as a click on each expander does; returns the last item. */
    static TreeItem expand(Tree tree, String... path) throws Exception {
        TreeItem item = null;
        for (String label : path) {
            TreeItem parent = item;
            long end = System.currentTimeMillis() + 30_000;
            while (true) {
                item = ui(() -> {
                    TreeItem[] items = parent == null ? tree.getItems() : parent.getItems();
                    return Arrays.stream(items).filter(i -> label.equals(i.getText())).findFirst().orElse(null);
                });
                if (item != null) break;
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no tree item " + label + " under " + (parent == null ? "root" : ui(parent::getText))
                            + ": " + ui(() -> Arrays.stream(parent == null ? tree.getItems() : parent.getItems()).map(TreeItem::getText).collect(Collectors.toList())));
                }
                waitForJobs();
            }
            TreeItem it = item;
            uiRun(() -> {
                if (it.getExpanded()) return;
                Event e = new Event();
                e.item = it;
                tree.notifyListeners(SWT.Expand, e);
                it.setExpanded(true);
            });
            waitForJobs();
        }
        return item;
    }

    /** Selects the items as clicks (with Ctrl) do. */
    static void selectItems(Tree tree, TreeItem... items) {
        uiRun(() -> {
            tree.setSelection(items);
            Event e = new Event();
            e.item = items[0];
            tree.notifyListeners(SWT.Selection, e);
        });
    }

    /** The controls below root, one a line, for failure messages. */
    static String dump(Composite root, String indent) {
        StringBuilder s = new StringBuilder();
        for (Control c : root.getChildren()) {
            String text = "";
            try {
                Object t = c.getClass().getMethod("getText").invoke(c);
                text = String.valueOf(t);
            } catch (Exception e) {
                // no text
            }
            s.append(indent).append(c.getClass().getSimpleName()).append(" '").append(text).append("'")
                    .append(c.isVisible() ? "" : " hidden").append(c.isEnabled() ? "" : " disabled").append('\n');
            if (c instanceof Composite) s.append(dump((Composite) c, indent + "  "));
        }
        return s.toString();
    }
}
