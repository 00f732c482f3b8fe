/*
 * Checks Unshare Project, which is found by the contribution id in ENTRY. Its confirmation is a
 * native message box answered through `answerNativeBox`, and the provider mapping must be gone
 * after Yes and still present after No. A folder must not be offered the entry.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static com.mivarex.ide.eclipse.tests.WizardDriver.*;
import static org.junit.Assert.*;


import org.eclipse.core.resources.IProject;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.Test;

/** Team > Unshare Project (UnshareProjectAction): confirms, then unmaps the project from MivaRex. */
public class UnshareProjectTest {
    /**
     * runTeamAction matches this against each menu item's contribution id as well as its label.
     */
    static final String ENTRY = "com.mivarex.ide.eclipse.actions.UnshareProjectAction";

    @Test
    public void unshareUnmapsAfterYes() throws Exception {
        IProject p = sharedProject("unshare-me", "dev", false);
        runTeamAction(ENTRY, p);
        answerNativeBox(true); // Yes
        waitForJobs();
        assertNull("still mapped", RepositoryProvider.getProvider(p));
        assertFalse("MivaRex entries stay in the Team menu " + teamMenu(p), teamMenu(p).contains("Unshare Project"));
    }

    @Test
    public void noAnswerKeepsProjectAndFoldersCannotBeUnshared() throws Exception {
        IProject p = sharedProject("keep-me", "dev", false);
        runTeamAction(ENTRY, p);
        answerNativeBox(false); // No
        waitForJobs();
        // After No, the project must still be mapped to this provider.
        assertNotNull("unmapped though not confirmed", RepositoryProvider.getProvider(p, PROVIDER_ID));
        org.eclipse.core.resources.IFolder folder = p.getFolder("sub");
        folder.create(true, true, null);
        try {
            // runTeamAction throws an AssertionError when the entry is missing, or still disabled
            // after its second look. The catch also traps fail's own error, but that message holds
            // neither text, so the assertTrue still fails the test.
            runTeamAction(ENTRY, folder);
            fail("Unshare Project offered for a folder");
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("is disabled") || e.getMessage().contains("no Team menu entry"));
        }
    }
}
