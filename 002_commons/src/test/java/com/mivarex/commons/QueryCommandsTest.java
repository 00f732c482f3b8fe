/*
 * Exercises the commands that mostly read the model: show, hist, name, anc, cat, diff, getconfig,
 * getpref, dirstruct, wip, xml, start, help, synctime, kill, eacl and generic. Each command is
 * built through its builder and run with ok(). That runs it in alice's workspace through an xml
 * request file, requires exit 0 and no consumeError call, and records every consumer call as a
 * method name plus its arguments. Results are then picked out by consumer method name with first()
 * or args(). Several tests first keep a file, so that a version, task or work-in-progress entry
 * exists to read back. Every test starts from the model the base class seeds fresh in @Before.
 */
package com.mivarex.commons;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.anc.AncCommandBuilder;
import com.mivarex.commons.commands.anc.AncCommandResultConsumer;
import com.mivarex.commons.commands.anc.AncType;
import com.mivarex.commons.commands.cat.CatCommandBuilder;
import com.mivarex.commons.commands.diff.DiffCommandBuilder;
import com.mivarex.commons.commands.diff.DiffCommandResultConsumer;
import com.mivarex.commons.commands.dirstruct.DirstructCommandBuilder;
import com.mivarex.commons.commands.dirstruct.DirstructCommandResultConsumer;
import com.mivarex.commons.commands.dirstruct.DirstructElement;
import com.mivarex.commons.commands.eacl.ACE;
import com.mivarex.commons.commands.eacl.ACEType;
import com.mivarex.commons.commands.eacl.EaclCommandBuilder;
import com.mivarex.commons.commands.eacl.EaclResultConsumer;
import com.mivarex.commons.commands.generic.GenericCommandBuilder;
import com.mivarex.commons.commands.getconfig.ConfigFile;
import com.mivarex.commons.commands.getconfig.GetconfigCommandBuilder;
import com.mivarex.commons.commands.getconfig.GetconfigResultConsumer;
import com.mivarex.commons.commands.getpref.GetprefCommandBuilder;
import com.mivarex.commons.commands.getpref.GetprefResultConsumer;
import com.mivarex.commons.commands.help.HelpCommandBuilder;
import com.mivarex.commons.commands.help.HelpCommandResultConsumer;
import com.mivarex.commons.commands.hist.HistCommandBuilder;
import com.mivarex.commons.commands.hist.HistResultConsumer;
import com.mivarex.commons.commands.hist.TransactionRange;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.kill.KillCommandBuilder;
import com.mivarex.commons.commands.kill.KillResultConsumer;
import com.mivarex.commons.commands.name.NameCommandBuilder;
import com.mivarex.commons.commands.name.NameResultConsumer;
import com.mivarex.commons.commands.response.xml.*;
import com.mivarex.commons.commands.response.xml.getconfig.Doc;
import com.mivarex.commons.commands.response.xml.getconfig.Setting;
import com.mivarex.commons.commands.response.xml.getconfig.Template;
import com.mivarex.commons.commands.response.xml.issue.Issue;
import com.mivarex.commons.commands.response.xml.issue.NamedElement;
import com.mivarex.commons.commands.response.xml.processing.IssueLogProcessor;
import com.mivarex.commons.commands.response.xml.processing.LogProcessorCallbackAdapter;
import com.mivarex.commons.commands.setpref.SetprefBuilder;
import com.mivarex.commons.commands.setpref.SetprefResultConsumer;
import com.mivarex.commons.commands.show.MatchType;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumer;
import com.mivarex.commons.commands.start.StartCommandBuilder;
import com.mivarex.commons.commands.start.StartResultConsumer;
import com.mivarex.commons.commands.synctime.SynctimeCommandBuilder;
import com.mivarex.commons.commands.wip.WIPCommandBuilder;
import com.mivarex.commons.commands.wip.WIPResultConsumer;
import com.mivarex.commons.commands.xml.IssueXMLResultConsumer;
import com.mivarex.commons.commands.xml.SimpleXMLResultConsumer;
import com.mivarex.commons.commands.xml.TaskXMLResultConsumer;
import com.mivarex.commons.commands.xml.XMLCommandBuilder;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;

/** The commands that read the model, through their builders as the plug-in calls them. */
public class QueryCommandsTest extends StandInTestBase {

    /**
     * Writes text to rel under alice's workspace and keeps it with the comment "fix " + rel and
     * progress shown. The hist test asserts that exact comment. The returned record lets callers
     * read the taskId call, and one keep gives the file the workspace version dev_alice/1 that cat
     * reads below.
     */
    private Rec<KeepResultConsumer> keep(String rel, String text) throws Exception {
        return ok(KeepCommandBuilder.getInstance().newCommand().setComment("fix " + rel).setElementsToKeep(new String[]{file(rel, text).getPath()}).showProgress(),
                KeepResultConsumer.class);
    }

    /**
     * Writes the text to a new file in the temporary folder and returns it. The xml tests use it
     * for request bodies, and the wip test uses it for a plain file list with one path per line.
     */
    private File xmlRequest(String xml) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void showListsStreamsWorkspacesDepotsAndUsers() throws Exception {
        List<String> names = new ArrayList<>();
        // Lists the streams of d1 whose names start with "dev" (MatchType.START). Each Stream
        // arrives as the argument of one consume call, kept in call order. Of the seeded streams
        // only dev, on basis d1, and the workspace stream dev_alice, on basis dev, match; integ
        // and rel1 do not.
        for (Object o : ok(ShowCommandBuilder.getInstance().newShowStreamsCommand().setDepot("d1").setStreamOption("dev", MatchType.START), ShowResultConsumer.class).args("consume"))
            names.add(((Stream) o).getName() + ":" + ((Stream) o).getType() + ":" + ((Stream) o).getBasis());
        assertEquals(Arrays.asList("dev:normal:d1", "dev_alice:workspace:dev"), names);

        // With showAll the first workspace is alice's. Its storage must equal the canonical
        // workspace path, and its stream comes back as the number "5", not a name.
        WSShowElement w = (WSShowElement) ok(ShowCommandBuilder.getInstance().newShowWSCommand().showAll(true), ShowResultConsumer.class).first("consume");
        assertEquals("dev_alice", w.getName());
        assertEquals(ws.getCanonicalPath(), w.getStorage());
        assertEquals("5", w.getStream());
        assertEquals("d1", ((DepotElement) ok(ShowCommandBuilder.getInstance().newShowDepotCommand(), ShowResultConsumer.class).first("consume")).getName());
        // The first trigger on d1 is checked by its name and its type, the pre-promote trigger.
        ShowElement trigger = (ShowElement) ok(ShowCommandBuilder.getInstance().newShowTriggersCommand().setDepot("d1"), ShowResultConsumer.class).first("consume");
        assertEquals("client_dispatch_promote", trigger.getName());
        assertEquals("pre-promote-trig", trigger.getType());
        // The base class seeds two users, alice and bob, so consume is called twice.
        assertEquals(2, ok(ShowCommandBuilder.getInstance().newShowUsersCommand(), ShowResultConsumer.class).args("consume").size());
    }

    @Test
    public void histGivesElementHistoryAndSingleTransactions() throws Exception {
        // One keep on top of the seeded import gives Hello.java two transactions, and index 0 must
        // be the keep. Its first version's ancestor, 1/1, is the imported version.
        keep("src/Hello.java", "v1\n");
        HistoryElement h = (HistoryElement) ok(HistCommandBuilder.getInstance().newHistoryCommand().forElements(path("src/Hello.java")).setCount(10),
                HistResultConsumer.class).first("consumeHistoryElement");
        assertEquals("/./src/Hello.java", h.getName());
        assertEquals(2, h.getTransactions().size());
        Transaction keep = h.getTransactions().get(0);
        assertEquals(TransactionKind.KEEP, keep.getType());
        assertEquals("fix src/Hello.java", keep.getComment());
        assertEquals("1/1", keep.getVersions().get(0).getAncestor().getValue());

        // A range that starts at 2 with no end given, filtered to depot d1. A transaction query
        // reports through consumeTransaction rather than consumeHistoryElement, and the first one
        // received must be id 2.
        Transaction t = (Transaction) ok(HistCommandBuilder.getInstance().newHistoryCommand().forRange(new TransactionRange(2L, null)).setDepotFilter("d1"),
                HistResultConsumer.class).first("consumeTransaction");
        assertEquals(2, t.getId());
        assertEquals(7, t.getVersions().size());   // the seeded import: 4 files, 3 folders
        assertEquals(3, t.getVersions().stream().filter(v -> Boolean.TRUE.equals(v.getDirectory())).count()); // History greys out open/diff for these
    }

    @Test
    public void nameAncCatAndDiffReadVersions() throws Exception {
        // Element id 4 resolves to src/Hello.java in the seeded model; cat and the xml stat
        // request below use the same id.
        assertEquals("/./src/Hello.java", ((NameElement) ok(NameCommandBuilder.getInstance().newCommand().setElementID(4L), NameResultConsumer.class)
                .first("consumeNameElement")).getLocation());

        // The keep gives the workspace its first version of Hello.java. Its direct ancestor is
        // then version 1 on stream 1, the same 1/1 the hist test reads.
        keep("src/Hello.java", "mine\n");
        AncElement anc = (AncElement) ok(AncCommandBuilder.getInstance().newCommand().setElement(path("src/Hello.java")).setAncType(AncType.DIRECT),
                AncCommandResultConsumer.class).first("consumeAncElement");
        assertEquals("1", anc.getStream());
        assertEquals("1", anc.getVersion().getValue());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // cat writes element 4 at dev_alice/1 into the stream given to setOutputWriter, so the
        // bytes read back are the kept text. Only errors reach the consumer, so the plain
        // ErrorConsumer type is enough.
        ok(CatCommandBuilder.getInstance().newCommand().setElementID(4L).setVersion(new Version("dev_alice/1")).setOutputWriter(out), ErrorConsumer.class);
        assertEquals("mine\n", out.toString("UTF-8"));

        // Appends a line without keeping it, so diff has a change against the kept "mine".
        file("src/Hello.java", "mine\nmore\n");
        Rec<DiffCommandResultConsumer> d = ok(DiffCommandBuilder.getInstance().newCommand().diffElements(Collections.singleton(path("src/Hello.java"))),
                DiffCommandResultConsumer.class);
        // calls.get(0) is the first consumer call as [name, args]. Its args hold the diff text at
        // index 0 and the element location at index 1, and the appended line shows up as "+more"
        // on a line of its own.
        Object[] call = (Object[]) d.calls.get(0)[1];
        assertEquals("/./src/Hello.java", call[1]);
        assertTrue((String) call[0], ((String) call[0]).contains("\n+more"));
    }

    @Test
    public void getconfigReadsTheDepotAndSiteFiles() throws Exception {
        // The schema config of d1: its first template field is named issueNum, the same field name
        // the issue query below reads back.
        Template t = (Template) ok(GetconfigCommandBuilder.getInstance().newCommand().setDepotName("d1").setConfigFile(ConfigFile.SCHEMA),
                GetconfigResultConsumer.class).first("consumeTemplate");
        assertEquals("issueNum", t.getField().get(0).getName());
        // The change-package promote config names the issue owner field by field id, which must be
        // 5.
        Doc doc = (Doc) ok(GetconfigCommandBuilder.getInstance().newCommand().setDepotName("d1").setConfigFile(ConfigFile.CHANGE_PAKAGE_PROMOTE),
                GetconfigResultConsumer.class).first("consumeDoc");
        assertEquals("5", doc.getIssueOwnerField().getFid());
        // Settings come from the site slice rather than a depot. Only the scheme and host of the
        // web UI URL are checked, so any port passes.
        Setting s = (Setting) ok(GetconfigCommandBuilder.getInstance().newCommand().setSiteSlice(true).setConfigFile(ConfigFile.SETTINGS),
                GetconfigResultConsumer.class).first("consumeSettings");
        assertTrue(s.getWebUIUrl().getURL().startsWith("http://localhost"));
    }

    @Test
    public void setprefIsReadBackByGetpref() throws Exception {
        // Sets diffIgnoreCase to true, then reads all preferences back with getpref.
        // diffIgnoreWhitespace, which was not touched, must still be false.
        ok(SetprefBuilder.getInstance().newCommand().setPreferenceName("diffIgnoreCase").setPreferenceValue("true"), SetprefResultConsumer.class);
        MivaRexPreference p = (MivaRexPreference) ok(GetprefCommandBuilder.getInstance().newCommand(), GetprefResultConsumer.class).first("consumePreference");
        assertTrue(p.getDiffIgnoreCase());
        assertFalse(p.getDiffIgnoreWhitespace());
    }

    @Test
    public void dirstructAndWipDescribeTheTree() throws Exception {
        List<String> dirs = new ArrayList<>();
        // Lists the folders directly under the root "\\." of stream dev, each with its
        // has-subfolders flag. README.txt is a file and does not appear; doc reports no and src
        // reports yes.
        for (Object o : ok(DirstructCommandBuilder.getInstance().newCommand().setStream("dev").setElement("\\."), DirstructCommandResultConsumer.class).args("elementReceived"))
            dirs.add(((DirstructElement) o).getLocation() + ":" + ((DirstructElement) o).getHasSubDirs());
        assertEquals(Arrays.asList("/./doc:no", "/./src:yes"), dirs);

        // The keep puts notes.txt into the workspace's work in progress. wip then reads the paths
        // from the list file and reports the element on the workspace stream dev_alice.
        keep("doc/notes.txt", "wip\n");
        File list = xmlRequest(path("doc/notes.txt") + "\n");
        WIPElement w = (WIPElement) ok(WIPCommandBuilder.getInstance().newCommand().setFileListPath(list.getPath()).setWorkspaceDir(ws.getPath()),
                WIPResultConsumer.class).first("consumeElement");
        assertEquals("dev_alice", w.getStream());
        assertEquals("/./doc/notes.txt", w.getLocation());
    }

    @Test
    public void xmlAnswersTaskChangeAndIssueRequests() throws Exception {
        // keep reports a task id through its taskId call. The task xml request asks for that
        // task's progress, and because ok() has already waited for keep to exit, the first counter
        // must be complete, with count equal to max.
        String task = (String) keep("src/Hello.java", "x\n").first("taskId");
        TaskElement te = (TaskElement) ok(XMLCommandBuilder.getInstance().newTaskXmlCommand()
                .setFileLocation(xmlRequest("<tasklist verbose=\"false\" taskid=\"" + task + "\"></tasklist>").getPath()), TaskXMLResultConsumer.class)
                .first("consumeTaskProgress");
        assertEquals(te.getProgressCounters().get(0).getMaxCount(), te.getProgressCounters().get(0).getCount());

        // A stat of element 4 in d1 against dev_alice, sent as an acRequest file. The keep above
        // made dev_alice's first version of Hello.java, and dev_alice is stream 5, so the real
        // version is 5/1.
        XmlRequestElement e = (XmlRequestElement) ok(XMLCommandBuilder.getInstance().newSimpleXmlCommand().setFileLocation(xmlRequest(
                "<acRequest><stat><depot>d1</depot><ver_spec1>dev_alice</ver_spec1><elements><e eid=\"4\"/></elements></stat></acRequest>").getPath()),
                SimpleXMLResultConsumer.class).first("consumeXmlRequest");
        assertEquals("5/1", e.getReal().getValue());

        // Queries issues in d1 with two ANDed conditions, on fields 3 and 5, and exactly one
        // seeded issue must match. Its fields arrive as name/value pairs and are copied into a map
        // so they can be looked up by name.
        List<Object> issues = ok(XMLCommandBuilder.getInstance().newCommand().setFileLocation(xmlRequest(
                "<?xml version=\"1.0\"?><queryIssue issueDB=\"d1\" useAltQuery=\"false\" useAlt=\"false\"><AND><condition>3 == \"Open\"</condition>"
                        + "<condition>5 == \"1\"</condition></AND></queryIssue>").getPath()), IssueXMLResultConsumer.class).args("consumeIssue");
        assertEquals(1, issues.size());
        Map<String, String> fields = new HashMap<>();
        for (NamedElement n : ((Issue) issues.get(0)).getFields()) fields.put(n.getName(), n.getValue());
        assertEquals("28536", fields.get("issueNum"));
        assertEquals("Open", fields.get("status"));

        // a message in an issue response takes the message route, where the xml command reports errors
        List<String> messages = new ArrayList<>();
        // The processor is fed a response directly, without running a command. The adapter takes
        // nulls because only received(Message) is overridden, and it records each message's text.
        new IssueLogProcessor().process(new ByteArrayInputStream("<AcResponse><message error=\"true\">No such field</message></AcResponse>"
                .getBytes(StandardCharsets.UTF_8)), new LogProcessorCallbackAdapter(null, null) {
            @Override
            public void received(Message m) {
                messages.add(m.getValue());
            }
        });
        assertEquals(Arrays.asList("No such field"), messages);
    }

    @Test
    public void startHelpSynctimeAndKill() throws Exception {
        // start with the command pwd in workspace dev_alice reports a location equal to the
        // workspace's canonical path.
        assertEquals(ws.getCanonicalPath(), ok(StartCommandBuilder.getInstance().newCommand().setC("pwd").setWSName("dev_alice"), StartResultConsumer.class)
                .first("consumeLocation"));
        // help for keep must print text that mentions the keep command line.
        assertTrue(((String) ok(HelpCommandBuilder.getInstance().newCommand().setCommandName("keep"), HelpCommandResultConsumer.class)
                .first("consumeOutput")).contains("mivarex keep"));
        // synctime and kill are only checked through ok(): exit 0 and no consumeError call.
        ok(SynctimeCommandBuilder.getInstance().newCommand(), ErrorConsumer.class);
        ok(KillCommandBuilder.getInstance().newCommand().setTaskId("100"), KillResultConsumer.class);
    }

    @Test
    public void eaclSetsTheAccessList() throws Exception {
        // Makes a new ACL on src with one entry denying bob. The element reported has id 3, and
        // the first entry of its list is bob with DENY.
        ACLElement acl = (ACLElement) ok(EaclCommandBuilder.getInstance().newCommand().createNewACL().setElements(path("src"))
                .setACEs(Collections.singletonList(new ACE("bob", ACEType.DENY))), EaclResultConsumer.class).first("consumeElement");
        assertEquals(Long.valueOf(3), acl.getId());
        assertEquals("bob", acl.getEACL().get(0).getAcePrincipalName());
        assertEquals(ACEType.DENY, acl.getEACL().get(0).getAceType());
    }

    @Test
    public void genericRunsGuimergeForTheAncestor() throws Exception {
        // The keep gives Hello.java a workspace version whose ancestor is the seeded import.
        // guimerge runs inside src with an output path and the bare element name, and must write
        // the ancestor's text, starting "public class Hello", into anc.txt rather than the kept
        // "mine".
        keep("src/Hello.java", "mine\n");
        File anc = new File(tmp.getRoot(), "anc.txt");
        okIn(new File(ws, "src"), GenericCommandBuilder.getInstance().newCommand("guimerge").setArguments(new String[]{anc.getPath(), "Hello.java"}),
                ErrorConsumer.class);
        assertTrue(read(anc).startsWith("public class Hello"));
    }
}
