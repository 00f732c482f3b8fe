/*
 * Checks the MivaRex quick diff provider in a plain text editor. The provider preference is set
 * before the editor opens, and the editor's ILineDiffer is taken from its annotation model. The
 * test polls until the second line of the edited file is marked changed. It then promotes the file
 * and polls until that mark clears. The @After method restores the preference and closes editors,
 * so later tests see the default provider.
 */
package com.mivarex.ide.eclipse.tests;

import static com.mivarex.ide.eclipse.tests.DiffJobsSupport.*;
import static com.mivarex.ide.eclipse.tests.TestWorkbench.*;
import static org.junit.Assert.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IChangeRulerColumn;
import org.eclipse.jface.text.source.ILineDiffInfo;
import org.eclipse.jface.text.source.ILineDiffer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** Quick diff of a text editor against the basis version. */
public class QuickDiffJobsTest {
    /**
     * This is the editor preference that holds the id of the quick diff provider each text editor
     * uses by default.
     */
    static final String KEY = AbstractDecoratedTextEditorPreferenceConstants.QUICK_DIFF_DEFAULT_PROVIDER;

    @After
    public void back() throws Exception {
        EditorsUI.getPreferenceStore().setToDefault(KEY);
        closeEditors();
    }

    @Test
    public void quickDiffMarksTheLinesChangedSinceTheBasisVersion() throws Exception {
        IProject p = sharedProject("quick", "dev", true);
        IFile f = p.getFile("doc/notes.txt");
        // Only the second line differs from the project's "line one\nline two\nline three\n", so
        // line index 1 is the one expected to change.
        write(f, "line one\nline 2\nline three\n");
        status(f);
        // This is set before IDE.openEditor, so the editor that opens is given this provider
        // rather than the default.
        EditorsUI.getPreferenceStore().setValue(KEY, "com.mivarex.ide.eclipse.quickdiff.MivaRexQuickDiffProvider");
        ITextEditor ed = ui(() -> (ITextEditor) IDE.openEditor(page(), f, EditorsUI.DEFAULT_TEXT_EDITOR_ID));
        ILineDiffer differ = ui(() -> {
            IAnnotationModel m = ed.getDocumentProvider().getAnnotationModel(ed.getEditorInput());
            // The differ lives as a nested annotation model under QUICK_DIFF_MODEL_ID. A null
            // result fails the assertNotNull that follows.
            return (ILineDiffer) ((IAnnotationModelExtension) m).getAnnotationModel(IChangeRulerColumn.QUICK_DIFF_MODEL_ID);
        });
        assertNotNull("no quick diff", differ);
        // Line numbers are zero-based, so index 1 is the second line. The reference may not be
        // ready at once, so null or UNCHANGED means not yet. The loop checks every 100 ms for up
        // to 30 seconds.
        for (long end = System.currentTimeMillis() + 30_000; ui(() -> differ.getLineInfo(1)) == null
                || ui(() -> differ.getLineInfo(1).getChangeType()) == ILineDiffInfo.UNCHANGED; Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("line 2 not marked changed");
        }
        assertEquals(ILineDiffInfo.CHANGED, (int) ui(() -> differ.getLineInfo(1).getChangeType()));
        assertEquals(ILineDiffInfo.UNCHANGED, (int) ui(() -> differ.getLineInfo(0).getChangeType()));
        assertEquals(ILineDiffInfo.UNCHANGED, (int) ui(() -> differ.getLineInfo(2).getChangeType()));

        // promoted, the file is its basis version: the reference is read again and line 2 is no longer marked
        runTeamAction("Promote", f);
        Shell s = waitForShell("Select Issue.*", 60_000);
        IssueJobs.chooseIssue(s, "28536");
        IssueJobs.click(s, "OK");
        Shell c = waitForShell("Promote", 20_000);
        IssueJobs.type(c, "line 2");
        IssueJobs.click(c, "OK");
        IssueJobs.waitForAction();
        // This is the reverse wait: it ends when line index 1 has no info or is UNCHANGED, and
        // fails after 30 seconds.
        for (long end = System.currentTimeMillis() + 30_000; ui(() -> differ.getLineInfo(1) != null
                && differ.getLineInfo(1).getChangeType() != ILineDiffInfo.UNCHANGED); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("line 2 still marked changed");
        }
    }
}
