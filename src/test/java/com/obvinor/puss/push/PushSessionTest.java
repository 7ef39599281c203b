/*
 * Checks a full push session against the loopback XMPP server. After logging in, the test waits
 * for the app's IM service to report its connection up and for the push binding to succeed. A
 * second client then sends a letter to the user's JID, and the test polls the database until the
 * letter and the higher unread count appear.
 */
package com.obvinor.puss.push;


import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.xmpp.connection.IImConnection;
import com.obvinor.puss.xmpp.service.ImServiceConstants;
import com.obvinor.puss.xmpp.service.RemoteImService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/**
 * J31 push: after log-in the app fetches the XMPP server, binds its push info and keeps a session
 * on the loopback prosody (stubs/prosody/start.sh) as <uid>@127.0.0.1 with its token; what the
 * server pushes to that JID is stored by PushParseTask for the screens that count unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSessionTest {

    @Before
    public void setUp() {
        // Starts the stub server before each test.
        AppHarness.server();
    }

    @Test
    public void loggedInUserKeepsASessionAndStoresWhatIsPushed() throws Exception {
        logIn("13800000001");

        AccountManager accounts = PussApplication.getInstance().getAccountManager();
        RemoteImService im = (RemoteImService) service(ImServiceConstants.IM_SERVICE_COMPONENT.getClassName());
        // Polls the connection for account "1" until it reports state 2. The helper below returns
        // -1 while the connection is absent or failing.
        waitUntil("XMPP session", () -> state(im.getConnection("1")) == 2);
        waitUntil("push bound", accounts::getBindToServerResult);
        // The XMPP server address the account received points at the loopback port the sender
        // below connects to.
        assertEquals(15222, accounts.getXmppServer().getPort());

        // Read before the push, so the final check expects exactly one more unread message
        // whatever was already stored.
        long unread = DbListMsg.getNoReadTotalCount(1);
        push(accounts.getToken(), "{\"f\":200,\"msgid\":9001,\"uid\":2,\"touid\":1,\"c\":\"在吗\",\"tp\":1,\"ct\":"
                + System.currentTimeMillis() + "}");
        waitUntil("letter stored", () -> DbPriMsg.getSingleMsgById(9001) != null);
        assertEquals("在吗", DbPriMsg.getSingleMsgById(9001).getMsgcontent());
        waitUntil("unread count", () -> DbListMsg.getNoReadTotalCount(1) == unread + 1);
    }

    /**
     * Maps a missing connection, or any exception from getState, to -1, so waitUntil keeps polling
     * instead of failing while the service is still connecting.
     */
    private static int state(IImConnection connection) {
        try {
            return connection == null ? -1 : connection.getState();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Sends a message to the user's JID, as the server's push does, from a second resource. */
    private static void push(String token, String body) throws Exception {
        // Logs in as user "1" with the account's token on the plain, unencrypted loopback port. It
        // uses its own "server" resource and sends no presence, so it does not replace the app's
        // session.
        XMPPTCPConnection sender = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("127.0.0.1").setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(15222)
                .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("1", token).setResource("server").setSendPresence(false).build());
        try {
            sender.connect().login();
            // The chat message goes to the bare JID, so the server delivers it to the app's
            // session, and the body is the JSON push that PushParseTask parses.
            sender.sendStanza(MessageBuilder.buildMessage().to(JidCreate.entityBareFrom("1@127.0.0.1"))
                    .ofType(Message.Type.chat).setBody(body).build());
        } finally {
            // The finally block disconnects the sender even when connecting, logging in or sending
            // fails.
            sender.disconnect();
        }
    }
}
