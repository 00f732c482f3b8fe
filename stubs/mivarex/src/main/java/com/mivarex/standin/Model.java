// Stand-in for the mivarex client/server (not the real product): the on-disk model it works on.
package com.mivarex.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.*;

/**
 * The whole model: plain records kept in one text file (one record a line, "kind field=value ...", values
 * %-escaped), file contents in content/&lt;sha1&gt;, config files in config/. The seed file in stubs/data uses
 * the same record syntax plus "seedfile" lines that import file contents.
 */
public final class Model {
    // ---------------------------------------------------------------- records
    public static class User { public int num; public String name; public String password = ""; public String kind = "full"; public boolean active = true; }
    public static class Group { public int num; public String name; public String members = ""; }
    public static class Token { public String token; public String user; public long expires; }
    public static class Login { public String server; public String token; }
    public static class Depot { public int num; public String name; public int root; }
    public static class Trigger { public String depot; public String type; public String name; }
    public static class Stream {
        public int num; public String name; public String depot; public int basis; public String type = "normal";
        public long time; public long start; public boolean dynamic = true; public boolean hidden; public boolean requireIssue;
        public String storage; public String host; public String owner; public String kind = "d"; public String eol = "d"; public long trans;
        boolean isWs() { return "workspace".equals(type); }
    }
    public static class Elem { public int eid; public String depot; public String type; }
    /** One version of an element in a stream. Versions made in a workspace have real == stream/ver. */
    public static class Ver {
        public int stream; public int ver; public int eid; public String real; public String name; public int parent;
        public String type; public String hash; public boolean defunct; public long trans; public String anc; public String merged;
        public boolean active = true; public String issues; public String target;
        String virt() { return stream + "/" + ver; }
        boolean dir() { return "dir".equals(type); }
    }
    /** What a workspace has on disk for an element that it does not own (its backed baseline). */
    public static class Have { public int ws; public int eid; public String real; public String path; }
    public static class Trans { public long id; public String type; public long time; public String user; public int stream; public String comment; public String purged; public String moves; }
    public static class Issue { public int num; public String depot; public String status; public String type; public String title; public int assignedTo; public int submittedBy; public long submitted; }
    public static class Cpk { public int issue; public int eid; public String head; public String basis; }
    public static class Rule { public int stream; public String kind; public String location; }
    public static class Pref { public String user; public String name; public String value; }
    public static class Task { public long id; public String user; public String command; public String status; public long start; public long end; }
    public static class Ace { public int eid; public String principal; public String privilege; }

    static final Class<?>[] KINDS = { User.class, Group.class, Token.class, Login.class, Depot.class, Trigger.class, Stream.class,
            Elem.class, Ver.class, Have.class, Trans.class, Issue.class, Cpk.class, Rule.class, Pref.class, Task.class, Ace.class };

    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    final Path home;
    private Map<String, Ver> verIndex;

    Model(Path home) {
        this.home = home;
        for (Class<?> c : KINDS) tables.put(c, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    <T> List<T> all(Class<T> c) { return (List<T>) (List<?>) tables.get(c); }

    <T> T add(T rec) { tables.get(rec.getClass()).add(rec); if (rec instanceof Ver) verIndex = null; return rec; }

    // ---------------------------------------------------------------- text format
    static String enc(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            int c = x & 0xff;
            if (c == '%' || c <= ' ' || c >= 0x7f) b.append('%').append(String.format("%02X", c)); else b.append((char) c);
        }
        return b.toString();
    }

    static String dec(String s) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) { o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else { byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8); o.write(b, 0, b.length); }
        }
        return o.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> fields(String line) {
        Map<String, String> m = new LinkedHashMap<>();
        String[] parts = line.trim().split("\\s+");
        m.put("", parts[0]);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) m.put(parts[i].substring(0, eq), dec(parts[i].substring(eq + 1)));
        }
        return m;
    }

    static Object record(Map<String, String> f) throws Exception {
        for (Class<?> c : KINDS) {
            if (!c.getSimpleName().equalsIgnoreCase(f.get(""))) continue;
            Object o = c.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, String> e : f.entrySet()) {
                if (e.getKey().isEmpty()) continue;
                Field fl = c.getField(e.getKey());
                String v = e.getValue();
                Class<?> t = fl.getType();
                fl.set(o, t == int.class ? Integer.parseInt(v) : t == long.class ? Long.parseLong(v) : t == boolean.class ? Boolean.parseBoolean(v) : v);
            }
            return o;
        }
        return null;
    }

    static String line(Object o) throws Exception {
        Object def = o.getClass().getDeclaredConstructor().newInstance();
        StringBuilder b = new StringBuilder(o.getClass().getSimpleName().toLowerCase());
        for (Field f : o.getClass().getFields()) {
            Object v = f.get(o);
            if (v == null || v.equals(f.get(def))) continue;
            b.append(' ').append(f.getName()).append('=').append(enc(String.valueOf(v)));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- load / save / seed
    static Model load(Path home, Path seedDir) throws Exception {
        Model m = new Model(home);
        Path file = home.resolve("model.txt");
        if (!Files.exists(file)) {
            Files.createDirectories(home);
            try (Main.Locked l = Main.Locked.take(home)) {
                if (!Files.exists(file)) { m.seed(seedDir); m.save(); return m; }
            }
        }
        for (String ln : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (ln.isBlank() || ln.startsWith("#")) continue;
            Object r = record(fields(ln));
            if (r != null) m.add(r);
        }
        return m;
    }

    void save() throws Exception {
        StringBuilder b = new StringBuilder("# Model of the mivarex stand-in (not the real product). One record a line; values are %-escaped.\n");
        for (List<Object> l : tables.values()) for (Object o : l) b.append(line(o)).append('\n');
        Path tmp = home.resolve("model.txt.tmp");
        Files.writeString(tmp, b, StandardCharsets.UTF_8);
        try { Files.move(tmp, home.resolve("model.txt"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException e) { Files.move(tmp, home.resolve("model.txt"), StandardCopyOption.REPLACE_EXISTING); }
    }

    /** Builds the first model from stubs/data/seed.txt and copies stubs/data/config. */
    void seed(Path seedDir) throws Exception {
        Path seed = seedDir.resolve("seed.txt");
        if (!Files.exists(seed)) throw new Main.Fail(1, "Stand-in seed file not found: " + seed);
        List<Map<String, String>> files = new ArrayList<>();
        for (String ln : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (ln.isBlank() || ln.trim().startsWith("#")) continue;
            Map<String, String> f = fields(ln.replace("@HOME", home.toString()));
            if (f.get("").equals("seedfile")) files.add(f);
            else { Object r = record(f); if (r == null) throw new Main.Fail(1, "Bad seed line: " + ln); add(r); }
        }
        for (Depot d : all(Depot.class)) {   // every depot gets its root directory element
            if (d.root == 0) d.root = nextEid();
            add(elem(d.root, d.name, "dir"));
            Stream rs = streamByName(d.name);
            Ver v = new Ver(); v.stream = rs.num; v.ver = 1; v.eid = d.root; v.real = v.virt(); v.name = ""; v.type = "dir"; v.trans = 1;
            add(v);
        }
        for (Map<String, String> f : files) {
            Stream s = stream(f.get("stream"));
            String text = f.getOrDefault("text", "").replace("\\n", "\n");
            int parent = depot(s.depot).root;
            String[] parts = f.get("path").split("/");
            for (int i = 0; i < parts.length; i++) {
                boolean last = i == parts.length - 1;
                Integer found = null;
                for (Ver v : all(Ver.class)) if (v.parent == parent && v.name.equals(parts[i]) && v.stream == s.num) found = v.eid;
                if (found == null) {
                    Ver v = new Ver(); v.stream = s.num; v.eid = nextEid(); v.ver = 1; v.real = v.virt(); v.name = parts[i]; v.parent = parent;
                    v.type = last ? "text" : "dir"; v.trans = Long.parseLong(f.get("trans")); v.anc = "0/0";
                    if (last) v.hash = store(text.getBytes(StandardCharsets.UTF_8));
                    add(elem(v.eid, s.depot, v.type)); add(v);
                    found = v.eid;
                }
                parent = found;
            }
        }
        copyTree(seedDir.resolve("config"), home.resolve("config"));
        for (Stream s : all(Stream.class)) {
            if (!s.isWs()) continue;
            Files.createDirectories(Path.of(s.storage));
            Ops.update(this, s, false, Long.MAX_VALUE, new ArrayList<>());
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var st = Files.walk(from)) {
            for (Path p : (Iterable<Path>) st::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static Elem elem(int eid, String depot, String type) { Elem e = new Elem(); e.eid = eid; e.depot = depot; e.type = type; return e; }

    // ---------------------------------------------------------------- content store
    String store(byte[] data) throws Exception {
        StringBuilder h = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) h.append(String.format("%02x", b));
        Path p = home.resolve("content").resolve(h.toString());
        if (!Files.exists(p)) { Files.createDirectories(p.getParent()); Files.write(p, data); }
        return h.toString();
    }

    byte[] content(String hash) throws IOException { return hash == null ? new byte[0] : Files.readAllBytes(home.resolve("content").resolve(hash)); }

    static String hashOf(Path file) throws Exception {
        StringBuilder h = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file))) h.append(String.format("%02x", b));
        return h.toString();
    }

    // ---------------------------------------------------------------- look-ups
    int nextEid() { int m = 0; for (Elem e : all(Elem.class)) m = Math.max(m, e.eid); for (Depot d : all(Depot.class)) m = Math.max(m, d.root); return m + 1; }
    long nextTrans() { long m = 0; for (Trans t : all(Trans.class)) m = Math.max(m, t.id); return m + 1; }
    long maxTrans() { return nextTrans() - 1; }
    long nextTask() { long m = 0; for (Task t : all(Task.class)) m = Math.max(m, t.id); return Math.max(m + 1, 100); }

    User user(String name) { for (User u : all(User.class)) if (u.name.equals(name) || String.valueOf(u.num).equals(name)) return u; return null; }
    User userByNum(int n) { for (User u : all(User.class)) if (u.num == n) return u; return null; }
    Depot depot(String name) { for (Depot d : all(Depot.class)) if (d.name.equals(name) || String.valueOf(d.num).equals(name)) return d; return null; }
    Stream streamByNum(int n) { for (Stream s : all(Stream.class)) if (s.num == n) return s; return null; }
    Stream streamByName(String n) { for (Stream s : all(Stream.class)) if (s.name.equals(n)) return s; return null; }
    Stream stream(String nameOrNum) {
        Stream s = streamByName(nameOrNum);
        if (s == null && nameOrNum.matches("\\d+")) s = streamByNum(Integer.parseInt(nameOrNum));
        return s;
    }
    Stream basis(Stream s) { return s.basis == 0 ? null : streamByNum(s.basis); }
    Trans trans(long id) { for (Trans t : all(Trans.class)) if (t.id == id) return t; return null; }
    Issue issue(int n) { for (Issue i : all(Issue.class)) if (i.num == n) return i; return null; }
    Elem elemById(int eid) { for (Elem e : all(Elem.class)) if (e.eid == eid) return e; return null; }

    Have have(int ws, int eid) { for (Have h : all(Have.class)) if (h.ws == ws && h.eid == eid) return h; return null; }
    void setHave(int ws, int eid, String real, String path) {
        Have h = have(ws, eid);
        if (real == null) { if (h != null) all(Have.class).remove(h); return; }
        if (h == null) { h = new Have(); h.ws = ws; h.eid = eid; add(h); }
        h.real = real; h.path = path;
    }

    private Map<String, Ver> index() {
        if (verIndex == null) {
            verIndex = new HashMap<>();
            for (Ver v : all(Ver.class)) verIndex.put(v.stream + "/" + v.ver + "#" + v.eid, v);
        }
        return verIndex;
    }
    /** The version "stream/ver" (or stream\ver) of an element. */
    Ver ver(String ref, int eid) {
        if (ref == null) return null;
        String[] p = ref.replace('\\', '/').split("/");
        if (p.length != 2) return null;
        Stream s = stream(p[0]);
        return s == null ? null : index().get(s.num + "/" + p[1] + "#" + eid);
    }
    Ver realVer(Ver v) { Ver r = ver(v.real, v.eid); return r == null ? v : r; }

    /** Latest version of an element in one stream, limited to transactions at or before maxTime. */
    Ver head(int stream, int eid, long maxTime) {
        Ver best = null;
        for (Ver v : all(Ver.class)) {
            if (v.stream != stream || v.eid != eid) continue;
            if (maxTime != Long.MAX_VALUE) { Trans t = trans(v.trans); if (t != null && t.time > maxTime) continue; }
            if (best == null || v.ver > best.ver) best = v;
        }
        return best;
    }
    int nextVer(int stream, int eid) { Ver h = head(stream, eid, Long.MAX_VALUE); return h == null ? 1 : h.ver + 1; }

    /** The version a stream shows for an element: its own active version, else what its basis shows. */
    Ver visible(Stream s, int eid, long maxTime) {
        for (Stream st = s; st != null; st = basis(st)) {
            if ("snapshot".equals(st.type) && st.time > 0) maxTime = Math.min(maxTime, st.time);
            Ver v = head(st.num, eid, maxTime);
            if (v != null && v.active) return v;
        }
        return null;
    }

    /** All ancestor versions (real refs) of a real version, itself included, following ancestor and merge links. */
    Set<String> ancestry(String real, int eid) {
        Set<String> seen = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        if (real != null) todo.add(real);
        while (!todo.isEmpty()) {
            String r = todo.poll();
            if (r == null || r.equals("0/0") || !seen.add(r)) continue;
            Ver v = ver(r, eid);
            if (v == null) continue;
            if (v.anc != null) todo.add(v.anc);
            if (v.merged != null) todo.add(v.merged);
        }
        return seen;
    }

    /** What a stream (or workspace) shows: per element its visible version and path. */
    final class View {
        final Stream stream;
        final Map<Integer, Ver> vers = new HashMap<>();
        final Map<Integer, String> paths = new HashMap<>();
        final Map<String, Integer> byPath = new HashMap<>();
        final int root;

        View(Stream s, long maxTime) {
            stream = s;
            root = depot(s.depot).root;
            for (Elem e : all(Elem.class)) {
                if (!e.depot.equals(s.depot)) continue;
                Ver v = visible(s, e.eid, maxTime);
                if (v != null) vers.put(e.eid, v);
            }
            for (int eid : vers.keySet()) {
                String p = path(eid, 0);
                if (p != null && present(eid)) byPath.putIfAbsent(p, eid);
            }
        }

        /** Path relative to the depot root ("" for the root), or null when a parent is not visible. */
        String path(int eid, int depth) {
            if (eid == root) return "";
            if (paths.containsKey(eid)) return paths.get(eid);
            Ver v = vers.get(eid);
            if (v == null || depth > 200) return null;
            String pp = path(v.parent, depth + 1);
            String p = pp == null ? null : pp.isEmpty() ? v.name : pp + "/" + v.name;
            paths.put(eid, p);
            return p;
        }
        String path(int eid) { return path(eid, 0); }

        /** Visible, not defunct, and every parent directory too. */
        boolean present(int eid) {
            for (int e = eid, n = 0; n < 200; n++) {
                if (e == root) return true;
                Ver v = vers.get(e);
                if (v == null || v.defunct) return false;
                e = v.parent;
            }
            return false;
        }
        Integer eid(String rel) { return byPath.get(rel); }
        Ver ver(int eid) { return vers.get(eid); }
    }

    View view(Stream s) { return new View(s, Long.MAX_VALUE); }

    static String loc(String rel) { return rel == null ? null : rel.isEmpty() ? "/./" : "/./" + rel; }

    String named(String ref) {
        if (ref == null) return null;
        String[] p = ref.split("/");
        Stream s = p.length == 2 ? stream(p[0]) : null;
        return s == null ? ref : s.name + "/" + p[1];
    }
}
