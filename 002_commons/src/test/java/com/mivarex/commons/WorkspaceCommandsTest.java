/*
 * Exercises the commands that change workspaces and streams: status, files, add, keep, promote,
 * update, pop, purge, defunct and undefunct, anchor, checkout, move, ln, mkws and remove, include
 * rules, merge and patch. Helpers make extra workspaces of alice's with mkws followed by update,
 * keep and promote from them, and read element statuses back through status. Promote goes through
 * run() rather than ok(), so tests can see a nonzero exit and the mergeRequired or change-package
 * gap calls. Promotes in workspaces on d1 need an issue, which is why those tests pass issue
 * numbers or an issue callback. Each test starts from the freshly seeded model.
 */
package com.mivarex.commons;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.add.AddCommandBuilder;
import com.mivarex.commons.commands.add.AddResultConsumer;
import com.mivarex.commons.commands.anchor.AnchorCommandBuilder;
import com.mivarex.commons.commands.anchor.AnchorResultConsumer;
import com.mivarex.commons.commands.checkout.CheckoutCommandBuilder;
import com.mivarex.commons.commands.checkout.CheckoutResultConsumer;
import com.mivarex.commons.commands.clear.ClearCommandBuilder;
import com.mivarex.commons.commands.defunct.DefunctCommandBuilder;
import com.mivarex.commons.commands.defunct.DefunctResultConsumer;
import com.mivarex.commons.commands.files.FilesCommandBuilder;
import com.mivarex.commons.commands.files.FilesResultConsumer;
import com.mivarex.commons.commands.incldo.IncldoCommandBuilder;
import com.mivarex.commons.commands.include.IncludeCommandBuilder;
import com.mivarex.commons.commands.include.IncludeResultConsumer;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.ln.LinkCommandBuilder;
import com.mivarex.commons.commands.ln.LinkResultConsumer;
import com.mivarex.commons.commands.lsrules.LsrulesCommandBuilder;
import com.mivarex.commons.commands.lsrules.LsrulesResultConsumer;
import com.mivarex.commons.commands.merge.MergeCommandBuilder;
import com.mivarex.commons.commands.merge.MergeElement;
import com.mivarex.commons.commands.merge.MergeElementResolve;
import com.mivarex.commons.commands.merge.NamespaceResolve;
import com.mivarex.commons.commands.merge.MergeInfoResultConsumer;
import com.mivarex.commons.commands.merge.MergeKeepResultConsumer;
import com.mivarex.commons.commands.mkws.MakeWorkspaceCommandBuilder;
import com.mivarex.commons.commands.move.MoveCommandBuilder;
import com.mivarex.commons.commands.move.MoveResultConsumer;
import com.mivarex.commons.commands.patch.PatchCommandBuilder;
import com.mivarex.commons.commands.pop.PopCommandBuilder;
import com.mivarex.commons.commands.promote.PromoteCommand;
import com.mivarex.commons.commands.promote.PromoteCommandBuilder;
import com.mivarex.commons.commands.promote.PromoteResultConsumer;
import com.mivarex.commons.commands.purge.PurgeCommandBuilder;
import com.mivarex.commons.commands.purge.PurgeResultConsumer;
import com.mivarex.commons.commands.remove.RemoveCommandBuilder;
import com.mivarex.commons.commands.remove.RemoveCommandResultConsumer;
import com.mivarex.commons.commands.response.xml.ElementStatus;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.commons.commands.response.xml.RuleElement;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.commons.commands.status.ElementState;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.commons.commands.status.StatusCommandResultConsumer;
import com.mivarex.commons.commands.undefunct.UndefunctCommandBuilder;
import com.mivarex.commons.commands.update.UpdateCommandBuilder;
import com.mivarex.commons.commands.update.UpdateResultConsumer;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The commands that change workspaces, through their builders as the plug-in calls them. */
public class WorkspaceCommandsTest extends StandInTestBase {

    // ------------------------------------------------------------ helpers
    /** A second workspace of alice's on the given stream, made and filled by mkws and update. */
    private File workspace(String name, String basis) throws Exception {
        File dir = new File(tmp.getRoot(), name);
        okIn(tmp.getRoot(), MakeWorkspaceCommandBuilder.getInstance().newCommand().setWSName(name).setBasisStreamName(basis).setLocation(dir)
                .setKind(WorkspaceKind.DEFAULT).setEndOfLineType(EndOfLineType.UNIX), ErrorConsumer.class);
        update(dir);
        return dir;
    }

    private Rec<UpdateResultConsumer> update(File dir) throws Exception {
        // The folder serves as both the working directory and the workspace directory; setG(true)
        // and progress are set on every update these tests run.
        return okIn(dir, UpdateCommandBuilder.getInstance().newCommand().setWspaceDir(dir.getPath()).setShowProgress(true).setG(true), UpdateResultConsumer.class);
    }

    private void keep(File dir, String rel, String text) throws Exception {
        // Writes the text into dir, then keeps it from that workspace with the comment "keep " +
        // rel.
        okIn(dir, KeepCommandBuilder.getInstance().newCommand().setComment("keep " + rel).setElementsToKeep(new String[]{file(dir, rel, text).getPath()}), KeepResultConsumer.class);
    }

    private Rec<PromoteResultConsumer> promote(File dir, String rel, String... issues) throws Exception {
        // Builds the promote but does not go through ok(), so callers can check the exit code and
        // the merge or gap calls themselves. Issues are added only when given: promotes to dev
        // need none, while promotes in d1 workspaces need one.
        PromoteCommand p = PromoteCommandBuilder.getInstance().newCommand().setComment("promote " + rel).forElements(new File(dir, rel).getPath()).showProgress();
        if (issues.length > 0) p.forIssues(issues);
        p.setWorkingDir(dir);
        return run(p, PromoteResultConsumer.class);
    }

    private List<ElementSyncInfo> stat(String... rels) throws Exception {
        // Turns relative paths into absolute paths under alice's workspace and returns each
        // statusReceived argument in call order, one ElementSyncInfo per element.
        String[] paths = Arrays.stream(rels).map(this::path).toArray(String[]::new);
        List<ElementSyncInfo> r = new ArrayList<>();
        for (Object o : ok(StatusCommandBuilder.getInstance().newCommand().forElements(paths), StatusCommandResultConsumer.class).args("statusReceived"))
            r.add((ElementSyncInfo) o);
        return r;
    }

    /**
     * Returns the statuses of the first element only; callers pass a single path.
     */
    private List<ElementStatus> status(String rel) throws Exception { return stat(rel).get(0).getStatuses(); }

    /** src/Hello.java changed and promoted from a second workspace, so alice's copy is now behind. */
    private File promotedElsewhere(String text) throws Exception {
        // A dev2 workspace on dev keeps and promotes Hello.java, so dev holds a newer version than
        // alice's workspace and alice's copy reads STALE until she updates.
        File other = workspace("dev2", "dev");
        keep(other, "src/Hello.java", text);
        assertEquals(0, promote(other, "src/Hello.java").exit);
        return other;
    }

    // ------------------------------------------------------------ tests
    @Test
    public void statFindsModifiedAndExternalFiles() throws Exception {
        // One tracked file is modified and one untracked file is created. Limiting status to
        // MODIFIED and EXTERNAL must return exactly these two, with new.txt first as EXTERNAL.
        file("src/Hello.java", "changed\n");
        file("new.txt", "new\n");
        List<Object> found = ok(StatusCommandBuilder.getInstance().newCommand().setWsDir(ws.getPath())
                .limitToElementsInState(ElementState.MODIFIED, ElementState.EXTERNAL).showProgress(), StatusCommandResultConsumer.class).args("statusReceived");
        assertEquals(2, found.size());
        assertEquals("/./new.txt", ((ElementSyncInfo) found.get(0)).getLocation());
        assertEquals(Arrays.asList(ElementStatus.EXTERNAL), ((ElementSyncInfo) found.get(0)).getStatuses());
        assertEquals(Arrays.asList(ElementStatus.MODIFIED), ((ElementSyncInfo) found.get(1)).getStatuses());
    }

    @Test
    public void filesListsTheEntriesOfAFolder() throws Exception {
        // Lists the workspace root ".\\" with excluded elements included. The root "/./" comes
        // first, then README.txt, doc and src in that order.
        List<Object> found = ok(FilesCommandBuilder.getInstance().newCommand().forElements(".\\").setWSPath(ws.getPath()).setExcludedElement(true),
                FilesResultConsumer.class).args("consumeElement");
        List<String> locations = new ArrayList<>();
        for (Object o : found) locations.add(((ElementSyncInfo) o).getLocation());
        assertEquals(Arrays.asList("/./", "/./README.txt", "/./doc", "/./src"), locations);
    }

    @Test
    public void addAndKeepMakeVersionsInTheWorkspace() throws Exception {
        // Adding lib/New.java also adds its new parent folder lib, and elementAdded reports lib
        // first. The add also hands out a task id.
        Rec<AddResultConsumer> added = ok(AddCommandBuilder.getInstance().newCommand().setComment("new")
                .setElementsToAdd(new String[]{file("lib/New.java", "class New {}\n").getPath()}).showProgress(), AddResultConsumer.class);
        assertEquals(Arrays.asList(path("lib"), path("lib/New.java")), added.args("elementAdded"));
        assertNotNull(added.first("taskId"));

        file("src/Hello.java", "kept text\n");
        // keepAllModifiedElements keeps without naming any file. Hello.java is the only modified
        // file, so the first output line names it, and it then reads KEPT and MEMBER at
        // dev_alice/1.
        Rec<KeepResultConsumer> kept = ok(KeepCommandBuilder.getInstance().newCommand().setComment("k").keepAllModifiedElements(), KeepResultConsumer.class);
        assertEquals("Kept element " + path("src/Hello.java"), kept.first("consumeOutput"));
        ElementSyncInfo st = stat("src/Hello.java").get(0);
        assertEquals(Arrays.asList(ElementStatus.KEPT, ElementStatus.MEMBER), st.getStatuses());
        assertEquals("dev_alice/1", st.getNamedVersion().getValue());
    }

    @Test
    public void promoteMovesTheVersionToTheBasis() throws Exception {
        keep(ws, "src/Hello.java", "promoted\n");
        // Promote reports through showProgress. Afterwards the element is BACKED by dev at dev/1,
        // dev's first version of it.
        Rec<PromoteResultConsumer> r = promote(ws, "src/Hello.java");
        assertEquals(0, r.exit);
        assertEquals("Promoted element /./src/Hello.java", r.first("showProgress"));
        ElementSyncInfo st = stat("src/Hello.java").get(0);
        assertEquals(Arrays.asList(ElementStatus.BACKED), st.getStatuses());
        assertEquals("dev/1", st.getNamedVersion().getValue());
    }

    @Test
    public void promoteFromAPassThroughStreamReachesItsBasis() throws Exception {
        // A promote from a workspace on integ must reach integ's basis dev, which makes alice's
        // unchanged copy on dev STALE.
        File integ = workspace("integ_alice", "integ");
        keep(integ, "src/Hello.java", "through integ\n");
        assertEquals(0, promote(integ, "src/Hello.java").exit);
        assertEquals(Arrays.asList(ElementStatus.STALE), status("src/Hello.java"));   // alice's workspace on dev
    }

    @Test
    public void promoteAsksForTheIssueTheStreamRequires() throws Exception {
        // A workspace directly on d1, whose promotes need an issue.
        File root = workspace("main", "d1");
        keep(root, "README.txt", "one\n");
        Rec<PromoteResultConsumer> refused = promote(root, "README.txt");   // no answer to the prompt: the library kills it
        assertNotEquals(0, refused.exit);

        // No issue is given this time. The callback answers the prompt with 28536, so the promote
        // succeeds and reports the element.
        PromoteCommand p = PromoteCommandBuilder.getInstance().newCommand().forElements(new File(root, "README.txt").getPath());
        p.setIssueCallback(() -> "28536");
        Rec<PromoteResultConsumer> r = okIn(root, p, PromoteResultConsumer.class);
        assertEquals("Promoted element /./README.txt", r.first("showProgress"));
    }

    @Test
    public void promoteReportsMergesAndChangePackageConflicts() throws Exception {
        // Two workspaces on d1 take turns on notes.txt, a for issue 28536 and b for 28537, to
        // produce three promote outcomes in turn: merge required, a change-package gap with exit
        // 4, and a gap merge with exit 5.
        File a = workspace("a", "d1"), b = workspace("b", "d1");
        keep(a, "doc/notes.txt", "a1\n");
        assertEquals(0, promote(a, "doc/notes.txt", "28536").exit);
        update(b);
        keep(b, "doc/notes.txt", "a1\nb1\n");
        assertEquals(0, promote(b, "doc/notes.txt", "28537").exit);

        keep(a, "doc/notes.txt", "a1\na2\n");   // a is behind b: its version needs a merge first
        Rec<PromoteResultConsumer> r = promote(a, "doc/notes.txt", "28536");
        // mergeRequired receives a message naming the element.
        assertEquals("Merge required for element: /./doc/notes.txt", r.first("mergeRequired"));

        // Purge drops a's kept version, so a can keep a text that already contains b1, the state a
        // merge would produce.
        okIn(a, PurgeCommandBuilder.getInstance().newCommand().forElements(new File(a, "doc/notes.txt").getPath()), PurgeResultConsumer.class);
        keep(a, "doc/notes.txt", "a1\nb1\na2\n");   // 28536 would now also carry b1 of 28537: a gap
        r = promote(a, "doc/notes.txt", "28536");
        // Exit 4 comes with a changePackageGapRequired message for issue 28536. Repeating the
        // promote with setSpanningGap(true) lets it carry the gap and succeed.
        assertEquals(4, r.exit);
        assertTrue(((String) r.first("changePackageGapRequired")).startsWith("issue 28536 element /./doc/notes.txt"));
        PromoteCommand gap = PromoteCommandBuilder.getInstance().newCommand().forElements(new File(a, "doc/notes.txt").getPath()).forIssues("28536").setSpanningGap(true);
        okIn(a, gap, PromoteResultConsumer.class);

        // b catches up and keeps b2, which is added to 28537 through the change-package add
        // command, a different AddCommandBuilder from the element add imported above.
        update(b);
        keep(b, "doc/notes.txt", "a1\nb1\na2\nb2\n");   // 28537 gets b2, which a's next version lacks
        okIn(b, com.mivarex.commons.commands.cpkadd.AddCommandBuilder.getInstance().newCommand().setElementsToAdd(new String[]{new File(b, "doc/notes.txt").getPath()})
                .forIssues("28537"), com.mivarex.commons.commands.cpkadd.AddResultConsumer.class);
        keep(a, "doc/notes.txt", "a1\nb1\na2\na3\n");
        // a's next version has a3 but not b2. Promoting it for 28537 gives exit 5 and exactly one
        // changePackageGapMergeRequired call, and setContainAllChanges(true) then lets the promote
        // through.
        r = promote(a, "doc/notes.txt", "28537");
        assertEquals(5, r.exit);
        assertEquals(1, r.args("changePackageGapMergeRequired").size());
        PromoteCommand all = PromoteCommandBuilder.getInstance().newCommand().forElements(new File(a, "doc/notes.txt").getPath()).forIssues("28537");
        all.setContainAllChanges(true);
        okIn(a, all, PromoteResultConsumer.class);
    }

    @Test
    public void updatePreviewsThenWritesPromotedChanges() throws Exception {
        promotedElsewhere("from dev2\n");
        // doPreview reports the element update would bring in without writing it, so the status
        // stays STALE. Only the real update writes the dev2 text into the file.
        Rec<UpdateResultConsumer> preview = ok(UpdateCommandBuilder.getInstance().newCommand().setWspaceDir(ws.getPath()).doPreview(), UpdateResultConsumer.class);
        assertEquals(Arrays.asList("/./src/Hello.java"), preview.args("consumeLocation"));
        assertEquals(Arrays.asList(ElementStatus.STALE), status("src/Hello.java"));
        update(ws);
        assertEquals("from dev2\n", read(new File(ws, "src/Hello.java")));
    }

    @Test
    public void popRestoresAMissingFile() throws Exception {
        // Deleting a tracked file makes it MISSING. pop with override writes the backed version
        // back, which is the seeded three lines.
        File f = new File(ws, "doc/notes.txt");
        assertTrue(f.delete());
        assertEquals(Arrays.asList(ElementStatus.MISSING), status("doc/notes.txt"));
        ok(PopCommandBuilder.getInstance().newCommand().forElements(f.getPath()).setOverride(true), ErrorConsumer.class);
        assertEquals("line one\nline two\nline three\n", read(f));
    }

    @Test
    public void purgeRevertsAKeptChange() throws Exception {
        keep(ws, "src/Hello.java", "to be purged\n");
        // Purge reports the purged location and puts the seeded content back in place of the kept
        // text.
        Rec<PurgeResultConsumer> r = ok(PurgeCommandBuilder.getInstance().newCommand().forElements(path("src/Hello.java")), PurgeResultConsumer.class);
        assertEquals("/./src/Hello.java", r.first("purged"));
        assertTrue(read(new File(ws, "src/Hello.java")).startsWith("public class Hello"));
    }

    @Test
    public void defunctRemovesAndUndefunctRestores() throws Exception {
        // Defunct removes the file from disk and leaves the element DEFUNCT, KEPT and MEMBER in
        // the workspace; undefunct puts the file back.
        Rec<DefunctResultConsumer> r = ok(DefunctCommandBuilder.getInstance().newCommand().setComment("gone")
                .setElementsToDefunct(new String[]{path("README.txt")}), DefunctResultConsumer.class);
        assertTrue(((String) r.first("consumeOutput")).contains("/./README.txt"));
        assertFalse(new File(ws, "README.txt").exists());
        assertEquals(Arrays.asList(ElementStatus.DEFUNCT, ElementStatus.KEPT, ElementStatus.MEMBER), status("README.txt"));
        ok(UndefunctCommandBuilder.getInstance().newCommand().forElements(path("README.txt")), ErrorConsumer.class);
        assertTrue(new File(ws, "README.txt").exists());
    }

    @Test
    public void anchorAndCheckoutMakeElementsActive() throws Exception {
        // setAutoComfirm answers the anchor confirmation. The backed notes.txt then reads KEPT and
        // MEMBER without any change to its content.
        Rec<AnchorResultConsumer> a = ok(AnchorCommandBuilder.getInstance().newCommand().setAutoComfirm(true).forElements(path("doc/notes.txt")), AnchorResultConsumer.class);
        assertTrue(((String) a.first("consumeOutput")).contains("Anchored element /./doc/notes.txt"));
        assertEquals(Arrays.asList(ElementStatus.KEPT, ElementStatus.MEMBER), status("doc/notes.txt"));

        keep(ws, "src/Hello.java", "mine\n");
        // Checking out d1/1 replaces the kept "mine" with the seeded text, and the real version
        // becomes 1/1.
        ok(CheckoutCommandBuilder.getInstance().newCommand().setVersion("d1/1").forElements(path("src/Hello.java")), CheckoutResultConsumer.class);
        assertTrue(read(new File(ws, "src/Hello.java")).startsWith("public class Hello"));
        assertEquals("1/1", stat("src/Hello.java").get(0).getRealVersion().getValue());
    }

    @Test
    public void moveAndLinkChangeNames() throws Exception {
        // Moving notes.txt into the src folder keeps its file name. The output is trimmed, so only
        // the sentence itself is compared.
        Rec<MoveResultConsumer> m = ok(MoveCommandBuilder.getInstance().newCommand().setSourceElementDirToMove(path("doc/notes.txt"))
                .setDestinationElementDirToMove(path("src")), MoveResultConsumer.class);
        assertEquals("Moved /./doc/notes.txt to /./src/notes.txt", ((String) m.first("consumeOutput")).trim());
        assertTrue(new File(ws, "src/notes.txt").exists());

        // Makes a symbolic link doc/readme whose relative target ../README.txt is resolved from
        // doc. Its status adds SLINK to KEPT and MEMBER.
        ok(LinkCommandBuilder.getInstance().newCommand().setSymbolicLink(true).setElementPath("../README.txt").setLinkPath(path("doc/readme")), LinkResultConsumer.class);
        assertTrue(Files.isSymbolicLink(new File(ws, "doc/readme").toPath()));
        assertEquals(Arrays.asList(ElementStatus.KEPT, ElementStatus.MEMBER, ElementStatus.SLINK), status("doc/readme"));
    }

    @Test
    public void mkwsMakesAndRemoveDropsAWorkspace() throws Exception {
        // A workspace on integ gets the tree from update and is then removed by its name
        // extra_alice. The second remove runs with run() rather than ok(), because it must report
        // errors.
        File dir = workspace("extra", "integ");
        assertTrue(new File(dir, "src/Hello.java").exists());
        Rec<RemoveCommandResultConsumer> r = ok(RemoveCommandBuilder.getInstance().newCommand().setWorkspace("extra_alice"), RemoveCommandResultConsumer.class);
        assertEquals("Removed workspace extra_alice", ((String) r.first("consume")).trim());
        r = run(RemoveCommandBuilder.getInstance().newCommand().setWorkspace("extra_alice"), RemoveCommandResultConsumer.class);
        assertFalse(r.errors().isEmpty());
    }

    @Test
    public void includeRulesAreSetListedAndCleared() throws Exception {
        // After incldo on dev_alice's root and an include of src, notes.txt, which lies outside
        // src, reads EXCLUDED.
        ok(IncldoCommandBuilder.getInstance().newCommand().setStream("dev_alice").setDirectoryElement("\\.\\"), ErrorConsumer.class);
        Rec<IncludeResultConsumer> incl = ok(IncludeCommandBuilder.getInstance().newCommand().setElements(new String[]{"\\.\\src"}), IncludeResultConsumer.class);
        assertEquals(0, incl.exit);
        assertEquals(Arrays.asList(ElementStatus.EXCLUDED), status("doc/notes.txt"));
        // Clears the rule set on the root, leaving only the include of src, which lsrules then
        // lists as a single incl rule.
        CommandProcess clear = ClearCommandBuilder.getInstance().newCommand().setStream("dev_alice").setExistingRuleToBeCleared("\\.\\")
                .setWorkingDir(ws).run(session, new ErrorConsumer.SilentErrorConsumer());   // a class: no recording proxy
        clear.waitFor();
        assertEquals(0, clear.exitValue());
        // lsrules hands the whole rule list to a single consumeElement call, hence the unchecked
        // cast of first().
        @SuppressWarnings("unchecked")
        List<RuleElement> rules = (List<RuleElement>) ok(LsrulesCommandBuilder.getInstance().newCommand().setStream("dev_alice")
                .setDisplayRulesForStreamOrWsOnly(true), LsrulesResultConsumer.class).first("consumeElement");
        assertEquals(1, rules.size());
        assertEquals("incl", rules.get(0).getKind());
        assertEquals("/./src", rules.get(0).getLocation());
    }

    @Test
    public void overlapIsListedAndMergedAutomatically() throws Exception {
        // dev2 adds a comment at the top of Hello.java and alice adds one at the bottom. Because
        // the edits don't overlap, merge info lists the file and the merge keep combines both
        // without a conflict.
        promotedElsewhere("public class Hello {\n    // from dev2\n    public static void main(String[] a) {\n        System.out.println(\"Hello\");\n    }\n}\n");
        keep(ws, "src/Hello.java", "public class Hello {\n    public static void main(String[] a) {\n        System.out.println(\"Hello\");\n    }\n}\n// mine\n");
        Rec<MergeInfoResultConsumer> info = ok(MergeCommandBuilder.getInstance().newMergeInfoCommand().showAllFilesForMerge(), MergeInfoResultConsumer.class);
        assertEquals("/./src/Hello.java", ((ElementSyncInfo) info.first("mergeForElementRequired")).getLocation());

        Rec<MergeKeepResultConsumer> r = okIn(new File(ws, "src"), MergeCommandBuilder.getInstance().newMergeKeepCommand().merge("Hello.java"), MergeKeepResultConsumer.class);
        // The first consumer call carries the element location and the merge result message as its
        // arguments.
        assertEquals(Arrays.asList("/./src/Hello.java", "Automatic merge of contents successful"), Arrays.asList((Object[]) r.calls.get(0)[1]));
        String merged = read(new File(ws, "src/Hello.java"));
        assertTrue(merged, merged.contains("// from dev2") && merged.contains("// mine"));
        assertEquals(Arrays.asList(ElementStatus.KEPT, ElementStatus.MEMBER), status("src/Hello.java"));
    }

    @Test
    public void mergeAndPatchKeepTheResolvedContent() throws Exception {
        promotedElsewhere("theirs\n");
        keep(ws, "src/Hello.java", "mine\n");
        // The resolved text is written to ../resolved.txt, which lies outside the workspace
        // folder.
        File resolved = file("../resolved.txt", "resolved\n");
        // Element 4 is Hello.java, and the same MergeElement is passed as both merge sides. dev/1
        // is the version promoted from dev2.
        MergeElement el = new MergeElement(4L, "/./src/Hello.java", new Version("dev/1"), 3L);
        ok(MergeCommandBuilder.getInstance().newCommand().merge(el, el).setMergedContent(resolved).setFromVersion(new Version("dev/1"))
                .setResolveNamespaceTo(NamespaceResolve.TO_LOCAL).setResolveElementConflictTo(MergeElementResolve.TO_LOCAL), ErrorConsumer.class);
        assertEquals("resolved\n", read(new File(ws, "src/Hello.java")));
        assertEquals(Arrays.asList(ElementStatus.KEPT, ElementStatus.MEMBER), status("src/Hello.java"));

        // Patch gets the same element and resolve choices with new merged content, and that
        // content must end up in the workspace file too.
        Files.write(resolved.toPath(), "patched\n".getBytes());
        ok(PatchCommandBuilder.getInstance().newCommand().merge(el, el).setMergedContent(resolved).setFromVersion(new Version("dev/1"))
                .setResolveNamespaceTo(NamespaceResolve.TO_LOCAL).setResolveElementConflictTo(MergeElementResolve.TO_LOCAL), ErrorConsumer.class);
        assertEquals("patched\n", read(new File(ws, "src/Hello.java")));
    }
}
