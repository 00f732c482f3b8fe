package com.mivarex.ide.eclipse.tests;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

import com.mivarex.common.CacheManager;
import com.mivarex.ide.eclipse.WorkspaceInfoManager;

/**
 * Helpers for workbench tests. Tests run on a background thread: everything touching widgets goes
 * through {@link #ui}/{@link #uiRun}; actions fired from menus run asynchronously on the UI thread,
 * so a test can wait for the dialog or jobs they start ({@link #waitForShell}, {@link #waitForJobs}).
 */
public final class TestWorkbench {
    public static final String PLUGIN_ID = "com.mivarex.ide.eclipse";
    public static final String PROVIDER_ID = "com.mivarex.ide.eclipse.MivaRexProvider";
    public static final String CONSOLE_VIEW_ID = "com.mivarex.ide.eclipse.views.MivaRexConsoleView";
    public static final String EXECUTABLE_PREF = "mivarex.command.executable";

    private TestWorkbench() {
    }

    public interface UiRunnable {
        void run() throws Exception;
    }

    /** Runs c on the UI thread and returns its result; its exception is rethrown here. */
    public static <T> T ui(Callable<T> c) {
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        display().syncExec(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        if (error[0] instanceof RuntimeException) throw (RuntimeException) error[0];
        if (error[0] instanceof Error) throw (Error) error[0];
        if (error[0] != null) throw new RuntimeException(error[0]);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public static void uiRun(UiRunnable r) {
        ui(() -> {
            r.run();
            return null;
        });
    }

    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    public static IWorkbenchPage page() {
        return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
    }

    public static IViewPart showView(String id) {
        return ui(() -> page().showView(id));
    }

    /** A plug-in preference as the plug-in sees it (instance, then customization/default). */
    public static String pref(String key) {
        return Platform.getPreferencesService().getString(PLUGIN_ID, key, null, null);
    }

    /** The stand-in's model folder (MIVAREX_STANDIN_HOME, a fresh temp folder per test run). */
    public static File standinHome() {
        return new File(System.getenv("MIVAREX_STANDIN_HOME"));
    }

    /** Runs the configured MivaRex client (the stand-in) with args; returns its stdout, fails on a non-zero exit. */
    public static String mivarex(File dir, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(pref(EXECUTABLE_PREF));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new AssertionError(cmd + " failed:\n" + out);
        }
        return out;
    }

    /** Logs in to the stand-in's server (the plug-in then finds the session too). */
    public static void login(String user, String password) throws Exception {
        mivarex(standinHome(), "login", user, password);
    }

    /** Makes the stand-in workspace NAME on stream basis (more mkws options after) in a new folder of the stand-in home; returns the folder. */
    public static File standinWorkspace(String name, String basis, String... options) throws Exception {
        File folder = new File(standinHome(), "workspaces/" + name);
        List<String> mkws = new ArrayList<>(List.of("mkws", "-w", name, "-b", basis, "-l", folder.getPath()));
        mkws.addAll(List.of(options));
        mivarex(standinHome(), mkws.toArray(new String[0]));
        return folder;
    }

    /** Project NAME on a new stand-in workspace NAME of alice's on stream basis (more mkws options after), filled by update when update is set, shared. */
    public static IProject sharedProject(String name, String basis, boolean update, String... mkwsOptions) throws Exception {
        login("alice", "secret");
        File ws = standinWorkspace(name, basis, mkwsOptions);
        if (update) mivarex(ws, "update");
        return share(createProject(name, ws));
    }

    /** Creates and opens project NAME, located at location (null: in the Eclipse workspace folder). */
    public static IProject createProject(String name, File location) throws Exception {
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IProject p = ws.getRoot().getProject(name);
        ws.run(m -> {
            if (!p.exists()) {
                IProjectDescription d = ws.newProjectDescription(name);
                if (location != null) d.setLocation(new Path(location.getAbsolutePath()));
                p.create(d, m);
            }
            p.open(m);
        }, null);
        return p;
    }

    /**
     * Shares the project with MivaRex as the share wizard does at its end: maps it and loads its workspace information;
     * then waits for the status jobs that showing its Team menu schedules (the menu decides enablement from that cache).
     */
    public static IProject share(IProject p) throws Exception {
        CacheManager.getInstance().clearAllCaches(); // the plug-in's lists of workspaces are read anew: this one may be new
        RepositoryProvider.map(p, PROVIDER_ID);
        WorkspaceInfoManager.getInstance().updateWorkspaceInformation(p);
        p.refreshLocal(IResource.DEPTH_INFINITE, null);
        waitForJobs();
        teamMenu(p);
        waitForJobs();
        return p;
    }

    /** Shows the Project Explorer and selects the resources in it (as a click would). */
    public static CommonNavigator select(IResource... resources) {
        return ui(() -> {
            CommonNavigator nav = (CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER);
            nav.getCommonViewer().refresh();
            nav.selectReveal(new StructuredSelection(resources));
            nav.setFocus();
            return nav;
        });
    }

    /** Labels of the Team menu of the resources' Project Explorer context menu; sub-menu entries as "Sub/Item". */
    public static List<String> teamMenu(IResource... resources) {
        return ui(() -> {
            List<String> labels = new ArrayList<>();
            withTeamMenu(resources, false, team -> collect(team, "", labels));
            return labels;
        });
    }

    /**
     * Finds the Team menu entry whose label (e.g. "Update" or "MivaRex/Update") or contribution id is
     * labelOrId ("Compare With/…" and "Replace With/…" in the context menu itself), checks it is enabled and
     * selects it, as a click does. An entry still disabled is looked up once more after the status jobs that
     * showing the menu scheduled, as a user opens the menu again. The action runs on the UI thread after this returns.
     */
    public static void runTeamAction(String labelOrId, IResource... resources) throws InterruptedException {
        boolean top = labelOrId.startsWith("Compare With/") || labelOrId.startsWith("Replace With/");
        for (int tries = 2; ; tries--) {
            boolean last = tries == 1;
            boolean clicked = ui(() -> {
                MenuItem[] found = new MenuItem[1];
                withTeamMenu(resources, top, team -> {
                    MenuItem i = found[0] = find(team, "", labelOrId);
                    // queued before hiding the menu: the workbench disposes its contributed items right after
                    if (i != null && i.isEnabled()) display().asyncExec(() -> i.notifyListeners(SWT.Selection, new Event()));
                });
                if (found[0] == null) throw new AssertionError("no Team menu entry " + labelOrId + " in " + teamMenu(resources));
                if (!found[0].isEnabled() && last) throw new AssertionError("Team menu entry " + labelOrId + " is disabled");
                return found[0].isEnabled();
            });
            if (clicked) return;
            waitForJobs();
        }
    }

    /** Waits (up to 2 minutes) until the UI thread is idle and no job is running or waiting. */
    public static void waitForJobs() throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        for (int quiet = 0; quiet < 3; ) {
            uiRun(() -> { });
            List<Job> busy = Arrays.stream(Job.getJobManager().find(null))
                    .filter(j -> j.getState() == Job.RUNNING || j.getState() == Job.WAITING).collect(Collectors.toList());
            quiet = busy.isEmpty() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) throw new AssertionError("jobs still busy: " + busy);
            Thread.sleep(100);
        }
    }

    /** Waits (up to timeoutMs) for a visible shell whose title matches titleRegex, e.g. a dialog an action opened. */
    public static Shell waitForShell(String titleRegex, long timeoutMs) throws InterruptedException {
        Pattern title = Pattern.compile(titleRegex);
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shell s = ui(() -> Arrays.stream(display().getShells())
                    .filter(x -> x.isVisible() && title.matcher(x.getText()).matches()).findFirst().orElse(null));
            if (s != null) return s;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no shell '" + titleRegex + "' among "
                        + ui(() -> Arrays.stream(display().getShells()).map(Shell::getText).collect(Collectors.toList())));
            }
            Thread.sleep(100);
        }
    }

    /** With MIVAREX_SHOTS set: a screenshot of the screen as the file NAME.png in that folder. */
    public static void shot(String name) throws Exception {
        String dir = System.getenv("MIVAREX_SHOTS");
        if (dir == null) return;
        uiRun(() -> { while (display().readAndDispatch()) { } });
        Thread.sleep(300);
        new ProcessBuilder("import", "-window", "root", new File(dir, name + ".png").getPath()).inheritIO().start().waitFor();
    }

    // ---- menus (UI thread) ----

    private interface MenuUser {
        void use(Menu team) throws Exception;
    }

    /** Shows the resources' context menu and hands its Team menu (top: the context menu itself) to user. */
    private static void withTeamMenu(IResource[] resources, boolean top, MenuUser user) throws Exception {
        Menu menu = select(resources).getCommonViewer().getControl().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        try {
            if (top) {
                user.use(menu);
                return;
            }
            MenuItem team = Arrays.stream(menu.getItems()).filter(i -> "Team".equals(label(i))).findFirst().orElse(null);
            if (team == null || team.getMenu() == null) throw new AssertionError("no Team menu in " + labels(menu));
            team.getMenu().notifyListeners(SWT.Show, new Event());
            user.use(team.getMenu());
            team.getMenu().notifyListeners(SWT.Hide, new Event());
        } finally {
            menu.notifyListeners(SWT.Hide, new Event());
        }
    }

    private static void collect(Menu m, String prefix, List<String> out) {
        for (MenuItem i : m.getItems()) {
            if (label(i).isEmpty()) continue;
            out.add(prefix + label(i));
            if (i.getMenu() != null) {
                i.getMenu().notifyListeners(SWT.Show, new Event());
                collect(i.getMenu(), prefix + label(i) + "/", out);
            }
        }
    }

    private static MenuItem find(Menu m, String prefix, String labelOrId) {
        for (MenuItem i : m.getItems()) {
            String path = prefix + label(i);
            Object data = i.getData();
            if (labelOrId.equals(path) || labelOrId.equals(label(i))
                    || (data instanceof IContributionItem && labelOrId.equals(((IContributionItem) data).getId()))) {
                return i;
            }
            if (i.getMenu() != null) {
                i.getMenu().notifyListeners(SWT.Show, new Event());
                MenuItem f = find(i.getMenu(), path + "/", labelOrId);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String label(MenuItem i) {
        String s = i.getText();
        return s == null ? "" : s.replace("&", "").split("\t")[0].trim();
    }

    private static List<String> labels(Menu m) {
        return Arrays.stream(m.getItems()).map(TestWorkbench::label).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }
}
