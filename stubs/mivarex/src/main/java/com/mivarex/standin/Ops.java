// Stand-in for the mivarex client/server (not the real product): commands that work on workspaces.
package com.mivarex.standin;

import com.mivarex.standin.Main.Ctx;
import com.mivarex.standin.Main.Fail;
import com.mivarex.standin.Main.Target;
import com.mivarex.standin.Model.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import static com.mivarex.standin.Main.el;
import static com.mivarex.standin.Model.loc;

final class Ops {
    private Ops() { }

    // ---------------------------------------------------------------- status
    /** Status of one path in a workspace. */
    static final class St {
        String rel; Integer eid; Ver v; boolean dir; Path file; String overlapStream;
        final List<String> s = new ArrayList<>();
        boolean is(String x) { return s.contains(x); }
        String status() { StringBuilder b = new StringBuilder(); for (String x : s) b.append('(').append(x).append(')'); return b.toString(); }
    }

    static boolean exists(Path p) { return Files.exists(p, LinkOption.NOFOLLOW_LINKS); }

    static St status(Model m, Stream ws, Model.View view, String rel) throws Exception { return status(m, ws, view, rel, false); }

    /** deep (stat -B): overlap is also checked against the head of every stream in the backing chain. */
    static St status(Model m, Stream ws, Model.View view, String rel, boolean deep) throws Exception {
        St r = new St();
        r.rel = rel;
        r.file = rel.isEmpty() ? Path.of(ws.storage) : Path.of(ws.storage, rel);
        Integer eid = view.eid(rel);
        if (eid == null) {   // a defunct element still active in the workspace?
            for (Map.Entry<Integer, Ver> e : view.vers.entrySet())
                if (e.getValue().defunct && e.getValue().stream == ws.num && rel.equals(view.path(e.getKey()))) {
                    r.eid = e.getKey(); r.v = e.getValue(); r.dir = r.v.dir();
                    r.s.addAll(List.of("defunct", "kept", "member"));
                    return r;
                }
            Integer se = stranded(view, ws, rel);   // active here, but a parent directory is defunct or gone
            if (se != null) { r.eid = se; r.v = view.ver(se); r.dir = r.v.dir(); r.s.addAll(List.of("stranded", "kept", "member")); return r; }
        }
        if (eid == null) {
            if (exists(r.file)) {
                r.dir = Files.isDirectory(r.file);
                r.s.add("external");
                if (ignored(r.file)) r.s.add("ignored");
            } else r.s.add("no such elem");
            return r;
        }
        Ver v = view.ver(eid);
        r.eid = eid; r.v = v; r.dir = v.dir();
        boolean active = v.stream == ws.num;
        if (!active && excluded(m, ws, rel)) { r.s.add("excluded"); return r; }
        if (!exists(r.file)) { r.s.add("missing"); if (active) { r.s.add("kept"); r.s.add("member"); } return r; }
        if (v.dir() || v.type.endsWith("link")) {
            r.s.add(active ? "kept" : "backed");
            if (active) r.s.add("member");
            if (v.type.endsWith("link")) r.s.add(v.type);
            return r;
        }
        String disk = Model.hashOf(r.file);
        if (active) {
            if (!disk.equals(v.hash)) r.s.add("modified");
            r.s.add("kept"); r.s.add("member");
            Stream b = m.basis(ws);
            Ver bv = b == null ? null : m.visible(b, eid, Long.MAX_VALUE);
            if (bv != null && !m.ancestry(v.real, eid).contains(bv.real) && !m.ancestry(m.realVer(v).real, eid).contains(bv.real)) {
                // the backing version already holds the workspace's version: underlap, else overlap
                if (m.ancestry(bv.real, eid).contains(m.realVer(v).real)) r.s.add("underlap");
                else { r.s.add("overlap"); r.overlapStream = ws.name; } // the stream holding the overlap; merges come from its basis
            }
        } else {
            Have h = m.have(ws.num, eid);
            Ver hv = h == null ? null : m.ver(h.real, eid);
            if (disk.equals(v.hash)) r.s.add("backed");
            else if (h == null || h.real.equals(v.real)) { r.s.add("modified"); if (h == null) r.s.add("overlap"); }
            else if (hv != null && disk.equals(hv.hash)) r.s.add("stale");
            else { r.s.add("modified"); r.s.add("overlap"); r.overlapStream = ws.name; }
        }
        for (Stream st = m.basis(ws); deep && !r.is("overlap") && st != null; st = m.basis(st)) {
            Ver h = m.head(st.num, eid, Long.MAX_VALUE);
            Set<String> anc = m.ancestry(v.real, eid);
            anc.addAll(m.ancestry(m.realVer(v).real, eid));
            if (h != null && h.active && !anc.contains(h.real) && !m.ancestry(h.real, eid).contains(m.realVer(v).real)) { r.s.add("overlap"); r.overlapStream = st.name; }
        }
        return r;
    }

    /** The element active in the workspace at rel whose path no longer resolves (a parent defunct or not shown). */
    static Integer stranded(Model.View view, Stream ws, String rel) {
        for (Map.Entry<Integer, Ver> e : view.vers.entrySet())
            if (e.getValue().stream == ws.num && !e.getValue().defunct && !view.present(e.getKey()) && rel.equals(view.path(e.getKey()))) return e.getKey();
        return null;
    }

    /** Matches the glob lines of .acignore in the file's folder. */
    static boolean ignored(Path f) {
        Path ig = f.getParent() == null ? null : f.getParent().resolve(".acignore");
        if (ig == null || !Files.isRegularFile(ig)) return false;
        try {
            for (String ln : Files.readAllLines(ig)) {
                ln = ln.trim();
                if (!ln.isEmpty() && !ln.startsWith("#") && FileSystems.getDefault().getPathMatcher("glob:" + ln).matches(f.getFileName())) return true;
            }
        } catch (IOException e) { return false; }
        return false;
    }

    /** Include/exclude rules of the stream and its parents: the most specific location wins, the nearest stream on a tie. */
    static boolean excluded(Model m, Stream s, String rel) {
        int bestLen = -1; String kind = null; boolean exact = false;
        for (Stream st = s; st != null; st = m.basis(st)) {
            for (Rule r : m.all(Rule.class)) {
                if (r.stream != st.num) continue;
                String l = r.location;
                boolean match = l.isEmpty() || rel.equals(l) || rel.startsWith(l + "/");
                if (match && l.length() > bestLen) { bestLen = l.length(); kind = r.kind; exact = rel.equals(l); }
            }
        }
        if (kind == null) return false;
        if (kind.equals("excl")) return true;
        return kind.equals("incldo") && !exact;
    }

    /** Every path of the workspace: elements it shows, defunct and stranded members and files on disk. */
    static SortedSet<String> allPaths(Model m, Stream ws, Model.View view, String under, boolean recurse) throws IOException {
        SortedSet<String> r = new TreeSet<>();
        for (int eid : view.vers.keySet()) {
            String p = view.path(eid);
            if (p == null || !(view.present(eid) || view.ver(eid).stream == ws.num)) continue;   // active ones: defunct or stranded too
            if (within(p, under, recurse)) r.add(p);
        }
        Path root = Path.of(ws.storage);
        Path start = under.isEmpty() ? root : root.resolve(under);
        if (Files.isDirectory(start)) {
            try (var st = Files.walk(start, recurse ? Integer.MAX_VALUE : 1)) {
                st.forEach(p -> { String rel = root.relativize(p).toString(); if (within(rel, under, recurse)) r.add(rel); });
            }
        }
        return r;
    }
    static boolean within(String p, String under, boolean recurse) {
        if (p.equals(under)) return true;
        String pre = under.isEmpty() ? "" : under + "/";
        return p.startsWith(pre) && (recurse || p.indexOf('/', pre.length()) < 0);
    }

    static boolean matches(St st, String states) {
        // any of the states; d with others narrows them to the default group (-md: modified members)
        if (states.length() > 1 && states.indexOf('d') >= 0) return st.is("member") && matches(st, states.replace("d", ""));
        for (char ch : states.toCharArray()) {
            switch (ch) {
                case 'd': if (st.is("member")) return true; break;
                case 'D': if (st.is("defunct")) return true; break;
                case 'i': if (st.is("stranded")) return true; break;
                case 'k': if (st.is("kept")) return true; break;
                case 'm': if (st.is("modified")) return true; break;
                case 'M': if (st.is("missing")) return true; break;
                case 'n': if (st.is("modified") && !st.is("member")) return true; break;
                case 'p': if (st.is("kept") || st.is("modified")) return true; break;
                case 'o': if (st.is("overlap")) return true; break;
                case 'U': if (st.is("underlap")) return true; break;
                case 'x': if (st.is("external")) return true; break;
                case 'X': if (st.is("excluded")) return true; break;
                case 'I': if (st.is("ignored")) return true; break;
                default:
            }
        }
        return false;
    }

    static String elementXml(Model m, St st) throws IOException {
        Ver v = st.v;
        Long size = null, mod = null;
        if (exists(st.file) && !Files.isDirectory(st.file)) size = Files.size(st.file);
        if (exists(st.file)) mod = Files.getLastModifiedTime(st.file, LinkOption.NOFOLLOW_LINKS).toMillis() / 1000;
        String type = v != null ? v.type : st.dir ? "dir" : null;
        return el("element", false, "location", loc(st.rel), "dir", st.dir ? "yes" : "no", "id", st.eid, "elemType", type,
                "size", size, "modTime", mod, "hierType", v == null ? null : "parallel",
                "Virtual", v == null ? null : v.virt(), "namedVersion", v == null ? null : m.named(v.virt()), "Real", v == null ? null : v.real,
                "status", st.status(), "overlapStream", st.overlapStream, "parentEid", v == null || v.parent == 0 ? null : v.parent,
                "targetLocation", v == null ? null : v.target);
    }

    /** stat and files. */
    static void stat(Ctx c) throws Exception {
        Model m = c.m;
        StringBuilder states = new StringBuilder();
        for (String k : c.a.opts.keySet())
            if (!Set.of("s", "L", "Z", "R", "X", "O", "b", "B", "a", "l", "c", "H", "A").contains(k)) states.append(k);
        List<String> elems = c.elements();
        boolean search = elems.isEmpty() && !c.a.has("a");
        if (c.a.has("X") && search) states.append('X');
        List<St> res = new ArrayList<>();
        Stream sStream = c.a.get("s") == null ? null : m.stream(c.a.get("s"));
        if (c.a.get("s") != null && sStream == null) throw new Fail(1, "Unknown stream: " + c.a.get("s"));
        if (sStream != null && !sStream.isWs()) {
            streamStat(c, sStream, elems, res);
        } else {
            Stream ws = sStream != null ? sStream : Main.ws(c, elems.isEmpty());
            if (ws == null) ws = Main.target(c, elems.get(0), null).ws;
            Model.View view = m.view(ws);
            Model.View shown = c.a.has("b") ? m.view(m.basis(ws)) : view;
            boolean files = c.cmd.equals("files");
            Set<String> paths = new LinkedHashSet<>();
            if (elems.isEmpty()) paths.addAll(allPaths(m, ws, view, "", true));
            for (String e : elems) {
                Target t = Main.target(c, e, ws);
                if (!t.ws.name.equals(ws.name)) { ws = t.ws; view = m.view(ws); shown = view; }
                paths.add(t.rel);
                if (c.a.has("R") || files && Files.isDirectory(t.file)) paths.addAll(allPaths(m, ws, view, t.rel, c.a.has("R")));
            }
            for (String p : paths) {
                St st = status(m, ws, shown == view ? view : shown, p, c.a.has("B"));
                if (shown != view && st.v != null) { st.s.clear(); st.s.add("backed"); }
                if (st.rel.isEmpty() && search) continue;
                if (st.is("excluded") && !c.a.has("X") && states.indexOf("X") < 0 && elems.isEmpty()) continue;
                if (states.length() > 0 && !matches(st, states.toString())) continue;
                res.add(st);
            }
        }
        if (!c.a.xml()) { for (St st : res) c.pl(loc(st.rel) + "  " + st.status()); return; }
        c.p(el("acResponse", true, "Command", c.cmd, "TaskId", c.a.has("Z") ? c.m.nextTask() : null));
        if (c.a.has("Z")) c.p(el("progress", true, "phase", "Searching", "number", res.size(), "increment", 1) + "<checkpoint/></progress>");
        for (St st : res) c.p(elementXml(m, st));
        c.pl("</acResponse>");
    }

    /** Status of depot-relative locations in a (non-workspace) stream. */
    static void streamStat(Ctx c, Stream s, List<String> elems, List<St> res) {
        if (s == null) throw new Fail(1, "Unknown stream: " + c.a.get("s"));
        Model.View view = c.m.view(s);
        List<String> rels = new ArrayList<>();
        for (String e : elems) rels.add(Main.depotRel(c, e));
        if (elems.isEmpty()) for (int eid : view.vers.keySet()) if (view.present(eid)) rels.add(view.path(eid));
        for (String rel : rels) {
            St st = new St(); st.rel = rel; st.file = Path.of("/nonexistent-stand-in-path");
            Integer eid = view.eid(rel);
            if (eid == null) st.s.add("no such elem");
            else { st.eid = eid; st.v = view.ver(eid); st.dir = st.v.dir(); st.s.add(st.v.stream == s.num ? "member" : "backed"); }
            res.add(st);
        }
    }

    // ---------------------------------------------------------------- keep / add
    static String elemType(Path f) throws IOException {
        if (Files.isSymbolicLink(f)) return "slink";
        if (Files.isDirectory(f)) return "dir";
        for (byte b : Files.readAllBytes(f)) if (b == 0) return "binary";
        return "text";
    }

    static Set<String> types(Ctx c) {
        Set<String> t = new HashSet<>();
        if (c.a.get("E") != null) t.addAll(Arrays.asList(c.a.get("E").split(",")));
        return t;
    }

    /** The targets named by -l/positionals, all in one workspace. */
    static List<Target> targets(Ctx c, Stream ws) throws IOException {
        List<Target> r = new ArrayList<>();
        for (String e : c.elements()) r.add(Main.target(c, e, ws));
        return r;
    }

    /** The workspace from -L or the current folder, else that of the first element; fails when there is none. ts gets the elements. */
    static Stream wsOfTargets(Ctx c, List<Target> ts) throws IOException {
        Stream ws = Main.ws(c, false);
        ts.addAll(targets(c, ws));
        if (ws == null && !ts.isEmpty()) ws = ts.get(0).ws;
        if (ws == null) throw new Fail(1, Main.NOT_IN_WS);
        return ws;
    }

    static void keep(Ctx c) throws Exception {
        Model m = c.m;
        List<Target> ts = new ArrayList<>();
        Stream ws = wsOfTargets(c, ts);
        Model.View view = m.view(ws);
        List<St> sts = new ArrayList<>();
        if (c.a.has("m") || c.a.has("n")) {
            for (String p : allPaths(m, ws, view, "", true)) {
                St st = status(m, ws, view, p);
                if (st.is("modified") && (c.a.has("m") || !st.is("member"))) sts.add(st);
            }
        }
        for (Target t : ts) {
            St st = status(m, ws, view, t.rel);
            if (st.eid == null) throw new Fail(1, "No element named " + loc(t.rel) + " (it is external; use 'add')");
            if (st.is("missing")) throw new Fail(1, "Element " + loc(t.rel) + " is missing");
            if (st.is("defunct")) throw new Fail(1, "Element " + loc(t.rel) + " is defunct");
            if (!st.dir) sts.add(st);
        }
        Set<String> types = types(c);
        sts.removeIf(st -> !types.isEmpty() && !types.contains(st.v.type));
        if (sts.isEmpty()) throw new Fail(1, "No elements selected.");
        if ("e".equals(ws.kind)) {   // exclusive-lock workspace: another workspace of the same basis has it active
            StringBuilder locked = new StringBuilder();
            for (St st : sts)
                for (Stream o : m.all(Stream.class)) {
                    if (!o.isWs() || o.num == ws.num || o.basis != ws.basis) continue;
                    Ver h = m.head(o.num, st.eid, Long.MAX_VALUE);
                    if (h != null && h.active) locked.append("This element is in serial development mode and is active in workspace ")
                            .append(o.name).append(": ").append(loc(st.rel)).append('\n')
                            .append("You must obtain an exclusive file lock with 'anchor' before keeping ").append(loc(st.rel)).append('\n');
                }
            if (locked.length() > 0) { c.p(locked.toString()); Fail f = new Fail(1, ""); f.keepStdout = true; throw f; }
        }
        c.pl("taskid: " + c.task("keep"));
        Trans t = c.trans("keep", ws.num);
        for (St st : sts) {
            Have h = m.have(ws.num, st.eid);
            boolean active = st.v.stream == ws.num;
            Ver nv = newVer(m, ws, st.v, t);
            nv.hash = m.store(Files.readAllBytes(st.file));
            nv.anc = active || h == null ? st.v.real : h.real;
            c.pl("Kept element " + st.file);
        }
    }

    /** A new workspace version of an element, copying name/parent/type/content from v. */
    static Ver newVer(Model m, Stream ws, Ver v, Trans t) {
        Ver nv = new Ver();
        nv.stream = ws.num; nv.eid = v.eid; nv.ver = m.nextVer(ws.num, v.eid); nv.real = nv.virt();
        nv.name = v.name; nv.parent = v.parent; nv.type = v.type; nv.hash = v.hash; nv.trans = t.id; nv.anc = v.real; nv.target = v.target;
        return m.add(nv);
    }

    static void add(Ctx c) throws Exception {
        Model m = c.m;
        List<Target> ts = new ArrayList<>();
        Stream ws = wsOfTargets(c, ts);
        Model.View view = m.view(ws);
        List<String> rels = new ArrayList<>();
        for (Target t : ts) {
            if (!exists(t.file)) throw new Fail(1, "No such file or directory: " + t.file);
            rels.add(t.rel);
            if (c.a.has("R") && Files.isDirectory(t.file)) for (String p : allPaths(m, ws, view, t.rel, true)) rels.add(p);
        }
        if (c.a.has("x")) for (String p : allPaths(m, ws, view, "", true)) { St st = status(m, ws, view, p); if (st.is("external") && !st.is("ignored")) rels.add(p); }
        Set<String> types = types(c);
        c.pl("taskid: " + c.task("add"));
        Trans t = null;
        for (String rel : rels) {
            if (rel.isEmpty() || view.eid(rel) != null) continue;
            String[] parts = rel.split("/");
            String cur = "";
            for (int i = 0; i < parts.length; i++) {
                String parentRel = cur;
                cur = cur.isEmpty() ? parts[i] : cur + "/" + parts[i];
                if (view.eid(cur) != null) continue;
                Path f = Path.of(ws.storage, cur);
                String type = elemType(f);
                if (i == parts.length - 1 && !types.isEmpty() && !types.contains(type)) break;
                if (t == null) t = c.trans("add", ws.num);
                Ver nv = new Ver();
                nv.stream = ws.num; nv.eid = m.nextEid(); nv.ver = 1; nv.real = nv.virt(); nv.name = parts[i];
                nv.parent = view.eid(parentRel); nv.type = type; nv.trans = t.id;
                if (type.equals("slink")) nv.target = Files.readSymbolicLink(f).toString();
                else if (!type.equals("dir")) nv.hash = m.store(Files.readAllBytes(f));
                m.add(Model.elem(nv.eid, ws.depot, type));
                m.add(nv);
                view = m.view(ws);
                c.pl("Added and kept element " + f);
            }
        }
    }

    // ---------------------------------------------------------------- promote
    static void promote(Ctx c) throws Exception {
        Model m = c.m;
        Stream src; List<Integer> eids = new ArrayList<>();
        Stream ws = Main.ws(c, false);
        boolean fromStream = c.a.has("s") && c.a.get("s") != null;
        List<String> elems = c.elements();
        Set<String> issues = new LinkedHashSet<>();
        if (c.a.get("I") != null) issues.addAll(Arrays.asList(c.a.get("I").trim().split("[\\s,]+")));
        if (fromStream) {
            src = m.stream(c.a.get("s"));
            if (src == null) throw new Fail(1, "Unknown stream: " + c.a.get("s"));
        } else {
            if (ws == null && !elems.isEmpty()) ws = Main.target(c, elems.get(0), null).ws;
            if (ws == null) throw new Fail(1, Main.NOT_IN_WS);
            src = ws;
        }
        Stream dst = c.a.get("S") != null ? m.stream(c.a.get("S")) : m.basis(src);
        // a pass-through stream keeps no versions of its own: the promote goes on to its basis
        while (c.a.get("S") == null && dst != null && "passthrough".equals(dst.type)) dst = m.basis(dst);
        if (dst == null) throw new Fail(1, "Stream " + src.name + " has no parent stream to promote to");
        Model.View view = m.view(src);
        if (!elems.isEmpty()) {
            for (String e : elems) {
                Integer eid;
                String rel;
                if (src.isWs()) { Target t = Main.target(c, e, src); rel = t.rel; eid = view.eid(rel); }
                else { rel = Main.depotRel(c, e); eid = view.eid(rel); }
                if (eid == null) {
                    for (Map.Entry<Integer, Ver> en : view.vers.entrySet()) if (en.getValue().defunct && rel.equals(view.path(en.getKey()))) eid = en.getKey();
                }
                if (eid == null) throw new Fail(1, "No element named " + loc(rel));
                eids.add(eid);
            }
        } else if (c.a.get("e") != null) eids.add(Integer.parseInt(c.a.get("e")));
        else if (c.a.get("t") != null) { for (Ver v : m.all(Ver.class)) if (v.trans == Long.parseLong(c.a.get("t")) && !eids.contains(v.eid)) eids.add(v.eid); }
        else if (!issues.isEmpty()) { for (Cpk k : m.all(Cpk.class)) if (issues.contains(String.valueOf(k.issue)) && !eids.contains(k.eid)) eids.add(k.eid); issues.clear(); }
        else for (Map.Entry<Integer, Ver> en : view.vers.entrySet()) if (en.getValue().stream == src.num) eids.add(en.getKey());
        if (c.a.has("K") && src.isWs()) {   // keep modified elements first
            List<St> mod = new ArrayList<>();
            for (int eid : eids) { String p = view.path(eid); if (p != null) { St st = status(m, src, view, p); if (st.is("modified")) mod.add(st); } }
            if (!mod.isEmpty()) {
                Trans kt = c.trans("keep", src.num);
                for (St st : mod) { Ver nv = newVer(m, src, st.v, kt); nv.hash = m.store(Files.readAllBytes(st.file)); }
                view = m.view(src);
            }
        }
        // the elements and their new parent directories that the target does not show yet
        List<Ver> vs = new ArrayList<>();
        Model.View dview = m.view(dst);
        for (int eid : eids) {
            Ver v = view.ver(eid);
            if (v == null || v.stream != src.num) throw new Fail(1, "Element " + loc(view.path(eid)) + " is not active in " + src.name + "; nothing to promote");
            if (!vs.contains(v)) vs.add(v);
            for (Ver p = view.ver(v.parent); p != null && p.stream == src.num && dview.ver(p.eid) == null && !vs.contains(p); p = view.ver(p.parent)) vs.add(0, p);
        }
        if (vs.isEmpty()) throw new Fail(1, "No elements selected.");
        c.pl("taskid: " + c.task("promote"));
        StringBuilder merge = new StringBuilder();
        for (Ver v : vs) {
            Ver bv = m.visible(dst, v.eid, Long.MAX_VALUE);
            if (bv != null && !m.ancestry(m.realVer(v).real, v.eid).contains(bv.real) && !m.ancestry(v.real, v.eid).contains(bv.real))
                merge.append("Merge required for element: ").append(loc(view.path(v.eid))).append('\n');
        }
        if (merge.length() > 0) throw new Fail(1, merge.toString().trim());
        if (dst.requireIssue && issues.isEmpty()) {
            c.pl("Please enter issue number(s) for stream " + dst.name + ":");
            c.flushNow();
            String ln = c.in.readLine();
            if (ln != null) issues.addAll(Arrays.asList(ln.trim().split("[\\s,]+")));
            issues.removeIf(String::isEmpty);
            if (issues.isEmpty()) throw new Fail(1, "An issue number is required to promote to stream " + dst.name + ".");
        }
        for (String i : issues) {
            Issue is = i.matches("\\d+") ? m.issue(Integer.parseInt(i)) : null;
            if (is == null || !is.depot.equals(src.depot)) throw new Fail(1, "Issue " + i + " does not exist in depot " + src.depot + ".");
        }
        // change packages: the new head must contain the old one (else merge) and follow it directly (else gap)
        StringBuilder gap = new StringBuilder(), cpMerge = new StringBuilder();
        for (String i : issues)
            for (Ver v : vs) {
                if (v.dir()) continue;
                Cpk k = cpk(m, Integer.parseInt(i), v.eid);
                if (k == null) continue;
                Ver bv = m.visible(dst, v.eid, Long.MAX_VALUE);
                Set<String> anc = m.ancestry(m.realVer(v).real, v.eid);
                if (!anc.contains(k.head) && !c.a.has("N"))
                    cpMerge.append("Change package merge required: issue ").append(i).append(", element ").append(loc(view.path(v.eid))).append('\n');
                else if (anc.contains(k.head) && bv != null && !k.head.equals(bv.real) && !c.a.has("g") && !k.head.equals(v.real))
                    gap.append("Change package gap: issue ").append(i).append(" element ").append(loc(view.path(v.eid)))
                            .append(" versions between ").append(k.head).append(" and ").append(bv.real).append(" belong to no change package\n");
            }
        if (cpMerge.length() > 0) throw new Fail(5, cpMerge.toString().trim());
        if (gap.length() > 0) throw new Fail(4, gap.toString().trim());
        Trans t = c.trans("promote", dst.num);
        for (Ver v : vs) {
            Ver bv = m.visible(dst, v.eid, Long.MAX_VALUE);
            Ver nv = new Ver();
            nv.stream = dst.num; nv.eid = v.eid; nv.ver = m.nextVer(dst.num, v.eid); nv.real = v.real; nv.name = v.name; nv.parent = v.parent;
            nv.type = v.type; nv.hash = v.hash; nv.defunct = v.defunct; nv.trans = t.id; nv.target = v.target;
            nv.anc = bv == null ? null : bv.real;
            if (!issues.isEmpty()) nv.issues = String.join(" ", issues);
            m.add(nv);
            v.active = false;
            if (src.isWs()) m.setHave(src.num, v.eid, v.real, view.path(v.eid));
            for (String i : issues) {
                if (v.dir()) continue;
                Cpk k = cpk(m, Integer.parseInt(i), v.eid);
                if (k == null) { k = new Cpk(); k.issue = Integer.parseInt(i); k.eid = v.eid; k.basis = bv == null ? "0/0" : bv.real; m.add(k); }
                k.head = v.real;
            }
            c.pl("Promoted element " + loc(view.path(v.eid)));
        }
    }

    static Cpk cpk(Model m, int issue, int eid) { for (Cpk k : m.all(Cpk.class)) if (k.issue == issue && k.eid == eid) return k; return null; }

    // ---------------------------------------------------------------- update / pop
    static void write(Model m, Path f, Ver v) throws Exception {
        if (v.dir()) { Files.createDirectories(f); return; }
        Files.createDirectories(f.getParent());
        if (v.type.endsWith("link")) {
            Files.deleteIfExists(f);
            Files.createSymbolicLink(f, Path.of(v.target == null ? "." : v.target));
            return;
        }
        if (Files.isSymbolicLink(f)) Files.delete(f);
        Files.write(f, m.content(v.hash));
    }

    /** Brings the workspace up to what its basis shows; returns the conflicts (modified files that would be overwritten). */
    static List<String> update(Model m, Stream ws, boolean preview, long maxTime, List<String> updated) throws Exception {
        Model.View view = m.new View(ws, maxTime);
        List<String> conflicts = new ArrayList<>();
        List<Integer> order = new ArrayList<>(view.vers.keySet());
        order.sort(Comparator.comparing(e -> String.valueOf(view.path(e))));
        List<Object[]> todo = new ArrayList<>();
        for (int eid : order) {
            Ver bv = view.ver(eid);
            if (bv.stream == ws.num || eid == view.root) continue;
            String rel = view.path(eid);
            Have h = m.have(ws.num, eid);
            Path old = h == null || h.path == null ? null : Path.of(ws.storage, h.path);
            if (!view.present(eid)) {
                if (old != null && exists(old)) todo.add(new Object[]{eid, null, old, h, bv});
                else if (h != null) todo.add(new Object[]{eid, null, null, h, bv});
                continue;
            }
            if (excluded(m, ws, rel)) continue;
            Path f = Path.of(ws.storage, rel);
            if (h != null && h.real.equals(bv.real) && rel.equals(h.path)) continue;
            if (h == null && exists(f)) {
                if (bv.dir() ? Files.isDirectory(f) : !Files.isDirectory(f) && Model.hashOf(f).equals(bv.hash)) { if (!preview) m.setHave(ws.num, eid, bv.real, rel); continue; }
                conflicts.add(loc(rel)); continue;
            }
            if (h != null && old != null && exists(old) && !bv.dir() && !Files.isDirectory(old) && !bv.type.endsWith("link")) {
                Ver hv = m.ver(h.real, eid);
                if (hv != null && !Model.hashOf(old).equals(hv.hash)) { conflicts.add(loc(rel)); continue; }
            }
            todo.add(new Object[]{eid, rel, old, h, bv});
        }
        if (preview) { for (Object[] t : todo) updated.add(loc(t[1] == null ? ((Have) t[3]).path : (String) t[1])); return conflicts; }
        if (!conflicts.isEmpty()) return conflicts;
        for (Object[] t : todo) {
            int eid = (Integer) t[0]; String rel = (String) t[1]; Path old = (Path) t[2]; Ver bv = (Ver) t[4];
            if (rel == null) {   // gone from the basis: remove the unmodified file
                if (old != null && !Files.isDirectory(old)) Files.deleteIfExists(old);
                m.setHave(ws.num, eid, null, null);
                updated.add(loc(((Have) t[3]).path));
                continue;
            }
            Path f = Path.of(ws.storage, rel);
            if (old != null && !old.equals(f) && exists(old) && !bv.dir()) { Files.createDirectories(f.getParent()); Files.move(old, f, StandardCopyOption.REPLACE_EXISTING); }
            write(m, f, bv);
            m.setHave(ws.num, eid, bv.real, rel);
            updated.add(loc(rel));
        }
        ws.trans = maxTime == Long.MAX_VALUE ? m.maxTrans() : ws.trans;
        return conflicts;
    }

    static void updateCmd(Ctx c) throws Exception {
        Model m = c.m;
        Stream ws = Main.ws(c, true);
        long maxTime = Long.MAX_VALUE;
        if (c.a.get("t") != null) { Trans t = m.trans(Long.parseLong(c.a.get("t"))); if (t == null) throw new Fail(1, "No such transaction: " + c.a.get("t")); maxTime = t.time; }
        List<String> updated = new ArrayList<>();
        List<String> conflicts = update(m, ws, c.a.has("i"), maxTime, updated);
        if (maxTime != Long.MAX_VALUE && !c.a.has("i")) ws.trans = Long.parseLong(c.a.get("t"));
        c.p(el("acResponse", true, "Command", "update", "TaskId", c.a.has("Z") ? c.task("update") : null));
        if (c.a.has("Z")) c.p(el("progress", true, "phase", "Updating", "number", updated.size(), "increment", 1) + "<checkpoint/></progress>");
        c.p(el("progress", true, "phase", "results", "number", updated.size()) + "</progress>");
        for (String u : updated) c.p(el("element", false, "location", u));
        if (!conflicts.isEmpty() && !c.a.has("i")) {
            c.p("<message error=\"true\">" + Main.escapeXml("Some elements are modified and have overlap status: " + String.join(", ", conflicts)
                    + ". Keep and merge, or purge them, before updating.") + "</message>");
        }
        c.pl("</acResponse>");
        if (!conflicts.isEmpty() && !c.a.has("i")) { Fail f = new Fail(1, ""); f.keepStdout = true; throw f; }
    }

    static void pop(Ctx c) throws Exception {
        Model m = c.m;
        if (c.a.get("v") != null && c.a.get("L") != null) { popVersion(c); return; }
        List<Target> ts = new ArrayList<>();
        Stream ws = wsOfTargets(c, ts);
        Model.View view = m.view(ws);
        Set<String> rels = new TreeSet<>();
        for (Target t : ts) { rels.add(t.rel); if (c.a.has("R")) for (int eid : view.vers.keySet()) { String p = view.path(eid); if (p != null && view.present(eid) && within(p, t.rel, true)) rels.add(p); } }
        c.p(el("acResponse", true, "Command", "pop"));
        if (c.a.has("Z")) c.p(el("progress", true, "phase", "Populating", "number", rels.size(), "increment", 1) + "<checkpoint/></progress>");
        for (String rel : rels) {
            Integer eid = view.eid(rel);
            if (eid == null) throw new Fail(1, "No element named " + loc(rel));
            if (excluded(m, ws, rel) && !c.a.has("O")) continue;
            St st = status(m, ws, view, rel);
            Ver v = view.ver(eid);
            if (exists(st.file) && !c.a.has("O") && (st.is("modified") || v.dir())) continue;
            if (exists(st.file) && !st.is("modified") && !st.is("stale") && !st.is("missing") && !v.dir()) continue;
            write(m, st.file, v);
            if (v.stream != ws.num) m.setHave(ws.num, eid, v.real, rel);
            c.p(el("element", false, "location", loc(rel)));
        }
        c.pl("</acResponse>");
    }

    static void popVersion(Ctx c) throws Exception {
        Model m = c.m;
        Stream ws = Main.ws(c, false);
        Path dest = Main.canon(Path.of(c.a.get("L")));
        String spec = c.a.get("v");
        c.p(el("acResponse", true, "Command", "pop"));
        for (String e : c.elements()) {
            String rel = ws != null ? Main.target(c, e, ws).rel : Main.depotRel(c, e);
            Stream s = m.stream(spec.replace('\\', '/').split("/")[0]);
            if (s == null) throw new Fail(1, "Unknown version: " + spec);
            Model.View view = m.view(s);
            Integer eid = view.eid(rel);
            if (eid == null) throw new Fail(1, "No element named " + loc(rel));
            Ver v = Queries.version(c, spec, eid, s.depot);
            write(m, dest.resolve(rel.isEmpty() ? "." : rel), v);
            c.p(el("element", false, "location", loc(rel)));
        }
        c.pl("</acResponse>");
    }

    // ---------------------------------------------------------------- purge / defunct / undefunct / co / anchor / move / ln
    static void purge(Ctx c) throws Exception {
        Model m = c.m;
        Stream ws = c.a.get("s") != null ? m.stream(c.a.get("s")) : Main.ws(c, false);
        List<String> elems = c.elements();
        if (ws == null && !elems.isEmpty()) ws = Main.target(c, elems.get(0), null).ws;
        if (ws == null) throw new Fail(1, c.a.has("s") ? "Unknown stream: " + c.a.get("s") : Main.NOT_IN_WS);
        Model.View view = m.view(ws);
        List<Integer> eids = new ArrayList<>();
        if (c.a.get("e") != null) eids.add(Integer.parseInt(c.a.get("e")));
        for (String e : elems) {
            String rel = ws.isWs() ? Main.target(c, e, ws).rel : Main.depotRel(c, e);
            Integer eid = view.eid(rel);
            if (eid == null) for (Map.Entry<Integer, Ver> en : view.vers.entrySet()) if (rel.equals(view.path(en.getKey()))) eid = en.getKey();
            if (eid == null) throw new Fail(1, "No element named " + loc(rel));
            eids.add(eid);
        }
        if (c.a.get("I") != null) for (String i : c.a.get("I").trim().split("\\s+")) for (Cpk k : m.all(Cpk.class)) if (String.valueOf(k.issue).equals(i)) eids.add(k.eid);
        Trans t = c.trans("purge", ws.num);
        StringBuilder purged = new StringBuilder();
        for (int eid : eids) {
            Ver v = view.ver(eid);
            if (v == null || v.stream != ws.num) throw new Fail(1, "Element " + (v == null ? eid : loc(view.path(eid))) + " is not active in " + ws.name);
            String rel = view.path(eid);
            v.active = false;
            purged.append(purged.length() > 0 ? "," : "").append(eid).append(':').append(v.real);
            Ver bv = m.basis(ws) == null ? null : m.visible(m.basis(ws), eid, Long.MAX_VALUE);
            if (ws.isWs() && bv != null) {
                Model.View nview = m.view(ws);
                String nrel = nview.path(eid);
                Path from = Path.of(ws.storage, rel), to = Path.of(ws.storage, nrel == null ? rel : nrel);
                if (nrel != null && !nrel.equals(rel) && exists(from)) {
                    Files.createDirectories(to.getParent());
                    Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
                    c.pl("Moving \"" + loc(rel) + "\" to \"" + loc(nrel) + "\" - ok");
                }
                if (nrel != null) { write(m, to, bv); m.setHave(ws.num, eid, bv.real, nrel); }
            }
            c.pl("Content (" + v.real + ") of \"" + loc(rel) + "\" - ok");
        }
        t.purged = purged.toString();
    }

    static void defunct(Ctx c) throws Exception {
        Model m = c.m;
        List<Target> ts = new ArrayList<>();
        Stream ws = wsOfTargets(c, ts);
        Model.View view = m.view(ws);
        for (Target tg : ts) if (view.eid(tg.rel) == null) throw new Fail(1, "No element named " + loc(tg.rel));
        Trans t = c.trans("defunct", ws.num);
        for (Target tg : ts) {
            Ver v = view.ver(view.eid(tg.rel));
            Ver nv = newVer(m, ws, v, t);
            nv.defunct = true;
            if (Files.isDirectory(tg.file, LinkOption.NOFOLLOW_LINKS)) {
                try (var st = Files.walk(tg.file)) { st.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
            } else Files.deleteIfExists(tg.file);
            c.pl("Defunct element " + loc(tg.rel));
        }
    }

    static void undefunct(Ctx c) throws Exception {
        Model m = c.m;
        Stream ws = Main.ws(c, false);
        List<String> elems = c.elements();
        if (ws == null && !elems.isEmpty()) ws = Main.target(c, elems.get(0), null).ws;
        if (ws == null) throw new Fail(1, Main.NOT_IN_WS);
        Model.View view = m.view(ws);
        List<Integer> eids = new ArrayList<>();
        if (c.a.get("e") != null) eids.add(Integer.parseInt(c.a.get("e")));
        else for (String e : elems) {
            String rel = Main.target(c, e, ws).rel;
            Integer eid = null;
            for (Map.Entry<Integer, Ver> en : view.vers.entrySet()) if (en.getValue().defunct && rel.equals(view.path(en.getKey()))) eid = en.getKey();
            if (eid == null) throw new Fail(1, "No defunct element named " + loc(rel));
            eids.add(eid);
        }
        Trans t = c.trans("undefunct", ws.num);
        for (int eid : eids) {
            Ver v = view.ver(eid);
            if (v == null || !v.defunct) throw new Fail(1, "Element " + eid + " is not defunct");
            Ver nv = newVer(m, ws, v, t);
            nv.defunct = false;
            String rel = m.view(ws).path(eid);
            if (rel != null) write(m, Path.of(ws.storage, rel), nv);
            c.pl("Undefunct element " + loc(rel));
        }
    }

    /** co (a chosen version becomes the workspace's) and anchor (the current version becomes active as is). */
    static void checkout(Ctx c) throws Exception {
        Model m = c.m;
        List<Target> ts = new ArrayList<>();
        Stream ws = wsOfTargets(c, ts);
        Model.View view = m.view(ws);
        boolean co = c.cmd.equals("co");
        Trans t = null;
        for (Target tg : ts) {
            Integer eid = view.eid(tg.rel);
            if (eid == null) throw new Fail(1, "No element named " + loc(tg.rel));
            Ver v = view.ver(eid);
            if (!co && v.stream == ws.num) { c.pl("Element " + loc(tg.rel) + " is already active"); continue; }
            Ver from = co && c.a.get("v") != null ? Queries.version(c, c.a.get("v"), eid, ws.depot) : v;
            if (t == null) t = c.trans("co", ws.num);
            Ver nv = newVer(m, ws, v, t);
            nv.real = from.real; nv.hash = from.hash; nv.type = from.type; nv.anc = v.real;
            if (co) { write(m, tg.file, nv); c.pl("Checked out element " + loc(tg.rel) + " version " + m.named(from.real)); }
            else c.pl("Anchored element " + loc(tg.rel));
        }
    }

    static void move(Ctx c) throws Exception {
        Model m = c.m;
        if (c.a.pos.size() < 2) throw new Fail(1, "Usage: move <source> <destination>");
        Stream ws = Main.ws(c, false);
        Target src = Main.target(c, c.a.pos.get(0), ws);
        ws = src.ws;
        Target dst = Main.target(c, c.a.pos.get(1), ws);
        Model.View view = m.view(ws);
        Integer eid = view.eid(src.rel);
        if (eid == null) throw new Fail(1, "No element named " + loc(src.rel));
        Integer dirEid = view.eid(dst.rel);
        String newRel = dirEid != null && view.ver(dirEid).dir() ? (dst.rel.isEmpty() ? "" : dst.rel + "/") + Path.of(src.rel).getFileName() : dst.rel;
        if (view.eid(newRel) != null) throw new Fail(1, "Element " + loc(newRel) + " already exists");
        String parentRel = newRel.contains("/") ? newRel.substring(0, newRel.lastIndexOf('/')) : "";
        Integer parent = view.eid(parentRel);
        if (parent == null) throw new Fail(1, "Directory " + loc(parentRel) + " is not an element");
        Trans t = c.trans("move", ws.num);
        t.moves = loc(src.rel) + ">" + loc(newRel);
        Ver nv = newVer(m, ws, view.ver(eid), t);
        nv.name = newRel.contains("/") ? newRel.substring(newRel.lastIndexOf('/') + 1) : newRel;
        nv.parent = parent;
        Path to = Path.of(ws.storage, newRel);
        if (exists(src.file)) { Files.createDirectories(to.getParent()); Files.move(src.file, to); }
        c.pl("Moved " + loc(src.rel) + " to " + loc(newRel));
    }

    static void ln(Ctx c) throws Exception {
        Model m = c.m;
        if (c.a.pos.size() < 2) throw new Fail(1, "Usage: ln [-s] <target> <link>");
        Stream ws = Main.ws(c, false);
        String targetArg = c.a.pos.get(0);
        Target link = Main.target(c, c.a.pos.get(1), ws);
        ws = link.ws;
        Model.View view = m.view(ws);
        boolean sym = c.a.has("s");
        String target;
        if (sym) target = targetArg;
        else {
            Target tt = Main.target(c, targetArg, ws);
            if (view.eid(tt.rel) == null) throw new Fail(1, "No element named " + loc(tt.rel));
            target = tt.file.toString();
        }
        if (exists(link.file)) throw new Fail(1, "A file or element already exists at " + link.file);
        String parentRel = link.rel.contains("/") ? link.rel.substring(0, link.rel.lastIndexOf('/')) : "";
        Integer parent = view.eid(parentRel);
        if (parent == null) throw new Fail(1, "Directory " + loc(parentRel) + " is not an element");
        Trans t = c.trans("add", ws.num);
        Ver nv = new Ver();
        nv.stream = ws.num; nv.eid = m.nextEid(); nv.ver = 1; nv.real = nv.virt(); nv.name = link.file.getFileName().toString();
        nv.parent = parent; nv.type = sym ? "slink" : "elink"; nv.trans = t.id; nv.target = target;
        m.add(Model.elem(nv.eid, ws.depot, nv.type));
        m.add(nv);
        write(m, link.file, nv);
        c.pl("Created " + (sym ? "symbolic" : "element") + " link " + loc(link.rel) + " -> " + targetArg);
    }

    // ---------------------------------------------------------------- workspaces and rules
    static void mkws(Ctx c) throws Exception {
        Model m = c.m;
        String name = c.a.get("w"), basisName = c.a.get("b") != null ? c.a.get("b") : c.a.get("s");
        if (name == null || basisName == null || c.a.get("l") == null) throw new Fail(1, "Usage: mkws -w <name> -b <basis stream> -l <folder>");
        if (!name.endsWith("_" + c.user)) name = name + "_" + c.user;
        Stream basis = m.stream(basisName);
        if (basis == null) throw new Fail(1, "Unknown stream: " + basisName);
        if (m.streamByName(name) != null) throw new Fail(1, "Workspace or stream " + name + " already exists");
        Path storage = Main.canon(Path.of(c.a.get("l")));
        Stream other = Main.wsAt(m, storage);
        if (other != null) throw new Fail(1, "Folder " + storage + " is inside workspace " + other.name);
        for (Stream s : m.all(Stream.class)) if (s.isWs() && !s.hidden && Path.of(s.storage).startsWith(storage)) throw new Fail(1, "Folder " + storage + " contains workspace " + s.name);
        Files.createDirectories(storage);
        Stream ws = new Stream();
        int max = 0; for (Stream s : m.all(Stream.class)) max = Math.max(max, s.num);
        ws.num = max + 1; ws.name = name; ws.depot = basis.depot; ws.basis = basis.num; ws.type = "workspace";
        ws.storage = Main.canon(storage).toString(); ws.owner = c.user; ws.time = c.now(); ws.start = c.now();
        ws.host = Optional.ofNullable(System.getenv("HOSTNAME")).orElse("localhost");
        for (String k : List.of("kd", "ke", "ka")) if (c.a.has(k)) ws.kind = k.substring(1);
        if (c.a.get("e") != null) ws.eol = c.a.get("e");
        m.add(ws);
        if (c.a.has("i")) { Rule r = new Rule(); r.stream = ws.num; r.kind = "excl"; r.location = ""; m.add(r); }
        c.trans("mkstream", ws.num);
        c.pl("Created workspace " + name + " on " + basis.name + " in " + ws.storage);
    }

    static void remove(Ctx c) {
        if (c.a.pos.size() < 2 || !c.a.pos.get(0).equals("wspace")) throw new Fail(1, "Usage: remove wspace <name>");
        Stream s = c.m.streamByName(c.a.pos.get(1));
        if (s == null || !s.isWs() || s.hidden) { c.pl("No workspace exists named " + c.a.pos.get(1)); Fail f = new Fail(1, ""); f.keepStdout = true; throw f; }
        s.hidden = true;
        c.pl("Removed workspace " + s.name);
    }

    /** incl, incldo and clear. */
    static void rules(Ctx c) throws Exception {
        Model m = c.m;
        Stream s = c.a.get("s") != null ? m.stream(c.a.get("s")) : Main.ws(c, true);
        if (s == null) throw new Fail(1, "Unknown stream: " + c.a.get("s"));
        List<String> rels = new ArrayList<>();
        for (String e : c.elements()) rels.add(s.isWs() && !e.replace('\\', '/').startsWith("/.") ? Main.target(c, e, s).rel : Main.depotRel(c, e));
        if (rels.isEmpty()) throw new Fail(1, "No elements selected.");
        c.p(el("acResponse", true, "Command", c.cmd, "TaskId", c.a.has("Z") ? c.task(c.cmd) : null));
        for (String rel : rels) {
            m.all(Rule.class).removeIf(r -> r.stream == s.num && r.location.equals(rel));
            if (!c.cmd.equals("clear")) { Rule r = new Rule(); r.stream = s.num; r.kind = c.cmd; r.location = rel; m.add(r); }
            c.p(el("element", false, "location", loc(rel)));
        }
        if (s.isWs() && !c.cmd.equals("clear")) update(m, s, false, Long.MAX_VALUE, new ArrayList<>());
        c.pl("</acResponse>");
    }

    // ---------------------------------------------------------------- merge
    /** merge/patch -Fx -l cfg (store a merged file), merge -K -o (automatic merge) and merge -Bo (what needs a merge). */
    static void merge(Ctx c) throws Exception {
        Model m = c.m;
        if (c.a.has("Bo")) {
            Stream ws = Main.ws(c, true);
            Model.View view = m.view(ws);
            c.p("<acResponse>");
            for (String p : allPaths(m, ws, view, "", true)) { St st = status(m, ws, view, p); if (st.is("overlap")) c.p(elementXml(m, st)); }
            c.pl("</acResponse>");
            return;
        }
        if (c.a.has("Fx")) { mergeFromConfig(c); return; }
        List<String> elems = c.elements();
        Stream ws = Main.ws(c, false);
        if (elems.isEmpty() && ws != null) {
            Model.View view = m.view(ws);
            for (String p : allPaths(m, ws, view, "", true)) if (status(m, ws, view, p).is("overlap")) elems.add("/./" + p);
        }
        if (elems.isEmpty()) { c.pl("No elements selected."); return; }
        boolean conflicts = false;
        for (String e : elems) {
            Target tg = Main.target(c, e, ws);
            ws = tg.ws;
            Model.View view = m.view(ws);
            St st = status(m, ws, view, tg.rel);
            c.pl("Current element: " + loc(tg.rel));
            if (!st.is("overlap") || st.eid == null) { c.pl("Element is not in overlap status; nothing to merge."); continue; }
            Ver mine = st.v;
            Ver theirs = m.visible(m.basis(ws), st.eid, Long.MAX_VALUE);
            Ver anc = Queries.commonAncestor(m, mine, theirs);
            Path ta = Files.createTempFile("anc", ".tmp"), tt = Files.createTempFile("theirs", ".tmp");
            Files.write(ta, m.content(anc == null ? null : anc.hash));
            Files.write(tt, m.content(theirs.hash));
            Diff.Merge3 r = Diff.diff3(st.file, ta, tt);
            Files.deleteIfExists(ta); Files.deleteIfExists(tt);
            if (r.conflicts) { c.pl("Merge conflicts in contents."); conflicts = true; continue; }
            Files.write(st.file, r.merged);
            c.pl("No merge conflicts in contents.");
            if (c.a.has("K")) {
                Trans t = c.trans("keep", ws.num);
                Ver nv = newVer(m, ws, mine, t);
                nv.hash = m.store(r.merged);
                nv.anc = mine.stream == ws.num ? mine.real : Optional.ofNullable(m.have(ws.num, mine.eid)).map(h -> h.real).orElse(mine.real);
                nv.merged = theirs.real;
                c.pl("Kept element " + st.file);
            }
        }
        if (conflicts) { Fail f = new Fail(1, ""); f.keepStdout = true; throw f; }
    }

    static void mergeFromConfig(Ctx c) throws Exception {
        Model m = c.m;
        String cfg = c.a.get("l");
        if (cfg == null) throw new Fail(1, "No merge configuration file given");
        org.w3c.dom.Document d = Queries.parse(Path.of(cfg));
        Integer eid = null; Path merged = null;
        org.w3c.dom.NodeList tmp = d.getElementsByTagName("tempMergeFilePath");
        if (tmp.getLength() > 0) merged = Path.of(tmp.item(0).getTextContent().trim());
        org.w3c.dom.NodeList all = d.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            org.w3c.dom.Element e = (org.w3c.dom.Element) all.item(i);
            for (String attr : List.of("id", "eid")) if (eid == null && e.getAttribute(attr).matches("\\d+")) eid = Integer.parseInt(e.getAttribute(attr));
            String txt = e.getChildNodes().getLength() == 1 ? e.getTextContent().trim() : "";
            if (merged == null && txt.startsWith("/") && Files.isRegularFile(Path.of(txt))) merged = Path.of(txt);
            for (int k = 0; k < e.getAttributes().getLength(); k++) {
                String v = e.getAttributes().item(k).getNodeValue();
                if (merged == null && v.startsWith("/") && Files.isRegularFile(Path.of(v))) merged = Path.of(v);
            }
        }
        if (eid == null || merged == null || !Files.isRegularFile(merged)) throw new Fail(1, "Merge configuration names no element id and merged file: " + cfg);
        Stream ws = Main.ws(c, true);
        Model.View view = m.view(ws);
        Ver mine = view.ver(eid);
        if (mine == null) throw new Fail(1, "No element with id " + eid + " in " + ws.name);
        Ver from = c.a.get("v") != null ? Queries.version(c, c.a.get("v"), eid, ws.depot) : m.visible(m.basis(ws), eid, Long.MAX_VALUE);
        Trans t = c.trans("keep", ws.num);
        Ver nv = newVer(m, ws, mine, t);
        nv.hash = m.store(Files.readAllBytes(merged));
        nv.anc = mine.stream == ws.num ? mine.real : Optional.ofNullable(m.have(ws.num, eid)).map(h -> h.real).orElse(mine.real);
        if (c.cmd.equals("merge") && from != null) nv.merged = from.real;
        String rel = view.path(eid);
        write(m, Path.of(ws.storage, rel), nv);
        c.pl((c.cmd.equals("merge") ? "Merged" : "Patched") + " element " + loc(rel));
    }

    /** guimerge/guipatch: write the ancestor (merge) or the patch basis (patch) into the given file. */
    static void guimerge(Ctx c) throws Exception {
        Model m = c.m;
        if (c.a.pos.size() < 2) throw new Fail(1, "Usage: " + c.cmd + " <ancestor output file> <element>");
        Path outFile = c.cwd.resolve(c.a.pos.get(0));
        Stream ws = Main.ws(c, false);
        Target tg = Main.target(c, c.a.pos.get(1), ws);
        ws = tg.ws;
        Model.View view = m.view(ws);
        Integer eid = view.eid(tg.rel);
        if (eid == null) throw new Fail(1, "No element named " + loc(tg.rel));
        Ver mine = view.ver(eid);
        Ver other = c.a.get("v") != null ? Queries.version(c, c.a.get("v"), eid, ws.depot) : m.visible(m.basis(ws), eid, Long.MAX_VALUE);
        Ver anc = c.cmd.equals("guipatch") ? (other == null ? null : m.ver(m.realVer(other).anc, eid)) : Queries.commonAncestor(m, mine, other);
        Files.write(outFile, m.content(anc == null ? null : anc.hash));
    }
}
