/*
 * Drives the plug-in's session actions from the Team menu, then checks their effects with the
 * mivarex command-line client, the console view and files on disk. Each test starts from
 * loggedOutProject, which shares a project and logs out on the command line, so the plug-in has to
 * ask for a login. answerLogin fills in and confirms the login dialog, and uiLogin chains the Team
 * action, that dialog and the job wait into one login. The widget helpers at the end reach SWT
 * only through ui or uiRun, and press fires buttons with asyncExec so that a modal dialog they
 * open does not block the test thread.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.mivarex.commons.commands.Session;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.views.MivaRexConsoleView;

/** Login (dialog, wrong password, expired token), logout, synchronize time and workspace information. */
public class SessionJobsTest {

    /** A shared project on a fresh stand-in workspace of alice's, with nobody logged in afterwards. */
    static IProject loggedOutProject(String name) throws Exception {
        IProject p = sharedProject(name, "dev", false);
        // Logging out on the command line ends the session that sharing the project left behind,
        // so the next Team action finds nobody logged in and shows the login dialog.
        mivarex(standinHome(), "logout");
        showView(CONSOLE_VIEW_ID);
        waitForJobs();
        return p;
    }

    /** Answers the open login dialog; returns the dialog shell. */
    static Shell answerLogin(String user, String password) throws Exception {
        // Waits up to 20 s for the dialog. The first two Text widgets found by a depth-first walk
        // of the dialog are taken as the user and password fields, so a change in field order
        // would swap them.
        Shell s = waitForShell("MivaRex Login", 20_000);
        uiRun(() -> {
            Text[] t = find(s, Text.class);
            t[0].setText(user);
            t[1].setText(password);
        });
        // press only queues the click, so the dialog can still be open when this returns; callers
        // that need it closed follow with waitClosed.
        press(s, "OK");
        return s;
    }

    /** Logs in through the Team menu's Login entry and its dialog. */
    static Session uiLogin(IProject p) throws Exception {
        runTeamAction("Login", p);
        Shell s = answerLogin("alice", "secret");
        waitClosed(s);
        waitForJobs();
        // Reads the session from the plug-in's default server, so the value reflects the most
        // recent login made through the dialog.
        return LoginSessionManager.getInstance().getDefaultServer().getSession();
    }

    @Test
    public void loginDialogWrongThenRightPassword() throws Exception {
        IProject p = loggedOutProject("loginproj");
        runTeamAction("Login", p);
        Shell login = answerLogin("alice", "wrong");
        // A wrong password brings up a separate Error shell, whose labels carry the server's
        // message.
        Shell error = waitForShell("Error", 20_000);
        try {
            assertTrue(message(error), message(error).contains("Failed authentication"));
        } finally {
            // Closed in finally so that a failed assertion does not leave a modal box blocking
            // later tests.
            close(error);
        }
        try {
            // The login dialog has to survive the failed attempt, because the same shell is
            // answered again below.
            assertFalse("dialog stays open after a failed login", ui(login::isDisposed));
            answerLogin("alice", "secret");
            waitClosed(login);
        } finally {
            close(login);
        }
        waitForJobs();
        Session s = LoginSessionManager.getInstance().getDefaultServer().getSession();
        // The plug-in's token is checked with the client's info command; its principal line proves
        // that the server knows the session as this user.
        assertTrue(mivarex(standinHome(), "info", "-H", "localhost:5050", "-A", s.getSecurityToken()).contains("Principal:\talice"));
        assertTrue(console(), console().contains("User alice logged in."));
        // The client's server list is read from .mivarex/servers.xml under the directory named by
        // the MIVAREX_HOME environment variable; it must record both the user and the port.
        String servers = Files.readString(new File(System.getenv("MIVAREX_HOME"), ".mivarex/servers.xml").toPath());
        assertTrue(servers, servers.contains("alice") && servers.contains("5050"));
        // The file name is relative, so it resolves against the process working directory printed
        // in the message.
        assertTrue("Ws-Server.xml in " + System.getProperty("user.dir"), new File("Ws-Server.xml").isFile());
    }

    @Test
    public void expiredTokenLeadsToLoginAndRetry() throws Exception {
        IProject p = loggedOutProject("expiredproj");
        Session old = uiLogin(p);
        // Logging out with the plug-in's own token kills the plug-in's session on the server
        // without the plug-in knowing.
        mivarex(standinHome(), "logout", "-H", "localhost:5050", "-A", old.getSecurityToken()); // the token dies
        // This command fails on the dead token. The plug-in then shows the login dialog, and after
        // the login it retries the command.
        runTeamAction("Synchronize Time", p);
        Shell login = answerLogin("alice", "secret");
        waitClosed(login);
        waitForJobs();
        // getSessionMapping(old) gives the session that replaced old. A non-null result with a
        // different token shows the retry ran under the new login.
        Session fresh = LoginSessionManager.getInstance().getSessionMapping(old);
        assertNotNull("the retried command uses the new session", fresh);
        assertNotEquals(old.getSecurityToken(), fresh.getSecurityToken());
        // (?s) lets .* cross line breaks, so the pattern only requires the started line to appear
        // somewhere before the finished line.
        assertTrue(console(), console().matches("(?s).*Synchronize Time started\\..*Synchronize Time finished\\..*"));
    }

    @Test
    public void workspaceInformationShowsTheWorkspace() throws Exception {
        IProject p = loggedOutProject("infoproj");
        uiLogin(p);
        runTeamAction("Workspace Information", p);
        Shell s = waitForShell("Workspace Information", 30_000);
        try {
            String m = message(s);
            assertTrue(m, m.contains("infoproj") && m.contains("Basis:") && m.contains("dev"));
        } finally {
            close(s);
        }
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        IProject p = loggedOutProject("logoutproj");
        Session s = uiLogin(p);
        runTeamAction("Logout", p);
        // Unlike the SWT dialogs, the native box cannot be reached through find, so the test waits
        // for it and clicks by screen position instead.
        Thread.sleep(2000); // the confirmation is a native message box: click its right-hand button (Yes)
        // Picks the first unnamed SWT top-level window whose geometry is not 200x200, and turns
        // its geometry into width, height, x and y.
        String box = "xwininfo -root -children | grep '(has no name): (\"SWT\"' | grep -v ' 200x200+' | head -1"
                + " | sed -E 's/.* ([0-9]+)x([0-9]+)\\+([0-9]+)\\+([0-9]+) .*/\\1 \\2 \\3 \\4/'";
        // Clicks three quarters of the way across and 18 pixels above the bottom edge. For a
        // 400x150 box at (100,200), that is x 100+300=400 and y 200+150-18=332.
        new ProcessBuilder("sh", "-c", "set -- $(" + box + "); xdotool mousemove $(($3+$1*3/4)) $(($4+$2-18)) click 1")
                .inheritIO().start().waitFor();
        waitForJobs();
        // After the logout, info with the old token reports that no one is logged in.
        assertTrue(mivarex(standinHome(), "info", "-H", "localhost:5050", "-A", s.getSecurityToken()).contains("(not logged in)"));
    }

    @Test
    public void serverDialogWritesTheRunsOwnClientConfig() throws Exception {
        IProject p = loggedOutProject("serversproj");
        runTeamAction("Login", p);
        Shell login = waitForShell("MivaRex Login", 20_000);
        try {
            // The button that edits the server list is taken to be the first Button in the login
            // dialog that carries an image.
            Button edit = Arrays.stream(find(login, Button.class)).filter(b -> ui(() -> b.getImage() != null)).findFirst().orElseThrow();
            // Sent with asyncExec because the selection opens a modal dialog that would otherwise
            // block this thread.
            display().asyncExec(() -> edit.notifyListeners(SWT.Selection, new Event()));
            Shell servers = waitForShell("Available MivaRex Servers", 20_000);
            // The add entry is found by its tool tip among the items of every ToolBar in the
            // server dialog.
            org.eclipse.swt.widgets.ToolItem addItem = ui(() -> Arrays.stream(find(servers, org.eclipse.swt.widgets.ToolBar.class))
                    .flatMap(t -> Arrays.stream(t.getItems())).filter(i -> "Add Server".equals(i.getToolTipText())).findFirst().orElseThrow());
            display().asyncExec(() -> addItem.notifyListeners(SWT.Selection, new Event()));
            // The title is a regex, so any title that starts with "New Server" matches.
            Shell add = waitForShell("New Server.*", 20_000);
            uiRun(() -> {
                Text[] t = find(add, Text.class);
                t[0].setText("127.0.0.1");
                t[1].setText("5050");
            });
            press(add, "OK");
            waitClosed(add);
            press(servers, "OK");
            waitClosed(servers);
        } finally {
            close(login);
        }
        // The client directory is the parent of the executable path stored in the preference,
        // taken as written.
        File client = new File(pref(EXECUTABLE_PREF)).getParentFile();
        assertTrue(Files.readString(new File(client, "acclient.cnf").toPath()).contains("127.0.0.1:5050"));
        // toRealPath resolves links, so this is the directory the executable really lives in. It
        // must differ from the client directory, and its acclient.cnf must not have gained the new
        // address.
        File repoBin = new File(pref(EXECUTABLE_PREF)).toPath().toRealPath().getParent().toFile();
        assertNotEquals(client.getCanonicalFile(), repoBin);
        assertFalse("the repo's copy is untouched", Files.readString(new File(repoBin, "acclient.cnf").toPath()).contains("127.0.0.1"));
    }

    // ---- widgets (helpers of this class) ----

    /** The console view's text (its Document class is not visible to the test bundle). */
    static String console() {
        return ui(() -> {
            // getDocument and get are both called reflectively, so the test needs no compile-time
            // link to the document's class.
            Object doc = MivaRexConsoleView.class.getMethod("getDocument").invoke(showView(CONSOLE_VIEW_ID));
            return (String) doc.getClass().getMethod("get").invoke(doc);
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends Control> T[] find(Composite c, Class<T> type) {
        // Array.newInstance builds an array of the requested component type, so the unchecked cast
        // to T[] matches the array's runtime type.
        return ui(() -> Arrays.stream(all(c)).filter(type::isInstance).toArray(n -> (T[]) java.lang.reflect.Array.newInstance(type, n)));
    }

    private static Control[] all(Composite c) {
        // Depth-first pre-order, each composite before its children. For a shell holding composite
        // A(t1, t2) followed by t3, the order is A, t1, t2, t3. It touches widgets directly, so
        // find calls it only inside ui.
        return Arrays.stream(c.getChildren()).flatMap(x -> x instanceof Composite
                ? java.util.stream.Stream.concat(java.util.stream.Stream.of(x), Arrays.stream(all((Composite) x)))
                : java.util.stream.Stream.of(x)).toArray(Control[]::new);
    }

    static void press(Shell s, String label) {
        // Mnemonic ampersands are removed before comparing, so "&OK" matches "OK". The first match
        // in tree order wins, and no match fails the test.
        Button b = Arrays.stream(find(s, Button.class)).filter(x -> label.equals(ui(() -> x.getText().replace("&", ""))))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        display().asyncExec(() -> b.notifyListeners(SWT.Selection, new Event()));
    }

    static String message(Shell s) {
        // Joins the text of every Label in the shell with newlines, in tree order; the result is
        // empty if the shell has no labels.
        return String.join("\n", ui(() -> Arrays.stream(find(s, Label.class)).map(Label::getText).toArray(String[]::new)));
    }

    static void close(Shell s) {
        // Does nothing once the shell is disposed, so finally blocks can call it after the dialog
        // has already closed itself.
        uiRun(() -> { if (!s.isDisposed()) s.close(); });
    }

    static void waitClosed(Shell s) throws InterruptedException {
        // Polls every 100 ms for at most 300 rounds, about 30 s, and then asserts that the shell
        // is disposed.
        for (int i = 0; i < 300 && !ui(s::isDisposed); i++) Thread.sleep(100);
        assertTrue("dialog " + " still open", ui(s::isDisposed));
    }
}
