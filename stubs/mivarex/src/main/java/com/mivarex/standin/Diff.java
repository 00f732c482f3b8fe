// Stand-in for the mivarex client/server (not the real product): text differences and 3-way merges.
package com.mivarex.standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A small line diff (longest common subsequence) in unified or context form, and 3-way merges through diff3. */
final class Diff {
    private Diff() { }

    static final class Merge3 { byte[] merged; boolean conflicts; }

    /** Runs "diff3 -m mine ancestor theirs"; exit 1 of diff3 means conflicts (markers are in the result). */
    static Merge3 diff3(Path mine, Path anc, Path theirs) throws Exception {
        Process p = new ProcessBuilder("diff3", "-m", mine.toString(), anc.toString(), theirs.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        p.getOutputStream().close();
        Merge3 r = new Merge3();
        r.merged = p.getInputStream().readAllBytes();
        int rc = p.waitFor();
        if (rc > 1) throw new Main.Fail(1, "diff3 failed with exit code " + rc);
        r.conflicts = rc == 1;
        return r;
    }

    static String key(String s, boolean ws, boolean icase) {
        if (ws) s = s.replaceAll("\\s+", "");
        return icase ? s.toLowerCase() : s;
    }

    /** The differences of b against a; empty when equal (after the ignore options). */
    static String unified(String a, String b, String la, String lb, boolean context, boolean ws, boolean icase, boolean blank) {
        List<String> x = lines(a, blank), y = lines(b, blank);
        int n = x.size(), m = y.size();
        int[][] l = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--)
            for (int j = m - 1; j >= 0; j--)
                l[i][j] = key(x.get(i), ws, icase).equals(key(y.get(j), ws, icase)) ? l[i + 1][j + 1] + 1 : Math.max(l[i + 1][j], l[i][j + 1]);
        List<char[]> ops = new ArrayList<>();   // {op} with op ' ', '-', '+'; index kept in parallel lists
        List<int[]> idx = new ArrayList<>();
        int i = 0, j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && key(x.get(i), ws, icase).equals(key(y.get(j), ws, icase))) { ops.add(new char[]{' '}); idx.add(new int[]{i++, j++}); }
            else if (i < n && (j >= m || l[i + 1][j] >= l[i][j + 1])) { ops.add(new char[]{'-'}); idx.add(new int[]{i++, j}); }
            else { ops.add(new char[]{'+'}); idx.add(new int[]{i, j++}); }
        }
        StringBuilder out = new StringBuilder();
        int k = 0;
        while (k < ops.size()) {
            if (ops.get(k)[0] == ' ') { k++; continue; }
            int s = Math.max(0, k - 3), e = k;
            while (true) {   // extend the hunk while changes are within 6 lines of each other
                int next = e;
                while (next < ops.size() && ops.get(next)[0] != ' ') next++;
                int gap = next;
                while (gap < ops.size() && ops.get(gap)[0] == ' ') gap++;
                if (gap < ops.size() && gap - next <= 6) { e = gap; continue; }
                e = Math.min(ops.size(), next + 3);
                break;
            }
            if (out.length() == 0) out.append(context ? "*** " : "--- ").append(la).append('\n').append(context ? "--- " : "+++ ").append(lb).append('\n');
            int a0 = idx.get(s)[0], b0 = idx.get(s)[1], ac = 0, bc = 0;
            for (int q = s; q < e; q++) { if (ops.get(q)[0] != '+') ac++; if (ops.get(q)[0] != '-') bc++; }
            if (context) {
                out.append("***************\n*** ").append(a0 + 1).append(',').append(a0 + ac).append(" ****\n");
                for (int q = s; q < e; q++) if (ops.get(q)[0] != '+') out.append(ops.get(q)[0] == '-' ? "- " : "  ").append(x.get(idx.get(q)[0])).append('\n');
                out.append("--- ").append(b0 + 1).append(',').append(b0 + bc).append(" ----\n");
                for (int q = s; q < e; q++) if (ops.get(q)[0] != '-') out.append(ops.get(q)[0] == '+' ? "+ " : "  ").append(y.get(idx.get(q)[1])).append('\n');
            } else {
                out.append("@@ -").append(ac == 0 ? a0 : a0 + 1).append(',').append(ac).append(" +").append(bc == 0 ? b0 : b0 + 1).append(',').append(bc).append(" @@\n");
                for (int q = s; q < e; q++) {
                    char op = ops.get(q)[0];
                    out.append(op).append(op == '+' ? y.get(idx.get(q)[1]) : x.get(idx.get(q)[0])).append('\n');
                }
            }
            k = e;
        }
        return out.toString();
    }

    static List<String> lines(String s, boolean dropBlank) {
        List<String> r = new ArrayList<>(Arrays.asList(s.split("\r?\n", -1)));
        if (!r.isEmpty() && r.get(r.size() - 1).isEmpty()) r.remove(r.size() - 1);
        if (dropBlank) r.removeIf(String::isBlank);
        return r;
    }

    static String read(Path p) throws Exception { return Files.exists(p) ? Files.readString(p) : ""; }
}
