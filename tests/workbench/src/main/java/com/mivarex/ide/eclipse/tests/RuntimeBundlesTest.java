package com.mivarex.ide.eclipse.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

/** Every bundle of the runtime resolves (a missing dependency shows up here, not in a user's menu). */
public class RuntimeBundlesTest {
    @Test
    public void everyBundleResolves() {
        Bundle[] bundles = FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles();
        bundles[0].adapt(FrameworkWiring.class).resolveBundles(null);
        List<String> unresolved = new ArrayList<>();
        for (Bundle b : bundles) {
            String platform = b.getHeaders().get("Eclipse-PlatformFilter"); // e.g. the other machine's SWT
            boolean otherPlatform = platform != null && !platform.contains("(osgi.arch=" + Platform.getOSArch() + ")");
            if (b.getState() == Bundle.INSTALLED && !otherPlatform) unresolved.add(b.getSymbolicName());
        }
        assertEquals("unresolved bundles", "[]", unresolved.toString());
    }
}
