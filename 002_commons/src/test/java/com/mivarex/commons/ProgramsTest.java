package com.mivarex.commons;

import com.mivarex.commons.commands.cpkremove.RemoveCommandBuilder;
import com.mivarex.commons.commands.cpkremove.RemoveResultConsumer;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

/** The two programs of the library, run as a new user would after "mivarex login". */
public class ProgramsTest extends StandInTestBase {

    /**
     * Swaps System.out for an autoflushing stream over a byte buffer and runs the program. The old
     * stream is restored in finally, so a program that throws cannot leave later tests printing
     * into the buffer. The collected bytes are then decoded as UTF-8.
     */
    private String capture(Runnable program) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try { program.run(); } finally { System.setOut(old); }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void showStreamsListsTheStreamsOfTheDepot() {
        String out = capture(() -> TestShowStreams.main(new String[]{"mivarex", "d1", "2"}));
        assertTrue(out, out.contains("Element recvd:dev_alice"));
        assertTrue(out, out.contains("Command exited normally."));
        assertTrue(out, out.contains("Total Streams:5 Stream:d1"));
    }

    @Test
    public void cpkAddsThePathsToIssue28536() throws Exception {
        String out = capture(() -> TestCpk.main(new String[]{path("src/Hello.java"), path("doc/notes.txt")}));
        assertTrue(out, out.contains("Command exited normally."));
        ok(RemoveCommandBuilder.getInstance().newCommand().setElementsToAdd(new String[]{path("src/Hello.java")})
                .forIssues("28536"), RemoveResultConsumer.class);   // fails unless TestCpk put it in the change package
    }
}
