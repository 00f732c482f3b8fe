/*
 * Exports a shared project to a Team Project Set file and imports it back through the two team
 * wizards. The export run ticks the project's row and writes the file, whose reference line is
 * then checked field by field. The project is then removed from Eclipse and the file is imported.
 * The import must create a new MivaRex workspace, open the project inside it, map it to the
 * provider and load its content. teamWizard builds both wizards, so the two halves differ only in
 * registry, wizard id and selection.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.CheckoutWizardTest.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static com.mivarex.ide.eclipse.tests.WizardDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.junit.Test;

/** File > Export/Import > Team Project Set with a MivaRex project (MivaRexProjectSetCapability). */
public class ProjectSetTest {
    /**
     * Looks the wizard up by id in the given registry, creates it and initialises it against the
     * workbench. A null project gives an empty selection, which the import uses; otherwise the
     * project is the single selected element.
     */
    static IWizard teamWizard(IWizardRegistry registry, String id, IProject p) throws Exception {
        IWorkbenchWizard w = registry.findWizard(id).createWizard();
        w.init(PlatformUI.getWorkbench(), p == null ? StructuredSelection.EMPTY : new StructuredSelection(p));
        return w;
    }


    @Test
    public void exportThenImportMakesWorkspaceAndMapsProject() throws Exception {
        login("alice", "secret");
        File ws = standinWorkspace("psf_alice", "dev");
        pluginLogin();
        promotedProject(ws, "psfproj", "psfproj");
        IProject p = share(createProject("psfproj", new File(ws, "psfproj")));
        File psf = new File(standinHome(), "team.psf");
        WizardDialog d = open(() -> teamWizard(PlatformUI.getWorkbench().getExportWizardRegistry(), "org.eclipse.team.ui.ProjectSetExportWizard", p));
        try {
            waitForJobs();
            shot("psf-export-1");
            uiRun(() -> {
                // Calling setChecked alone fires no SWT event, so a Selection event with detail
                // CHECK is sent as well. Without it the wizard's listeners would not see the
                // project as chosen.
                for (Table t : controls(d.getShell(), Table.class, x -> x.isVisible())) {
                    for (TableItem i : t.getItems()) {
                        if (i.getText().equals("psfproj")) {
                            i.setChecked(true);
                            Event e = new Event();
                            e.item = i;
                            e.detail = SWT.CHECK;
                            t.notifyListeners(SWT.Selection, e);
                        }
                    }
                }
            });
            // The first page may or may not allow going on, so next is pressed only when it does.
            // The first visible, enabled combo then receives the file path.
            if (ui(() -> d.getCurrentPage().canFlipToNextPage())) next(d);
            shot("psf-export-2");
            uiRun(() -> controls(d.getShell(), org.eclipse.swt.widgets.Combo.class, x -> x.isVisible() && x.isEnabled()).get(0).setText(psf.getPath()));
            finish(d);
        } finally {
            close(d);
        }
        String ref = Files.readString(psf.toPath());
        // Expected fields, separated by semicolons: project name, its OS location, stream dev,
        // workspace storage, host localhost, port 5050, and workspace name psf_alice.
        assertTrue(ref, ref.contains("psfproj;" + p.getLocation().toOSString() + ";dev;" + ws + ";localhost;5050;psf_alice;"));

        // import where the project is not in Eclipse: a new workspace, named after the set's one plus the user
        p.delete(false, true, null);
        // The delete above passes deleteContent false, so the files stay on disk while the project
        // leaves Eclipse. The expected new workspace is a sibling of ws: psf_alice plus "_alice"
        // gives psf_alice_alice.
        File ws2 = new File(ws.getParentFile(), "psf_alice_alice");
        WizardDialog i = open(() -> teamWizard(PlatformUI.getWorkbench().getImportWizardRegistry(), "org.eclipse.team.ui.ProjectSetImportWizard", null));
        try {
            waitForJobs();
            uiRun(() -> controls(i.getShell(), org.eclipse.swt.widgets.Combo.class, x -> x.isVisible() && x.isEnabled()).get(0).setText(psf.getPath()));
            shot("psf-import-1");
            finish(i);
        } finally {
            close(i);
        }
        IProject imported = project("psfproj");
        assertTrue("imported project open", imported.isOpen());
        // A location under ws2 rather than ws shows that the import built a new workspace instead
        // of reusing the old one.
        assertEquals(new File(ws2, "psfproj").getPath(), imported.getLocation().toOSString());
        assertNotNull("mapped", RepositoryProvider.getProvider(imported, PROVIDER_ID));
        assertTrue("content loaded", imported.getFile("src/A.java").exists());
        // The workspace list is read from the command line, so the check does not rely on the
        // plugin's own view.
        String wspaces = mivarex(standinHome(), "show", "-fx", "wspaces");
        assertTrue(wspaces, wspaces.contains("Name=\"psf_alice_alice\"") && wspaces.contains("Storage=\"" + ws2 + "\""));
    }
}
