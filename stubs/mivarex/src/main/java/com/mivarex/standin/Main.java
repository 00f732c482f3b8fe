// Stand-in for the mivarex command-line client and its server (not the real product): entry point.
package com.mivarex.standin;

import com.mivarex.standin.Model.*;

import java.io.*;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * Runs one sub-command against the model in $MIVAREX_STANDIN_HOME (default ~/.mivarex-standin): parses the
 * arguments, checks the server address and the login, runs the command, prints its answer (stdout) or
 * its error (stderr) and exits with the code the library expects.
 */
public final class Main {
    public static final String VERSION = "6.0";
    static final String NOT_IN_WS = "You are not in a directory associated with a workspace";

    /** A failure: message for stderr and the exit code. */
    static final class Fail extends RuntimeException {
        final int code; boolean keepStdout;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** Holds the model's lock file while a changing command runs. */
    static final class Locked implements AutoCloseable {
        private static Locked held;
        private final FileChannel ch; private final FileLock lock;
        private Locked(FileChannel ch) throws IOException { this.ch = ch; this.lock = ch == null ? null : ch.lock(); }
        /** Takes the lock (or does nothing when this process holds it already). */
        static Locked take(Path home) throws IOException {
            if (held != null) return new Locked(null);
            Files.createDirectories(home);
            return held = new Locked(FileChannel.open(home.resolve(".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE));
        }
        public void close() throws IOException { if (ch != null) { lock.release(); ch.close(); held = null; } }
    }

    /** Parsed argv: the -f letters, options (with or without a value), positionals and what follows "--". */
    static final class Args {
        String fmt = "";
        final Map<String, List<String>> opts = new LinkedHashMap<>();
        final List<String> pos = new ArrayList<>();
        final List<String> rest = new ArrayList<>();

        Args(List<String> argv, String valued) {
            Set<String> val = new HashSet<>(Arrays.asList(valued.split(" ")));
            for (int i = 0; i < argv.size(); i++) {
                String t = argv.get(i);
                if (t.equals("--")) { rest.addAll(argv.subList(i + 1, argv.size())); break; }
                if (t.matches("-f[A-Za-z]*")) { fmt += t.substring(2); continue; }
                if (t.startsWith("-l@@")) { put("l", t.substring(4)); continue; }
                if (t.startsWith("-c@@")) { put("c", "@" + t.substring(4)); continue; }
                if (t.length() > 1 && t.charAt(0) == '-') {
                    String k = t.substring(1);
                    if (val.contains(k) && i + 1 < argv.size()) put(k, argv.get(++i)); else put(k, null);
                    continue;
                }
                pos.add(t);
            }
        }
        void put(String k, String v) { opts.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }
        boolean has(String k) { return opts.containsKey(k); }
        String get(String k) { List<String> l = opts.get(k); return l == null ? null : l.get(l.size() - 1); }
        List<String> all(String k) { return opts.getOrDefault(k, List.of()); }
        boolean xml() { return fmt.indexOf('x') >= 0; }
    }

    /** Everything one command run needs. */
    static final class Ctx {
        Model m; String cmd; Args a; Path cwd; String user; String server; String token;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        void p(String s) { out.writeBytes(s.getBytes(StandardCharsets.UTF_8)); }
        void pl(String s) { p(s); p("\n"); }
        void flushNow() { System.out.write(out.toByteArray(), 0, out.size()); System.out.flush(); out.reset(); }
        long now() { return Instant.now().getEpochSecond(); }
        User me() { return m.user(user); }

        String comment() throws IOException {
            String c = a.get("c");
            if (c == null) return null;
            return c.startsWith("@") ? Files.readString(Path.of(c.substring(1)), StandardCharsets.UTF_8) : c;
        }
        /** Elements from every -l list file plus the positionals. */
        List<String> elements() throws IOException {
            List<String> r = new ArrayList<>();
            for (String f : a.all("l")) {
                if (f == null) continue;
                for (String ln : Files.readAllLines(Path.of(f), StandardCharsets.UTF_8)) if (!ln.isBlank()) r.add(ln.strip());
            }
            r.addAll(a.pos);
            return r;
        }
        Trans trans(String type, int stream) throws IOException {
            Trans t = new Trans(); t.id = m.nextTrans(); t.type = type; t.time = now(); t.user = user; t.stream = stream; t.comment = comment();
            return m.add(t);
        }
        long task(String what) {
            Task t = new Task(); t.id = m.nextTask(); t.user = user; t.command = what; t.status = "finished"; t.start = now(); t.end = now();
            m.add(t);
            return t.id;
        }
    }

    // Valued options per command (the others are flags). -H and -l take a value everywhere, -A everywhere but in
    // login, -c everywhere but in anc and diff.
    static final Map<String, String> VALUED = new HashMap<>();
    static final Set<String> CHANGING = new HashSet<>(Arrays.asList("login", "logout", "keep", "add", "promote", "update", "pop",
            "purge", "defunct", "undefunct", "anchor", "co", "move", "ln", "mkws", "incl", "incldo", "clear", "merge", "patch",
            "cpkadd", "cpkremove", "kill", "setpref", "remove", "eacl", "synctime"));
    static final Set<String> NO_LOGIN = new HashSet<>(Arrays.asList("login", "logout", "info", "help"));
    static {
        String[][] v = {
                {"stat", "s L"}, {"files", "s L"}, {"show", "g p s"}, {"hist", "t k p s u e c"}, {"keep", "E c"}, {"add", "E c"},
                {"promote", "s S I e t c"}, {"update", "r t L"}, {"pop", "v L"}, {"purge", "L s I e c"}, {"defunct", "c"},
                {"undefunct", "e c"}, {"anchor", "c"}, {"anc", "p L v"}, {"cat", "v p e"}, {"name", "e p v"}, {"co", "v c"},
                {"mkws", "w b s e l"}, {"incl", "s b"}, {"incldo", "s"}, {"clear", "s"}, {"lsrules", "s"}, {"diff", "L v V"},
                {"merge", "L v"}, {"patch", "L v"}, {"guimerge", "L v"}, {"guipatch", "L v"}, {"ln", "i p c"}, {"move", "c"},
                {"start", "c r"}, {"cpkadd", "I"}, {"cpkremove", "I"}, {"kill", "t"}, {"wip", "s L"}, {"dirstruct", "s L"},
                {"getconfig", "p u r"}, {"eacl", "p s e c"}, {"setpref", ""}, {"xml", ""}, {"getpref", ""}, {"login", ""},
        };
        for (String[] e : v) VALUED.put(e[0], e[1]);
    }

    public static void main(String[] argv) {
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8);
        Ctx c = new Ctx();
        int code = 0;
        try {
            if (argv.length == 0) { c.pl("MivaRex " + VERSION + " (stand-in, not the real product)"); c.pl("Usage: mivarex <command> [options]"); }
            else run(c, argv[0], new ArrayList<>(Arrays.asList(argv).subList(1, argv.length)));
        } catch (Fail f) {
            if (!f.keepStdout) c.out.reset();
            if (f.getMessage() != null && !f.getMessage().isEmpty()) err.println(f.getMessage());
            code = f.code;
        } catch (Exception e) {
            c.out.reset();
            err.println("mivarex stand-in: internal error: " + e);
            code = 1;
        }
        System.out.write(c.out.toByteArray(), 0, c.out.size());
        System.out.flush();
        System.exit(code);
    }

    static Path home() {
        String h = System.getenv("MIVAREX_STANDIN_HOME");
        String user = System.getenv("HOME") != null ? System.getenv("HOME") : System.getProperty("user.home");
        return (h != null && !h.isEmpty() ? Path.of(h) : Path.of(user, ".mivarex-standin")).toAbsolutePath();
    }
    static Path dataDir() { return Path.of(System.getProperty("mivarex.standin.data", "stubs/data")); }
    static String binDir() {
        String b = System.getenv("MIVAREX_BIN");
        return b != null ? b : System.getProperty("mivarex.standin.bin", ".");
    }

    /** The server this stand-in plays: the loopback entry of acclient.cnf next to the executable (default localhost:5050). */
    static String ownServer() {
        try {
            for (String ln : Files.readAllLines(Path.of(binDir(), "acclient.cnf"))) {
                ln = ln.trim();
                if (ln.startsWith("SERVERS")) {
                    String hp = ln.substring(ln.indexOf('=') + 1).trim();
                    if (isLoopback(hp.substring(0, Math.max(0, hp.lastIndexOf(':'))))) return hp;
                }
            }
        } catch (Exception e) { /* default below */ }
        return "localhost:5050";
    }
    static boolean isLoopback(String host) {
        return Arrays.asList("localhost", "127.0.0.1", "::1", "[::1]", "localhost.localdomain").contains(host.toLowerCase());
    }

    static void run(Ctx c, String cmd, List<String> argv) throws Exception {
        c.cmd = cmd;
        String valued = VALUED.getOrDefault(cmd, "") + " H l" + (cmd.equals("login") ? "" : " A") + (cmd.equals("anc") || cmd.equals("diff") ? "" : " c");
        c.a = new Args(argv, valued);
        c.cwd = canon(Path.of("").toAbsolutePath());
        if (cmd.equals("xml")) { Queries.xml(c); return; }   // the wrapped command takes the lock itself
        boolean changing = CHANGING.contains(cmd);
        // Each run loads the whole model from the home folder, runs the command and, for a
        // changing one, saves it back, all inside this one process. The lock file in the model
        // folder keeps two such processes from overwriting each other's saves. The real product
        // does this work in a separate server.
        try (Locked l = changing ? Locked.take(home()) : null) {
            c.m = Model.load(home(), dataDir());
            if (!cmd.equals("help")) auth(c, !NO_LOGIN.contains(cmd));
            dispatch(c);
            if (changing) c.m.save();
        }
    }

    static void auth(Ctx c, boolean required) {
        String own = ownServer();
        c.server = c.a.has("H") ? c.a.get("H") : own;
        String host = c.server.contains(":") ? c.server.substring(0, c.server.lastIndexOf(':')) : c.server;
        String port = c.server.contains(":") ? c.server.substring(c.server.lastIndexOf(':') + 1) : "";
        // Only a loopback host on the port from ownServer passes this check. Any other address
        // fails at once with the network-error text, while the real client would try to reach that
        // host over the network.
        if (!isLoopback(host) || !port.equals(own.substring(own.lastIndexOf(':') + 1)))
            throw new Fail(1, "Communications failure: network error, unable to reach the server at " + c.server + ".");
        c.server = own;
        Token t = null;
        if (c.a.has("A") && !c.cmd.equals("login")) {
            c.token = c.a.get("A");
            t = token(c.m, c.token);
            if (t == null || t.expires < c.now()) {
                if (c.cmd.equals("info") || c.cmd.equals("logout")) return;
                throw new Fail(1, "Expired or invalid session token");
            }
        } else {
            for (Login l : c.m.all(Login.class)) if (l.server.equals(c.server)) { c.token = l.token; t = token(c.m, l.token); }
            if (t != null && t.expires < c.now()) t = null;
        }
        if (t != null) c.user = t.user;
        if (required && c.user == null) throw new Fail(2, "Not authenticated: you are not logged in. Please run 'mivarex login'.");
    }

    static Token token(Model m, String tok) { for (Token t : m.all(Token.class)) if (t.token.equals(tok)) return t; return null; }

    static void dispatch(Ctx c) throws Exception {
        switch (c.cmd) {
            case "login": login(c); break;
            case "logout": logout(c); break;
            case "info": info(c); break;
            case "help": help(c); break;
            case "stat": case "files": Ops.stat(c); break;
            case "keep": Ops.keep(c); break;
            case "add": Ops.add(c); break;
            case "promote": Ops.promote(c); break;
            case "update": Ops.updateCmd(c); break;
            case "pop": Ops.pop(c); break;
            case "purge": Ops.purge(c); break;
            case "defunct": Ops.defunct(c); break;
            case "undefunct": Ops.undefunct(c); break;
            case "anchor": case "co": Ops.checkout(c); break;
            case "move": Ops.move(c); break;
            case "ln": Ops.ln(c); break;
            case "mkws": Ops.mkws(c); break;
            case "remove": Ops.remove(c); break;
            case "incl": case "incldo": case "clear": Ops.rules(c); break;
            case "merge": case "patch": Ops.merge(c); break;
            case "guimerge": case "guipatch": Ops.guimerge(c); break;
            case "show": Queries.show(c); break;
            case "hist": Queries.hist(c); break;
            case "name": Queries.name(c); break;
            case "anc": Queries.anc(c); break;
            case "cat": Queries.cat(c); break;
            case "diff": Queries.diff(c); break;
            case "lsrules": Queries.lsrules(c); break;
            case "dirstruct": Queries.dirstruct(c); break;
            case "wip": Queries.wip(c); break;
            case "getconfig": Queries.getconfig(c); break;
            case "getpref": Queries.getpref(c); break;
            case "setpref": Queries.setpref(c); break;
            case "cpkadd": case "cpkremove": Queries.cpk(c); break;
            case "start": Queries.start(c); break;
            case "eacl": Queries.eacl(c); break;
            case "synctime": c.pl("Client and server clocks are in sync (server time " + c.now() + ")."); break;
            case "kill": Queries.kill(c); break;
            default: throw new Fail(1, "Unknown command: " + c.cmd + " (mivarex stand-in)");
        }
    }

    // ---------------------------------------------------------------- login / logout / info / help
    static void login(Ctx c) throws IOException {
        String user, pass;
        if (c.a.pos.size() >= 1) { user = c.a.pos.get(0); pass = c.a.pos.size() > 1 ? c.a.pos.get(1) : ""; c.p("Username: Password: "); }
        else {
            c.p("Username: "); c.flushNow(); user = Objects.requireNonNullElse(c.in.readLine(), "").trim();
            c.p("Password: "); c.flushNow(); pass = Objects.requireNonNullElse(c.in.readLine(), "");
        }
        User u = c.m.user(user);
        if (u == null || !u.active || !u.password.equals(pass) || user.matches("\\d+")) {
            c.flushNow();
            throw new Fail(1, "Failed authentication. Please re-try the 'login' command.");
        }
        Token t = new Token();
        t.token = UUID.randomUUID().toString().replace("-", "");
        t.user = u.name;
        long ttl = 4 * 3600;
        try { ttl = Long.parseLong(System.getenv().getOrDefault("MIVAREX_STANDIN_TOKEN_TTL", "14400")); } catch (NumberFormatException e) { /* default */ }
        t.expires = c.now() + ttl;
        c.m.add(t);
        c.m.all(Token.class).removeIf(x -> x.expires < c.now() - 86400);
        c.m.all(Login.class).removeIf(l -> l.server.equals(c.server));
        Login l = new Login(); l.server = c.server; l.token = t.token; c.m.add(l);
        c.pl(t.token);
    }

    static void logout(Ctx c) {
        if (c.token != null) {
            String tok = c.token;
            c.m.all(Token.class).removeIf(t -> t.token.equals(tok));
            c.m.all(Login.class).removeIf(l -> l.token.equals(tok));
        }
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC);

    static void info(Ctx c) throws IOException {
        long now = c.now();
        String host = System.getenv("HOSTNAME");
        if (host == null) try { host = Files.readString(Path.of("/etc/hostname")).trim(); } catch (IOException e) { host = "localhost"; }
        c.pl("Principal:\t" + (c.user == null ? "(not logged in)" : c.user));
        c.pl("Host:\t\t" + host);
        c.pl("Server name:\t" + c.server.substring(0, c.server.lastIndexOf(':')));
        c.pl("Port:\t\t" + c.server.substring(c.server.lastIndexOf(':') + 1));
        c.pl("DB Encoding:\tUnicode");
        c.pl("MIVAREX_BIN:\t" + binDir());
        c.pl("Client time:\t" + TIME.format(Instant.ofEpochSecond(now)) + " (" + now + ")");
        // Server time repeats the client's clock because no separate server exists here, so both
        // lines always show the same instant.
        c.pl("Server time:\t" + TIME.format(Instant.ofEpochSecond(now)) + " (" + now + ")");
        Stream ws = wsAt(c.m, c.cwd);
        if (ws != null) {
            c.pl("Depot:\t\t" + ws.depot);
            c.pl("Workspace/ref:\t" + ws.name);
            c.pl("Basis:\t\t" + c.m.streamByNum(ws.basis).name);
            c.pl("Top:\t\t" + ws.storage);
        }
        if (c.a.has("v")) { c.pl("server_ver:\t" + VERSION + " (stand-in)"); c.pl("client_ver:\t" + VERSION + " (stand-in)"); }
    }

    static void help(Ctx c) {
        String what = c.a.pos.isEmpty() ? "" : c.a.pos.get(0);
        c.pl("mivarex stand-in (not the real product) " + VERSION);
        if (what.isEmpty() || !VALUED.containsKey(what)) {
            List<String> cmds = new ArrayList<>(VALUED.keySet());
            Collections.sort(cmds);
            c.pl("Commands: " + String.join(" ", cmds));
        } else {
            String v = VALUED.get(what);
            c.pl("Usage: mivarex " + what + " [-H host:port] [-A token]" + (v.isEmpty() ? "" : " [-" + v.replace(" ", " <value>] [-") + " <value>]") + " [elements]");
        }
    }

    // ---------------------------------------------------------------- paths and workspaces
    /** Absolute, normalised, with symbolic links resolved in the folders (not in the last name). */
    static Path canon(Path p) {
        p = p.toAbsolutePath().normalize();
        if (p.getParent() != null && Files.isSymbolicLink(p)) return canon(p.getParent()).resolve(p.getFileName());
        Path tail = Path.of("");
        for (Path q = p; q != null; q = q.getParent()) {
            if (Files.exists(q)) {
                try { return q.toRealPath().resolve(tail.toString()).normalize(); } catch (IOException e) { return p; }
            }
            tail = tail.toString().isEmpty() ? q.getFileName() : q.getFileName().resolve(tail);
        }
        return p;
    }

    /** The workspace whose folder holds the path (deepest match). */
    static Stream wsAt(Model m, Path p) {
        if (p == null) return null;
        Stream best = null;
        for (Stream s : m.all(Stream.class)) {
            if (!s.isWs() || s.storage == null || s.hidden) continue;
            if (p.startsWith(Path.of(s.storage)) && (best == null || s.storage.length() > best.storage.length())) best = s;
        }
        return best;
    }

    /** The workspace of -L, else of the current directory; fails when there is none and it is required. */
    static Stream ws(Ctx c, boolean required) {
        Stream s = c.a.has("L") && c.a.get("L") != null ? wsAt(c.m, canon(Path.of(c.a.get("L")))) : null;
        if (s == null) s = wsAt(c.m, c.cwd);
        if (s == null && required) throw new Fail(1, NOT_IN_WS);
        return s;
    }

    /** An element argument resolved to its workspace and its path relative to the workspace root. */
    static final class Target { Stream ws; String rel; Path file; }

    static Target target(Ctx c, String arg, Stream defWs) {
        String a = arg.replace('\\', '/');
        Target t = new Target();
        if (a.equals("/.") || a.startsWith("/./") || a.equals("/")) {
            t.ws = defWs;
            t.rel = a.replaceFirst("^/\\.?/?", "");
        } else {
            Path base = c.a.has("L") && c.a.get("L") != null ? Path.of(c.a.get("L")) : c.cwd;
            if (defWs != null && (a.equals(".") || a.startsWith("./")) && wsAt(c.m, canon(base)) == null) base = Path.of(defWs.storage);
            Path p = canon(base.resolve(a));
            t.ws = wsAt(c.m, p);
            if (t.ws == null) throw new Fail(1, NOT_IN_WS);
            t.rel = Path.of(t.ws.storage).relativize(p).toString().replace('\\', '/');
        }
        if (t.ws == null) throw new Fail(1, NOT_IN_WS);
        while (t.rel.endsWith("/")) t.rel = t.rel.substring(0, t.rel.length() - 1);
        if (t.rel.equals(".")) t.rel = "";
        t.file = t.rel.isEmpty() ? Path.of(t.ws.storage) : Path.of(t.ws.storage, t.rel);
        return t;
    }

    /** Depot-relative path of an element argument used against a stream (no workspace needed). */
    static String depotRel(Ctx c, String arg) {
        String a = arg.replace('\\', '/');
        if (a.equals("/.") || a.equals(".") || a.equals("/")) return "";
        if (a.startsWith("/./") || a.startsWith("./")) return a.substring(a.indexOf("./") + 2).replaceAll("/+$", "");
        Path p = canon(c.cwd.resolve(a));
        Stream ws = wsAt(c.m, p);
        if (ws != null) return Path.of(ws.storage).relativize(p).toString();
        return a.replaceAll("^/+", "").replaceAll("/+$", "");
    }

    // ---------------------------------------------------------------- XML helpers
    static String escapeXml(Object o) {
        String s = String.valueOf(o);
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: if (ch < 0x20 && ch != '\n' && ch != '\t' && ch != '\r') b.append(' '); else b.append(ch);
            }
        }
        return b.toString();
    }

    /** &lt;name k="v" .../&gt; with null values left out; closed unless open is set. */
    static String el(String name, boolean open, Object... kv) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) b.append(' ').append(kv[i]).append("=\"").append(escapeXml(kv[i + 1])).append('"');
        return b.append(open ? ">" : "/>").toString();
    }
}
