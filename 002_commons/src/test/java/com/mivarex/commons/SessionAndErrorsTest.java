package com.mivarex.commons;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.impl.SessionImpl;
import com.mivarex.commons.commands.info.InfoCommandBuilder;
import com.mivarex.commons.commands.info.InfoCommandResultConsumer;
import com.mivarex.commons.commands.keep.KeepCommandBuilder;
import com.mivarex.commons.commands.keep.KeepResultConsumer;
import com.mivarex.commons.commands.login.LoginCommandBuilder;
import com.mivarex.commons.commands.login.LoginCommandResultConsumer;
import com.mivarex.commons.commands.logout.LogoutCommandBuilder;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumer;
import com.mivarex.commons.commands.status.StatusCommandBuilder;
import com.mivarex.commons.commands.status.StatusCommandResultConsumer;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.*;

/** Login, logout, info and the error paths the library recognises. */
public class SessionAndErrorsTest extends StandInTestBase {

    @Test
    public void loginRefusesWrongPasswordAndInfoDescribesTheWorkspace() throws Exception {
        // A refused login run with no session. The token alice got in @Before must still be set on
        // the shared session afterwards.
        Rec<LoginCommandResultConsumer> bad = run(LoginCommandBuilder.getInstance().newCommand().setUsername("alice").setPassword("wrong")
                .setWithAuthToken(true).setLoginToServer("localhost:5050"), LoginCommandResultConsumer.class, null);
        assertEquals(AuthorizationException.class, bad.errorType());
        assertNotNull(session.getSecurityToken());

        // info run in alice's workspace describes it: tree name, depot and basis stream. The path
        // is compared in canonical form, because the reported path and ws may be written
        // differently.
        WorkspaceFullInfo info = (WorkspaceFullInfo) ok(InfoCommandBuilder.getInstance().newCommand(), InfoCommandResultConsumer.class).first("consumeResult");
        assertEquals("dev_alice", info.getTreeName());
        assertEquals("d1", info.getDepot());
        assertEquals("dev", info.getBasisVersion());
        assertEquals(ws.getCanonicalFile(), info.getPath().getCanonicalFile());
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        // Logout with no session must exit 0. info still runs afterwards and reports that no
        // principal is logged in.
        assertEquals(0, run(LogoutCommandBuilder.getInstance().newCommand(), ErrorConsumer.class, null).exit);
        Rec<InfoCommandResultConsumer> r = run(InfoCommandBuilder.getInstance().newCommand(), InfoCommandResultConsumer.class, null);
        assertTrue(((WorkspaceFullInfo) r.first("consumeResult")).getInfo().contains("Principal:\t(not logged in)"));
    }

    @Test
    public void notLoggedInAndExpiredToken() throws Exception {
        run(LogoutCommandBuilder.getInstance().newCommand(), ErrorConsumer.class, null);
        // After logout, listing users fails with AuthenticationException.
        assertEquals(AuthenticationException.class, run(users(), ShowResultConsumer.class, null).errorType());

        // a login whose token has run out at once
        Rec<LoginCommandResultConsumer> l = run(LoginCommandBuilder.getInstance().newCommand().setUsername("bob").setPassword("bob")
                .setWithAuthToken(true).setLoginToServer("localhost:5050")
                .setSystemVariables(Collections.singletonMap("MIVAREX_STANDIN_TOKEN_TTL", "-1")), LoginCommandResultConsumer.class, null);
        assertEquals(0, l.exit);
        // The token from that login goes straight into a new session, and the show run with it
        // must fail with SessionException rather than AuthenticationException.
        Rec<ShowResultConsumer> r = run(users(), ShowResultConsumer.class, new SessionImpl("localhost", 5050, (String) l.first("setAuthToken")));
        assertEquals(SessionException.class, r.errorType());
    }

    @Test
    public void notInWorkspaceAndNetworkError() throws Exception {
        // The temporary root holds the model folder and the wrapper script but is not itself a
        // workspace.
        Rec<StatusCommandResultConsumer> r = run(StatusCommandBuilder.getInstance().newCommand().setWorkingDir(tmp.getRoot()), StatusCommandResultConsumer.class);
        assertEquals(NotInWorkspaceException.class, r.errorType());

        // The real workspace is used, but the session points at port 1, where no server answers.
        r = run(StatusCommandBuilder.getInstance().newCommand().setWorkingDir(ws), StatusCommandResultConsumer.class,
                new SessionImpl("localhost", 1, session.getSecurityToken()));
        assertEquals(ServerConnectionFailedException.class, r.errorType());
    }

    /**
     * The empty list must make the call itself throw CommandError; a report through the consumer
     * does not satisfy the test.
     */
    @Test(expected = CommandError.class)
    public void emptyElementListStartsNoProcess() throws Exception {
        run(KeepCommandBuilder.getInstance().newCommand().setElementsToKeep(new String[0]), KeepResultConsumer.class);
    }

    private ShowCommand users() { return ShowCommandBuilder.getInstance().newShowUsersCommand(); }
}
