package com.mivarex.commons;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.impl.SessionImpl;
import com.mivarex.commons.commands.login.LoginCommandBuilder;
import com.mivarex.commons.commands.login.LoginCommandResultConsumer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/**
 * Runs the library's commands, as the plug-in builds them, against the stand-in client stubs/bin/mivarex with a
 * fresh model (seeded from stubs/data) in a temporary folder: users alice/secret and bob/bob, depot d1 with streams
 * d1 (promotes need an issue), dev, integ, rel1, and alice's workspace dev_alice on dev.
 */
public abstract class StandInTestBase {
    static final File STAND_IN = new File("../stubs/bin/mivarex").getAbsoluteFile();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected File home, ws;
    protected Session session;

    /** Every call a consumer received: method name and arguments. */
    public static final class Rec<T> {
        public T consumer;
        public final List<Object[]> calls = new ArrayList<>();
        public int exit;

        public List<Object> args(String method) {
            return calls.stream().filter(c -> c[0].equals(method)).map(c -> ((Object[]) c[1]).length == 0 ? null : ((Object[]) c[1])[0]).collect(Collectors.toList());
        }
        public Object first(String method) { List<Object> a = args(method); return a.isEmpty() ? null : a.get(0); }
        public String errors() {
            return calls.stream().filter(c -> c[0].equals("consumeError")).map(c -> Arrays.toString((Object[]) c[1])).collect(Collectors.joining("; "));
        }
        public Class<?> errorType() {
            for (Object[] c : calls) if (c[0].equals("consumeError")) return ((Object[]) c[1])[0].getClass();
            return null;
        }
    }

    @Before
    public void standIn() throws Exception {
        home = tmp.newFolder("model");
        File exe = new File(tmp.getRoot(), "mivarex");
        Files.write(exe.toPath(), ("#!/bin/sh\nMIVAREX_STANDIN_HOME='" + home + "' exec '" + STAND_IN + "' \"$@\"\n").getBytes(StandardCharsets.UTF_8));
        exe.setExecutable(true);
        AbstractBuilder.setDefaultMivaRexCommandNameProvider(exe::getPath);
        ws = new File(home, "workspaces/dev_alice");
        session = new SessionImpl("localhost", 5050, login("alice", "secret"));
    }

    /** Logs in through the login command and returns the token (null when refused). */
    protected String login(String user, String password) throws Exception {
        Rec<LoginCommandResultConsumer> r = run(LoginCommandBuilder.getInstance().newCommand().setUsername(user).setPassword(password)
                .setWithAuthToken(true).setLoginToServer("localhost:5050"), LoginCommandResultConsumer.class, null);
        return r.exit == 0 ? (String) r.first("setAuthToken") : null;
    }

    /** Runs the command with a recording consumer and waits for it and its reader threads. */
    @SuppressWarnings("unchecked")
    protected <T extends ErrorConsumer> Rec<T> run(Command<T> cmd, Class<T> type, Session s) throws Exception {
        Rec<T> rec = new Rec<>();
        rec.consumer = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "rec";
            synchronized (rec.calls) { rec.calls.add(new Object[]{m.getName(), a == null ? new Object[0] : a}); }
            return null;
        });
        CommandProcess p = cmd.run(s, rec.consumer);
        p.waitFor();
        rec.exit = p.exitValue();
        return rec;
    }

    protected <T extends ErrorConsumer> Rec<T> run(Command<T> cmd, Class<T> type) throws Exception { return run(cmd, type, session); }

    /** Runs in alice's workspace and checks exit 0 with no errors. */
    protected <T extends ErrorConsumer> Rec<T> ok(Command<T> cmd, Class<T> type) throws Exception { return okIn(ws, cmd, type); }

    /**
     * Runs in the given folder the way the plug-in does (argv wrapped in an "xml -l" request file, "@@" list and
     * comment files) and checks exit 0 with no errors. run() uses the plain argv, as the library's programs do.
     */
    protected <T extends ErrorConsumer> Rec<T> okIn(File dir, Command<T> cmd, Class<T> type) throws Exception {
        cmd.setWorkingDir(dir);
        cmd.setUseXmlCommand(true);
        cmd.setDoubleAt(true);
        Rec<T> r = run(cmd, type, session);
        assertEquals("errors: " + r.errors(), "", r.errors());
        assertEquals(0, r.exit);
        return r;
    }

    protected File file(String rel, String text) throws Exception { return file(ws, rel, text); }

    protected File file(File dir, String rel, String text) throws Exception {
        File f = new File(dir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    protected String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

    protected String path(String rel) { return new File(ws, rel).getPath(); }
}
