// Stand-in for the mivarex client/server (not the real product): queries, issues, config and xml requests.
package com.mivarex.standin;

import com.mivarex.standin.Main.Ctx;
import com.mivarex.standin.Main.Fail;
import com.mivarex.standin.Main.Target;
import com.mivarex.standin.Model.*;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

import static com.mivarex.standin.Main.el;
import static com.mivarex.standin.Main.escapeXml;
import static com.mivarex.standin.Model.loc;

final class Queries {
    private Queries() { }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory f1 = DocumentBuilderFactory.newInstance();
        f1.setExpandEntityReferences(false);
        f1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        String s = Files.readString(f, StandardCharsets.UTF_8).strip();
        if (s.startsWith("\uFEFF")) s = s.substring(1);
        return f1.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(s)));
    }

    static List<Element> children(Element e) {
        List<Element> r = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
        return r;
    }

    /** A version spec for an element: stream/N, stream\N, name/N, or a stream (or depot) name meaning what that stream shows. */
    static Ver version(Ctx c, String spec, int eid, String depot) {
        Model m = c.m;
        String s = spec.replace('\\', '/');
        Ver v;
        if (s.contains("/")) {
            String sn = s.substring(0, s.lastIndexOf('/'));
            Stream st = m.stream(sn);
            if (st == null) throw new Fail(1, "Unknown stream in version " + spec);
            v = m.ver(st.num + "/" + s.substring(s.lastIndexOf('/') + 1), eid);
        } else {
            Stream st = m.stream(s);
            if (st == null && m.depot(s) != null) st = m.streamByName(m.depot(s).name);
            if (st == null) throw new Fail(1, "Unknown stream or version: " + spec);
            v = m.visible(st, eid, Long.MAX_VALUE);
        }
        if (v == null) throw new Fail(1, "Element " + eid + " has no version " + spec);
        return v;
    }

    /** The nearest common ancestor (a real version) of two versions. */
    static Ver commonAncestor(Model m, Ver a, Ver b) {
        if (a == null || b == null) return null;
        Set<String> bs = m.ancestry(m.realVer(b).real, b.eid);
        bs.addAll(m.ancestry(b.real, b.eid));
        for (String r : m.ancestry(m.realVer(a).real, a.eid)) if (bs.contains(r)) return m.ver(r, a.eid);
        return null;
    }

    /** Element id and the stream it is read in, from -e or a path (workspace, or depot-relative against a stream). */
    static Object[] element(Ctx c, String arg, Stream streamCtx) {
        Model m = c.m;
        if (c.a.get("e") != null) {
            int eid = Integer.parseInt(c.a.get("e"));
            Stream s = streamCtx != null ? streamCtx : Main.ws(c, false);
            if (s == null && c.a.get("p") != null) s = m.streamByName(m.depot(c.a.get("p")).name);
            if (s == null) throw new Fail(1, Main.NOT_IN_WS);
            return new Object[]{eid, s};
        }
        if (arg == null) throw new Fail(1, "No element given");
        Stream ws = Main.ws(c, false);
        String a = arg.replace('\\', '/');
        boolean depotRel = a.startsWith("/./") || a.equals("/.");
        if (streamCtx != null && (depotRel || ws == null)) {
            Integer eid = m.view(streamCtx).eid(Main.depotRel(c, arg));
            if (eid == null) throw new Fail(1, "No element named " + loc(Main.depotRel(c, arg)) + " in " + streamCtx.name);
            return new Object[]{eid, streamCtx};
        }
        Target t = Main.target(c, arg, ws);
        Integer eid = m.view(t.ws).eid(t.rel);
        if (eid == null) throw new Fail(1, "No element named " + loc(t.rel));
        return new Object[]{eid, t.ws};
    }

    static Stream specStream(Ctx c, String spec) {
        if (spec == null) return null;
        String s = spec.replace('\\', '/');
        Stream st = c.m.stream(s.contains("/") ? s.substring(0, s.lastIndexOf('/')) : s);
        if (st == null && c.m.depot(s) != null) st = c.m.streamByName(c.m.depot(s).name);
        if (st == null) throw new Fail(1, "Unknown stream or version: " + spec);
        return st;
    }

    // ---------------------------------------------------------------- show
    static void show(Ctx c) {
        Model m = c.m;
        String type = c.a.pos.isEmpty() ? "" : c.a.pos.get(c.a.pos.size() - 1);
        boolean inactive = c.a.fmt.indexOf('i') >= 0 || c.a.fmt.indexOf('I') >= 0;
        StringBuilder b = new StringBuilder("<AcResponse>");
        switch (type) {
            case "users":
                for (User u : m.all(User.class)) if (u.active || inactive) b.append(el("Element", false, "Number", u.num, "Name", u.name, "Type", u.kind, "isActive", u.active));
                break;
            case "groups":
                for (Group g : m.all(Group.class)) b.append(el("Element", false, "Number", g.num, "Name", g.name, "Type", "group"));
                break;
            case "members": {
                String g = c.a.get("g");
                for (Group gr : m.all(Group.class))
                    if (g == null || gr.name.equals(g))
                        for (String u : gr.members.split(",")) { User us = m.user(u); if (us != null) b.append(el("Element", false, "Number", us.num, "Name", us.name, "Type", "member")); }
                break;
            }
            case "triggers": {
                int n = 0;
                for (Trigger t : m.all(Trigger.class)) { n++; if (c.a.get("p") == null || t.depot.equals(c.a.get("p"))) b.append(el("Element", false, "Number", n, "Name", t.name, "Type", t.type)); }
                break;
            }
            case "depots":
                for (Depot d : m.all(Depot.class)) b.append(el("Element", false, "Number", d.num, "Name", d.name));
                break;
            case "sessions":
                for (Token t : m.all(Token.class)) if (t.expires > c.now()) b.append(el("Element", false, "Name", t.user, "Type", "session"));
                break;
            case "wspaces":
                for (Stream s : m.all(Stream.class)) {
                    if (!s.isWs() || s.hidden && !inactive) continue;
                    if (!c.a.has("a") && !s.owner.equals(c.user)) continue;
                    User o = m.user(s.owner);
                    b.append(el("Element", false, "Number", s.num, "Name", s.name, "Kind", "1", "Type", "a".equals(s.kind) ? "17" : "1",
                            "isActive", !s.hidden, "user_id", o == null ? null : o.num, "user_name", s.owner, "hidden", s.hidden, "Storage", s.storage,
                            "Host", s.host, "Stream", s.num, "Target_trans", m.maxTrans(), "Trans", s.trans,
                            "EOL", "u".equals(s.eol) ? "1" : "w".equals(s.eol) ? "2" : "0", "depot", s.depot));
                }
                break;
            case "streams": {
                String depot = c.a.get("p");
                if (depot == null) { Stream ws = Main.ws(c, false); if (ws != null) depot = ws.depot; }
                if (depot == null || m.depot(depot) == null) throw new Fail(1, depot == null ? "No depot given (use -p <depot>)" : "Unknown depot: " + depot);
                String d = m.depot(depot).name;
                b = new StringBuilder("<streams>");
                String pat = c.a.get("s");
                String match = null;
                for (String k : c.a.opts.keySet()) if (k.matches("m[xces]")) match = k.substring(1);
                for (Stream s : m.all(Stream.class)) {
                    if (!s.depot.equals(d) || s.hidden && !inactive) continue;
                    if (pat != null) {
                        boolean ok = match == null ? s.name.equals(pat) || String.valueOf(s.num).equals(pat)
                                : match.equals("x") ? s.name.equals(pat) : match.equals("c") ? s.name.contains(pat)
                                : match.equals("e") ? s.name.endsWith(pat) : s.name.startsWith(pat);
                        if (!ok) continue;
                    }
                    Stream bs = m.basis(s);
                    b.append(el("stream", false, "name", s.name, "basis", bs == null ? null : bs.name, "basisStreamNumber", bs == null ? null : bs.num,
                            "depotName", s.depot, "streamNumber", s.num, "isDynamic", !"snapshot".equals(s.type), "type", s.type,
                            "time", s.time, "startTime", s.start, "hasDefaultGroup", s.isWs()));
                }
                c.pl(b.append("</streams>").toString());
                return;
            }
            default:   // the other types the library knows (locks, refs, slices, ...) have no entries in the model
                if (!type.matches("[a-z]+")) throw new Fail(1, "Unknown show type: " + type);
        }
        c.pl(b.append("</AcResponse>").toString());
    }

    // ---------------------------------------------------------------- hist
    static void hist(Ctx c) throws Exception {
        Model m = c.m;
        boolean versions = c.a.fmt.indexOf('t') < 0;
        String range = c.a.get("t") == null ? "now" : c.a.get("t");
        Integer count = null;
        if (range.matches(".*\\.\\d+$")) { count = Integer.parseInt(range.substring(range.lastIndexOf('.') + 1)); range = range.substring(0, range.lastIndexOf('.')); }
        Stream sFilter = c.a.get("s") == null ? null : m.stream(c.a.get("s"));
        if (c.a.get("s") != null && sFilter == null) throw new Fail(1, "Unknown stream: " + c.a.get("s"));
        String depot = c.a.get("p");
        List<Integer> eids = new ArrayList<>();
        if (!c.a.has("a")) {
            if (c.a.get("e") != null) eids.add(Integer.parseInt(c.a.get("e")));
            for (String e : c.elements()) {
                Object[] r = element(c, e, sFilter != null ? sFilter : depot != null ? m.streamByName(m.depot(depot).name) : null);
                eids.add((Integer) r[0]);
                depot = ((Stream) r[1]).depot;
            }
        }
        if (depot == null) { Stream ws = Main.ws(c, false); if (ws != null) depot = ws.depot; }
        String comment = null;
        if (c.a.get("c") != null) comment = c.comment().toLowerCase();
        Long hi = null, lo = null;
        Long tHi = null, tLo = null;
        boolean single = count == null && eids.isEmpty();
        String[] parts = range.contains("/") ? splitDates(range) : range.split("-");
        if (range.contains("/")) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            tHi = f.parse(parts[0]).getTime() / 1000;
            if (parts.length > 1) { tLo = f.parse(parts[1]).getTime() / 1000; if (tLo > tHi) { long x = tLo; tLo = tHi; tHi = x; } single = false; }
        } else if (!parts[0].equals("now") && !parts[0].equals("highest")) {
            hi = Long.parseLong(parts[0]);
            if (parts.length > 1) { lo = Long.parseLong(parts[1]); if (lo > hi) { long x = lo; lo = hi; hi = x; } single = false; }
            else if (count == null) lo = hi;
        }
        List<Trans> ts = new ArrayList<>();
        for (Trans t : m.all(Trans.class)) {
            Stream ts1 = m.streamByNum(t.stream);
            if (depot != null && ts1 != null && !ts1.depot.equals(depot)) continue;
            if (hi != null && t.id > hi || lo != null && t.id < lo) continue;
            if (tHi != null && t.time > tHi || tLo != null && t.time < tLo) continue;
            if (c.a.get("k") != null && !t.type.equalsIgnoreCase(c.a.get("k"))) continue;
            if (c.a.get("u") != null && !c.a.get("u").equals(t.user)) continue;
            if (sFilter != null && t.stream != sFilter.num) continue;
            if (comment != null && (t.comment == null || !t.comment.toLowerCase().contains(comment))) continue;
            if (!eids.isEmpty() && eids.stream().noneMatch(e -> touches(m, t, e))) continue;
            ts.add(t);
        }
        ts.sort((a, b) -> Long.compare(b.id, a.id));
        if (single && !ts.isEmpty()) ts = ts.subList(0, 1);
        if (count != null && ts.size() > count) ts = ts.subList(0, count);
        Map<Integer, Model.View> views = new HashMap<>();
        StringBuilder b = new StringBuilder("<AcResponse>");
        if (eids.isEmpty()) for (Trans t : ts) b.append(transXml(m, t, null, versions, views));
        else for (int eid : eids) {
            Ver any = null;
            for (Ver v : m.all(Ver.class)) if (v.eid == eid) any = v;
            b.append(el("element", true, "id", eid, "name", any == null ? null : path(m, any, views)));
            for (Trans t : ts) if (touches(m, t, eid)) b.append(transXml(m, t, eid, versions, views));
            b.append("</element>");
        }
        c.pl(b.append("</AcResponse>").toString());
    }

    static String[] splitDates(String r) {
        int i = r.indexOf('-'); // dates hold only '/', ' ' and ':' and need not be zero-padded ("2024/1/1 0:0:0")
        return i < 0 ? new String[]{r} : new String[]{r.substring(0, i), r.substring(i + 1)};
    }

    static boolean touches(Model m, Trans t, int eid) {
        for (Ver v : m.all(Ver.class)) if (v.trans == t.id && v.eid == eid) return true;
        return t.purged != null && Arrays.stream(t.purged.split(",")).anyMatch(p -> p.startsWith(eid + ":"));
    }

    static String path(Model m, Ver v, Map<Integer, Model.View> views) {
        Stream s = m.streamByNum(v.stream);
        Model.View view = views.computeIfAbsent(v.stream, k -> m.view(s));
        String p = view.path(v.eid);
        return loc(p == null ? v.name : p);
    }

    static String transXml(Model m, Trans t, Integer eid, boolean versions, Map<Integer, Model.View> views) {
        StringBuilder b = new StringBuilder(el("transaction", true, "id", t.id, "type", t.type, "time", t.time, "user", t.user));
        if (t.comment != null) b.append("<comment>").append(escapeXml(t.comment)).append("</comment>");
        if (versions) {
            for (Ver v : m.all(Ver.class)) {
                if (v.trans != t.id || eid != null && v.eid != eid) continue;
                b.append(el("version", true, "path", path(m, v, views), "eid", v.eid, "virtual", v.virt(), "real", v.real,
                        "virtualNamedVersion", m.named(v.virt()), "realNamedVersion", m.named(v.real), "ancestor", v.anc,
                        "ancestorNamedVersion", m.named(v.anc), "merged_against", v.merged, "mergedAgainstNamedVersion", m.named(v.merged),
                        "elem_type", v.type, "dir", v.dir() ? "yes" : "no"));
                if (v.issues != null) for (String i : v.issues.split(" ")) b.append("<issueNum>").append(escapeXml(i)).append("</issueNum>");
                b.append("</version>");
            }
            if (t.purged != null) for (String p : t.purged.split(",")) {
                String[] er = p.split(":");
                if (eid != null && !er[0].equals(String.valueOf(eid))) continue;
                Ver v = m.ver(er[1], Integer.parseInt(er[0]));
                b.append(el("version", false, "path", v == null ? null : path(m, v, views), "eid", er[0], "real", er[1], "realNamedVersion", m.named(er[1])));
            }
        }
        if (t.moves != null) { String[] mv = t.moves.split(">"); b.append(el("move", false, "source", mv[0], "dest", mv[1])); }
        return b.append("</transaction>").toString();
    }

    // ---------------------------------------------------------------- name / anc / cat / diff
    static void name(Ctx c) {
        Model m = c.m;
        if (c.a.get("e") == null) throw new Fail(1, "No element id given (-e)");
        int eid = Integer.parseInt(c.a.get("e"));
        Stream s = c.a.get("v") != null ? specStream(c, c.a.get("v")) : Main.ws(c, false);
        if (s == null && c.a.get("p") != null && m.depot(c.a.get("p")) != null) s = m.streamByName(m.depot(c.a.get("p")).name);
        if (s == null) throw new Fail(1, Main.NOT_IN_WS);
        Model.View view = m.view(s);
        Ver v = view.ver(eid);
        String p = v == null ? null : view.path(eid);
        if (p == null) throw new Fail(1, "No element with id " + eid + " in " + s.name);
        c.pl("<AcResponse>" + el("element", false, "location", loc(p), "parent_id", v.parent == 0 ? null : v.parent,
                "link_target", v.target == null ? "" : v.target) + "</AcResponse>");
    }

    static void anc(Ctx c) {
        Model m = c.m;
        String arg = c.a.pos.isEmpty() ? null : c.a.pos.get(c.a.pos.size() - 1);
        Stream ctx = c.a.get("p") != null && m.depot(c.a.get("p")) != null ? m.streamByName(m.depot(c.a.get("p")).name) : null;
        Object[] r = element(c, arg, ctx);
        int eid = (Integer) r[0];
        Stream s = (Stream) r[1];
        Ver cur = m.visible(s, eid, Long.MAX_VALUE);
        Ver given = c.a.get("v") != null ? version(c, c.a.get("v"), eid, s.depot) : null;
        Ver res;
        if (c.a.has("c")) res = commonAncestor(m, cur, given != null ? given : m.basis(s) == null ? null : m.visible(m.basis(s), eid, Long.MAX_VALUE));
        else if (c.a.has("j")) { // basis of the stream named by -v (a plain stream name), of the version's stream, or of the element's
            String spec = c.a.get("v") == null ? null : c.a.get("v").replace('\\', '/');
            Stream bs = m.basis(given == null ? s : spec.contains("/") ? m.streamByNum(given.stream) : specStream(c, spec)); res = bs == null ? null : m.visible(bs, eid, Long.MAX_VALUE); }
        else if (c.a.has("1")) {
            Ver v = given != null ? given : cur;
            res = null;
            for (Ver o : m.all(Ver.class)) if (o.stream == v.stream && o.eid == eid && o.ver < v.ver && (res == null || o.ver > res.ver)) res = o;
            if (res == null && m.basis(m.streamByNum(v.stream)) != null) res = m.visible(m.basis(m.streamByNum(v.stream)), eid, Long.MAX_VALUE);
        } else { Ver v = given != null ? given : cur; res = v == null ? null : m.ver(m.realVer(v).anc, eid); }
        String real = res == null ? "0/0" : m.realVer(res).real;
        String[] sv = real.split("/");
        String p = m.view(s).path(eid);
        c.pl("<acResponse>" + el("element", false, "location", loc(p), "stream", sv[0], "version", sv[1]) + "</acResponse>");
    }

    static void cat(Ctx c) throws IOException {
        Model m = c.m;
        String arg = c.a.pos.isEmpty() ? null : c.a.pos.get(c.a.pos.size() - 1);
        Stream ctx = c.a.get("v") != null ? specStream(c, c.a.get("v")) : c.a.get("p") != null && m.depot(c.a.get("p")) != null ? m.streamByName(m.depot(c.a.get("p")).name) : null;
        Object[] r = element(c, arg, ctx);
        int eid = (Integer) r[0];
        Stream s = (Stream) r[1];
        Ver v = c.a.get("v") != null ? version(c, c.a.get("v"), eid, s.depot) : m.visible(s, eid, Long.MAX_VALUE);
        if (v == null) throw new Fail(1, "Element " + eid + " has no version in " + s.name);
        if (v.dir()) throw new Fail(1, "Element " + eid + " is a directory");
        c.out.writeBytes(m.content(v.hash));
    }

    static void diff(Ctx c) throws Exception {
        Model m = c.m;
        Stream ws = Main.ws(c, false);
        List<String> elems = c.elements();
        if (elems.isEmpty()) throw new Fail(1, "No elements selected.");
        boolean v1 = c.a.get("v") != null, v2 = c.a.get("V") != null, b = c.a.has("b"), j = c.a.has("j");
        for (String e : elems) {
            Stream ctx = ws == null && v1 ? specStream(c, c.a.get("v")) : null;
            Object[] r = element(c, e, ctx);
            int eid = (Integer) r[0];
            Stream s = (Stream) r[1];
            Model.View view = m.view(s);
            Ver cur = view.ver(eid);
            String rel = view.path(eid);
            byte[] left, right;
            String ln, rn;
            Path file = s.isWs() ? Path.of(s.storage, rel) : null;
            byte[] disk = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            if (v1 && v2) {
                Ver a = version(c, c.a.get("v"), eid, s.depot), bb = version(c, c.a.get("V"), eid, s.depot);
                left = m.content(a.hash); right = m.content(bb.hash); ln = m.named(a.virt()); rn = m.named(bb.virt());
            } else if (v1) {
                Ver a = version(c, c.a.get("v"), eid, s.depot);
                if (j) { Ver an = m.ver(m.realVer(a).anc, eid); left = m.content(an == null ? null : an.hash); ln = an == null ? "(none)" : m.named(an.real); right = m.content(a.hash); rn = m.named(a.virt()); }
                else { left = m.content(a.hash); ln = m.named(a.virt()); right = disk; rn = String.valueOf(file); }
            } else if (b) {
                Ver bv = m.basis(s) == null ? null : m.visible(m.basis(s), eid, Long.MAX_VALUE);
                if (j) {
                    Ver base = cur == null ? null : m.ver(m.realVer(cur).anc, eid);
                    left = m.content(base == null ? null : base.hash); ln = base == null ? "(none)" : m.named(base.real);
                    right = m.content(bv == null ? null : bv.hash); rn = bv == null ? "(none)" : m.named(bv.virt());
                } else { left = m.content(bv == null ? null : bv.hash); ln = bv == null ? "(none)" : m.named(bv.virt()); right = disk; rn = String.valueOf(file); }
            } else if (j) {
                Ver base = cur == null ? null : m.ver(m.realVer(cur).anc, eid);
                left = m.content(base == null ? null : base.hash); ln = base == null ? "(none)" : m.named(base.real); right = disk; rn = String.valueOf(file);
            } else { left = m.content(cur == null ? null : cur.hash); ln = cur == null ? "(none)" : m.named(cur.virt()); right = disk; rn = String.valueOf(file); }
            c.pl("diffing element " + loc(rel));
            c.p(Diff.unified(new String(left, StandardCharsets.UTF_8), new String(right, StandardCharsets.UTF_8), ln, rn,
                    c.a.has("c"), c.a.has("w") || c.a.rest.contains("-w"), c.a.has("I") || c.a.rest.contains("-i"), c.a.has("B") || c.a.rest.contains("-B")));
        }
    }

    // ---------------------------------------------------------------- rules, directories, work in progress
    static void lsrules(Ctx c) {
        Model m = c.m;
        Stream s = c.a.get("s") != null ? m.stream(c.a.get("s")) : Main.ws(c, true);
        if (s == null) throw new Fail(1, "Unknown stream: " + c.a.get("s"));
        Model.View view = m.view(s);
        StringBuilder b = new StringBuilder("<AcResponse>");
        for (Stream st = s; st != null; st = c.a.has("d") ? null : m.basis(st))
            for (Rule r : m.all(Rule.class)) {
                if (r.stream != st.num) continue;
                Integer eid = view.eid(r.location);
                boolean dir = eid == null || view.ver(eid).dir();
                b.append(el("element", false, "kind", r.kind, "elemType", eid == null ? "dir" : view.ver(eid).type, "dir", dir ? "yes" : "no",
                        "location", loc(r.location), "setInStream", st.name, "options", 0));
            }
        c.pl(b.append("</AcResponse>").toString());
    }

    static void dirstruct(Ctx c) {
        Model m = c.m;
        Stream s = c.a.get("s") != null ? m.stream(c.a.get("s")) : Main.ws(c, true);
        if (s == null) throw new Fail(1, "Unknown stream: " + c.a.get("s"));
        String rel = Main.depotRel(c, c.a.pos.isEmpty() ? "/." : c.a.pos.get(c.a.pos.size() - 1).replace('\\', '/').replaceFirst("^/\\.$", "/."));
        Model.View view = m.view(s);
        Integer dirEid = view.eid(rel);
        if (dirEid == null) throw new Fail(1, "No element named " + loc(rel) + " in " + s.name);
        StringBuilder b = new StringBuilder("<AcResponse>");
        List<Integer> kids = new ArrayList<>();
        for (Map.Entry<Integer, Ver> e : view.vers.entrySet()) if (e.getValue().parent == dirEid && e.getValue().dir() && view.present(e.getKey())) kids.add(e.getKey());
        kids.sort(Comparator.comparing(view::path));
        for (int k : kids) {
            boolean sub = view.vers.entrySet().stream().anyMatch(e -> e.getValue().parent == k && e.getValue().dir() && view.present(e.getKey()));
            b.append(el("element", false, "Name", view.ver(k).name, "location", loc(view.path(k)), "dir", "yes", "HasSubDirs", sub ? "yes" : "no",
                    "id", k, "elemType", "dir", "status", excludedIn(m, s, view.path(k)) ? "(excluded)" : "(backed)"));
        }
        c.pl(b.append("</AcResponse>").toString());
    }

    static boolean excludedIn(Model m, Stream s, String rel) { return Ops.excluded(m, s, rel); }

    static void wip(Ctx c) throws IOException {
        Model m = c.m;
        StringBuilder b = new StringBuilder("<AcResponse>");
        for (String e : c.elements()) {
            Stream ws0 = Main.ws(c, false);
            Target t = Main.target(c, e, ws0);
            Integer eid = m.view(t.ws).eid(t.rel);
            if (eid == null) continue;
            Stream base = c.a.get("s") != null ? m.stream(c.a.get("s")) : m.basis(t.ws);
            for (Stream w : m.all(Stream.class)) {
                if (!w.isWs() || w.hidden || !w.depot.equals(t.ws.depot)) continue;
                boolean ok = c.a.has("a") || w.basis == base.num;
                if (c.a.has("d")) for (Stream p = m.basis(w); p != null; p = m.basis(p)) if (p.num == base.num) ok = true;
                if (c.a.has("u")) for (Stream p = base; p != null; p = m.basis(p)) if (w.basis == p.num) ok = true;
                Ver h = m.head(w.num, eid, Long.MAX_VALUE);
                if (ok && h != null && h.active)
                    b.append(el("element", false, "id", eid, "stream_id", w.num, "location", loc(m.view(w).path(eid)), "stream", w.name));
            }
        }
        c.pl(b.append("</AcResponse>").toString());
    }

    // ---------------------------------------------------------------- config and preferences
    static void getconfig(Ctx c) throws IOException {
        Model m = c.m;
        String file = c.a.get("r");
        if (file == null || file.contains("/") || file.contains("..")) throw new Fail(1, "No config file given (-r <file>)");
        Path cfg = m.home.resolve("config");
        Path p;
        if (c.a.has("s")) p = cfg.resolve("site").resolve(file);
        else {
            String depot = c.a.get("p");
            if (depot == null) { Stream ws = Main.ws(c, false); if (ws != null) depot = ws.depot; }
            if (depot == null || m.depot(depot) == null) throw new Fail(1, "Unknown depot: " + depot);
            Path d = cfg.resolve(m.depot(depot).name);
            p = c.a.get("u") != null && Files.exists(d.resolve("users").resolve(c.a.get("u")).resolve(file)) ? d.resolve("users").resolve(c.a.get("u")).resolve(file) : d.resolve(file);
        }
        if (!Files.isRegularFile(p)) throw new Fail(1, "Configuration file " + file + " does not exist");
        String s = Files.readString(p, StandardCharsets.UTF_8).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
        c.pl("<AcResponse>" + s.strip() + "</AcResponse>");
    }

    static final List<String> PREFS = List.of("diffIgnoreCase", "diffIgnoreWhitespace", "diffIgnoreWhitespaceChanges");

    static void getpref(Ctx c) {
        Map<String, String> p = new TreeMap<>();
        for (String k : PREFS) p.put(k, "false");
        for (Pref x : c.m.all(Pref.class)) if (x.user.equals(c.user)) p.put(x.name, x.value);
        StringBuilder b = new StringBuilder("<AcResponse>");
        p.forEach((k, v) -> b.append('<').append(k).append('>').append(escapeXml(v)).append("</").append(k).append('>'));
        c.pl(b.append("</AcResponse>").toString());
    }

    static void setpref(Ctx c) throws Exception {
        Map<String, String> set = new LinkedHashMap<>();
        if (c.a.get("l") != null) for (Element e : children(parse(Path.of(c.a.get("l"))).getDocumentElement())) set.put(e.getTagName(), e.getTextContent().trim());
        else if (c.a.pos.size() >= 2) set.put(c.a.pos.get(0), c.a.pos.get(1));
        else throw new Fail(1, "Usage: setpref <name> <value> | setpref -l <file>");
        for (Map.Entry<String, String> e : set.entrySet()) {
            c.m.all(Pref.class).removeIf(p -> p.user.equals(c.user) && p.name.equals(e.getKey()));
            Pref p = new Pref(); p.user = c.user; p.name = e.getKey(); p.value = e.getValue(); c.m.add(p);
        }
    }

    // ---------------------------------------------------------------- change packages, tasks, misc
    static void cpk(Ctx c) throws Exception {
        Model m = c.m;
        boolean add = c.cmd.equals("cpkadd");
        if (c.a.get("I") == null || c.a.get("I").isBlank()) throw new Fail(1, "No issue given (-I <issue>)");
        List<Integer> issues = new ArrayList<>();
        for (String i : c.a.get("I").trim().split("[\\s,]+")) {
            Issue is = i.matches("\\d+") ? m.issue(Integer.parseInt(i)) : null;
            if (is == null) throw new Fail(1, "Issue " + i + " does not exist.");
            issues.add(is.num);
        }
        Stream ws = Main.ws(c, false);
        List<String> elems = c.elements();
        if (elems.isEmpty()) throw new Fail(1, "No elements selected.");
        List<Object[]> items = new ArrayList<>();
        for (String e : elems) {
            Target t = Main.target(c, e, ws);
            Model.View view = m.view(t.ws);
            Integer eid = view.eid(t.rel);
            if (eid == null) throw new Fail(1, "No element named " + loc(t.rel) + " (external elements cannot be in a change package)");
            items.add(new Object[]{eid, view.ver(eid), t});
        }
        c.pl("taskid: " + c.task(c.cmd));
        for (int i : issues)
            for (Object[] it : items) {
                int eid = (Integer) it[0]; Ver v = (Ver) it[1]; Target t = (Target) it[2];
                if (!m.issue(i).depot.equals(t.ws.depot)) throw new Fail(1, "Issue " + i + " is not in depot " + t.ws.depot);
                Cpk k = Ops.cpk(m, i, eid);
                if (add) {
                    if (v.dir()) continue;
                    if (k == null) { k = new Cpk(); k.issue = i; k.eid = eid; m.add(k); }
                    Have h = m.have(t.ws.num, eid);
                    Ver rv = m.realVer(v);
                    k.head = v.real;
                    k.basis = v.stream == t.ws.num ? (rv.anc != null ? rv.anc : h != null ? h.real : "0/0") : rv.anc == null ? "0/0" : rv.anc;
                    c.pl("Added files to change package " + i + ": " + loc(t.rel));
                } else {
                    if (k == null) throw new Fail(1, "Element " + loc(t.rel) + " is not in the change package of issue " + i);
                    m.all(Cpk.class).remove(k);
                    c.pl("remove files from change package " + i + ": " + loc(t.rel));
                }
            }
    }

    static void start(Ctx c) throws Exception {
        Model m = c.m;
        Stream ws = c.a.get("r") != null ? m.streamByName(c.a.get("r")) : Main.ws(c, false);
        if (ws == null || !ws.isWs() || ws.hidden || !Files.isDirectory(Path.of(ws.storage))) {
            c.pl("Unable to cd to workspace " + (c.a.get("r") != null ? c.a.get("r") : c.cwd));
            Fail f = new Fail(1, ""); f.keepStdout = true; throw f;
        }
        String cmd = c.a.get("c");
        if (cmd == null || cmd.equals("pwd")) { c.pl(ws.storage); return; }
        Process p = new ProcessBuilder("/bin/sh", "-c", cmd).directory(new java.io.File(ws.storage)).redirectErrorStream(true).start();
        p.getOutputStream().close();
        c.out.writeBytes(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        if (rc != 0) { Fail f = new Fail(rc, ""); f.keepStdout = true; throw f; }
    }

    static void kill(Ctx c) {
        String id = c.a.get("t");
        for (Task t : c.m.all(Task.class)) if (String.valueOf(t.id).equals(id) && !"finished".equals(t.status)) { t.status = "killed"; t.end = c.now(); }
    }

    static void eacl(Ctx c) throws Exception {
        Model m = c.m;
        List<String> aces = new ArrayList<>(), elems = new ArrayList<>();
        for (String p : c.a.pos) if (p.matches("[^/\\\\]+:(full|allow|deny|none)(,[^/\\\\]+:(full|allow|deny|none))*")) aces.addAll(Arrays.asList(p.split(","))); else elems.add(p);
        for (String f : c.a.all("l")) if (f != null) for (String ln : Files.readAllLines(Path.of(f))) if (!ln.isBlank() && !elems.contains(ln.strip())) elems.add(ln.strip());
        Stream ctx = c.a.get("s") != null ? m.stream(c.a.get("s")) : c.a.get("p") != null && m.depot(c.a.get("p")) != null ? m.streamByName(m.depot(c.a.get("p")).name) : null;
        List<Object[]> targets = new ArrayList<>();
        if (c.a.get("e") != null) targets.add(element(c, null, ctx));
        for (String e : elems) targets.add(element(c, e, ctx));
        if (targets.isEmpty()) throw new Fail(1, "No elements selected.");
        boolean change = !aces.isEmpty();
        StringBuilder b = new StringBuilder("<AcResponse>");
        for (Object[] t : targets) {
            int eid = (Integer) t[0];
            if (change) {
                if (!c.a.has("a") && !c.a.has("r")) m.all(Ace.class).removeIf(a -> a.eid == eid);
                for (String ace : aces) {
                    String[] pp = ace.split(":");
                    m.all(Ace.class).removeIf(a -> a.eid == eid && a.principal.equals(pp[0]));
                    if (!c.a.has("r")) { Ace a = new Ace(); a.eid = eid; a.principal = pp[0]; a.privilege = pp[1]; m.add(a); }
                }
            }
            b.append(el("element", true, "eid", eid, "name", loc(m.view((Stream) t[1]).path(eid)))).append("<eacl>");
            for (Ace a : m.all(Ace.class)) if (a.eid == eid) b.append(el("ace", false, "principal", a.principal, "privilege", a.privilege));
            b.append("</eacl></element>");
        }
        c.pl(b.append("</AcResponse>").toString());
    }

    // ---------------------------------------------------------------- xml requests
    static void xml(Ctx c) throws Exception {
        if (c.a.get("l") == null) throw new Fail(1, "Usage: xml -l <request file>");
        Document d = parse(Path.of(c.a.get("l")));
        Element root = d.getDocumentElement();
        String kind = root.getTagName();
        if (kind.equalsIgnoreCase("AcCommand")) {
            List<String> args = new ArrayList<>();
            for (Element e : children(root)) if (e.getTagName().equals("arg")) args.add(e.getTextContent());
            List<String> outer = new ArrayList<>();   // -H/-A given to xml itself apply to the wrapped command
            if (c.a.has("H")) { outer.add("-H"); outer.add(c.a.get("H")); }
            if (c.a.has("A")) { outer.add("-A"); outer.add(c.a.get("A")); }
            outer.addAll(args);
            Main.run(c, root.getAttribute("command"), outer);
            return;
        }
        c.m = Model.load(Main.home(), Main.dataDir());
        Main.auth(c, true);
        Model m = c.m;
        StringBuilder b = new StringBuilder("<AcResponse>");
        switch (kind.toLowerCase()) {
            case "tasklist": {
                String id = root.getAttribute("taskid");
                Task t = null;
                for (Task k : m.all(Task.class)) if (String.valueOf(k.id).equals(id)) t = k;
                String status = t == null ? "finished" : t.status;
                long start = t == null ? c.now() : t.start, secs = t == null ? 0 : t.end - t.start;
                b.append("<task><task_id>").append(escapeXml(id)).append("</task_id><status>").append(status).append("</status><starttime>").append(start)
                        .append("</starttime><seconds_on_server>").append(secs).append("</seconds_on_server>")
                        .append(el("progress_counter", false, "counter", 0, "count", 1, "max_count", 1))
                        .append(el("progress_counter", false, "counter", 1, "count", 1, "max_count", 1)).append("</task>");
                break;
            }
            case "acrequest":
                for (Element req : children(root)) {
                    if (!req.getTagName().equals("stat")) throw new Fail(1, "Unknown acRequest: " + req.getTagName());
                    String depot = text(req, "depot"), spec = text(req, "ver_spec1");
                    Stream s = specStream(c, spec != null ? spec : depot);
                    Model.View view = m.view(s);
                    for (Element es : children(req)) if (es.getTagName().equals("elements")) for (Element e : children(es)) {
                        int eid = Integer.parseInt(e.getAttribute("eid"));
                        Ver v = view.ver(eid);
                        if (v == null) { b.append(el("element", false, "id", eid, "location", "(no such elem)")); continue; }
                        Ver rv = m.realVer(v);
                        b.append(el("element", false, "id", eid, "location", loc(view.path(eid)), "real", v.real,
                                "basis_version", rv.anc == null ? "0/0" : rv.anc, "dir", v.dir() ? "yes" : "no", "elemType", v.type));
                        if (v.issues != null) {
                            b.append(el("transaction", true, "id", v.trans)).append("<issues>");
                            for (String i : v.issues.split(" ")) b.append("<issue><issueNum>").append(escapeXml(i)).append("</issueNum></issue>");
                            b.append("</issues></transaction>");
                        }
                    }
                }
                break;
            case "queryissue": {
                String db = root.getAttribute("issueDB");
                List<Issue> is = new ArrayList<>(m.all(Issue.class));
                is.sort(Comparator.comparingInt(i -> i.num));
                for (Issue i : is) {
                    if (!db.isEmpty() && !i.depot.equals(db)) continue;
                    if (!eval(root, i, true)) continue;
                    b.append(el("issue", true, "user", i.submittedBy, "time", i.submitted * 1000));
                    for (String[] f : fields(i)) b.append('<').append(f[0]).append(" fid=\"").append(f[1]).append("\">").append(escapeXml(f[2])).append("</").append(f[0]).append('>');
                    b.append("</issue>");
                }
                break;
            }
            default:
                throw new Fail(1, "Unknown xml request: " + kind);
        }
        c.pl(b.append("</AcResponse>").toString());
    }

    static String text(Element e, String child) {
        for (Element k : children(e)) if (k.getTagName().equals(child)) return k.getTextContent().trim();
        return null;
    }

    /** The issue fields: name, field id, value (see schema.xml in the stand-in's config). */
    static List<String[]> fields(Issue i) {
        return List.of(new String[]{"issueNum", "1", String.valueOf(i.num)}, new String[]{"type", "2", String.valueOf(i.type)},
                new String[]{"status", "3", String.valueOf(i.status)}, new String[]{"shortDescription", "4", String.valueOf(i.title)},
                new String[]{"assignedTo", "5", String.valueOf(i.assignedTo)}, new String[]{"submittedBy", "6", String.valueOf(i.submittedBy)},
                new String[]{"dateSubmitted", "7", String.valueOf(i.submitted)});
    }

    /** AND/OR/condition/term trees; a condition is "&lt;fid or field name&gt; &lt;op&gt; "value"". */
    static boolean eval(Element e, Issue i, boolean and) {
        String n = e.getTagName();
        if (n.equals("condition") || n.equals("term")) {
            if (!children(e).isEmpty()) return evalAll(e, i, true);
            return cond(e.getTextContent().trim(), i);
        }
        if (n.equals("AND")) return evalAll(e, i, true);
        if (n.equals("OR")) return evalAll(e, i, false);
        return evalAll(e, i, and);
    }

    static boolean evalAll(Element e, Issue i, boolean and) {
        List<Element> ks = children(e);
        if (ks.isEmpty()) return true;
        for (Element k : ks) { boolean r = eval(k, i, true); if (and && !r) return false; if (!and && r) return true; }
        return and;
    }

    static boolean cond(String s, Issue i) {
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("^(\\S+)\\s*(==|!=|<=|>=|<|>|contains|is)\\s*\"?(.*?)\"?$").matcher(s);
        if (!mt.matches()) return false;
        String val = null;
        for (String[] f : fields(i)) if (f[0].equals(mt.group(1)) || f[1].equals(mt.group(1))) val = f[2];
        if (val == null) return false;
        String want = mt.group(3);
        int cmp = val.matches("-?\\d+") && want.matches("-?\\d+") ? Long.compare(Long.parseLong(val), Long.parseLong(want)) : val.compareToIgnoreCase(want);
        switch (mt.group(2)) {
            case "==": case "is": return cmp == 0;
            case "!=": return cmp != 0;
            case "<": return cmp < 0;
            case ">": return cmp > 0;
            case "<=": return cmp <= 0;
            case ">=": return cmp >= 0;
            default: return val.toLowerCase().contains(want.toLowerCase());
        }
    }
}
