/*
 * Checks what a user gets on start. It checks that the bundle is ACTIVE and that the client
 * preference points at an executable. It also checks that the startup version probe set both
 * capability preferences to match the client's reported version, that the console view opens, and
 * that the Team menu entries match the sharing state. The menu entries are first collected from
 * the popupMenus registry and then compared with the menu shown for a fresh project before and
 * after it is mapped to the provider.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IViewPart;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** What a user gets on start: the plug-in active, its version probe done, its view and Team menu there. */
public class PluginStartupTest {
    @Test
    public void pluginBundleIsActive() {
        Bundle b = Platform.getBundle(PLUGIN_ID);
        assertNotNull(PLUGIN_ID + " is not installed", b);
        assertEquals(PLUGIN_ID + " state", Bundle.ACTIVE, b.getState());
    }

    @Test
    public void startupVersionProbeSetsPreferences() throws Exception {
        String exe = pref(EXECUTABLE_PREF);
        assertTrue("client " + exe, exe != null && new File(exe).canExecute());
        // MivaRexStartUp runs the client without arguments and reads "MivaRex <version>" from its first line
        String first = mivarex(standinHome()).split("\\R")[0];
        // The match is case-insensitive and the minor part is optional. "MivaRex 5.4.1" gives
        // major 5 and minor 4, while "MivaRex 6" gives minor 0.
        Matcher m = Pattern.compile("(?i)MivaRex (\\d+)(?:\\.(\\d+))?.*").matcher(first);
        assertTrue("version line: " + first, m.matches());
        int major = Integer.parseInt(m.group(1)), minor = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        // The threshold is version 5.5. For 5.4 the result is false, for 5.5 true, and for 6 with
        // no minor true.
        String expected = String.valueOf(major > 5 || major == 5 && minor >= 5);
        // Boolean.parseBoolean treats null or any text but "true" as false, so a preference that
        // was never set matches only when false is expected.
        assertEquals(first, expected, String.valueOf(Boolean.parseBoolean(pref("mivarex.text.label.support_utf8"))));
        assertEquals(first, expected, String.valueOf(Boolean.parseBoolean(pref("mivarex.text.label.support_using_xml_command"))));
    }

    @Test
    public void consoleViewOpens() {
        IViewPart v = showView(CONSOLE_VIEW_ID);
        assertNotNull(v);
        // Only the simple class name is compared, so the view class may live in any package.
        assertEquals("MivaRexConsoleView", v.getClass().getSimpleName());
    }

    @Test
    public void sharedProjectHasMivaRexTeamMenu() throws Exception {
        Set<String> entries = new TreeSet<>(); // labels of the plug-in's Team-menu actions on resources
        for (IConfigurationElement c : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
            // Only popup contributions by this plug-in on IResource objects are counted.
            if (!PLUGIN_ID.equals(c.getContributor().getName()) || !IResource.class.getName().equals(c.getAttribute("objectClass"))) continue;
            for (IConfigurationElement a : c.getChildren("action")) {
                // String.valueOf turns a missing menubarPath into "null", so such actions are
                // skipped instead of throwing.
                if (String.valueOf(a.getAttribute("menubarPath")).startsWith("team.main")) entries.add(a.getAttribute("label"));
            }
        }
        assertFalse("no Team-menu actions registered by " + PLUGIN_ID, entries.isEmpty());
        // The project is created with no repository mapping.
        IProject p = createProject("shared-on-start", null);
        Set<String> before = lastSegments(teamMenu(p));
        // The check is narrowed to the plug-in's own labels, because the menu also holds other
        // contributors' entries.
        before.retainAll(entries);
        assertEquals("of these, an unshared project shows Login alone", Set.of("Login"), before);
        // The provider is attached without a client workspace behind the project, yet every
        // registered entry must still show.
        RepositoryProvider.map(p, PROVIDER_ID); // outside any stand-in workspace: mapped only
        waitForJobs();
        List<String> team = teamMenu(p);
        Set<String> missing = new TreeSet<>(entries);
        missing.removeAll(lastSegments(team));
        assertTrue("missing " + missing + " in Team menu " + team, missing.isEmpty());
    }

    private static Set<String> lastSegments(List<String> labels) {
        // The label is cut after its last '/', so "Team/Merge" becomes "Merge"; with no '/' the
        // index is -1 and the whole label is kept.
        return labels.stream().map(s -> s.substring(s.lastIndexOf('/') + 1)).collect(Collectors.toSet());
    }
}
