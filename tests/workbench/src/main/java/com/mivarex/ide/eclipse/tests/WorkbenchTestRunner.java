/*
 * Runs this bundle's JUnit 4 tests inside a live workbench and reports them to a file and stdout.
 * earlyStartup starts one daemon thread; that thread waits for the other startup hooks, collects
 * and runs the test classes, writes the report, then closes the workbench through the UI thread.
 */
package com.mivarex.ide.eclipse.tests;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;

/**
 * Startup hook of the test bundle. With -Dmivarex.tests.result=FILE it runs every *Test class of this
 * bundle (or those whose simple name matches the regex -Dmivarex.tests.filter) with JUnit 4 on a
 * background thread, once all other startup hooks (MivaRexStartUp too) have run, writes the failures
 * and the closing line "N passed, N failed" to FILE and stdout, and closes the workbench
 * (unless -Dmivarex.tests.keepOpen=true). Tests touch the UI through {@link TestWorkbench#ui}.
 */
public class WorkbenchTestRunner implements IStartup {
    static final String BUNDLE_ID = "com.mivarex.ide.eclipse.tests";

    @Override
    public void earlyStartup() {
        String out = System.getProperty("mivarex.tests.result");
        if (out == null) return;
        Thread t = new Thread(() -> run(out), "MivaRex workbench tests");
        // Daemon, so this thread never keeps the JVM alive after the workbench has shut down.
        t.setDaemon(true);
        t.start();
    }

    private void run(String out) {
        List<String> lines = new ArrayList<>();
        // failed starts at 1 so that a throw before the counts are set still reports a failure,
        // not "0 passed, 0 failed".
        int passed = 0, failed = 1;
        try {
            Job.getJobManager().join("earlyStartup", null); // the workbench's startup-hook job family
            List<Class<?>> classes = testClasses();
            lines.add("test classes: " + classes.size());
            JUnitCore core = new JUnitCore();
            core.addListener(new RunListener() {
                @Override public void testStarted(Description d) { System.out.println("[tests] run  " + d.getDisplayName()); }
                @Override public void testFailure(Failure f) { System.out.println("[tests] FAIL " + f.getTestHeader()); }
            });
            Result r = core.run(classes.toArray(new Class<?>[0]));
            for (Failure f : r.getFailures()) lines.add("FAIL " + f.getTestHeader() + "\n" + f.getTrimmedTrace());
            failed = r.getFailureCount();
            // For example, 12 run with 2 failures gives "10 passed, 2 failed".
            passed = r.getRunCount() - failed;
            // Finding no test class counts as a failure, so a bad filter or bundle layout cannot
            // look like a green run.
            if (classes.isEmpty()) failed = 1;
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            lines.add("FAIL test runner\n" + sw);
        }
        lines.add(passed + " passed, " + failed + " failed");
        // Failure traces span several lines; each continuation line gets the prefix too.
        lines.forEach(l -> System.out.println("[tests] " + l.replace("\n", "\n[tests] ")));
        try {
            Files.write(Paths.get(out), lines, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failed write is only printed; the workbench is still closed below.
            e.printStackTrace();
        }
        if (!Boolean.getBoolean("mivarex.tests.keepOpen")) {
            // This runs on the background thread, so the close is handed to the UI thread.
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
        }
    }

    private static List<Class<?>> testClasses() throws ClassNotFoundException {
        Bundle b = Platform.getBundle(BUNDLE_ID);
        Pattern filter = Pattern.compile(System.getProperty("mivarex.tests.filter", ".*"));
        List<Class<?>> classes = new ArrayList<>();
        // Searches recursively; findEntries may return null when nothing matches, hence the null
        // check.
        Enumeration<URL> e = b.findEntries("/com/mivarex", "*Test.class", true);
        while (e != null && e.hasMoreElements()) {
            // For example, "/com/mivarex/ide/FooTest.class" becomes "com.mivarex.ide.FooTest"; the
            // filter must match the whole simple name "FooTest".
            String name = e.nextElement().getPath().replaceFirst("^/", "").replace(".class", "").replace('/', '.');
            if (filter.matcher(name.substring(name.lastIndexOf('.') + 1)).matches()) classes.add(b.loadClass(name));
        }
        // Sorting by qualified name keeps the run order the same whatever order the bundle yields
        // entries in.
        classes.sort((x, y) -> x.getName().compareTo(y.getName()));
        return classes;
    }
}
