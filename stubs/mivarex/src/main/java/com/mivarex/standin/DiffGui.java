// Stand-in for the acdiffgui diff/merge tool (not the real product).
package com.mivarex.standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * acdiffgui [-i] [-w] [-b] f1 f2 [-M out] [--title1 t] [--title2 t]: prints the differences (exit 0).
 * acdiffgui -M result theirs ancestor mine [--title1..3 t]: merges through diff3 into result; exit 0 when
 * merged without conflicts, 1 when conflicts remain (the result then holds diff3's conflict markers).
 */
public final class DiffGui {
    private DiffGui() { }

    /** What a window would show: appends the arguments and the shown text to acdiffgui.log in the model folder. */
    static void record(String[] argv, String shown) throws java.io.IOException {
        Path log = Main.home().resolve("acdiffgui.log");
        Files.createDirectories(log.getParent());
        Files.writeString(log, "acdiffgui " + String.join(" ", argv) + "\n" + shown + "\n", java.nio.charset.StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    public static void main(String[] argv) throws Exception {
        List<String> files = new ArrayList<>();
        String out = null;
        String[] titles = new String[3];
        boolean ws = false, icase = false;
        for (int i = 0; i < argv.length; i++) {
            String a = argv[i];
            if (a.equals("-M") && i + 1 < argv.length) out = argv[++i];
            else if (a.matches("--title[123]") && i + 1 < argv.length) titles[a.charAt(7) - '1'] = argv[++i];
            else if (a.equals("-w") || a.equals("-b")) ws = true;
            else if (a.equals("-i")) icase = true;
            else if (!a.isEmpty()) files.add(a);
        }
        if (files.size() == 3) {
            Diff.Merge3 r = Diff.diff3(Path.of(files.get(2)), Path.of(files.get(1)), Path.of(files.get(0)));
            Files.write(Path.of(out != null ? out : files.get(2)), r.merged);
            record(argv, new String(r.merged, java.nio.charset.StandardCharsets.UTF_8));
            System.out.println(r.conflicts ? "Merge conflicts remain in " + out : "Merged without conflicts into " + out);
            System.exit(r.conflicts ? 1 : 0);
        }
        if (files.size() != 2) { System.err.println("usage: acdiffgui [-i] [-w] [-b] file1 file2 | acdiffgui -M result theirs ancestor mine"); System.exit(2); }
        String shown = Diff.unified(Diff.read(Path.of(files.get(0))), Diff.read(Path.of(files.get(1))),
                titles[0] != null ? titles[0] : files.get(0), titles[1] != null ? titles[1] : files.get(1), false, ws, icase, false);
        record(argv, shown);
        System.out.print(shown);
        System.exit(0);
    }
}
