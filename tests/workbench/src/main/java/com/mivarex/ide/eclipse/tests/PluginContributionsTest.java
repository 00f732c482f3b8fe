/*
 * Walks every extension point in the registry and, for each configuration element the plug-in
 * contributes, recursively collects class names from its "class" and "typeClass" attributes. Only
 * names under com.mivarex. are kept, and each is loaded through the plug-in's own bundle. The test
 * fails if nothing was counted or any name did not load, and it reports the failures in the
 * message.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.PLUGIN_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** Every class that the plug-in's plugin.xml names loads from the bundle (a wrong name fails only when a user clicks). */
public class PluginContributionsTest {
    @Test
    public void everyNamedClassLoads() {
        Bundle bundle = Platform.getBundle(PLUGIN_ID);
        List<String> failed = new ArrayList<>();
        int count = 0;
        // All points are scanned, because the plug-in may contribute to platform points as well as
        // its own.
        for (IExtensionPoint point : Platform.getExtensionRegistry().getExtensionPoints()) {
            for (IConfigurationElement e : point.getConfigurationElements()) {
                if (PLUGIN_ID.equals(e.getContributor().getName())) count += check(bundle, e, failed);
            }
        }
        // Without this, a wrong PLUGIN_ID would match no elements and the empty failure list would
        // pass.
        assertTrue("no classes named by " + PLUGIN_ID, count > 0);
        // Comparing the list's text with "[]" puts the failing class names into the assertion
        // output.
        assertEquals("classes named by plugin.xml that do not load (of " + count + ")", "[]", failed.toString());
    }

    private static int check(Bundle bundle, IConfigurationElement e, List<String> failed) {
        int count = 0;
        for (String attr : new String[] { "class", "typeClass" }) {
            String name = e.getAttribute(attr);
            // getAttribute returns null when the attribute is absent; platform or third-party
            // class names are not checked.
            if (name == null || !name.startsWith("com.mivarex.")) continue;
            count++;
            try {
                bundle.loadClass(name);
            } catch (ClassNotFoundException | LinkageError ex) {
                failed.add(name);
            }
        }
        // Class names can sit on nested elements too, so each child's count adds to this
        // element's.
        for (IConfigurationElement child : e.getChildren()) count += check(bundle, child, failed);
        return count;
    }
}
