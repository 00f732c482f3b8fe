/*
 * Checks the Team entries that open web pages. recordingBrowser points the workbench browser
 * preferences at a shell script that appends each address it is given to a file. A test fires an
 * entry, then compares the last line of that file with the address it expects. The expected
 * addresses are built from BASE and from the element's cached status data, and the @After method
 * removes the browser preferences again.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.After;
import org.junit.Test;

import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

/**
 * The web pages: each Team entry opens, through the workbench browser support, the address it
 * builds on the stand-in's site settings (getconfig -s -r settings.xml: a local address). The browser
 * support is set to an external browser that only writes down the address it is given.
 */
public class WebPagesTest {
    /**
     * The start of every expected address.
     */
    private static final String BASE = "http://localhost:8080/mivarex-standin";

    @After
    public void closeDialogsAndResetBrowser() throws Exception {
        IssueJobs.closeDialogs();
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser");
        // Removing both keys takes the browser setting back to its default, so the next test does
        // not open pages through the script.
        prefs.remove("browser-choice");
        prefs.remove("browsers");
        prefs.flush();
    }

    @Test
    public void eachPageOpensItsAddressOnTheSiteWebUi() throws Exception {
        File opened = recordingBrowser();
        IProject p = sharedProject("web1", "dev", true);
        IFile f = p.getFile("src/Hello.java");
        teamMenu(f); // fills the status cache for f, as the menu's enablement does
        waitForJobs();
        StatusData s = ResourcesManager.getInstance().getResourceStatus(f);
        // elem ends in "?". The Annotate address goes on directly with "&", while the Version
        // Browser address puts eid= first. In both, the named version has each '/' replaced by
        // '\'.
        String elem = BASE + "/browse/d1/web1_alice/" + s.getElemPathForURL() + "?";
        String[][] pages = {
            {"Web UI", BASE},
            {"Issue Queries", BASE + "/query/d1?embedded=yes"},
            {"New Issue", BASE + "/issue/d1?embedded=yes"},
            {"Stream Browser", BASE + "/stream/d1?view=sb"},
            {"Version Browser", elem + "eid=" + s.getElementId() + "&v=" + s.getNamedVersion().replace('/', '\\') + "&filter=20&view=vb&embedded=yes"},
            {"Annotate", elem + "&v=" + s.getNamedVersion().replace('/', '\\') + "&view=annotate&embedded=yes"},
        };
        for (String[] page : pages) {
            runTeamAction(page[0], f);
            IssueJobs.waitForAction();
            List<String> urls = waitForLines(opened);
            // Only the last line counts. The file is then deleted so that the next page's wait
            // does not read this address again.
            assertEquals(page[0], page[1], urls.get(urls.size() - 1));
            Files.delete(opened.toPath());
        }
    }

    /** Makes the workbench browser support use an external browser that appends each address to the returned file. */
    static File recordingBrowser() throws Exception {
        File dir = Files.createTempDirectory("browser").toFile();
        File script = new File(dir, "browser.sh"), out = new File(dir, "opened.txt");
        // The script appends its first argument and a newline to out. The two preferences make it
        // the current external browser, with the address as its only parameter.
        Files.writeString(script.toPath(), "#!/bin/sh\nprintf '%s\\n' \"$1\" >> '" + out + "'\n");
        script.setExecutable(true);
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser");
        prefs.put("browser-choice", "1");
        prefs.put("browsers", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><web-browsers current=\"0\"><external name=\"recorder\" location=\""
                + script + "\" parameters=\"%URL%\"/></web-browsers>");
        prefs.flush();
        return out;
    }

    static List<String> waitForLines(File f) throws Exception {
        // Polls every 100 ms for up to 20 s until the file exists and is not empty. It then waits
        // 200 ms more before reading, so a write still in progress can finish.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (f.exists() && f.length() > 0) {
                Thread.sleep(200);
                return Files.readAllLines(f.toPath());
            }
        }
        throw new AssertionError("no address opened in the browser");
    }

    @Test
    public void withoutWebUiAddressThePagesReportIt() throws Exception {
        File opened = recordingBrowser();
        IProject p = sharedProject("web2", "dev", true);
        File settings = new File(standinHome(), "config/site/settings.xml");
        String saved = Files.readString(settings.toPath());
        // An empty settings element leaves no Web UI address on the server; finally restores the
        // saved text for later tests.
        Files.writeString(settings.toPath(), "<settings/>\n");
        try {
            IFile f = p.getFile("src/Hello.java");
            teamMenu(f);
            waitForJobs();
            for (String page : new String[] {"Web UI", "Annotate"}) {
                runTeamAction(page, f);
                // Each page must give this exact error. Nothing reaches the browser, so the script
                // never creates opened.txt.
                assertEquals(page, "The MivaRex Web UI address is not configured on the server.", IssueJobs.answerMessage("Error"));
                IssueJobs.waitForAction();
            }
            assertFalse(opened.exists());
        } finally {
            Files.writeString(settings.toPath(), saved);
        }
    }
}
